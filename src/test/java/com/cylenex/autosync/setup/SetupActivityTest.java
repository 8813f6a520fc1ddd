/*
 * Robolectric tests of the first-start setup wizard. Before each test the preferences and
 * registered accounts are cleared, first start is set, and SftpSyncTest starts an SFTP server over
 * a temporary remote folder, which is stopped afterwards. The full test walks from MainActivity
 * through SetupActivity, the EULA dialog, ConnectAccountActivity and SftpAuthActivity. Each
 * activity is built from the intent the previous one started, and its result is handed back by
 * hand. The other tests reach the folder pair step through atFolderPairStep. await polls with
 * sleeps, because the connection and folder creation run on real background threads.
 */
package com.cylenex.autosync.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.RemoteAccount;
import app.core.ServerAccount;
import app.core.ViewIds;
import com.cylenex.autosync.R;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.AppContext;
import com.cylenex.sftp.SftpAuthActivity;

/** The first start: the setup wizard connects an SFTP account (a real SSH server on 127.0.0.1) and makes the test folder pair. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SshServer sshd;
    private File remoteRoot;

    @Before
    public void startServer() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
        AppContext.getPreferences().edit().clear().commit();
        // No accounts are registered, so setup starts without any.
        AccountFactory.setRegisteredAccounts(null);
        // With first start set, MainActivity opens the setup, as the first test asserts.
        SyncSettings.getInstance().setFirstTime(true);
        remoteRoot = tmp.newFolder("remote");
        sshd = SftpSyncTest.startSftpServer(tmp, remoteRoot);
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
    }

    /** Lets the main looper run until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) throws Exception {
        // 200 rounds of 50 ms bound the wait to about 10 s; each round idles the main looper so
        // that results posted from background threads are handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click queued on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Shared storage with all-files access, which the test folder pair needs. */
    private static void grantStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(92,   // all-files access
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void firstStartConnectsAnSftpAccountAndCreatesTheTestFolderPair() throws Exception {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity the main screen starts on first start is the setup.
        Intent setupIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positive_button).performClick();   // the EULA

        // The first step's positive button opens the connect screen for a result.
        click(setup, ViewIds.positiveButton);
        Intent connectIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        List<AccountFactory> factories = AccountFactory.getAllFactories();
        // The list has one row per account factory, so the SFTP factory's index in getAllFactories
        // is its row.
        assertEquals(factories.size(), cloudList.getAdapter().getCount());
        cloudList.performItemClick(null, factories.indexOf(AccountFactory.getFactoriesByType().get("SFTP")), 0);

        Intent loginIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        SftpAuthActivity login = Robolectric.buildActivity(SftpAuthActivity.class, loginIntent).setup().get();
        ((TextView) login.findViewById(ViewIds.server)).setText("127.0.0.1");
        ((TextView) login.findViewById(ViewIds.port)).setText(String.valueOf(sshd.getPort()));
        ((TextView) login.findViewById(ViewIds.username)).setText("user");
        ((TextView) login.findViewById(ViewIds.password)).setText("secret");
        // The connection runs in the background against the local server, so await waits until the
        // login screen finishes.
        click(login, ViewIds.connectButton);
        await(login::isFinishing);
        // The login screen's result goes back to the connect screen, which then reads and saves
        // the account.
        shadowOf(connect).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await(connect::isFinishing);   // the account info is read, the account saved
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        // Setup gets only an OK code here, with no data.
        shadowOf(setup).receiveResult(connectIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        click(setup, ViewIds.continueButton);
        click(setup, ViewIds.testPairButton);
        // The done button turns visible once the creation result is shown, after the background
        // creation ends.
        await(() -> setup.findViewById(ViewIds.doneButton).getVisibility() == View.VISIBLE);
        click(setup, ViewIds.doneButton);

        // Done finishes the setup, starts the main screen and clears the first-start flag.
        assertTrue(setup.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SyncSettings.getInstance().isFirstTime());
        RemoteAccount account = RemoteAccount.first();
        assertEquals("SFTP:user@127.0.0.1:" + sshd.getPort(), account.getAccountId());
        List<FolderPair> pairs = FolderPair.Companion.getConnectedPairs();
        assertEquals(1, pairs.size());
        assertEquals(account.getAccountId(), pairs.get(0).getRemoteAccountId());
        // The remote folder exists under the server's root, and the local one exists on the
        // device.
        assertTrue(new File(remoteRoot, pairs.get(0).getRemoteFolder()).isDirectory());
        assertTrue(new File(pairs.get(0).getLocalFolder()).isDirectory());
    }

    /** Setup with the connect screen answering OK, on its folder pair step. */
    private static SetupActivity atFolderPairStep() {
        // Callers answer the EULA dialog beforehand, as both tests that use this helper do.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        click(setup, ViewIds.positiveButton);
        // The connect screen is answered with OK and no data, so no account is connected here.
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        click(setup, ViewIds.continueButton);
        return setup;
    }

    @Test
    public void declinedEulaLeavesSetupAndSkippingOrAnOwnPairEndsIt() throws Exception {
        SetupActivity declined = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Declining the EULA finishes the setup.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.negative_button).performClick();
        assertTrue(declined.isFinishing());
        Robolectric.buildActivity(SetupActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positive_button).performClick();   // shown again, accepted

        SetupActivity skipped = atFolderPairStep();
        // Skipping at the folder pair step ends the setup and clears first start.
        click(skipped, ViewIds.skipButton);
        assertTrue(skipped.isFinishing());
        assertFalse(SyncSettings.getInstance().isFirstTime());

        // The account is saved so that the own pair belongs to an existing account.
        RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        AppStartTest.setAccountId(account, "SFTP:user@host");
        account.save();
        // This pair is not saved here; it reaches the setup only as JSON in the editor's result.
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder("/sdcard/Music");
        pair.setRemoteFolder("/Music");
        SetupActivity own = atFolderPairStep();
        click(own, ViewIds.ownPairButton);
        Intent editor = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(FolderPairEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor's answer comes back with code 101 and the pair's JSON under folderPair; the
        // setup stores that pair and finishes.
        shadowOf(own).receiveResult(editor, 101, new Intent().putExtra("folderPair", pair.toJson()));
        ShadowLooper.idleMainLooper();
        assertTrue(own.isFinishing());
        assertEquals("/Music", FolderPair.Companion.getConnectedPairs().get(0).getRemoteFolder());
    }

    @Test
    public void aTestPairTheServerCannotTakeIsReportedAsNotCreated() throws Exception {
        ServerAccount account = (ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.setServer("127.0.0.1");
        // Port 0 lets the system pick a free port.
        try (ServerSocket closed = new ServerSocket(0)) {
            account.setPort(closed.getLocalPort());   // nothing listens there once the socket is closed
        }
        account.save();
        grantStorage();
        // This first setup only answers the EULA dialog.
        Robolectric.buildActivity(SetupActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positive_button).performClick();   // the EULA
        SetupActivity setup = atFolderPairStep();
        // Creating the remote folder cannot connect, so the fragment reports failure and saves no
        // pair.
        click(setup, ViewIds.testPairButton);
        await(() -> setup.findViewById(ViewIds.doneButton).getVisibility() == View.VISIBLE);
        assertEquals(setup.getString(R.string.folder_creation_failed), ((TextView) setup.findViewById(ViewIds.messageView)).getText().toString());
        assertTrue(FolderPair.Companion.getConnectedPairs().isEmpty());
    }
}
