/*
 * Obtains storage access for one activity and reports success through a PermissionsGrantedEvent on
 * the default EventBus. On Android 11 (API 30) and later it opens the All Files Access settings
 * screen. Below that, it requests the runtime permissions listed in an array resource with request
 * code 501. The activity must forward onRequestPermissionsResult here; a "don't ask again" denial
 * seen there makes later requests open the app settings screen instead. PermissionChecks holds the
 * stateless checks and is shared through the static helper.
 */
package com.cylenex.autosync.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;

import java.util.ArrayList;
import java.util.List;

import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import app.core.ArrayResources;
import org.greenrobot.eventbus.EventBus;
import app.core.FileLogger;
import app.core.MessageDialog;
import androidx.core.content.ContextCompat;
import app.core.StringResources;

public final class StoragePermissionHelper {

    public static final PermissionChecks helper = new PermissionChecks();

    private final Activity activity;
    /**
     * Set once a denied permission can no longer show a rationale, which Android reports after the
     * user chose not to be asked again; nothing in this class clears it.
     */
    private boolean permissionDenied;

    public StoragePermissionHelper(final Activity activity) {
        this.activity = activity;
    }

    private void requestStoragePermission() {
        // On Android 11 and later this path posts no event, not even when access is already
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 or higher
            if (!Environment.isExternalStorageManager()) {
                try {
                    // The settings screen opens for the package named in this fixed URI. If no
                    // activity handles the intent, the error is logged and reported to
                    // Crashlytics, and nothing else happens.
                    Uri uri = Uri.parse("package:com.cylenex.autosync");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    FileLogger.error("Can't request All Files Access permission", ex);
                    FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(ex);
                }
            }
        } else {
            // Below Android 11
            String[] permissions = helper.findMissingPermissions();
            // Everything is already granted, so the event is posted directly and no system prompt
            // is shown.
            if (permissions.length == 0) {
                // no missing permissions
                EventBus.getDefault().post(new PermissionsGrantedEvent());
            } else if (permissionDenied) {
                AppUtils.INSTANCE.openAppSettings();
            } else {
                // The answer arrives in the activity, which must pass it to
                // onRequestPermissionsResult, where it is matched by the same code 501.
                activity.requestPermissions(permissions, 501);
            }
        }
    }

    private static void onGrantClicked(StoragePermissionHelper storagePermissionHelper, MessageDialog dialog, View v) {
        storagePermissionHelper.requestStoragePermission();
        dialog.dismiss();
    }

    private static void onExitClicked(MessageDialog dialog, StoragePermissionHelper storagePermissionHelper, View v) {
        dialog.dismiss();
        storagePermissionHelper.activity.finish();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 501) return; // not our request

        // Rechecks the real permission state instead of trusting grantResults, so the event is
        // only posted when every listed permission is held.
        if (helper.hasStoragePermissions()) {
            // all permissions granted
            EventBus.getDefault().post(new PermissionsGrantedEvent());
        } else {
            // grantResults is indexed in step with permissions, one result per requested
            // permission.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        // User has selected "don't ask again" when denying a permission
                        permissionDenied = true;
                    }
                }
            }

            // After a "don't ask again" denial the system dialog no longer appears, so the user is
            // sent straight to app settings.
            if (permissionDenied) {
                AppUtils.INSTANCE.openAppSettings();
            }
        }
    }

    /**
     * Shows the storage permission dialog unless the permission is already granted.
     */
    public Dialog showPermissionDialog() {

        // Returns null when access is already held, so callers must check for null before using
        // the dialog.
        if (!helper.hasStoragePermissions()) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessage(StringResources.storagePermissionMessage);
            dialog.setPositiveButton(StringResources.okLabel, v -> onGrantClicked(this, dialog, v));
            // Exit dismisses the dialog and then finishes the activity, so refusing the permission
            // closes the screen.
            dialog.setNegativeButton(StringResources.exitLabel, v -> onExitClicked(dialog, this, v));
            dialog.show();
            return dialog;
        }

        return null;
    }

    public static final class PermissionChecks {

        private PermissionChecks() {}

        private String[] findMissingPermissions() {
            Context context = AppContext.get();
            // Each permission from the array resource is checked on its own; the result keeps
            // resource order and is empty when all are granted.
            String[] permissions = context.getResources().getStringArray(ArrayResources.storagePermissions);
            List<String> missingPermissions = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(p);
                }
            }

            return missingPermissions.toArray(new String[0]);
        }

        public boolean hasStoragePermissions() {
            // On Android 11 and later only All Files Access counts, and the array resource is not
            // consulted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 or above
                return Environment.isExternalStorageManager();
            } else {
                return findMissingPermissions().length == 0;
            }
        }
    }

    /**
     * Data-free marker posted on the below-Android-11 path whenever the needed storage permissions
     * are found granted.
     */
    public static final class PermissionsGrantedEvent {}
}
