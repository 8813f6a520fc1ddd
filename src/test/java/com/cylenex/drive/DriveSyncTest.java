/*
 * Tests the Google Drive account through Robolectric against a DriveServer that serves a temporary
 * folder as the user's drive, so remote files are set up and checked as plain files on disk.
 * startServer resets the app and creates the server before each test, and stopServer stops it
 * afterwards. signIn taps the Google Drive row and answers the account chooser, and connect builds
 * on it to save an account. The tests use that account for the status tab, the folder chooser's
 * calls and repeated two-way syncs. await polls a condition while running the main looper, because
 * some results only show up after queued main-thread work has run.
 */
package com.cylenex.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.DriveServer;
import app.core.FolderPairRegistry;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.ViewIds;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncState;

/** Google Drive: sign-in through the connect screen, the folder chooser's calls and a two-way sync, over a local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    /**
     * JUnit deletes this folder after each test, and it holds both the server's store and the
     * local sync folders, so no files carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DriveServer server;
    private File drive;

    @Before
    public void startServer() throws Exception {
        // Runs first so that every test starts from a fresh app state; checks such as
        // RemoteAccount.count() being 0 and RemoteAccount.first() being the new account depend on
        // it.
        AppStartTest.freshAppState();
        File store = tmp.newFolder("drive");
        // The server is created for one account name; the refusal test signs in with a different
        // name and ends with no account.
        server = new DriveServer(store, "ann@gmail.com", "Ann");
        // "My Drive" inside the store is the drive's root, so a file written here shows up at "/"
        // on the remote side; "Shared drives" is created next to it under the same store.
        drive = new File(store, "My Drive");
    }

    @After
    public void stopServer() {
        // Stops the server so that its listener does not outlive the test.
        server.stop();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep each round, about 10 seconds in all, and idles the
     * main looper each time so that posted results are handled. It fails through assertTrue if the
     * condition is still false at the end.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps Google Drive on the connect screen and answers the account chooser with the given result. */
    private ConnectAccountActivity signIn(Intent connectIntent, int resultCode, String accountName) {
        // setup() takes the activity through create, start and resume, so its cloud list exists
        // before the click. The click picks the row at the GoogleDrive factory's index in
        // getAllFactories(), so the position follows the factory order.
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        ((ListView) connect.findViewById(ViewIds.cloudList)).performItemClick(null,
                AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("GoogleDrive")), 0);
        // The tap must have started the account chooser for a result; taking it here also tells
        // receiveResult which request is being answered.
        Intent chooser = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {"com.google"}, chooser.getStringArrayExtra("allowableAccountTypes"));
        // Returns the given code with an intent carrying the chosen account name; in the cancelled
        // case that name is null.
        shadowOf(connect).receiveResult(chooser, resultCode, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
        ShadowLooper.idleMainLooper();
        return connect;
    }

    private RemoteAccount connect(Intent connectIntent) throws Exception {
        // Signs in with the account the server was created for, so the sign-in is expected to
        // succeed.
        ConnectAccountActivity connect = signIn(connectIntent, Activity.RESULT_OK, "ann@gmail.com");
        await(connect::isFinishing);   // the account info is read, the account saved
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        // The account saved by this sign-in is the only one after the reset, so first() returns
        // it.
        return RemoteAccount.first();
    }

    @Test
    public void connectsFromTheProgramStartAndTheStatusTabShowsItsQuota() throws Exception {
        // Twelve bytes in the drive make up the used quota that the status tab reports below.
        Files.writeString(new File(drive, "notes.txt").toPath(), "twelve bytes");
        ShadowEnvironment.addExternalDir("sdcard");
        // no account yet: the program opens the connect screen
        Intent connectIntent = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(ConnectAccountActivity.class.getName(), connectIntent.getComponent().getClassName());
        // The account id is the type name, a colon and the chosen account name.
        assertEquals("GoogleDrive:ann@gmail.com", connect(connectIntent).getAccountId());
        // Clearing the in-memory list makes the next lookup read the accounts back from storage,
        // so the status tab shows what was persisted.
        AccountFactory.setRegisteredAccounts(null);   // read back as saved
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<>();
        // Reads the name, total quota and used quota views in that order, so that one list
        // comparison checks all three.
        for (int id : new int[] {ViewIds.accountName, ViewIds.totalQuota, ViewIds.usedQuota}) {
            shown.add(((TextView) main.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("ann@gmail.com", "15 GB", "12 B (1%)"), shown);
    }

    @Test
    public void aCancelledChooserOrAnAccountTheServerRefusesConnectsNoAccount() throws Exception {
        // With a null intent the connect screen opens on its own; a cancelled chooser has to leave
        // it open.
        ConnectAccountActivity cancelled = signIn(null, Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.isFinishing());   // the list of clouds shows again
        assertEquals(View.VISIBLE, cancelled.findViewById(ViewIds.scrollView).getVisibility());

        // An account name the server was not created for; it is refused only after a round trip to
        // the server, hence the await below.
        ConnectAccountActivity refused = signIn(null, Activity.RESULT_OK, "bob@gmail.com");
        await(() -> refused.findViewById(ViewIds.scrollView).getVisibility() == View.VISIBLE);
        assertFalse(refused.isFinishing());
        assertEquals(0, RemoteAccount.count());
    }

    /** What the remote folder chooser calls: its roots (a shared drive among them), a folder listing and a new folder. */
    @Test
    public void chooserListsRootsAndFoldersAndCreatesOne() throws Exception {
        // Two folders and a file sit at the root; the folders-only listing below has to return
        // just the folders.
        new File(drive, "Photos/2024").mkdirs();
        new File(drive, "Documents").mkdir();
        Files.writeString(new File(drive, "notes.txt").toPath(), "a file");
        // A folder beside "My Drive" in the store, under "Shared drives".
        new File(drive.getParentFile(), "Shared drives/Team/Plans").mkdirs();
        DriveConnection connection = (DriveConnection) connect(null).createSettings();
        List<String> roots = new ArrayList<>();
        for (FolderPairRegistry root : connection.getRootFolders()) roots.add(root.getPath());
        // One plain root and three roots whose paths carry a prefix ending in a colon.
        assertEquals(Arrays.asList("/", "/Shared:", "/Starred:", "/appDataFolder:"), roots);
        List<String> names = new ArrayList<>();
        for (Object entry : connection.listFiles("/", true)) names.add(((RemoteFileInfo) entry).getName());
        assertEquals(Arrays.asList("Documents", "Photos"), names);
        // Paths under a prefixed root keep that prefix in what the listing returns.
        assertEquals("/appDataFolder:Team/Plans", connection.listFiles("/appDataFolder:Team", true).get(0).getPath());

        // The middle folder "Scans" does not exist yet, so the create has to make the missing
        // parent as well, as the disk check below shows.
        assertEquals("/Photos/Scans/2025", connection.createFolder("/Photos/Scans/2025").getPath());
        assertTrue(new File(drive, "Photos/Scans/2025").isDirectory());
        // Scans holds only the newly made folder.
        assertEquals(1, connection.listFiles("/Photos/Scans", true).size());
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletesOnBothSidesAlsoThroughTheChangeList() throws Exception {
        RemoteAccount account = connect(null);
        File local = tmp.newFolder("local");
        // The pair's remote folder "/Phone" is this directory under the drive root.
        File remote = new File(drive, "Phone");
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Phone");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        new File(local, "sub").mkdir();
        SftpSyncTest.write(new File(local, "sub/up.txt"), "from the phone");
        SftpSyncTest.write(new File(local, "gone-here.txt"), "1");
        byte[] big = new byte[5 << 20];   // over 4 MiB: uploaded in two parts
        // A fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(big);
        Files.write(new File(local, "big.bin").toPath(), big);
        remote.mkdir();
        SftpSyncTest.write(new File(remote, "down.txt"), "from the drive");
        SftpSyncTest.write(new File(remote, "gone-there.txt"), "2");
        // First run: neither side has been synced before, so each side's files are copied to the
        // other, including the two that are deleted later.
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertEquals("from the phone", SftpSyncTest.read(new File(remote, "sub/up.txt")));
        assertArrayEquals(big, Files.readAllBytes(new File(remote, "big.bin").toPath()));
        assertEquals("from the drive", SftpSyncTest.read(new File(local, "down.txt")));
        // Both gone-* files exist on both sides after the first run, so the next deletions are of
        // files that were already synced.
        assertTrue(new File(local, "gone-there.txt").exists() && new File(remote, "gone-here.txt").exists());

        // One deletion on each side and a change on the drive; the two-way run has to carry the
        // deletions across and not copy the files back.
        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        SftpSyncTest.write(new File(remote, "down.txt"), "changed on the drive");
        SftpSyncTest.runManualSync(pair, tmp.getRoot());   // the entry cache reads the drive's change list
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertFalse(new File(local, "gone-there.txt").exists());
        assertEquals("changed on the drive", SftpSyncTest.read(new File(local, "down.txt")));

        // without smart change detection no entry cache or change list is kept: folders are listed each run
        account.setSmartChangeDetection(false);
        // An addition and a deletion on the drive side, which this run has to find by listing
        // folders.
        SftpSyncTest.write(new File(remote, "new.txt"), "added on the drive");
        new File(remote, "sub/up.txt").delete();
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertEquals("added on the drive", SftpSyncTest.read(new File(local, "new.txt")));
        assertFalse(new File(local, "sub/up.txt").exists());
        // Zero after all three runs.
        assertEquals(0, SyncState.getInstance().getLastResult());
    }
}
