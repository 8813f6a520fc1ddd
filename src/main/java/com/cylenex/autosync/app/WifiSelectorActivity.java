/*
 * Builds a checklist of Wi-Fi networks and hands the checked SSIDs back to the caller. onCreate
 * seeds the list from the incoming selection extra, the device's configured networks and the
 * current connection. While the activity is started, a broadcast receiver merges in the results of
 * the scan requested in onResume. Every merge re-sorts the shared mWifiList, so the null-SSID
 * pinned entry, when present, stays at index 0. The click handler, the adapter's checkbox rules
 * and doSelect all depend on that.
 */
package com.cylenex.autosync.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.core.Logger;

/**
 * Lets the user pick Wi-Fi SSIDs and returns them as a string array in the
 * "com.cylenex.selectedWifis" extra. Outside denylist mode, a pinned entry with a null SSID (shown
 * as "None") is kept at the top of the list.
 */
public class WifiSelectorActivity extends BaseActivity {
    /**
     * The backing list for the adapter. loadWifiList replaces it, so it is only built in onCreate,
     * before the adapter wraps it.
     */
    private ArrayList<WifiEntry> mWifiList;
    private ScanResultReceiver mScanReceiver;
    private View mEmptyView;
    /**
     * Null in denylist mode. While this entry is selected, the other rows cannot be toggled and
     * doSelect returns an empty array.
     */
    private WifiEntry mPinned;
    private WifiListAdapter mWifiAdapter;
    private LocationPermissionHelper mPermissionHelper;

    /**
     * One list row; its boolean flags drive the sort order and the checkbox state.
     */
    static class WifiEntry implements Comparable<WifiEntry> {
        String mSsid;
        boolean mConfigured;
        boolean mSelected;
        boolean mConnected;
        boolean mInScanResults;

        /**
         * Puts a null SSID first, then connected, selected, seen in a scan and configured entries,
         * and finally sorts by name ignoring case. For example, a selected "b" sorts before an
         * unselected but configured "A", while two otherwise equal entries "b" and "A" put "A"
         * first.
         */
        @Override
        public int compareTo(WifiEntry other) {
            if (mSsid == null) return -1;
            if (other.mSsid == null) return 1;

            if (mConnected && !other.mConnected) return -1;
            if (!mConnected && other.mConnected) return 1;

            if (mSelected && !other.mSelected) return -1;
            if (!mSelected && other.mSelected) return 1;

            if (mInScanResults && !other.mInScanResults) return -1;
            if (!mInScanResults && other.mInScanResults) return 1;

            if (mConfigured && !other.mConfigured) return -1;
            if (!mConfigured && other.mConfigured) return 1;

            return mSsid.compareToIgnoreCase(other.mSsid);
        }
    }

    /* ******************************************************************
     *                                                                 *
     *    UI event handlers                                            *
     *                                                                 *
     * ****************************************************************** */
    private void onWifiItemClick(AdapterView parent, View v, int position, long id) {
        // When the pinned None row is selected, taps on every other row are ignored; row 0 can
        // always be toggled.
        if (position > 0) {
            if (mPinned != null && mPinned.mSelected) return;
        }

        WifiEntry entry = mWifiList.get(position);
        Logger.debug("onItemClick: {}: {} -> {}", entry.mSsid, entry.mSelected, !entry.mSelected);
        // Only flips the flag and does not re-sort, so rows keep their place until the next merge.
        entry.mSelected = !entry.mSelected;
        mWifiAdapter.notifyDataSetChanged();
    }

    public interface WifiInputCallback {
        void accept(String ssid);
    }

