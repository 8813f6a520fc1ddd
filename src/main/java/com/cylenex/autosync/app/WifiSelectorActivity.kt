/*
 * Lets the user pick WiFi networks for an allow list or a deny list and returns the choice to the
 * caller. onCreate fills wifiEntries from the SSIDs passed in, the configured networks and the
 * connected one. onResume starts a scan once foreground location permission is held, and
 * ScanResultReceiver, registered between onStart and onStop, merges the results into the same
 * list. Each change resorts wifiEntries and notifies WifiListAdapter, which reads rows by
 * position. In allowlist mode an entry without an SSID stands for any network; doSelect encodes
 * its selection as an empty array, and loadWifiEntries reads that back the same way.
 */
package com.cylenex.autosync.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.core.ActivityWifiSelectorBinding
import androidx.appcompat.app.AlertDialog
import app.core.FileLogger
import app.core.KeyboardUtils
import app.core.LayoutIds
import app.core.StringResources
import app.core.ViewIds

class WifiSelectorActivity : BaseActivity() {
    /**
     * One row of the list. Entries are matched by exact SSID text, while sorting compares SSIDs
     * ignoring case.
     */
    class WifiEntry : Comparable<WifiEntry> {
        var ssid: String? = null
        var selected: Boolean = false
        var connected: Boolean = false
        var inRange: Boolean = false
        var configured: Boolean = false

        /**
         * Orders by priority: an entry without an SSID first, then connected, selected, in range
         * and configured entries, and finally SSID ignoring case. For example, a selected "cafe"
         * sorts before an unselected "Attic", because selection is compared before the name.
         */
        fun compareWith(other: WifiEntry?): Int {
            val lhs = ssid ?: return -1
            val rhs = other?.ssid ?: return 1

            if (connected && !other.connected) {
                return -1
            } else if (!connected && other.connected) {
                return 1
            } else if (selected && !other.selected) {
                return -1
            } else if (!selected && other.selected) {
                return 1
            } else if (inRange && !other.inRange) {
                return -1
            } else if (!inRange && other.inRange) {
                return 1
            } else if (configured && !other.configured) {
                return -1
            } else if (!configured && other.configured) {
                return 1
            }

            return lhs.compareTo(rhs, ignoreCase = true)
        }

        override fun compareTo(other: WifiEntry): Int {
            return compareWith(other)
        }
    }

    private val wifiEntries = ArrayList<WifiEntry>()
    private lateinit var wifiListAdapter: WifiListAdapter
    /**
     * Set only in allowlist mode. Its null SSID keeps it at index 0 after every sort.
     */
    private var anyWifiEntry: WifiEntry? = null

    private lateinit var scanReceiver: ScanResultReceiver
    private lateinit var scanningProgress: View
    private lateinit var locationRequestDelegate: LocationRequestDelegate

    inner class WifiListAdapter(list: List<WifiEntry>) : ArrayAdapter<WifiEntry>(this@WifiSelectorActivity, LayoutIds.wifiListItem, list) {
        /**
         * Reads wifiEntries directly rather than the list handed to the superclass; onCreate
         * passes wifiEntries itself, so both are the same list.
         */
        override fun getItem(position: Int): WifiEntry {
            return wifiEntries[position]
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val convertView = view ?: run {
                getSystemService(Context.LAYOUT_INFLATER_SERVICE).let { it as LayoutInflater }
                            .inflate(LayoutIds.wifiListItem, parent, false)
            }

            val entry = getItem(position)
            val wifiName = convertView.findViewById<TextView>(ViewIds.wifiName)
            val wifiSelector = convertView.findViewById<CheckBox>(ViewIds.wifiSelector)

            wifiName.text = entry.ssid ?: getString(StringResources.labelAnyWifi)

            val anyEntry = anyWifiEntry
            // Row 0 shows its own flag, and in allowlist mode that row is the any entry. Once the
            // any entry is selected, every other row appears checked and disabled, matching the
            // click listener in onCreate.
            if (position == 0) {
                wifiSelector.isChecked = entry.selected
            } else if (anyEntry != null) {
                if (anyEntry.selected) {
                    // [Any] is selected => show all checked and disabled
                    wifiSelector.isChecked = true
                    wifiSelector.isEnabled = false
                } else {
                    wifiSelector.isChecked = entry.selected
                    wifiSelector.isEnabled = true
                }
            } else {
                wifiSelector.isChecked = entry.selected
                wifiSelector.isEnabled = true
            }

            // A null SSID marks the any entry, which is drawn in bold.
            if (entry.ssid == null) {
                wifiName.typeface = Typeface.DEFAULT_BOLD
            } else {
                wifiName.typeface = Typeface.DEFAULT
            }

            return convertView
        }
    }

