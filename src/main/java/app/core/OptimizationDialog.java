/*
 * Shows the battery optimization request at most once per process run. The static flag is set
 * before the dialog is built, so any later call returns null, even if the user only dismissed the
 * dialog.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks once per run to exempt the app from battery optimization, while it is not exempt.
 */
public final class OptimizationDialog {
    private static boolean shown;

    private OptimizationDialog() {}

    /** Returns the dialog shown, or null when none was needed. */
    public static Dialog show(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        // While the app is already exempt, the flag stays unset, so a later call checks the
        // exemption again; on a null return, onDismiss is never called.
        if (shown || BatteryOptimization.isIgnoringBatteryOptimizations()) return null;
        shown = true;
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setMessage(StringResources.batterySavingWarning)
            .setPositiveButton(StringResources.banner_battery_button_settings, (d, which) ->
                activity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + activity.getPackageName()))))
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener(onDismiss)
            .show();
        return dialog;
    }
}
