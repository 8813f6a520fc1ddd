/*
 * Runs the first-run flow as a chain of step fragments swapped into the activity's content view,
 * each step started by an EventBus event. The activity is registered on the bus only between
 * onStart and onStop, so it does not receive events posted while it is stopped. Every path ends in
 * finishSetup, which clears the first-time flag, opens MainActivity and closes this screen.
 */
package com.cylenex.autosync.setup

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.core.AccountAddedEvent
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.StoragePermissionHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * First-run setup: the EULA, connecting the first account, then a test folder pair, the user's own
 * folder pair or none; then setup ends and the main screen opens.
 */
class SetupActivity : BaseActivity() {
    /**
     * Permission results are passed to this helper from onRequestPermissionsResult.
     */
    private val permissionHelper = StoragePermissionHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the current step
        // itself, and adding the first step again would reset the flow and show the EULA a second
        // time.
        if (savedInstanceState == null) {
            showStep(SetupConnectFragment())
            EulaDialog.showEulaDialog(this) { _, _ -> }
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private fun showStep(fragment: Fragment) {
        // replace, not add, so only one step fragment is in the content view at a time.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    private fun finishSetup() {
        settings.setFirstTime(false)
        startActivity(Intent(this, MainActivity::class.java))
        // finish() removes setup from the back stack, so Back from the main screen does not return
        // here.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The activity itself changes the step only in onStoragePermissionGranted, not here.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Each subscriber runs on the main thread because each one commits a fragment transaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnected(event: AccountAddedEvent) {
        showStep(CloudConnectedFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupFolderPair(event: CloudConnectedFragment.ContinueEvent) {
        showStep(FolderPairOptionsFragment())
    }

    /**
     * The test folder pair lives in shared storage, so storage access comes first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupTestSyncPair(event: FolderPairOptionsFragment.TestFolderPairRequestEvent) {
        // When access is missing, the step stays as it is until a PermissionsGrantedEvent arrives.
        if (StoragePermissionHelper.helper.hasStoragePermissions()) {
            showStep(TestFolderPairFragment())
        } else {
            permissionHelper.showPermissionDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoragePermissionGranted(event: StoragePermissionHelper.PermissionsGrantedEvent) {
        showStep(TestFolderPairFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupMyOwnFolderPair(event: FolderPairOptionsFragment.OwnFolderPairCreatedEvent) {
        // Three different events end setup the same way: creating an own pair, skipping, or
        // finishing the test pair.
        finishSetup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupSkipFolderPair(event: FolderPairOptionsFragment.SkipFolderPairEvent) {
        finishSetup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetupDone(event: TestFolderPairFragment.TestSetupDoneEvent) {
        finishSetup()
    }
}
