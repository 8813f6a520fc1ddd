package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.core.AccountFactory;
import app.core.ServerAccount;
import app.core.SftpAuthFlow;
import app.core.ViewIds;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.util.AppContext;
import com.cylenex.sftp.SftpAuthActivity;

/** SFTP against a real SSH server on 127.0.0.1: connecting an account, and sync runs through SyncService. */
@RunWith(RobolectricTestRunner.class)
public class SftpSyncTest {
    /**
     * One folder per test holds the host key, the server root and every local folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SshServer sshd;
    private File remoteRoot;

    @Before
    public void startServer() throws Exception {
        AppStartTest.freshAppState();
        // Each test gets its own server root and server, started after the app state is reset.
        remoteRoot = tmp.newFolder("remote");
        sshd = startSftpServer(tmp, remoteRoot);
    }

    /** An SFTP server on 127.0.0.1 serving the folder root to user "user" with password "secret". */
    public static SshServer startSftpServer(TemporaryFolder tmp, File root) throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 picks a free port; tests read it back with getPort() once the server has started.
        sshd.setPort(0);
        // The host key is generated into the temporary root on first use.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("hostkey")));
        // Any other user or password is refused, which the wrong-password case relies on.
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Every session sees root as "/", so a remote path like "/pair-TWO_WAY" is the folder of
        // that name under root.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        return sshd;
    }

    @After
    public void stopServer() throws Exception {
        // Stops at once, without waiting for sessions to close.
        sshd.stop(true);
    }

    /** Fills the login form, presses Connect and waits for the background login to answer. */
    private org.robolectric.android.controller.ActivityController<SftpAuthActivity> login(String password) throws Exception {
        org.robolectric.android.controller.ActivityController<SftpAuthActivity> controller = Robolectric.buildActivity(SftpAuthActivity.class).setup();
        SftpAuthActivity activity = controller.get();
        ((TextView) activity.findViewById(ViewIds.server)).setText("127.0.0.1");
        ((TextView) activity.findViewById(ViewIds.port)).setText(String.valueOf(sshd.getPort()));
        ((TextView) activity.findViewById(ViewIds.username)).setText("user");
        ((TextView) activity.findViewById(ViewIds.password)).setText(password);
        // The login answers from the background: the loop sleeps 50 ms and then runs main-looper
        // work, for at most 200 rounds, 10 seconds, until the screen finishes on success or shows
        // its error on refusal.
        activity.findViewById(ViewIds.connectButton).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing()
                && activity.findViewById(ViewIds.errorMessage).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }

    private ServerAccount connect() throws Exception {
        // Drives the screen through pause, stop and destroy after login; its result code and
        // intent stay readable from the shadow.
        SftpAuthActivity activity = login("secret").pause().stop().destroy().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ServerAccount account = (ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        // The result intent goes through SftpAuthFlow, which fills this account from it.
        new SftpAuthFlow(activity, account).handleResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        account.fetchAccountInfo();   // what the connect screen runs next: connect, take the id, save
        return account;
    }

    @Test
    public void connectsWithTheFormAndRejectsAWrongPassword() throws Exception {
        ServerAccount account = connect();
        assertEquals("SFTP:user@127.0.0.1:" + sshd.getPort(), account.getAccountId());
        // Drops the cached accounts, so the lookup below cannot be answered from the cached list.
        AccountFactory.setRegisteredAccounts(null);
        assertEquals("127.0.0.1", ((ServerAccount) app.core.RemoteAccount.findById(account.getAccountId())).getServer());

        // No finishing lifecycle here: a refused login leaves the screen open with its error
        // visible.
        SftpAuthActivity refused = login("wrong").get();
        assertFalse(refused.isFinishing());
        assertEquals(android.view.View.VISIBLE, refused.findViewById(ViewIds.errorMessage).getVisibility());
        assertEquals("Cannot login as user", ((TextView) refused.findViewById(ViewIds.errorMessage)).getText().toString());
    }

    /**
     * Set by pair() and read by runManualSync() and the tests; each pair() call replaces all
     * three.
     */
    private File local;
    private File remote;
    private FolderPair current;

    private FolderPair pair(ServerAccount account, SyncMethod method) throws Exception {
        // TemporaryFolder.newFolder fails when the folder exists, so a test can make only one pair
        // per sync method.
        local = tmp.newFolder("local-" + method);
        // Made directly under the server root; the pair names it from the SFTP side as "/" plus
        // its name.
        remote = new File(remoteRoot, "pair-" + method);
        remote.mkdir();
        // Not saved here: runManualSync() saves the pair before each run.
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/" + remote.getName());
        pair.setSyncMethod(method);
        pair.setEnabled(true);
        current = pair;
        return pair;
    }

    private void runManualSync() throws Exception {
        runManualSync(current, tmp.getRoot());
    }

    /** The same for another provider's tests: pair is saved first, root holds its local folder. */
    public static void runManualSync(FolderPair pair, File root) throws Exception {
        // All-files access is granted, as openWithSyncService does for the main screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class)).setMode(92,
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // room on the device: the cache folder and the pair's local folder
        org.robolectric.shadows.ShadowStatFs.registerStats(app.core.AppUtils.INSTANCE.getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        // Each registration reports 1 << 20, 1,048,576 blocks in total, free and available, so
        // free-space checks pass.
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 1 << 20, 1 << 20, 1 << 20);
        // the device's media store, which a local delete updates
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new MediaStore());
        // no screen of the app is open (the count is static: earlier tests leave their activities started)
        java.lang.reflect.Field started = SyncApp.class.getDeclaredField("startedActivities");
        // The field is private and static, so it is opened by reflection and set with a null
        // target.
        started.setAccessible(true);
        started.setInt(null, 0);
        // while it syncs, SyncService is a running service, as on a device: else the scheduler takes the running
        // flag for a stale one and clears it, at some moment of the run
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(RuntimeEnvironment.getApplication(), SyncService.class);
        org.robolectric.shadows.ShadowActivityManager activities = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class));
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // One intent, reused for every run, asks for a manual sync.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class).putExtra("mode", SyncMode.MANUAL_SYNC);
        // A new install's first analysis runs the 18-hour check, which on this unsigned build clears the pairs and
        // stops that run: the test begins behind it. The pair is saved before each run, as the user would add it again.
        for (int run = com.cylenex.autosync.sync.SyncSettings.getInstance().getLastUpdatedAt() < 0 ? 0 : 1; run < 2; run++) {
            FolderPair.Companion.savePairs(Collections.singletonList(pair));
            // Holds what the worker throws, since an exception on another thread would not fail
            // the test; it is rethrown below as an AssertionError.
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    service.onHandleIntent(intent);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            });
            // SyncService is listed as running only while the worker runs and is cleared right
            // after the join, so each run begins with no running service.
            activities.setServices(Collections.singletonList(running));
            worker.start();
            // Waits at most 60 seconds for the run.
            worker.join(60000);
            activities.setServices(Collections.emptyList());
            // Runs what the sync posted to the main thread before a failure is checked and before
            // the caller's asserts.
            ShadowLooper.idleMainLooper();
            if (failure[0] != null) throw new AssertionError(failure[0]);
        }
    }

    /** The media store holds nothing here: removing a file's entry removes none. */
    static class MediaStore extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every call answers empty: a null cursor, type and uri, and zero rows changed.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    public static void write(File file, String text) throws Exception {
        // Overwrites the file with the text in UTF-8; read() decodes the same way, so a write and
        // a read give the text back.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** What the remote folder chooser calls on a cloud account over remote, its root: a folder listing and a folder made with its parents. */
    public static void listsAndCreatesFolders(app.core.RemoteFileClient connection, File remote) throws Exception {
        new File(remote, "Photos/2024").mkdirs();
        new File(remote, "Documents").mkdir();
        write(new File(remote, "notes.txt"), "a file");
        java.util.List<String> names = new java.util.ArrayList<>();
        // The root holds Documents, Photos and notes.txt; the expected list leaves out notes.txt,
        // so listing with true returns folders only, in this order.
        for (Object entry : connection.listFiles("/", true)) names.add(((app.core.RemoteFileInfo) entry).getName());
        assertEquals(java.util.Arrays.asList("Documents", "Photos"), names);

        // Scans does not exist yet, so createFolder must make it as well as 2025; the path
        // returned is the one asked for.
        assertEquals("/Photos/Scans/2025", connection.createFolder("/Photos/Scans/2025").getPath());
        assertTrue(new File(remote, "Photos/Scans/2025").isDirectory());
        // /Photos/Scans then holds exactly the new 2025 folder.
        assertEquals(1, connection.listFiles("/Photos/Scans", true).size());
    }

    /** A two-way pair on a cloud account between a local folder under root and remote (/Phone): copies and deletions reach the other side. */
    public static void syncsBothWays(app.core.RemoteAccount account, File remote, File root) throws Exception {
        // The local folder need not exist beforehand: the mkdirs below makes it along with sub.
        File local = new File(root, "local");
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Phone");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        new File(local, "sub").mkdirs();
        write(new File(local, "sub/up.txt"), "from the phone");
        write(new File(local, "gone-here.txt"), "1");
        remote.mkdir();
        write(new File(remote, "down.txt"), "from the cloud");
        write(new File(remote, "gone-there.txt"), "2");
        // The first run copies both ways; the gone-* files are still on both sides afterwards, as
        // the next assert checks.
        runManualSync(pair, root);
        assertEquals("from the phone", read(new File(remote, "sub/up.txt")));
        assertEquals("from the cloud", read(new File(local, "down.txt")));
        assertTrue(new File(local, "gone-there.txt").exists() && new File(remote, "gone-here.txt").exists());

        // Deleted on one side since the first run, with down.txt changed remotely: the second run
        // must delete the other copies and bring the change down.
        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        write(new File(remote, "down.txt"), "changed in the cloud");
        runManualSync(pair, root);
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertFalse(new File(local, "gone-there.txt").exists());
        assertEquals("changed in the cloud", read(new File(local, "down.txt")));
    }

    @Test
    public void twoWaySyncCopiesDeletesAndKeepsBothSidesOfAConflict() throws Exception {
        ServerAccount account = connect();
        pair(account, SyncMethod.TWO_WAY);
        write(new File(local, "up.txt"), "from the phone");
        // A name starting with a dot is not uploaded, as the assert below shows.
        write(new File(local, ".hidden"), "hidden files stay home");
        write(new File(remote, "down.txt"), "from the server");
        write(new File(local, "gone-here.txt"), "1");
        write(new File(remote, "gone-there.txt"), "2");
        runManualSync();
        assertEquals("from the phone", read(new File(remote, "up.txt")));
        assertEquals("from the server", read(new File(local, "down.txt")));
        assertFalse(new File(remote, ".hidden").exists());
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getLastResult());
        // the run is in the history, and its changes are notified
        String[] path = {new File(local, "down.txt").getPath()};
        // The query runs on its own thread and get() waits for it; it counts history rows for
        // down.txt's local path, exactly one after the download.
        Integer events = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            android.database.Cursor c = com.cylenex.autosync.history.SyncEventDb.getInstance().getOpenHelper()
                    .getReadableDatabase().query("SELECT COUNT(*) FROM SyncEvent WHERE localPath = ?", path);
            c.moveToFirst();
            return c.getInt(0);
        }).get();
        assertEquals(Integer.valueOf(1), events);
        assertFalse(shadowOf((android.app.NotificationManager) AppContext.get()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // deleted on one side since the last run: deleted on the other
        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        // changed on both sides: the server's copy wins the name, the phone's is kept beside it
        write(new File(local, "up.txt"), "phone edit");
        write(new File(remote, "up.txt"), "server edit, longer");
        // Read before the run because the count accumulates; the run must add exactly one.
        int conflicts = com.cylenex.autosync.sync.SyncState.getInstance().getConflictCount();
        runManualSync();
        assertEquals(conflicts + 1, com.cylenex.autosync.sync.SyncState.getInstance().getConflictCount());   // the status page's count
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertFalse(new File(local, "gone-there.txt").exists());
        assertEquals("server edit, longer", read(new File(local, "up.txt")));
        // The kept phone copy is found by its name prefix; exactly one exists and it is uploaded
        // under the same name.
        File[] copies = local.listFiles((dir, name) -> name.startsWith("up (conflict "));
        assertEquals(1, copies.length);
        File copy = copies[0];
        assertEquals("phone edit", read(copy));
        assertEquals("phone edit", read(new File(remote, copy.getName())));
    }

    @Test
    public void eachSyncMethodMovesWhatItSays() throws Exception {
        ServerAccount account = connect();
        // method -> after one run: phone has a, phone has b, server has a, server has b
        Object[][] rules = {
                {SyncMethod.UPLOAD_ONLY, true, false, true, true},
                {SyncMethod.UPLOAD_THEN_DELETE, false, false, true, true},
                {SyncMethod.UPLOAD_MIRROR, true, false, true, false},
                {SyncMethod.DOWNLOAD_ONLY, true, true, false, true},
                {SyncMethod.DOWNLOAD_THEN_DELETE, true, true, false, false},
                {SyncMethod.DOWNLOAD_MIRROR, false, true, false, true},
        };
        // Each method gets its own local and remote folder from pair(), so the rows never see each
        // other's files.
        for (Object[] rule : rules) {
            pair(account, (SyncMethod) rule[0]);
            write(new File(local, "a.txt"), "phone");
            write(new File(remote, "b.txt"), "server");
            runManualSync();
            // Worked: the UPLOAD_MIRROR row becomes the method followed by truefalsetruefalse, a
            // kept and uploaded and b neither downloaded nor left on the server; comparing one
            // string puts the method in any failure message.
            String result = rule[0] + ": " + new File(local, "a.txt").exists() + new File(local, "b.txt").exists()
                    + new File(remote, "a.txt").exists() + new File(remote, "b.txt").exists();
            assertEquals(rule[0] + ": " + rule[1] + rule[2] + rule[3] + rule[4], result);
        }
    }

    @Test
    public void laterRunsMoveOnlyWhatChangedAndSkipExcludedNames() throws Exception {
        ServerAccount account = connect();
        FolderPair pair = pair(account, SyncMethod.TWO_WAY);
        // Set before the first run; the pair is saved inside runManualSync(), so the pattern is
        // saved with it.
        pair.setExcludeNamePatterns("*.tmp");
        new File(local, "sub").mkdir();
        write(new File(local, "sub/d.txt"), "deep");
        write(new File(local, "c.txt"), "c");
        write(new File(local, "skip.tmp"), "scratch");
        write(new File(local, "same.txt"), "same");
        // Identical on both sides, so the first run counts no conflict for it.
        write(new File(remote, "same.txt"), "same");
        runManualSync();
        assertEquals("deep", read(new File(remote, "sub/d.txt")));   // the remote folder is made first
        assertFalse(new File(remote, "skip.tmp").exists());
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getConflictCount());

        com.cylenex.autosync.sync.SyncState state = com.cylenex.autosync.sync.SyncState.getInstance();
        // Counts taken before the second run; one changed file each way must add exactly one to
        // each, so unchanged files are not moved again.
        int uploaded = state.getUploadedCount(), downloaded = state.getDownloadedCount();
        write(new File(local, "c.txt"), "c, second");
        write(new File(remote, "sub/d.txt"), "deep, second");
        runManualSync();
        assertEquals("c, second", read(new File(remote, "c.txt")));
        assertEquals("deep, second", read(new File(local, "sub/d.txt")));
        assertEquals(uploaded + 1, state.getUploadedCount());
        assertEquals(downloaded + 1, state.getDownloadedCount());
    }

    @Test
    public void anExpiredTypeStopsItsPairsFromSyncing() throws Exception {
        ServerAccount account = connect();
        pair(account, SyncMethod.TWO_WAY);
        write(new File(local, "up.txt"), "from the phone");
        // The trial expires after the account is connected and the pair made, so the run itself
        // meets the expired type.
        PurchaseLicenseTest.expireFtpTrial();
        try {
            runManualSync();
        } finally {
            // Stops the config server even when the run throws.
            PurchaseLicenseTest.stopConfig();
        }
        assertFalse(new File(remoteRoot, "pair/up.txt").exists());
        // The run leaves the type's pair disabled, as read back from the connected pairs.
        assertFalse(FolderPair.Companion.getConnectedPairs().get(0).isEnabled());
    }
}
