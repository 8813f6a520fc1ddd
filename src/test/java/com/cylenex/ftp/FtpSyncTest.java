package com.cylenex.ftp;

import static com.cylenex.autosync.app.SftpSyncTest.read;
import static com.cylenex.autosync.app.SftpSyncTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AccountFactory;
import app.core.ArrayIds;
import app.core.FtpAccount;
import app.core.RemoteAccount;
import app.core.RemoteFileInfo;
import app.core.StringResources;
import app.core.ViewIds;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;

/** FTP against a real FTP server (Apache FtpServer) on 127.0.0.1: connecting, folders and two-way sync. */
@RunWith(RobolectricTestRunner.class)
public class FtpSyncTest {
    /**
     * JUnit deletes this folder after each test, so the served files never carry over between
     * tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private int port;
    private File remoteRoot;

    @Before
    public void startServer() throws Exception {
        // Fresh app state first, so the account that connect saves is the only one.
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        remoteRoot = tmp.newFolder("remote");
        // A null configuration starts a plain FTP server without TLS.
        start(null);
    }

    /** Apache FtpServer on 127.0.0.1 serving remoteRoot to "user"/"secret"; with ssl it offers AUTH TLS. */
    private void start(SslConfiguration ssl) throws Exception {
        // The port is set to 0 below, so the system picks a free port and it is read back only
        // after start.
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        listener.setSslConfiguration(ssl);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // Passwords are stored and compared as plain text, so "secret" matches what the login form
        // types.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(remoteRoot.getPath());
        // WritePermission lets the user upload, create folders and delete; the sync and folder
        // tests need all three.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        // The user is saved into the manager before the manager is handed to the factory.
        userManager.save(user);
        factory.setUserManager(userManager);
        server = factory.createServer();
        server.start();
        // Read after start, because the listener gets its real port only then.
        port = factory.getListener("default").getPort();
    }

    @After
    public void stopServer() {
        // Stops whichever server start created last.
        server.stop();
    }

