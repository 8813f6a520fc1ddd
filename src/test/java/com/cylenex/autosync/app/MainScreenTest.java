/*
 * Drives MainActivity under Robolectric to check which fragment each bottom-bar item shows, that
 * the sync button and each page's sync item start SyncService or cancel a running sync, that
 * upgrade items lead to UpgradeActivity until a purchase is stored, and where the screen sends the
 * user when setup or an account is missing. Each test starts from cleared preferences and an empty
 * account cache. setUpReady() gets past both redirects and open() builds the activity and runs its
 * queued main-thread work. The sync tests bind a real SyncService through openWithSyncService(),
 * and proceedAndExpectTheSync() answers the mobile-data question and checks the started service.
 * open() is also used by PurchaseLicenseTest.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.AppContext;

/** The main screen: its tabs, the sync and add-pair buttons, and the redirects before it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @org.junit.Before
    public void forgetAccountsOfEarlierTests() throws Exception {
        AppStartTest.freshMainThreadEvents();
        // statics (the account cache, the preferences object) outlive a test
        AppContext.getPreferences().edit().clear().commit();
        // Set to null after the preferences are cleared, so an account saved by an earlier test is
        // neither stored nor cached; withoutAccountOpensConnectScreen and firstStartOpensSetup
        // depend on both being empty.
        AccountFactory.setRegisteredAccounts(null);
    }

    /**
     * Gets past the two redirects that the last two tests check: first-time off keeps the setup
     * screen away, and a saved SFTP account keeps the connect screen away.
     */
    public static void setUpReady() throws Exception {
        SyncSettings.getInstance().setFirstTime(false);
        RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        // A fixed id, so every test that calls this saves the same account.
        AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.save();
    }

    /**
     * Builds MainActivity through create, start, resume and visible, then runs the main-looper
     * tasks those steps posted, so any redirect or dialog has already happened when the controller
     * is returned.
     */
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
        // Walks from the last item to the first, so the first selection moves the pager off page
        // 0, where it opens, and every selection is a real change of page.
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

    /** The main screen with "all files access" granted (MANAGE_EXTERNAL_STORAGE, app op 92) and SyncService bound. */
    private static MainActivity openWithSyncService() throws Exception {
        setUpReady();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class)).setMode(92,
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // bindService for SyncService is handed the binder of the service built here, so the
        // activity's bind connects to this instance.
        App app = (App) RuntimeEnvironment.getApplication();
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        return open().get();
    }

    /** After a start: not on Wi-Fi, the app asks before a manual sync over mobile data; the user proceeds. */
    private static void proceedAndExpectTheSync() {
        // Idles first so the dialog posted by the click is showing; if none is up,
        // getLatestDialog() gives null and the cast-and-click fails the test.
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // bound, SyncService starts itself with the request
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // getNextStartedService() takes the entry off the queue, so in the loop of the next test
        // each call sees only the start caused by that page's item.
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        assertTrue(SyncState.getInstance().isSyncRequested());
    }

    @Test
    public void syncButtonStartsSyncService() throws Exception {
        // The primary button takes the same path as the menu item: the mobile-data question, then
        // the start.
        openWithSyncService().findViewById(ViewIds.primaryFab).performClick();
        proceedAndExpectTheSync();
    }

    /** The toolbar menu that the page of a bottom-bar item puts up. */
    private static android.view.Menu pageMenu(MainActivity activity, int navItem) {
        ((NavigationBarView) activity.findViewById(ViewIds.bottomNav)).setSelectedItemId(navItem);
        // Two seconds of looper time cover the pager's scroll and the new page putting its items
        // into the toolbar; the menu read is whichever page is current.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu();
    }

    @Test
    public void eachPagesSyncNowItemStartsTheSyncAndStopsARunningOne() throws Exception {
        MainActivity activity = openWithSyncService();
        SyncState state = SyncState.getInstance();
        for (int page : new int[] {ViewIds.nav_status, ViewIds.nav_sync_history, ViewIds.nav_folder_pairs}) {
            // Reset before each page, because SyncState is a singleton: the true left by the
            // previous page would otherwise pass the assertion by itself.
            state.setSyncRequested(false);
            pageMenu(activity, page).performIdentifierAction(ViewIds.menu_sync_now, 0);
            proceedAndExpectTheSync();
        }

        // A running sync turns the status page's item and the secondary button into cancel
        // actions; the menu is fetched only after the change has been idled through.
        state.setRunning(true);
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = pageMenu(activity, ViewIds.nav_status);
        assertEquals("Cancel sync", menu.findItem(ViewIds.menu_sync_now).getTitle().toString());
        assertEquals("Cancel sync", ((android.widget.TextView) activity.findViewById(ViewIds.secondaryFab)).getText().toString());
        menu.performIdentifierAction(ViewIds.menu_sync_now, 0);
        assertTrue(state.isCancelled());
        // Cleared so the running flag does not reach later tests through the singleton.
        state.setRunning(false);
    }

    @Test
    public void upgradeItemsOpenTheUpgradeScreenUntilLicensed() throws Exception {
        setUpReady();
        MainActivity activity = open().get();
        // getNextStartedActivity() consumes one start per page, so a page whose item starts
        // nothing fails its own assert.
        for (int page : new int[] {ViewIds.nav_status, ViewIds.nav_folder_pairs}) {
            pageMenu(activity, page).performIdentifierAction(ViewIds.menu_upgrade, 0);
            assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The helper is called directly too, and its intent is kept to build the upgrade screen
        // below.
        UpgradeUtils.openUpgradeScreen(activity);
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        // the products from the billing stand-in, none owned; a tap buys nothing
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        ShadowLooper.idleMainLooper();
        // The first fragment's root view is the product list itself.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        // Robolectric gives views no size and RecyclerView makes rows only during layout;
        // measuring and laying it out at 1000 by 3000 px leaves room for all five rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(5, list.getChildCount());   // header, no ads, pro, ultimate, footer
        // Rows 1 to 3 are the products, and title index i - 1 matches row i; row 3 is Ultimate,
        // the row tapped below.
        for (int i = 1; i <= 3; i++) {
            assertEquals(new String[] {"No ads", "Pro", "Ultimate"}[i - 1],
                    ((android.widget.TextView) list.getChildAt(i).findViewById(ViewIds.itemTitle)).getText().toString());
            assertEquals(View.GONE, list.getChildAt(i).findViewById(ViewIds.itemOwned).getVisibility());
        }
        list.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // Nothing is owned and the tap completes no purchase, so the app stays unlicensed.
        assertFalse(app.core.SystemInfo.getInstance().isLicensed());

        // the test's own purchase of the all-access subscription hides the items
        app.core.Purchase2.store.add(new com.android.billingclient.api.Purchase("{\"productId\":\"subs.allaccess.2\",\"purchaseToken\":\"t\"}", ""));
        try {
            // A new main screen, so its page menus are built while the stored purchase exists.
            activity = open().get();
            for (int page : new int[] {ViewIds.nav_status, ViewIds.nav_folder_pairs}) {
                assertNull(pageMenu(activity, page).findItem(ViewIds.menu_upgrade));
            }
        } finally {
            // Runs whether or not the asserts pass, so the next test starts with an empty
            // "purchases" preferences file.
            AppContext.get().getSharedPreferences("purchases", 0).edit().clear().commit();
        }
    }

    @Test
    public void addPairButtonOpensTheEditor() throws Exception {
        setUpReady();
        MainActivity activity = open().get();
        ((NavigationBarView) activity.findViewById(ViewIds.bottomNav)).setSelectedItemId(ViewIds.nav_folder_pairs);
        // Lets the folder-pairs page appear before its button is looked up.
        ShadowLooper.idleMainLooper();
        View fab = activity.findViewById(ViewIds.folderPairFab);
        fab.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderPairEditActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutAccountOpensConnectScreen() {
        // No setUpReady(): first-time is off but @Before has left no account, so the screen starts
        // the connect screen and finishes itself.
        SyncSettings.getInstance().setFirstTime(false);
        MainActivity activity = open().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectAccountActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartOpensSetup() {
        // First-time on sends the user to setup even though no account exists either, so it is
        // checked before the account.
        SyncSettings.getInstance().setFirstTime(true);
        MainActivity activity = open().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
