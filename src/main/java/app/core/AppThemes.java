/*
 * Exposes the default app theme style id as a public constant.
 */
package app.core;

/**
 * Theme resource ids read by the app, aliases of the generated R fields.
 */
public final class AppThemes {
    public static final int DEFAULT = R.style.AppTheme;
}
