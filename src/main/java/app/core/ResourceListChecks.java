/*
 * Decides whether a string appears in a string-array resource, but only on particular Android API
 * levels. Each isListed check first tests Build.VERSION.SDK_INT and returns false away from its
 * level, then hands the value and a resource id from ResourceArrays to one of three matchers:
 * exact, case-insensitive or prefix. The matchers reload the array from the context's resources on
 * every call and return false for a null value.
 */
package app.core;

import android.content.Context;
import android.os.Build;

public abstract class ResourceListChecks {
    public static boolean isListedBelow30(Context context, String value) {
        // Only API levels 29 and below reach the lookup.
        if (Build.VERSION.SDK_INT >= 30) return false;
        return containsExact(context, value, ResourceArrays.listedBelow30);
    }

    public static boolean isListedOn29(Context context, String value) {
        if (Build.VERSION.SDK_INT != 29) return false;
        return containsExact(context, value, ResourceArrays.listedOn29);
    }

    public static boolean isListedOn28(Context context, String value) {
        if (Build.VERSION.SDK_INT != 28) return false;
        return startsWithAny(context, value, ResourceArrays.listedOn28Prefixes);
    }

    // pair rule (equalsIgnoreCaseAny OR startsWithAny)
    public static boolean isListedOn28Pair(Context context, String model, String device) {
        if (Build.VERSION.SDK_INT != 28) return false;
        // Example on API 28: model "x" matches a listed "X"; failing that, device "abc1" matches a
        // listed prefix "abc".
        return equalsIgnoreCaseAny(context, model, ResourceArrays.listedOn28PairNames)
                || startsWithAny(context, device, ResourceArrays.listedOn28PairPrefixes);
    }

    public static boolean containsExact(Context context, String value, int arrayRes) {
        if (value == null) return false;
        String[] list = context.getResources().getStringArray(arrayRes);
        for (String item : list) {
            // Comparison is case-sensitive and over the whole string.
            if (value.equals(item)) return true;
        }
        return false;
    }

    public static boolean startsWithAny(Context context, String value, int arrayRes) {
        if (value == null) return false;
        String[] list = context.getResources().getStringArray(arrayRes);
        for (String item : list) {
            if (value.startsWith(item)) return true;
        }
        return false;
    }

    public static boolean equalsIgnoreCaseAny(Context context, String value, int arrayRes) {
        if (value == null) return false;
        String[] list = context.getResources().getStringArray(arrayRes);
        for (String item : list) {
            if (value.equalsIgnoreCase(item)) return true;
        }
        return false;
    }
}
