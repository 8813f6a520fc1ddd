/*
 * Each button leads to an event on the default EventBus. The test and skip buttons post theirs at
 * once, while the own-pair button opens FolderPairEditActivity and posts OwnFolderPairCreatedEvent
 * only after the returned pair is saved. The result launcher is registered as a property, so it
 * exists before the fragment is created, as the Activity Result API requires.
 */
package com.cylenex.autosync.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.Fragment
import android.content.Intent
import app.core.LayoutIds
import app.core.ViewIds
import com.cylenex.autosync.folderpair.FolderPairEditActivity
import com.cylenex.autosync.sync.FolderPair
import org.greenrobot.eventbus.EventBus

/**
 * Setup step that offers a test folder pair, the user's own folder pair, or skipping; each choice is an event
 * for SetupActivity.
 */
class FolderPairOptionsFragment : Fragment() {
    class TestFolderPairRequestEvent
    class OwnFolderPairCreatedEvent
    class SkipFolderPairEvent

    // The editor answers 101 with the new pair as JSON, as it does for the folder pairs list.
    private val editFolderPairLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        val pair = if (result.resultCode == 101) FolderPair.parseFolderPair(result.data?.getStringExtra("folderPair")) else null
        if (pair != null) {
            // The new pair is appended to the connected pairs, and the whole list is saved before
            // the event goes out.
            FolderPair.savePairs(FolderPair.getConnectedPairs() + pair)
            EventBus.getDefault().post(OwnFolderPairCreatedEvent())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.setupSyncPairFragment, container, false)
        view.findViewById<View>(ViewIds.testPairButton).setOnClickListener { EventBus.getDefault().post(TestFolderPairRequestEvent()) }
        view.findViewById<View>(ViewIds.ownPairButton).setOnClickListener {
            editFolderPairLauncher.launch(Intent(context, FolderPairEditActivity::class.java))
        }
        view.findViewById<View>(ViewIds.skipButton).setOnClickListener { EventBus.getDefault().post(SkipFolderPairEvent()) }
        return view
    }
}
