/*
 * Checks licensing for the SFTP account type: adding an account starts a trial whose days left
 * show in the main screen's notice and on the purchase screen, an expired trial blocks the type
 * and leads to a purchase screen where a tap buys nothing, and a purchase placed in
 * Purchase2.store unlocks the type. expireFtpTrial() serves a config from a local HTTP server and
 * backdates the trial, and stopConfig() undoes both; SftpSyncTest calls these too. Since the app's
 * preferences and singletons outlive a test, @Before resets them and @After clears what this test
 * stored.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.core.AccountAddedEvent;
import app.core.AccountFactory;
import app.core.LicenseChecker;
import app.core.Purchase2;
import app.core.RemoteAccount;
import app.core.SystemInfo;
import app.core.ViewIds;
import com.cylenex.autosync.iab.LicenseManager;
import com.cylenex.autosync.util.AppContext;

/** Trials, their notices, the purchase screen over the unpaid billing stand-in, and a purchase that unlocks a type. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLicenseTest {
    /**
     * Static because expireFtpTrial() and stopConfig() are static and shared with SftpSyncTest;
     * null while no server runs.
     */
    private static HttpServer configServer;

    @Before
    public void forgetEarlierTests() throws Exception {
        AppStartTest.freshAppState();
    }

    @After
    public void forgetThisTest() {
        // the preferences objects outlive the test: accounts, trials, the purchase store
        AppContext.getPreferences().edit().clear().commit();
        AppContext.get().getSharedPreferences("purchases", 0).edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        // stopConfig() checks for a null server, so it also runs after tests that never started
        // one.
        stopConfig();
    }

    /**
     * The config server on this machine (the appconfig.url setting) puts FTP/SFTP on sale, so its trial can run
     * out, and the type's trial started 20 days ago (14 days and one of grace).
     */
    static void expireFtpTrial() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL; the handler
        // answers every path with the same JSON.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/", exchange -> {
            byte[] body = "{\"isFtpEnabled\":true}".getBytes(StandardCharsets.UTF_8);
            // The length given is the body's byte count, so the response goes out with a fixed
            // Content-Length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
        System.setProperty("appconfig.url", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/");
        ConnectivityManager cm = AppContext.get().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network reports the INTERNET capability while the config is fetched.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // A last fetch time of 0 makes the cached config stale, so the next call fetches from the
        // server above.
        AppConfig.getLastFetchTime().set(0);
        AppConfig.loader.refreshConfigIfStale();
        // Polls up to 200 times 25 ms, about 5 seconds, for the fetched config; if none arrives,
        // the trial is backdated anyway and the tests' asserts decide.
        for (int i = 0; i < 200 && AppConfig.loader.getCachedConfig() == null; i++) Thread.sleep(25);
        // Worked: 20 days is past 14 plus 1 of grace, 15, so the trial counts as over.
        LicenseManager.INSTANCE.setTrialStart("SFTP", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20));
    }

    static void stopConfig() {
        // Stops the server with no delay, then removes the URL property and empties both the
        // cached config and its stored copy, so a later test fetches nothing left from this one.
        if (configServer != null) configServer.stop(0);
        configServer = null;
        System.clearProperty("appconfig.url");
        AppConfig.getCachedConfigRef().set(null);
        AppContext.get().getSharedPreferences("appconf", 0).edit().clear().commit();
    }

    /** An SFTP account saved and announced as the connect screen does. */
    private static void addSftpAccount() throws Exception {
        RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.save();
        // Posted only after save(), so whatever handles the event finds the account already
        // stored.
        EventBus.getDefault().post(new AccountAddedEvent());
    }

    /** The main screen with storage access granted and battery optimization off, so the trial notice is its dialog. */
    private static AlertDialog mainScreenDialog() {
        String pkg = AppContext.get().getPackageName();
        shadowOf(AppContext.get().getSystemService(android.app.AppOpsManager.class)).setMode(92,
                android.os.Process.myUid(), pkg, android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(AppContext.get().getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(pkg, true);
        // The controller is not kept; the dialog returned is whatever was shown last.
        MainScreenTest.open();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The purchase screen; rows with a running or expired trial come first. */
    private static ListView purchaseRows() {
        PurchaseLicenseActivity activity = Robolectric.buildActivity(PurchaseLicenseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(ViewIds.itemListView);
    }

    private static String rowText(ListView rows, int viewId) {
        // Reads row 0, which holds the SFTP type because rows with a trial come first.
        return ((TextView) rows.getChildAt(0).findViewById(viewId)).getText().toString();
    }

    @Test
    public void addingAnAccountStartsItsTrialAndTheDaysLeftShow() throws Exception {
        addSftpAccount();
        assertTrue(LicenseManager.INSTANCE.isAccessAllowed("SFTP"));
        // 14 days are left right after adding, so the trial starts with the account.
        assertEquals("Your free trial of FTP/SFTP sync ends in 14 days. Questions? Write to "
                + AppDialogs.instance.getFeedbackText() + ".", message(mainScreenDialog()));
        ListView rows = purchaseRows();
        assertEquals("Find your FTP/SFTP app", rowText(rows, ViewIds.itemName));
        assertEquals("Trial: 14 days left", rowText(rows, ViewIds.itemQuantity));
    }

    @Test
    public void anExpiredTypeOffersThePurchaseScreenWhichUnlocksNothing() throws Exception {
        addSftpAccount();
        // Backdated after the account is added, so it replaces the trial start that adding made.
        expireFtpTrial();
        assertFalse(SystemInfo.getInstance().isAccountTypeAllowed("SFTP"));
        AlertDialog dialog = mainScreenDialog();
        assertEquals("FTP/SFTP accounts are not allowed in this version", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The start is read from the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseLicenseActivity.class.getName(), started.getComponent().getClassName());

        ListView rows = purchaseRows();
        // 11 rows in all; row 0 is the expired SFTP trial.
        assertEquals(11, rows.getCount());
        assertEquals("Trial expired", rowText(rows, ViewIds.itemQuantity));
        // A tap on that row shows a toast and records no purchase.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("Purchases are not available", ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseManager.INSTANCE.hasPurchase("SFTP"));
    }

    @Test
    public void aPurchaseSetByTheTestUnlocksItsType() throws Exception {
        addSftpAccount();
        expireFtpTrial();
        // the test's own call: a purchase of sync.ftp that passed the checks, stored and processed as BillingManager
        // does; the purchase screen then reloads purchases, the stand-in reports none and the stored one stays
        Purchase2.store.add(new Purchase("{\"productId\":\"sync.ftp\",\"purchaseToken\":\"token\"}", ""));
        // The store's list now holds sync.ftp; processing it lifts the expired trial's block on
        // SFTP.
        LicenseChecker.INSTANCE.onPurchasesProcessed(Purchase2.store.getPurchases());
        assertTrue(SystemInfo.getInstance().isAccountTypeAllowed("SFTP"));
        ListView rows = purchaseRows();
        // The SFTP row shows Active after the purchase.
        assertEquals("Active", rowText(rows, ViewIds.itemStatus));
    }
}
