/*
 * Lists the account factories from AccountFactory.getAllFactories(), and tapping one creates an
 * account and its login flow, swaps the list for a connecting view and launches the flow. The
 * flow's results reach the current authFlow in two ways: through the result launcher via
 * deliverResult, or through onActivityResult. onResume also resumes the flow. On success, account
 * info is fetched on BackgroundExecutor and an AccountAddedEvent is posted. The activity is
 * registered on the default EventBus from onCreate to onDestroy, so it receives that event on the
 * main thread, sets RESULT_OK and finishes.
 */
package com.cylenex.autosync.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import com.cylenex.autosync.app.BaseActivity
import org.greenrobot.eventbus.ThreadMode
import app.core.AccountAddedEvent
import app.core.AccountFactory
import app.core.ConnectAccountItemBinding
import androidx.appcompat.app.AlertDialog
import app.core.AuthFlow
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.core.BackgroundExecutor
import app.core.ConnectAccountBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.core.FileLogger
import androidx.activity.result.ActivityResult
import app.core.LayoutIds
import androidx.activity.result.ActivityResultLauncher
import app.core.StringResources
import app.core.ViewHelper

class ConnectAccountActivity : BaseActivity() {
    private lateinit var binding: ConnectAccountBinding
    private lateinit var authenticatorLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(StringResources.connectAccountTitle))

        binding = ConnectAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val cloudListArray = ArrayList(AccountFactory.getAllFactories())
        val cloudListView = binding.cloudList
        cloudListView.setDivider(null)
        cloudListAdapter = AccountAdapter(cloudListArray)
        cloudListView.adapter = cloudListAdapter
        cloudListView.setOnItemClickListener { parent, view, position, id ->
            onAccountItemClick(parent, view, position, id)
        }

        // Registered in onCreate because activity-result launchers must be registered before the
        // activity is started; the callback hands every result to whichever flow is current.
        authenticatorLauncher = registerForActivityResult(StartActivityForResult()
        ) { result -> deliverResult(result) }

        // Bound to the main looper so that work on the background executor can post UI calls, such
        // as the error toast, back to the main thread.
        handler = Handler(Looper.getMainLooper())

        EventBus.getDefault().register(this)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Reset the scroll position on devices before Android P
            binding.scrollView.post { scrollToTop() }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Stays null until an item is tapped, so resuming before any tap does nothing.
        authFlow?.resume()
    }

    private fun scrollToTop() {
        binding.scrollView.scrollTo(0, 0)
    }

    private fun deliverResult(result: ActivityResult) {
        authFlow?.handleResult(result.resultCode, result.data)
    }

    private lateinit var cloudListAdapter: AccountAdapter
    private lateinit var handler: Handler

    inner class AccountItem(accountFactory: AccountFactory) {
        val name: String = accountFactory.getAccountName()
        val iconRes: Int = accountFactory.getLabelResId()
        val color: Int = ViewHelper.resolveThemeColor(this@ConnectAccountActivity)
    }

    inner class AccountAdapter(private val accountFactories: List<AccountFactory>) :
        ArrayAdapter<AccountFactory>(this@ConnectAccountActivity, LayoutIds.connectAccountItem, accountFactories) {

        override fun getItem(position: Int): AccountFactory = accountFactories[position]

        /**
         * Reuses the binding attached to a recycled row when there is one and inflates a new one
         * otherwise; setItem runs in both cases, so a reused row never keeps the previous
         * factory's data.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var ag: ConnectAccountItemBinding? = view?.let { DataBindingUtil.getBinding(it) }
            if (ag == null) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                ag = DataBindingUtil.inflate<ConnectAccountItemBinding>(
                    inflater, LayoutIds.connectAccountItem, parent, false
                )!!
            }
            ag.setItem(AccountItem(accountFactories[position]))
            ag.executePendingBindings()
            return ag.root
        }
    }

    /**
     * Holds only the most recent flow; tapping another item replaces it, so later results go to
     * the newest flow only.
     */
    private var authFlow: AuthFlow? = null

    private fun onAccountItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Each tap creates a fresh account from the factory at that position.
        val account = cloudListAdapter.getItem(position).createAccount()
        val flow = account.createLoginFlow(this@ConnectAccountActivity)
        authFlow = flow
        flow.apply {
            callback = object : AuthFlow.Callback() {
                override fun onConnectFailed() {
                    FileLogger.debug("Connect failed")
                    // Undoes the visibility swap made just before launch, so the user can pick
                    // again.
                    binding.scrollView.visibility = View.VISIBLE
                    binding.connectingView.visibility = View.GONE
                }

                override fun onConnectSuccess() {
                    // Account info is fetched off the main thread; the toast helper is therefore
                    // only ever called through handler.post.
                    BackgroundExecutor.execute {
                        run {
                            fun showConnectError(activity: ConnectAccountActivity, e: Exception) {
                                Toast.makeText(
                                    activity,
                                    "Can't read account info:\n" + e.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                            try {
                                account.fetchAccountInfo()
                            } catch (e: Exception) {
                                FileLogger.error(
                                    "Error fetching account info email={}",
                                    account.displayLabel, e
                                )
                                // A failed fetch is logged and shown, but execution continues
                                // below, so the event is still posted and the activity still
                                // finishes.
                                handler.post { showConnectError(this@ConnectAccountActivity, e) }
                            }

                            if (account.supportsSmartChangeDetection()) {
                                // Only accounts that support it get the flag, set to whatever
                                // isAccountValid reports after the fetch attempt.
                                account.smartChangeDetection = account.isAccountValid
                            }
                            // Posted from the executor thread; onAccountAdded is declared with
                            // ThreadMode.MAIN, so setResult and finish run on the main thread.
                            EventBus.getDefault().post(AccountAddedEvent())
                        }
                    }
                }
            }
            // The list stays hidden until onConnectFailed restores it or the activity finishes.
            binding.scrollView.visibility = View.GONE
            binding.connectingView.visibility = View.VISIBLE
            launch(authenticatorLauncher)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountAdded(event: AccountAddedEvent) {
        setResult(RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true return means the flow handled this result; any other case, including having no
        // flow, falls through to the default handling.
        if (authFlow?.consumeActivityResult(requestCode, resultCode, data) == true) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthenticationErrorMessage(errorMessage: AuthFlow.ErrorMessage) {
        // Errors that arrive while the activity is not resumed are dropped rather than queued.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        AlertDialog.Builder(this)
            .setTitle(StringResources.authErrorTitle)
            .setMessage(errorMessage.message)
            .setPositiveButton(StringResources.ok, null)
            .show()
    }
}
