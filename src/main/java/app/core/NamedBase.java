/*
 * Adds a fixed name to a BouncyCastle asymmetric key parameter; the constructor flag marks whether
 * the key is private.
 */
package app.core;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public abstract class NamedBase extends AsymmetricKeyParameter {
    public final String name;

    public NamedBase(boolean isSecret, String name) {
        super(isSecret);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
