// Stand-in: the advertising-identity service (Play services ads identifier) is not available here.
// It has no cached id and never reports one, so SystemInfo keeps Build.MANUFACTURER and a null
// trackingId.
package app.core;

import android.content.Context;

public final class AdIdentityProvider {
    private static AdIdentityProvider instance;

    public interface Listener {
        void onResult(AdIdentityInfo info, Exception e);
    }

    public static final class AdIdentityInfo {
        public String manufacturer;
        public String trackingId;

        public String getTrackingId() {
            return trackingId;
        }
    }

    public static synchronized AdIdentityProvider getInstance(Context context) {
        if (instance == null) instance = new AdIdentityProvider();
        return instance;
    }

    public static String getCachedTrackingId() {
        return null;
    }

    public void addListener(Listener listener) {
    }
}
