/*
 * Collects FTP server settings and credentials from a form, checks that a server and username are
 * present, then tests the connection on the shared background queue. The outcome returns to the
 * main thread as an AccountConnectEvent posted through EventBus. On success, the entered settings
 * go back to the caller as the activity result and the activity finishes. On failure, an error is
 * shown and the auth session ends. onCreate must run before any connect attempt: it builds the
 * binding and prefills from an existing account, creates the connection and authenticator, and
 * registers for events, which onDestroy undoes.
 */
package com.cylenex.ftp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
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
import app.core.FtpAuthActivityBinding
import app.core.StringHelper

class FtpAuthActivity : BaseActivity() {

    private lateinit var remoteAccount: FtpAccount
    private lateinit var binding: FtpAuthActivityBinding
    protected lateinit var systemInfo: AppInfo

    private lateinit var remoteConnection: FtpConnection
    private lateinit var authenticator: RemoteAuthenticator

    /**
     * Handle from beginAuth, stays null until the first validated attempt and is passed back to
     * endAuth on failure.
     */
    private var authSession: RemoteAuthenticator.AuthHandle? = null

    /**
     * Snapshot of the form taken at the last connect attempt; the event handler builds the result
     * from these fields rather than the live inputs.
     */
    private var server = ""
    private var encryption = 0
    private var port = 0
    private var path = ""
    private var username = ""
    private var password = ""

    fun doConnectAccount(view: View) {
        server = binding.serverInput.text?.trim().toString().trim()
        encryption = binding.encryptionSpinner.selectedItemPosition
        // A blank or non-numeric port becomes 0; for example, "21a" gives 0.
        port = binding.portInput.text?.trim().toString().trim().toIntOrNull() ?: 0
        // Outer slashes are dropped; for example, " /pub/files/ " trims to "/pub/files/" and then
        // to "pub/files".
        path = binding.pathInput.text?.trim()?.trim('/').toString()
        username = binding.usernameInput.text?.trim().toString()
        // The password is not trimmed, so any spaces stay part of it.
        password = binding.passwordInput.text.toString()

        // Validation stops at the first missing field, and its error is cleared by the text
        // watcher on the next edit.
        if (server == "") {
            binding.serverLayout.error = getString(R.string.error_server_name)
            return
        }

        if (username == "") {
            binding.usernameLayout.error = getString(R.string.error_username)
            return
        }

        // The session begins only after validation, so the early returns leave none open.
        authSession = authenticator.beginAuth(binding.connectButton)

        binding.progressBar.visibility = View.VISIBLE
        binding.errorText.visibility = View.INVISIBLE

        // The connection runs off the main thread, so its outcome is posted as an event instead of
        // touching views here.
        SharedQueue.enqueue {
            try {
                remoteConnection.connect(server, port, path, encryption, username, password)
                EventBus.getDefault().post(AccountConnectEvent(true))
            } catch (ex: AuthRemoteException) {
                EventBus.getDefault().post(AccountConnectEvent(false, ex.localizedMessage))
            } catch (ex: RemoteException) {
                EventBus.getDefault().post(AccountConnectEvent(false))
            }
        }
    }

    /**
     * Delivered on the main thread so the views can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnectEvent(event: AccountConnectEvent) {
        if (event.success) {
            FileUtils.trackEvent("login-success")
            authenticator.onAuthSuccess()
            val result = Intent()
                .putExtra("server", server)
                .putExtra("encryption", encryption)
                .putExtra("port", port)
                .putExtra("path", path)
                .putExtra("username", username)
                .putExtra("password", password)
            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            FileUtils.trackEvent("login-fail")
            authenticator.onAuthFailure()

            binding.progressBar.visibility = View.INVISIBLE
            binding.errorText.text = event.errorMessage ?: getString(R.string.message_account_login_failed)
            binding.errorText.visibility = View.VISIBLE
            // Only the failure path ends the session and re-enables retrying; success finishes the
            // activity instead.
            authenticator.endAuth(binding.connectButton, authSession)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(systemInfo.editionName)

        binding = inflateAndSetContentView(R.layout.ftp_auth_activity) as FtpAuthActivityBinding
        binding.promptText.text = TemplateBuilder.from(this, R.string.label_auth_with_cloud).put("cloud_name", "FTP").format()

        val adapter = ArrayAdapter.createFromResource(this, R.array.displayFtpEncryptions, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.encryptionSpinner.setAdapter(adapter)

        // One watcher is shared by all five inputs, so any edit hides the error text and clears
        // both field errors.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                binding.errorText.visibility = View.INVISIBLE
                binding.serverLayout.error = null
                binding.usernameLayout.error = null
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }

        binding.serverInput.addTextChangedListener(textWatcher)
        binding.portInput.addTextChangedListener(textWatcher)
        binding.pathInput.addTextChangedListener(textWatcher)
        binding.usernameInput.addTextChangedListener(textWatcher)
        binding.passwordInput.addTextChangedListener(textWatcher)

        val currentAccountId = intent?.getStringExtra("currentAccountId")
        if (currentAccountId != null) {
            // An unknown id or a non-FTP account falls back to a blank FtpAccount.
            remoteAccount = RemoteAccount.getRemoteAccounts().find { it.id == currentAccountId } as? FtpAccount ?: FtpAccount()
            binding.serverInput.setText(remoteAccount.server)
            // A port of 0 or below shows as an empty field, matching the 0 that doConnectAccount
            // stores for a blank port.
            if (remoteAccount.port > 0) {
                binding.portInput.setText(remoteAccount.port.toString())
            } else {
                binding.portInput.setText(null)
            }
            binding.pathInput.setText(remoteAccount.path)
            binding.usernameInput.setText(remoteAccount.username)
            binding.encryptionSpinner.setSelection(remoteAccount.encryption)

            // For an account that already has a server, the server and username are locked, so
            // only the other fields can be changed.
            if (!StringHelper.isEmpty(remoteAccount.server)) {
                binding.serverInput.isEnabled = false
                binding.usernameInput.isEnabled = false
            }
        } else {
            remoteAccount = FtpAccount()
        }

        // Both lateinit fields are set here from the chosen account, before any click can reach
        // doConnectAccount.
        remoteConnection = remoteAccount.remoteConnection
        authenticator = FtpLoginHandler(this, remoteAccount)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A null errorMessage makes the handler show the default login-failed text.
     */
    class AccountConnectEvent(
        val success: Boolean,
        val errorMessage: String? = null
    )

    companion object
}
