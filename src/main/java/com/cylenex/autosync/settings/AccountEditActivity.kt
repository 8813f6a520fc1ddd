/*
 * Lets the user edit one stored remote account: its name, automatic change detection, a Wi-Fi
 * allowlist and wake-on-LAN settings. The activity loads the account in onCreate, seeds a Values
 * snapshot held in AccountEditViewModel, and copies widget contents into that snapshot through
 * readInputs before every save, test, back navigation or state save. Saving writes the snapshot
 * back to the account and finishes with result code 2; removal finishes with code 3 and connecting
 * with code 4, both carrying the account id for the caller. The snapshot lives in the ViewModel,
 * so unsaved edits survive configuration changes.
 */
package com.cylenex.autosync.settings

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.WifiSelectorActivity
import com.cylenex.autosync.sync.FolderPair
import java.io.Serializable
import org.apache.hc.core5.http.protocol.constants.gleO
import app.core.AccountEditBinding
import app.core.AccountFactory
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.core.AppUtils
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.AndroidViewModel
import com.cylenex.autosync.util.AppContext
import app.core.FileLogger
import com.cylenex.autosync.util.ClickableText
import app.core.BackgroundExecutor
import app.core.MenuResources
import app.core.PortChecker
import app.core.RemoteAccount
import app.core.StringResources
import app.core.StringTemplate
import app.core.ViewHelper
import app.core.ViewIds

class AccountEditActivity : BaseActivity() {
    private lateinit var binding: AccountEditBinding
    private lateinit var viewModel: AccountEditViewModel

    private lateinit var wifiSelectorLauncher: ActivityResultLauncher<Intent>

    /**
     * If any folder pair still uses this account, the user must confirm first; otherwise the
     * account is removed without a prompt.
     */
    private fun confirmRemove() {
        val account = viewModel.account
        if (FolderPair.getPairsForAccount(account.accountId).isNotEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(StringResources.title_remove_account)
                .setMessage(
                    StringTemplate.from(this, StringResources.message_remove_account)
                        .put("cloud_name", account.typeName)
                        .format())
                .setPositiveButton(StringResources.label_ok) { d, _ -> removeAndFinish(account, d) }
                .setNegativeButton(StringResources.label_cancel, null)
                .show()
        } else {
            removeAndFinish(account, null)
        }
    }

    /**
     * Nothing is deleted here: the caller receives result code 3 with the account id and handles
     * the removal.
     */
    private fun removeAndFinish(account: RemoteAccount, d: DialogInterface?) {
        val intent = Intent().putExtra("accountId", account.accountId)
        setResult(3, intent)
        finish()
    }

    /**
     * Inputs are flushed first so validation sees the current text. A bad MAC or broadcast address
     * shows an error dialog, focuses the field and returns without saving.
     */
    private fun saveAccount() {
        readInputs()

        val values = viewModel.values!!
        values.wolMacAddress?.let {
            if (!PortChecker.isValidMacAddress(it)) {
                MacAddressErrorDialog().show(supportFragmentManager, null)
                binding.macAddressInput.requestFocus()
                return
            }
        }

        values.wolBroadcastIpAddress?.let {
            if (!PortChecker.isValidIpAddress(it)) {
                BroadcastIpErrorDialog().show(supportFragmentManager, null)
                binding.secondaryTextInput.requestFocus()
                return
            }
        }

        val account = viewModel.account
        account.accountName = values.accountName
        account.smartChangeDetection = values.smartChangeDetection
        // The Wi-Fi allowlist is stored only when multiple factories exist, matching onCreate,
        // which hides the Wi-Fi controls otherwise.
        if (AccountFactory.hasMultipleFactories()) {
            account.wifiAllowlist = values.wifiAllowlist
        }
        // Wake-on-LAN fields are copied only for enabled accounts; for others the stored values
        // stay as they were.
        if (account.isEnabled) {
            account.wolMacAddress = values.wolMacAddress
            account.wolBroadcastAddress = viewModel.values!!.wolBroadcastIpAddress
            account.wolWaitAfterPacketSent = viewModel.values!!.wolWaitAfterPacketSent
        }
        account.save()

        setResult(2)
        finish()
    }

    private fun hideTestMessage() {
        binding.testMessage.visibility = View.GONE
    }

    /**
     * Runs on a background thread from doTestWakeOnLan. The packet goes to ports 7 and 9; if the
     * first send throws, the second is skipped and the error is only logged.
     */
    private fun testWakeOnLan(macAddress: String, broadcastIpAddress: String?) {
        try {
            PortChecker.sendWakeOnLan(macAddress, broadcastIpAddress, 7)
            PortChecker.sendWakeOnLan(macAddress, broadcastIpAddress, 9)
        } catch (e: Exception) {
            FileLogger.error("AccountEditActivity.doTestWakeOnLan mac={}, ip={}: {}", macAddress, broadcastIpAddress, e.message, e)
        }
    }

