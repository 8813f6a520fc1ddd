// Stand-in: the sync prompt is an interstitial ad, and no ad network is available here.
// load() finds no ad, so show() never shows one.
package app.core;

import android.app.Activity;

public final class SyncPrompt {
    private boolean loaded;

    public static SyncPrompt create() {
        return new SyncPrompt();
    }

    public void load() {
        loaded = false;
    }

    public void show(Activity activity) {
        if (!loaded) {
            FileLogger.debug("SyncPrompt.show: no ad loaded");
        }
    }
}
