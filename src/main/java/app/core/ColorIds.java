/*
 * Gives three toolbar color resource ids constant names to read from code.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class ColorIds {
    public static final int toolbar = R.color.toolbar;
    public static final int toolbar_default = R.color.toolbar_default;
    public static final int toolbar_list = R.color.toolbar_list;
}
