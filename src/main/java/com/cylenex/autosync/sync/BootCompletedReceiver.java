/*
 * Logs the action of every broadcast delivered to it at info level and takes no other step.
 */
package com.cylenex.autosync.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Logger2;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is logged as is, whichever broadcast was delivered.
        Logger2.info("BootCompletedReceiver.onReceive: action={}", intent.getAction());
    }
}
