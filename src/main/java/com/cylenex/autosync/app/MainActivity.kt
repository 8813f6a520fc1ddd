/*
 * Hosts the main screen, building either a navigation-bar layout or a top-tab layout depending on
 * the package name, and pages through fragments with a ViewPager2 whose FragmentTabAdapter serves
 * fixed instances in page order. Page changes, EventBus sync-state events and preference changes
 * all lead to updateActionButtonVisibility or updateSyncActionButtons, which read the current page
 * index to decide which floating buttons are shown. onStart sends the user to setup or login when
 * needed and starts the Play update check; its result comes back through request code 1 in
 * onActivityResult and through the install-state listener. onResume reloads sync state and then
 * works through permission, optimization and location prompts, followed by a first sync, the kill
 * snackbar, a trial notice or a review request, each later step tried only when the earlier ones
 * did not apply.
 */
package com.cylenex.autosync.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.cylenex.autosync.folderpair.FolderPairsFragment
import com.cylenex.autosync.settings.SettingsActivity
import com.cylenex.autosync.settings.SettingsSupportFragment
import com.cylenex.autosync.setup.SetupActivity
import com.cylenex.autosync.status.StatusFragment
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncConditions
import com.cylenex.autosync.sync.SyncScheduler
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.syncevent.SyncEventFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.core.content.res.ResourcesCompat
import app.core.ActivityMainBinding
import app.core.ActivityTabsBinding
import androidx.appcompat.app.AlertDialog
import com.cylenex.autosync.util.AppContext
import app.core.AppStartupTracker
import app.core.AppUtils
import app.core.BackgroundExecutor
import app.core.BatteryOptimization
import app.core.ColorIds
import app.core.ConnectionPolicy
import app.core.DrawableIds
import app.core.ExtraTabFragment
import app.core.AppDependencies
import app.core.FileLogger
import app.core.FreeTrialNotifier
import app.core.BillingManager
import app.core.OptimizationDialog
import app.core.PromptDialog
import app.core.RemoteAccount
import app.core.SnackbarIds
import app.core.StringResources
import app.core.SyncHistoryFocusEvent
import app.core.SyncPrompt
import app.core.ViewIds
import java.util.concurrent.TimeUnit

/**
 * Main host activity for tabs, sync controls, and first-run orchestration.
 */
class MainActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener, InstallStateUpdatedListener {
    /**
     * onCreate calls exactly one of the two layout setups, so exactly one of these bindings is
     * non-null. Most methods test tabletBinding first and fall back to phoneBinding.
     */
    private var phoneBinding: ActivityMainBinding? = null
    private var tabletBinding: ActivityTabsBinding? = null

    /**
     * Assigned inside whichever layout setup runs. Every method that reads currentItem depends on
     * onCreate having completed a setup first.
     */
    private lateinit var fragmentPager: ViewPager2
    /**
     * Page order is fixed by the addFragment calls: 0 status, 1 sync history, 2 folder pairs, then
     * 3 is the extra tab on the phone layout or, on the tab layout, the upgrade page for an
     * unlicensed app.
     */
    private lateinit var pagerAdapter: FragmentTabAdapter
    private var syncPrompt: SyncPrompt? = null
    /**
     * Set by checkBatteryOptimizationKill during onCreate and consumed, at most once, by
     * showSnackbarIfNeeded during onResume.
     */
    private var batteryKillDetected = false
    private lateinit var appUpdateManager: AppUpdateManager
    lateinit var prefs: SharedPreferences
    private var permissionHandler: StoragePermissionHelper? = null
    /**
     * These dialog fields hold the dialog currently shown. While any of them is non-null, onResume
     * skips the first-sync, snackbar, trial and review step.
     */
    private var permissionDialog: Dialog? = null
    private var pendingDialog: PromptDialog? = null
    private var optimizationDialog: Dialog? = null

    private val locationPermissionHelper = LocationRequestDelegate(this)

    private var locationServiceDialog: PromptDialog? = null
    /**
     * Epoch millis before which neither the location permission request nor the location-service
     * prompt is repeated. The starting value of 0 lets the first check through immediately.
     */
    private var nextLocationPromptTime = 0L
    /**
     * In-memory and starting at 0, so the first eligible call in each new activity instance passes
     * the weekly check.
     */
    private var lastReviewTime = 0L
    lateinit var syncState: SyncState

    /**
     * Reuses a fragment the FragmentManager restored after recreation, so the fab fields and the
     * adapter point at the instance actually on screen instead of a second, detached copy.
     */
    private val statusFragment by lazy { supportFragmentManager.fragments.filterIsInstance<StatusFragment>().firstOrNull() ?: StatusFragment() }
    private val syncEventFragment by lazy { supportFragmentManager.fragments.filterIsInstance<SyncEventFragment>().firstOrNull() ?: SyncEventFragment() }
    private val folderPairsFragment by lazy { supportFragmentManager.fragments.filterIsInstance<FolderPairsFragment>().firstOrNull() ?: FolderPairsFragment() }
    private val extraTabFragment by lazy { supportFragmentManager.fragments.filterIsInstance<ExtraTabFragment>().firstOrNull() ?: ExtraTabFragment() }

