/*
 * Gives code a constant for the snackbar text view id.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class SnackbarIds {
    public static final int snackbar_text = R.id.snackbar_text;
}
