package com.cylenex.autosync.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.FileLogger;
import app.core.Intrinsics;

public final class MyPackageReplacedReceiver extends BroadcastReceiver {

    /**
     * Called when the broadcast is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.f(context, "context");
        Intrinsics.f(intent, "intent");
        // Only logs the action. Nothing is rescheduled or restarted, and the action is not
        // checked.
        FileLogger.debug("MyPackageReplacedReceiver.onReceive: action={}", intent.getAction());
    }
}
