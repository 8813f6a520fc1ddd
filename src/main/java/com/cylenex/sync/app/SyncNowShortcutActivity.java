/*
 * Serves both as the target that builds a home-screen shortcut and as the action that shortcut
 * runs, and shows no UI of its own. When started with the CREATE_SHORTCUT action it returns a
 * shortcut description pointing back at this same activity and finishes. Any other launch,
 * including a tap on that shortcut, asks SyncService for a manual sync if SyncState reports
 * nothing in progress, shows a long toast saying whether it started or was busy, and finishes.
 */
package com.cylenex.sync.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.SyncState;

import app.core.DrawableResources;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import app.core.StringResources;

public final class SyncNowShortcutActivity extends Activity {
    /**
     * Builds the shortcut with id "shortcut-syncnow" and the app's label and icon, and sets it as
     * the RESULT_OK result for whoever sent CREATE_SHORTCUT; onCreate then finishes so the result
     * is delivered.
     */
    private final void createShortcut() {
        // The shortcut intent uses the plain MAIN action, so tapping it re-enters onCreate without
        // CREATE_SHORTCUT and takes the sync path.
        Intent shortcutIntent = new Intent("android.intent.action.MAIN").setClassName(this, SyncNowShortcutActivity.class.getName());
        Intrinsics.checkNotNullExpressionValue(shortcutIntent, "setClassName(...)");
        ShortcutInfoCompat pinShortcutInfo = new ShortcutInfoCompat.Builder(this, "shortcut-syncnow").setIntent(shortcutIntent).setShortLabel(getString(StringResources.syncNowShortcutLabel)).setIcon(IconCompat.createWithResource(this, DrawableResources.syncNowShortcutIcon)).build();
        Intrinsics.checkNotNullExpressionValue(pinShortcutInfo, "build(...)");
        Intent result = ShortcutManagerCompat.createShortcutResultIntent(this, pinShortcutInfo);
        Intrinsics.checkNotNullExpressionValue(result, "createShortcutResultIntent(...)");
        setResult(RESULT_OK, result);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Intrinsics.areEqual("android.intent.action.CREATE_SHORTCUT", getIntent().getAction())) {
            createShortcut();
            finish();
            return;
        }
        SyncState syncState = SyncState.getInstance();
        int message;
        // Any one of running, requested or cancelled counts as busy, so a cancelled sync still
        // blocks a new request and gets the busy toast.
        if (!syncState.isRunning() && !syncState.isSyncRequested() && !syncState.isCancelled()) {
            // Only start a manual sync when no sync is already under way
            SyncService.Companion.requestSyncFor(SyncMode.MANUAL_SYNC, 0);
            message = StringResources.syncStartedMessage;
        } else {
            message = StringResources.syncBusyMessage;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }
}
