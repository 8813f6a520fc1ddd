package com.cylenex.autosync.setup

import androidx.fragment.app.Fragment

/**
 * Setup step that creates the test folder pair; TestSetupDoneEvent tells SetupActivity that setup is done.
 */
class TestFolderPairFragment : Fragment() {
    class TestFolderPairCreatedEvent
    class TestSetupDoneEvent
}
