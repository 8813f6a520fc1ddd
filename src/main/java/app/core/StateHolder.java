package app.core;

/**
 * Holds one "state" string, with no default and no validation.
 */
public final class StateHolder {
    @mi0("state")
    public String state;
}
