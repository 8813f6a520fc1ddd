/*
 * Sets up a setup screen with a connect button and a privacy-policy link. Starting the connect
 * step logs an analytics event and launches ConnectAccountActivity. A successful result is
 * broadcast as an AccountAddedEvent on the default EventBus, so the fragment itself does not
 * handle the new account.
 */
package com.cylenex.autosync.setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.StringResources
import app.core.AccountAddedEvent
import com.cylenex.autosync.app.UpgradeUtils
import com.cylenex.autosync.settings.ConnectAccountActivity
import app.core.AppUtils
import org.greenrobot.eventbus.EventBus
import app.core.ConfirmDialogBinding
import androidx.core.text.HtmlCompat

class SetupConnectFragment : Fragment() {
    /**
     * Assigned only in onCreateView, so reading it earlier throws.
     */
    private lateinit var binding: ConfirmDialogBinding

    fun openConnectAccount() {
        AppUtils.logAnalyticsEvent("setup-connect")
        val intent = Intent(context, ConnectAccountActivity::class.java)
        // Request code 101 must match the check in onActivityResult.
        startActivityForResult(intent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A canceled or failed result for request 101 falls through to super, just as other
        // request codes do.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(AccountAddedEvent())
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ConfirmDialogBinding.inflate(inflater, container, false)

        // Hands this fragment to the binding so layout expressions can reach its public members.
        binding.state = this

        binding.positiveButton.setText(StringResources.cloud_connect)
        binding.messageView.setText(
            HtmlCompat.fromHtml(
                String.format(
                    "<a href=\"%s\">%s</a>",
                    UpgradeUtils.getPrivacyText(), getString(StringResources.msg_click_privacy_policy)
                ),
                0
            )
        )
        // Without LinkMovementMethod the link text would not respond to taps.
        binding.messageView.movementMethod = LinkMovementMethod.getInstance()

        return binding.root
    }

    companion object
}
