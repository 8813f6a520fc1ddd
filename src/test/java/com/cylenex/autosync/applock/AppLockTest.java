/*
 * Robolectric tests of the PIN lock. Before each test, preferences are cleared, the main screen is
 * readied and a PIN is switched on. The first test opens the main screen, takes the lock screen
 * intent it started and drives that activity with a wrong PIN and then the right one. It then
 * checks that resuming the main screen starts no second lock. The second test limits the lock to
 * the settings screen and checks that only settings asks, and how it does so. The After hook
 * removes the per-test preferences so that the PIN does not carry over into other tests.
 */
package com.cylenex.autosync.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cylenex.autosync.R;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.MainScreenTest;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.AccountFactory;

/** The PIN lock: which screens ask for the PIN, and what a wrong and the right PIN do. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Undoes the per-test preference setup made in setPin.
     */
    @org.junit.After
    public void forgetThisTest() throws Exception {
        com.cylenex.autosync.settings.SettingsTest.leaveNothingBehind();
    }

    /**
     * Order matters here: the per-test preferences must be in place before they are cleared, and
     * the PIN is set last, so it survives the clear.
     */
    @Before
    public void setPin() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
        com.cylenex.autosync.settings.SettingsTest.useThisTestsPreferences();
        AppContext.getPreferences().edit().clear().commit();
        // Null is passed so that no account registered by an earlier test is reused.
        AccountFactory.setRegisteredAccounts(null);
        MainScreenTest.setUpReady();
        SyncSettings.getInstance().setPinProtected(true);
        SyncSettings.getInstance().setPinCode("1234");
    }

    @Test
    public void theAppAsksForThePinAndRefusesAWrongOne() {
        ActivityController<MainActivity> screen = MainScreenTest.open();
        MainActivity main = screen.get();
        // The main screen starts the lock as its next activity, so the first started intent must
        // name AppLockActivity.
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        // Pausing the main screen mirrors the lock screen coming to the front, so the later resume
        // is a real return to it.
        screen.pause();
        ActivityController<AppLockActivity> lockScreen = Robolectric.buildActivity(AppLockActivity.class, lock).setup();
        AppLockActivity activity = lockScreen.get();
        EditText passcode = activity.findViewById(R.id.passcode);

        passcode.setText("1111");
        // The wrong PIN is submitted through the keyboard's Go action; the activity shows the
        // error, stays open and leaves the gate locked.
        passcode.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passcodeError).getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(AppLockGate.isUnlocked());

        // No editor action follows this step: typing the right PIN alone finishes the lock with
        // RESULT_OK and unlocks the gate.
        passcode.setText("1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppLockGate.isUnlocked());
        // back on the main screen the app does not ask again
        lockScreen.pause();
        // After unlocking, resuming the main screen starts nothing, so no lock intent is queued.
        screen.resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withOnlySettingsProtectedTheSettingsAloneAsk() {
        // Written straight into preferences under its key, before any screen opens.
        AppContext.getPreferences().edit().putBoolean("PREF_ONLY_PROTECT_APP_SETTINGS", true).commit();
        MainActivity main = MainScreenTest.open().get();
        assertNull(shadowOf(main).getNextStartedActivity());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings starts the lock for a result instead of as a plain activity.
        ShadowActivity.IntentForResult lock = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // The request code the settings screen uses for the lock, as this test requires.
        assertEquals(231, lock.requestCode);
        // The lock started from settings is marked cancelable, unlike the one the main screen
        // starts.
        assertTrue(lock.intent.getBooleanExtra("cancelable", false));
    }
}
