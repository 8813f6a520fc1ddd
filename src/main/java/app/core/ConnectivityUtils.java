/*
 * Static helper that registers a callback for the default network on a ConnectivityManager, after
 * Kotlin's checks reject null arguments.
 */
package app.core;

import android.net.ConnectivityManager;
import kotlin.jvm.internal.Intrinsics;

public abstract class ConnectivityUtils {
    public static final void registerDefaultCallback(ConnectivityManager manager, ConnectivityManager.NetworkCallback networkCallback) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        Intrinsics.checkNotNullParameter(networkCallback, "networkCallback");
        manager.registerDefaultNetworkCallback(networkCallback);
    }
}
