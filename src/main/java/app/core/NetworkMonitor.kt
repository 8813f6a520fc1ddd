/*
 * Both checks ask the connectivity service afresh for the active network's capabilities on every
 * call, so nothing is cached. When the service reports no capabilities, both checks answer false.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cylenex.autosync.util.AppContext

/**
 * The device's current network, as the system reports it. Doze mode blocks the network of apps
 * under battery optimization, so isOnline is false then.
 */
object NetworkMonitor {
    private fun capabilities(): NetworkCapabilities? {
        val manager = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    /**
     * INTERNET means the network claims internet access; no connection is attempted here.
     */
    @JvmStatic
    fun isOnline(): Boolean = capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

    @JvmStatic
    fun isWifiConnected(): Boolean = capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}