    /**
     * Starts true so the first onPageSelected, which fires when the pager first shows page 0, does
     * not show the sync prompt. Every later page change sees false.
     */
    private var pagerReady = true

    /**
     * Forwards the listener callback registered in onCreate to the handler below.
     */
    override fun onStateUpdate(installState: InstallState) {
        this.onInstallStateUpdated(installState)
    }

    /**
     * Handles in-app update state transitions.
     */
    fun onInstallStateUpdated(installState: InstallState) {
        // Status 11 is the value that leads to showUpdateSnackbar. onStart repeats the same test
        // for a download that finished while the activity was not listening.
        if (installState.installStatus() == 11) {
            showUpdateSnackbar()
        }
    }

    /**
     * Entry point used by multiple UI actions to kick off sync.
     *
     * Handles common early exits and falls back to a confirmation prompt.
     */
    private fun startSyncOrPrompt() {
        // While the state reports cancelled, further taps on the sync actions do nothing.
        if (syncState.isCancelled) {
            return
        }
        // A running sync turns the same action into a stop: cancel, then notify so listeners such
        // as onSyncStartStop refresh the fabs.
        if (syncState.isRunning) {
            syncState.cancel()
            syncState.notifyChanged()
            return
        }
        // When startManualSync invokes this callback, the sync prompt is shown instead of syncing.
        // syncPrompt is created in onCreate, which the !! relies on.
        AppUtils.startManualSync(this, null) { _, _ ->
            syncPrompt!!.show(this)
        }
    }

    /**
     * Ensures the user has granted the required location/WiFi-name permissions.
     *
     * Returns `true` if a permission request or the location service prompt was shown.
     */
    private fun requestPermissionsToAccessWifiName(): Boolean {
        // Location access is only needed to read the WiFi name for SSID filters, so without
        // filters nothing is requested and false is returned.
        if (!SyncConditions.hasSsidFilters()) {
            FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: don't need location access for WiFi name")
            return false
        }
        val hasLocation = LocationRequestDelegate.hasForegroundPermission()
        val hasBackgroundLocation = LocationRequestDelegate.hasBackgroundPermission()
        val locationEnabled = LocationRequestDelegate.isLocationEnabled()
        // Background location is requested only from API 29 upward.
        val requestBgLocation = Build.VERSION.SDK_INT >= 29 && SyncConditions.hasSsidFilters()

        FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: location access granted: {}", hasLocation)
        FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: background location access granted: {}", hasBackgroundLocation)
        FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: location service enabled: {}", locationEnabled)

        // Once the location service is on, a location-service prompt still on screen is stale, for
        // example after the user returned from system settings, so it is closed and cleared.
        if (locationEnabled) {
            val dialog = this.locationServiceDialog
            if (dialog != null) {
                dialog.dismiss()
                this.locationServiceDialog = null
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (locationEnabled) {
            // Example: service on, foreground granted, background missing, now past
            // nextLocationPromptTime. The background dialog is shown, the next attempt is pushed 6
            // hours out, and true is returned. Inside those 6 hours this branch is skipped.
            if ((!hasLocation || !hasBackgroundLocation) && currentTimeMillis > this.nextLocationPromptTime) {
                FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: request location permission")
                if (!hasLocation) {
                    this.locationPermissionHelper.requestForegroundPermission()
                } else {
                    this.locationPermissionHelper.showBackgroundPermissionDialog()
                }
                this.nextLocationPromptTime = currentTimeMillis + REPROMPT_INTERVAL_MS
                return true
            }
        } else if (this.locationServiceDialog == null && currentTimeMillis > this.nextLocationPromptTime) {
            FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: ask user to enable location service")
            val promptDialog = PromptDialog(this)
            this.locationServiceDialog = promptDialog
            promptDialog.setTitleRes(StringResources.location_service_prompt)
            // Opening settings does not advance nextLocationPromptTime, so a later resume with the
            // service still off prompts again at once.
            promptDialog.setPositiveButton(StringResources.location_service_prompt_positive) { _ ->
                startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
                locationServiceDialog!!.dismiss()
                locationServiceDialog = null
            }
            // Declining delays the next prompt by the interval, measured from when the dialog was
            // created, because currentTimeMillis is captured from the enclosing call.
            promptDialog.setNegativeButton(StringResources.location_service_prompt_negative) { _ ->
                locationServiceDialog!!.dismiss()
                locationServiceDialog = null
                nextLocationPromptTime = currentTimeMillis + REPROMPT_INTERVAL_MS
            }
            promptDialog.show()
            return true
        }
        // Reached when nothing was shown, because everything is granted or the interval has not
        // passed. The schedule is refreshed unless background location is required on API 29+ and
        // still missing.
        if (!requestBgLocation || hasBackgroundLocation) {
            SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
            return false
        }
        FileLogger.debug("MainActivity.requestPermissionsToAccessWifiName: needs background location permission but doesn't have it")
        return false
    }

    /**
     * Requests an in-app review when the app config allows it, at most once a week,
     * and only while the sync state reports no errors.
     */
    private fun requestAppReview() {
        // Without a cached config, or with isArchiveEnabled false, no review is requested.
        val localConfig = AppConfig.loader.getCachedConfig()
        if (localConfig == null) {
            return
        }
        if (!localConfig.isArchiveEnabled()) {
            return
        }
        val now = System.currentTimeMillis()
        // 604,800,000 ms is 7 × 24 × 3,600,000, one week since the last completed review flow.
        if (now - this.lastReviewTime < 604_800_000L) {
            return
        }
        if (SyncState.getInstance().failureCount != 0) {
            return
        }

        FileLogger.debug("Request review flow...")
        val reviewManager = ReviewManagerFactory.create(this)
        val requestReviewFlow = reviewManager.requestReviewFlow()
        // Both steps complete asynchronously. lastReviewTime is stamped only after
        // launchReviewFlow completes, so a failed requestReviewFlow leaves the weekly window open
        // for the next resume.
        requestReviewFlow.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result as ReviewInfo?
                FileLogger.debug("ReviewInfo: {}", reviewInfo)
                if (reviewInfo == null) {
                    return@addOnCompleteListener
                }
                val launchReviewFlow = reviewManager.launchReviewFlow(this, reviewInfo)
                launchReviewFlow.addOnCompleteListener {
                    FileLogger.debug("Review flow completed")
                    this.lastReviewTime = System.currentTimeMillis()
                }
                return@addOnCompleteListener
            }
            FileLogger.debug("Cannot get ReviewInfo", task.exception)
        }
    }

