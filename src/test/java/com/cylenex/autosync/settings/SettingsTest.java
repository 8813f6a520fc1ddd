/*
 * Opens the settings screens the way clicks do and checks what their preferences change in the
 * shared settings, the schedule, logging, support mail, the passcode and automation. Settings,
 * accounts, purchases and main-thread events live in static objects that outlive a test, so
 * forgetEarlierTests repoints and clears them before each test, and forgetThisTest drains
 * background work and clears them again afterwards. The open helpers start SettingsSectionActivity
 * with a fragment class name and return the fragment it shows. click fires a preference and
 * returns the intent it started, so screens can be chained from the main screen down to each
 * section.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.android.billingclient.api.Purchase;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.MainScreenTest;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncConditions;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.AppContext;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.core.AccountFactory;
import app.core.DisplaySettingsFragment;
import app.core.FileLogger;
import app.core.Purchase2;
import app.core.ServerAccount;
import app.core.SettingsBackupFragment;
import app.core.StringResources;
import app.core.ViewIds;

/** The settings screens: reached from the main screen, and what their preferences do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Statics outlive tests: the app's context and settings still hold the first test's application, while
     * the screens save into this test's. Points both at this test's preferences.
     */
    public static void useThisTestsPreferences() throws Exception {
        // Rebinds the app context to the application Robolectric created for this test.
        AppContext.preinit(RuntimeEnvironment.getApplication());
        // prefs is private in SyncSettings, so reflection swaps in this test's preferences.
        java.lang.reflect.Field prefs = SyncSettings.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(SyncSettings.getInstance(), AppContext.getPreferences());
    }

    /**
     * Leaves nothing behind for later tests: no setting or account in the objects they share, and no event
     * the background still posts to the main thread (the reset between tests would drop it, and EventBus
     * would deliver none after it).
     */
    public static void leaveNothingBehind() throws Exception {
        // The latch is opened by a task queued on the background executor; await stops after 10
        // seconds even if that task never runs, without failing.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        app.core.BackgroundExecutor.instance.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Then delivers whatever the background work posted to the main thread before the reset
        // drops it.
        ShadowLooper.idleMainLooper();
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
    }

    @After
    public void forgetThisTest() throws Exception {
        leaveNothingBehind();
        // Clears stored purchases, so a licence bought in one test does not carry over to the
        // next.
        AppContext.get().getSharedPreferences("purchases", 0).edit().clear().commit();
    }

    @Before
    public void forgetEarlierTests() throws Exception {
        // The order matters: events are cleared and preferences repointed before they are cleared
        // below.
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
        useThisTestsPreferences();
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        // Marks the app as past its first start.
        SyncSettings.getInstance().setFirstTime(false);
    }

    /** Starts the section host as a click does and returns the fragment it shows. */
    public static PreferenceFragmentCompat open(Intent intent) {
        SettingsSectionActivity activity = Robolectric.buildActivity(SettingsSectionActivity.class, intent).setup().get();
        // Lets the activity commit its fragment before the lookup below.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    public static PreferenceFragmentCompat open(Class<? extends Fragment> section) {
        // The title is always titleSupport; only the fragment class decides the section that
        // opens.
        return open(new Intent(RuntimeEnvironment.getApplication(), SettingsSectionActivity.class)
                .putExtra(SettingsSectionActivity.getExtraTitleResourceId(), StringResources.titleSupport)
                .putExtra(SettingsSectionActivity.getExtraFragmentClassName(), section.getName()));
    }

    private static Intent click(PreferenceFragmentCompat screen, String key) {
        screen.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the next started intent the shadow recorded, or null if the click started
        // nothing.
        return shadowOf(screen.requireActivity()).getNextStartedActivity();
    }

    @Test
    public void eachSectionOpensFromTheMainScreen() throws Exception {
        MainScreenTest.setUpReady();
        MainActivity main = MainScreenTest.open().get();
        shadowOf(main).clickMenuItem(ViewIds.menu_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity root = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // The root settings screen shows its fragment in android.R.id.content rather than in
        // fragmentContainer.
        PreferenceFragmentCompat more = (PreferenceFragmentCompat) root.getSupportFragmentManager().findFragmentById(android.R.id.content);
        PreferenceFragmentCompat core = open(click(more, "PREF_CORE_SETTINGS"));
        assertTrue(core instanceof CoreSettingsFragment);
        // keys and sections are parallel arrays: the key at index i must open the section class at
        // index i.
        String[] keys = {"PREF_SYNC", "PREF_DISPLAY", "PREF_SECURITY", "PREF_AUTOMATION", "PREF_BACKUP_RESTORE", "PREF_SUPPORT"};
        Class<?>[] sections = {SettingsSyncFragment.class, DisplaySettingsFragment.class, SettingsSecurityFragment.class,
                SettingsAutomationFragment.class, SettingsBackupFragment.class, SettingsSupportFragment.class};
        for (int i = 0; i < keys.length; i++) {
            // The key is the failure message, so a broken entry names itself.
            assertTrue(keys[i], sections[i].isInstance(open(click(core, keys[i]))));
        }
    }

    /** A saved SFTP account with one enabled pair. */
    private static FolderPair savedPair() throws Exception {
        // The password makes this a complete account, unlike the passwordless ones in the account
        // list tests.
        ServerAccount account = (ServerAccount) ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
        com.cylenex.autosync.app.AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.setPassword("secret");
        account.save();
        FolderPair pair = new FolderPair(account);
        pair.setLocalFolder("/sdcard/pair");
        pair.setRemoteFolder("/pair");
        pair.setEnabled(true);
        // Saved as the only pair, so the sync conditions judge just this one.
        FolderPair.Companion.savePairs(Collections.singletonList(pair));
        return pair;
    }

    @Test
    public void wifiOrMobileDataLetsAPairSyncOverMobileData() throws Exception {
        FolderPair pair = savedPair();
        // Turns autosync on, so the network setting alone decides.
        AppContext.getPreferences().edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        ListPreference networks = open(SettingsSyncFragment.class).findPreference("PREF_AUTOSYNC_NETWORKS");
        assertFalse(SyncConditions.INSTANCE.canSyncFolderPair(pair));   // Wi-Fi only; the host is on mobile data
        assertEquals("Wi-Fi or mobile data", networks.getEntries()[1].toString());
        // Index 1 is the entry labelled Wi-Fi or mobile data.
        String any = networks.getEntryValues()[1].toString();
        // The change listener runs first, and the value is kept only if it agrees, which is what
        // the list dialog does.
        if (networks.callChangeListener(any)) networks.setValue(any);
        // Setting the preference changes the pair's network type to 1.
        assertEquals(1, pair.getAutosyncNetworkType());
        assertTrue(SyncConditions.INSTANCE.canSyncFolderPair(pair));
    }

    @Test
    public void aNewSyncIntervalReschedulesTheAutosync() throws Exception {
        savedPair();
        // the manifest merge that starts WorkManager in an apk build does not run here
        if (!WorkManager.isInitialized()) WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        AppContext.getPreferences().edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).putString("PREF_AUTOSYNC_NETWORKS", "any")
                .putBoolean("PREF_AUTOSYNC_SLOW_2G", true).commit();   // the host's network is 2G mobile data
        // The last sync started ten minutes ago and ended one second later; with a one-hour
        // interval, the next run is due at lastStart plus 3,600,000 ms, fifty minutes from now.
        long lastStart = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);
        SyncState.getInstance().setLastStartTime(lastStart);
        SyncState.getInstance().setLastEndTime(lastStart + 1000);
        // Zeroing the next time means the loop below can only succeed once the scheduler has
        // written a new one.
        SyncState.getInstance().setNextAutosyncTime(0);

        ListPreference interval = open(SettingsSyncFragment.class).findPreference("PREF_AUTOSYNC_INTERVAL");
        // Trying two intervals checks that each new choice reschedules, not just the first.
        for (long millis : new long[]{TimeUnit.HOURS.toMillis(1), TimeUnit.DAYS.toMillis(1)}) {
            // what the list dialog does with the user's choice
            if (interval.callChangeListener(String.valueOf(millis))) interval.setValue(String.valueOf(millis));
            assertEquals(millis, SyncSettings.getInstance().getAutosyncInterval());
            // Gives the background scheduler up to five seconds.
            long deadline = System.currentTimeMillis() + 5000;
            // the scheduler runs in the background and counts the delay from its own clock reading
            while (Math.abs(SyncState.getInstance().getNextAutosyncTime() - (lastStart + millis)) > 1000 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            long next = SyncState.getInstance().getNextAutosyncTime();
            // A tolerance of 1000 ms absorbs the gap between the scheduler's clock reading and the
            // test's.
            assertEquals(lastStart + millis, next, 1000);
            // The alarm fires at the same moment as the stored next time.
            assertEquals(next, shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
                    .getNextScheduledAlarm().getTriggerAtMs());
        }
    }

    @Test
    public void aCustomScheduleKeepsTheChosenDaysAndHours() {
        AppContext.getPreferences().edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        ListPreference interval = open(SettingsSyncFragment.class).findPreference("PREF_AUTOSYNC_INTERVAL");
        assertFalse(interval.callChangeListener("-1"));   // the list keeps its value; a dialog asks for days and hours
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's two rows of toggles: days of the week and hours of the day.
        android.view.ViewGroup days = dialog.findViewById(ViewIds.daysOfWeek);
        android.view.ViewGroup hours = dialog.findViewById(ViewIds.hoursOfDay);
        days.getChildAt(0).performClick();   // Monday
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());   // no hour yet
        // The child at index 8 is hour 8.
        hours.getChildAt(8).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // -1 marks a custom schedule in place of a fixed interval.
        assertEquals(-1, SyncSettings.getInstance().getAutosyncInterval());
        // Monday is stored as day 1.
        assertEquals(Collections.singletonList(1), SyncSettings.getInstance().getAutosyncDaysOfWeek());
        assertEquals(Collections.singletonList(8), SyncSettings.getInstance().getAutosyncHoursOfDay());
        // The summary lists the chosen days, then the hours.
        assertEquals("Monday\n8:00", interval.getSummary().toString());
    }

    @Test
    public void aChosenLanguageAppliesToTheScreensOpenedAfter() {
        ListPreference language = open(DisplaySettingsFragment.class).findPreference("PREF_LANGUAGE");
        assertEquals("", language.getEntryValues()[0].toString());   // the system's language
        assertTrue(java.util.Arrays.asList(language.getEntryValues()).contains("de"));
        // Goes through the change listener as the list dialog would.
        if (language.callChangeListener("de")) language.setValue("de");
        // Only screens opened afterwards pick up the new language.
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aChosenThemeShowsOnTheNextScreen() throws Exception {
        // the host never destroys earlier tests' screens, which a new night mode would recreate: forget them
        java.lang.reflect.Field screens = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so get(null) reads it.
        screens.setAccessible(true);
        ((java.util.Collection<?>) screens.get(null)).clear();
        ListPreference theme = open(DisplaySettingsFragment.class).findPreference("PREF_UI_THEME");
        try {
            if (theme.callChangeListener("dark")) theme.setValue("dark");
            SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES,
                    next.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
        } finally {
            theme.setValue("default");   // the night mode outlives the test
        }
    }

    @Test
    public void supportSwitchesTheLogFileAndSendsIt() throws Exception {
        // Mounted external storage gives the logger somewhere to write its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PreferenceFragmentCompat support = open(SettingsSupportFragment.class);
        // Sending stays off while logging is off.
        assertFalse(support.findPreference("PREF_SEND_LOGFILE").isEnabled());
        support.findPreference("PREF_LOGFILE_ENABLED").performClick();
        assertNotNull(FileLogger.getLogFile());
        FileLogger.info("a line for support");
        // the screen offers sending as soon as the log file is on
        assertTrue(support.findPreference("PREF_SEND_LOGFILE").isEnabled());
        Intent chooser = click(support, "PREF_SEND_LOGFILE");
        // The chooser wraps the real send intent, which carries the log as a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared through the app's FileProvider authority rather than as a file path.
        assertEquals("com.cylenex.autosync.fileprovider", log.getAuthority());
        // Sending leaves a compressed .gz copy beside the log, and it is not empty.
        assertTrue(new File(FileLogger.getLogFile().getPath() + ".gz").length() > 0);

        // A second click turns logging off and removes the log file.
        support.findPreference("PREF_LOGFILE_ENABLED").performClick();
        assertNull(FileLogger.getLogFile());
        assertFalse(support.findPreference("PREF_SEND_LOGFILE").isEnabled());
    }

    @Test
    public void contactSupportOffersTheFaqThenMailsTheQuestion() {
        PreferenceFragmentCompat support = open(SettingsSupportFragment.class);
        support.findPreference("PREF_EMAIL_DEV").performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContactSupportActivity contact = Robolectric.buildActivity(ContactSupportActivity.class,
                shadowOf(support.requireActivity()).getNextStartedActivity()).setup().get();
        ((TextView) contact.findViewById(ViewIds.subjectEdit)).setText("Sync stops");
        // The subject alone is not enough: sending with no message shows an error on its field.
        contact.findViewById(ViewIds.sendButton).performClick();
        assertNotNull(((TextInputLayout) contact.findViewById(ViewIds.messageLayout)).getError());

        ((TextView) contact.findViewById(ViewIds.messageEdit)).setText("after the first folder");
        contact.findViewById(ViewIds.sendButton).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes as a mailto link to the support address, with a subject.
        assertTrue(mail.getDataString().startsWith("mailto:support@autosync.example?subject="));
        assertTrue(Uri.decode(mail.getDataString()).contains(" 1.0 (26121500) on "));
        // The typed message comes last, after a blank line.
        assertTrue(Uri.decode(mail.getDataString()).endsWith("\n\nafter the first folder"));
        // The contact screen closes once the mail intent has been sent.
        assertTrue(contact.isFinishing());
    }

    /** Types into the passcode dialog on screen and presses OK. */
    private static void typePasscode(String passcode) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(com.cylenex.autosync.R.id.input)).setText(passcode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPasscodeNeedsTheLicenceAndIsTypedTwice() throws Exception {
        PreferenceFragmentCompat security = open(SettingsSecurityFragment.class);
        TwoStatePreference protect = security.findPreference("PREF_PIN_PROTECTED");
        protect.performClick();
        ShadowLooper.idleMainLooper();
        // Without a licence the switch stays off, and nothing is saved.
        assertFalse(protect.isChecked());
        assertFalse(SyncSettings.getInstance().isPinProtected());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the upgrade offer

        // the test's own purchase of the all-access subscription
        Purchase2.store.add(new Purchase("{\"productId\":\"subs.allaccess.2\",\"purchaseToken\":\"t\"}", ""));
        protect.performClick();
        ShadowLooper.idleMainLooper();
        // The first entry sets the passcode; the second confirms it, and both must match.
        typePasscode("2468");
        typePasscode("2468");
        assertTrue(SyncSettings.getInstance().isPinProtected());
        // The stored passcode accepts the digits typed twice.
        assertTrue(SyncSettings.getInstance().checkPin("2468"));
    }

    @Test
    public void automationWithoutLicenceOffersTheTrialAndStaysOff() {
        PreferenceFragmentCompat automation = open(SettingsAutomationFragment.class);
        String secret = SyncSettings.getInstance().getAutomationSecret();
        // A secret is created the first time it is read, eight characters long.
        assertEquals(8, secret.length());
        assertTrue(automation.findPreference("PREF_AUTOMATION_SECRET").getSummary().toString().contains(secret));
        automation.findPreference("PREF_AUTOMATION_ENABLED").performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SyncSettings.getInstance().isAutomationEnabled());
    }
}
