package com.brivivel.android.lib.common.network;

import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's certificate error: every reason a server
 * certificate was not trusted, together with the certificate, so that the user can be asked to
 * trust it.
 */
public class CertificateCombinedException extends RuntimeException {
    private final X509Certificate serverCertificate;
    private CertificateExpiredException certificateExpiredException;
    private CertificateNotYetValidException certificateNotYetValidException;
    private CertPathValidatorException certPathValidatorException;
    private CertificateException otherCertificateException;

    public CertificateCombinedException(X509Certificate serverCertificate) {
        super("Server certificate is not trusted");
        this.serverCertificate = serverCertificate;
    }

    public X509Certificate getServerCertificate() {
        return serverCertificate;
    }

    public void setCertificateExpiredException(CertificateExpiredException e) {
        certificateExpiredException = e;
    }

    public void setCertificateNotYetException(CertificateNotYetValidException e) {
        certificateNotYetValidException = e;
    }

    public void setCertPathValidatorException(CertPathValidatorException e) {
        certPathValidatorException = e;
    }

    public void setOtherCertificateException(CertificateException e) {
        otherCertificateException = e;
    }

    public boolean isException() {
        return certificateExpiredException != null || certificateNotYetValidException != null
                || certPathValidatorException != null || otherCertificateException != null;
    }
}
