/*
 * The app's main screen. It builds one of two layouts: bottom navigation when the package name
 * matches the literal in onCreate, tabs otherwise. Either way it hosts the page fragments in a
 * ViewPager2 and keeps the sync floating buttons in step with the current page and the SyncState.
 * onStart sends the user to setup or account creation when these are missing and checks for app
 * updates. onResume refreshes sync state and then runs a chain of prompts that stops at the first
 * one shown. Between onStart and onStop the annotated handlers receive sync, upgrade, focus and
 * config events.
 */
package com.cylenex.autosync.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylenex.autosync.R;
import com.cylenex.autosync.applock.AppLock;
import com.cylenex.autosync.history.SyncHistoryFragment;
import com.cylenex.autosync.iab.BaseBillingManager;
import com.cylenex.autosync.settings.LayoutFragment;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.settings.SettingsSupportFragment;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.sync.AutosyncMonitorService;
import com.cylenex.autosync.sync.SyncPair;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.AutosyncController;
import com.cylenex.autosync.sync.remote.RemoteAccount;
import com.cylenex.autosync.syncpairs.SyncPairsFragment;
import com.cylenex.autosync.util.AppContext;
import com.cylenex.autosync.util.AppInfo;
import com.cylenex.autosync.util.ConnectivityUtils;
import com.cylenex.autosync.util.FileUtils;
import com.cylenex.autosync.util.SharedQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import app.core.UpdateInfo;
import app.core.UpdateManager;
import app.core.UpdateManagerFactory;
import app.core.MainActivityBottomBinding;
import app.core.MainActivityTabsBinding;
import app.core.Logger2;
import app.core.TipPrompt;
import app.core.NoticePrompt;
import app.core.StartupPrompts;

/**
 * Exactly one of mobileBinding and tabletBinding is set in onCreate, and most methods branch on
 * which one is non-null. Install-state callbacks arrive through f, which updateManager is given in
 * onCreate.
 */
public class MainActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, com.google.android.play.core.install.a {

    /**
     * Passed to requestPermissions for location, but onRequestPermissionsResult hands every result
     * to both helpers without comparing codes.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 701;
    /**
     * Request code for the update flow; onActivityResult compares against it to tell update
     * results from all others.
     */
    private static int updateRequestCode = 1;

    // Snooze for 6 hours when user clicks "Later"
    private static final long snoozeMillis = TimeUnit.HOURS.toMillis(6);

    /**
     * Set only by setupBottomNavigation; stays null in the tab layout.
     */
    private MainActivityBottomBinding mobileBinding;
    /**
     * Set only by setupTabLayout; stays null in the bottom-navigation layout.
     */
    private MainActivityTabsBinding tabletBinding;

    private ViewPager2 viewPager;
    private TabsAdapter adapter;

    /**
     * Created once per activity instance and held here so the activity can call refresh,
     * scrollToTop and checkFolderExistence on the same objects the adapter returns.
     */
    private StatusFragment statusFragment = new StatusFragment();
    private SyncHistoryFragment historyFragment = new SyncHistoryFragment();
    private SyncPairsFragment syncPairsFragment = new SyncPairsFragment();
    private LayoutFragment settingsFragment = new LayoutFragment();

    /**
     * These three fields are not assigned in this class; onCreate calls SyncApp.inject first,
     * before any code reads them.
     */
    SharedPreferences prefs;
    SyncState syncState;
    AppInfo systemInfo;

    /**
     * True until the first page callback runs. That first callback does not show an interstitial;
     * every later page change can, when ads are enabled.
     */
    private boolean firstResume = true;

    /**
     * Each dialog field is null when its dialog is not pending. onResume's prompt chain runs only
     * while all four are null.
     */
    private PermissionRequestHelper permissionDialogHelper;
    private LocationPermissionHelper locationHelper;
    private Dialog promptDialog;
    private PermissionDialog locationPermissionDialog;
    private PermissionDialog locationServiceDialog;
    private PermissionDialog wifiMonitorDialog;
    /**
     * Starts at 0, so the first location check may prompt at once. It is an instance field, so a
     * recreated activity forgets any snooze.
     */
    private long nextPromptTime;
    /**
     * Starts at 0, so the one-week gate in requestReviewFlow passes on the first try in each
     * activity instance.
     */
    private long lastReviewTime;
    /**
     * Set in onCreate by checkAppKilledByBatteryOptimization and consumed once by
     * showBatteryOptimizationSnackbar.
     */
    private boolean batteryOptimizationKilled = false;

    private com.cylenex.autosync.ads.AdsManager adsManager;
    private UpdateManager updateManager;

