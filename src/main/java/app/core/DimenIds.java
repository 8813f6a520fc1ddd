/*
 * Holds the dimension ids for the dialog insets and the default item margin. Each field equals the
 * R.dimen field of the same name.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class DimenIds {
    public static final int dialogInsetBottom = R.dimen.dialogInsetBottom;
    public static final int dialogInsetEnd = R.dimen.dialogInsetEnd;
    public static final int dialogInsetStart = R.dimen.dialogInsetStart;
    public static final int dialogInsetTop = R.dimen.dialogInsetTop;
    public static final int item_default_margin = R.dimen.item_default_margin;
}
