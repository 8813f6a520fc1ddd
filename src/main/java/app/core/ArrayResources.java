/*
 * Gives the storage permissions array resource id a constant name.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class ArrayResources {
    public static final int storagePermissions = R.array.storagePermissions;
}
