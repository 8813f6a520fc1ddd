/*
 * Inflates the connected-account layout and turns a tap on its continue button into a
 * ContinueEvent posted on the default EventBus. The fragment keeps no state and reaches its
 * listener only through that event.
 */
package com.cylenex.autosync.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.LayoutIds
import app.core.ViewIds
import org.greenrobot.eventbus.EventBus

/**
 * Setup step shown once an account is connected. Its event moves SetupActivity on to the folder pair step.
 */
class CloudConnectedFragment : Fragment() {
    /**
     * Carries no data; subscribers act on its type alone.
     */
    class ContinueEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutIds.setupAccountConnectedFragment, container, false)
        view.findViewById<View>(ViewIds.continueButton).setOnClickListener { EventBus.getDefault().post(ContinueEvent()) }
        return view
    }
}