    /**
     * Starts Play Store update flow for flexible/immediate update.
     */
    private fun startAppUpdateFlow(appUpdateInfo: AppUpdateInfo, updateType: Int) {
        try {
            // Request code 1 is the value onActivityResult checks to handle the outcome of this
            // flow.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, this, AppUpdateOptions.defaultOptions(updateType), 1)
        } catch (e: IntentSender.SendIntentException) {
            FileLogger.error("Failed to start app update flow", e)
        }
    }

    /**
     * Navigation item selection for the bottom navigation / navigation rail layout.
     *
     * Switches to the selected page, or scrolls the current page to top when it is selected again.
     */
    private fun onNavigationItemSelected(itemId: Int) {
        // Only the navigation-bar layout routes through here; the tab layout uses TabLayout
        // selection instead.
        if (this.phoneBinding == null) {
            return
        }
        // Example: tapping status while page 0 is shown scrolls it to the top and expands the app
        // bar. From any other page it just switches to page 0, and onPageSelected handles the
        // rest.
        if (itemId == ViewIds.nav_status) {
            if (this.fragmentPager.getCurrentItem() == 0) {
                this.statusFragment.scrollToTop()
                phoneBinding!!.appBar.setExpanded(true, true)
                return
            }
            fragmentPager.setCurrentItem(0)
            return
        }
        if (itemId == ViewIds.nav_sync_history) {
            if (fragmentPager.getCurrentItem() == 1) {
                syncEventFragment.scrollToTop()
                phoneBinding!!.appBar.setExpanded(true, true)
                return
            }
            fragmentPager.setCurrentItem(1)
            return
        }
        if (itemId == ViewIds.nav_folder_pairs) {
            if (this.fragmentPager.getCurrentItem() == 2) {
                this.folderPairsFragment.scrollToTop()
                phoneBinding!!.appBar.setExpanded(true, true)
                return
            }
            this.fragmentPager.setCurrentItem(2)
            return
        }
        // The extra tab has no scroll-to-top, so reselecting it does nothing.
        if (itemId == ViewIds.nav_extra) {
            if (this.fragmentPager.getCurrentItem() == 3) {
                return
            }
            this.fragmentPager.setCurrentItem(3)
        }
    }

    /**
     * Layout with bottom navigation on narrow screens and a navigation rail otherwise, plus fab actions.
     */
    private fun setupPhoneLayout() {
        val inflate = ActivityMainBinding.inflate(layoutInflater)
        setContentView(inflate.root)
        this.phoneBinding = inflate

        setSupportActionBar(inflate.toolbar)
        // The primary and secondary fabs are shared by the status and history fragments. Their
        // visibility is decided centrally in updateActionButtonVisibility, not by the page.
        this.statusFragment.fabPrimary = inflate.primaryFab
        this.statusFragment.fabSecondary = inflate.secondaryFab
        this.syncEventFragment.primaryFab = inflate.primaryFab
        this.syncEventFragment.secondaryFab = inflate.secondaryFab
        this.folderPairsFragment.setFab(inflate.folderPairFab)

        inflate.primaryFab.setOnClickListener { _: View? -> startSyncOrPrompt() }
        inflate.secondaryFab.setOnClickListener { _: View? -> startSyncOrPrompt() }
        inflate.folderPairFab.setOnClickListener { _: View? ->
            EventBus.getDefault().post(FolderPairsFragment.AddFolderPairEvent())
        }

        // The order of these four calls defines page indices 0 to 3, which the navigation and fab
        // logic match on.
        val localFragmentTabAdapterK = FragmentTabAdapter(this)
        this.pagerAdapter = localFragmentTabAdapterK
        localFragmentTabAdapterK.addFragment(this.statusFragment)
        localFragmentTabAdapterK.addFragment(syncEventFragment)
        localFragmentTabAdapterK.addFragment(folderPairsFragment)
        localFragmentTabAdapterK.addFragment(extraTabFragment)

        val viewPager2 = inflate.fragmentPager
        viewPager2.setAdapter(localFragmentTabAdapterK)
        this.fragmentPager = viewPager2
        // Below 600dp the bottom navigation is used and swiping between pages follows the
        // preference, off by default. Wider screens use the rail and leave pager input at its
        // default until onSharedPreferenceChanged applies the preference.
        if (resources.configuration.screenWidthDp < 600) {
            inflate.bottomNav.setVisibility(View.VISIBLE)
            inflate.bottomNavDivider.visibility = View.VISIBLE
            inflate.navRail.setVisibility(View.GONE)
            viewPager2.setUserInputEnabled(prefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false))
        } else {
            inflate.bottomNav.setVisibility(View.GONE)
            inflate.bottomNavDivider.visibility = View.GONE
            inflate.navRail.setVisibility(View.VISIBLE)
        }

