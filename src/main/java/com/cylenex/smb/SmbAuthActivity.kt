/*
 * Collects an SMB server, path, domain, username and password from a form, checks the server and
 * username, runs the login on a shared background queue and reports the outcome back through
 * EventBus. onCreate builds the form, prefills it from a stored account when the intent names one,
 * and registers for events. doConnectAccount reads the fields and enqueues connectInBackground.
 * onAccountConnectEvent runs on the main thread and either returns the entered values and
 * finishes, or shows the error and restores the connect button. The five string fields are written
 * on the UI thread before the enqueue and read later by the background call.
 */
package com.cylenex.smb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.sync.remote.AuthRemoteException
import com.cylenex.autosync.sync.remote.RemoteAccount
import com.cylenex.autosync.sync.remote.RemoteAuthenticator
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.util.AppInfo
import com.cylenex.autosync.util.FileUtils
import com.cylenex.autosync.util.SharedQueue
import com.cylenex.autosync.util.TemplateBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.core.SmbAuthBinding
import app.core.StringChecks

class SmbAuthActivity : BaseActivity() {
    companion object

    protected lateinit var systemInfo: AppInfo

    private lateinit var binding: SmbAuthBinding
    private lateinit var remoteAccount: SmbAccount
    private lateinit var remoteConnection: SmbConnection
    private lateinit var authenticator: RemoteAuthenticator
    /**
     * Handle from startAuthentication when a connect begins; it is handed back to
     * restoreAuthentication on failure.
     */
    private var pendingAuth: RemoteAuthenticator.AuthHandle? = null

    /**
     * Set by doConnectAccount; connectInBackground logs in with them and the success branch copies
     * them into the result intent.
     */
    private var server: String = ""
    private var path: String = ""
    private var domain: String = ""
    private var username: String = ""
    private var password: String = ""

    /**
     * fieldError is true only for CantListSharesAuthRemoteException, which makes the handler flag
     * the path field.
     */
    class AccountConnectEvent(
        val success: Boolean,
        val errorMessage: String? = null,
        val fieldError: Boolean = false
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = systemInfo.editionName

        binding = inflateAndSetContentView(R.layout.smb_auth_activity) as SmbAuthBinding

        binding.introText.text = TemplateBuilder.from(this, R.string.text_tap_connect)
            .put("cloud_name", "SMB")
            .format()

        /**
         * One watcher is shared by all five inputs, so any edit hides the last error text and
         * clears the field errors that validation or a failed login can set.
         */
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                binding.errorText.visibility = View.INVISIBLE
                binding.serverInputLayout.error = null
                binding.pathInputLayout.error = null
                binding.usernameInputLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        binding.serverEditText.addTextChangedListener(watcher)
        binding.pathEditText.addTextChangedListener(watcher)
        binding.domainEditText.addTextChangedListener(watcher)
        binding.usernameEditText.addTextChangedListener(watcher)
        binding.passwordEditText.addTextChangedListener(watcher)

        val accountId = intent?.getStringExtra("currentAccountId")
        if (accountId != null) {
            // If no stored account has this id, or it is not an SmbAccount, a new SmbAccount fills
            // the form instead.
            remoteAccount = RemoteAccount.getRemoteAccounts().find {
                it.accountId == accountId
            } as? SmbAccount ?: SmbAccount()

            binding.serverEditText.setText(remoteAccount.server)
            binding.pathEditText.setText(remoteAccount.path)
            binding.domainEditText.setText(remoteAccount.domain)
            binding.usernameEditText.setText(remoteAccount.username)
            // An account that already has a userId keeps its server, path and username locked, so
            // only domain and password can be edited.
            if (!StringChecks.isEmpty(remoteAccount.userId)) {
                binding.serverEditText.isEnabled = false
                binding.pathEditText.isEnabled = false
                binding.usernameEditText.isEnabled = false
            }
        } else {
            remoteAccount = SmbAccount()
        }

        remoteConnection = remoteAccount.remoteConnection
        authenticator = SmbLoginFlow(this, remoteAccount)

        /**
         * Registration has to happen before any connect, or the posted AccountConnectEvent would
         * reach no subscriber; onDestroy unregisters.
         */
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the SharedQueue thread and turns each caught exception into a failure event; a plain
     * RemoteException carries no message, so the handler shows the generic failure text.
     */
    private fun connectInBackground(activity: SmbAuthActivity) {
        try {
            activity.remoteConnection.login(
                activity.server, activity.path,
                activity.username, activity.password, activity.domain
            )
            EventBus.getDefault().post(AccountConnectEvent(true))
        } catch (ex: CantListSharesAuthRemoteException) {
            EventBus.getDefault().post(AccountConnectEvent(false, ex.localizedMessage, true))
        } catch (ex: AuthRemoteException) {
            EventBus.getDefault().post(AccountConnectEvent(false, ex.localizedMessage))
        } catch (ex: RemoteException) {
            EventBus.getDefault().post(AccountConnectEvent(false))
        }
    }

    fun doConnectAccount(v: View) {
        // Server, path and domain are trimmed, so "  host  " becomes "host"; the password is kept
        // exactly as typed, spaces included.
        server = binding.serverEditText.text?.trim().toString().trim()
        path = binding.pathEditText.text?.trim().toString().trim()
        domain = binding.domainEditText.text?.trim().toString().trim()
        username = binding.usernameEditText.text?.trim().toString()
        password = binding.passwordEditText.text.toString()

        // Only server and username are required; an empty path or domain is passed on. A failed
        // check sets that field's error and returns before any connection work starts.
        if (server == "") {
            binding.serverInputLayout.error = getString(R.string.error_server_empty)
            return
        }
        if (username == "") {
            binding.usernameInputLayout.error = getString(R.string.error_username_empty)
            return
        }

        // The busy state is shown before enqueueing, and the handle is kept so a failure can
        // restore the button.
        pendingAuth = authenticator.startAuthentication(binding.connectButton)
        binding.progressBar.visibility = View.VISIBLE
        binding.errorText.visibility = View.INVISIBLE

        SharedQueue.enqueue { connectInBackground(this) }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so views can be changed here even
     * though it was posted from the queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnectEvent(event: AccountConnectEvent) {
        if (event.success) {
            FileUtils.trackEvent("login-success")
            authenticator.authenticationSucceeded()

            // The caller receives the entered values, including the password, as RESULT_OK extras.
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra("server", server)
                    .putExtra("path", path)
                    .putExtra("domain", domain)
                    .putExtra("username", username)
                    .putExtra("password", password)
            )
            finish()
        } else {
            FileUtils.trackEvent("login-fail")
            authenticator.authenticationFailed()
            binding.progressBar.visibility = View.INVISIBLE
            // A null message, as from the RemoteException branch, falls back to the generic
            // login-failed string.
            binding.errorText.text = event.errorMessage ?: getString(R.string.message_account_login_failed)
            binding.errorText.visibility = View.VISIBLE

            // When shares cannot be listed, the path field is relabelled and marked with a
            // specific error.
            if (event.fieldError) {
                binding.pathInputLayout.hint = getString(R.string.text_server_path_field)
                binding.pathInputLayout.error = getString(R.string.error_path_cant_list_shares)
            }

            // Reuses the handle stored in doConnectAccount to put the connect button back.
            authenticator.restoreAuthentication(binding.connectButton, pendingAuth)
        }
    }
}
