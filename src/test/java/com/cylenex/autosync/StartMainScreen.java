/*
 * Builds the state a user has after setup and renders the main activity's three tabs side by side
 * into one PNG. It stores an SFTP account, one enabled folder pair on it, a history entry written
 * on a background thread, and the counts of a finished sync. It then starts MainActivity and
 * handles each tab in turn: it selects the tab, waits for loading, lays out the decor view at a
 * fixed size and draws it into the next slot of a shared bitmap.
 */
package com.cylenex.autosync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.history.SyncEventDb;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.util.AppContext;

import app.core.AccountFactory;
import app.core.RemoteAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The program's start under Robolectric: the App from the manifest, then the launcher activity, drawn to
 * target/main-screen.png. Run: mvn -B test -Dtest=StartMainScreen (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartMainScreen {
    @Test
    public void start() throws Exception {
        // What a user would have after setup: an SFTP account, a folder pair on it and a history entry.
        AppContext.getPreferences().edit().putBoolean("PREF_FIRST_TIME", false).commit();
        // getFactoriesByType maps a type name to its factory, and the cast to ServerAccount relies
        // on the SFTP factory creating that kind of account.
        app.core.ServerAccount account = (app.core.ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        account.setServer("127.0.0.1");
        account.setUsername("demo");
        // AppStartTest.setAccountId walks the class chain to set the accountId field, and this
        // happens before save stores the account.
        com.cylenex.autosync.app.AppStartTest.setAccountId(account, "SFTP:demo@127.0.0.1");
        account.save();
        FolderPair pair = new FolderPair(account);
        pair.setName("Camera");
        pair.setLocalFolder("/sdcard/DCIM/Camera");
        pair.setRemoteFolder("/backup/camera");
        pair.setEnabled(true);
        // savePairs is given the full list of pairs, here a single one.
        FolderPair.Companion.savePairs(Collections.singletonList(pair));
        Thread writer = new Thread(() -> SyncEventDb.getInstance().addEvent(pair, 200,
                "/sdcard/DCIM/Camera/IMG_0001.jpg", "/backup/camera/IMG_0001.jpg", 2048L, null));
        writer.start();   // Room refuses the main thread
        writer.join();
        // ... and what the sync that uploaded it recorded
        com.cylenex.autosync.sync.SyncState state = com.cylenex.autosync.sync.SyncState.getInstance();
        long now = System.currentTimeMillis();
        // Start and end lie 12 and 2 seconds in the past, so the saved state records a sync that
        // ran for 10 seconds and ended 2 seconds ago.
        state.setStartTime(now - 12000);
        state.setEndTime(now - 2000);
        state.setStatus(0);
        state.setUploadedCount(1);
        state.setUploadedBytes(2048);
        state.save();
        // Adds an external storage directory to the shadow environment before the activity starts.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // setup drives the activity through create, start and resume, and try-with-resources
        // closes the controller at the end.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            ShadowLooper.idleMainLooper();
            // The status, history and folder pairs tabs, side by side
            View root = controller.get().getWindow().getDecorView();
            com.google.android.material.navigation.NavigationBarView nav = controller.get().findViewById(app.core.ViewIds.bottomNav);
            int[] tabs = {app.core.ViewIds.nav_status, app.core.ViewIds.nav_sync_history, app.core.ViewIds.nav_folder_pairs};
            // Each tab gets a 1233 by 2673 pixel slot, so three tabs need a 3699 by 2673 bitmap;
            // at xxhdpi (3x), the configured 411 by 891 dp gives exactly these pixels.
            Bitmap bitmap = Bitmap.createBitmap(1233 * tabs.length, 2673, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int tab : tabs) {
                nav.setSelectedItemId(tab);
                for (int i = 0; i < 20; i++) {   // let the history list load off the main thread
                    // 20 rounds of 50 ms give the background work up to about one second, and each
                    // round runs whatever it has posted to the main looper.
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                // Measuring and laying out at exactly 1233 by 2673 makes each tab fill its slot
                // whatever size the window had.
                root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1233, 2673);
                root.draw(canvas);
                // Moves the origin one slot to the right for the next tab: tab 0 draws at x=0, tab
                // 1 at 1233 and tab 2 at 2466.
                canvas.translate(1233, 0);
            }
            // The file goes under the working directory's target folder; the quality value 100 has
            // no effect on lossless PNG output.
            File out = new File(System.getProperty("user.dir"), "target/main-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Saved " + out);
        }
    }
}