        // Visibility 0 is View.VISIBLE, so whichever bar was made visible above gets the listener.
        val navigationBarView: NavigationBarView = if (inflate.bottomNav.visibility == 0) inflate.bottomNav else inflate.navRail

        // Returning true lets the bar mark the tapped item as selected.
        val itemSelectedListener = NavigationBarView.OnItemSelectedListener { item ->
            val itemId = item.itemId
            this.onNavigationItemSelected(itemId)
            true
        }
        navigationBarView.setOnItemSelectedListener(itemSelectedListener)

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                logScreenView()
                updateSyncEventVisibility()
                updateActionButtonVisibility()

                // Keep the navigation selection in sync when paging without re-triggering the listener.
                navigationBarView.setOnItemSelectedListener(null)

                // Without detaching the listener first, setting selectedItemId would call
                // onNavigationItemSelected. That sees the page already current and would scroll
                // the page to the top on every swipe.
                val selectedTitle =
                    when (position) {
                        0 -> {
                            navigationBarView.selectedItemId = ViewIds.nav_status
                            StringResources.title_default
                        }
                        1 -> {
                            navigationBarView.selectedItemId = ViewIds.nav_sync_history
                            StringResources.title_sync_history
                        }
                        2 -> {
                            navigationBarView.selectedItemId = ViewIds.nav_folder_pairs
                            StringResources.title_folder_pairs
                        }
                        3 -> {
                            navigationBarView.selectedItemId = ViewIds.nav_extra
                            StringResources.title_default
                        }
                        else -> StringResources.title_default
                    }
                this@MainActivity.setTitle(selectedTitle)

                // Tab-specific toolbar title appearance.
                if (position == 1 || position == 2) {
                    // The history and folder-pair list pages use the list toolbar title style; the
                    // other pages use the default style.
                    inflate.toolbar.setTitleTextAppearance(this@MainActivity, ColorIds.toolbar_list)
                } else {
                    inflate.toolbar.setTitleTextAppearance(this@MainActivity, ColorIds.toolbar_default)
                }

                // Restore default nav listener.
                navigationBarView.setOnItemSelectedListener(itemSelectedListener)
                // Each page change re-expands the app bar so a toolbar collapsed on the previous
                // page is not carried over.
                inflate.appBar.setExpanded(true, true)

