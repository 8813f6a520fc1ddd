/*
 * Holds theme attribute ids, not colours or durations themselves, so each must be resolved against
 * the current theme. Several names don't match their attribute: durationLong points at
 * motionDurationMedium2, and colorBackground points at colorSurface.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class MotionAttrs {
    public static final int colorActivated = R.attr.colorControlActivated;
    public static final int colorBackground = R.attr.colorSurface;
    public static final int colorForeground = R.attr.colorOnSurface;
    public static final int durationLong = R.attr.motionDurationMedium2;
    public static final int durationMedium = R.attr.motionDurationShort3;
    public static final int durationShort = R.attr.motionDurationShort2;
    public static final int easing = R.attr.motionEasingStandardDecelerateInterpolator;
    public static final int themedCheckBoxStyle = R.attr.checkboxStyle;
}
