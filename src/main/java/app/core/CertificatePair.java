package app.core;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.X509CertificateObject;

/**
 * Pairs a forward and a reverse certificate; either side may be null.
 */
public class CertificatePair {
    public X509Certificate forwardCert;
    public X509Certificate reverseCert;
    public final bK resolver;

    /**
     * Each side is converted only when its getter returns non-null, otherwise the field stays
     * null.
     */
    public CertificatePair(ld ldVar) throws CertificateParsingException {
        this.resolver = new S7();
        if (ldVar.j() != null) {
            this.forwardCert = new X509CertificateObject(ldVar.j());
        }
        if (ldVar.m() != null) {
            this.reverseCert = new X509CertificateObject(ldVar.m());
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
        X509Certificate x509Certificate = this.forwardCert;
        // Null-safe comparison: two null sides count as equal.
        boolean zEquals = x509Certificate != null ? x509Certificate.equals(certificatePair.forwardCert) : certificatePair.forwardCert == null;
        X509Certificate x509Certificate2 = this.reverseCert;
        X509Certificate x509Certificate3 = certificatePair.reverseCert;
        boolean zEquals2 = x509Certificate2 != null ? x509Certificate2.equals(x509Certificate3) : x509Certificate3 == null;
        return zEquals && zEquals2;
    }

    public int hashCode() {
        X509Certificate x509Certificate = this.forwardCert;
        // Seed -1 makes a pair with both sides null hash to -1; a forward hash of 5 gives -1 ^ 5 =
        // -6.
        int iHashCode = x509Certificate != null ? (-1) ^ x509Certificate.hashCode() : -1;
        X509Certificate x509Certificate2 = this.reverseCert;
        // The reverse side is mixed in by multiplying by 17 and XOR-ing its hash.
        return x509Certificate2 != null ? (iHashCode * 17) ^ x509Certificate2.hashCode() : iHashCode;
    }
}
