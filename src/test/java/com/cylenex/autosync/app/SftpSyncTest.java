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
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.AppContext;
import com.cylenex.sftp.SftpAuthActivity;

/** SFTP against a real SSH server on 127.0.0.1: connecting an account, and sync runs through SyncService. */
@RunWith(RobolectricTestRunner.class)
public class SftpSyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SshServer sshd;
    private File remoteRoot;

    @Before
    public void startServer() throws Exception {
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        SyncSettings.getInstance().setFirstTime(false);
        remoteRoot = tmp.newFolder("remote");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("hostkey")));
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(remoteRoot.toPath()));
        sshd.start();
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop(true);
    }

    /** Fills the login form, presses Connect and waits for the background login to answer. */
    private SftpAuthActivity login(String password) throws Exception {
        SftpAuthActivity activity = Robolectric.buildActivity(SftpAuthActivity.class).setup().get();
        ((TextView) activity.findViewById(ViewIds.server)).setText("127.0.0.1");
        ((TextView) activity.findViewById(ViewIds.port)).setText(String.valueOf(sshd.getPort()));
        ((TextView) activity.findViewById(ViewIds.username)).setText("user");
        ((TextView) activity.findViewById(ViewIds.password)).setText(password);
        activity.findViewById(ViewIds.connectButton).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing()
                && activity.findViewById(ViewIds.errorMessage).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private ServerAccount connect() throws Exception {
        SftpAuthActivity activity = login("secret");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ServerAccount account = (ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        new SftpAuthFlow(activity, account).handleResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        account.signOut();   // what the connect screen runs next: connect, take the id, save
        return account;
    }

    @Test
    public void connectsWithTheFormAndRejectsAWrongPassword() throws Exception {
        ServerAccount account = connect();
        assertEquals("SFTP:user@127.0.0.1:" + sshd.getPort(), account.getAccountId());
        AccountFactory.setRegisteredAccounts(null);
        assertEquals("127.0.0.1", ((ServerAccount) app.core.RemoteAccount.findById(account.getAccountId())).getServer());

        SftpAuthActivity refused = login("wrong");
        assertFalse(refused.isFinishing());
        assertEquals(android.view.View.VISIBLE, refused.findViewById(ViewIds.errorMessage).getVisibility());
    }

    private File local;

    private FolderPair pair(ServerAccount account, SyncMethod method) throws Exception {
        local = tmp.newFolder("local");
        new File(remoteRoot, "pair").mkdir();
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/pair");
        pair.setSyncMethod(method);
        pair.setEnabled(true);
        FolderPair.Companion.savePairs(Collections.singletonList(pair));
        return pair;
    }

    /** A manual sync as the service runs it (on its worker thread; Room refuses the main one). */
    private void runManualSync() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class)).setMode(92,
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // room on the device: the cache folder and the pair's local folder
        org.robolectric.shadows.ShadowStatFs.registerStats(app.core.AppUtils.INSTANCE.getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        org.robolectric.shadows.ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 20, 1 << 20);
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class).putExtra("mode", SyncMode.MANUAL_SYNC);
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                service.onHandleIntent(intent);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        worker.start();
        worker.join(60000);
        ShadowLooper.idleMainLooper();
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void twoWaySyncUploadsAndDownloads() throws Exception {
        ServerAccount account = connect();
        pair(account, SyncMethod.TWO_WAY);
        write(new File(local, "up.txt"), "from the phone");
        write(new File(remoteRoot, "pair/down.txt"), "from the server");
        runManualSync();
        assertEquals("from the phone", read(new File(remoteRoot, "pair/up.txt")));
        assertEquals("from the server", read(new File(local, "down.txt")));
    }

    @Test
    public void anExpiredTypeStopsItsPairsFromSyncing() throws Exception {
        ServerAccount account = connect();
        pair(account, SyncMethod.TWO_WAY);
        write(new File(local, "up.txt"), "from the phone");
        PurchaseLicenseTest.expireFtpTrial();
        try {
            runManualSync();
        } finally {
            PurchaseLicenseTest.stopConfig();
        }
        assertFalse(new File(remoteRoot, "pair/up.txt").exists());
        assertFalse(FolderPair.Companion.getConnectedPairs().get(0).isEnabled());
    }
}
