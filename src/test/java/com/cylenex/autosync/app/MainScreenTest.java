package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.folderpair.FolderPairsFragment;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.syncevent.SyncEventFragment;
import com.google.android.material.navigation.NavigationBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.AccountFactory;
import app.core.RemoteAccount;
import app.core.ExtraTabFragment;
import app.core.ViewIds;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.AppContext;

/** The main screen: its tabs, the sync and add-pair buttons, and the redirects before it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @org.junit.Before
    public void forgetAccountsOfEarlierTests() throws Exception {
        AppStartTest.freshMainThreadEvents();
        // statics (the account cache, the preferences object) outlive a test
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
    }

    public static void setUpReady() throws Exception {
        SyncSettings.getInstance().setFirstTime(false);
        RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.save();
    }

    public static ActivityController<MainActivity> open() {
        // The host has no external storage volume until one is added (Environment.isExternalStorageManager reads it).
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void eachTabOpens() throws Exception {
        setUpReady();
        MainActivity activity = open().get();
        ViewPager2 pager = activity.findViewById(ViewIds.fragmentPager);
        NavigationBarView nav = activity.findViewById(ViewIds.bottomNav);
        int[] items = {ViewIds.nav_status, ViewIds.nav_sync_history, ViewIds.nav_folder_pairs, ViewIds.nav_extra};
        Class<?>[] pages = {StatusFragment.class, SyncEventFragment.class, FolderPairsFragment.class, ExtraTabFragment.class};
        for (int i = items.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(items[i]);
            // the page scroll's frames, then the page's layout
            for (int wait = 0; wait < 50 && (wait == 0 || activity.getSupportFragmentManager().findFragmentByTag("f" + i) == null); wait++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            }
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("f" + i));
            assertTrue(pages[i].isInstance(activity.getSupportFragmentManager().findFragmentByTag("f" + i)));
        }
    }

    @Test
    public void syncButtonStartsSyncService() throws Exception {
        setUpReady();
        // the user has granted "all files access" (MANAGE_EXTERNAL_STORAGE, app op 92)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class)).setMode(92,
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        App app = (App) RuntimeEnvironment.getApplication();
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        MainActivity activity = open().get();
        activity.findViewById(ViewIds.primaryFab).performClick();
        ShadowLooper.idleMainLooper();
        // not on Wi-Fi: the app asks before a manual sync over mobile data; the user proceeds
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // bound, SyncService starts itself with the request
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        assertTrue(com.cylenex.autosync.sync.SyncState.getInstance().isSyncRequested());
    }

    @Test
    public void addPairButtonOpensTheEditor() throws Exception {
        setUpReady();
        MainActivity activity = open().get();
        ((NavigationBarView) activity.findViewById(ViewIds.bottomNav)).setSelectedItemId(ViewIds.nav_folder_pairs);
        ShadowLooper.idleMainLooper();
        View fab = activity.findViewById(ViewIds.folderPairFab);
        fab.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderPairEditActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutAccountOpensConnectScreen() {
        SyncSettings.getInstance().setFirstTime(false);
        MainActivity activity = open().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectAccountActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartOpensSetup() {
        SyncSettings.getInstance().setFirstTime(true);
        MainActivity activity = open().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
