/*
 * Shows the user's cloud accounts in a reorderable list that ends in a footer row, and handles
 * connecting, editing and removing accounts. RemoteAccount.getAll() fills AccountAdapter.accounts,
 * and each row binds an AccountItem built from one account; drag moves change that list and save
 * the new order right away. connectAccount and addAccount keep their authenticator in connector;
 * on success they fetch account info on SharedQueue and post AccountAddedEvent, which
 * onAccountAdded handles by reloading the list and checking the connection. The edit screen
 * reports back through onActivityResult with result codes 2, 3 and 4.
 */
package com.cylenex.autosync.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AccountAddedActions
import app.core.AccountListFooterBinding
import app.core.AccountListItemBinding
import app.core.DragDropManager
import app.core.DragItemAnimator
import app.core.DragRange
import app.core.DragViewHolder
import app.core.ItemDragAdapter
import app.core.Logger2
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AccountAddedEvent
import com.cylenex.autosync.app.AccountLogoutEvent
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.app.UpgradeUtils
import com.cylenex.autosync.sync.SyncPair
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.RemoteAccount
import com.cylenex.autosync.sync.remote.RemoteAccountFactory
import com.cylenex.autosync.sync.remote.RemoteAuthenticator
import com.cylenex.autosync.util.AppInfo
import com.cylenex.autosync.util.FileUtils
import com.cylenex.autosync.util.SharedQueue
import com.cylenex.autosync.util.TemplateBuilder
import com.cylenex.autosync.util.ViewUtils
import kotlin.math.ceil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountListActivity : BaseActivity2() {
    private lateinit var accountAdapter: AccountAdapter
    /**
     * Authenticator from the latest connectAccount or addAccount call; onResume, onActivityResult
     * and checkConnection reach it, and each of them does nothing while it is null.
     */
    private var connector: RemoteAuthenticator? = null
    /**
     * Set only when connectAccount gets a view, and passed back to the authenticator by
     * checkConnection.
     */
    private var connectButton: Button? = null
    /**
     * Handle returned by beginAuth for connectButton; the two are stored and passed back together.
     */
    private var connectHandle: RemoteAuthenticator.AuthHandle? = null
    private lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_list)
        // Picks the title template in single-account mode and decides whether the footer offers
        // adding or shows the one-cloud message.
        val canAddAccount = AppInfo.getInstance().isUltimateVersion

        if (RemoteAccountFactory.isMultiAccountEnabled) {
            setTitle(R.string.title_account_list)
        } else {
            val cloudName = getString(R.string.app_default_cloud_name)
            val titleBuilder = if (canAddAccount) {
                TemplateBuilder.of(this, R.string.title_new_account).put("cloud_name", cloudName)
            } else {
                TemplateBuilder.of(this, R.string.title_new_account_lite).put("cloud_name", cloudName)
            }
            setTitle(titleBuilder.build())
        }

        val accountRecycler = findViewById<RecyclerView>(R.id.account_list)

        accountRecycler.layoutManager = LinearLayoutManager(this)
        accountRecycler.itemAnimator = DragItemAnimator()

        accountAdapter = AccountAdapter(canAddAccount)
        // Fills the adapter before it is wrapped, so the first layout already has the accounts.
        reloadAccounts()

        val itemTouchManager = DragDropManager()
        // Long press starts a drag; a plain move gesture does not.
        itemTouchManager.setInitiateOnLongPress(true)
        itemTouchManager.setInitiateOnMove(false)

        // The recycler gets the wrapper that DragDropManager builds around accountAdapter, which
        // is how the drag callbacks in AccountAdapter are reached.
        accountRecycler.adapter = itemTouchManager.createWrappedAdapter(accountAdapter)
        itemTouchManager.attachRecyclerView(accountRecycler)

        // Created in onCreate and used to post toasts, checks and delayed checks from the
        // connection callbacks and queued work.
        handler = Handler()

        // Registered after the adapter and handler exist, because onAccountAdded uses both;
        // onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Lets a connection already in progress carry on when the activity returns to the
        // foreground.
        connector?.resume()
    }

    /**
     * The view argument is ignored.
     */
    fun upgrade(v: View?) {
        UpgradeUtils.openUpgradeScreen(this)
    }

    /**
     * Branches are tried in order: connect results, then edit results, then the authenticator,
     * then the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // A cancelled connect result falls through to the authenticator check below.
            requestCode == REQUEST_CONNECT_ACCOUNT && resultCode == Activity.RESULT_OK -> {
                // New account connected successfully
                reloadAccounts()
            }
            requestCode == REQUEST_EDIT_ACCOUNT -> {
                // Edit result codes other than 2, 3 and 4 are dropped here and never reach the
                // authenticator.
                when (resultCode) {
                    2 -> reloadAccounts()
                    3 -> {
                        // Nothing happens when the extra is missing or no account has that id.
                        val accountId = data?.getStringExtra("accountId")
                        accountId
                            ?.let { RemoteAccount.find(it) }
                            ?.let { removeAccount(it) }
                    }
                    4 -> {
                        val accountId = data?.getStringExtra("accountId")
                        accountId
                            ?.let { RemoteAccount.find(it) }
                            ?.let { connectAccount(null, it) }
                    }
                }
            }
            // The authenticator consumes the result when handleActivityResult returns true.
            connector != null && connector!!.handleActivityResult(requestCode, resultCode, data) -> { }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * MAIN thread mode delivers this on the main thread even when the event is posted from
     * SharedQueue work, so the adapter is only touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountAdded(ev: AccountAddedEvent?) {
        reloadAccounts()
        checkConnection()

        AccountAddedActions.perform(this)
    }

    private fun confirmRemoveAccount(account: RemoteAccount) {
        val message = TemplateBuilder.of(this, R.string.cloud_remove_confirmation)
            .put("cloud_name", account.cloudName)
            .build()

        // The account is removed only on the positive button; the negative button just closes the
        // dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_title)
            .setMessage(message)
            .setPositiveButton(R.string.yes) { _, _ ->
                removeAccount(account)
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    private fun editAccount(account: RemoteAccount) {
        val intent = Intent(this, AccountEditActivity::class.java)
            .putExtra("accountId", account.id)
        // The edit screen answers through the REQUEST_EDIT_ACCOUNT branch of onActivityResult.
        startActivityForResult(intent, REQUEST_EDIT_ACCOUNT)
    }

    private fun checkConnection() {
        connector?.check(connectButton, connectHandle)
    }

    /**
     * Schedules another connection check in two minutes.
     */
    private fun scheduleCheck() {
        // 2 * 60 * 1000 = 120000 ms. Every call adds its own pending check, and no shown code
        // removes earlier ones.
        handler.postDelayed({ checkConnection() }, 2 * 60 * 1000L)
    }

    private fun reloadAccounts() {
        // Copies into a new list owned by the adapter, so drag moves reorder that copy.
        accountAdapter.accounts = ArrayList(RemoteAccount.getAll())
        accountAdapter.notifyDataSetChanged()
    }

    /**
     * Removes [account] and the sync pairs that use it.
     * If other accounts remain, the activity stays visible after removal. Otherwise
     * [MainActivity] is started as a new task and this activity finishes.
     */
    private fun removeAccount(account: RemoteAccount) {
        val state = SyncState.getInstance()
        // A cancellation that is still running is marked finished before the account's sync pairs
        // go away.
        if (state.isCancelling && !state.isCancelled) state.markCancelled()

        val pairs = SyncPair.getSyncPairs()
        val clearedPairs = ArrayList<SyncPair>(pairs.size)
        // Keeps every pair bound to another account; pairs for accounts A, B, A lose both A pairs
        // when A is removed.
        for (pair in pairs) {
            if (pair.remoteAccountId != account.id) clearedPairs.add(pair)
        }
        SyncPair.savePairs(clearedPairs)

        // Counted before delete, so a count of 1 means this is the last account and the app
        // restarts at MainActivity; with 2 it stays here.
        val finish = RemoteAccount.count() <= 1
        account.settings.clearCache()
        account.delete()
        reloadAccounts()
        EventBus.getDefault().post(AccountLogoutEvent())
        if (finish) {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the current task and starts MainActivity as
            // its new root.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Starts connecting [account]. Once connected, the account information is fetched
     * and the account gets its default name if it has none.
     *
     * @param connectButton button that started the connection, or null.
     * @param account       cloud account to connect.
     */
    fun connectAccount(connectButton: View?, account: RemoteAccount) {
        Logger2.info("connectAccount email={}", account.email)
        // The id is read before connecting so that, after fetchInfo, renameAccount can move sync
        // pairs from the old id to whatever account.id is then.
        val accountId = account.id
        // Replaces any earlier authenticator; only the newest one receives results and checks.
        connector = account.createAuthenticator(this)
        connector!!.setConnectionListener(object : RemoteAuthenticator.ConnectionListener() {
            override fun onConnected() {
                // A successful connect also schedules a check two minutes later.
                scheduleCheck()
                SharedQueue.enqueue {
                    try {
                        account.fetchInfo()
                        // Skipped when fetchInfo throws, so pairs keep the old id in that case.
                        SyncPair.renameAccount(accountId, account.id)
                    } catch (e: Exception) {
                        Logger2.error("Error fetching account info email={}", account.email, e)
                        // The toast is posted to handler instead of being shown directly from the
                        // queued work.
                        handler.post {
                            Toast.makeText(this@AccountListActivity, "Can't read account info:\n" + e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                    // Runs even after a failed fetch, so the account still gets a name and the
                    // event is still posted.
                    if (account.isNameUnset) {
                        account.accountName = account.defaultName
                    }
                    EventBus.getDefault().post(AccountAddedEvent())
                }
            }

            override fun onConnectFailed() {
                Logger2.info("Connect failed button={} email={}", this@AccountListActivity.connectButton?.text, account.email)
                // A failed connect triggers a check with the stored button and handle.
                handler.post { checkConnection() }
            }
        })
        // With no view, beginAuth is not called and the earlier button and handle are left in
        // place.
        if (connectButton != null) {
            this@AccountListActivity.connectButton = connectButton as Button
            connectHandle = connector!!.beginAuth(connectButton)
        }
        connector!!.start()
    }

    /**
     * In multi-account mode a separate screen connects the account; otherwise the first factory's
     * new account is connected here.
     */
    fun addAccount(button: View) {
        Logger2.info("addAccount v={}", button)
        if (RemoteAccountFactory.isMultiAccountEnabled) {
            val intent = Intent(this, ConnectAccountActivity::class.java)
            startActivityForResult(intent, REQUEST_CONNECT_ACCOUNT)
        } else {
            val factory = RemoteAccountFactory.getFactories()[0]
            val account = factory.newAccount()
            connector = account.createAuthenticator(this)
            // Unlike connectAccount, success schedules no check and renames no pairs, and failure
            // is only logged.
            connector!!.setConnectionListener(object : RemoteAuthenticator.ConnectionListener() {
                override fun onConnected() {
                    SharedQueue.enqueue {
                        try {
                            account.fetchInfo()
                        } catch (e: Exception) {
                            Logger2.error("Error fetching account info email={}", account.email, e)
                            handler.post {
                                Toast.makeText(this@AccountListActivity, "Can't read account info:\n" + e.message, Toast.LENGTH_LONG).show()
                            }
                        }
                        if (account.isNameUnset) {
                            account.accountName = account.defaultName
                        }
                        EventBus.getDefault().post(AccountAddedEvent())
                    }
                }

                override fun onConnectFailed() {
                    Logger2.info("Connect failed")
                }
            })
            connector!!.start()
        }
    }

    /**
     * Positions 0 to accounts.size - 1 are accounts and position accounts.size is the footer; with
     * 3 accounts the count is 4 and position 3 is the footer.
     */
    inner class AccountAdapter constructor(private val canAddAccount: Boolean) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>(), ItemDragAdapter<AccountAdapter.AccountViewHolder> {
        var accounts = ArrayList<RemoteAccount>()

        init {
            // getItemId below supplies the ids for account rows; the footer reports NO_ID.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
            return if (viewType == ITEM_TYPE_FOOTER) createFooterHolder(parent) else createAccountHolder(parent)
        }

        override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
            if (position >= accounts.size) {
                bindFooter(holder)
            } else {
                bindAccount(holder, position)
            }
        }

        override fun getItemId(position: Int): Long {
            return if (position < accounts.size) {
                // Uses the identity hash of the id string object, not a hash of its characters.
                System.identityHashCode(accounts[position].id).toLong()
            } else {
                RecyclerView.NO_ID
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position < accounts.size) ITEM_TYPE_ACCOUNT else ITEM_TYPE_FOOTER
        }

        override fun getItemCount(): Int {
            return accounts.size + 1
        }

        private fun bindFooter(holder: AccountViewHolder) {
            // A holder without a footer binding is left as it is.
            val footerBinding = holder.footerBinding ?: return
            footerBinding.setAccountCount(accounts.size)
        }

        /**
         * The AccountItem is rebuilt on every bind, so its stored state and color match the time
         * of binding.
         */
        private fun bindAccount(holder: AccountViewHolder, position: Int) {
            val accountBinding = holder.accountBinding ?: return
            accountBinding.setCanAddAccount(canAddAccount)
            accountBinding.setItem(this@AccountListActivity.AccountItem(accounts[position]))
            accountBinding.executePendingBindings()

            // bit 31 and bit 1 of the drag state flags select the background
            val dragState = holder.dragStateFlags
            // When bit 31 is clear, the background is not touched. For example, 0x80000002 gets
            // the activated color and 0x80000000 gets the default color.
            if (dragState and 0x80000000.toInt() != 0) {
                val resolvedAttrib = TypedValue()
                when {
                    dragState and 2 != 0 -> {
                        accountBinding.accountItem.context.theme.resolveAttribute(R.attr.activatedBackgroundColor, resolvedAttrib, true)
                        accountBinding.accountItem.setBackgroundColor(resolvedAttrib.data)
                    }
                    else -> {
                        accountBinding.accountItem.context.theme.resolveAttribute(R.attr.defaultBackgroundColor, resolvedAttrib, true)
                        accountBinding.accountItem.setBackgroundColor(resolvedAttrib.data)
                    }
                }
            }
        }

        private fun createFooterHolder(parent: ViewGroup): AccountViewHolder {
            val footerBinding = AccountListFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The footer shows either the add-account view or the one-cloud message, depending on
            // canAddAccount.
            if (canAddAccount) {
                footerBinding.addAccountView.visibility = View.VISIBLE
            } else {
                footerBinding.singleCloudView.visibility = View.VISIBLE
                footerBinding.singleCloudText.text = TemplateBuilder.of(this@AccountListActivity, R.string.can_add_only_one_cloud_msg).put("cloud_name", getString(R.string.app_default_cloud_name)).build()
            }
            return AccountViewHolder(footerBinding)
        }

        private fun createAccountHolder(parent: ViewGroup): AccountViewHolder {
            val accountBinding = AccountListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val holder = AccountViewHolder(accountBinding)
            // Listeners read holder.adapterPosition when clicked, so they follow rows that have
            // moved since creation.
            accountBinding.accountItem.setOnClickListener { v -> onAccountClicked(holder, this@AccountListActivity, v) }
            accountBinding.menuButton.setOnClickListener { v -> showAccountMenu(holder, this@AccountListActivity, v) }
            return holder
        }

        private fun onAccountClicked(holder: AccountViewHolder, activity: AccountListActivity, view: View) {
            val account = accounts[holder.adapterPosition]
            activity.editAccount(account)
        }

        private fun showAccountMenu(holder: AccountViewHolder, activity: AccountListActivity, view: View) {
            val menuPopup = PopupMenu(view.context, view)
            val inflater = menuPopup.menuInflater
            inflater.inflate(R.menu.account_list_menu, menuPopup.menu)
            menuPopup.setOnMenuItemClickListener { item -> onMenuItemSelected(holder, activity, item) }
            menuPopup.show()
        }

        private fun onMenuItemSelected(holder: AccountViewHolder, activity: AccountListActivity, item: MenuItem): Boolean {
            val account = accounts[holder.adapterPosition]
            return when (item.itemId) {
                R.id.menu_settings -> {
                    activity.editAccount(account)
                    true
                }
                R.id.menu_remove -> {
                    activity.confirmRemoveAccount(account)
                    true
                }
                else -> false
            }
        }

        /**
         * Only account rows can start a drag, never the footer at position accounts.size.
         */
        override fun onCheckCanStartDrag(holder: AccountViewHolder, position: Int, x: Int, y: Int): Boolean {
            return position in accounts.indices
        }

        override fun onGetItemDraggableRange(holder: AccountViewHolder, position: Int): DragRange {
            // Drops are limited to account rows; with 3 accounts the range is 0 to 2, which keeps
            // items off the footer.
            return DragRange(0, accounts.size - 1)
        }

        /**
         * Remove then insert: [A, B, C] from 0 to 2 gives [B, C] and then [B, C, A]. The order is
         * saved after every move.
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            if (fromPosition == toPosition) return
            val account = accounts.removeAt(fromPosition)
            accounts.add(toPosition, account)
            RemoteAccountFactory.saveOrder(accounts)
        }

        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
            // Any drop inside the draggable range is accepted.
            return true
        }

        override fun onItemDragStarted(position: Int) {
            // Rebinds every row so backgrounds follow the new drag state flags; the same happens
            // when the drag ends.
            notifyDataSetChanged()
        }

        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
            notifyDataSetChanged()
        }

        /**
         * The constructor used sets exactly one binding; the plain view constructor leaves both
         * null.
         */
        inner class AccountViewHolder : DragViewHolder {
            var footerBinding: AccountListFooterBinding? = null
                private set
            var accountBinding: AccountListItemBinding? = null
                private set

            constructor(itemView: View) : super(itemView)

            constructor(accountBinding: AccountListItemBinding) : this(accountBinding.root) {
                this.accountBinding = accountBinding
            }

            constructor(footerBinding: AccountListFooterBinding) : this(footerBinding.root) {
                this.footerBinding = footerBinding
            }
        }
    }

    /**
     * Row data for the item binding. state and color are read once at construction; the other
     * properties read the account each time.
     */
    inner class AccountItem constructor(private val account: RemoteAccount) {
        val accountName: String get() = account.accountName
        /**
         * Null when the account name equals the cloud name, so no second line repeats it.
         */
        val secondaryName get() = if (account.accountName != account.cloudName) account.cloudName else null
        val email: String? get() = account.email
        val state: Int = account.state
        val cloudId: String? get() = account.cloudId
        val accountInfo: String? get() = account.accountInfo
        val color: Int = ViewUtils.getAccountColor(this@AccountListActivity)
        val isMultiAccountEnabled get() = RemoteAccountFactory.isMultiAccountEnabled
        val isActive get() = account.isActive
        /**
         * Null for inactive accounts, when both values are 0, or when usage is negative. With a
         * limit, the percent is rounded up: 1 of 3 bytes gives 33.3, shown as 34.
         */
        val quotaText: String? get() {
            if (!account.isActive) return null
            if (account.usedQuota == 0L && account.quotaLimit == 0L) return null
            val usedBytes = account.usedQuota
            if (usedBytes < 0L) return null
            val quotaLimit = account.quotaLimit
            return if (quotaLimit > 0L) {
                val percent = ceil(usedBytes * 100.0 / quotaLimit).toInt()
                val used = String.format("%s (%s%%)", FileUtils.formatBytes(usedBytes), percent)
                TemplateBuilder.of(this@AccountListActivity, R.string.cloud_quota_msg)
                    .put("used_quota", used)
                    .put("total_quota", FileUtils.formatBytes(quotaLimit))
                    .build().toString()
            } else {
                TemplateBuilder.of(this@AccountListActivity, R.string.cloud_quota_used_msg)
                    .put("used_quota", FileUtils.formatBytes(usedBytes))
                    .build().toString()
            }
        }
        /**
         * Passes the view along, so connectAccount takes the button path and calls beginAuth.
         */
        fun connect(v: View) = connectAccount(v, account)
    }

    companion object {
        /**
         * Also handled by the edit screen's result codes in onActivityResult.
         */
        const val REQUEST_EDIT_ACCOUNT = 102
        private const val REQUEST_CONNECT_ACCOUNT = 101
        /**
         * View types returned by getItemViewType; onCreateViewHolder creates the footer holder
         * only for ITEM_TYPE_FOOTER.
         */
        private const val ITEM_TYPE_ACCOUNT = 0
        private const val ITEM_TYPE_FOOTER = 1
    }
}
