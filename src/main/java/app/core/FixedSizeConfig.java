/*
 * Passes a fixed set of five numbers to the BaseConfig constructor.
 */
package app.core;

public class FixedSizeConfig extends BaseConfig {
    public FixedSizeConfig() {
        super(677, 11, 32, 32, 32);
    }
}
