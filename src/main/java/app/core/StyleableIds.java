/*
 * Exposes the dialogInsets attribute set and the index of each inset within it. These indices are
 * used to read a TypedArray obtained with that set.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class StyleableIds {
    public static final int[] dialogInsets = R.styleable.dialogInsets;
    public static final int dialogInsetsBottom = R.styleable.dialogInsets_dialogInsetBottom;
    public static final int dialogInsetsEnd = R.styleable.dialogInsets_dialogInsetEnd;
    public static final int dialogInsetsStart = R.styleable.dialogInsets_dialogInsetStart;
    public static final int dialogInsetsTop = R.styleable.dialogInsets_dialogInsetTop;
}
