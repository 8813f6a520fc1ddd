/*
 * Receives a broadcast and only logs its action; it ignores the context and does not filter on the
 * action.
 */
package com.cylenex.autosync.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class MyPackageReplacedReceiver extends BroadcastReceiver {

    /**
     * Called when the broadcast is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The action is passed to the logger's {} placeholder; a null action is logged as given.
        FileLogger.debug("MyPackageReplacedReceiver.onReceive: action={}", intent.getAction());
    }
}
