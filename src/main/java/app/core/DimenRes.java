/*
 * Holds the horizontal padding dimension id, equal to R.dimen.horizontalPadding.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class DimenRes {
    public static final int horizontalPadding = R.dimen.horizontalPadding;
}
