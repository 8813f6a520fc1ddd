/*
 * Signs a user into a remote storage account with an email and password, plus an optional second
 * step for a multi-factor code. onCreate picks the account from the "currentAccountId" extra, or
 * otherwise the first stored account, builds its connection and registers with the event bus.
 * doConnectAccount checks the form and runs the login on a background executor. The worker posts a
 * LoginResultEvent or an MfaRequiredEvent, and both are handled on the main thread. The
 * mfaRequired flag switches the form between credential mode and code mode, and the bus
 * registration is undone in onDestroy.
 */
package com.cylenex.mega

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.Jayg.sDvOexVWQeK
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.sync.remote.RemoteException
import nz.pribenia.sdk.MegaApiJava
import nz.pribenia.sdk.MegaError
import nz.pribenia.sdk.MegaRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.core.AppUtils
import app.core.AuthFlow
import app.core.FileLogger
import app.core.FormBinding
import app.core.KeyboardUtils
import app.core.BackgroundExecutor
import app.core.StorageAccount
import app.core.RemoteAccount
import app.core.StringResources

class MegaLoginActivity : BaseActivity() {

    companion object

    private lateinit var authenticator: AuthFlow
    private lateinit var remoteAccount: StorageAccount
    private lateinit var remoteConnection: MegaConnection
    /**
     * Set by bindButton at the start of each attempt and handed back to restoreButton on failure
     * or when a code is required; it is null before the first attempt.
     */
    private var authHandle: AuthFlow.ButtonState? = null

    private lateinit var binding: FormBinding

