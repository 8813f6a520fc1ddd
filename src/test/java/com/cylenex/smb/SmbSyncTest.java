package com.cylenex.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cylenex.autosync.app.SftpSyncTest.read;
import static com.cylenex.autosync.app.SftpSyncTest.write;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.AppUtils;
import app.core.FormBinding2;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.ShareAccount;
import app.core.SmbLoginHandler;
import app.core.ViewIds;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;

/** SMB against Debian's smbd on 127.0.0.1: connecting an account, its quota, folders, a two-way sync and a refused login. */
@RunWith(RobolectricTestRunner.class)
public class SmbSyncTest {
    /**
     * smbpasswd registers the user running the tests. The same name appears in the account id, the
     * shown account name and the login error.
     */
    private static final String USER = System.getProperty("user.name");
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Process smbd;
    private int port;
    private File share;

    @Before
    public void startServer() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        share = tmp.newFolder("share");
        // Port 0 lets the system pick a free port. The socket is closed again before smbd binds
        // that number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The folder is named "samba" because stopServer rebuilds the config path as
        // samba/smb.conf to find leftover processes.
        smbd = startSmbd(tmp.newFolder("samba"), share, port);
    }

    /** smbd with its own config in folder, serving share as "share" to this user with password "secret". */
    static Process startSmbd(File folder, File share, int port) throws Exception {
        File conf = new File(folder, "smb.conf");
        String dir = folder.getPath();
        Files.write(conf.toPath(), ("[global]\nserver role = standalone server\nsmb ports = " + port
                + "\ninterfaces = 127.0.0.1\nbind interfaces only = yes\nload printers = no\ndisable spoolss = yes\n"
                + "pid directory = " + dir + "\nlock directory = " + dir + "\nstate directory = " + dir
                + "\ncache directory = " + dir + "\nprivate dir = " + dir + "\nncalrpc dir = " + dir + "/rpc"
                + "\nlog file = " + dir + "/log\n[share]\npath = " + share + "\nread only = no\n").getBytes(StandardCharsets.UTF_8));
        // -s makes smbpasswd read the new password twice from standard input, and -a adds the
        // user. Closing stdin lets it finish, and any exit code other than 0 fails setup.
        Process passwd = new ProcessBuilder("/usr/bin/smbpasswd", "-c", conf.getPath(), "-s", "-a", USER).start();
        passwd.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        passwd.getOutputStream().close();
        assertEquals(0, passwd.waitFor());
        // in its own process group (no --no-process-group): on exit smbd signals its whole group
        Process smbd = new ProcessBuilder("/usr/sbin/smbd", "-F", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(folder, "out")).start();
        // Probes up to 100 times, 100 ms apart, for about 10 seconds. A connection that succeeds
        // means smbd is listening, and try-with-resources closes the probe at once. On timeout,
        // the error carries smbd's output from the "out" file.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return smbd;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("smbd did not start: " + new String(Files.readAllBytes(new File(folder, "out").toPath())));
    }

    @After
    public void stopServer() throws Exception {
        // -F keeps smbd in the foreground, so destroying this Process stops the daemon itself.
        // waitFor lets it exit before leftover helpers are searched for.
        smbd.destroy();
        smbd.waitFor();
        // the RPC helpers smbd started for share listing leave its process group: found by this config
        String conf = new File(tmp.getRoot(), "samba/smb.conf").getPath();
        // A process whose command line cannot be read counts as an empty string and is left
        // running.
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(conf)).forEach(ProcessHandle::destroy);
    }

    /**
     * Polls up to 300 times, 50 ms apart, for about 15 seconds, idling the main looper each round
     * so queued main-thread work runs. It fails if the condition never held.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Types into the SMB login form and presses Connect; waits for the answer. */
    private SmbAuthActivity login(Intent intent, String path, String password) throws Exception {
        SmbAuthActivity login = Robolectric.buildActivity(SmbAuthActivity.class, intent).setup().get();
        FormBinding2 form = DataBindingUtil.findBinding(login.findViewById(ViewIds.toolbar));
        // The form's field names don't match what they receive: host and port go into
        // confirmInput, the share path into passwordInput, the user into nameInput and the
        // password into emailInput.
        form.confirmInput.setText("127.0.0.1:" + port);
        form.passwordInput.setText(path);
        form.nameInput.setText(USER);
        form.emailInput.setText(password);
        form.submitButton.performClick();
        // Success finishes the activity, while a refused login shows the error in the subtitle
        // instead, so either one ends the wait.
        await(() -> login.isFinishing() || form.subtitle.getVisibility() == View.VISIBLE);
        return login;
    }

    /** The login form's answer taken as the account's login flow takes it, then the account info read as the connect screen does. */
    private ShareAccount connect(String path) throws Exception {
        SmbAuthActivity login = login(new Intent(), path, "secret");
        ShareAccount account = (ShareAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SMB")).createAccount();
        // The login's result intent is handed over with RESULT_OK whatever code the form set.
        new SmbLoginHandler(login, account).handleResult(Activity.RESULT_OK, shadowOf(login).getResultIntent());
        account.fetchAccountInfo();
        return account;
    }

    @Test
    public void connectsFromTheStartAndShowsTheShareQuota() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent connectIntent = shadowOf(main).getNextStartedActivity();   // no account yet
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        cloudList.performItemClick(null, AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("SMB")), 0);
        Intent loginIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        SmbAuthActivity login = login(loginIntent, "share", "secret");
        // Passes the login's actual result code and data on to the connect screen, which then
        // stores the account and finishes.
        shadowOf(connect).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        await(connect::isFinishing);

        ShareAccount account = (ShareAccount) RemoteAccount.first();
        assertEquals("SMB:" + USER + "@127.0.0.1:" + port + "/share", account.getAccountId());
        // The quota comes from the disk behind the share, so its exact value varies. The status
        // tab is therefore compared with formatSize of the same number.
        assertTrue(account.getTotalQuota() > 0);
        MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(USER + "@127.0.0.1:" + port + "/share", ((TextView) shown.findViewById(ViewIds.accountName)).getText().toString());
        assertEquals(AppUtils.INSTANCE.formatSize(account.getTotalQuota()), ((TextView) shown.findViewById(ViewIds.totalQuota)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheLoginError() throws Exception {
        SmbAuthActivity refused = login(new Intent(), "share", "wrong");
        // A wrong password leaves the form open, with "Cannot login as" and the user name in its
        // subtitle.
        assertFalse(refused.isFinishing());
        FormBinding2 form = DataBindingUtil.findBinding(refused.findViewById(ViewIds.toolbar));
        assertEquals("Cannot login as " + USER, form.subtitle.getText().toString());
    }

    /**
     * Every entry is cast to RemoteFileInfo, so any other type throws ClassCastException.
     */
    private static List<String> names(List<?> entries) {
        List<String> names = new ArrayList<>();
        for (Object entry : entries)
            names.add(((RemoteFileInfo) entry).getName());
        return names;
    }

    @Test
    public void folderChooserListsSharesAndFoldersAndCreatesOne() throws Exception {
        new File(share, "photos").mkdir();
        Files.write(new File(share, "note.txt").toPath(), new byte[] {1});
        // An empty share path makes the root list the server's shares, and with one share
        // configured only "share" is expected. The listings with true leave out note.txt, so they
        // return folders only.
        SmbConnection connection = connect("").createSettings();   // no share typed: the server's shares are listed
        assertEquals(List.of("share"), names(connection.listFiles("/", true)));
        assertEquals(List.of("photos"), names(connection.listFiles("/share", true)));
        // Neither 2024 nor june exists yet, so createFolder must also make the missing parent.
        connection.createFolder("/share/photos/2024/june");
        assertTrue(new File(share, "photos/2024/june").isDirectory());
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletes() throws Exception {
        SftpSyncTest.syncsBothWays(connect("share"), new File(share, "Phone"), tmp.getRoot());
        // After the sync, local/sub/up.txt under the temporary root must still read "from the
        // phone".
        assertEquals("from the phone", read(new File(tmp.getRoot(), "local/sub/up.txt")));
    }
}
