package app.core;

/**
 * Three values bound to the serialized names application, device and user.
 */
public final class ScopeTriple {

    @mi0("application")
    public TH application;

    @mi0("device")
    public TH device;

    @mi0("user")
    public TH user;
}