                // Example: at startup pagerReady is true, so the first selection sets it to false
                // without a prompt. Each later page change shows the sync prompt when prompts are
                // enabled.
                if (systemInfo.isPromptEnabled() && !pagerReady) {
                    syncPrompt!!.show(this@MainActivity)
                }
                pagerReady = false
            }
        })
    }

    /**
     * Layout with top tabs and shared action fabs/snackbars.
     */
    private fun setupTabletLayout() {
        val inflate = ActivityTabsBinding.inflate(layoutInflater)
        setContentView(inflate.root)
        this.tabletBinding = inflate

        setSupportActionBar(inflate.toolbar)
        this.statusFragment.fabPrimary = inflate.primaryFab
        this.statusFragment.fabSecondary = inflate.secondaryFab
        this.syncEventFragment.primaryFab = inflate.primaryFab
        this.syncEventFragment.secondaryFab = inflate.secondaryFab
        this.folderPairsFragment.setFab(inflate.folderPairFab)

        inflate.primaryFab.setOnClickListener { _: View? -> startSyncOrPrompt() }
        inflate.secondaryFab.setOnClickListener { _: View? -> startSyncOrPrompt() }
        inflate.folderPairFab.setOnClickListener { _: View? ->
            EventBus.getDefault().post(FolderPairsFragment.AddFolderPairEvent())
        }

        // Pages 0 to 2 match the phone layout. There is no extra tab here, so page 3 exists only
        // as the upgrade page.
        this.pagerAdapter = FragmentTabAdapter(this)
        this.pagerAdapter.addFragment(this.statusFragment)
        this.pagerAdapter.addFragment(this.syncEventFragment)
        this.pagerAdapter.addFragment(this.folderPairsFragment)

        // A restored UpgradeFragment is reused, otherwise a new one is created. onResume treats a
        // 4-page adapter in a licensed app as a sign that an upgrade happened after this layout
        // was built.
        if (!systemInfo.isLicensed()) {
            val existing = supportFragmentManager.fragments.filterIsInstance<UpgradeFragment>().firstOrNull()
            val upgradeFragment =
                existing ?: UpgradeFragment().apply {
                    this.arguments = Bundle().apply { this.putBoolean("showMenu", true) }
                }
            this.pagerAdapter.addFragment(upgradeFragment)
        }

        val viewPager2 = inflate.fragmentPager
        this.fragmentPager = viewPager2
        // The adapter is attached only after all pages are added, because FragmentStateAdapter
        // reads the list size through getItemCount.
        viewPager2.setAdapter(this.pagerAdapter)

        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                logScreenView()
                updateSyncEventVisibility()
                updateActionButtonVisibility()

                // Same one-time skip of the sync prompt as in the phone layout.
                if (systemInfo.isPromptEnabled() && !pagerReady) {
                    syncPrompt!!.show(this@MainActivity)
                }
                pagerReady = false
            }
        })

        val tabLayout = inflate.tabLayout
        tabLayout.setTabMode(0)
        // Only a fresh selection scrolls the chosen list to the top; reselection is left empty.
        // The upgrade page at position 3 has no scroll action.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> statusFragment.scrollToTop()
                    1 -> syncEventFragment.scrollToTop()
                    2 -> folderPairsFragment.scrollToTop()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Intentionally blank.
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Intentionally blank.
            }
        })

        // Label 3 applies only when the upgrade page exists. Any other index returns without
        // setting text.
        val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { tab, i ->
            val labelRes =
                when (i) {
                    0 -> StringResources.tab_status
                    1 -> StringResources.tab_sync_history
                    2 -> StringResources.title_folder_pairs
                    3 -> StringResources.tab_upgrade
                    else -> return@TabConfigurationStrategy
                }
            tab.setText(labelRes)
        }
        // TabLayoutMediator needs the pager adapter set before attach, which is why this comes
        // after setAdapter.
        TabLayoutMediator(tabLayout, this.fragmentPager, tabConfigurationStrategy).attach()
    }

    /**
     * Shows the single-fire "app killed by OS" snackbar.
     *
     * @return `true` if snackbar was shown.
     */
    private fun showSnackbarIfNeeded(): Boolean {
        // Clearing the flag first makes the snackbar appear only once per detection in onCreate,
        // even across later resumes.
        if (this.batteryKillDetected) {
            this.batteryKillDetected = false
            val coordinatorLayout = tabletBinding?.coordinatorLayout ?: phoneBinding!!.coordinatorLayout
            val make = Snackbar.make(coordinatorLayout, StringResources.battery_kill_message, -2)
            make.setAction(StringResources.battery_kill_action) { _: View? ->
                AppUtils.openUri(this, getString(StringResources.battery_kill_help_url))
            }
            make.setActionTextColor(ResourcesCompat.getColor(resources, DrawableIds.snackbar_action, null))
            val textView = make.view.findViewById<TextView?>(SnackbarIds.snackbar_text)
            if (textView != null) {
                // Allows up to five lines so the longer kill explanation is not cut short.
                textView.setMaxLines(5)
            }
            make.show()
            return true
        }
        return false
    }

    /**
     * Recomputes folder-pair action fab visibility on the folder pairs page.
     *
     * Hidden when the connection policy disallows it, or when the app is unlicensed and
     * at least one folder pair already exists.
     */
    private fun updateSyncActionButtons() {
        // The folder-pair fab only matters on page 2. On other pages updateActionButtonVisibility
        // already hides it.
        if (this.fragmentPager.getCurrentItem() != 2) {
            return
        }

        val tabletBinding = this.tabletBinding
        if (tabletBinding != null) {
            // Folder pair FAB visibility.
            if ((!systemInfo.isLicensed() && FolderPair.getConnectedPairs().isNotEmpty()) || !ConnectionPolicy.isAllowed()) {
                tabletBinding.folderPairFab.hide()
                return
            }
            tabletBinding.folderPairFab.show()
            tabletBinding.folderPairFab.extend()
            return
        }

        val phoneBinding = this.phoneBinding ?: return
        // Same rule as the tablet branch, written in positive form: licensed or no pairs yet, and
        // policy allows.
        if ((systemInfo.isLicensed() || FolderPair.getConnectedPairs().isEmpty()) && ConnectionPolicy.isAllowed()) {
            phoneBinding.folderPairFab.show()
            phoneBinding.folderPairFab.extend()
        } else {
            phoneBinding.folderPairFab.hide()
        }
    }

    /**
     * Analytics screen_view logger for pager switches.
     */
    private fun logScreenView() {
        // The screen name is the page fragment's class name. Page 0 logs StatusFragment in both
        // fields.
        val currentItem = this.fragmentPager.getCurrentItem()
        val simpleName: String =
            this.pagerAdapter.getFragmentAt(currentItem).javaClass.simpleName
        val bundle = Bundle()
        bundle.putString("screen_name", simpleName)
        bundle.putString("screen_class", simpleName)
        AppContext.app().firebaseAnalytics.logEvent("screen_view", bundle)
    }

    /**
     * Shows/hides primary/secondary fabs based on current tab and sync state.
     */
    private fun updateActionButtonVisibility() {
        val currentItem = this.fragmentPager.getCurrentItem()
        val tablet = this.tabletBinding
        if (tablet != null) {
            // Pages other than 0 and 1: page 2 hides the sync fabs and leaves the folder-pair fab
            // to updateSyncActionButtons, and any later page hides all three fabs.
            if (currentItem != 0 && currentItem != 1) {
                if (currentItem != 2) {
                    tablet.primaryFab.hide()
                    tablet.secondaryFab.hide()
                    tablet.folderPairFab.hide()
                    return
                }
                tablet.primaryFab.hide()
                tablet.secondaryFab.hide()
                updateSyncActionButtons()
                return
            }
            // On pages 0 and 1 the running state picks exactly one of the two sync fabs, both of
            // which call startSyncOrPrompt.
            if (syncState.isRunning) {
                tablet.primaryFab.hide()
                tablet.secondaryFab.show()
                tablet.secondaryFab.extend()
            } else {
                tablet.primaryFab.show()
                tablet.primaryFab.extend()
                tablet.secondaryFab.hide()
            }
            tablet.folderPairFab.hide()
            return
        }
        val phone = this.phoneBinding
        if (phone == null) {
            return
        }

        if (currentItem != 0 && currentItem != 1) {
            if (currentItem != 2) {
                phone.primaryFab.hide()
                phone.secondaryFab.hide()
                phone.folderPairFab.hide()
                return
            }
            phone.primaryFab.hide()
            phone.secondaryFab.hide()
            updateSyncActionButtons()
            return
        }

        if (syncState.isRunning) {
            phone.primaryFab.hide()
            phone.secondaryFab.show()
            phone.secondaryFab.extend()
        } else {
            phone.primaryFab.show()
            phone.primaryFab.extend()
            phone.secondaryFab.hide()
        }
        phone.folderPairFab.hide()
    }

    /**
     * The history list receives live updates only while its page, index 1, is visible. onStop
     * turns them off as well.
     */
    private fun updateSyncEventVisibility() {
        val currentItem = this.fragmentPager.getCurrentItem()
        syncEventFragment.setLiveUpdates(currentItem == 1)
    }

    /**
     * Detects a likely kill by the OS: the app started less than 5 seconds ago and the last
     * recorded run is more than a day old. If battery optimization is not being ignored,
     * a snackbar is flagged for the user.
     */
    private fun checkBatteryOptimizationKill() {
        // Only checked when a sync is pending. Example: the app process started 3 s ago and the
        // last sync ended 2 days ago, so both limits are met (5000 ms, and 86,400,000 ms or one
        // day).
        if (SyncConditions.isSyncPending()) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - AppContext.app().startTime < 5000 && currentTimeMillis - syncState.lastEndTime > 86400000) {
                FileLogger.warn("App was killed by battery optimization?")
                val hashMap = HashMap<String, String>()
                // Both cases log the same app_kill event with a flag. Only the case where battery
                // optimization is not ignored raises the snackbar.
                if (!BatteryOptimization.isIgnoringBatteryOptimizations()) {
                    this.batteryKillDetected = true
                    hashMap["batteryOptimization"] = "true"
                    AppUtils.logAnalyticsEvent("app_kill", hashMap)
                } else {
                    hashMap["batteryOptimization"] = "false"
                    AppUtils.logAnalyticsEvent("app_kill", hashMap)
                }
            }
        }
    }

    /**
     * Logs whether the active network is a VPN.
     */
    private fun logVpnUsage() {
        // The connectivity service is assumed present; the !! throws if the cast yields null.
        val systemService = getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivityManager = systemService as ConnectivityManager?
        val activeNetwork = connectivityManager!!.getActiveNetwork()
        if (activeNetwork == null) {
            FileLogger.debug("No active network")
            return
        }
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // Only debug logging. A missing capabilities object counts as no VPN.
        FileLogger.debug("VPN in use: {}", networkCapabilities != null && networkCapabilities.hasTransport(4))
    }

    /**
     * A forced update skips the snackbar and completes the install at once. Otherwise the user
     * triggers completeUpdate from the snackbar action.
     */
    private fun showUpdateSnackbar() {
        val isForceUpdate = UpdateChecker.instance.isForceUpdate()
        if (isForceUpdate) {
            appUpdateManager.completeUpdate()
            return
        }
        val coordinatorLayout = tabletBinding?.coordinatorLayout ?: phoneBinding!!.coordinatorLayout
        val make = Snackbar.make(coordinatorLayout, StringResources.update_downloaded_message, -2)
        make.setAction(StringResources.update_downloaded_action) { _: View? ->
            appUpdateManager.completeUpdate()
        }
        make.setActionTextColor(ResourcesCompat.getColor(resources, DrawableIds.snackbar_action, null))
        val textView = make.view.findViewById<TextView?>(SnackbarIds.snackbar_text)
        if (textView != null) {
            textView.setMaxLines(5)
        }
        make.show()
    }

    /**
     * Request code 1 pairs with startAppUpdateFlow, and its results are consumed here without
     * reaching super. Other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            // RESULT_CANCELED: the user declined, and the refusal is recorded. Any code other
            // than RESULT_OK is logged as a failure.
            if (resultCode == RESULT_CANCELED) {
                FileLogger.debug("User declined to update app")
                UpdateChecker.instance.recordUpdateDeclined()
                return
            } else if (resultCode != RESULT_OK) {
                FileLogger.error("Update flow failed! Result code: " + resultCode)
                return
            } else {
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reloads the prompt when EventBus reports a config change, while registered between onStart
     * and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppConfigUpdated(event: AppConfig.ConfigChangedEvent?) {
        syncPrompt!!.load()
    }

    /**
     * Runs before super.onCreate and before the layout setup, which reads the lateinit prefs in
     * setupPhoneLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppDependencies.inject(this)
        super.onCreate(savedInstanceState)

        checkBatteryOptimizationKill()
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // The package name decides the layout: an exact match gets the navigation-bar layout,
        // anything else the tab layout.
        if (TextUtils.equals("com.cylenex.autosync", this.packageName)) {
            setupPhoneLayout()
        } else {
            setupTabletLayout()
        }

        // Registered only after setup, so fragmentPager is normally already assigned when
        // preference callbacks arrive. onDestroy unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(this)

        AppStartupTracker.track(this)
        // syncPrompt must exist before any fab tap or later page change reaches its !! uses.
        this.syncPrompt = SyncPrompt.create()
        if (systemInfo.isPromptEnabled()) {
            syncPrompt!!.load()
        }

        val appUpdateManagerA = AppUpdateManagerFactory.create(this)
        this.appUpdateManager = appUpdateManagerA
        // The listener receives install states through onStateUpdate until onDestroy unregisters
        // it.
        appUpdateManagerA.registerListener(this)
        this.permissionHandler = StoragePermissionHelper(this)
    }

    override fun onDestroy() {
        this.appUpdateManager.unregisterListener(this)
        this.prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId == ViewIds.menu_sync_now) {
            startSyncOrPrompt()
            return true
        }
        if (itemId == ViewIds.menu_settings) {
            startActivity(Intent(this, SettingsActivity::class.java))
            return true
        }
        if (itemId == ViewIds.menu_support) {
            // Starts the support screen through the fragment's companion with a null argument.
            SettingsSupportFragment.Companion(null).start(this)
            return true
        }
        if (itemId == ViewIds.menu_upgrade) {
            AppDialogs.instance.startUpgradeActivity(this)
            return true
        }
        // A failure to start the license screen is logged instead of crashing, and the item still
        // counts as handled.
        if (itemId == ViewIds.menu_purchase_license) {
            try {
                startActivity(Intent(this, PurchaseLicenseActivity::class.java))
            } catch (e: Exception) {
                FileLogger.error("Can't open license activity", e)
            }
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestFocusSyncHistoryTab(event: SyncHistoryFocusEvent?) {
        val tablet = this.tabletBinding
        if (tablet != null) {
            tablet.fragmentPager.setCurrentItem(1, true)
        } else {
            val phone = this.phoneBinding
            // On the navigation-bar layout, setting selectedItemId runs the attached listener and
            // so onNavigationItemSelected, which moves to page 1. The scroll below then applies to
            // the history list.
            val bottomNav: NavigationBarView = if (phone!!.bottomNav.visibility == 0) phone.bottomNav else phone.navRail
            bottomNav.selectedItemId = ViewIds.nav_sync_history
        }
        syncEventFragment.scrollToTop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper sees the result after the base class, and then the schedule is refreshed,
        // since a grant may change which sync conditions can be monitored.
        permissionHandler!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
    }

    override fun onResume() {
        super.onResume()

        // A licensed app whose tab adapter still has 4 pages was built while unlicensed. The
        // upgrade dialog is shown and the rest of resume is skipped.
        if (systemInfo.isLicensed() && tabletBinding != null && tabletBinding!!.fragmentPager.getAdapter() != null && tabletBinding!!.fragmentPager.getAdapter()!!.getItemCount() == 4) {
            AppDialogs.instance.showErrorDialog(this, getString(StringResources.upgrade_detected_message))
            return
        }

        logVpnUsage()
        NotificationHelper.cancelSyncNotifications()

        // Marks the app visible before reload so the reloaded state and its listeners see the
        // foreground flag.
        syncState.setAppVisible(true)
        syncState.reload()

        // When uninstall is required, a non-cancelable dialog offers only the uninstall action,
        // which opens the system delete screen for this package and finishes the activity.
        if (syncState.isUninstallRequired) {
            AlertDialog.Builder(this)
                .setTitle(StringResources.uninstall_title)
                .setMessage(StringResources.uninstall_message)
                .setPositiveButton(StringResources.uninstall_button) { _, _ ->
                    val intent = Intent("android.intent.action.DELETE")
                    intent.data = Uri.parse("package:" + this.packageName)
                    this.startActivity(intent)
                    this.finish()
                }.setCancelable(false).show()
            return
        }

        // The navigation layout sets its title when a page is selected.
        if (this.phoneBinding == null) {
            // Only the tab layout needs a title here; the navigation layout sets its own on page
            // selection.
            setTitle(systemInfo.getAppName())
        }

        if (systemInfo.isPromptEnabled()) {
            syncPrompt!!.load()
        }

        updateSyncActionButtons()

        // With storage access granted, a leftover permission dialog is closed and the optimization
        // dialog takes its turn. Its dismiss callback clears the field so the chain below can run
        // on a later resume.
        if (StoragePermissionHelper.helper.hasStoragePermissions()) {
            val dialog = this.permissionDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            this.permissionDialog = null
            this.optimizationDialog = OptimizationDialog.show(this) { _ ->
                optimizationDialog = null
            }
        } else {
            val dialog2 = this.permissionDialog
            if (dialog2 == null || !dialog2.isShowing) {
                // Without storage access, a new permission dialog is shown only if none is
                // currently visible, avoiding stacked dialogs across resumes.
                this.permissionDialog = permissionHandler!!.showPermissionDialog()
            }
        }

        // Clears two notifications by their fixed ids.
        NotificationHelper.cancelNotification(213)
        NotificationHelper.cancelNotification(214)

        // The return value is ignored. Only a shown location-service prompt sets
        // locationServiceDialog and so blocks the step below; a plain permission request does not.
        requestPermissionsToAccessWifiName()

        // Any of these dialogs still pending defers the first sync, snackbar, trial notice, review
        // request and schedule check to a later resume.
        if (permissionDialog == null &&
            this.optimizationDialog == null &&
            this.locationServiceDialog == null &&
            this.pendingDialog == null
        ) {
            // A lastEndTime of 0 means no sync has completed yet. In that case the first sync is
            // started instead of showing a snackbar, trial notice or review request.
            if (syncState.lastEndTime == 0L && FolderPair.getConnectedPairs().isNotEmpty() && SyncConditions.isAutosyncEnabled()) {
                // No sync has run yet: start one right away.
                AppUtils.startManualSync(this, null, null)
            } else if (!showSnackbarIfNeeded()) {
                // The trial notice wins over the review request; review is only tried when no
                // notice was shown.
                if (!FreeTrialNotifier.INSTANCE.maybeShowTrialNotice(this)) {
                    requestAppReview()
                }
            }

            SyncScheduler.checkMonitoringAndUpdateScheduleAsync()
        }

        // Refreshes the status page account info on every resume that gets this far.
        statusFragment.refreshAccountInfo(this)

        // Folder validation runs on the background executor, off the main thread.
        BackgroundExecutor.execute {
            folderPairsFragment.validateFolderExistence()
        }
    }

    /**
     * Reacts only to the swipe and folder keys; other keys are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "PREF_SWIPE_TO_SWITCH_TAB" -> {
                // Guards the lateinit pager against a change that arrives before a layout was
                // built.
                if (this::fragmentPager.isInitialized) {
                    val enabled = prefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false)
                    fragmentPager.setUserInputEnabled(enabled)
                }
            }
            "PREF_SYNC_FOLDERS" -> updateSyncActionButtons()
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

        // First run goes to setup, and no accounts goes to login. Both finish this activity.
        // EventBus is already registered, and onStop unregisters it.
        if (settings.isFirstTime()) {
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }

        if (RemoteAccount.count() == 0) {
            startActivity(Intent(this, AppDialogs.instance.loginActivityClass))
            finish()
            return
        }

        // Restores fab and live-update state for the page shown, since onStop turned live updates
        // off.
        updateSyncEventVisibility()
        updateActionButtonVisibility()

        if (UpdateChecker.instance.isNewerVersionAvailable()) {
            // The update flow is started only when forced, or when an update is available and the
            // checker says to prompt.
            if (UpdateChecker.instance.isForceUpdate() || (UpdateChecker.instance.isUpdateAvailable() && UpdateChecker.instance.shouldPromptUpdate())) {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                    if (appUpdateInfo.installStatus() == 11) {
                        showUpdateSnackbar()
                    }

                    // A forced update requests type 1 and otherwise type 0. The flow starts only
                    // when availability is 2 and that type is allowed.
                    val updateType = if (UpdateChecker.instance.isForceUpdate()) 1 else 0
                    if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                        startAppUpdateFlow(appUpdateInfo, updateType)
                    }
                }
            }
        }
    }

    override fun onStop() {
        // Live updates stop before unregistering, mirroring updateSyncEventVisibility in onStart.
        syncEventFragment.setLiveUpdates(false)
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Each sync start or stop swaps the primary and secondary fabs on pages 0 and 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(event: SyncState.SyncStateChangeEvent?) {
        updateActionButtonVisibility()
    }

    /**
     * Any purchase event delivered on the bus shows the upgrade-detected dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeDetectedEvent(event: BillingManager.PurchaseBase?) {
        AppDialogs.instance.showErrorDialog(this, getString(StringResources.upgrade_detected_message))
    }

    /**
     * Pager adapter over a list of fragments added in page order.
     */
    private class FragmentTabAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * Holds the fragment instances themselves. createFragment returns them rather than
         * building new ones, which keeps the lazy fragment fields and the pages the same objects.
         */
        private val fragments: MutableList<Fragment> = mutableListOf()

        override fun getItemCount(): Int {
            return this.fragments.size
        }

        override fun createFragment(i: Int): Fragment {
            return getFragmentAt(i)
        }

        fun addFragment(fragment: Fragment) {
            this.fragments.add(fragment)
        }

        /**
         * An index past the list size throws. logScreenView and createFragment only pass indices
         * within getItemCount.
         */
        fun getFragmentAt(i: Int): Fragment {
            return this.fragments.get(i)
        }
    }

    companion object {
        /**
         * 6 hours, or 21,600,000 ms, between repeated location prompts.
         */
        private val REPROMPT_INTERVAL_MS: Long = TimeUnit.HOURS.toMillis(6)
    }
}
