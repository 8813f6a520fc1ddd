/*
 * Tracks battery charging state and charge level for the sync scheduler. As a broadcast receiver,
 * it watches battery-changed intents. When the plugged, level or scale extras differ from the last
 * ones seen, it asks SyncScheduler to recompute the autosync schedule. Separately,
 * Companion.update reads the current sticky battery intent and stores a charging flag and a
 * percentage level in the static fields that getLevel and isCharging return. refresh runs update
 * without logging.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.sync.SyncConditions;
import com.cylenex.autosync.sync.SyncScheduler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PowerSourceMonitor extends BroadcastReceiver {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    /**
     * Static state shared by all instances and set by Companion.update through the setters below.
     */
    public static int level;
    public static boolean charging;
    public int plugged;
    public int batteryLevel;
    public int batteryScale;

    public PowerSourceMonitor() {
        // Starts at -2, which differs from the -1 default used for missing extras, so the first
        // broadcast counts as a change unless an extra is really -2.
        this.plugged = -2;
        this.batteryLevel = -2;
        this.batteryScale = -2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Makes sure the application is initialised, since the system may start the process just
        // to deliver this broadcast.
        SyncApp.Companion.ensureInitialized(context);
        if (Intrinsics.areEqual("android.intent.action.BATTERY_CHANGED", intent.getAction())) {
            int plugged = intent.getIntExtra("plugged", -1);
            int batteryLevel = intent.getIntExtra("level", -1);
            int batteryScale = intent.getIntExtra("scale", -1);
            // Only a change in one of the three extras triggers a reschedule. The receiver itself
            // does not update the static level or charging fields.
            if (plugged == this.plugged && batteryLevel == this.batteryLevel && batteryScale == this.batteryScale) {
                FileLogger.verbose("PowerSourceMonitor.onReceive: no change EXTRA_PLUGGED = {}, EXTRA_LEVEL = {}, EXTRA_SCALE = {}", plugged, batteryLevel, batteryScale);
            } else {
                FileLogger.verbose("PowerSourceMonitor.onReceive: changed EXTRA_PLUGGED = {}, EXTRA_LEVEL = {}, EXTRA_SCALE = {}", plugged, batteryLevel, batteryScale);
                this.plugged = plugged;
                this.batteryLevel = batteryLevel;
                this.batteryScale = batteryScale;
                SyncScheduler.INSTANCE.updateAutosyncScheduleAsync();
            }
        }

    }

    public static final int getLevel() {
        return PowerSourceMonitor.level;
    }

    public static final boolean isCharging() {
        return PowerSourceMonitor.charging;
    }

    public static final void setLevel(int level) {
        PowerSourceMonitor.level = level;
    }

    public static final void setCharging(boolean charging) {
        PowerSourceMonitor.charging = charging;
    }

    public static void refresh() {
        Companion.refresh();
    }

    public static final class Companion {
        public final boolean getCharging() {
            return PowerSourceMonitor.isCharging();
        }

        public Companion() {
        }

        public final void refresh() {
            // Passes no intent, so update fetches the current sticky broadcast itself.
            this.update((Intent)null, true);
        }

        // When quiet is true, nothing is logged
        public final void update(Intent intent, boolean quiet) {
            // When the charging condition is not set, the battery is not read and the fields are
            // forced to charging and 100.
            if (SyncConditions.INSTANCE.isChargingConditionSet()) {
                int levelPercent = 100;
                if (intent == null) {
                    Context context = AppContext.get();
                    IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                    try {
                        // Registering a null receiver for this sticky action returns the last
                        // battery broadcast without subscribing to future ones.
                        intent = context.registerReceiver((BroadcastReceiver)null, filter);
                    } catch (IllegalArgumentException e) {
                        FileLogger.error("Unexpected exception", e);
                        intent = null;
                    }
                }

                // When no battery intent can be obtained, the same charging-at-100 values are
                // published.
                if (intent == null) {
                    if (!quiet) {
                        FileLogger.error("Battery: cannot obtain Intent.ACTION_BATTERY_CHANGED");
                    }

                    this.setCharging(true);
                    this.setLevel(100);
                } else {
                    int plugged = intent.getIntExtra("plugged", -1);
                    int batteryLevel = intent.getIntExtra("level", -1);
                    int batteryScale = intent.getIntExtra("scale", -1);
                    if (!quiet) {
                        FileLogger.verbose("Battery: EXTRA_PLUGGED = {}, EXTRA_LEVEL = {}, EXTRA_SCALE = {}", plugged, batteryLevel, batteryScale);
                    }

                    // Any plugged value other than 0 counts as charging, including the -1 used
                    // when the extra is missing.
                    this.setCharging(plugged != 0);
                    // Level 150 on scale 200 gives 75. A missing or non-positive scale, or a
                    // negative level, keeps the default of 100.
                    if (batteryScale > 0 && batteryLevel >= 0) {
                        levelPercent = batteryLevel * 100 / batteryScale;
                    }

                    this.setLevel(levelPercent);
                }
            } else {
                if (!quiet) {
                    FileLogger.verbose("Battery: user disabled power source check");
                }

                this.setCharging(true);
                this.setLevel(100);
            }

        }

        public final int getLevel() {
            return PowerSourceMonitor.getLevel();
        }

        public final void setLevel(int level) {
            PowerSourceMonitor.setLevel(level);
        }

        public final void setCharging(boolean charging) {
            PowerSourceMonitor.setCharging(charging);
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
