/*
 * Builds the shared AdSelection implementation on top of the platform AdSelectionManager that is
 * fetched for the given context.
 */
package app.core;

import android.adservices.adselection.AdSelectionManager;
import android.content.Context;

import androidx.privacysandbox.ads.adservices.adselection.AdSelectionManagerImplCommon;
import kotlin.jvm.internal.Intrinsics;

public final class AdSelectionManagerWrapper extends AdSelectionManagerImplCommon {
    public AdSelectionManagerWrapper(Context context) {
        // The lookup sits in a static helper because the argument to super must be computed before
        // the instance exists.
        super(getAdSelectionManager(context));
    }

    private static AdSelectionManager getAdSelectionManager(Context context) {
        // A null context, or a null result from AdSelectionManager.get, fails these Kotlin checks
        // with an exception that names the value.
        Intrinsics.checkNotNullParameter(context, "context");
        AdSelectionManager manager = AdSelectionManager.get(context);
        Intrinsics.checkNotNullExpressionValue(manager, "get(context)");
        return manager;
    }
}