    inner class ScanResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent.action) {
                var scanResult : ScanResult
                val scanResults : MutableList<ScanResult> = wifiManager.scanResults
                val len: Int = scanResults.size
                var index = 0

                while (index < len) {
                    scanResult = scanResults[index]
                    val entry = WifiEntry()
                    FileLogger.debug("Found: {}", scanResult.SSID)

                    // SSIDs can arrive wrapped in double quotes, which are stripped so they match
                    // entries from other sources; for example "Home" with quotes becomes Home.
                    var ssid = scanResult.SSID ?: ""
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length - 1)
                    }

                    entry.ssid = ssid
                    // Empty SSIDs are skipped, so no blank row appears.
                    if (TextUtils.isEmpty(ssid)) {
                        index += 1
                        continue
                    }

                    // Check if it's already in the list
                    var foundInList = false
                    // A network that is already listed, for example a configured one, is only
                    // marked in range, so repeated scans add no duplicates.
                    for (item in wifiEntries) {
                        if (TextUtils.equals(item.ssid, ssid)) {
                            item.inRange = true
                            foundInList = true
                            break
                        }
                    }
                    if (!foundInList) {
                        entry.inRange = true
                        wifiEntries.add(entry)
                    }

                    index += 1
                }

                // Resorting after a scan moves in-range networks up. The progress bar that
                // onResume showed is hidden here.
                wifiEntries.sort()
                wifiListAdapter.notifyDataSetChanged()

                scanningProgress.visibility = View.GONE
            }
        }
    }

    private fun loadWifiEntries() {
        // The any entry goes in first; its selected flag is set below from the extra.
        if (anyWifiEntry != null) {
            wifiEntries.add(anyWifiEntry!!)
        }

        val selectedWifis = intent.getStringArrayExtra(EXTRA_SELECTED_WIFIS)
        // A non-empty extra selects exactly those SSIDs and deselects the any entry. An empty
        // array means any network, so the any entry is selected. Without the extra, the any entry
        // keeps its unselected default.
        if (selectedWifis != null && selectedWifis.size > 0) {
            anyWifiEntry?.selected = false
            for (wifi in selectedWifis) {
                val entry = WifiEntry()
                entry.ssid = wifi
                entry.selected = true
                wifiEntries.add(entry)
            }
        } else if (selectedWifis != null) {
            anyWifiEntry?.selected = true
        }

        var ssid: String?

        // Add the already configured WiFi networks
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val existingNetworks = wifiManager.configuredNetworks
        if (existingNetworks != null) {
            for (config in existingNetworks) {
                val entry = WifiEntry()
                ssid = config.SSID ?: ""
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length - 1)
                }
                entry.ssid = ssid
                entry.configured = true

                // Empty names and the placeholder "<unknown ssid>" are dropped.
                if (TextUtils.isEmpty(entry.ssid) || entry.ssid == "<unknown ssid>") {
                    continue
                }

                var foundInList = false
                for (item in wifiEntries) {
                    if (TextUtils.equals(item.ssid, entry.ssid)) {
                        foundInList = true
                        break
                    }
                }

                // An SSID that is already listed, for example from the passed-in selection, is not
                // added a second time.
                if (!foundInList) {
                    wifiEntries.add(entry)
                }
            }
        }

        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // A NullPointerException from activeNetworkInfo is logged and treated as having no
        // network.
        val networkInfo: NetworkInfo? = try {
            cm.activeNetworkInfo
        } catch (ex: NullPointerException) {
            FileLogger.error("Unexpected exception", ex)
            null
        }

        @Suppress("DEPRECATION")
        val connected = (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI)

        if (connected) {
            // Mark the current WiFi network as connected, adding it if not in the list yet
            val wifiInfo: WifiInfo = wifiManager.connectionInfo
            ssid = wifiInfo.ssid

            if (ssid != null) {
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length - 1)
                }

                if (!TextUtils.isEmpty(ssid) && ssid != "<unknown ssid>") {
                    var found = false

                    // Every entry with this SSID is marked, not just the first one.
                    for (entry in wifiEntries) {
                        if (TextUtils.equals(entry.ssid, ssid)) {
                            found = true
                            entry.connected = true
                        }
                    }

                    if (!found) {
                        val entry = WifiEntry()
                        entry.ssid = ssid
                        entry.connected = true
                        wifiEntries.add(entry)
                    }
                }
            }
        }

        // Sort the list
        wifiEntries.sort()
    }

    /**
     * When the any entry is selected the result is an empty array, whatever else is checked;
     * otherwise it holds every selected SSID. In denylist mode there is no any entry, so all
     * selected SSIDs are returned.
     */
    fun doSelect(view: View) {
        val newSelection = ArrayList<String?>()

        val anyEntry = anyWifiEntry
        if (anyEntry == null || !anyEntry.selected) {
            wifiEntries.forEach { if (it.selected) newSelection.add(it.ssid) }
        }

        val result = Intent().putExtra(EXTRA_SELECTED_WIFIS, newSelection.toTypedArray())
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun doAddWifi(view: View) {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(LayoutIds.addWifiDialog, null)
        val ssidEditor = dialogView.findViewById<EditText>(ViewIds.ssidEditor)
        // The positive button gets a null listener here and its real one once the dialog is shown,
        // so a tap runs onAdd instead of the default handling. onAdd dismisses the dialog itself.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle(StringResources.labelAddWifi)
            .setPositiveButton(StringResources.labelAdd, null)
            .setNegativeButton(StringResources.labelCancel, null)
            .create()

        // Trims the text, selects every matching entry or adds a new selected one, then resorts
        // and refreshes. Blank input only closes the dialog; for example, " Office " selects or
        // adds Office.
        val onAdd = {
            val ssid = ssidEditor.text.toString().trim()
            if (ssid.isNotEmpty()) {
                var found = false
                for (entry in wifiEntries) {
                    if (TextUtils.equals(entry.ssid, ssid)) {
                        entry.selected = true
                        found = true
                    }
                }
                if (!found) {
                    val entry = WifiEntry()
                    entry.ssid = ssid
                    entry.selected = true
                    wifiEntries.add(entry)
                }

                wifiEntries.sort()
                wifiListAdapter.notifyDataSetChanged()
            }
            dialog.dismiss()
        }

        // Returning true consumes every editor action, and only Done triggers onAdd.
        ssidEditor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onAdd()
            }
            true
        }

        dialog.setOnShowListener {
            ssidEditor.requestFocus()
            KeyboardUtils.showKeyboard(ssidEditor)
            // The listener is attached in the show callback because getButton only returns the
            // button once the dialog is shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { onAdd() }
        }

        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWifiSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        locationRequestDelegate = LocationRequestDelegate(this)

        scanningProgress = findViewById(ViewIds.scanningProgress)
        scanningProgress.visibility = View.GONE

        // Denylist mode has no any entry, so every row stays enabled and row 0 is an ordinary
        // network.
        if (intent.getBooleanExtra(EXTRA_DENYLIST_MODE, false)) {
            setTitle(StringResources.titleWifiDenylist)
        } else {
            setTitle(StringResources.titleWifiAllowlist)
            anyWifiEntry = WifiEntry()
        }

        // anyWifiEntry has to be set before loading, because loadWifiEntries adds it and applies
        // the extra to it.
        loadWifiEntries()

        wifiListAdapter = WifiListAdapter(wifiEntries)
        val listView = binding.wifiList
        listView.adapter = wifiListAdapter
        listView.itemsCanFocus = true
        // Toggles the tapped entry unless the any entry is selected and a lower row was tapped;
        // row 0 can always be toggled.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position <= 0 || anyWifiEntry == null || !anyWifiEntry!!.selected) {
                val item = wifiEntries[position]
                FileLogger.debug("onItemClick: {}: {} -> {}", item.ssid, item.selected, !item.selected)
                wifiEntries[position].selected = !wifiEntries[position].selected
                wifiListAdapter.notifyDataSetChanged()
            }
        }

        scanReceiver = ScanResultReceiver()
    }

    override fun onResume() {
        super.onResume()

        // A scan starts only once foreground location permission is held. Otherwise the permission
        // dialog appears and the progress bar stays hidden.
        if (!locationRequestDelegate.showLocationSettingsDialog()) {
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.startScan()

            scanningProgress.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // The receiver is registered in onStart and unregistered in onStop, so results that arrive
        // while stopped are missed, and a later onResume scans again.
        registerReceiver(scanReceiver, filter)
    }

    override fun onStop() {
        unregisterReceiver(scanReceiver)
        super.onStop()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        /**
         * Intent extra keys shared with the caller: the selected SSID array, used both in and out,
         * and the denylist flag.
         */
        const val EXTRA_SELECTED_WIFIS = "com.cylenex.selectedWifis"
        const val EXTRA_DENYLIST_MODE = "com.cylenex.denylistMode"
    }
}
