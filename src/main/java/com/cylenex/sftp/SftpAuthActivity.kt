/*
 * Collects SFTP connection settings, tries a login in the background and hands the result back to
 * the calling screen. onCreate fills the form from a saved account when one is found and builds
 * the connection and authenticator from that account. It also registers with EventBus. When
 * doConnectAccount runs, it copies the form into fields, queues the login on SharedQueue and posts
 * an AccountConnectEvent. onAccountConnectEvent receives that event on the main thread and returns
 * the same fields as result extras. A key picked through the document chooser comes back in
 * onActivityResult and fills privateKey and privateKeyFileName.
 */
package com.cylenex.sftp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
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
import com.cylenex.autosync.util.ViewUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.core.IoUtils
import app.core.Logger2
import app.core.SftpAuthBinding
import app.core.StringUtils

class SftpAuthActivity : BaseActivity() {
    /**
     * Carries the login outcome from the worker thread to the main thread; message is set only for
     * AuthRemoteException, and when it is null the generic failure string is shown instead.
     */
    class AccountConnectEvent(val success: Boolean, val message: String? = null)

    companion object {
        /**
         * Keys under which onAccountConnectEvent returns the connection values to the caller on
         * success.
         */
        const val EXTRA_SERVER = "server"
        const val EXTRA_PORT = "port"
        const val EXTRA_PATH = "path"
        const val EXTRA_USERNAME = "username"
        const val EXTRA_PASSWORD = "password"
        const val EXTRA_PRIVATE_KEY_FILE_NAME = "privateKeyFileName"
        const val EXTRA_PRIVATE_KEY = "privateKey"
        const val EXTRA_PRIVATE_KEY_PASSWORD = "privateKeyPassword"
    }

    @Inject
    protected lateinit var systemInfo: AppInfo

    private lateinit var binding: SftpAuthBinding
    private lateinit var authenticator: RemoteAuthenticator
    /**
     * Set only in doConnectAccount, so it must be assigned before the failure branch of
     * onAccountConnectEvent hands it to restore.
     */
    private lateinit var authTask: RemoteAuthenticator.AuthHandle
    private lateinit var remoteAccount: SftpAccount
    private lateinit var remoteConnection: SftpConnection

    /**
     * Values from the latest connect attempt, written by doConnectAccount (the key fields also by
     * onCreate and onActivityResult) and read back when the result Intent is built.
     */
    private var server = ""
    private var port = 0
    private var path = ""
    private var username = ""
    private var password = ""
    private var privateKeyFileName = ""
    private var privateKey = ""
    private var privateKeyPassword = ""
    /**
     * Matches the spinner position: 0 means password login and any other position means
     * private-key login.
     */
    private var authMethod = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = systemInfo.editionName

        binding = inflateAndSetContentView(R.layout.sftp_auth_activity) as SftpAuthBinding
        binding.utils = ViewUtils.create(this)

        binding.mainText.text = TemplateBuilder.of(this, R.string.msg_supported_accounts_template)
            .with("cloud_name", "SFTP")
            .build()