    /**
     * About 10 seconds of 50 ms polls with the looper idled each round; it returns without
     * failing, so callers assert afterwards.
     */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The connect screen as the program opens it without an account; its FTP row opens the login form. */
    private ConnectAccountActivity connectScreen() {
        // Adds an external storage directory before MainActivity starts.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no account yet, MainActivity starts the connect screen, and that intent opens it
        // here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, intent).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        // The FTP row is found by the factory's position in the full list, as on the other connect
        // screens.
        cloudList.performItemClick(null, AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("FTP")), 0);
        return connect;
    }

    /** Types the server, port, user and password into the login form and presses Connect. */
    private FtpAuthActivity login(Intent loginIntent, String password, int encryption) throws Exception {
        // The encryption index selects an entry of the encryptionTypes array; the tests use 0 for
        // plain FTP, and 1 gives the ftps base URL checked in the TLS test.
        FtpAuthActivity login = Robolectric.buildActivity(FtpAuthActivity.class, loginIntent).setup().get();
        ((AutoCompleteTextView) login.findViewById(ViewIds.encryption)).setText(
                login.getResources().getStringArray(ArrayIds.encryptionTypes)[encryption], false);
        ((TextView) login.findViewById(ViewIds.server)).setText("127.0.0.1");
        ((TextView) login.findViewById(ViewIds.port)).setText(String.valueOf(port));
        ((TextView) login.findViewById(ViewIds.username)).setText("user");
        ((TextView) login.findViewById(ViewIds.password)).setText(password);
        // The port typed above is the one the running server was given.
        login.findViewById(ViewIds.connectButton).performClick();
        // Ends on either outcome: a finished form means a successful login, a visible error
        // message means a failed one.
        await(() -> login.isFinishing() || login.findViewById(ViewIds.errorMessage).getVisibility() == View.VISIBLE);
        return login;
    }

    /** From the program's start: the connect screen, the FTP login form, the account saved with its info read. */
    private FtpAccount connect(int encryption) throws Exception {
        ConnectAccountActivity connect = connectScreen();
        // The connect screen started the login form for a result; the same intent identifies that
        // request below.
        Intent loginIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        FtpAuthActivity login = login(loginIntent, "secret", encryption);
        assertTrue(login.isFinishing());
        // Passes the form's result code and data to the connect screen, as Android would when the
        // form finishes.
        shadowOf(connect).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The connect screen finishes once the account is saved.
        await(connect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        return (FtpAccount) RemoteAccount.first();
    }

    @Test
    public void connectScreenConnectsAnAccountThatTheMainScreenShows() throws Exception {
        FtpAccount account = connect(0);
        // The id is the type, the encryption index, and the user, host and port.
        assertEquals("FTP:0:user@127.0.0.1:" + port, account.getAccountId());
        // Clearing the cached list makes findById read the saved account back, so the check shows
        // the password was stored.
        AccountFactory.setRegisteredAccounts(null);
        assertEquals("secret", ((FtpAccount) RemoteAccount.findById(account.getAccountId())).getPassword());

        // the status page's account card: the account's name; an FTP server tells no quota
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View card = main.findViewById(ViewIds.accountInfoView);
        assertEquals("user@127.0.0.1:" + port, ((TextView) card.findViewById(ViewIds.accountName)).getText().toString());
        // No quota is reported, so the quota panel stays hidden.
        assertEquals(View.GONE, card.findViewById(ViewIds.quotaPanel).getVisibility());
    }

    @Test
    public void aWrongPasswordOrNoServerShowsTheLoginError() throws Exception {
        // Goes straight to the login form with a wrong password.
        FtpAuthActivity login = login(shadowOf(connectScreen()).getNextStartedActivityForResult().intent, "wrong", 0);
        assertFalse(login.isFinishing());
        TextView error = login.findViewById(ViewIds.errorMessage);
        // The error view shows the server's login failure text.
        assertEquals("Cannot login as user", error.getText().toString());
        // A failed login saves no account.
        assertEquals(0, RemoteAccount.count());

        server.stop();   // no server to answer: the general connect error
        ((TextView) login.findViewById(ViewIds.password)).setText("secret");
        login.findViewById(ViewIds.connectButton).performClick();
        await(() -> error.getVisibility() == View.VISIBLE);
        // With no server the message is the general connect error from the app's strings, not a
        // server reply.
        assertEquals(login.getString(StringResources.connectFailedError), error.getText().toString());
    }

    @Test
    public void folderChooserCallsListFoldersAndCreateOne() throws Exception {
        FtpConnection connection = connect(0).createSettings();
        new File(remoteRoot, "Photos").mkdir();
        write(new File(remoteRoot, "notes.txt"), "1");
        // Both levels of the path are new, and the disk check shows that both were created.
        connection.createFolder("/Backup/2026");
        assertTrue(new File(remoteRoot, "Backup/2026").isDirectory());
        List<String> names = new ArrayList<>();
        for (Object entry : connection.listFiles("/", true))
            names.add(((RemoteFileInfo) entry).getName());
        // Sorted so the check does not depend on the order the server lists entries in.
        Collections.sort(names);
        assertEquals(List.of("Backup", "Photos"), names);
        assertEquals("2026", ((RemoteFileInfo) connection.listFiles("/Backup", true).get(0)).getName());
    }

    @Test
    public void aDownloadThatFailsLeavesTheNextCommandsTheirOwnReplies() throws Exception {
        FtpConnection connection = connect(0).createSettings();
        write(new File(remoteRoot, "a.txt"), "1");
        // The target's parent folder does not exist, so the download cannot write the file and
        // must throw.
        File nowhere = new File(tmp.getRoot(), "no-such-folder/a.txt");
        assertThrows(NonFatalRemoteException.class, () -> connection.downloadFile(connection.lookupFile("/a.txt"), nowhere, null));
        // After the failure, a lookup of a missing file returns null and a lookup of an existing
        // file finds it, so each command still gets its own reply.
        assertNull(connection.lookupFile("/nothing-here"));
        assertEquals("a.txt", connection.lookupFile("/a.txt").getName());
    }

    @Test
    public void explicitTlsConnectsAndMovesFilesOverAnEncryptedChannel() throws Exception {
        // Replaces the plain server with one that offers TLS; start sets server and port again.
        server.stop();
        File keystore = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // keytool must exit with 0, or there is no keystore to serve from.
        assertEquals(0, keytool.waitFor());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("secret");
        start(ssl.createSslConfiguration());

        // Index 1 selects the explicit TLS entry in the login form.
        FtpAccount account = connect(1);
        assertEquals("FTP:1:user@127.0.0.1:" + port, account.getAccountId());
        // The base URL uses the ftps scheme for this account.
        assertEquals("ftps://127.0.0.1:" + port, account.getBaseUrl());
        write(new File(remoteRoot, "a.txt"), "over TLS");
        File copy = new File(tmp.getRoot(), "a.txt");
        FtpConnection connection = account.createSettings();
        // The download goes over the TLS connection, and its content is checked on the next line.
        connection.downloadFile(connection.lookupFile("/a.txt"), copy, null);
        assertEquals("over TLS", read(copy));
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletes() throws Exception {
        FtpAccount account = connect(0);
        File local = tmp.newFolder("local");
        File remote = new File(remoteRoot, "pair");
        // The pair's remote folder must exist before the sync, since the pair points at "/pair".
        remote.mkdir();
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/pair");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        write(new File(local, "up.txt"), "from the phone");
        new File(remote, "sub").mkdir();
        write(new File(remote, "sub/down.txt"), "from the server");
        write(new File(local, "gone-here.txt"), "1");
        write(new File(remote, "gone-there.txt"), "2");
        // First run: nothing has been synced yet, so each side's files, and the folder "sub", are
        // copied to the other side.
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertEquals("from the phone", read(new File(remote, "up.txt")));
        assertEquals("from the server", read(new File(local, "sub/down.txt")));
        // Both gone-* files are on both sides, so the next deletions remove files that were
        // already synced.
        assertTrue(new File(local, "gone-there.txt").exists() && new File(remote, "gone-here.txt").exists());

        // One deletion on each side; the second run has to carry both across and not copy the
        // files back.
        new File(local, "gone-here.txt").delete();
        new File(remote, "gone-there.txt").delete();
        SftpSyncTest.runManualSync(pair, tmp.getRoot());
        assertFalse(new File(remote, "gone-here.txt").exists());
        assertFalse(new File(local, "gone-there.txt").exists());
        // Zero after both runs.
        assertEquals(0, com.cylenex.autosync.sync.SyncState.getInstance().getLastResult());
    }
}
