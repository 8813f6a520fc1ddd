/*
 * Exposes four theme attribute ids under short names; baseColor aliases the elevation overlay
 * accent color attribute, not the surface color.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class AttrIds {
    public static final int baseColor = R.attr.elevationOverlayAccentColor;
    public static final int overlayColor = R.attr.elevationOverlayColor;
    public static final int overlayEnabled = R.attr.elevationOverlayEnabled;
    public static final int surfaceColor = R.attr.colorSurface;
}
