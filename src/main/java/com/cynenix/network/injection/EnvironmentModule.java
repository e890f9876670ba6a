/*
 * Builds the OkHttpClient for the network layer. Every request gets one header set: the
 * environment's extras plus user agent, unique identifier, locale and time zone. Each request then
 * passes through a force-update interceptor. For local versions or when the debug flag is on, body
 * logging through Timber is added. In that case the TLS socket factory is also replaced by one
 * whose trust manager forwards each check to the platform default. Interceptors run in the order
 * they are added.
 */
package com.cynenix.network.injection;

import android.app.Application;
import android.os.Build;

import com.cynenix.network.HeaderInterceptor;
import com.cynenix.network.CynenixForceUpdateInterceptor;
import com.cynenix.network.Version;
import com.cynenix.network.environment.Environment;
import com.cynenix.tools.Helper;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public abstract class EnvironmentModule {

    public static OkHttpClient client(Version version, Environment environment, String uniqueIdentifier, Application application) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final Map<String, String> headers = new HashMap<>();
        // Extras go in first, so an extra with the same name as one of the four fixed headers
        // below is overwritten.
        if (environment.extras != null) {
            headers.putAll(environment.extras);
        }

        String locale;
        // toLanguageTag exists only from API 21; older devices build the tag by hand, e.g. en_US
        // becomes en-US.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            locale = Locale.getDefault().toLanguageTag();
        } else {
            locale = Locale.getDefault().toString().replace("_", "-");
        }

        headers.put("User-Agent", version.getUserAgent());
        headers.put("X-UNIQUEIDENTIFIER", uniqueIdentifier);
        headers.put("Accept-Language", locale);
        headers.put("Time-Zone", TimeZone.getDefault().getID());

        builder.addInterceptor(new HeaderInterceptor(headers));
        builder.addInterceptor(new CynenixForceUpdateInterceptor(application));

        // BODY level writes full request and response bodies and headers to the OKHTTP tag.
        if (version.isLocalVersion() || Helper.isDebug()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Timber.tag("OKHTTP").d(message));
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);

            // If any step of the TLS setup throws, the exception is dropped and the client keeps
            // OkHttp's default socket factory and hostname verifier.
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");

                final TrustManager[] trustAllCerts = new TrustManager[] {new DebugTrustManager()};
                sslContext.init(null, trustAllCerts, new SecureRandom());

                // OkHttp takes the trust manager alongside the socket factory; this is the same
                // instance the context was initialised with.
                DebugTrustManager trustManager = (DebugTrustManager) trustAllCerts[0];
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

                builder.hostnameVerifier((hostname, session) -> {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                });
            } catch (Exception ignored) {
            }
        }
        return builder.build();
    }

    /**
     * Wraps the first X509TrustManager from the default factory initialised with a null KeyStore,
     * which uses the platform's default trusted certificates.
     */
    private static class DebugTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        DebugTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            // This exception ends up in the caller's empty catch.
            if (found == null) {
                throw new GeneralSecurityException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
