/*
 * Shared base for the settings fragments: holds the host Activity, a Context and SharedPreferences
 * in protected fields. Each field is read through a getter that throws an uninitialized-property
 * exception while it is still null. onAttach calls AppDependencies.inject on the fragment, so
 * subclasses should use the getters only from onCreatePreferences or later callbacks. It also
 * offers an upgrade prompt whose positive button starts the upgrade activity through AppDialogs.
 */
package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;

import com.cylenex.autosync.app.AppDialogs;

import androidx.appcompat.app.AlertDialog;
import app.core.AppDependencies;
import kotlin.jvm.internal.Intrinsics;
import app.core.StringResources;

public abstract class SettingsBaseFragment extends PreferenceFragmentCompat {
    /**
     * Positive-button handler of the upgrade prompt in showOpenAppSettingsDialog.
     */
    private static final void onOpenAppSettingsConfirmed(SettingsBaseFragment settingsBaseFragment, DialogInterface dialogInterface, int i) {
        AppDialogs.instance.startUpgradeActivity(settingsBaseFragment.getActivityRef());
    }
    protected Activity activity;
    protected Context ctx;
    protected SharedPreferences prefs;

    protected final Activity getActivityRef() {
        Activity activity = this.activity;
        if (activity != null) {
            return activity;
        }
        Intrinsics.throwUninitializedPropertyAccessException("activity");
        return null;
    }

    protected final Context getContextRef() {
        Context context = this.ctx;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("ctx");
        return null;
    }

    protected final SharedPreferences getPrefs() {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        return null;
    }

    /**
     * Only "Upgrade now" does anything; "Not now" has no listener and just dismisses the dialog.
     */
    protected final void showOpenAppSettingsDialog() {
        new AlertDialog.Builder(getActivityRef()).setTitle(StringResources.appName).setMessage(StringResources.upgradeRequiredMessage).setPositiveButton(StringResources.buttonUpgradeNow, (dialogInterface, i) -> onOpenAppSettingsConfirmed(this, dialogInterface, i)).setNegativeButton(StringResources.buttonNotNow, null).show();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Runs after super.onAttach and before onCreatePreferences in the fragment lifecycle, so
        // anything it sets is in place before the screen is built.
        AppDependencies.inject(this);
    }
}