    /**
     * Builds the phone layout with four pages in a fixed order. Status is 0, history 1, sync pairs
     * 2 and settings 3; the switches below and updateActionButtons depend on this order.
     */
    private void setupBottomNavigation() {
        mobileBinding = (MainActivityBottomBinding) inflateBinding(R.layout.main_activity_bottom);
        r(mobileBinding.toolbar);

        // Both the start and stop buttons go to toggleSync, which decides from SyncState whether
        // to stop or to offer enabling.
        mobileBinding.startSyncFab.setOnClickListener(this::onPrimaryFabClicked);
        mobileBinding.stopSyncFab.setOnClickListener(this::onSecondaryFabClicked);
        // The add button does not open anything itself; it only builds a
        // SyncPairsFragment.AddSyncPairEvent and passes it on.
        mobileBinding.addSyncPairFab.setOnClickListener(v ->
                org.greenrobot.eventbus.c.d().m(new SyncPairsFragment.AddSyncPairEvent()));

        adapter = new TabsAdapter(this);
        adapter.addFragment(statusFragment);
        adapter.addFragment(historyFragment);
        adapter.addFragment(syncPairsFragment);
        adapter.addFragment(settingsFragment);
        viewPager = mobileBinding.viewPager;
        viewPager.setAdapter(adapter);
        // Swiping between pages is off unless the preference is true. onSharedPreferenceChanged
        // applies later changes to the same key.
        boolean isSwiping = prefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false);
        viewPager.setUserInputEnabled(isSwiping);

        // Kept in a local so the page callback can detach it and then attach the same listener
        // again.
        BottomNavigationView.d navListener = this::onNavigationItemSelected;
        mobileBinding.bottomNavigation.setOnNavigationItemSelectedListener(navListener);

