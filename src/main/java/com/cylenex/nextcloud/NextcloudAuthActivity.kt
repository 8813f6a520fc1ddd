/*
 * Collects a server URL, user name and password, checks them, and logs in through the account's
 * connection, returning the credentials to the caller on success. doConnectAccount validates the
 * fields, starts the authenticator's handle and enqueues loginAndPostResult on SharedQueue. That
 * method posts an AccountConnectEvent on EventBus, plus the certificate exception when it is the
 * failure's cause. Both subscribers run on the main thread: one finishes with RESULT_OK or resets
 * the form, and the other opens CertificateDialogHelper, whose accept callback calls
 * doConnectAccount again.
 */
package com.cylenex.nextcloud

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.brivivel.android.lib.common.network.CertificateCombinedException
import com.cylenex.autosync.app.BaseActivity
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
import app.core.Logger2
import com.cylenex.nextcloud.NextcloudAuthBinding
import app.core.StringUtils

class NextcloudAuthActivity : BaseActivity() {
    private lateinit var binding: NextcloudAuthBinding

    private lateinit var remoteAccount: NextcloudAccount
    private lateinit var remoteConnection: NextcloudConnection
    private lateinit var authenticator: RemoteAuthenticator
    /**
     * Holds the handle returned by startAuth so that a failed login can pass it back to
     * restoreState.
     */
    private var pendingConnection: RemoteAuthenticator.AuthHandle? = null
    protected lateinit var systemInfo: AppInfo
    private var serverUrl = ""  // server url in https://host format
    private var username = ""   // user name
    private var password = ""   // password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(systemInfo.getEditionName())

        binding = inflateAndSetContentView(R.layout.nextcloud_auth_activity) as NextcloudAuthBinding

        val cloudName = intent?.getStringExtra("cloudName")
        binding.title.text = TemplateBuilder.from(this, R.string.auth_activity_title)
            .put("cloud_name", cloudName)
            .format()

        // Listen to text field changes
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Any edit to any of the three fields clears the failure status and field errors left
            // by the previous attempt.
            override fun afterTextChanged(s: Editable) {
                binding.statusText.visibility = View.INVISIBLE
                binding.servertUrlLayout.error = null
                binding.usernameLayout.error = null
            }
        }
        binding.serverUrlEdit.addTextChangedListener(watcher)
        binding.usernameEdit.addTextChangedListener(watcher)
        binding.passwordEdit.addTextChangedListener(watcher)

        val currentAccountId = intent?.getStringExtra("currentAccountId")
        if (currentAccountId != null) {
            // An unknown account id, or a matching account that is not a NextcloudAccount, falls
            // back to a new empty NextcloudAccount.
            remoteAccount = RemoteAccount.getRemoteAccounts().firstOrNull { it.accountId == currentAccountId }
                as? NextcloudAccount ?: NextcloudAccount()
            binding.serverUrlEdit.setText(remoteAccount.serverUrl)
            binding.usernameEdit.setText(remoteAccount.userName)

            // Server and user of an existing account are fixed
            if (!StringUtils.isEmpty(remoteAccount.serverUrl)) {
                binding.serverUrlEdit.isEnabled = false
                binding.usernameEdit.isEnabled = false
            }
        } else {
            remoteAccount = NextcloudAccount()
        }

        // Both are derived from remoteAccount, so they must be set after the branch above has
        // assigned it.
        remoteConnection = remoteAccount.remoteConnection
        authenticator = NextcloudAuthHandler(this, remoteAccount)

        // Registering here is what lets the two subscriber methods below receive the events posted
        // by loginAndPostResult.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun doConnectAccount(view: View?) {
        serverUrl = binding.serverUrlEdit.text?.trim().toString().trimEnd('/')
        username = binding.usernameEdit.text?.trim().toString()
        password = binding.passwordEdit.text.toString()
        if (serverUrl == "") {
            binding.servertUrlLayout.error = getString(R.string.auth_message_url_missing)
            return
        }
        if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")) {
            binding.servertUrlLayout.error = getString(R.string.auth_message_missing_https)
            return
        }
        if (username == "") {
            binding.usernameLayout.error = getString(R.string.auth_message_username_missing)
            return
        }

        // The handle and the spinner are set up before queuing, so the failure handler has a
        // handle to restore and a progress bar to hide.
        pendingConnection = authenticator.startAuth(binding.activityRoot)
        binding.progressBar.visibility = View.VISIBLE
        binding.statusText.visibility = View.INVISIBLE
        // The queued work reads the serverUrl, username and password fields captured above, so
        // those must be assigned before it is enqueued.
        SharedQueue.enqueue { loginAndPostResult() }
    }

    private fun loginAndPostResult() {
        // Only RemoteException is caught; any other exception thrown by login propagates and no
        // event is posted.
        try {
            remoteConnection.login(serverUrl, username, password)
            EventBus.getDefault().post(AccountConnectEvent(true))
        } catch (ex: RemoteException) {
            Logger2.error("Login failed", ex)
            EventBus.getDefault().post(AccountConnectEvent(false))
            // Check if got self-signed certificate exception
            val cause = ex.cause
            // The certificate exception is posted in addition to the failure event, so the form is
            // reset and the trust dialog is also offered.
            if (cause is CertificateCombinedException) {
                EventBus.getDefault().post(cause)
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnectEvent(event: AccountConnectEvent) {
        if (event.success) {
            FileUtils.logEvent("login-success")
            // The authenticator is notified before the result is set and the activity finishes.
            authenticator.onAuthSuccess()
            val result = Intent()
                .putExtra("serverUrl", serverUrl)
                .putExtra("username", username)
                .putExtra("password", password)
            // The caller receives the same trimmed values that were used for the login.
            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            FileUtils.logEvent("login-fail")
            authenticator.onAuthFailure()
            binding.progressBar.visibility = View.INVISIBLE
            binding.statusText.setText(R.string.auth_status_failed)
            binding.statusText.visibility = View.VISIBLE
            // Passes the handle taken in doConnectAccount back to the authenticator, together with
            // the root view it was started on.
            authenticator.restoreState(binding.activityRoot, pendingConnection)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCertificateError(e: CertificateCombinedException) {
        val cert = e.serverCertificate
        CertificateDialogHelper.show(this, cert) {
            // The retry reads the edit fields again rather than reusing the stored values, so any
            // edits made while the dialog was open take effect.
            doConnectAccount(null)
        }
    }

    companion object

    /**
     * Carries only the login outcome; the credentials stay in the activity's fields.
     */
    class AccountConnectEvent(val success: Boolean)

}
