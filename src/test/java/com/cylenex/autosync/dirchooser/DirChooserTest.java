/*
 * Robolectric tests of the folder choosers, which list folders on a background thread and return
 * the picked path in selectedDir with RESULT_OK. assertRows polls the list until it matches,
 * createFolder goes through the options menu and its dialog, and select presses the select button.
 * The local tests work on temporary folders and on the emulated storage volume. The remote tests
 * start real SFTP servers on temporary folders and connect accounts to them, and the last test
 * runs a whole new folder pair through both choosers, the editor and a manual sync. Each server is
 * stopped, and app state reset, in a finally block.
 */
package com.cylenex.autosync.dirchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.R;
import com.cylenex.autosync.util.AppContext;

import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ServerAccount;
import app.core.ViewIds;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.FolderPair;

/** The folder choosers: local folders on this device, remote folders of an SFTP account. */
@RunWith(RobolectricTestRunner.class)
public class DirChooserTest {
    @org.junit.Before
    public void freshMainThreadEvents() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
    }

    /**
     * Holds every local and server-side folder for a test and is deleted after it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits for the background listing to show the expected rows (less the footer). */
    private static void assertRows(DirChooser chooser, String... expected) throws Exception {
        // The list's last row is a footer, so the loop below reads getCount() - 1 rows.
        ListView list = chooser.findViewById(R.id.itemList);
        List<String> rows = new ArrayList<>();
        // The first pass always runs, because wait is 0; after that the loop keeps polling while
        // the rows differ, up to 200 passes 50 ms apart, about 10 seconds. On a timeout the assert
        // below reports the last rows read.
        for (int wait = 0; wait < 200 && (wait == 0 || !rows.equals(Arrays.asList(expected))); wait++) {
            Thread.sleep(50);
            // Idled so that results posted back by the background listing reach the adapter before
            // the rows are read.
            ShadowLooper.idleMainLooper();
            rows.clear();
            for (int i = 0; i < list.getCount() - 1; i++) rows.add(list.getItemAtPosition(i).toString());
        }
        assertEquals(Arrays.asList(expected), rows);
    }

    /** Create folder in the menu, then the name in its dialog. */
    private static void createFolder(DirChooser chooser, String name) {
        // The create_folder item is clicked through the shadow, and the dialog it opens is the
        // latest one shown.
        shadowOf(chooser).clickMenuItem(R.id.create_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_folder_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String select(DirChooser chooser) {
        chooser.findViewById(R.id.selectButton).performClick();
        // Fails at once if the chooser did not finish with RESULT_OK, before the path is read.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent().getStringExtra("selectedDir");
    }

    @Test
    public void localChooserListsFoldersAndCreatesOne() throws Exception {
        File base = tmp.newFolder("base");
        new File(base, "b").mkdir();
        // Created as A after b; the expected rows A then b show a case-insensitive order rather
        // than creation order.
        new File(base, "A").mkdir();
        Intent intent = new Intent(AppContext.get(), LocalDirChooser.class).putExtra("currentDir", base.getPath());
        LocalDirChooser chooser = Robolectric.buildActivity(LocalDirChooser.class, intent).setup().get();
        assertRows(chooser, "A", "b");

        createFolder(chooser, "new");
        // After creating it, the chooser moves into the new, empty folder, so no rows are left,
        // and select returns the new folder's path.
        assertRows(chooser);
        assertTrue(new File(base, "new").isDirectory());
        assertEquals(new File(base, "new").getPath(), select(chooser));
    }

    @Test
    public void localChooserStartsAtTheStorageVolumes() throws Exception {
        // Without a currentDir extra, the chooser starts on the list of storage volumes.
        LocalDirChooser chooser = Robolectric.buildActivity(LocalDirChooser.class).setup().get();
        String volume = android.os.Environment.getExternalStorageDirectory().getPath();
        // The volume's row text is its path without the leading slash, and its label reads as
        // internal storage.
        assertRows(chooser, volume.substring(1));
        ListView list = chooser.findViewById(R.id.itemList);
        assertEquals(chooser.getString(R.string.storage_internal), ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.storageLabel)).getText().toString());
        // Entering the volume lists its folders using the same filter and case-insensitive sort as
        // the expected names built below.
        list.performItemClick(null, 0, 0);
        // the volume's folders (earlier tests may have left some there)
        File[] folders = new File(volume).listFiles(f -> f.isDirectory() && !f.isHidden());
        // listFiles yields null for a folder it cannot read, which is taken as no rows.
        String[] names = folders == null ? new String[0] : Arrays.stream(folders).map(File::getName)
                .sorted(String.CASE_INSENSITIVE_ORDER).toArray(String[]::new);
        assertRows(chooser, names);
        assertEquals(volume, select(chooser));
    }

    /** An SFTP account on the local server at port, connected and saved as the connect screen does. */
    private static ServerAccount sftpAccount(int port) throws Exception {
        // fetchAccountInfo needs the server, port and credentials set before it runs, so it comes
        // last.
        ServerAccount account = new ServerAccount();
        account.setServer("127.0.0.1");
        account.setPort(port);
        account.setUsername("user");
        account.setPassword("secret");
        account.fetchAccountInfo();
        return account;
    }

    @Test
    public void remoteChooserBrowsesAnSftpAccountAndCreatesAFolder() throws Exception {
        File remote = tmp.newFolder("remote");
        // mkdirs makes docs and its 2024 child, so the root lists docs and music and docs holds
        // one folder.
        new File(remote, "docs/2024").mkdirs();
        new File(remote, "music").mkdir();
        // The server serves the remote folder as its root, which is why paths below come back as
        // /docs/scans.
        SshServer sshd = SftpSyncTest.startSftpServer(tmp, remote);
        try {
            AppStartTest.freshAppState();
            ServerAccount account = sftpAccount(sshd.getPort());

            Intent intent = new Intent(AppContext.get(), RemoteDirChooser.class).putExtra("currentAccountId", account.getAccountId());
            RemoteDirChooser chooser = Robolectric.buildActivity(RemoteDirChooser.class, intent).setup().get();
            // The root listing has no .. row; once inside docs, .. comes first, at position 0.
            assertRows(chooser, "docs", "music");
            ((ListView) chooser.findViewById(R.id.itemList)).performItemClick(null, 0, 0);
            assertRows(chooser, "..", "2024");

            createFolder(chooser, "scans");
            // The chooser moves into the new folder, and scans is created on the server's disk
            // under docs.
            assertRows(chooser, "..");
            assertTrue(new File(remote, "docs/scans").isDirectory());
            assertEquals("/docs/scans", select(chooser));
            // The result also carries the account the path belongs to, so the caller knows which
            // server it is on.
            assertEquals(account.getAccountId(), shadowOf(chooser).getResultIntent().getStringExtra("currentAccountId"));
        } finally {
            sshd.stop(true);
            // Runs even when an assert fails, so the accounts made here do not leak into other
            // tests.
            AppStartTest.freshAppState();
        }
    }

    /** Clicks a folder field of the editor and starts the chooser it asks for. */
    private static <T extends DirChooser> T chooser(FolderPairEditActivity editor, int field, Class<T> type) {
        editor.findViewById(field).performClick();
        // peek leaves the chooser intent queued, so a later getNextStartedActivity still returns
        // it and the editor's result can be matched to it.
        return Robolectric.buildActivity(type, shadowOf(editor).peekNextStartedActivity()).setup().get();
    }

    @Test
    public void aNewPairTakesItsAccountFromTheChooserAndSyncsWithIt() throws Exception {
        File first = tmp.newFolder("first");
        File second = tmp.newFolder("second");
        new File(second, "docs").mkdir();
        SshServer one = SftpSyncTest.startSftpServer(tmp, first);
        SshServer two = SftpSyncTest.startSftpServer(tmp, second);
        try {
            AppStartTest.freshAppState();
            // The first account is only connected, not renamed, so its row shows its id; it is
            // there to make the chooser offer two accounts.
            String firstId = sftpAccount(one.getPort()).getAccountId();
            ServerAccount account = sftpAccount(two.getPort());
            account.setAccountName("Backup");
            // The name is saved so the chooser can show Backup in place of the second account's
            // id.
            account.save();

            // a new pair: no starting point, so the accounts come first
            FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class).setup().get();
            RemoteDirChooser remote = chooser(editor, ViewIds.remoteFolder, RemoteDirChooser.class);
            // A new pair has no account, so the chooser first lists the accounts by id, in order.
            assertRows(remote, firstId, account.getAccountId());
            ListView rows = remote.findViewById(R.id.itemList);
            assertEquals("Backup", ((TextView) rows.getChildAt(1)).getText().toString());
            // Picking the second account opens its root; position 1 then is docs, after the ..
            // row.
            rows.performItemClick(null, 1, 0);
            assertRows(remote, "..", "docs");
            rows.performItemClick(null, 1, 0);
            assertEquals("/docs", select(remote));
            // The editor takes the chooser intent still queued from the peek, together with the
            // chooser's result, as if the chooser had returned.
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(remote).getResultIntent());
            editor.findViewById(ViewIds.localFolder).performClick();
            File phone = tmp.newFolder("phone");
            SftpSyncTest.write(new File(phone, "notes.txt"), "to the second server");
            // The local chooser is not built; its result is given straight to the editor with the
            // phone folder's path.
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("selectedDir", phone.getPath()));
            shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);
            // The saved pair comes back to the caller as JSON and is synced by hand, so notes.txt
            // must land in docs on the second server, not the first.
            FolderPair pair = FolderPair.Companion.parseFolderPair(shadowOf(editor).getResultIntent().getStringExtra("folderPair"));
            SftpSyncTest.runManualSync(pair, tmp.getRoot());
            assertEquals("to the second server", SftpSyncTest.read(new File(second, "docs/notes.txt")));

            // editing it: the chooser opens on its own account
            Intent edit = new Intent(AppContext.get(), FolderPairEditActivity.class).putExtra("folderPair", pair.toJson());
            editor = Robolectric.buildActivity(FolderPairEditActivity.class, edit).setup().get();
            remote = chooser(editor, ViewIds.remoteFolder, RemoteDirChooser.class);
            // The chooser opens inside the pair's folder, where only the .. row is shown, and its
            // intent names the pair's account.
            assertRows(remote, "..");
            assertEquals(account.getAccountId(), remote.getIntent().getStringExtra("currentAccountId"));
        } finally {
            one.stop(true);
            two.stop(true);
            AppStartTest.freshAppState();
        }
    }
}
