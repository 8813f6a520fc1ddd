package com.cylenex.autosync.setup

import androidx.fragment.app.Fragment

/**
 * Setup step that offers a test folder pair, the user's own folder pair, or skipping; each choice is an event
 * for SetupActivity.
 */
class FolderPairOptionsFragment : Fragment() {
    class TestFolderPairRequestEvent
    class OwnFolderPairCreatedEvent
    class SkipFolderPairEvent
}
