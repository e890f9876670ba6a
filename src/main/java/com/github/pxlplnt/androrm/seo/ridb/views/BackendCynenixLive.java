package com.github.pxlplnt.androrm.seo.ridb.views;

import android.content.Context;
import android.net.Uri;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;

import de.rendavia.mticket.backend.Backend;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's ticket backend, loaded by BackendLoader. Base URL, API key and app name come from
 * res/values/ticket_backend.xml; the ticket host given to getURL replaces the host of the base URL.
 */
public class BackendCynenixLive extends Backend {

    private final String baseUrl;
    private String apiKey;
    private String appName;

    public BackendCynenixLive() {
        Context context = CynenixApp.Companion.getAppContext();
        baseUrl = context.getString(R.string.ticket_backend_url);
        apiKey = context.getString(R.string.ticket_backend_api_key);
        appName = context.getString(R.string.ticket_backend_app_name);
    }

    /**
     * For example host "localhost" and path "sync" with base URL "http://localhost:8089/tickeos/"
     * give "http://localhost:8089/tickeos/index.php/mobileService/sync".
     */
    @Override
    public URL getURL(String host, String path) {
        try {
            URL base = new URL(baseUrl);
            return new URL(base.getProtocol(), host, base.getPort(),
                    base.getPath().replaceAll("/$", "") + getRoute() + path);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public String getHost() {
        return Uri.parse(baseUrl).getHost();
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAPIKey() {
        return apiKey;
    }

    @Override
    public void setAPIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String getTheme() {
        return "ThemeDefault";
    }

    @Override
    public String getVuName() {
        return null;
    }

    @Override
    public String getVuRole() {
        return null;
    }

    @Override
    public String getName() {
        return "Cynenix Live";
    }

    @Override
    public String getKey() {
        return "cynenix_live";
    }
}