    /**
     * Static, so it knows only the context and the callback. The trimmed text goes to the
     * callback, which decides how to treat an empty entry.
     */
    private static AlertDialog createAddWifiDialog(Context context, CharSequence title,
                                                   WifiInputCallback callback) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_dialog_add_wifi, null);
        final EditText wifiInput = view.findViewById(R.id.wifi_name);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.btn_OK, (dlg, which) -> {
                    String ssid = wifiInput.getText().toString().trim();
                    callback.accept(ssid);
                })
                .setNegativeButton(R.string.btn_Cancel, null);
        AlertDialog dlg = dlgBuilder.create();
        // Forces the soft keyboard open when the field gains focus. dlg can be captured here
        // because create() has already returned it.
        wifiInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dlg.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        return dlg;
    }

    /**
     * Blank input is ignored. Every row with the same SSID is marked selected; if there is none, a
     * new selected row is added. The re-sort then moves it up among the other selected entries.
     */
    private void addWifi(String ssid) {
        if (ssid.isEmpty()) return;

        boolean found = false;
        for (WifiEntry w : mWifiList) {
            if (TextUtils.equals(w.mSsid, ssid)) {
                // update the existing entry if already in list
                found = true;
                w.mSelected = true;
            }
        }

        if (!found) {
            WifiEntry newEntry = new WifiEntry();
            newEntry.mSsid = ssid;
            newEntry.mSelected = true;
            mWifiList.add(newEntry);
        }
        Collections.sort(mWifiList);
        mWifiAdapter.notifyDataSetChanged();
    }

    public void doAddWifi(View v) {
        AlertDialog dlg = createAddWifiDialog(this, getString(R.string.manualAddWifiTitle), this::addWifi);
        dlg.show();
    }

    /**
     * Returns an empty array when the pinned None row is selected; otherwise it returns every
     * selected SSID in list order. For example, None checked with "home" also checked gives an
     * empty array, while None unchecked with "home" and "work" checked gives both.
     */
    public void doSelect(View v) {
        ArrayList<String> selected = new ArrayList<>();
        if (mPinned == null || !mPinned.mSelected) {
            for (WifiEntry w : mWifiList) {
                if (w.mSelected) {
                    selected.add(w.mSsid);
                }
            }
        }

        // loadWifiList reads the same extra key, so passing this result back in restores the
        // selection, and an empty array re-selects None.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.cylenex.selectedWifis",
                selected.toArray(new String[0]));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /* ******************************************************************
     *                                                                 *
     *    WifiEntries                                                  *
     *                                                                 *
     * ****************************************************************** */
    void loadWifiList() {
        // The pinned entry goes in first, and as the null-SSID entry it stays first after every
        // sort.
        mWifiList = new ArrayList<>();
        if (mPinned != null) {
            mWifiList.add(mPinned);
        }

        String[] selectedWifis = getIntent().getStringArrayExtra("com.cylenex.selectedWifis");

        // A non-empty incoming selection unticks None and adds each SSID as a selected row. An
        // empty array means None was chosen, and a missing extra leaves None unticked.
        if (selectedWifis != null && selectedWifis.length > 0) {
            if (mPinned != null) mPinned.mSelected = false;
            for (String ssid : selectedWifis) {
                WifiEntry entry = new WifiEntry();
                entry.mSsid = ssid;
                entry.mSelected = true;
                mWifiList.add(entry);
            }
        } else if (selectedWifis != null) {
            if (mPinned != null) mPinned.mSelected = true;
        }

        WifiManager wifi = (WifiManager) Objects.requireNonNull(
                getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        // Configured networks fill in entries not yet listed. getConfiguredNetworks can return
        // null, and quotes around a name are stripped, so a quoted "home" becomes home.
        List<WifiConfiguration> configuredWifis = wifi.getConfiguredNetworks();
        if (configuredWifis != null) {
            for (WifiConfiguration cw : configuredWifis) {
                WifiEntry entry = new WifiEntry();
                entry.mSsid = cw.SSID != null ? cw.SSID : "";
                entry.mConfigured = true;
                if (entry.mSsid.startsWith("\"") && entry.mSsid.endsWith("\"")) {
                    entry.mSsid = entry.mSsid.substring(1, entry.mSsid.length() - 1);
                }

                // Blank names and the "<unknown ssid>" placeholder are skipped. An SSID already
                // listed, for example from the incoming selection, is not added again, and the
                // existing row is left unchanged.
                if (TextUtils.isEmpty(entry.mSsid) || entry.mSsid.equals("<unknown ssid>")) continue;

                boolean found = false;
                for (WifiEntry w : mWifiList) {
                    if (TextUtils.equals(w.mSsid, entry.mSsid)) {
                        found = true;
                        break;
                    }
                }
                if (!found) mWifiList.add(entry);
            }
        }

        ConnectivityManager connectivity = (ConnectivityManager) Objects.requireNonNull(
                getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNet = null;
        // A NullPointerException from getActiveNetworkInfo is logged and treated as no active
        // network.
        try {
            activeNet = connectivity.getActiveNetworkInfo();
        } catch (NullPointerException ex) {
            Logger.error("Unexpected exception", ex);
        }
        // Only an active Wi-Fi network marks a connected row; the same quote stripping and
        // placeholder checks apply to its name.
        if (activeNet != null && activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
            String connectedSsid = wifi.getConnectionInfo().getSSID();
            if (connectedSsid != null) {
                if (connectedSsid.startsWith("\"") && connectedSsid.endsWith("\"")) {
                    connectedSsid = connectedSsid.substring(1, connectedSsid.length() - 1);
                }
                if (!TextUtils.isEmpty(connectedSsid) && !connectedSsid.equals("<unknown ssid>")) {
                    // This will create a separate entry if SSID is not in mWifiList
                    boolean found = false;
                    // Every matching row is marked connected, not only the first.
                    for (WifiEntry w : mWifiList) {
                        if (TextUtils.equals(w.mSsid, connectedSsid)) {
                            found = true;
                            w.mConnected = true;
                        }
                    }

                    if (!found) {
                        WifiEntry entry = new WifiEntry();
                        entry.mSsid = connectedSsid;
                        entry.mConnected = true;
                        mWifiList.add(entry);
                    }
                }
            }
        }

        // Sorting last puts connected and selected rows near the top, below None.
        Collections.sort(mWifiList);
    }

    /* ******************************************************************
     *                                                                 *
     *    Wi-Fi list adapter                                           *
     *                                                                 *
     * ****************************************************************** */
    class WifiListAdapter extends ArrayAdapter<WifiEntry> {
        WifiListAdapter(List<WifiEntry> items) {
            super(WifiSelectorActivity.this, R.layout.wifi_list_item, items);
        }

        /**
         * Reads mWifiList directly; it is the same list that onCreate passed to the constructor.
         */
        @Override
        public WifiEntry getItem(int position) {
            return mWifiList.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                view = inflater.inflate(R.layout.wifi_list_item, parent, false);
            }

            WifiEntry entry = Objects.requireNonNull(getItem(position));
            TextView tv = view.findViewById(R.id.ssid);
            CheckBox ck = view.findViewById(R.id.checkbox);

            String ssid = entry.mSsid;
            if (ssid == null) ssid = getString(R.string.wifiName_None);
            tv.setText(ssid);

            // Row 0 always shows its own state. Other rows show their own state and stay enabled
            // unless None is selected, in which case they are drawn checked and disabled.
            if (position == 0) {
                ck.setChecked(entry.mSelected);
            } else if (mPinned == null || !mPinned.mSelected) {
                ck.setChecked(entry.mSelected);
                ck.setEnabled(true);
            } else {
                ck.setChecked(true);
                ck.setEnabled(false);
            }

            // The None row is bold. Other rows reset the typeface because row views are reused.
            if (entry.mSsid == null) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tv.setTypeface(Typeface.DEFAULT);
            }

            return view;
        }
    }

    /* ******************************************************************
     *                                                                 *
     *    Wifi Scan receiver                                           *
     *                                                                 *
     * ****************************************************************** */
    class ScanResultReceiver extends BroadcastReceiver {
        /**
         * Merges each scan result into the list. Only the first existing row with the same SSID is
         * flagged as seen, and new names are appended. The list is then sorted and the empty view
         * hidden.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifi = (WifiManager) Objects.requireNonNull(
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                List<ScanResult> scanResults = wifi.getScanResults();
                for (ScanResult result : scanResults) {
                    boolean existing = false;
                    WifiEntry entry = new WifiEntry();

                    Logger.debug("Found: {}", result.SSID);
                    entry.mSsid = result.SSID != null ? result.SSID : "";
                    if (entry.mSsid.startsWith("\"") && entry.mSsid.endsWith("\"")) {
                        entry.mSsid = entry.mSsid.substring(1, entry.mSsid.length() - 1);
                    }
                    // Results with a blank name are dropped.
                    if (TextUtils.isEmpty(entry.mSsid)) continue;

                    for (WifiEntry w : mWifiList) {
                        if (TextUtils.equals(w.mSsid, entry.mSsid)) {
                            existing = true;
                            w.mInScanResults = true;
                            break;
                        }
                    }

                    if (!existing) {
                        entry.mInScanResults = true;
                        mWifiList.add(entry);
                    }
                }
                Collections.sort(mWifiList);
                mWifiAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /* ******************************************************************
     *                                                                 *
     *    Activity lifecycle                                           *
     *                                                                 *
     * ****************************************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_selector);

        ActionBar actionBar = k();
        // Set the up indicator
        if (actionBar != null) {
            actionBar.s(true);
            actionBar.t(R.drawable.ic_arrow_back_white);
        }

        mPermissionHelper = new LocationPermissionHelper(this);

        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setVisibility(View.GONE);   // hide the empty view initially

        // The denylist flag chooses the title and whether the None entry exists. It must be read
        // before loadWifiList, which adds mPinned first.
        boolean isDenylistMode = getIntent().getBooleanExtra("com.cylenex.denylistMode", false);
        if (isDenylistMode) {
            setTitle(R.string.wifisExceptListSetTitle);
        } else {
            setTitle(R.string.wifisOnlyListSetTitle);
            mPinned = new WifiEntry();  // "None" pinned at top
        }
        loadWifiList();

        mWifiAdapter = new WifiListAdapter(mWifiList);
        ListView wifiListView = findViewById(R.id.wifis);
        wifiListView.setAdapter(mWifiAdapter);
        wifiListView.setItemsCanFocus(true);
        wifiListView.setOnItemClickListener((parent, view, position, id) -> onWifiItemClick(parent, view, position, id));

        // The receiver is registered in onStart and unregistered in onStop, so scan broadcasts are
        // merged only between those calls.
        mScanReceiver = new ScanResultReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the helper that asked for them.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No scan is started while the helper reports that it is showing its location permission
        // dialog.
        if (mPermissionHelper.showLocationPermissionDialog()) return;
        // start scanning WiFis
        WifiManager wifi = (WifiManager) Objects.requireNonNull(
                getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        wifi.startScan();
        // The empty view stays visible from the scan request until the first results broadcast
        // hides it.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(mScanReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mScanReceiver);
        super.onStop();
    }

    @Override
    public boolean p() {
        finish();
        return true;
    }
}
