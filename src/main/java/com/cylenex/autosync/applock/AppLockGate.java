/*
 * Gates activities behind a PIN lock using one static unlock timestamp shared by every activity,
 * where -1 means locked. showLockIfNeeded compares the timestamp plus the configured timeout with
 * the clock and launches AppLockActivity when it has expired. markUnlocked sets the timestamp, and
 * refreshUnlockTime only extends an existing unlock.
 */
package com.cylenex.autosync.applock;

import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.sync.SyncSettings;

public class AppLockGate {
    private static long unlockTimeMillis = -1;

    public static void showLockIfNeeded(Activity activity) {
        if (activity instanceof AppLockActivity) return;

        SyncSettings settings = SyncSettings.getInstance();
        if (!settings.isPinProtected()) {
            forgetUnlock();
            return;
        }

        long unlockTimeout = settings.getAppLockTimeout();
        long now = System.currentTimeMillis();
        // Unlocked at 1000 with a timeout of 60000, this locks from 61000; the stamp is cleared
        // first so isUnlocked stays false until markUnlocked.
        if (now >= unlockTimeMillis + unlockTimeout) {
            clearUnlockTime();

            // when only the settings are locked, other activities stay open
            if (settings.isOnlyProtectAppSettings() && !(activity instanceof SettingsActivity)) {
                return;
            }

            Intent i = new Intent(activity, AppLockActivity.class);
            // Only settings-only protection makes the lock cancelable; it is started for a result
            // so the settings screen receives the outcome.
            if (settings.isOnlyProtectAppSettings() && activity instanceof SettingsActivity) {
                i.putExtra("cancelable", true);
                activity.startActivityForResult(i, 231);
            } else {
                activity.startActivity(i);
            }
        }
    }

    public static boolean isUnlocked() {
        // Any positive stamp counts as unlocked; the timeout is not checked here, only in
        // showLockIfNeeded.
        return !SyncSettings.getInstance().isPinProtected() || unlockTimeMillis > 0;
    }

    public static void refreshUnlockTime() {
        // A locked state (-1) is never turned into an unlock here.
        if (unlockTimeMillis > 0) {
            unlockTimeMillis = System.currentTimeMillis();
        }
    }

    static void clearUnlockTime() {
        unlockTimeMillis = -1;
    }

    private static void forgetUnlock() {
        unlockTimeMillis = -1;
    }

    static void markUnlocked() {
        unlockTimeMillis = System.currentTimeMillis();
    }

}
