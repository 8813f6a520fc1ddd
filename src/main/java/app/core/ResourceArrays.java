/*
 * Gives five R.array ids names that code in app.core reads. Each constant equals the generated
 * field of the same build.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class ResourceArrays {
    public static final int listedBelow30 = R.array.listedBelow30;
    public static final int listedOn28PairNames = R.array.listedOn28PairNames;
    public static final int listedOn28PairPrefixes = R.array.listedOn28PairPrefixes;
    public static final int listedOn28Prefixes = R.array.listedOn28Prefixes;
    public static final int listedOn29 = R.array.listedOn29;
}
