/*
 * Turns an ASN.1 certificate pair into Java X509Certificate objects and compares pairs by value.
 * The constructor converts each side that is present and leaves the other null, so equals and
 * hashCode treat a missing side as a value of its own.
 */
package app.core;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jcajce.util.BCJcaJceHelper;
import org.bouncycastle.jcajce.util.JcaJceHelper;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class CertificatePair {
    public X509Certificate forwardCert;
    public X509Certificate reverseCert;
    public final JcaJceHelper resolver;

    /**
     * Throws CertificateParsingException if a present side cannot be built into a certificate.
     */
    public CertificatePair(org.bouncycastle.asn1.x509.CertificatePair ldVar) throws CertificateParsingException {
        this.resolver = new BCJcaJceHelper();
        if (ldVar.getForward() != null) {
            this.forwardCert = new X509CertificateObject(ldVar.getForward());
        }
        if (ldVar.getReverse() != null) {
            this.reverseCert = new X509CertificateObject(ldVar.getReverse());
        }
    }

    public X509Certificate getForwardCert() {
        return this.forwardCert;
    }

    public X509Certificate getReverseCert() {
        return this.reverseCert;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CertificatePair)) {
            return false;
        }
        CertificatePair certificatePair = (CertificatePair) obj;
        // Each side matches when both are null or the certificates are equal; a subclass instance
        // passes the instanceof check and can compare equal.
        X509Certificate x509Certificate = this.forwardCert;
        boolean zEquals = x509Certificate != null ? x509Certificate.equals(certificatePair.forwardCert) : certificatePair.forwardCert == null;
        X509Certificate x509Certificate2 = this.reverseCert;
        X509Certificate x509Certificate3 = certificatePair.reverseCert;
        boolean zEquals2 = x509Certificate2 != null ? x509Certificate2.equals(x509Certificate3) : x509Certificate3 == null;
        return zEquals && zEquals2;
    }

    public int hashCode() {
        X509Certificate x509Certificate = this.forwardCert;
        // Starts from -1, so a pair with both sides null hashes to -1 and a forward-only pair
        // hashes to the bitwise complement of the forward hash; a reverse side multiplies by 17
        // before its XOR.
        int iHashCode = x509Certificate != null ? (-1) ^ x509Certificate.hashCode() : -1;
        X509Certificate x509Certificate2 = this.reverseCert;
        return x509Certificate2 != null ? (iHashCode * 17) ^ x509Certificate2.hashCode() : iHashCode;
    }
}
