/*
 * Opens TLS connections for HttpClient by replacing the plain socket it is given with a new
 * SSLSocket from Android's SSLCertificateSocketFactory. The chosen constructor fixes one of three
 * trust modes: default platform trust with strict hostname verification, acceptance of any server
 * chain, or a match of the leaf certificate's SHA-1 hex against a given key. connectSocket passes
 * the read timeout from HttpParams into createSocket. createSocket installs the trust manager,
 * drops protocols named SSL*, sets the SNI hostname, and runs the handshake before returning.
 */
package com.loopj.android.http;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSniSocketFactory extends SSLSocketFactory {
  /**
   * Default hostname verifier.
   */
  private static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

  /**
   * If this flag is true or the key is non-null, both the default trust managers and the hostname
   * check are bypassed.
   */
  private final boolean acceptAllCertificates;
  private final String selfSignedCertificateKey;

  /**
   * Create a new SSL socket factory, that will only accept
   * the given certificate.
   *
   * @param selfSignedCertificateKey
   *            The SHA-1 hex signature of the self-signed certificate
   *            it should trust.
   */
  public TlsSniSocketFactory(String selfSignedCertificateKey) {
    super(HttpsURLConnection.getDefaultSSLSocketFactory());
    this.acceptAllCertificates = false;
    this.selfSignedCertificateKey = selfSignedCertificateKey;
  }

  /**
   * Create a new SSL socket factory (based on the default one);
   * optionally accept invalid certificates, like self-signed ones.
   *
   * @param acceptAllCertificates True if invalid certificates should be accepted, false otherwise.
   */
  public TlsSniSocketFactory(boolean acceptAllCertificates) {
    super(HttpsURLConnection.getDefaultSSLSocketFactory());
    this.acceptAllCertificates = acceptAllCertificates;
    this.selfSignedCertificateKey = null;
  }

  /**
   * Create a new SSL socket factory (based on the default one);
   * does not allow self-signed certificates.
   */
  public TlsSniSocketFactory() {
    super(HttpsURLConnection.getDefaultSSLSocketFactory());
    this.acceptAllCertificates = false;
    this.selfSignedCertificateKey = null;
  }

  @Override
  public boolean isSecure(Socket socket) throws IllegalArgumentException {
    // Only a connected SSLSocket counts as secure.
    return (socket instanceof SSLSocket) ? socket.isConnected() : false;
  }

  @Override
  public Socket createSocket() throws IOException {
    // This plain socket is only a placeholder: connectSocket closes it and opens the TLS socket
    // itself, so nothing set on it carries over.
    return new Socket();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    return createSocket(socket, host, port, autoClose, 0);
  }

  /**
   * The incoming socket is never layered over; it is closed when autoClose is set, and a new
   * socket is opened straight to host and port.
   */
  private Socket createSocket(Socket socket, String host, int port, boolean autoClose, int soTimeout)
        throws IOException {
    if (autoClose) {
      socket.close();
    }

    // The argument is the handshake timeout in milliseconds, where zero means none.
    SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
          .getDefault(soTimeout);

    if (acceptAllCertificates) {
      factory.setTrustManagers(new TrustManager[] { new IgnoreSSLTrustManager() });
    } else {
      // With neither option set, the factory keeps its default trust managers.
      if (selfSignedCertificateKey != null) {
        factory.setTrustManagers(new TrustManager[] { new SelfSignedTrustManager(selfSignedCertificateKey) });
      }
    }

    SSLSocket ssl = (SSLSocket) factory.createSocket(InetAddress.getByName(host), port);
    ssl.setSoTimeout(soTimeout);

    // Example: supported {"SSLv3", "TLSv1", "TLSv1.2"} becomes enabled {"TLSv1", "TLSv1.2"}.
    ssl.setEnabledProtocols(withoutSslProtocols(ssl.getSupportedProtocols()));

    // Enable SNI
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // SNI has to be set before the handshake, which getSession below starts.
      factory.setHostname(ssl, host);
    } else {
      try {
        // On older releases a public setHostname(String) is looked up by reflection; if it is
        // missing, the connection proceeds without SNI and only a debug line is logged.
        Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
        setHostnameMethod.invoke(ssl, host);
      } catch (Exception e) {
        Log.d("TlsSniSocketFactory", "SNI not usable: " + e);
      }
    }

    SSLSession session = ssl.getSession();

    // The hostname is verified only in default trust mode; pinned-key and accept-all sockets are
    // returned without that check.
    if (!acceptAllCertificates && selfSignedCertificateKey == null
          && !hostnameVerifier.verify(host, session)) {
      throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
    }

    return ssl;
  }

  @Override
  public Socket connectSocket(Socket socket, String remoteHost, int remotePort, InetAddress localAddress,
        int localPort, HttpParams params) throws IOException {
    // autoClose is always true here, and null params give a zero timeout, so reads block without
    // limit.
    return createSocket(socket, remoteHost, remotePort, true,
          params != null ? HttpConnectionParams.getSoTimeout(params) : 0);
  }

  /**
   * Filters by a case-sensitive name prefix and keeps the original order.
   */
  private static String[] withoutSslProtocols(String[] protocols) {
    List<String> result = new ArrayList<String>();
    for (String protocol : protocols) {
      if (!protocol.startsWith("SSL")) {
        result.add(protocol);
      }
    }
    return result.toArray(new String[result.size()]);
  }

  private static String getThumbPrint(X509Certificate cert)
        throws NoSuchAlgorithmException, CertificateEncodingException {
    MessageDigest md;
    md = MessageDigest.getInstance("SHA-1");
    // The digest covers the whole encoded certificate, giving 20 bytes, which is 40 hex
    // characters.
    byte[] publicKey = md.digest(cert.getEncoded());
    return hexify(publicKey);
  }

  private static String hexify(byte bytes[]) {
    char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    StringBuffer buf = new StringBuffer(bytes.length * 2);

    for (int i = 0; i < bytes.length; ++i) {
      // Masking after widening removes sign extension. Example: byte 0xA3 gives index 10 ('a'),
      // then 3, producing "a3".
      buf.append(digits[(bytes[i] & 0xf0) >> 4]);
      buf.append(digits[bytes[i] & 0x0f]);
    }

    return buf.toString();
  }

  /**
   * Generic TrustManager to allow self-signed certificates.
   */
  public class SelfSignedTrustManager implements X509TrustManager {
    private final X509Certificate[] acceptedIssuers = new X509Certificate[] {};

    private String certKey;

    public SelfSignedTrustManager(String certKey) {
      this.certKey = certKey;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
          throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
          throws CertificateException {
      if (certKey == null) {
        throw new CertificateException("Requires a non-null certificate key in SHA-1 format to match.");
      }

      // Strip any non-hex value from the certificate key.
      String expectedValue = certKey.replaceAll("[^a-fA-F0-9]+", "");
      try {
        // Only the leaf certificate is compared. Example: the key "AB:CD:…" is stripped to "ABCD…"
        // and matched case-insensitively against the lower-case thumbprint.
        String actualValue = getThumbPrint(chain[0]);
        if (!expectedValue.equalsIgnoreCase(actualValue)) {
          throw new CertificateException("Certificate key [" + actualValue
                + "] doesn't match expected value.");
        }
      } catch (NoSuchAlgorithmException e) {
        // CertificateEncodingException is already a CertificateException and passes through
        // unwrapped.
        throw new CertificateException("Unable to check self-signed cert, unknown algorithm. "
              + e.toString());
      }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return acceptedIssuers;
    }
  }

  /**
   * TrustManager to ignore all invalid certificates.
   */
  public class IgnoreSSLTrustManager implements X509TrustManager {
    public void checkClientTrusted(X509Certificate[] chain, String authType)
          throws CertificateException {
    }

    /**
     * Returns without throwing for any chain, so every server certificate is accepted.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
          throws CertificateException {
    }

    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  } // IgnoreSSLTrustManager class
}
