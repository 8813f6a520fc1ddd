package app.core;

import java.security.cert.X509CRLSelector;
import org.bouncycastle.util.Selector;

/**
 * CRL selector that is also a BouncyCastle Selector. Subclasses decide isRevoked.
 */
public abstract class RevocationSelector extends X509CRLSelector implements Selector {


    public RevocationSelector() {
    }

    public abstract boolean isRevoked();

}
