/*
 * X509 trust manager that accepts a server chain at once when its leaf certificate is in a
 * caller-supplied known-servers KeyStore. For any other leaf, it checks the leaf's validity dates
 * and then asks the platform's default trust manager about the chain. Every failure found goes
 * into one CertificateCombinedException rather than stopping at the first. The constructor builds
 * the default trust manager from the system CA set. Client checks and accepted issuers are handed
 * straight to that default trust manager, so the known-servers store affects server checks only.
 */
package app.core;

import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.brivivel.android.lib.common.utils.LibraryLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KnownServersTrustManager implements X509TrustManager {
  public static final String TAG = "R3";
    
  /**
   * Holds the first X509TrustManager of the default factory; all three interface methods delegate
   * to it.
   */
  public X509TrustManager mPublicCAsTrustManager = null;
  public KeyStore mKnownServersStore;

  public KnownServersTrustManager(KeyStore knownServers)
         throws KeyStoreException, NoSuchAlgorithmException {
    
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory fall back to the platform's default trusted CA
      // certificates.
      tmf.init((KeyStore) null);
      mPublicCAsTrustManager = findX509TrustManager(tmf);
      mKnownServersStore = knownServers;
  }

  /**
   * Returns the first X509TrustManager the factory offers, or null when there is none.
   */
  private X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
      TrustManager tms[] = tmf.getTrustManagers();
      for (int i = 0; i < tms.length; i++) {
          if (tms[i] instanceof X509TrustManager) {
              return (X509TrustManager) tms[i];
          }
      }
      return null;
  }
  
  /**
   * getCertificateAlias yields the alias of a matching entry, or null when none matches. A
   * KeyStoreException, such as one from an unloaded store, is logged and counts as unknown.
   */
  public boolean isKnownCertificate(X509Certificate cert) {
    try {
      return mKnownServersStore.getCertificateAlias(cert) != null;
    } catch (KeyStoreException e) {
      LibraryLog.error(TAG, "Fail while checking certificate in the known-servers store");
      return false;
    }
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      // Client chains are judged by system CAs only; the known-servers store is not consulted
      // here.
      mPublicCAsTrustManager.checkClientTrusted(chain, authType);
  }
  
  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) {
    // Only the leaf chain[0] is looked up, so the chain must be non-empty. A known leaf returns at
    // once, with no date or CA check.
    if (!isKnownCertificate(chain[0])) {
      CertificateCombinedException result = new CertificateCombinedException(chain[0]);
      try {
          // Date failures are recorded rather than thrown, so the CA check below still runs and
          // both kinds of problem are reported together.
          chain[0].checkValidity();

      } catch (CertificateExpiredException e) {
          result.setCertificateExpiredException(e);
      } catch (CertificateNotYetValidException e) {
          result.setCertificateNotYetException(e);
      }

      try {
          mPublicCAsTrustManager.checkServerTrusted(chain, authType);

      } catch (CertificateException e) {
          // Walks the cause chain looking for a CertPathValidatorException. The previous guard
          // stops the walk if a cause reports itself as its own cause.
          Throwable cause = e.getCause();
          Throwable previous = null;
          while (cause != null && cause != previous && !(cause instanceof CertPathValidatorException)) {
              previous = cause;
              cause = cause.getCause();
          }
          // For example, a CertificateException wrapping a RuntimeException that wraps a
          // CertPathValidatorException records the inner validator exception. If no such cause is
          // found, the outer exception is stored instead.
          if (cause != null && cause instanceof CertPathValidatorException) {
              result.setCertPathValidatorException((CertPathValidatorException) cause);
          } else {
              result.setOtherCertificateException(e);
          }
      }
      if (result.isException()) {
          // The method declares no checked exceptions, so CertificateCombinedException must be
          // unchecked for this throw to compile.
          throw result;
      }
    }
  }
    
  @Override
  public X509Certificate[] getAcceptedIssuers() {
      // The accepted issuers are the system CAs only; certificates in the known-servers store are
      // not advertised.
      return mPublicCAsTrustManager.getAcceptedIssuers();
  }
}
