/*
 * A shared singleton that reads app strings from StringResources and shows simple dialogs. It
 * offers an error alert whose OK button restarts the app, a lookup of the login activity class by
 * name, and a launcher for UpgradeActivity.
 */
package com.cylenex.autosync.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import com.cylenex.autosync.util.AppContext;
import app.core.StringResources;

public final class AppDialogs {

    public static final AppDialogs instance = new AppDialogs();

    private AppDialogs() {
    }

    public String getFeedbackText() {
        return AppContext.get().getString(StringResources.feedbackText);
    }

    public String getSettingsTitle() {
        return AppContext.get().getString(StringResources.settingsTitle);
    }

    public String getHelpUrl() {
        return AppContext.get().getString(StringResources.helpUrl);
    }

    public String getSupportUrl() {
        return AppContext.get().getString(StringResources.supportUrl);
    }

    public String getUpgradeTitle() {
        return AppContext.get().getString(StringResources.upgradeTitle);
    }

    public String getSignInHint() {
        return AppContext.get().getString(StringResources.signInHint);
    }

    // region ErrorDialog

    public void showErrorDialog(Activity activity, String msg) {

        // A null message falls back to the default error text, so callers may pass null.
        if (msg == null) msg = activity.getString(StringResources.defaultErrorMessage);

        new AlertDialog.Builder(activity)
                .setTitle(StringResources.errorTitle)
                .setMessage(msg)
                .setPositiveButton(StringResources.okLabel, AppDialogs::onConfirmClicked)
                .show();
    }

    /**
     * When the bit with value 2 is set in the mask, the message counts as not supplied: it is
     * forced to null and the default error text is shown. Other bits and the last argument are
     * ignored.
     */
    public static /* synthetic */ void showErrorDialog$default(AppDialogs appDialogs, Activity activity, String str, int i, Object obj) {
        if ((i & 2) != 0) str = null;
        appDialogs.showErrorDialog(activity, str);
    }

    // triggered from showErrorDialog
    private static void onConfirmClicked(DialogInterface dialog, int which) {
        // Ignores which button fired; tapping OK in the error dialog always restarts the app.
        SyncApp.Companion.restart();
    }

    public Class getLoginActivityClass() {
        // The class name comes from a string resource; an unknown name is rethrown as an unchecked
        // RuntimeException that carries the name.
        String className = AppContext.get().getString(StringResources.loginActivityClass);
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Cannot create login activity " + className, e);
        }
    }

    // endregion

    public void startUpgradeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UpgradeActivity.class));
    }
}
