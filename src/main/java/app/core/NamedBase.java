package app.core;

/**
 * Pairs a fixed name with the isSecret flag passed to the base constructor.
 */
public abstract class NamedBase extends SecretKeyBase {
    public final String name;

    public NamedBase(boolean isSecret, String name) {
        super(isSecret);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