        // Set up the authentication method spinner
        ArrayAdapter.createFromResource(this, R.array.sftpAuthentications, android.R.layout.simple_spinner_item).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            binding.authMethod.adapter = adapter
        }

        binding.authMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                authMethod = position
                showAuthMethod(authMethod)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.privateKeyFileName.setOnClickListener { importPrivateKey() }

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Any edit to the watched fields hides the last login error and clears both field
                // errors.
                binding.loginErrorMessage.visibility = View.INVISIBLE
                binding.serverNameInputLayout.error = null
                binding.usernameInputLayout.error = null
            }
        }
        binding.server.addTextChangedListener(textWatcher)
        binding.username.addTextChangedListener(textWatcher)
        binding.password.addTextChangedListener(textWatcher)
        binding.port.addTextChangedListener(textWatcher)
        binding.path.addTextChangedListener(textWatcher)

        // Initialize fields from remote account
        val currentAccountId = intent?.getStringExtra("currentAccountId")
        if (currentAccountId != null) {
            // Falls back to a new empty SftpAccount when no account has this id or the match is
            // not an SftpAccount, so the form stays blank.
            remoteAccount = RemoteAccount.getRemoteAccounts().find { it.accountId == currentAccountId } as? SftpAccount
                ?: SftpAccount()
            binding.server.setText(remoteAccount.server)
            // A port of zero or less counts as unset and leaves the field empty.
            if (remoteAccount.port > 0) {
                binding.port.setText(remoteAccount.port.toString())
            } else {
                binding.port.text = null
            }
            binding.path.setText(remoteAccount.path)
            binding.username.setText(remoteAccount.username)

            // A saved account with a server locks the server and username fields; a stored private
            // key switches the spinner to position 1 and restores the key and its file name.
            if (!StringUtils.isEmpty(remoteAccount.server)) {
                // Do not allow modifying server name after account has been added
                binding.server.isEnabled = false
                binding.username.isEnabled = false
                binding.username.setText(remoteAccount.username)
                if (StringUtils.isEmpty(remoteAccount.privateKey)) {
                    showAuthMethod(0)
                } else {
                    binding.authMethod.setSelection(1)
                    showAuthMethod(1)
                    privateKeyFileName = remoteAccount.privateKeyFileName
                    privateKey = remoteAccount.privateKey
                    binding.privateKeyFileName.text = privateKeyFileName
                }
            }
        } else {
            remoteAccount = SftpAccount()
        }
        // For a new account authMethod is still 0 here, so the password layout is shown.
        showAuthMethod(authMethod)
        // Both the connection and the authenticator are built from the account chosen above, so
        // they must come after that lookup.
        remoteConnection = remoteAccount.remoteConnection
        authenticator = SftpLoginFlow(this, remoteAccount)

        // Registration lets onAccountConnectEvent receive the login result; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)

        // 101 is the request code used by importPrivateKey; a cancelled or other result is
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            val uri: Uri? = resultData?.data
            if (uri == null) return

            Logger2.debug("Private key file URI: {}", uri)

            // Read private key content
            // content://com.android.providers.downloads.documents/document/msf%3A46
            // content://com.android.externalstorage.documents/document/primary%3ADownload%2Fmy_sftp_key.pem
            val inputStream = contentResolver.openInputStream(uri)!!
            // Read with the platform default charset; readAllCharsAndClose also closes the stream.
            val reader = BufferedReader(InputStreamReader(inputStream))
            val content = IoUtils.readAllCharsAndClose(reader)
            this.privateKey = content

            // Use the last path segment, without any prefix up to ':', as file name
            var name = uri.lastPathSegment!!
            // Only the text before the first colon is cut. For example, the segment
            // primary:Download/my_sftp_key.pem (decoded from %3A and %2F) becomes
            // Download/my_sftp_key.pem, and msf:46 becomes 46.
            val index = name.indexOf(":")
            if (index >= 0) {
                name = name.substring(index + 1)
            }
            this.privateKeyFileName = name

            binding.privateKeyFileName.text = name
            binding.privateKeyFileName.visibility = View.VISIBLE
        }
    }

    /**
     * Also stores the method, so later reads of authMethod match the visible layout.
     */
    private fun showAuthMethod(authMethod: Int) {
        this.authMethod = authMethod
        if (authMethod == 0) {
            // password
            binding.passwordLayout.visibility = View.VISIBLE
            binding.privateKeyLayout.visibility = View.GONE
        } else {
            binding.passwordLayout.visibility = View.GONE
            binding.privateKeyLayout.visibility = View.VISIBLE
        }
    }

    fun doConnectAccount(view: View) {
        server = binding.server.text?.trim().toString().trim()
        // An empty or non-numeric port becomes 0.
        port = binding.port.text?.trim().toString().trim().toIntOrNull() ?: 0
        // Trims whitespace and then leading and trailing slashes, so " /home/user/ " becomes
        // "home/user".
        path = binding.path.text?.trim()?.trim('/').toString()

        username = binding.username.text?.trim().toString()

        // Validation stops at the first missing field, so at most one field error is shown per
        // attempt.
        if (server == "") {
            binding.serverNameInputLayout.error = getString(R.string.error_enter_servername)
            return
        }

        if (username == "") {
            binding.usernameInputLayout.error = getString(R.string.error_enter_username)
            return
        }

        // Reads the method from the spinner at connect time rather than relying on the stored
        // field.
        authMethod = binding.authMethod.selectedItemPosition
        if (authMethod == 0) {
            // Use password authentication
            password = binding.password.text.toString()
            // Password login clears both key fields, so no stale key is returned in the result;
            // key login keeps the imported or saved privateKey and clears the password.
            privateKey = ""
            privateKeyPassword = ""
        } else {
            // Use private key authentication
            password = ""
            privateKeyPassword = binding.privateKeyPassword.text.toString()
        }

        // Start authentication, show progress view and hide previous error
        authTask = authenticator.startAuth(binding.rootView)
        binding.connectingProgressBar.visibility = View.VISIBLE
        binding.loginErrorMessage.visibility = View.INVISIBLE

        // Connect to the account (in a thread)
        SharedQueue.enqueue {
            try {
                remoteConnection.login(server, port, path, username, password, privateKey, privateKeyPassword)
                EventBus.getDefault().post(AccountConnectEvent(true))
            } catch (ex: AuthRemoteException) {
                EventBus.getDefault().post(AccountConnectEvent(false, ex.localizedMessage))
            } catch (ex: RemoteException) {
                EventBus.getDefault().post(AccountConnectEvent(false))
            }
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountConnectEvent(event: AccountConnectEvent) {
        if (event.success) {
            FileUtils.logEvent("login-success")
            authenticator.onLoginSuccess()

            // Return connection details to the caller
            val intent = Intent()
                .putExtra(EXTRA_SERVER, server)
                .putExtra(EXTRA_PORT, port)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_USERNAME, username)
                .putExtra(EXTRA_PASSWORD, password)
                .putExtra(EXTRA_PRIVATE_KEY_FILE_NAME, privateKeyFileName)
                .putExtra(EXTRA_PRIVATE_KEY, privateKey)
                .putExtra(EXTRA_PRIVATE_KEY_PASSWORD, privateKeyPassword)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            FileUtils.logEvent("login-fail")
            authenticator.onLoginFailure()

            binding.connectingProgressBar.visibility = View.INVISIBLE
            binding.loginErrorMessage.text = event.message ?: getString(R.string.message_account_login_failed)
            binding.loginErrorMessage.visibility = View.VISIBLE
            authenticator.restore(binding.rootView, authTask)
        }
    }

    /**
     * Import private key from a file.
     */
    private fun importPrivateKey() {
        Logger2.debug("SftpAuthActivity.importPrivateKey")

        // Select file from DocumentsUI (Built-in Android document selector)
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
            .putExtra(Intent.EXTRA_TITLE, getString(R.string.title_private_key))
        // The chosen file arrives in onActivityResult under request code 101.
        startActivityForResult(intent, 101)
    }

}
