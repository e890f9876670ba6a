/*
 * Wraps the socket factory of an SSLContext so that every socket it creates is limited to TLSv1.2,
 * TLSv1.1 and TLSv1 where the platform supports them, and to the default cipher suites minus those
 * starting with SSL_ or containing _RC4, _MD5 or _anon. Each constructor reaches initFromContext,
 * which stores the delegate factory and then fills the static protocol and cipher lists. Those
 * lists are shared by all instances, so the first instance decides them for the life of the
 * process. Every createSocket override asks the delegate for a socket and applies both lists
 * before returning it.
 */
package de.rendavia.mticket.network;

import de.rendavia.mticket.common.LogCat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSLSocketFactory that enables only the preferred TLS protocols supported by the platform
 * and excludes weak cipher suites (SSL_, RC4, MD5, anonymous).
 */
class TlsSocketFactory extends SSLSocketFactory {
  private static final String logTag = "b";
  private SSLSocketFactory delegate;
  /**
   * Null until the first initialization; once set, even to an empty array, it is never recomputed.
   */
  private static String[] enabledProtocols = null;
  private static String[] enabledCipherSuites = null;
  /**
   * The order here is the order in which the protocols are enabled, newest first.
   */
  private static final String[] candidateProtocols = new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"};

  // used when the supported protocols cannot be determined
  private static final String[] fallbackProtocols = new String[]{"TLSv1"};

  // used when the default cipher suites cannot be determined
  private static final String[] fallbackCipherSuites = new String[]{
      "TLS_DHE_DSS_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
      "TLS_RSA_WITH_AES_128_CBC_SHA"};

