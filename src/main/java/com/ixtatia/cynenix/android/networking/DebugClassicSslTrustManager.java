/*
 * Accepts any certificate chain: both check methods return without throwing, which is how an
 * X509TrustManager signals acceptance, and no issuers are reported.
 */
package com.ixtatia.cynenix.android.networking;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate. Only for debug and local builds.
 */
class DebugClassicSslTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
