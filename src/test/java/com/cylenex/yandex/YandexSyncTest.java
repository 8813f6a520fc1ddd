/*
 * Drives Yandex Disk sign-in end to end under Robolectric with two local pieces. A
 * YandexLoginServer issues the token, and the disk folder, named through the yandex.disk.dir
 * property, acts as the account's storage. signIn goes from the connect screen's YandexDisk entry
 * to YandexAuthActivity, which opens WebAuthActivity's WebView at the authorize URL. The test
 * fires the redirect into that WebView's client, and the web screen hands it back to the sign-in
 * screen. connect waits for the saved account that the quota, folder and sync tests use.
 */
package com.cylenex.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.core.AccountFactory;
import app.core.RemoteAccount;
import app.core.ViewIds;
import app.core.YandexLoginServer;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;

/** Yandex Disk: sign-in through the connect screen, the folder chooser and a two-way sync, over local stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class YandexSyncTest {
    /**
     * Prefix of the redirect URLs. The manifest must route it to YandexAuthActivity, which signIn
     * asserts.
     */
    private static final String REDIRECT = "exampleyandexauth://yandextoken";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private YandexLoginServer login;
    private File disk;

    @Before
    public void startStandIns() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        disk = tmp.newFolder("disk");
        // Files written into this folder count as used quota and are the remote side of the sync.
        // The property is cleared after each test.
        System.setProperty("yandex.disk.dir", disk.getPath());
        // The first argument reappears in the account id "YandexDisk:1130000012345678", and the
        // e-mail becomes the shown account name.
        login = new YandexLoginServer("1130000012345678", "ivan@yandex.ru", "Ivan");
    }

    @After
    public void stopStandIns() {
        login.stop();
        System.clearProperty("yandex.disk.dir");
    }

    /**
     * Polls up to 200 times, 50 ms apart, for about 10 seconds, running queued main-thread work
     * each round. It fails if the condition never held.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps Yandex.Disk on the connect screen; the sign-in page answers with the given redirect. */
    private ConnectAccountActivity signIn(Intent connectIntent, String answer) {
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        cloudList.performItemClick(null, AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("YandexDisk")), 0);
        Intent authIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        ActivityController<YandexAuthActivity> auth = Robolectric.buildActivity(YandexAuthActivity.class, authIntent).setup();
        ShadowLooper.idleMainLooper();
        // Unlike pCloud's external browser, sign-in here runs in the app's own WebView, which the
        // sign-in screen starts.
        WebAuthActivity web = Robolectric.buildActivity(WebAuthActivity.class, shadowOf(auth.get()).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(ViewIds.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://oauth.yandex.com/authorize?response_type=token"));

        // Calling onPageStarted with the answer URL acts as if the WebView had navigated to the
        // redirect.
        shadowOf(page).getWebViewClient().onPageStarted(page, answer, null);
        assertTrue(web.isFinishing());
        // Seeing the redirect closed the web screen, which started this intent carrying the
        // redirect.
        Intent redirect = shadowOf(web).getNextStartedActivity();
        assertEquals(YandexAuthActivity.class.getName(),   // the manifest sends the redirect to the sign-in screen
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        auth.newIntent(redirect);   // on top once the page closed: single-top hands it over
        assertTrue(auth.get().isFinishing());
        // As with pCloud, the result is always RESULT_CANCELED with no data, so the outcome rests
        // on the redirect alone.
        shadowOf(connect).receiveResult(authIntent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        return connect;
    }

    private RemoteAccount connect(Intent connectIntent) throws Exception {
        // login.signIn returns a redirect URL carrying a token the server accepts.
        ConnectAccountActivity connect = signIn(connectIntent, login.signIn(REDIRECT));
        await(connect::isFinishing);   // the account info is read, the account saved
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        return RemoteAccount.first();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void connectsFromTheConnectScreenAndTheStatusTabShowsItsQuota() throws Exception {
        // "twelve bytes" is 12 UTF-8 bytes, which the status tab reports as 12 B used.
        write(new File(disk, "notes.txt"), "twelve bytes");
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();   // no account yet: the connect screen opens
        Intent connectIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(ConnectAccountActivity.class.getName(), connectIntent.getComponent().getClassName());
        RemoteAccount account = connect(connectIntent);
        assertEquals("YandexDisk:1130000012345678", account.getAccountId());
        // Drops the in-memory accounts so the lookup must find the saved account again, along with
        // its token.
        AccountFactory.setRegisteredAccounts(null);
        assertTrue(RemoteAccount.findById(account.getAccountId()).hasCredentials());   // the token was saved

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("ivan@yandex.ru", ((TextView) main.findViewById(ViewIds.accountName)).getText().toString());
        assertEquals("10 GB", ((TextView) main.findViewById(ViewIds.totalQuota)).getText().toString());
        // 12 bytes of 10 GB still shows as "(1%)".
        assertEquals("12 B (1%)", ((TextView) main.findViewById(ViewIds.usedQuota)).getText().toString());
    }

    @Test
    public void aRefusedSignInOrAnUnknownTokenConnectsNoAccount() throws Exception {
        // refuse is static and builds the refusing redirect without the login server.
        ConnectAccountActivity refused = signIn(null, YandexLoginServer.refuse(REDIRECT));
        assertFalse(refused.isFinishing());   // the list of clouds shows again
        assertEquals(View.VISIBLE, refused.findViewById(ViewIds.scrollView).getVisibility());
        assertEquals(0, RemoteAccount.count());

        // A hand-made redirect with the token in the URL fragment. The login server never issued
        // "revoked", so reading user info fails and the toast shows that error.
        ConnectAccountActivity unknown = signIn(null, REDIRECT + "#access_token=revoked&expires_in=3600");
        await(unknown::isFinishing);
        ShadowLooper.idleMainLooper();
        assertEquals("Can't read account info:\nNot authorized to fetch user info", ShadowToast.getTextOfLatestToast());
        assertEquals(0, RemoteAccount.count());
    }

    /** What the remote folder chooser calls: a folder listing and a folder made with its parents. */
    @Test
    public void chooserListsFoldersAndCreatesOne() throws Exception {
        // The disk folder lets the shared check see listings and new folders on disk.
        SftpSyncTest.listsAndCreatesFolders(connect(null).createSettings(), disk);
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletesOnBothSides() throws Exception {
        // The remote side is "Phone" inside the disk folder, and the temporary root is the local
        // side.
        SftpSyncTest.syncsBothWays(connect(null), new File(disk, "Phone"), tmp.getRoot());
    }
}
