/*
 * Static helpers shared by the app's screens. Most read a string resource through AppContext to
 * supply labels, the help link, the sync folder names and the login activity class name. The rest
 * show a restart dialog or start UpgradeActivity.
 */
package com.cylenex.autosync.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.util.AppContext;

import java.io.File;

public class UpgradeUtils {

    public static void showNotice(Activity activity) {
        showMessage(activity, null);
    }

    /**
     * A null message falls back to the upgrade notice terms text.
     */
    public static void showMessage(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message != null ? message : activity.getString(R.string.upgrade_app_notice_terms));
        // Only the OK button restarts the app. Closing the dialog any other way does
        // not.
        builder.setPositiveButton(R.string.btn_OK, (dialog, which) -> SyncApp.restart());
        builder.show();
    }

    /**
     * Joins the external storage root, the appParent name and the appFolder name into one path;
     * nothing is created on disk.
     */
    public static File getSyncFolder() {
        File externalRootDir = Environment.getExternalStorageDirectory();
        File parentFolder = new File(externalRootDir, getSyncParentFolderName());
        return new File(parentFolder, getSyncFolderName());
    }

    public static String getPrimaryLabel() {
        return AppContext.get().getString(R.string.tab_accounts);
    }

    /**
     * Resolves the class named by the login_activity_class resource by reflection. A missing class
     * is rethrown as an unchecked RuntimeException that names it.
     */
    static Class getLoginActivityClass() {
        String className = AppContext.get().getString(R.string.login_activity_class);
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Cannot create login activity " + className, e);
        }
    }

    public static String getSecondaryLabel() {
        return AppContext.get().getString(R.string.tab_sync);
    }

    public static void openUpgradeScreen(Activity activity) {
        activity.startActivity(new Intent(activity, UpgradeActivity.class));
    }

    private static String getSyncFolderName() {
        return AppContext.get().getString(R.string.appFolder);
    }

    private static String getSyncParentFolderName() {
        return AppContext.get().getString(R.string.appParent);
    }

    public static String getTitleText() {
        return AppContext.get().getString(R.string.app_display_name);
    }

    public static String getSummaryText() {
        return AppContext.get().getString(R.string.appListSummary);
    }

    /**
     * Package-private; the upgrade plan list uses it as the target of its footer link.
     */
    static String getHelpUrl() {
        return AppContext.get().getString(R.string.helpUrl);
    }

    public static String getPrivacyText() {
        return AppContext.get().getString(R.string.app_privacy);
    }
}
