package app.core;

import java.io.IOException;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509CertSelector;
import java.util.Collection;
import org.bouncycastle.util.Selector;

public class CertSelectorWrapper implements Selector {

    public final CertSelector selector;

    /**
     * Creates an instance of {@code CertSelectorWrapper}.
     * @param s The delegate selector
     */
    public CertSelectorWrapper(CertSelector s) {
        selector = s;
    }

    /*
     * Returns the selector held by the given wrapper.
     */
    public static CertSelector getSelector(CertSelectorWrapper wrapper) {
        return wrapper.selector;
    }

    /*
     * Fetches the certificates of a cert store that match
     * the selector held by the given wrapper.
     */
    public static Collection<? extends Certificate> getCertificates(
            CertSelectorWrapper wrapper, CertStore store)
            throws CertStoreException {
        // The store receives an X509CertSelector carrying the copied criteria, but its match()
        // still defers to this wrapper's selector.
        return store.getCertificates(new CopiedX509Selector(wrapper));
    }

    /*
     * X509CertSelector that copies the settings of an X509 base selector
     * and matches through the owning wrapper.
     */
    private static class CopiedX509Selector extends X509CertSelector {
        public final CertSelectorWrapper owner;

        public CopiedX509Selector(CertSelectorWrapper wrapper) {
            owner = wrapper;
            // A non-X509 base copies no criteria. Matching still goes through the wrapper.
            if( getSelector(owner) instanceof X509CertSelector) {
                final X509CertSelector s = (X509CertSelector) getSelector(owner);
                setAuthorityKeyIdentifier(s.getAuthorityKeyIdentifier());
                setBasicConstraints(s.getBasicConstraints());
                setCertificate(s.getCertificate());
                setCertificateValid(s.getCertificateValid());
                setKeyUsage(s.getKeyUsage());
                setMatchAllSubjectAltNames(s.getMatchAllSubjectAltNames());
                setPrivateKeyValid(s.getPrivateKeyValid());
                setSerialNumber(s.getSerialNumber());
                setSubjectKeyIdentifier(s.getSubjectKeyIdentifier());
                setSubjectPublicKey(s.getSubjectPublicKey());

                try {
                    // These calls can throw IOException, which is rethrown as
                    // IllegalStateException with the cause kept.
                    setExtendedKeyUsage(s.getExtendedKeyUsage());
                    setIssuer(s.getIssuerAsBytes());
                    setNameConstraints(s.getNameConstraints());
                    setPathToNames(s.getPathToNames());
                    setPolicy(s.getPolicy());
                    setSubject(s.getSubjectAsBytes());
                    setSubjectAlternativeNames(s.getSubjectAlternativeNames());
                    setSubjectPublicKeyAlgID(s.getSubjectPublicKeyAlgID());
                } catch (final IOException e) {
                    throw new IllegalStateException(
                            "base selector invalid: " + e.getMessage(), e);
                }
            }
        }

        @Override
        public boolean match(final Certificate c) {
            if (owner == null) {
                return c != null;
            } else {
                return owner.match(c);
            }
        }
    }

    /**
     * Builder to generate new selector instances given
     * a base selector
     *
     */
    public static class Builder {

        public final CertSelector selector;

        /**
         * Creates a builder from a copy of the base selector.
         * @param base the base CertSelector to wrap
         */
        public Builder(CertSelector base) {
            // keep a private copy so later changes to the base selector have no effect
            selector = (CertSelector) base.clone();
        }

        /**
         * Returns a wrapped selector based on the selector of the builder
         * @return a new {@code CertSelectorWrapper} instance
         */
        public CertSelectorWrapper build() {
            // Every wrapper built from one builder shares the builder's single copy, because
            // build() does not clone again.
            return new CertSelectorWrapper(selector);
        }

    }

    /**
     * Returns the certificate of the base selector if it is an {@code X509CertSelector}.
     * @return the certificate, or {@code null}
     */
    public Certificate getCertificate() {
        // Returns null both when the selector is not X509 and when it has no certificate set.
        if(selector instanceof X509CertSelector) {
            return ((X509CertSelector)selector).getCertificate();
        }
        return null;
    }

    @Override
    public Object clone() {
        // The copy shares the same selector instance rather than a clone of it.
        return new CertSelectorWrapper(selector);
    }

    @Override
    public boolean match(Object t) {
        // Any non-Certificate argument throws ClassCastException. Null passes through to the
        // selector.
        return match((Certificate)t);
    }

    /**
     * Tries to match a {@code Certificate} instance against the base selector.
     * @param t the instance to verify
     * @return {@code true} if the instance satisfies the base selection.
     */
    public boolean match(Certificate t) {
        // The wrapper adds no criteria of its own, so the result is exactly the selector's.
        return selector.match(t);
    }


}
