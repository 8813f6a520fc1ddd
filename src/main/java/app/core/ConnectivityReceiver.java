/*
 * onReceive reacts only to the connectivity change action, logging at verbose level and asking
 * SyncScheduler to update the autosync schedule asynchronously; other actions are ignored.
 * getCurrentSsid reads the Wi-Fi manager through the application context and works without any
 * receiver instance.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.cylenex.autosync.sync.SyncScheduler;
import com.cylenex.autosync.util.AppContext;

/**
 * Re-evaluates the sync schedule when the network changes, and reads the current Wi-Fi SSID.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            FileLogger.verbose("ConnectivityReceiver.onReceive: connectivity changed");
            SyncScheduler.INSTANCE.updateAutosyncScheduleAsync();
        }
    }

    /**
     * The SSID without the quotes Android puts around it, as WifiSelectorActivity stores it.
     * Android gives "<unknown ssid>" when it cannot be read.
     */
    public static String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) AppContext.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Quotes are stripped only when the string has at least two characters and a quote at both
        // ends. A quoted Home gives Home, while "<unknown ssid>" is returned unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
