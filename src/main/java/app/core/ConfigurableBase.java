/*
 * Secret-key base that also carries a ConfigSpec, passing the flag upward.
 */
package app.core;

public abstract class ConfigurableBase extends SecretKeyBase {
    public ConfigSpec config;

    public ConfigurableBase(boolean flag, ConfigSpec config) {
        super(flag);
        this.config = config;
    }

    public ConfigSpec getConfig() { return config; }
}
