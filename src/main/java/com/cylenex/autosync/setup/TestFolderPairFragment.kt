/*
 * Shows the setup step that creates a test folder pair and reports the outcome. When the fragment
 * is first created (no saved state), it hands the creation to BackgroundExecutor. The background
 * work makes a folder on external storage and a remote folder with the same name on the first
 * RemoteAccount. It then appends an enabled FolderPair to the saved pairs and posts
 * TestFolderPairCreatedEvent, whether or not that worked. The fragment is registered on the
 * default EventBus between onStart and onStop, and it handles that event on the main thread by
 * swapping its progress bar for a message and the done button.
 */
package com.cylenex.autosync.setup

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.BackgroundExecutor
import app.core.FileLogger
import app.core.LayoutIds
import app.core.RemoteAccount
import app.core.StringResources
import app.core.StringTemplate
import app.core.ViewIds
import com.cylenex.autosync.sync.FolderPair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Setup step that creates the test folder pair; TestSetupDoneEvent tells SetupActivity that setup is done.
 */
class TestFolderPairFragment : Fragment() {
    /**
     * created is true only when every step of the creation finished without throwing.
     */
    class TestFolderPairCreatedEvent(val created: Boolean)
    class TestSetupDoneEvent

    private lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(LayoutIds.setupTestSyncPairFragment, container, false)
        root.findViewById<View>(ViewIds.doneButton).setOnClickListener { EventBus.getDefault().post(TestSetupDoneEvent()) }
        // After a recreation savedInstanceState is non-null, so the pair is not created a second
        // time.
        if (savedInstanceState == null) {
            // The name is resolved here on the main thread; the background task uses only its two
            // arguments.
            val name = getString(StringResources.setup_test_folder_name)
            // Setup must already have saved an account: the !! throws here on the main thread when
            // first() returns null, before any background work starts.
            val account = RemoteAccount.first()!!
            BackgroundExecutor.execute { createTestFolderPair(account, name) }
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * A folder of the same name on the device and on the server, synced both ways. The event tells
     * whether it was created.
     */
    private fun createTestFolderPair(account: RemoteAccount, name: String) {
        var created = false
        try {
            val localFolder = File(Environment.getExternalStorageDirectory(), name)
            // The result of mkdirs is not checked, so a folder that already exists is fine.
            localFolder.mkdirs()
            // A server failure throws here, which skips saving the pair and leaves created false.
            account.createSettings().createFolder("/$name")
            val pair = FolderPair(account)
            pair.localFolder = localFolder.path
            pair.remoteFolder = "/$name"
            pair.isEnabled = true
            // The new pair is added after the existing connected pairs, and the whole list is
            // saved.
            FolderPair.savePairs(FolderPair.getConnectedPairs() + pair)
            created = true
        } catch (e: Exception) {
            FileLogger.error("Can't create the test folder pair", e)
        }
        // The event is posted in both outcomes, so the screen leaves its progress state either
        // way.
        EventBus.getDefault().post(TestFolderPairCreatedEvent(created))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTestFolderPairCreated(event: TestFolderPairCreatedEvent) {
        root.findViewById<View>(ViewIds.progressBar).visibility = View.GONE
        // On success the template's folder placeholder is filled with the same folder name the
        // pair was created under.
        root.findViewById<TextView>(ViewIds.messageView).text = if (event.created) StringTemplate.from(requireContext(), StringResources.setup_test_pair_created)
            .put("folder", getString(StringResources.setup_test_folder_name)).format() else getString(StringResources.folder_creation_failed)
        root.findViewById<View>(ViewIds.doneButton).visibility = View.VISIBLE
    }
}
