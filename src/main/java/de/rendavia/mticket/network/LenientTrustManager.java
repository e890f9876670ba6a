package de.rendavia.mticket.network;

import de.rendavia.mticket.common.LogCat;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This custom X509TrustManager logs the auth type of each server check to the logcat.
 * It behaves in every other way exactly like the default Android X509TrustManager.
 */
public class LenientTrustManager implements X509TrustManager {
  private static final String logTag = "c";
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
  private static final boolean debug = false;

  private X509TrustManager defaultTrustManager;

  public LenientTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
    // use the platform's default trust manager as delegate
    TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the platform's default trust store.
    defaultFactory.init((KeyStore) null);
    // The first manager is assumed to be an X509TrustManager, and a ClassCastException is thrown
    // if it is not.
    defaultTrustManager = (X509TrustManager) defaultFactory.getTrustManagers()[0];
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    defaultTrustManager.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    // Only the auth type is logged, and the trust decision itself is left entirely to the
    // delegate.
    LogCat.v(logTag, "checkServerTrusted: " + authType);

    // Any rejection reaches the caller unchanged, which aborts the handshake.
    defaultTrustManager.checkServerTrusted(chain, authType); // throws CertificateException if check fails
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return defaultTrustManager.getAcceptedIssuers();
  }
}
