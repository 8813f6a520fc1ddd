/*
 * Tests the MEGA account type end to end against a folder tree on disk that the code reads in
 * place of the cloud, found through the mega.cloud.dir system property. The setup method writes
 * one user folder holding account.properties and a drive folder with a 1 MiB file. The UI tests
 * walk the connect screen, the login form and the account list, while the other tests call the
 * connection and a folder pair directly and then inspect the drive folder. Every test starts from
 * freshAppState, and the property is cleared afterwards so no later test class sees this cloud.
 */
package com.cylenex.mega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.StorageAccount;
import app.core.ViewIds;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;

/** MEGA over the SDK stand-in (a local folder as the cloud): connecting, the quota, folders and a two-way sync. */
@RunWith(RobolectricTestRunner.class)
public class MegaSyncTest {
    /**
     * Each test gets a new root, so the cloud folder and, in the sync test, the local folder and
     * the sync's working files all live under it and nothing carries over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The user's drive folder, the root that remote paths map onto: remote "/Pair" is drive/Pair,
     * and the rubbish folder sits beside it in the user folder.
     */
    private File drive;

    /** User jo@example.com, password "secret", second-factor code 123456, 4 MB of storage with 1 MB used. */
    @Before
    public void cloud() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        File cloud = tmp.newFolder("cloud");
        // Must be set before any login, since it is the only link from the code under test to this
        // folder; noCloud clears it again.
        System.setProperty("mega.cloud.dir", cloud.getPath());
        File user = new File(cloud, "jo@example.com");
        drive = new File(user, "drive");
        drive.mkdirs();
        // storage is 4194304 bytes (4 MiB), and the mfa line makes the login ask for a second
        // factor, which the first UI test checks.
        Files.writeString(new File(user, "account.properties").toPath(), "password=secret\nmfa=123456\nfirstname=Jo\nlastname=Lee\nstorage=4194304\n");
        // 1 << 20 = 1048576 bytes, so the account starts with 1 MiB of its 4 MiB used, the 25% the
        // account list shows.
        Files.write(new File(drive, "photo.jpg").toPath(), new byte[1 << 20]);
    }

    @After
    public void noCloud() {
        // System properties outlive the test, so leaving this set would point a later test at a
        // deleted folder.
        System.clearProperty("mega.cloud.dir");
    }

    /**
     * Polls the condition every 50 ms, idling the main looper each round so results posted from
     * background work reach the activity; after 600 rounds it gives up.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {   // up to 30 s on a busy machine
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a condition that never turned true fails the test
        // here instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /** Types into the login form and presses its button; waits for the screen's answer. */
    private static void submit(MegaLoginActivity login, int field, String... texts) throws Exception {
        ((TextView) login.findViewById(field)).setText(texts[0]);
        // With two texts the second goes into the middle field, the password on the first step;
        // the code step passes only one text.
        if (texts.length > 1) ((TextView) login.findViewById(ViewIds.middleInput)).setText(texts[1]);
        login.findViewById(ViewIds.actionButton).performClick();
        // Done means either the login finished the activity or the progress bar went away with an
        // error or a new step shown; which outcome it was is left to the caller to assert.
        await(() -> login.isFinishing() || login.findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void connectScreenLogsInWithTheSecondFactorAndTheAccountListShowsTheQuota() throws Exception {
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        // The MEGA row's position is looked up from the factory registry rather than fixed, so a
        // change in the order of providers does not break the test.
        cloudList.performItemClick(null, AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("MEGA")), 0);
        // The click starts the login screen for a result; its intent is reused both to build the
        // login activity and to hand the result back.
        Intent loginIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        MegaLoginActivity login = Robolectric.buildActivity(MegaLoginActivity.class, loginIntent).setup().get();
        submit(login, ViewIds.topInput, "jo@example.com", "secret");
        assertEquals(View.VISIBLE, login.findViewById(ViewIds.bottomFieldGroup).getVisibility());   // the code is asked for
        submit(login, ViewIds.bottomInput, "123456");
        assertTrue(login.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the login's result
        // code and data are passed back by hand.
        shadowOf(connect).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await(connect::isFinishing);   // the account info is read, the account saved
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());

        // The account list is looked up again, as after a restart, so first() returns the account
        // as it was saved.
        AccountFactory.setRegisteredAccounts(null);
        RemoteAccount account = RemoteAccount.first();
        assertTrue(account.getAccountId().startsWith("MEGA:"));
        assertEquals("Jo Lee", account.getUsername());
        RecyclerView rows = Robolectric.buildActivity(AccountListActivity.class).setup().get().findViewById(ViewIds.accountList);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("jo@example.com", ((TextView) row.findViewById(ViewIds.emailView)).getText().toString());
        // 1048576 of 4194304 bytes gives 1 MB, which is 25% of 4 MB.
        assertEquals("1 MB (25%) of 4 MB used", ((TextView) row.findViewById(ViewIds.quotaView)).getText().toString());
    }

    @Test
    public void aWrongPasswordOrABadAddressIsRefused() throws Exception {
        // Built without an intent, since this test needs only the form.
        MegaLoginActivity login = Robolectric.buildActivity(MegaLoginActivity.class).setup().get();
        submit(login, ViewIds.topInput, "jo@example.com", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("Login failed", ((TextView) login.findViewById(ViewIds.statusText)).getText().toString());

        ((TextView) login.findViewById(ViewIds.topInput)).setText("jo-example");
        // No await after this click: the address is rejected on the click itself, before any login
        // starts, and the message lands on the layout's error rather than on the status text.
        login.findViewById(ViewIds.actionButton).performClick();
        assertEquals("Invalid email address", ((com.google.android.material.textfield.TextInputLayout) login.findViewById(ViewIds.topInputLayout)).getError().toString());
    }

    /** Connects as the login screen and the connect screen do. */
    private static StorageAccount connect() throws Exception {
        StorageAccount account = new StorageAccount();
        // login takes the address, the password and the second-factor code in one call;
        // fetchAccountInfo then reads the account details, as the connect screen does before it
        // saves.
        account.createSettings().login("jo@example.com", "secret", "123456");
        account.fetchAccountInfo();
        return account;
    }

    @Test
    public void folderChooserListsFoldersAndCreatesOne() throws Exception {
        MegaConnection connection = connect().createSettings();
        new File(drive, "Music").mkdir();
        connection.createFolder("/Backup/2026");   // its parent is made first
        assertTrue(new File(drive, "Backup/2026").isDirectory());
        List<String> names = new ArrayList<>();
        // true asks for folders only, so photo.jpg in the root must not appear in the list.
        for (Object entry : connection.listFiles("/", true)) names.add(((RemoteFileInfo) entry).getName());
        names.sort(null);
        assertEquals("[Backup, Music]", names.toString());
        // The child's path is absolute, built from the listed parent's path.
        assertEquals("/Backup/2026", ((RemoteFileInfo) connection.listFiles("/Backup", true).get(0)).getPath());
        // A path that does not exist gives null rather than an exception.
        assertNull(connection.lookupFile("/Backup/none"));
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletesOnBothSides() throws Exception {
        StorageAccount account = connect();
        File local = tmp.newFolder("local");
        File remote = new File(drive, "Pair");
        // The folder has to exist on disk before down.txt and gone-there.txt can be written into
        // it.
        remote.mkdir();
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Pair");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        Files.writeString(new File(local, "up.txt").toPath(), "from the phone");
        Files.writeString(new File(remote, "down.txt").toPath(), "from the cloud");
        // Each side also gets a file of its own, so the second run can delete one on each side and
        // check that the deletion crosses over.
        Files.writeString(new File(local, "gone-here.txt").toPath(), "1");
        Files.writeString(new File(remote, "gone-there.txt").toPath(), "2");
        // runManualSync works under the test's root folder; this first run copies every file in
        // both directions.
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertEquals("from the phone", Files.readString(new File(remote, "up.txt").toPath()));
        assertEquals("from the cloud", Files.readString(new File(local, "down.txt").toPath()));
        // 0 is the last result that every successful sync in these tests records.
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getLastResult());

        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertTrue(new File(drive.getParentFile(), "rubbish/gone-here.txt").exists());   // MEGA keeps it in the rubbish bin
        assertFalse(new File(local, "gone-there.txt").exists());
        // up.txt still being present shows that the second run deleted only the files removed on
        // the other side.
        assertTrue(new File(local, "up.txt").exists());
    }
}
