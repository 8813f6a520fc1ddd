package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class DrawableResources {
    public static final int syncNowShortcutIcon = R.drawable.syncNowShortcutIcon;
}
