/*
 * Tests the OneDrive account type against GraphServer, which serves a folder on disk as the drive,
 * while system properties steer the Microsoft sign-in: msal.user names the signed-in user and
 * msal.refuse makes the sign-in refuse. Each test resets the app state, starts the server over a
 * fresh drive folder and stops it afterwards. signIn taps OneDrive on the connect screen, and
 * connect waits until that screen has saved the account. The tests then check the quota on the
 * status tab, a refused and a revoked sign-in, the folder chooser's calls, a business drive with
 * SharePoint sites and a two-way sync with a large upload.
 */
package com.cylenex.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cylenex.autosync.app.SftpSyncTest.read;
import static com.cylenex.autosync.app.SftpSyncTest.write;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.GraphServer;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.ViewIds;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.AppContext;

/** OneDrive: Microsoft sign-in through the connect screen, the folder chooser's calls and a two-way sync, over local stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveSyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced in the business test by one built with the business flag; the teardown stops
     * whichever is current.
     */
    private GraphServer graph;
    private File drive;

    @Before
    public void startStandIns() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        SyncState.getInstance().setRemoteEntryCacheEnabled(false);   // a sync leaves it on; no sync runs yet
        drive = tmp.newFolder("drive");
        // The arguments are the drive folder, the user's id and display name, a quota of 10L << 30
        // = 10,737,418,240 bytes (10 GiB) and false for a personal drive; the id reappears in the
        // account id.
        graph = new GraphServer(drive, "4f2a9c", "Anna Berg", 10L << 30, false);
        // The sign-in reports this address as the user, which the status tab later shows as the
        // account name.
        System.setProperty("msal.user", "anna@outlook.com");
    }

    @After
    public void stopStandIns() {
        graph.stop();
        System.clearProperty("msal.user");
        // Cleared even when unset, so a refusal set by one test never reaches the next.
        System.clearProperty("msal.refuse");
    }

    private static void await(BooleanSupplier done) throws Exception {
        // About 10 s: 200 rounds of 50 ms, idling the main looper between checks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps OneDrive on the connect screen: the Microsoft sign-in runs and answers. */
    private ConnectAccountActivity signIn(Intent connectIntent) {
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        // OneDrive has no login form here: the click itself starts the sign-in, so the connect
        // screen is returned for the caller to wait on.
        cloudList.performItemClick(null, AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("OneDrive")), 0);
        return connect;
    }

    private RemoteAccount connect(Intent connectIntent) throws Exception {
        ConnectAccountActivity connect = signIn(connectIntent);
        // Once the connect screen finishes, first() returns the account it saved, the only one
        // after a fresh state.
        await(connect::isFinishing);   // the account info is read, the account saved
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        return RemoteAccount.first();
    }

    @Test
    public void connectsFromTheConnectScreenAndTheStatusTabShowsItsQuota() throws Exception {
        // "twelve bytes" is 12 characters, so the drive starts with 12 bytes used.
        write(new File(drive, "notes.txt"), "twelve bytes");
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();   // no account yet: the connect screen opens
        Intent connectIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(ConnectAccountActivity.class.getName(), connectIntent.getComponent().getClassName());
        RemoteAccount account = connect(connectIntent);
        // The id is the type prefix followed by the user id GraphServer was given.
        assertEquals("OneDrive:4f2a9c", account.getAccountId());
        AccountFactory.setRegisteredAccounts(null);
        // After the accounts are reloaded the credentials must still be there, so they were stored
        // and not only kept in memory.
        assertTrue(RemoteAccount.findById(account.getAccountId()).hasCredentials());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("anna@outlook.com", ((TextView) main.findViewById(ViewIds.accountName)).getText().toString());
        // 10 GiB shows as 10 GB, and 12 bytes of it as 12 B (1%).
        assertEquals("10 GB", ((TextView) main.findViewById(ViewIds.totalQuota)).getText().toString());
        assertEquals("12 B (1%)", ((TextView) main.findViewById(ViewIds.usedQuota)).getText().toString());
    }

    @Test
    public void aRefusedSignInConnectsNoAccount() throws Exception {
        System.setProperty("msal.refuse", "true");
        // No intent needed: the refusal is checked on the connect screen alone.
        ConnectAccountActivity refused = signIn(null);
        await(() -> refused.findViewById(ViewIds.scrollView).getVisibility() == View.VISIBLE);   // the list of clouds shows again
        assertFalse(refused.isFinishing());
        // No account may be saved after a refused sign-in.
        assertEquals(0, RemoteAccount.count());
    }

    /** Microsoft no longer knows the sign-in (access revoked): the sync finds the account not connected and signs it out. */
    @Test
    public void aRevokedSignInIsSignedOutBySync() throws Exception {
        String id = connect(null).getAccountId();
        // Clearing the msal_accounts preferences removes the sign-in the account relies on, while
        // the saved account itself remains.
        AppContext.get().getSharedPreferences("msal_accounts", 0).edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        // The account is looked up again after the reload, so the pair uses the copy read from
        // storage.
        FolderPair pair = new FolderPair(RemoteAccount.findById(id));
        pair.setLocalFolder(tmp.newFolder("local").getPath());
        pair.setRemoteFolder("/");
        pair.setEnabled(true);
        // The sync runs the pair once; finding no sign-in, it must clear the account's
        // credentials.
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertFalse(RemoteAccount.findById(id).hasCredentials());
    }

    /** What the remote folder chooser calls: a folder listing and a folder made with its parents. */
    @Test
    public void chooserListsFoldersAndCreatesOne() throws Exception {
        new File(drive, "Photos/2024").mkdirs();
        new File(drive, "Documents").mkdir();
        // A root file that the folder listing must leave out.
        write(new File(drive, "notes.txt"), "a file");
        OneDriveConnection connection = (OneDriveConnection) connect(null).createSettings();
        List<String> names = new ArrayList<>();
        for (Object entry : connection.listFiles("/", true)) names.add(((RemoteFileInfo) entry).getName());
        names.sort(null);
        assertEquals(Arrays.asList("Documents", "Photos"), names);

        // Scans does not exist yet; createFolder makes it and returns the new folder with its full
        // path.
        assertEquals("/Photos/Scans/2025", connection.createFolder("/Photos/Scans/2025").getPath());
        assertTrue(new File(drive, "Photos/Scans/2025").isDirectory());
        // The new Scans folder holds exactly one entry, 2025.
        assertEquals(1, connection.listFiles("/Photos/Scans", true).size());
    }

    /** A business drive: its SharePoint sites are roots beside the drive, and a deletion can be permanent. */
    @Test
    public void businessAccountHasSitesAsRootsAndDeletesPermanently() throws Exception {
        // The personal server from the setup is stopped and replaced by a business one over the
        // same drive folder.
        graph.stop();
        graph = new GraphServer(drive, "4f2a9c", "Anna Berg", 10L << 30, true);
        File library = tmp.newFolder("team");
        new File(library, "Plans").mkdir();
        // The site Team is served from the library folder, where Plans exists before connecting.
        graph.addSite("Team", library);
        RemoteAccount account = connect(null);
        // A business account reports remote deletions as allowed.
        assertTrue(account.isRemoteDeletable());
        OneDriveConnection connection = (OneDriveConnection) account.createSettings();
        assertEquals(3, connection.getRootFolders().size());   // the drive, shared with me, SharePoint
        // SharePoint: lists the sites, each as /SharePoint:name, and a site in turn lists its
        // Documents library.
        assertEquals("/SharePoint:Team", ((RemoteFileInfo) connection.listFiles("/SharePoint:", true).get(0)).getPath());
        assertEquals("/SharePoint:Team/Documents", ((RemoteFileInfo) connection.listFiles("/SharePoint:Team", true).get(0)).getPath());
        // A folder under the library path is created in the site's own folder on disk.
        connection.createFolder("/SharePoint:Team/Documents/Plans/2025");
        assertTrue(new File(library, "Plans/2025").isDirectory());

        connection.deleteFile("/SharePoint:Team/Documents/Plans");
        assertFalse(new File(library, "Plans").exists());
        // Nothing lands in a team.recycle folder beside the library, so the deletion was
        // permanent, unlike the personal drive's drive.recycle in the sync test.
        assertFalse(new File(tmp.getRoot(), "team.recycle").exists());
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletesOnBothSides() throws Exception {
        RemoteAccount account = connect(null);
        AccountFactory.setRegisteredAccounts(null);   // as after a restart: the sync signs in silently
        account = RemoteAccount.findById(account.getAccountId());
        File local = tmp.newFolder("local");
        File remote = new File(drive, "Phone");
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Phone");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        new File(local, "sub").mkdir();
        write(new File(local, "sub/up.txt"), "from the phone");
        // 5 << 20 = 5,242,880 bytes, above 4 MiB = 4,194,304; filling with 7 makes a missing or
        // zeroed part show up in the byte comparison.
        byte[] big = new byte[5 << 20];   // over 4 MiB: goes up in an upload session
        Arrays.fill(big, (byte) 7);
        Files.write(new File(local, "big.bin").toPath(), big);
        // gone-here and gone-there start on one side each, so the first run copies them across and
        // the second run can delete them.
        write(new File(local, "gone-here.txt"), "1");
        remote.mkdir();
        write(new File(remote, "down.txt"), "from the drive");
        write(new File(remote, "gone-there.txt"), "2");
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertEquals("from the phone", read(new File(remote, "sub/up.txt")));
        assertTrue(Arrays.equals(big, Files.readAllBytes(new File(remote, "big.bin").toPath())));
        assertEquals("from the drive", read(new File(local, "down.txt")));
        // Both files exist on both sides after the first run, so the deletions below start from a
        // synced state.
        assertTrue(new File(local, "gone-there.txt").exists() && new File(remote, "gone-here.txt").exists());

        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        // down.txt also changes on the drive, so the second run must download the newer content as
        // well as carry the deletions across.
        write(new File(remote, "down.txt"), "changed on the drive");
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertTrue(new File(tmp.getRoot(), "drive.recycle/gone-here.txt").exists());   // a personal drive deletes into its recycle bin
        assertFalse(new File(local, "gone-there.txt").exists());
        assertEquals("changed on the drive", read(new File(local, "down.txt")));
    }
}