    /**
     * The email and password are read only in credential mode and reused as they are when the code
     * is sent, because code mode reads only the code field.
     */
    private var email = ""
    private var password = ""
    private var mfaCode = ""
    /**
     * Set only by onMFARequired and cleared only by a back press; it decides which fields
     * doConnectAccount reads and which login call the worker makes.
     */
    private var mfaRequired = false
    private var startMainAfterLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = systemInfo.appName
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // In code mode, back returns to the credential form and drops the typed code, and
                // a second back finishes the activity.
                if (mfaRequired) {
                    mfaRequired = false
                    mfaCode = ""
                    binding.contentLayout.visibility = View.VISIBLE
                    binding.buttonRow.visibility = View.GONE
                } else {
                    finish()
                }
            }
        })

        binding = FormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Clear the email error and the message whenever the user changes the text
        val onTextChange = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                binding.nameLayout.error = null
                binding.messageView.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        binding.nameInput.addTextChangedListener(onTextChange)
        binding.passwordInput.addTextChangedListener(onTextChange)

        val currentAccountId = intent?.getStringExtra("currentAccountId")
        if (currentAccountId != null) {
            // An unknown id, or an account that is not a StorageAccount, falls back to a new
            // StorageAccount.
            remoteAccount = RemoteAccount.getAccounts().find { it.accountId == currentAccountId } as? StorageAccount ?: StorageAccount()
        } else {
            // Without an account id the activity is the app's entry login: there is no Up button,
            // and after success it starts MainActivity.
            startMainAfterLogin = true
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            remoteAccount = if (RemoteAccount.count() == 0) StorageAccount() else RemoteAccount.getAccounts()[0] as StorageAccount
        }
        // The connection is created once per activity, so retries and the code step reuse it.
        remoteConnection = remoteAccount.createSettings()
        binding.nameInput.setText(remoteAccount.getDisplayLabel())
        authenticator = MegaAuthAction(this, remoteAccount)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is ignored.
     */
    fun doConnectAccount(@Suppress("UNUSED_PARAMETER") view: View?) {
        if (mfaRequired) {
            // The trim removes spaces and control characters at both ends; an empty code only
            // refocuses the field and starts no request.
            mfaCode = binding.mfaCode.text.toString().trim { it <= ' ' }
            if (mfaCode.isEmpty()) {
                binding.mfaCode.requestFocus()
                KeyboardUtils.showKeyboard(binding.mfaCode)
                return
            }
        } else {
            email = binding.nameInput.text.toString().trim { it <= ' ' }
            password = binding.passwordInput.text.toString()
            if (email.isEmpty() || !email.contains("@") || !email.contains(".")) {
                binding.nameLayout.error = getString(StringResources.message_invalid_email)
                binding.nameInput.requestFocus()
                return
            }
        }

        authHandle = authenticator.bindButton(binding.saveButton)
        binding.progressBar.visibility = View.VISIBLE
        binding.messageView.visibility = View.INVISIBLE
        // Starting at 1 makes the bar show activity before the first progress update arrives.
        binding.progressBar.progress = 1
        val listener = object : MegaRequestErrorLogger() {
            override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {
                // The guard skips updates with an unknown or zero total, which avoids dividing by
                // zero.
                if (request.totalBytes > 0) {
                    // Example: 250 of 1000 bytes gives 25, and 1000 of 1000 gives 100; anything
                    // above 99 or below 0 is shown as 100.
                    var progress = ((100 * request.transferredBytes) / request.totalBytes).toInt()
                    if (progress > 99 || progress < 0) progress = 100
                    // Listener callbacks may arrive off the main thread, so the view update is
                    // posted to it.
                    runOnUiThread { binding.progressBar.progress = progress }
                }
            }

            override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {}
        }

        // Log in off the main thread; the result is delivered through the event bus
        BackgroundExecutor.execute {
            try {
                if (mfaRequired) {
                    remoteConnection.login(email, password, mfaCode)
                }
                else {
                    remoteConnection.login(email, password, null)
                }
                // The listener is attached only after login returns, so it reports progress for
                // later requests on this connection, not for the login itself.
                remoteConnection.setListener(listener)
                if (startMainAfterLogin) {
                    // This runs inside the try, so a RemoteException from fetching account info
                    // also reports the attempt as failed.
                    remoteAccount.fetchAccountInfo()
                }
                EventBus.getDefault().post(LoginResultEvent(true))
            }
            catch (e: MultiFactorAuthRequiredException) {
                FileLogger.error("MegaLoginActivity: can't login: email={}, password=[redacted], MFA required", email, e)
                EventBus.getDefault().post(MfaRequiredEvent())
            }
            catch (e: RemoteException) {
                FileLogger.error("MegaLoginActivity: can't login: email={}, password=[redacted]", email, e)
                EventBus.getDefault().post(LoginResultEvent(false))
            }
        }
    }

    /**
     * MAIN delivery lets the handler touch views even though the event is posted from the
     * background worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountLoggedIn(event: LoginResultEvent) {
        if (event.success) {
            AppUtils.logAnalyticsEvent("login-success")
            authenticator.onSuccess()
            val result = Intent()
            result.putExtra("sessionKey", remoteAccount.sessionKey)
            // The result is set before finish so the caller receives the session key.
            setResult(RESULT_OK, result)

            finish()

            if (startMainAfterLogin) {
                // Start the Main activity
                val main = Intent(this, MainActivity::class.java)
                // CLEAR_TASK replaces the current task, so back from MainActivity does not return
                // here.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(main)
            }
            return
        }
        AppUtils.logAnalyticsEvent("login-fail")
        authenticator.onFailure()
        binding.progressBar.visibility = View.INVISIBLE
        binding.messageView.setText(StringResources.message_login_failed)
        binding.messageView.visibility = View.VISIBLE
        // The button is restored with the handle from the same attempt, so the user can retry.
        authenticator.restoreButton(binding.saveButton, authHandle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMFARequired(event: MfaRequiredEvent) {
        val eventName = sDvOexVWQeK.vVynTvfNKLiEy
        AppUtils.logAnalyticsEvent(eventName)
        // The button is restored here as well, because the request ended without a result.
        authenticator.restoreButton(binding.saveButton, authHandle)
        // User name is ok, password is ok but server requires MFA. Show the input fields to capture the auth code.
        mfaRequired = true
        binding.progressBar.visibility = View.INVISIBLE
        binding.contentLayout.visibility = View.GONE
        binding.buttonRow.visibility = View.VISIBLE
        binding.mfaCode.requestFocus()
        KeyboardUtils.showKeyboard(binding.mfaCode)
    }

    class LoginResultEvent(val success: Boolean)
    class MfaRequiredEvent
}
