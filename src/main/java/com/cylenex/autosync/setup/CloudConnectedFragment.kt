package com.cylenex.autosync.setup

import androidx.fragment.app.Fragment

/**
 * Setup step shown once an account is connected. Its event moves SetupActivity on to the folder pair step.
 */
class CloudConnectedFragment : Fragment() {
    class ContinueEvent
}
