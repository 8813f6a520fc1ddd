/*
 * Each test starts from a reset app state and a new local DropboxServer over a temporary "dropbox"
 * folder, and stops it afterwards. The two signIn helpers drive the connect screen through the
 * SDK's AuthActivity and answer the sign-in page through the server, and connect() builds on them.
 * The tests check five things: the accounts and quota on the main screen, folder listing and
 * creation, two-way syncs including case and cursor resets, token refresh and revocation, and a
 * team account's two roots.
 */
package com.cylenex.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cylenex.autosync.app.SftpSyncTest.write;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.CloudAccount;
import app.core.DropboxConnection;
import app.core.DropboxServer;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.ViewIds;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;

/** Dropbox through the served SDK against the local stand-in server: sign-in, account, folders, syncs, tokens, team space. */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncTest {
    /**
     * One folder per test holds both the server's "dropbox" folder and, through tmp.getRoot(), the
     * local side the sync helpers work in.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DropboxServer server;
    private File remoteRoot;

    @Before
    public void startServer() throws Exception {
        // Runs before the server is built; the tests count on starting with no account, as when
        // MainActivity opens the connect screen itself.
        AppStartTest.freshAppState();
        remoteRoot = tmp.newFolder("dropbox");
        // false makes a personal account whose home is remoteRoot itself; the team test replaces
        // this server with one built with true.
        server = new DropboxServer(remoteRoot, false);
    }

    @After
    public void stopServer() {
        // Stopping also clears the server-URL system property that the constructor set, so a later
        // test can't reach this stopped server.
        server.stop();
    }

    /**
     * Polls at most 200 times, 50 ms apart, which is about 10 s, and idles the main looper each
     * round so work posted to it runs; on timeout it just returns and leaves the failure to the
     * caller's assertion.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The connect screen: Dropbox is tapped, the SDK's sign-in runs, the user answers on the sign-in page. */
    private ConnectAccountActivity signIn(Intent connectIntent, java.util.function.UnaryOperator<android.net.Uri> answer) throws Exception {
        ActivityController<ConnectAccountActivity> controller = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup();
        ConnectAccountActivity connect = controller.get();
        // The item clicked is the Dropbox factory's position in getAllFactories, so the list is
        // taken to show the factories in that order.
        List<AccountFactory> factories = AccountFactory.getAllFactories();
        ((ListView) connect.findViewById(ViewIds.cloudList)).performItemClick(null,
                factories.indexOf(AccountFactory.getFactoriesByType().get("Dropbox")), 0);
        // The click only records the SDK's AuthActivity intent, so the activity is built here from
        // that intent.
        Intent authIntent = shadowOf(connect).getNextStartedActivity();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
        // Idling lets AuthActivity start the browser page, whose data is the sign-in URL that
        // server.signIn reads "k" and "state" from.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(auth.get()).getNextStartedActivity();
        // The redirect arrives as a new intent, as it would from the browser, and the SDK activity
        // finishes on it.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, answer.apply(page.getData())));
        assertTrue(auth.get().isFinishing());
        // The connect screen sees the sign-in outcome when it resumes, as after returning from the
        // browser.
        controller.pause().resume();   // back on the connect screen
        // Success finishes the screen; a refusal or a failed token exchange shows the list again
        // in scrollView, so either state ends the wait.
        await(() -> connect.isFinishing() || connect.findViewById(ViewIds.scrollView).getVisibility() == View.VISIBLE);
        return connect;
    }

    private ConnectAccountActivity signIn(Intent connectIntent, String name, String email, boolean allow) throws Exception {
        return signIn(connectIntent, page -> server.signIn(page, name, email, allow));
    }

    private CloudAccount connect() throws Exception {
        // When this is a test's only sign-in, the first account is the one just made.
        assertTrue(signIn(null, "Ann Lee", "user@example.com", true).isFinishing());
        return (CloudAccount) RemoteAccount.first();
    }

    @Test
    public void connectsFromTheProgramsStartAndShowsItsQuotaARefusalReturnsToTheList() throws Exception {
        // These 1000 bytes are all the server counts as used, giving "1000 B" below.
        Files.write(new File(remoteRoot, "a.txt").toPath(), new byte[1000]);
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();   // no account yet: the connect screen opens
        assertTrue(signIn(shadowOf(start).getNextStartedActivity(), "Ann Lee", "user@example.com", true).isFinishing());
        assertTrue(RemoteAccount.first().getAccountId().startsWith("Dropbox:dbid:user@example.com"));
        assertTrue(signIn(null, "Bo Berg", "bo@example.com", true).isFinishing());   // a second user

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.view.ViewGroup rows = main.findViewById(ViewIds.itemsContainer);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(ViewIds.accountName);
            if (name != null) shown.add(name.getText().toString());
        }
        // Rows follow the order of sign-in, and each row carries its own accountName view.
        assertEquals(java.util.Arrays.asList("user@example.com", "bo@example.com"), shown);
        assertEquals(2, rows.getChildCount());   // one row a user, each holding its own views
        assertEquals("Bo Berg", RemoteAccount.getAccounts().get(1).getUsername());
        // The server always reports 2147483648 bytes allocated, shown as "2 GB".
        assertEquals("2 GB", ((TextView) main.findViewById(ViewIds.totalQuota)).getText().toString());
        assertEquals("1000 B (1%)", ((TextView) main.findViewById(ViewIds.usedQuota)).getText().toString());

        // With allow false the redirect carries error=access_denied, so the screen stays open with
        // its connecting view hidden.
        ConnectAccountActivity refused = signIn(null, "Cy Dahl", "cy@example.com", false);
        assertFalse(refused.isFinishing());
        assertEquals(View.GONE, refused.findViewById(ViewIds.connectingView).getVisibility());
        // a code the sign-in never gave gets no token
        ConnectAccountActivity madeUp = signIn(null, page -> android.net.Uri.parse(
                server.signIn(page, "Cy Dahl", "cy@example.com", true).toString().replaceFirst("code-[^&]*", "code-made-up")));
        // The code is swapped for one the server never stored, so the token endpoint answers
        // invalid_grant and no third account is registered.
        assertFalse(madeUp.isFinishing());
        assertEquals(2, AccountFactory.getRegisteredAccounts().size());
    }

    @Test
    public void theFolderChooserListsFoldersAndCreatesOne() throws Exception {
        new File(remoteRoot, "Photos").mkdir();
        Files.write(new File(remoteRoot, "note.txt").toPath(), new byte[1]);
        DropboxConnection connection = connect().createSettings();
        List<String> names = new ArrayList<>();
        // With true only folders come back, so note.txt is left out.
        for (Object entry : connection.listFiles("/", true)) {
            names.add(((RemoteFileInfo) entry).getName());
        }
        assertEquals(Collections.singletonList("Photos"), names);
        assertEquals("/Photos/New", connection.createFolder("/Photos/New").getPath());
        assertTrue(new File(remoteRoot, "Photos/New").isDirectory());
        // The second create meets the server's 409 path/conflict, which reaches the caller as a
        // NonFatalRemoteException naming the path.
        try {
            connection.createFolder("/Photos/New");
            throw new AssertionError("a second folder of the same name");
        } catch (NonFatalRemoteException expected) {
            assertTrue(expected.getMessage().contains("/Photos/New"));
        }
    }

    @Test
    public void aTwoWayPairUploadsDownloadsAndCarriesDeletionsBothWays() throws Exception {
        // The pair's remote folder is "Phone" under the server's folder, and the local side lies
        // under the temporary root.
        SftpSyncTest.syncsBothWays(connect(), new File(remoteRoot, "Phone"), tmp.getRoot());
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getLastResult());
        // a name read through the entry cache that the syncs keep comes down in its own case
        Files.write(new File(remoteRoot, "Phone/Report.TXT").toPath(), new byte[10]);
        SftpSyncTest.runManualSync(com.cylenex.autosync.sync.FolderPair.Companion.getConnectedPairs().get(0), tmp.getRoot());
        assertTrue(new File(tmp.getRoot(), "local/Report.TXT").exists());
        assertFalse(new File(tmp.getRoot(), "local/report.txt").exists());
        // a deletion made while the server reset the cursor still comes down
        new File(remoteRoot, "Phone/Report.TXT").delete();
        // The server drops every cursor snapshot, so the next continue with an old cursor gets a
        // reset error and the sync has to list again and still notice the deletion.
        server.resetCursors();
        SftpSyncTest.runManualSync(com.cylenex.autosync.sync.FolderPair.Companion.getConnectedPairs().get(0), tmp.getRoot());
        assertFalse(new File(tmp.getRoot(), "local/Report.TXT").exists());
    }

    @Test
    public void aTokenNearItsExpiryIsRefreshedAndARevokedOneSignsOut() throws Exception {
        CloudAccount account = connect();
        String token = account.getAccessToken();
        // An expiry 10 minutes ahead counts as near, so isConnected swaps the refresh token for a
        // new access token.
        account.setAccessToken(token, System.currentTimeMillis() + 10 * 60 * 1000L);
        DropboxConnection connection = account.createSettings();
        assertTrue(connection.isConnected());
        assertNotEquals(token, account.getAccessToken());
        // The home is empty here, so an empty listing shows the call went through with the new
        // token.
        assertTrue(connection.listFiles("/", false).isEmpty());   // the new token is taken

        // Refresh now gets invalid_grant, which makes the account sign out and drop its token.
        server.revokeRefreshTokens();
        account.setAccessToken(account.getAccessToken(), System.currentTimeMillis() + 10 * 60 * 1000L);
        assertFalse(connection.isConnected());
        assertNull(account.getAccessToken());
    }

    @Test
    public void aTeamAccountHasTheTeamSpaceAsASecondRoot() throws Exception {
        // The personal-account server from startServer is replaced by a team one; its constructor
        // makes "Home", which the Private folder below needs.
        server.stop();
        server = new DropboxServer(remoteRoot, true);
        new File(remoteRoot, "Projects").mkdir();
        new File(remoteRoot, "Home/Private").mkdir();
        DropboxConnection connection = connect().createSettings();
        // Expected: the team space and the user's home.
        List roots = connection.getRootFolders();
        assertEquals(2, roots.size());
        List<String> names = new ArrayList<>();
        // The "/Shared:" prefix addresses the team space; the server's listing of it includes Home
        // as well, so leaving it out is the app's doing.
        for (Object entry : connection.listFiles("/Shared:", true)) {
            names.add(((RemoteFileInfo) entry).getPath());
        }
        assertEquals(Collections.singletonList("/Shared:Projects"), names);   // the member's home is left out
        // "/" is the user's home, the server's "Home" folder, so its one child is Private.
        assertEquals("Private", ((RemoteFileInfo) connection.listFiles("/", true).get(0)).getName());
    }
}
