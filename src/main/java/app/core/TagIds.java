/*
 * Exposes view tag resource ids as plain int constants copied from the generated R fields.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class TagIds {
    public static final int viewFlagTag = R.id.viewFlagTag;
    public static final int viewStateTag = R.id.viewStateTag;
}
