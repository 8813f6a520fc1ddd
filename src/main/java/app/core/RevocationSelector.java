package app.core;

import java.security.cert.X509CRLSelector;

/**
 * CRL selector that is also a ConfigSource. Subclasses decide isRevoked.
 */
public abstract class RevocationSelector extends X509CRLSelector implements ConfigSource {


    public RevocationSelector() {
    }

    public abstract boolean isRevoked();

}
