package de.rendavia.mticket.network;

import android.os.Bundle;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP headers by lower-case name, kept in a Bundle so they can be parcelled. Of a repeated header
 * the last value wins.
 */
public class ResponseHeaders {

    private final Bundle bundle;

    public ResponseHeaders(Map<String, List<String>> headerFields) {
        bundle = new Bundle();
        if (headerFields == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            // HttpURLConnection lists the status line under a null key.
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                bundle.putString(entry.getKey().toLowerCase(Locale.US),
                        entry.getValue().get(entry.getValue().size() - 1));
            }
        }
    }

    public ResponseHeaders(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public boolean hasHeader(String name) {
        return bundle.containsKey(name.toLowerCase(Locale.US));
    }

    public String getHeader(String name) {
        return bundle.getString(name.toLowerCase(Locale.US));
    }

    public Bundle getBundle() {
        return bundle;
    }
}
