/*
 * Looks up this service's manifest entry with its metadata, matching it even when the component is
 * disabled; the combined flags are 512 | 0x80 = 640.
 */
package app.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public abstract class ServiceInfoLookup extends Service {
    public static ServiceInfo getServiceInfo2(Context context) throws PackageManager.NameNotFoundException {
        // 0x80 is GET_META_DATA
        int flags = Flags.getFlags() | 0x80;
        // Throws NameNotFoundException when the context's package declares no service under this
        // class name.
        return context.getPackageManager().getServiceInfo(new ComponentName(context,
                ServiceInfoLookup.class), flags);
    }

    private abstract static class Flags {
        // MATCH_DISABLED_COMPONENTS
        public static int getFlags() {
            return 512;
        }
    }
}
