/*
 * Runs the Box integration against a local store folder and an upload server, through the same
 * screens and RemoteFileClient calls the app uses. startStore points the box.store.dir system
 * property at a temporary folder, and the files under the user's folder there are what the account
 * sees as its root. stopStore stops the upload server and clears the property after each test.
 * signIn steps through the connect list and the OAuth page by hand, then passes the page's result
 * back to the connect screen. connect builds on it to return the saved account. The tests then
 * read and write that folder directly to check, on the server side, what sign-in, quota, folder
 * creation and syncing did.
 */
package com.cylenex.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.box.androidsdk.content.BoxUploadServer;
import com.box.androidsdk.content.auth.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.AppUtils;
import app.core.BoxAccount;
import app.core.RemoteAccount;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import app.core.StorageFile;
import app.core.ViewIds;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.remote.RemoteException;

/** Box over the SDK stand-in and its local store: sign-in, account and quota, folders, a two-way pair. */
@RunWith(RobolectricTestRunner.class)
public class BoxSyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File home;
    private BoxUploadServer uploads;

    @Before
    public void startStore() throws Exception {
        // Resets app state, such as registered accounts, so each test signs in from scratch.
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        File store = tmp.newFolder("box");
        // Set before the upload server starts, and cleared only in stopStore, so this whole test
        // uses the same store.
        System.setProperty("box.store.dir", store.getPath());
        home = new File(store, "files/user@example.com");   // the user's files on the server
        home.mkdirs();
        uploads = BoxUploadServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStore() {
        uploads.stop();
        System.clearProperty("box.store.dir");
    }

    /**
     * Unlike SetupActivityTest.await, a timeout here is not a failure; callers assert afterwards
     * which state was reached.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The connect screen: Box is tapped and its sign-in page answered with the user's password. */
    private ConnectAccountActivity signIn(String password) throws Exception {
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class).setup().get();
        ((ListView) connect.findViewById(ViewIds.cloudList)).performItemClick(null,
                AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("Box")), 0);
        Intent signInIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        OAuthActivity page = Robolectric.buildActivity(OAuthActivity.class, signInIntent).setup().get();
        // The page's form is the first child of its content view, holding the email field, the
        // password field and the submit button in that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("user@example.com");
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        // Submitting finishes the page at once, for a right or a wrong password.
        assertTrue(page.isFinishing());
        shadowOf(connect).receiveResult(signInIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Ends when the account is saved and the screen finishes, or when the scroll view shows
        // again after a refused sign-in.
        await(() -> connect.isFinishing() || connect.findViewById(ViewIds.scrollView).getVisibility() == View.VISIBLE);
        return connect;
    }

    private BoxAccount connect() throws Exception {
        assertTrue(signIn("secret").isFinishing());
        return (BoxAccount) RemoteAccount.first();
    }

    @Test
    public void theConnectScreenSignsInAndTheListShowsTheAccountAndQuotaAWrongPasswordReturnsToTheList() throws Exception {
        // One 1000-byte file makes the used quota exactly 1000.
        Files.write(new File(home, "a.txt").toPath(), new byte[1000]);
        BoxAccount account = connect();
        assertEquals("Box:user@example.com", account.getAccountId());
        assertEquals(1000L, account.getUsedQuota());
        assertTrue(account.getTotalQuota() > 0);

        RecyclerView rows = Robolectric.buildActivity(AccountListActivity.class).setup().get().findViewById(ViewIds.accountList);
        // The only account sits at adapter position 0.
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("user@example.com", ((TextView) row.findViewById(ViewIds.emailView)).getText().toString());
        assertTrue(((TextView) row.findViewById(ViewIds.quotaView)).getText().toString().contains(AppUtils.INSTANCE.formatSize(1000L)));

        ConnectAccountActivity refused = signIn("wrong");
        // A refused sign-in leaves the screen open, hides the connecting view and registers no
        // second account.
        assertFalse(refused.isFinishing());
        assertEquals(View.GONE, refused.findViewById(ViewIds.connectingView).getVisibility());
        assertEquals(1, AccountFactory.getRegisteredAccounts().size());
    }

    @Test
    public void theFolderChooserListsFoldersAndCreatesOne() throws Exception {
        new File(home, "Photos").mkdir();
        Files.write(new File(home, "note.txt").toPath(), new byte[1]);
        RemoteFileClient connection = connect().createSettings();
        List<String> names = new ArrayList<>();
        // With true as the second argument, only the folder comes back, so note.txt is left out of
        // the list.
        for (Object entry : connection.listFiles("/", true)) {
            names.add(((RemoteFileInfo) entry).getName());
        }
        assertEquals(Collections.singletonList("Photos"), names);
        assertEquals("/Photos/New", connection.createFolder("/Photos/New").getPath());
        assertTrue(new File(home, "Photos/New").isDirectory());
        // Creating the same folder again is refused with HTTP 409.
        try {
            connection.createFolder("/Photos/New");
            throw new AssertionError("a second folder of the same name");
        } catch (RemoteException expected) {
            assertTrue(expected.getMessage().contains("http code: 409"));
        }
    }

    @Test
    public void aTwoWayPairUploadsDownloadsAndCarriesDeletionsBothWays() throws Exception {
        BoxAccount account = connect();
        File local = tmp.newFolder("local");
        File remote = new File(home, "pair");
        remote.mkdir();
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/pair");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        Files.writeString(new File(local, "up.txt").toPath(), "from the phone");
        Files.writeString(new File(remote, "down.txt").toPath(), "from the server");
        Files.writeString(new File(local, "gone-here.txt").toPath(), "1");
        Files.writeString(new File(remote, "gone-there.txt").toPath(), "2");
        byte[] big = new byte[20000001];   // over 20,000,000 bytes: an upload session in 8 MiB parts
        // A fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(big);
        Files.write(new File(local, "big.bin").toPath(), big);
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertEquals("from the phone", Files.readString(new File(remote, "up.txt").toPath()));
        assertEquals("from the server", Files.readString(new File(local, "down.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(remote, "big.bin").toPath()));
        // The first run brought gone-there.txt down to the phone, so deleting it on the server
        // later has to be carried down too.
        assertTrue(new File(local, "gone-there.txt").exists());

        // One file is deleted on each side, so the second run must carry deletions both ways.
        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        Files.writeString(new File(remote, "down.txt").toPath(), "server edit, longer");
        Files.write(new File(remote, "big.bin").toPath(), new byte[] {7}, StandardOpenOption.APPEND);   // downloaded in ranges
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertFalse(new File(local, "gone-there.txt").exists());
        assertEquals("server edit, longer", Files.readString(new File(local, "down.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(remote, "big.bin").toPath()), Files.readAllBytes(new File(local, "big.bin").toPath()));
        // A last result of 0 means the second run ended without failure.
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getLastResult());

        // a file over the account's upload limit is refused before anything is sent
        account.maxUploadSize = 10;
        try {
            RemoteFileClient connection = account.createSettings();
            // The progress callback does nothing; the size check fails before any bytes are sent.
            connection.uploadFile(connection.lookupFile("/pair"), new StorageFile(new File(local, "down.txt")), null, bytes -> { });
            throw new AssertionError("an upload over the limit");
        } catch (RemoteException expected) {
            assertTrue(expected.getMessage().contains("exceeds the Box file size limit"));
        }
    }
}
