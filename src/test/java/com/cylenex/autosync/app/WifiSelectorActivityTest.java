/*
 * Robolectric tests for the Wi-Fi picker, which reads its picked names and mode from the starting
 * intent and hands the picked names back as a string array extra in its result. The first test
 * grants location access, feeds a fake scan through the platform broadcast and checks that scanned
 * networks join the list. The second runs the deny list without that access and checks that a
 * typed name is trimmed and returned. Both tests read the result through select, which presses the
 * select button first, so the activity must already be set up.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.core.ViewIds;

/** The Wi-Fi picker: an allow list with its [Any] row and the networks in range, and a deny list. */
@RunWith(RobolectricTestRunner.class)
public class WifiSelectorActivityTest {
    /**
     * Runs before each test so that main-thread work queued by an earlier test cannot fire inside
     * this one.
     */
    @org.junit.Before
    public void freshMainThreadEvents() throws Exception {
        AppStartTest.freshMainThreadEvents();
    }


    /**
     * setClass fills in the component, so callers pass only extras; setup() drives the activity
     * through create, start and resume before it is returned.
     */
    private static WifiSelectorActivity open(Intent intent) {
        return Robolectric.buildActivity(WifiSelectorActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), WifiSelectorActivity.class)).setup().get();
    }

    /**
     * Yields null rather than an array if the activity set no such extra on its result.
     */
    private static String[] select(WifiSelectorActivity activity) {
        activity.findViewById(R.id.selectButton).performClick();
        return shadowOf(activity).getResultIntent().getStringArrayExtra(WifiSelectorActivity.EXTRA_SELECTED_WIFIS);
    }

    @Test
    public void allowListAddsNetworksInRangeAndReturnsThePicked() {
        // Granted before the activity opens, so it scans at start-up instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiSelectorActivity activity = open(new Intent().putExtra(WifiSelectorActivity.EXTRA_SELECTED_WIFIS, new String[]{"home"}));
        ScanResult office = new ScanResult();
        // The SSID is quoted the way the platform reports it, and the expected result holds plain
        // office, so the activity strips the quotes.
        office.SSID = "\"office\"";
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Collections.singletonList(office));
        // The broadcast reaches the activity's receiver only once the main looper is idled on the
        // next line.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(ViewIds.wifiList);
        assertEquals(3, list.getCount());   // [Any], home (picked), office (in range)
        // Position 2 is office; clicking it adds it while home stays picked, so the result lists
        // home first and then office.
        list.performItemClick(null, 2, 0);
        assertArrayEquals(new String[]{"home", "office"}, select(activity));

        list.performItemClick(null, 0, 0);   // [Any]: no list at all
        assertArrayEquals(new String[0], select(activity));
    }

    @Test
    public void withoutLocationPermissionAsksInsteadOfScanningAndTakesATypedName() {
        // Only the deny list flag is set and no permission is granted, so nothing may scan.
        WifiSelectorActivity activity = open(new Intent().putExtra(WifiSelectorActivity.EXTRA_DENYLIST_MODE, true));
        // The first dialog shown is the request for location access, identified by its message
        // text.
        assertEquals(activity.getString(app.core.StringResources.messageLocationPermission),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // With no scan running, the progress indicator stays hidden.
        assertEquals(android.view.View.GONE, activity.findViewById(ViewIds.scanningProgress).getVisibility());
        activity.findViewById(R.id.addWifiButton).performClick();
        // Idled so the name dialog opened by the add button is showing before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.ssidEditor)).setText(" cafe ");
        // The name is typed with surrounding spaces; the returned cafe shows that the activity
        // trims it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single row: the deny list has no [Any] row, so only the typed name is listed.
        assertEquals(1, ((ListView) activity.findViewById(ViewIds.wifiList)).getCount());
        assertArrayEquals(new String[]{"cafe"}, select(activity));
    }
}
