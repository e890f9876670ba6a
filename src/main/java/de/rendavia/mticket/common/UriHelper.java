/*
 * Helpers for URL strings: converting hosts between Unicode and punycode, extracting the host or
 * its second-level label, and splitting a query into key/value pairs. A malformed URL yields an
 * empty host rather than an exception.
 */
package de.rendavia.mticket.common;

import android.annotation.SuppressLint;

import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

public class UriHelper {
    public static String TAG = "UriHelper";

    private UriHelper() {}

    public static URI getPunyCodeUri(String httpUriString) {
        URI uri;
        String domainName;

        try {
            uri = new URI(httpUriString);
            domainName = getHost(httpUriString);
            domainName = IDN.toASCII(domainName);
            uri = new URI(uri.getScheme(), uri.getUserInfo(), domainName, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());

            return uri;
        } catch (URISyntaxException e) {
            LogCat.v(TAG, "URISyntaxException for url "+httpUriString+": "+ e.getMessage());
            return null;
        }
    }

    public static String convertHostToAscii (String host) {
        return IDN.toASCII(host);
    }

    @SuppressLint("NewApi")
    public static String convertHostToUnicode (String host) {
        return IDN.toUnicode(host);
    }

    public static String getHost(String httpUriString) {
        try {
            URL url = new URL(httpUriString);
            return url.getHost();
        }
        catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Matches a single label only: "example.com" returns false because dots are not allowed, and
     * an empty string also returns false.
     */
    public static boolean isAsciiDomainName (String domainName) {
        return domainName.matches("[-a-zA-Z0-9]+");
    }

    public static String getSecondLevelDomainName(String httpURLstring) {
        String domainName = getHost(httpURLstring);
        // remove top level domain
        domainName = domainName.substring(0, domainName.lastIndexOf("."));
        // get substring after last '.'
        int index = domainName.lastIndexOf(".");
        if (index >= 0)
            domainName = domainName.substring(index+1);
        return domainName;
    }

    /**
     * The whole string is split, so any text before the first pair becomes part of its key. Pairs
     * without "=" or with more than one "=" are skipped, and a repeated key keeps its last value:
     * "a=1&b&c=2=3&a=4" gives {a=4}.
     */
    public static HashMap<String, String> convertUrlQueryToHashMap(String url) {
        HashMap<String, String> queryMap = new HashMap<String, String>();
        for (String keyValue: url.split("&")) {
            String[] pairs = keyValue.split("=");
            if(pairs.length == 2) {
                queryMap.put(pairs[0], pairs[1]);
            }
        }
        return queryMap;
    }
}
