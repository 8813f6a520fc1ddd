package app.core;

import android.net.ConnectivityManager;

public abstract class ConnectivityUtils {
    /**
     * Registers the callback to follow whichever network the system currently uses as default.
     */
    public static final void registerDefaultCallback(ConnectivityManager manager, ConnectivityManager.NetworkCallback networkCallback) {
        gJ.f(manager, "<this>");
        gJ.f(networkCallback, "networkCallback");
        manager.registerDefaultNetworkCallback(networkCallback);
    }
}
