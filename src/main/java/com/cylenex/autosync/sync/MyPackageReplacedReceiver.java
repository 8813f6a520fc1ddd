/*
 * Logs the action of every broadcast delivered to it at info level and does nothing further.
 */
package com.cylenex.autosync.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Logger2;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.info("MyPackageReplacedReceiver.onReceive: action={}", intent.getAction());
    }

}
