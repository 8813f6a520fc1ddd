/*
 * Hosts the status screen, which stacks the folder pair, recent changes and account cards and
 * keeps them current. Dependencies are injected on attach. Listeners come and go in pairs: the
 * EventBus subscription from onStart to onStop, and the preference listener from onResume to
 * onPause. Each event refreshes only the cards it affects, while onResume refreshes all three.
 * refreshAccountInfo checks accounts in the background and posts a revoked event that comes back
 * here to update the account card.
 */
package com.cylenex.autosync.status

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.sync.SyncItemDb
import com.cylenex.autosync.sync.SyncState
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.core.AppDependencies
import app.core.AccountLogoutEvent as EmptyHolder2
import app.core.FileLogger
import com.cylenex.autosync.app.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.core.LoggerHolder
import app.core.MenuInvalidator
import app.core.MenuResources
import app.core.RemoteAccount
import app.core.RemoteAccountRevokedEvent
import app.core.StatusFragmentBinding
import app.core.StringResources
import app.core.SystemInfo
import app.core.ViewIds
import kotlinx.coroutines.Dispatchers

class StatusFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Must run before onResume and menu creation read prefs and systemInfo.
        AppDependencies.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StatusFragmentBinding.inflate(inflater, container, false)
        binding.scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { view, i, i2, i3, i4 ->
            onScrollChanged(view, i, i2, i3, i4)
        })
        return binding.scrollView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpMenu()
    }

    override fun onStart() {
        super.onStart()

        // A second register call would make EventBus throw, so a duplicate is reported to
        // Crashlytics and the existing registration is kept.
        if (EventBus.getDefault().isRegistered(this)) {
            Firebase.crashlytics.recordException(
                IllegalStateException("Can't register same object as EventBus subscriber twice")
            )
        } else {
            EventBus.getDefault().register(this)
        }

        MenuInvalidator.invalidate(menuItem)
    }

    override fun onResume() {
        super.onResume()
        binding.adView.resume()

        // On a corrupted sync database a non-cancelable dialog asks for a restart, and the logger
        // is handed a callback that calls killProcess.
        if (SyncItemDb.isCorrupted()) {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(StringResources.title_restart_required)
                .setMessage(StringResources.message_restart_required)
                .setPositiveButton(StringResources.label_ok, null)
                .setCancelable(false)
                .show()

            LoggerHolder.INSTANCE.configure { killProcess() }
        }

        // Removed again in onPause; refreshViews then catches up on anything missed while paused.
        prefs.registerOnSharedPreferenceChangeListener(this)
        refreshViews()
    }

    override fun onPause() {
        binding.adView.pause()
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // The binding is set only in onCreateView, which may never have run.
        if (::binding.isInitialized) {
            binding.adView.destroy()
        }
        super.onDestroy()
    }

    private fun setUpMenu() {
        val menuHost = requireActivity()

        // Tied to the view lifecycle at RESUMED, so the items show only while this view is
        // resumed, and the provider is removed along with the view.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.clear()
                menuInflater.inflate(MenuResources.menu_status, menu)

                menuItem = menu.findItem(ViewIds.sync_start_stop)
                MenuInvalidator.invalidate(menuItem)

                // Pro version hides this item
                if (systemInfo.isLicensed) {
                    menu.removeItem(ViewIds.upgrade)
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false leaves every item selection to other handlers.
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun refreshViews() {
        binding.folderPairsView.refresh()
        binding.recentChangesView.refresh()
        binding.accountInfoView.refresh()
    }

    private fun killProcess() {
        try {
            // Waits 5 seconds first; an interruption only cuts the wait short.
            Thread.sleep(5000)
        } catch (e: InterruptedException) {
            // Ignore interruption
        }

        // Signal 9 is SIGKILL, so the app's own process ends at once with no cleanup callbacks.
        Process.sendSignal(Process.myPid(), 9)
    }

    // Shrink the buttons when scrolling down, extend them when scrolling up or back at the top
    private fun onScrollChanged(view: View, i: Int, i2: Int, i3: Int, i4: Int) {
        // i2 is the new vertical scroll position and i4 the old one. Moves of 10 pixels or less
        // are ignored: 100 to 115 shrinks, 100 to 95 does nothing, 100 to 85 extends.
        if (i2 > i4 + 10) {
            fabPrimary?.let { if (it.isExtended) it.shrink() }
            fabSecondary?.let { if (it.isExtended) it.shrink() }
        }

        if (i2 < i4 - 10) {
            fabPrimary?.let { if (!it.isExtended) it.extend() }
            fabSecondary?.let { if (!it.isExtended) it.extend() }
        }

        // Reaching the very top always extends, even after a small final step.
        if (i2 == 0) {
            fabPrimary?.let { if (!it.isExtended) it.extend() }
            fabSecondary?.let { if (!it.isExtended) it.extend() }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Only the folder list key matters; any other key, or null, is ignored.
        if (key == "PREF_SYNC_FOLDERS") {
            binding.folderPairsView.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppConfigUpdated(event: AppConfig.ConfigChangedEvent) {
        binding.folderPairsView.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStateChanged(syncState: SyncState) {
        // Account info is not refreshed on sync state changes.
        binding.folderPairsView.refresh()
        binding.recentChangesView.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(event: SyncState.SyncStateChangeEvent) {
        MenuInvalidator.invalidate(menuItem)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteAccountUpdated(event: EmptyHolder2) {
        binding.accountInfoView.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteAccountUpdated(event: RemoteAccountRevokedEvent) {
        binding.accountInfoView.refresh()
    }

    /**
     * Launches one coroutine per account with credentials on the activity's lifecycle scope,
     * running on the IO dispatcher, so the work stops if that activity is destroyed. A connected
     * account that supports sync has its info fetched. Any other account has its token cleared and
     * saved and its settings disconnected, and a revoked event is posted; onRemoteAccountUpdated
     * handles that event on the main thread while subscribed. An exception is logged by message
     * and ends only that account's check.
     */
    fun refreshAccountInfo(activity: BaseActivity) {
        for (account in RemoteAccount.getAccounts()) {
            if (!account.hasCredentials()) continue

            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val settings = account.createSettings()
                        if (settings.isConnected && settings.supportsSync()) {
                            account.fetchAccountInfo()
                        } else {
                            FileLogger.error("User probably revoked app access: {}", account.displayName)
                            account.clearAuthToken()
                            account.save()
                            settings.disconnect()
                            EventBus.getDefault().post(RemoteAccountRevokedEvent(account))
                        }
                    } catch (e: Exception) {
                        FileLogger.error("Error fetching account info: {}", e.message)
                    }
                }
            }
        }
    }

    fun scrollToTop() {
        if (::binding.isInitialized) {
            binding.scrollView.smoothScrollTo(0, 0, 500)
        }
    }

    private lateinit var binding: StatusFragmentBinding

    //  Cache for the Main menu item (sync Start/Stop)
    private var menuItem: MenuItem? = null

    @JvmField
    var activity: Activity? = null

    /**
     * Null values are skipped by onScrollChanged.
     */
    var fabPrimary: ExtendedFloatingActionButton? = null
    var fabSecondary: ExtendedFloatingActionButton? = null

    @Inject lateinit var prefs: SharedPreferences
    @Inject lateinit var systemInfo: SystemInfo
}