        // Sync Tabs with NavigationBar
        viewPager.g(new ViewPager2.i() {
            @Override
            public void c(int position) {
                logScreenView();
                updateActionButtons();

                // Sync BottomNav without triggering listener
                mobileBinding.bottomNavigation.setOnNavigationItemSelectedListener(null);

                // Used for position 3 (settings) and for any position not listed.
                int titleRes = R.string.main_activity_title;
                switch (position) {
                    case 0:
                        mobileBinding.bottomNavigation.setSelectedItemId(R.id.nav_status);
                        titleRes = R.string.status_frag_title;
                        break;
                    case 1:
                        mobileBinding.bottomNavigation.setSelectedItemId(R.id.nav_history);
                        titleRes = R.string.sync_history_title;
                        break;
                    case 2:
                        mobileBinding.bottomNavigation.setSelectedItemId(R.id.nav_syncpairs);
                        titleRes = R.string.sync_pairs_title;
                        break;
                    case 3:
                        mobileBinding.bottomNavigation.setSelectedItemId(R.id.nav_settings);
                        break;
                }
                setTitle(titleRes);

                // Restore listener
                mobileBinding.bottomNavigation.setOnNavigationItemSelectedListener(navListener);
                mobileBinding.appBarLayout.n(true, true);

                // Example: a fresh start selects page 0, the callback runs with firstResume true,
                // so no interstitial appears. A later tap on History shows one if ads are enabled.
                if (systemInfo.areAdsEnabled() && !firstResume) {
                    adsManager.showInterstitial(MainActivity.this);
                }
                firstResume = false;
            }
        });
    }

    /**
     * Builds the tablet layout. It has three fixed pages plus an upgrade page at index 3 for
     * non-premium users. The bottom bar is not involved, so the page callback only logs, refreshes
     * buttons and handles the interstitial.
     */
    private void setupTabLayout() {
        tabletBinding = (MainActivityTabsBinding) inflateBinding(R.layout.main_activity_tabs);
        r(tabletBinding.toolbar);

        tabletBinding.startSyncFab.setOnClickListener(this::onTertiaryFabClicked);
        tabletBinding.stopSyncFab.setOnClickListener(this::onQuaternaryFabClicked);
        tabletBinding.addSyncPairFab.setOnClickListener(v ->
                org.greenrobot.eventbus.c.d().m(new SyncPairsFragment.AddSyncPairEvent()));

        adapter = new TabsAdapter(this);
        adapter.addFragment(statusFragment);
        adapter.addFragment(historyFragment);
        adapter.addFragment(syncPairsFragment);
        // When this page is added the adapter holds 4 pages. onResume uses that count to detect a
        // premium upgrade made while this layout was built.
        if (!systemInfo.isPremium()) {
            UpgradeFragment upgradeFragment = new UpgradeFragment();
            Bundle args = new Bundle();
            args.putBoolean("showMenu", true);
            upgradeFragment.setArguments(args);
            adapter.addFragment(upgradeFragment);
        }

        viewPager = tabletBinding.viewPager;
        viewPager.setAdapter(adapter);

        viewPager.g(new ViewPager2.i() {
            @Override
            public void c(int position) {
                logScreenView();
                updateActionButtons();
                if (systemInfo.areAdsEnabled() && !firstResume) {
                    adsManager.showInterstitial(MainActivity.this);
                }
                firstResume = false;
            }
        });

        TabLayout tabLayout = tabletBinding.tabLayout;
        // Scrollable mode keeps all titles reachable when four tabs don't fit the width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        new com.google.android.material.tabs.d(tabLayout, viewPager,
                (tab, position) -> {
                    switch (position) {
                        case 0:
                            tab.r(R.string.status_tab_title);
                            break;
                        case 1:
                            tab.r(R.string.sync_history_tab_title);
                            break;
                        case 2:
                            tab.r(R.string.sync_pairs_title);
                            break;
                        case 3:
                            tab.r(R.string.upgrade_frag_title);
                            break;
                    }
                }).a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SyncApp.inject(this);

        setTheme(R.style.MaterialTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        checkAppKilledByBatteryOptimization();

        androidx.appcompat.app.a actionBar = k();
        if (actionBar != null) actionBar.s(false);

        // Only the exact package name gets the bottom-navigation layout; any other package name
        // gets the tab layout.
        if (TextUtils.equals("com.cylenex.autosync", getPackageName())) {
            setupBottomNavigation();
            // Restore last selected navigation destination
            int selectedId = savedInstanceState != null ? savedInstanceState.getInt("selectedNavigationDestinationId", R.id.nav_status) : R.id.nav_status;
            selectNavigationItem(selectedId);
        } else {
            setupTabLayout();
        }

        // Paired with the unregister call in onDestroy, so preference changes reach this activity
        // for its whole lifetime, not just while visible.
        AppContext.getPrefs().registerOnSharedPreferenceChangeListener(this);

        // Ad setup runs when ads are supported, but loading only when they are enabled; the
        // manager instance is taken either way because other methods call it unconditionally.
        if (systemInfo.isAdsSupported()) {
            com.cylenex.autosync.ads.AdsSetup.init(this);
        }

        adsManager = com.cylenex.autosync.ads.AdsManager.getInstance();
        if (systemInfo.areAdsEnabled()) {
            adsManager.load();
        }

        // Setup AppUpdateManager
        updateManager = UpdateManagerFactory.create(this);
        // Paired with the unregister in onDestroy; install-state changes then arrive in f.
        updateManager.registerListener(this);

        permissionDialogHelper = new PermissionRequestHelper(this);
        locationHelper = new LocationPermissionHelper(this);
    }

    @Override
    protected void onDestroy() {
        if (updateManager != null) updateManager.unregisterListener(this);

        AppContext.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private static class TabsAdapter extends FragmentStateAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();

        public TabsAdapter(androidx.fragment.app.d fa) {
            super(fa);
        }

        @Override
        public int A() {
            return mFragments.size();
        }

        @Override
        public Fragment f0(int position) {
            return getFragment(position);
        }

        void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        public Fragment getFragment(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        org.greenrobot.eventbus.c.d().q(this);

        if (settings.needsSetup()) {
            startActivity(new Intent(this, SetupActivity.class));
            finish();
            return;
        }

        // Zero cloud accounts sends the user to the account activity that UpgradeUtils chooses,
        // and closes this screen.
        boolean haveAccount = RemoteAccount.getAccountCount() != 0;
        if (!haveAccount) {
            // No cloud accounts
            Class accountActivity = UpgradeUtils.getAccountSetupActivityClass();
            startActivity(new Intent(this, accountActivity));
            finish();
            return;
        }

        updateActionButtons();

        if (updateManager != null && AppUpdateNotifier.isUpdateCheckEnabled()) {
            // Example: with immediate updates off, flexible updates on and a flexible prompt due,
            // promptUpdate is true and the update info is fetched. With flexible updates on but
            // not due, nothing is asked.
            boolean promptUpdate = AppUpdateNotifier.isImmediateUpdate()
                    || (AppUpdateNotifier.isFlexibleUpdateEnabled() && AppUpdateNotifier.isFlexibleUpdateDue());

            if (promptUpdate) {
                updateManager.getAppUpdateInfo().addOnSuccessListener(this::onAppUpdateState);
            }
        }
    }

    @Override
    protected void onStop() {
        org.greenrobot.eventbus.c.d().s(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (systemInfo.isPremium()) {
            // A premium user whose tab adapter still has the upgrade page (4 pages) gets the
            // upgrade message, and the rest of onResume is skipped.
            if (tabletBinding != null && tabletBinding.viewPager.getAdapter().A() == 4) {
                String message = getString(R.string.upgrade_installed);
                UpgradeUtils.showUpgradeInstalled(this, message);
                return;
            }
        }

        logVpnStatus();
        NotificationHelper.cancelSyncNotifications();

        // Marking the state dirty before refresh makes the refresh reload the state rather than
        // reuse it.
        syncState.dirty = true;
        syncState.refresh();
        // The dialog is built as not cancelable, its only button runs uninstallApp, and the return
        // skips every later prompt.
        if (syncState.uninstallRequested) {
            androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(this);
            builder.t(R.string.uninstall_app_title);
            builder.g(R.string.uninstall_app_message);
            builder.p(R.string.yes, this::uninstallApp);
            builder.d(false);
            builder.w();
            return;
        }

        // Only the tab layout uses the app title; the bottom layout sets a per-page title in its
        // page callback.
        if (mobileBinding == null) setTitle(systemInfo.getAppTitle());

        if (systemInfo.areAdsEnabled())
            adsManager.load();

        updateAddSyncPairButton();
        StartupPrompts.prepare(this);

        // Once all permissions are granted, a leftover permission dialog is closed and the field
        // cleared so the prompt chain below can run. Otherwise a new dialog is requested only if
        // none is showing.
        if (PermissionRequestHelper.allPermissionsGranted()) {
            if (promptDialog != null && promptDialog.isShowing())
                promptDialog.dismiss();
            promptDialog = null;
        } else if (promptDialog == null || !promptDialog.isShowing()) {
            promptDialog = permissionDialogHelper.showDialog();
        }
        NotificationHelper.cancelNotification(213);
        NotificationHelper.cancelNotification(214);
        // The return value is ignored here. Any dialog it opens is seen through the non-null
        // fields tested below.
        checkWifiPermissions();

        if (promptDialog == null
                && locationPermissionDialog == null
                && locationServiceDialog == null
                && wifiMonitorDialog == null) {

            // The enable-sync dialog comes first. It needs sync never enabled (syncEnabledTime 0),
            // at least one pair, autosync on, and no pair allowed to autosync.
            if (syncState.syncEnabledTime == 0
                    && SyncPair.getSyncPairs().size() > 0
                    && AutosyncController.isAutosyncEnabled()
                    && !AutosyncController.isAutosyncAllowedForAnySyncPair()) {
                FileUtils.showEnableSyncDialog(this, null);
            } else if (!StartupPrompts.showIfNeeded(this)
                    && !showBatteryOptimizationSnackbar()
                    && !NoticePrompt.showIfNeeded(this)
                    && !TipPrompt.showIfNeeded(this)
            ) {
                requestReviewFlow();
            }
            // Runs after either branch, once no permission dialog is pending.
            AutosyncController.refresh();
        }

        statusFragment.refresh(this);
        // The folder check goes through SharedQueue instead of running inline in onResume.
        SharedQueue.enqueue(this::refreshSyncPairs);
    }

    private void refreshSyncPairs() {
        syncPairsFragment.checkFolderExistence();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Used to recall previously opened Tab
        if (mobileBinding != null)
            savedInstanceState.putInt("selectedNavigationDestinationId", mobileBinding.bottomNavigation.getSelectedItemId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == updateRequestCode) {
            if (resultCode == RESULT_CANCELED) {
                Logger2.info("User declined to update app");
                AppUpdateNotifier.onUpdateDeclined();
            } else if (resultCode != RESULT_OK) {
                Logger2.error("Update flow failed! Result code: " + resultCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both helpers receive every result. Autosync is then refreshed so a newly granted
        // permission takes effect at once.
        permissionDialogHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AutosyncController.refresh();
    }

    /**
     * Pages 0 and 1 pick between the start and stop buttons by syncState.isSyncing(). Page 2
     * leaves the add button to updateAddSyncPairButton, and any other page calls l on all three.
     * Both layouts follow the same table.
     */
    private void updateActionButtons() {
        int pageId = viewPager.getCurrentItem();
        if (tabletBinding != null) {
            switch (pageId) {
                case 0:
                case 1:
                    if (syncState.isSyncing()) {
                        tabletBinding.startSyncFab.l();
                        tabletBinding.stopSyncFab.t();
                    } else {
                        tabletBinding.startSyncFab.t();
                        tabletBinding.stopSyncFab.l();
                    }
                    tabletBinding.addSyncPairFab.l();
                    break;
                case 2:
                    tabletBinding.startSyncFab.l();
                    tabletBinding.stopSyncFab.l();
                    updateAddSyncPairButton();
                    break;
                default:
                    tabletBinding.startSyncFab.l();
                    tabletBinding.stopSyncFab.l();
                    tabletBinding.addSyncPairFab.l();
            }
        } else if (mobileBinding != null) {
            switch (pageId) {
                case 0:
                case 1:
                    if (syncState.isSyncing()) {
                        mobileBinding.startSyncFab.l();
                        mobileBinding.stopSyncFab.t();
                    } else {
                        mobileBinding.startSyncFab.t();
                        mobileBinding.stopSyncFab.l();
                    }
                    mobileBinding.addSyncPairFab.l();
                    break;
                case 2:
                    mobileBinding.startSyncFab.l();
                    mobileBinding.stopSyncFab.l();
                    updateAddSyncPairButton();
                    break;
                default:
                    mobileBinding.startSyncFab.l();
                    mobileBinding.stopSyncFab.l();
                    mobileBinding.addSyncPairFab.l();
            }
        }
    }

    private void updateAddSyncPairButton() {
        // Only the sync pairs page (index 2) has an add button to manage; on other pages
        // updateActionButtons already handled it.
        if (viewPager.getCurrentItem() != 2) return;

        if (tabletBinding != null) {
            // Allowed when premium or when no pair exists yet, and only while AppLock is unlocked.
            // Example: a non-premium user with one pair fails the size check, so the add button
            // gets l.
            if ((systemInfo.isPremium() || SyncPair.getSyncPairs().size() < 1)
                    && AppLock.isUnlocked()) {
                tabletBinding.addSyncPairFab.t();
            } else {
                tabletBinding.addSyncPairFab.l();
            }

        } else if (mobileBinding != null) {
            if ((systemInfo.isPremium() || SyncPair.getSyncPairs().size() < 1)
                    && AppLock.isUnlocked()) {
                mobileBinding.addSyncPairFab.t();
            } else {
                mobileBinding.addSyncPairFab.l();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("PREF_SYNC_FOLDERS".equals(key)) {
            updateAddSyncPairButton();
        } else if ("PREF_SWIPE_TO_SWITCH_TAB".equals(key) && viewPager != null) {
            boolean isSwiping = prefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false);
            viewPager.setUserInputEnabled(isSwiping);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sync) {
            toggleSync();
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_support) {
            SettingsSupportFragment.openSupport(this);
            return true;
        } else if (id == R.id.action_upgrade) {
            UpgradeUtils.startUpgrade(this);
            return true;
        } else if (id == R.id.action_license) {
            // The license activity is found by name at runtime. If the class can't be loaded, the
            // error is logged and the item still counts as handled.
            try {
                Class plac = Class.forName("com.cylenex.autosync.app.PurchaseLicenseActivity");
                startActivity(new Intent(this, plac));
            } catch (Exception ex) {
                Logger2.error("Can't open license activity", ex);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the system to uninstall this package through ACTION_DELETE with a package URI, then
     * closes the activity.
     */
    private void uninstallApp(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }

    /**
     * The status value is not read; any start or stop notice just re-applies the floating-button
     * table.
     */
    @org.greenrobot.eventbus.l(threadMode = ThreadMode.MAIN)
    public void onSyncStartStop(SyncState.SyncStatusType status) {
        updateActionButtons();
    }

    /**
     * Shows the same upgrade message as onResume's premium check, whichever layout is active.
     */
    @org.greenrobot.eventbus.l(threadMode = ThreadMode.MAIN)
    public void onUpgradeDetectedEvent(BaseBillingManager.PurchaseAcknowledgedEvent event) {
        String message = getString(R.string.upgrade_installed);
        UpgradeUtils.showUpgradeInstalled(this, message);
    }

    /**
     * Tapping the item for the page already shown scrolls that page to the top and expands the app
     * bar. Any other item changes page, which runs the page callback. In the tab layout this
     * method does nothing.
     */
    void selectNavigationItem(int itemId) {
        if (mobileBinding == null) return;

        if (itemId == R.id.nav_status) {
            // On status view, scroll to top
            if (viewPager.getCurrentItem() == 0) {
                statusFragment.scrollToTop();
                mobileBinding.appBarLayout.n(true, true);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else if (itemId == R.id.nav_history) {
            // On history view, scroll to top
            if (viewPager.getCurrentItem() == 1) {
                historyFragment.scrollToTop();
                mobileBinding.appBarLayout.n(true, true);
            } else {
                viewPager.setCurrentItem(1);
            }
        } else if (itemId == R.id.nav_syncpairs) {
            // On sync pairs view, scroll to top
            if (viewPager.getCurrentItem() == 2) {
                syncPairsFragment.scrollToTop();
                mobileBinding.appBarLayout.n(true, true);
            } else {
                viewPager.setCurrentItem(2);
            }
        } else if (itemId == R.id.nav_settings) {
            if (viewPager.getCurrentItem() == 3) {
                // Already at settings fragment
            } else {
                viewPager.setCurrentItem(3);
            }
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        selectNavigationItem(item.getItemId());
        return true;
    }

    private void onPrimaryFabClicked(View view) {
        toggleSync();
    }

    private void onSecondaryFabClicked(View view) {
        toggleSync();
    }

    private void onTertiaryFabClicked(View view) {
        toggleSync();
    }

    private void onQuaternaryFabClicked(View view) {
        toggleSync();
    }

    /**
     * Taps are ignored while a stop is in progress. A running sync gets a stop request and a
     * change notice; otherwise enabling goes through a confirmation dialog.
     */
    private void toggleSync() {
        if (syncState.isStopping()) return;

        if (syncState.isSyncing()) {
            syncState.requestStop();
            syncState.notifyChanged();
        } else {
            FileUtils.showEnableSyncDialog(this, this::onSyncEnableConfirmed);
        }
    }

    /**
     * Enabling records the current time as syncEnabledTime and zeroes the last start and end
     * times. It then calls notifyChanged so listeners see the reset.
     */
    private void onSyncEnableConfirmed(DialogInterface dialog, int which) {
        syncState.setSyncEnabled(true);

        syncState.dirty = true;
        syncState.syncEnabledTime = System.currentTimeMillis();
        syncState.lastSyncStartTime = 0;
        syncState.lastSyncEndTime = 0;
        syncState.notifyChanged();

        adsManager.showInterstitial(this);
    }

    @org.greenrobot.eventbus.l(threadMode = ThreadMode.MAIN)
    public void onRequestFocusSyncHistoryTab(FocusSyncHistoryEvent event) {
        // The tablet switches pages directly. The phone goes through the bottom bar, whose
        // listener calls selectNavigationItem. This branch expects mobileBinding to be set
        // whenever tabletBinding is null.
        if (tabletBinding != null)
            tabletBinding.viewPager.j(1, true);
        else
            mobileBinding.bottomNavigation.setSelectedItemId(R.id.nav_history);

        historyFragment.scrollToTop();
    }

    @org.greenrobot.eventbus.l(threadMode = ThreadMode.MAIN)
    public void onAppConfigUpdated(AppConfig.ConfigUpdatedEvent event) {
        adsManager.load();
    }

    /**
     * Clearing the flag before showing means the snackbar appears at most once per kill detected
     * in onCreate. Returning true stops onResume's prompt chain.
     */
    private boolean showBatteryOptimizationSnackbar() {
        if (batteryOptimizationKilled) {
            batteryOptimizationKilled = false;
            Snackbar snackbar = Snackbar.b0(tabletBinding != null ? tabletBinding.coordinatorLayout : mobileBinding.coordinatorLayout, R.string.battery_optimization_kill_snack, Snackbar.LENGTH_INDEFINITE);
            snackbar.e0(R.string.btn_ok, this::openAppSettings);
            snackbar.g0(getResources().getColor(R.color.appAccent));
            // show up to 5 lines of text
            TextView snackTextView = (TextView) snackbar.F()
                    .findViewById(com.google.android.material.R.id.snackbar_text);
            // The text view is looked up by the Material snackbar id and may be absent, hence the
            // null check before allowing five lines.
            if (snackTextView != null) snackTextView.setMaxLines(5);

            snackbar.R();
            return true;
        }
        return false;
    }

    /**
     * Example: a crash time 3,000 ms before now on an install older than one day counts as a kill.
     * It is logged, and the battery flag is set only when the app is not exempt from battery
     * optimization. Apps without a syncable account are skipped.
     */
    private void checkAppKilledByBatteryOptimization() {
        if (!AutosyncController.hasSyncableAccount())
            return;

        long now = System.currentTimeMillis();
        long appCrashTime = AppContext.get().getAppCrashTime();
        if (now - appCrashTime < 5000 && now - settings.getInstallTime() > DateUtils.DAY_IN_MILLIS) {
            Logger2.warn("App was killed by battery optimization?");
            Map<String, String> params = new HashMap<>();
            if (!ConnectivityUtils.isIgnoringBatteryOptimizations2()) {
                batteryOptimizationKilled = true;
                params.put("batteryOptimization", "true");
            } else {
                params.put("batteryOptimization", "false");
            }
            FileUtils.logEvent("app_kill", params);
        }
    }

    private void openAppSettings(View view) {
        FileUtils.openSystemSettings(this, getString(R.string.system_settings));
    }

    /**
     * Returns true when it opened a dialog. It first closes dialogs whose condition is now met.
     * Then it asks for the location permission or the location service, both gated by the shared
     * snooze. On Android Q and later it may ask to start background WiFi monitoring.
     */
    boolean checkWifiPermissions() {
        if (!settings.needsWifiName()) {
            Logger2.info("MainActivity.requestPermissionsToAccessWifiName: don't need location access for WiFi name");
            return false;
        }

        boolean locationGranted = LocationPermissionHelper.hasLocationPermission();
        boolean locationEnabled = LocationPermissionHelper.isLocationEnabled();
        Logger2.info("MainActivity.requestPermissionsToAccessWifiName: location access granted: {}", locationGranted);
        Logger2.info("MainActivity.requestPermissionsToAccessWifiName: location service enabled: {}", locationEnabled);

        if (locationGranted && locationPermissionDialog != null) {
            locationPermissionDialog.dismiss();
            locationPermissionDialog = null;
        }
        if (locationEnabled && locationServiceDialog != null) {
            locationServiceDialog.dismiss();
            locationServiceDialog = null;
        }

        long now = System.currentTimeMillis();
        if (locationEnabled) {
            // With location on but the permission still in its snooze window, no dialog opens and
            // the check falls through to the monitoring step.
            if (!locationGranted && locationPermissionDialog == null && now > nextPromptTime) {
                locationPermissionDialog = new PermissionDialog(this);
                locationPermissionDialog.setMessage(R.string.dlg_perm_wifi_name_msg);
                locationPermissionDialog.setPositiveButton(R.string.dlg_perm_btn_go_to_wifi_name_perm, this::requestLocationPermission);
                // The lambda captures now from this call, so the snooze counts from when the
                // dialog was shown. Shown at T and tapped ten minutes later, the next prompt is
                // still allowed at T + 6 hours.
                locationPermissionDialog.setNegativeButton(R.string.dlg_perm_btn_later, v -> onLocationPermissionLater(now, v));
                locationPermissionDialog.show();
                Logger2.info("MainActivity.requestPermissionsToAccessWifiName: location permission requested");
                return true;
            }
        } else if (locationServiceDialog == null && now > nextPromptTime) {
            locationServiceDialog = new PermissionDialog(this);
            locationServiceDialog.setMessage(R.string.dlg_perm_wifi_name_msg);
            locationServiceDialog.setPositiveButton(R.string.dlg_perm_btn_go_to_location_settings, this::openLocationSettings);
            locationServiceDialog.setNegativeButton(R.string.dlg_perm_btn_later, v -> onLocationServiceLater(now, v));
            locationServiceDialog.show();
            Logger2.info("MainActivity.requestPermissionsToAccessWifiName: ask user to enable location service");
            return true;
        }

        // needsWifiName() was already checked at the top, so this reduces to the API level test.
        boolean needWifiInBackground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && settings.needsWifiName();
        if (!needWifiInBackground) {
            Logger2.info("MainActivity.requestPermissionsToAccessWifiName: don't need WiFi names in background");
            return false;
        }
        if (AutosyncMonitorService.isRunning()) {
            Logger2.info("MainActivity.requestPermissionsToAccessWifiName: monitoring service already running");
            return false;
        }

        // Monitoring is offered when a syncable account exists or monitoring is turned on. The
        // message differs with whether a cloud account exists.
        boolean startMonitor = AutosyncController.hasSyncableAccount() || settings.isMonitoringEnabled();
        if (startMonitor && wifiMonitorDialog == null) {
            wifiMonitorDialog = new PermissionDialog(this);
            int messageResId = AutosyncController.hasSyncableAccount()
                    ? R.string.dlg_backround_wifi_name_msg_has_cloud
                    : R.string.dlg_backround_wifi_name_msg_no_cloud;
            wifiMonitorDialog.setMessage(messageResId);
            // There is no negative button, and the field is cleared only in
            // onWifiMonitorConfirmed. While it stays set, onResume's prompt chain is skipped.
            wifiMonitorDialog.setPositiveButton(R.string.yes, this::onWifiMonitorConfirmed);
            wifiMonitorDialog.show();
            Logger2.info("MainActivity.requestPermissionsToAccessWifiName: ask user to confirm before starting monitoring service");
            return true;
        }
        return false;
    }

    private void requestLocationPermission(View view) {
        // Runtime permissions exist from Android M. Q and later get the fine location permission,
        // earlier versions the coarse one. The dialog is closed either way, and the result arrives
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? Manifest.permission.ACCESS_FINE_LOCATION
                            : Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
        }
        locationPermissionDialog.dismiss();
        locationPermissionDialog = null;
    }

    private void onLocationPermissionLater(long now, View v) {
        locationPermissionDialog.dismiss();
        locationPermissionDialog = null;
        // Sets the shared snooze, so the location service dialog is held back too.
        nextPromptTime = now + snoozeMillis;
    }

    private void openLocationSettings(View view) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        locationServiceDialog.dismiss();
        locationServiceDialog = null;
    }

    private void onLocationServiceLater(long now, View view) {
        locationServiceDialog.dismiss();
        locationServiceDialog = null;
        // Shares nextPromptTime with the permission dialog, so either "Later" snoozes both.
        nextPromptTime = now + snoozeMillis;
    }

    private void onWifiMonitorConfirmed(View view) {
        AutosyncController.refresh();
        wifiMonitorDialog.dismiss();
        wifiMonitorDialog = null;
    }

    /**
     * Requested only when the cached config allows reviews and at least a week has passed since
     * the last completed flow. The sync status must also be 0. The completion lambda hands the
     * manager and the finished task to onReviewInfoReceived.
     */
    void requestReviewFlow() {
        AppConfig config = AppConfig.getCachedConfig();
        if (null == config || !config.reviewEnabled) return;

        if (System.currentTimeMillis() - lastReviewTime < DateUtils.WEEK_IN_MILLIS) {
            return;
        }

        // Only ask for a review while no sync is going on
        if (SyncState.getInstance().getStatus() != 0) {
            return;
        }

        Logger2.info("Request review flow...");
        com.google.android.play.core.review.a manager = com.google.android.play.core.review.b.a(this);
        com.google.android.play.core.tasks.d request = manager.b();
        request.a(completedTask -> onReviewInfoReceived(manager, completedTask));
    }

    private void onReviewInfoReceived(com.google.android.play.core.review.a manager, com.google.android.play.core.tasks.d request) {
        // On the true branch the ReviewInfo is passed back to the manager with
        // onReviewFlowComplete as completion; otherwise the failure is only logged and
        // lastReviewTime stays unchanged.
        if (request.h()) {
            // We can get the ReviewInfo object to start the flow
            ReviewInfo reviewInfo = (ReviewInfo) request.f();
            Logger2.info("ReviewInfo: {}", reviewInfo);
            manager.a(this, reviewInfo)
                    .a(this::onReviewFlowComplete);
        } else {
            Logger2.info("Cannot get ReviewInfo", request.e());
        }
    }

    private void onReviewFlowComplete(com.google.android.play.core.tasks.d task) {
        // Remember when the review flow was last completed
        Logger2.info("Review flow completed");
        // Starts the one-week gap that requestReviewFlow checks.
        lastReviewTime = System.currentTimeMillis();
    }

    private void completeAppUpdate(View view) {
        updateManager.completeUpdate();
    }

    /**
     * For immediate updates the install is completed without asking. Otherwise an indefinite
     * snackbar offers a restart through completeAppUpdate, styled like the battery snackbar.
     */
    private void showUpdateSnackbar() {
        if (AppUpdateNotifier.isImmediateUpdate()) {
            updateManager.completeUpdate();
        } else {

            Snackbar snackbar = Snackbar.b0(tabletBinding != null ? tabletBinding.coordinatorLayout : mobileBinding.coordinatorLayout, R.string.app_update_ready, Snackbar.LENGTH_INDEFINITE);
            snackbar.e0(R.string.restart, this::completeAppUpdate);
            snackbar.g0(getResources().getColor(R.color.appAccent));
            TextView snackTextView = (TextView) snackbar.F()
                    .findViewById(com.google.android.material.R.id.snackbar_text);
            if (snackTextView != null) snackTextView.setMaxLines(5);

            snackbar.R();
        }
    }

    /**
     * Install state listener
     */
    @Override
    public void f(InstallState state) {
        // 11: update downloaded, ask the user to restart the app
        if (state.d() == 11) {
            showUpdateSnackbar();
        }
    }

    /**
     * Any result comes back in onActivityResult under updateRequestCode. A failure to send the
     * intent is only logged.
     */
    private void startUpdateFlow(UpdateInfo info, int updateType) {
        try {
            updateManager.startUpdateFlowForResult(info, updateType, MainActivity.this, updateRequestCode);
        } catch (IntentSender.SendIntentException e) {
            Logger2.error("Failed to start app update flow", e);
        }
    }

    /**
     * The two checks are independent: a downloaded update shows the snackbar, and an available
     * update of an allowed type also starts the flow. Example: with immediate updates on, type 1
     * is tested; with them off, type 0.
     */
    private void onAppUpdateState(UpdateInfo info) {
        // 11: update already downloaded
        if (info.installStatus() == 11) {
            showUpdateSnackbar();
        }

        // 1: immediate update, 0: flexible update
        int updateType = AppUpdateNotifier.isImmediateUpdate() ? 1 : 0;
        // 2: update available
        if (info.updateAvailability() == 2
                && info.isUpdateTypeAllowed(updateType)) {
            startUpdateFlow(info, updateType);
        }
    }

    private void logScreenView() {
        // Current visible fragment
        Fragment currentFragment = adapter.getFragment(viewPager.getCurrentItem());

        // Log screen view to FireBase
        Bundle bundle = new Bundle();
        // The simple class name serves as both screen name and screen class; page 0 logs
        // "StatusFragment".
        String simpleName = currentFragment.getClass().getSimpleName();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, simpleName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, simpleName);
        AppContext.get().getAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void logVpnStatus() {
        // Only logs on Android M and later. A missing active network ends early, and missing
        // capabilities log false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network currentNetwork = connManager.getActiveNetwork();
            if (currentNetwork == null) {
                Logger2.info("No active network");
                return;
            }
            NetworkCapabilities caps = connManager.getNetworkCapabilities(currentNetwork);
            Logger2.info("VPN in use: {}", caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        }
    }
}
