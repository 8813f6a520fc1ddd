/*
 * Checks that the settings backup screen writes the preferences to a picked document and that
 * restoring from that document puts every saved value back. The test sets four known values of
 * four types and backs them up through the create-document flow into an in-memory stream. It then
 * changes every value and restores through the open-document flow from a copy of those bytes.
 * Finally it compares the whole preference map with the saved one, and cleanup runs after each
 * test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;

import com.cylenex.autosync.settings.SettingsTest;
import com.cylenex.autosync.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Backing up the preferences to a document and restoring them from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupFragmentTest {
    @org.junit.After
    public void forgetThisTest() throws Exception {
        SettingsTest.leaveNothingBehind();
    }

    /** Clicks the preference and answers the document picker it opens with uri. */
    private static Intent pick(PreferenceFragmentCompat screen, String key, Uri uri) {
        screen.findPreference(key).performClick();
        ShadowActivity activity = shadowOf(screen.requireActivity());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        // The request read back from the shadow activity is answered as RESULT_OK with uri as its
        // data, the way a picker returns a chosen document.
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the posted result handling now, so the caller can inspect the stream or preferences
        // as soon as pick returns.
        ShadowLooper.idleMainLooper();
        return request.intent;
    }

    @Test
    public void backupThenRestoreGivesTheSamePreferencesBack() throws Exception {
        SettingsTest.useThisTestsPreferences();
        SharedPreferences prefs = AppContext.getPreferences();
        // commit returns only after the write, so the values are stored before the screen opens.
        prefs.edit().clear().putString("PREF_UI_THEME", "dark").putLong("PREF_AUTOSYNC_INTERVAL", 3600000L)
                .putBoolean("PREF_AUTOSYNC_ENABLED", false).putInt("PREF_VERSION_CODE", 7).commit();
        // Kept as the expected result for the final comparison, holding the string, long, boolean
        // and int entries set above.
        Map<String, ?> saved = new HashMap<>(prefs.getAll());
        PreferenceFragmentCompat screen = SettingsTest.open(SettingsBackupFragment.class);
        Uri uri = Uri.parse("content://documents/settings.backup");

        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // Writes to uri land in backup, so the test can read the exact bytes the backup produced.
        shadowOf(screen.requireContext().getContentResolver()).registerOutputStream(uri, backup);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(screen, "PREF_BACKUP_SETTINGS", uri).getAction());
        // the document does not show the preferences in plain XML
        assertNotEquals('<', backup.toByteArray()[0]);

        // Every value is changed, so a restore that left any preference untouched would fail the
        // final equality check.
        prefs.edit().putString("PREF_UI_THEME", "light").putLong("PREF_AUTOSYNC_INTERVAL", 900000L)
                .putBoolean("PREF_AUTOSYNC_ENABLED", true).putInt("PREF_VERSION_CODE", 8).commit();
        // A supplier hands out a fresh stream over the saved bytes on each open, so the restore
        // reads the document from its first byte.
        shadowOf(screen.requireContext().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(backup.toByteArray()));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(screen, "PREF_RESTORE_SETTINGS", uri).getAction());
        // Whole maps are compared, so a missing, extra or retyped entry also fails, for example an
        // interval restored as an int instead of the long 3600000.
        assertEquals(saved, prefs.getAll());
    }
}