    /**
     * A cancelled selector leaves the allowlist unchanged. An OK result with no extra clears it to
     * an empty array.
     */
    private fun onWifiSelected(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val selectedWifis = data?.getStringArrayExtra("com.cylenex.selectedWifis") ?: emptyArray<String>()
            viewModel.values!!.wifiAllowlist = selectedWifis
            updateWifiSummary()
        }
    }

    /**
     * Checking the box opens the selector; the list is only filled once a result comes back.
     * Unchecking clears the allowlist immediately.
     */
    private fun onWifiCheckChanged(checkBox: View) {
        if (binding.enabledCheckBox.isChecked) {
            openWifiSelector()
        } else {
            binding.autosyncSelectedWifis.visibility = View.GONE
            viewModel.values?.wifiAllowlist = emptyArray()
        }
    }

    private fun onWolCheckChanged(checkBox: View) {
        updateWolFields()
        // A blank broadcast field defaults to the limited broadcast address when wake-on-LAN is
        // switched on.
        if (binding.rememberCheckBox.isChecked && binding.secondaryTextInput.text.isNullOrBlank()) {
            binding.secondaryTextInput.setText("255.255.255.255")
        }
    }

    /**
     * InputFilter contract: returning null accepts the edit and returning "" rejects it. Only
     * insertions (end > start) are checked, so deletions always pass. The text as it would look
     * after the edit is rebuilt and must be a partial dotted quad with at most four groups of one
     * to three digits.
     */
    private fun filterIpAddress(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dStart: Int,
        dEnd: Int
    ): CharSequence? {
        if (end > start) {
            val destString = dest.toString()
            val newVal = destString.substring(0, dStart) + source.subSequence(start, end) + destString.substring(dEnd)
            if (!Regex("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?").matches(newVal)) {
                return ""
            }
            // Kotlin's regex split keeps trailing empty strings, so "10." gives ["10", ""];
            // dropping the empty tail avoids toInt failing on it. The regex rules out empty middle
            // groups. Example: inserting "300" after "192.168.1." passes the regex, but 300 > 255
            // rejects it.
            val ipRange = newVal.split(Regex("\\.")).dropLastWhile { it.isEmpty() }
            for (ipVal in ipRange) {
                if (ipVal.toInt() > 255) {
                    return ""
                }
            }
        }

        return null
    }

    /**
     * Backs the discard button: the activity closes without writing the snapshot to the account.
     */
    private fun closeOnCancel(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun openWifiSelector() {
        val intent = Intent(this, WifiSelectorActivity::class.java)
        val selected = viewModel.values?.wifiAllowlist ?: emptyArray<String>()
        // The current selection is passed only when non-empty, so the selector gets no extra for
        // an empty list.
        if (selected.isNotEmpty()) {
            intent.putExtra("com.cylenex.selectedWifis", selected)
        }
        wifiSelectorLauncher.launch(intent)
    }

    /**
     * Widget state to snapshot. A blank MAC becomes null, and the broadcast address is read only
     * when a MAC is present; otherwise it keeps its previous value.
     */
    private fun readInputs() {
        viewModel.values?.let {
            it.accountName = binding.textInput.text?.trim().toString()
            it.smartChangeDetection = binding.autoSyncCheckBox.isChecked
            if (binding.rememberCheckBox.isChecked) {
                it.wolMacAddress = binding.macAddressInput.text!!.trim().toString()
                if (it.wolMacAddress.isNullOrEmpty()) {
                    it.wolMacAddress = null
                } else {
                    it.wolBroadcastIpAddress = binding.secondaryTextInput.text?.trim().toString()
                    if (it.wolBroadcastIpAddress.isNullOrEmpty()) {
                        it.wolBroadcastIpAddress = null
                    }
                }

                // A wait time that cannot be parsed, such as an empty field, falls back to 60.
                var value = 60
                try {
                    value = binding.passwordInput.text.toString().toInt()
                } catch (_: Exception) {
                }

                it.wolWaitAfterPacketSent = value
            } else {
                it.wolMacAddress = null
                it.wolBroadcastIpAddress = null
            }
        }
    }

    /**
     * The checkbox and summary follow the snapshot: a non-empty list checks the box and shows
     * "(change) a, b". Names are HTML-escaped so they can't alter the markup, and the link reopens
     * the selector.
     */
    private fun updateWifiSummary() {
        viewModel.values?.let {
            if (it.wifiAllowlist.isNotEmpty()) {
                binding.enabledCheckBox.isChecked = true
                binding.autosyncSelectedWifis.visibility = View.VISIBLE
                val wifis = TextUtils.join(", ", it.wifiAllowlist)
                val summary = "<b><a href=\"#\">(" + getString(StringResources.label_change) + ")</a></b> " + Html.escapeHtml(wifis)
                ClickableText.setLinkText(binding.autosyncSelectedWifis, summary) { openWifiSelection() }
            } else {
                binding.enabledCheckBox.isChecked = false
                binding.autosyncSelectedWifis.visibility = View.GONE
            }
        }
    }

    private fun openWifiSelection() {
        openWifiSelector()
    }

    /**
     * Fields are loaded from the snapshot when shown. Hiding clears only the text views; the
     * snapshot keeps its addresses until readInputs runs.
     */
    private fun updateWolFields() {
        if (binding.rememberCheckBox.isChecked) {
            binding.wakeOnLanlGroup.visibility = View.VISIBLE
            binding.macAddressInput.setText(viewModel.values?.wolMacAddress)
            binding.secondaryTextInput.setText(viewModel.values?.wolBroadcastIpAddress)
        } else {
            binding.wakeOnLanlGroup.visibility = View.GONE
            binding.macAddressInput.setText(null)
            binding.secondaryTextInput.setText(null)
        }
    }

    /**
     * Back and home-up both come here. Only the name, change detection and Wi-Fi list are compared
     * with the account, so wake-on-LAN edits alone close without a prompt. contentEquals is needed
     * because array equality would compare references.
     */
    override fun handleHomeUp(): Boolean {
        readInputs()

        viewModel.values?.let {
            if (it.accountName == viewModel.account.accountName &&
                it.smartChangeDetection == viewModel.account.isSmartChangeDetectionEnabled &&
                it.wifiAllowlist.contentEquals(viewModel.account.wifiAllowlist)) {
                return super.handleHomeUp()
            }

            AlertDialog.Builder(this)
                .setMessage(StringResources.message_discard_changes)
                .setNegativeButton(StringResources.label_discard) { d,w-> closeOnCancel(d, w) }
                .setPositiveButton(StringResources.label_keep_editing, null)
                .show()

            // Returning true consumes the navigation while the discard dialog is shown.
            return true
        }

        return super.handleHomeUp()
    }

     /**
      * Leaves the connection to the caller, using result code 4 with the account id.
      */
     fun doConnect(v: View) {
        val account = viewModel.account
        val intent = Intent().putExtra("accountId", account.accountId)
        setResult(4, intent)
        finish()
    }

     /**
      * Validates like saveAccount but reports inline in testMessage instead of a dialog. A null
      * broadcast address is allowed and passed through as null. Without a MAC, no message is
      * shown.
      */
     fun doTestWakeOnLan(v: View) {
        readInputs()

        val values = viewModel.values!!
        values.wolMacAddress?.let { macAddress ->
            if (!PortChecker.isValidMacAddress(macAddress)) {
                binding.testMessage.setText(StringResources.message_invalid_mac_address)
                binding.macAddressInput.requestFocus()
            } else {
                val broadcastIpAddress = viewModel.values!!.wolBroadcastIpAddress
                if (broadcastIpAddress != null && !PortChecker.isValidIpAddress(broadcastIpAddress)) {
                    binding.testMessage.setText(StringResources.message_invalid_broadcast_ip)
                    binding.secondaryTextInput.requestFocus()
                } else {
                    // The sent message appears as soon as the send is queued, before the packets
                    // leave.
                    BackgroundExecutor.execute { testWakeOnLan(macAddress, broadcastIpAddress) }
                    binding.testMessage.setText(StringResources.message_wake_on_lan_packet_sent)
                }
            }
            binding.testMessage.visibility = View.VISIBLE
        }

        // Hide the message after 3 seconds.
        val handler = Handler(mainLooper)
        // Each call posts its own hide, including calls where no message was shown.
        handler.postDelayed({ hideTestMessage()}, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state takes priority over the launching intent. A missing id or an unknown
        // account closes the activity before any view is built.
        val data = savedInstanceState ?: intent.extras
        val accountId = data?.getString("accountId")
        if (accountId == null) {
            finish()
            return
        }

        val account = RemoteAccount.findById(accountId)
        if (account == null) {
            finish()
            return
        }
        title = StringTemplate.from(this, StringResources.title_edit_account)
            .put("cloud_name", account.typeName)
            .format()

        // System back goes through the same unsaved-changes check as the toolbar up button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleHomeUp()
            }
        })

        binding = AccountEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        viewModel = ViewModelProvider(this).get(AccountEditViewModel::class.java)
        viewModel.account = account
        viewModel.pendingResult = ViewHelper.resolveThemeColor(this)

        // The ViewModel outlives recreation, so the snapshot is seeded from the account only once;
        // later edits are not overwritten. A blank stored MAC starts with wake-on-LAN off.
        if (viewModel.values == null) {
            val macAddress = account.wolMacAddress
            val wakeEnabled = !macAddress.isNullOrBlank()
            viewModel.values = Values(
                account.accountName,
                account.isSmartChangeDetectionEnabled,
                account.wifiAllowlist,
                if (wakeEnabled) account.wolMacAddress else null,
                account.wolBroadcastAddress,
                account.wolWaitAfterPacketSent,
            )
        }
        binding.setListener(viewModel)

        if (AccountFactory.hasMultipleFactories()) {
            // The launcher is registered only on this branch. openWifiSelector, which uses it, is
            // reached only through listeners set up here.
            wifiSelectorLauncher = registerForActivityResult(StartActivityForResult()) { onWifiSelected(it) }

            binding.enabledCheckBox.setOnClickListener { v-> onWifiCheckChanged(v) }
            binding.rememberCheckBox.setOnClickListener { v-> onWolCheckChanged(v) }

            // Broadcast address keystrokes are checked as they are typed, so the field never holds
            // an out-of-range octet.
            val inputFilter = InputFilter { source, start, end, dest, dStart, dEnd -> filterIpAddress(source, start, end, dest, dStart, dEnd) }
            binding.secondaryTextInput.filters = arrayOf(inputFilter)

            updateWifiSummary()
            updateWolFields()
        } else {
            binding.autoSyncCheckBox.visibility = View.GONE // hide the "automatic change detection" checkbox
            binding.enabledCheckBox.visibility = View.GONE // hide the "starting sync on a specific Wi-Fi" checkbox
            binding.autosyncSelectedWifis.visibility = View.GONE // hide the Wi-Fi summary text
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuResources.cloud_account_edit_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            ViewIds.saveCloud -> {
                saveAccount()
                true
            }
            ViewIds.removeCloud -> {
                confirmRemove()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Flushes widget text into the ViewModel snapshot before recreation; only the account id
        // goes into the bundle, so onCreate can reload the account.
        readInputs()
        outState.putString("accountId", viewModel.account.accountId)
    }

    /**
     * Editable copy of the account's fields, separate from the account until saveAccount. As a
     * data class holding an array, its generated equals compares wifiAllowlist by reference.
     */
    data class Values(
        var accountName: String,
        var smartChangeDetection: Boolean,
        var wifiAllowlist: Array<String>,
        var wolMacAddress: String?,
        var wolBroadcastIpAddress: String?,
        var wolWaitAfterPacketSent: Int
    ) : Serializable

    /**
     * Holds the account and snapshot across recreation and is handed to the binding as its
     * listener. The account-derived properties are getters, recomputed on each read.
     */
    class AccountEditViewModel(app: Application) : AndroidViewModel(app) {
        lateinit var account: RemoteAccount
        var values: Values? = null
        var pendingResult: Int = 0

        val accountName2: String?
        get() = account.typeName

        val displayPath: String?
        get() = account.displayLabel

        val syncInterval: Int
        get() = account.providerId

        val isWifiFeatureEnabled: Boolean
        get() = AccountFactory.hasMultipleFactories()

        val remoteId: String?
        get() = account.baseUrl

        /**
         * Null unless the account has credentials and some quota is nonzero, or if used quota is
         * negative. With a positive total, the used size is formatted with a percentage rounded
         * up: 1 of 3 bytes gives 34. Without a total, only the used size is shown.
         */
        val quotaText: String?
        get() {
            if (account.hasCredentials() && (account.usedQuota != 0L || account.totalQuota != 0L)) {
                val usedQuota = account.usedQuota
                if (usedQuota >= 0L) {
                    val totalQuota = account.totalQuota
                    if (totalQuota > 0L) {
                        val used = String.format(gleO.lNJjVEMQP, AppUtils.formatSize(usedQuota), Math.ceil(usedQuota * 100.0 / totalQuota).toInt())
                        return StringTemplate.from(AppContext.get(), StringResources.label_quota_used_total)
                            .put("used_quota", used)
                            .put("total_quota", AppUtils.formatSize(totalQuota))
                            .format().toString()
                    }
                    return StringTemplate.from(AppContext.get(), StringResources.label_quota_used)
                        .put("used_quota", AppUtils.formatSize(usedQuota))
                        .format().toString()
                }
            }

            return null
        }

        val cloudPath: String
        get() = account.username

        val isActive: Boolean
        get() = account.hasCredentials()
    }

    /**
     * As a DialogFragment, the error is recreated by the fragment manager after rotation.
     */
    class MacAddressErrorDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(requireContext())
                .setMessage(StringResources.message_invalid_mac_address)
                .setPositiveButton(StringResources.label_ok, null)
                .create()
        }
    }

    /**
     * Same as MacAddressErrorDialog, for a bad broadcast address.
     */
    class BroadcastIpErrorDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(requireContext())
                .setMessage(StringResources.message_invalid_broadcast_ip)
                .setPositiveButton(StringResources.label_ok, null)
                .create()
        }
    }

    companion object
}
