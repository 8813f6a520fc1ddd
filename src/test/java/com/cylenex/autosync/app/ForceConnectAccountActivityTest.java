/*
 * Checks that ForceConnectAccountActivity stays open while the only account lacks credentials and
 * sends the user to ConnectAccountActivity. On a successful result it finishes and starts
 * MainActivity, and it finishes at once when the account already has a password. A second test
 * checks that the data access rationale page shows its title string. Each test starts from
 * freshAppState, so accounts saved by other tests do not count.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core.AccountFactory;
import app.core.ServerAccount;
import app.core.ViewIds;
import com.cylenex.autosync.settings.ConnectAccountActivity;

/** The screens before the main one: connecting an account is asked for until one has credentials; the data-access page. */
@RunWith(RobolectricTestRunner.class)
public class ForceConnectAccountActivityTest {
    @Before
    public void clean() throws Exception {
        AppStartTest.freshAppState();
    }

    @Test
    public void asksToConnectUntilAnAccountHasCredentials() throws Exception {
        ServerAccount account = (ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        AppStartTest.setAccountId(account, "SFTP:user@host");
        account.save();
        // setup runs create, start and resume, and because the saved account has no password yet
        // the screen stays open.
        ForceConnectAccountActivity screen = Robolectric.buildActivity(ForceConnectAccountActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        screen.findViewById(ViewIds.connectButton).performClick();
        Intent connect = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ConnectAccountActivity.class.getName(), connect.getComponent().getClassName());
        // A RESULT_OK with no data intent is enough for the screen to finish and open the main
        // screen.
        shadowOf(screen).receiveResult(connect, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Once a password is saved, a new screen instance finishes during its own setup.
        account.setPassword("secret");
        account.save();
        ForceConnectAccountActivity again = Robolectric.buildActivity(ForceConnectAccountActivity.class).setup().get();
        assertTrue(again.isFinishing());   // goes straight on to the main screen
    }

    @Test
    public void dataAccessRationaleShowsItsPage() {
        Activity page = Robolectric.buildActivity(DataAccessRationaleActivity.class).setup().get();
        // The title is converted to a String before comparing, because getTitle returns a
        // CharSequence.
        assertEquals(page.getString(app.core.StringResources.dataAccessRationaleTitle), page.getTitle().toString());
    }
}
