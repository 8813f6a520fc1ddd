/*
 * Drives pCloud sign-in end to end under Robolectric against a local PCloudServer, which serves
 * the cloud folder as the account's storage. signIn walks the screens in order. The connect
 * screen's pCloud entry starts PCloudAuthActivity, and that screen opens the browser at the
 * authorize URL. The redirect the page answers with then goes back to the still-open sign-in
 * screen. connect adds the server's accepting answer and waits until the account is saved, and the
 * quota, folder and sync tests build on that.
 */
package com.cylenex.pcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.UnaryOperator;

import app.core.AccountFactory;
import app.core.PCloudServer;
import app.core.RemoteAccount;
import app.core.ViewIds;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SftpSyncTest;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.setup.SetupActivityTest;

/** pCloud: browser sign-in through the connect screen, the folder chooser's calls and a two-way sync, over a local API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PCloudSyncTest {
    /**
     * Prefix of the redirect URLs that PCloudServer.signIn and refuse return. signIn asserts that
     * the manifest resolves such a URL to PCloudAuthActivity, so this value must match the
     * manifest's intent filter.
     */
    private static final String REDIRECT = "autosyncpcloud://oauth2redirect";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PCloudServer server;
    private File cloud;

    @Before
    public void startStandIn() throws Exception {
        // Every test must start with no stored account. The zero-count checks depend on it, and so
        // does MainActivity opening the connect screen.
        AppStartTest.freshAppState();
        cloud = tmp.newFolder("cloud");
        // The user id reappears in the account id "pCloud:18555123". The 10_737_418_240-byte total
        // quota is what the status tab shows as "10 GB".
        server = new PCloudServer(cloud, 18_555_123L, "ana@example.com", 10_737_418_240L);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Taps pCloud on the connect screen; the browser's sign-in page answers the state it got with a redirect. */
    private ConnectAccountActivity signIn(Intent connectIntent, UnaryOperator<String> page) {
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, connectIntent).setup().get();
        ListView cloudList = connect.findViewById(ViewIds.cloudList);
        // Clicks the pCloud factory's index in getAllFactories(), which works only while the list
        // shows the factories in that order.
        cloudList.performItemClick(null, AccountFactory.getAllFactories().indexOf(AccountFactory.getFactoriesByType().get("pCloud")), 0);
        // The same intent builds PCloudAuthActivity below and later identifies the result handed
        // back to the connect screen.
        Intent authIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        ActivityController<PCloudAuthActivity> auth = Robolectric.buildActivity(PCloudAuthActivity.class, authIntent).setup();
        ShadowLooper.idleMainLooper();
        Uri browser = shadowOf(auth.get()).getNextStartedActivity().getData();
        // response_type=token asks for the OAuth implicit grant, so the token comes back in the
        // redirect URL itself rather than through a code exchange.
        assertTrue(browser.toString().startsWith("https://my.pcloud.com/oauth2/authorize?response_type=token"));

        // The page must echo the state the authorize URL carried, which is how the sign-in screen
        // ties the answer to its own request.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.apply(browser.getQueryParameter("state"))));
        assertEquals(PCloudAuthActivity.class.getName(),   // the manifest sends the redirect to the sign-in screen
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        auth.newIntent(redirect);   // single-top: the redirect reaches the open sign-in screen
        assertTrue(auth.get().isFinishing());
        // The result is always reported as RESULT_CANCELED with no data, so the connect screen's
        // next step must not depend on it. Accepted and refused runs differ only in the redirect.
        shadowOf(connect).receiveResult(authIntent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        return connect;
    }

    private RemoteAccount connect(Intent connectIntent) throws Exception {
        ConnectAccountActivity connect = signIn(connectIntent, state -> server.signIn(REDIRECT, state));
        SetupActivityTest.await(connect::isFinishing);   // the account info is read, the account saved
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        return RemoteAccount.first();
    }

    @Test
    public void connectsFromTheConnectScreenAndTheStatusTabShowsItsQuota() throws Exception {
        // "twelve bytes" is 12 ASCII characters, so the used quota reads 12 B.
        SftpSyncTest.write(new File(cloud, "notes.txt"), "twelve bytes");
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();   // no account yet: the connect screen opens
        Intent connectIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(ConnectAccountActivity.class.getName(), connectIntent.getComponent().getClassName());
        RemoteAccount account = connect(connectIntent);
        assertEquals("pCloud:18555123", account.getAccountId());
        // Drops the accounts held in memory, so the lookup below must find the account again and
        // still see its token.
        AccountFactory.setRegisteredAccounts(null);
        assertTrue(RemoteAccount.findById(account.getAccountId()).hasCredentials());   // the token was saved

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("ana@example.com", ((TextView) main.findViewById(ViewIds.accountName)).getText().toString());
        assertEquals("10 GB", ((TextView) main.findViewById(ViewIds.totalQuota)).getText().toString());
        // 12 bytes of 10 GB is far below one percent, yet "(1%)" is expected, so a smaller nonzero
        // share shows as 1%.
        assertEquals("12 B (1%)", ((TextView) main.findViewById(ViewIds.usedQuota)).getText().toString());
    }

    @Test
    public void aRefusedSignInOrAnUnknownTokenConnectsNoAccount() throws Exception {
        ConnectAccountActivity refused = signIn(null, state -> PCloudServer.refuse(REDIRECT, state));
        assertFalse(refused.isFinishing());   // the list of clouds shows again
        assertEquals(View.VISIBLE, refused.findViewById(ViewIds.scrollView).getVisibility());
        assertEquals(0, RemoteAccount.count());

        // The redirect is well formed but carries the unknown token "revoked". Sign-in therefore
        // completes, and the failure appears only when the account info is read, as the toast
        // below shows.
        ConnectAccountActivity unknown = signIn(null,
                state -> server.signIn(REDIRECT, state).replaceFirst("access_token=\\w+", "access_token=revoked"));
        SetupActivityTest.await(unknown::isFinishing);
        ShadowLooper.idleMainLooper();
        assertEquals("Can't read account info:\ncom.pcloud.sdk.ApiError: 2094 - Invalid 'access_token' provided.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, RemoteAccount.count());
    }

    /** What the remote folder chooser calls: a folder listing and a folder made with its parents. */
    @Test
    public void chooserListsFoldersAndCreatesOne() throws Exception {
        // A null intent opens the connect screen without extras. The cloud folder lets the shared
        // check verify listings and new folders on disk.
        SftpSyncTest.listsAndCreatesFolders(connect(null).createSettings(), cloud);
    }

    @Test
    public void twoWaySyncUploadsDownloadsAndDeletesOnBothSides() throws Exception {
        // The remote side is "Phone" inside the cloud folder, and the temporary root is the local
        // side.
        SftpSyncTest.syncsBothWays(connect(null), new File(cloud, "Phone"), tmp.getRoot());
    }
}
