/*
 * Fixes the BaseConfig constructor arguments to a single preset of five integer values.
 */
package app.core;

public class DefaultTuning extends BaseConfig {
    public DefaultTuning() {
        super(821, 2 * 6, 32, 32, 32);
    }
}
