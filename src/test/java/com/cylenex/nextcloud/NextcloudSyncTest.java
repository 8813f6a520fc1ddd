/*
 * Runs each test twice, once as a plain WebDAV account and once as a Nextcloud account, against
 * DavServers started fresh for every test on a temporary remote folder. The login helper fills
 * whichever form the provider uses, and connect drives the program from its first screen through
 * that login to a saved account. The tests then check the account id, the quota panel, a login
 * error, the migration of old account ids, the folder chooser's calls and a two-way sync. Files
 * are placed straight into remoteRoot on disk and read back from it, since that is the folder
 * rclone serves.
 */
package com.cylenex.nextcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.AppUtils;
import app.core.BackgroundExecutor;
import app.core.RemoteAccount;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import app.core.StringResources;
import app.core.ViewIds;
import com.cylenex.autosync.app.App;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.webdav.WebdavAuthActivity;

/** WebDAV and Nextcloud accounts against a real WebDAV server on 127.0.0.1 (with a stand-in for Nextcloud's own endpoints). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NextcloudSyncTest {
    /**
     * name {0} puts the provider type in each test's name, so a failure shows which of the two
     * runs broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> types() {
        // Each row is one constructor argument, the provider type.
        return Arrays.asList(new Object[][] {{"WebDAV"}, {"Nextcloud"}});
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * True for the WebDAV run; it picks the activity, the form fields, the error view and the
     * expected id prefix.
     */
    private final boolean webdav;
    private DavServers servers;
    private File remoteRoot;
    /**
     * The address typed into the login form: rclone's WebDAV URL in the WebDAV run, the relay's
     * root in the Nextcloud run.
     */
    private String url;

    public NextcloudSyncTest(String type) {
        webdav = type.equals("WebDAV");
    }

    @Before
    public void startServers() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        remoteRoot = tmp.newFolder("remote");
        servers = new DavServers(remoteRoot);
        // Only the Nextcloud run starts the relay, so the WebDAV run talks to rclone directly.
        url = webdav ? servers.webdavUrl() : servers.nextcloudUrl();
    }

    @After
    public void stopServers() throws Exception {
        // Background work the test started (the schedule update after pairs are saved) posts to the
        // main thread: let it land before the looper is reset, or the event bus waits on it forever.
        CountDownLatch drained = new CountDownLatch(1);
        BackgroundExecutor.instance.execute(drained::countDown);
        // The wait is capped at 10 s and its outcome is not checked, so a stuck task delays the
        // teardown rather than failing it.
        drained.await(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // The servers are stopped last, after the posted work has run.
        servers.stop();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // 200 rounds of 50 ms give a condition about 10 s to turn true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Fills this provider's login form as a user types it and presses Connect; waits for the answer. */
    private Activity login(Intent intent, String password) throws Exception {
        // The two forms differ: WebDAV's has numbered inputs and an action button, Nextcloud's has
        // named server, user and password fields and a connect button.
        Class<? extends Activity> type = webdav ? WebdavAuthActivity.class : NextcloudAuthActivity.class;
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ((TextView) activity.findViewById(webdav ? ViewIds.secondInput : ViewIds.server)).setText(url + "/");
        ((TextView) activity.findViewById(webdav ? ViewIds.thirdInput : ViewIds.username)).setText("u");
        ((TextView) activity.findViewById(webdav ? ViewIds.firstInput : ViewIds.password)).setText(password);
        activity.findViewById(webdav ? ViewIds.actionButton : ViewIds.connectButton).performClick();
        // Waits for either outcome, a finished activity or a visible error, and leaves the check
        // to the caller.
        await(() -> activity.isFinishing() || error(activity).getVisibility() == View.VISIBLE);
        return activity;
    }

    private TextView error(Activity login) {
        return login.findViewById(webdav ? ViewIds.statusText : ViewIds.errorMessage);
    }

    /** From the program's start: no account, so the connect screen; this provider's login; the account is saved. */
    private RemoteAccount connect() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no account saved the main screen starts the connect screen, whose intent is taken
        // from the queue of started activities.
        Intent connectIntent = shadowOf(main).getNextStartedActivity();
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        List<AccountFactory> factories = AccountFactory.getAllFactories();
        ((ListView) connect.findViewById(ViewIds.cloudList)).performItemClick(null,
                factories.indexOf(AccountFactory.getFactoriesByType().get(webdav ? "WebDAV" : "Nextcloud")), 0);
        Intent loginIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        Activity login = login(loginIntent, "p");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is checked and then passed on by hand, since Robolectric does not route it
        // between activities.
        shadowOf(connect).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        await(connect::isFinishing);   // the account info is read, the account saved
        // Reloads the saved accounts, as after a restart, before first() is read.
        AccountFactory.setRegisteredAccounts(null);
        return RemoteAccount.first();
    }

    @Test
    public void connectScreenConnectsTheAccountAndTheStatusTabShowsItsQuota() throws Exception {
        Files.write(new File(remoteRoot, "a.txt").toPath(), new byte[10000]);
        RemoteAccount account = connect();
        // The id is the provider type, a colon, then u@ and the URL without the typed slash.
        assertEquals((webdav ? "WebDAV:" : "Nextcloud:") + "u@" + url, account.getAccountId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The status tab shows the user and only the host and port, the authority of the URL.
        assertEquals("u@" + android.net.Uri.parse(url).getAuthority(), ((TextView) main.findViewById(ViewIds.accountName)).getText().toString());
        // rclone reports no quota; Nextcloud's user endpoint does
        assertEquals(webdav ? View.GONE : View.VISIBLE, main.findViewById(ViewIds.quotaPanel).getVisibility());
        if (!webdav) {
            // Total is the 1,000,000,000-byte quota in the program's own size format, compared
            // through formatSize rather than as fixed text.
            assertEquals(AppUtils.INSTANCE.formatSize(DavServers.QUOTA), ((TextView) main.findViewById(ViewIds.totalQuota)).getText().toString());
            // Used is the one 10000-byte file, which the OCS answer counts from disk: 10000 of
            // 1,000,000,000 bytes reads as 9 KB (1%).
            assertEquals("9 KB (1%)", ((TextView) main.findViewById(ViewIds.usedQuota)).getText().toString());
        }
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() throws Exception {
        // No intent: the form alone is enough to see the error.
        Activity login = login(null, "wrong");
        assertFalse(login.isFinishing());
        // The two providers use different string resources for a failed login, each shown in its
        // own error view.
        assertEquals(login.getString(webdav ? StringResources.loginFailedMessage : StringResources.loginFailed), error(login).getText().toString());
    }

    /** At start, an account id from before the type prefix gets it; its folder pairs follow. */
    @Test
    public void startPrefixesAnOldAccountIdAndMovesItsPairs() throws Exception {
        RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get(webdav ? "WebDAV" : "Nextcloud")).createAccount();
        AppStartTest.setAccountId(account, "u@" + url);
        // The server URL is set on the concrete account class, which differs by provider.
        if (webdav) ((app.core.WebDavAccount) account).setServerUrl(url); else ((app.core.NextcloudAccount) account).setServerUrl(url);
        account.save();
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder("/sdcard/Music");
        pair.setRemoteFolder("/Music");
        // The pair is saved under the bare id, so the last assertion shows that prefixAccountUrls
        // rewrote the pair's reference too.
        FolderPair.Companion.savePairs(java.util.Collections.singletonList(pair));
        // prefixAccountUrls is private on App; reflection calls it directly on the Robolectric
        // application.
        java.lang.reflect.Method prefix = App.class.getDeclaredMethod("prefixAccountUrls");
        prefix.setAccessible(true);
        prefix.invoke(RuntimeEnvironment.getApplication());
        AccountFactory.setRegisteredAccounts(null);
        String id = (webdav ? "WebDAV:" : "Nextcloud:") + "u@" + url;
        assertEquals(id, RemoteAccount.first().getAccountId());
        // The base URL is left as it was; only the id gains the prefix.
        assertEquals(url, RemoteAccount.first().getBaseUrl());
        assertEquals(id, FolderPair.Companion.getConnectedPairs().get(0).getRemoteAccountId());
    }

    private static List<String> folders(RemoteFileClient client, String path) throws Exception {
        List<String> names = new ArrayList<>();
        // true lists folders only; sorting makes the comparison independent of the order the
        // server lists in.
        for (Object entry : client.listFiles(path, true)) names.add(((RemoteFileInfo) entry).getName());
        names.sort(null);
        return names;
    }

    /** The calls the remote folder chooser makes: list folders only, create one with its parents. */
    @Test
    public void folderChooserCallsListFoldersAndCreateOne() throws Exception {
        new File(remoteRoot, "docs/2024").mkdirs();
        new File(remoteRoot, "music").mkdir();
        // A file beside the folders, which must not appear in either listing.
        Files.write(new File(remoteRoot, "docs/a.txt").toPath(), new byte[1]);
        RemoteFileClient client = connect().createSettings();
        assertEquals(Arrays.asList("docs", "music"), folders(client, "/"));
        assertEquals(Arrays.asList("2024"), folders(client, "/docs"));
        // Neither scans nor new exists yet, so createFolder has to make both.
        client.createFolder("/docs/scans/new");
        assertTrue(new File(remoteRoot, "docs/scans/new").isDirectory());
        assertEquals(Arrays.asList("2024", "scans"), folders(client, "/docs"));
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletes() throws Exception {
        File remote = new File(remoteRoot, "Phone");
        // syncsBothWays prepares files on both sides, runs the sync and checks the copies; only
        // the state it leaves is checked here.
        SftpSyncTest.syncsBothWays(connect(), remote, tmp.getRoot());
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getLastResult());
        // Afterwards the remote folder holds exactly down.txt and sub, so any other entry left
        // there fails this.
        assertEquals(Arrays.asList("down.txt", "sub"), Arrays.asList(sorted(remote.list())));
    }

    /**
     * Sorts in place and returns the same array, since File.list gives its names in no set order.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