  public TlsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
    // Null key and trust managers leave SSLContext to use its default ones.
    initContext(null, null);
  }

  public TlsSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
    initContext(keyManagers, trustManagers);
  }

  // alternative way of construction
  private TlsSocketFactory(SSLContext delegateContext) throws NoSuchAlgorithmException, KeyManagementException {
    initFromContext(delegateContext);
  }

  /**
   * @see javax.net.ssl.SSLContext#init(KeyManager[], TrustManager[], SecureRandom)
   */
  private void initContext(KeyManager[] keyManagers, TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {

    SSLContext sslContext = SSLContext.getInstance("TLS");
    // A null SecureRandom makes SSLContext pick its default source of randomness.
    sslContext.init(keyManagers, trustManagers, null);

    initFromContext(sslContext);
  }

  private void initFromContext(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException {

    this.delegate = sslContext.getSocketFactory();

    if (enabledProtocols == null) {
      String[] supportedProtocols = null;
      SSLSocket socket = null;
      try {
        LogCat.i(logTag, "initProtocols() supported protocols:");
        // An unconnected socket is created only to ask which protocols the platform supports, and
        // it is closed in finally. Any failure here, including a failed cast, switches to the
        // fallback list.
        socket = ((SSLSocket) this.delegate.createSocket());
        supportedProtocols = socket.getSupportedProtocols();
        // Sorting is required because the binarySearch below only gives correct results on a
        // sorted array.
        Arrays.sort(supportedProtocols);
        for (int i = 0; i < supportedProtocols.length; i++) {
          LogCat.v(logTag, i + ": " + supportedProtocols[i]);
        }
      } catch (Exception e) {
        supportedProtocols = fallbackProtocols;
      } finally {
        if (socket != null) {
          try {
            socket.close();
          } catch (IOException e) {
          }
        }
      }

      List<String> newEnabledProtocols = new ArrayList<String>();
      LogCat.i(logTag, "initProtocols() prefererd protocols:");
      for (int i = 0; i < candidateProtocols.length; i++) {
        // Example: supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} gives enabled {TLSv1.2, TLSv1.1,
        // TLSv1}, while the fallback {TLSv1} enables only TLSv1. If no candidate matches, the
        // result is an empty array. The logged index is the candidate's position.
        if (Arrays.binarySearch(supportedProtocols, candidateProtocols[i]) >= 0) {
          newEnabledProtocols.add(candidateProtocols[i]);
          LogCat.v(logTag, i + ": " + candidateProtocols[i]);
        }
      }
      enabledProtocols = newEnabledProtocols.toArray(new String[newEnabledProtocols.size()]);
    }
    // Cipher suites are computed after the delegate is set, because initCiphers reads the
    // delegate's defaults.
    initCiphers();
  }

  /**
   * Repeats the protocol selection of initFromContext as a separate method guarded by the same
   * null check.
   */
  private void initProtocols() {
    if (enabledProtocols != null) return;
    String[] supportedProtocols = null;
    SSLSocket socket = null;
    try {
      LogCat.i(logTag, "initProtocols() supported protocols:");
      socket = ((SSLSocket) this.delegate.createSocket());
      supportedProtocols = socket.getSupportedProtocols();
      Arrays.sort(supportedProtocols);
      for (int i = 0; i < supportedProtocols.length; i++) {
        LogCat.v(logTag, i + ": " + supportedProtocols[i]);
      }
    } catch (Exception e) {
      supportedProtocols = fallbackProtocols;
    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
        }
      }
    }

    List<String> newEnabledProtocols = new ArrayList<String>();
    LogCat.i(logTag, "initProtocols() prefererd protocols:");
    for (int i = 0; i < candidateProtocols.length; i++) {
      if (Arrays.binarySearch(supportedProtocols, candidateProtocols[i]) >= 0) {
        newEnabledProtocols.add(candidateProtocols[i]);
        LogCat.v(logTag, i + ": " + candidateProtocols[i]);
      }
    }
    enabledProtocols = newEnabledProtocols.toArray(new String[newEnabledProtocols.size()]);

  }

  private void initCiphers() {

    if (enabledCipherSuites != null) return;

    String[] supportedCiphers = null;
    try {
      LogCat.i(logTag, "initCiphers() supported chiphers:");
      // Starts from the default suites rather than every supported one, so suites the platform
      // leaves disabled stay off.
      supportedCiphers = this.delegate.getDefaultCipherSuites();
      Arrays.sort(supportedCiphers);
      for (int i = 0; i < supportedCiphers.length; i++) {
        LogCat.v(logTag, i + ": " + supportedCiphers[i]);
      }

    } catch (Exception e) {
      LogCat.stackTrace(logTag, e.getClass().getSimpleName(), e);
      supportedCiphers = fallbackCipherSuites;
    }

    List<String> newEnabledCiphers = new ArrayList<String>();
    LogCat.i(logTag, "initCiphers() preferred chiphers:");
    for (int i = 0; i < supportedCiphers.length; i++) {
      String cipher = supportedCiphers[i];
      // Example: SSL_RSA_WITH_3DES_EDE_CBC_SHA fails the prefix test,
      // TLS_ECDHE_RSA_WITH_RC4_128_SHA contains _RC4, and TLS_DH_anon_WITH_AES_128_CBC_SHA
      // contains _anon, while TLS_RSA_WITH_AES_128_CBC_SHA passes. The logged index is the
      // position in the sorted default list.
      if (!cipher.startsWith("SSL_") && !cipher.contains("_RC4") && !cipher.contains("_MD5") && !cipher.contains("_anon")) {
        newEnabledCiphers.add(cipher);
        LogCat.v(logTag, i + ": " + cipher);
      }
    }
    enabledCipherSuites = newEnabledCiphers.toArray(new String[newEnabledCiphers.size()]);
  }

  @Override
  public String[] getDefaultCipherSuites() {
    // Both this method and getSupportedCipherSuites return the static filtered array itself, so
    // callers see only the allowed suites.
    return enabledCipherSuites;
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return enabledCipherSuites;
  }

  private static String[] getEnabledProtocols() {
    return enabledProtocols;
  }

  private static String[] getEnabledProtocolsAlias() {
    return enabledProtocols;
  }

  /**
   * Relies on both static lists having been filled, which each constructor does before any socket
   * can be created.
   */
  private static void applyEnabledSettings(SSLSocket socket) {
    socket.setEnabledProtocols(enabledProtocols);
    socket.setEnabledCipherSuites(enabledCipherSuites);
  }


  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
    // socket also closes s.
    SSLSocket socket = (SSLSocket) this.delegate.createSocket(s, host, port, autoClose);
    TlsSocketFactory.applyEnabledSettings(socket);
    return socket;
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    SSLSocket socket = (SSLSocket) this.delegate.createSocket(address, port, localAddress, localPort);
    TlsSocketFactory.applyEnabledSettings(socket);
    return socket;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
    SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port, localAddress, localPort);
    TlsSocketFactory.applyEnabledSettings(socket);
    return socket;
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
    TlsSocketFactory.applyEnabledSettings(socket);
    return socket;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
    TlsSocketFactory.applyEnabledSettings(socket);
    return socket;
  }
}
