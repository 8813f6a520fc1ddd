/*
 * Exercises the exclude-pattern screen end to end: a pattern is added with the floating button,
 * then edited and deleted through the row menu. After each step the test checks both the stored
 * list and whether sample paths count as excluded. The helpers fill in the pattern dialog and pick
 * menu entries, and they idle the main looper so the screen's posted work has finished before each
 * assert.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import app.core.ViewIds;

/** The global exclude patterns: added, edited and deleted through the list, kept in settings. */
@RunWith(RobolectricTestRunner.class)
public class ExcludePatternsActivityTest {
    @org.junit.Before
    public void freshMainThreadEvents() throws Exception {
        // Clears main-thread events left over by earlier tests.
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
    }


    /** Types into the pattern dialog and presses OK. */
    private static void enter(String pattern) {
        // The pattern dialog is the AppCompat AlertDialog, whereas the row menu in rowMenu is the
        // framework one; each needs its own cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(ViewIds.excludePatternEdit);
        edit.setText(pattern);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row, then an entry of the edit/delete menu it opens. */
    private static void rowMenu(ListView list, int row, int entry) {
        // getChildAt only returns a row once the ListView has been laid out, so callers measure
        // and lay it out first.
        list.performItemClick(list.getChildAt(row), row, 0);
        ShadowLooper.idleMainLooper();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(entry), entry, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addsEditsAndDeletesPatterns() {
        // Starts from empty preferences, so the list holds no patterns.
        AppContext.getPreferences().edit().clear().commit();
        ExcludePatternsActivity activity = Robolectric.buildActivity(ExcludePatternsActivity.class).setup().get();
        ListView list = activity.findViewById(ViewIds.excludePatternList);
        activity.findViewById(ViewIds.primaryFab).performClick();
        // The surrounding spaces are trimmed before saving, as the next assert shows.
        enter(" **/*.tmp ");
        assertEquals(Collections.singletonList("**/*.tmp"), SyncSettings.getInstance().getExcludePatterns());
        // The glob matches a .tmp file several folders deep.
        assertTrue(SyncSettings.getInstance().isExcludedPath("/sdcard/DCIM/a.tmp"));

        // A ListView has no child views until it is measured and laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        rowMenu(list, 0, 0);   // edit
        enter("/sdcard/cache");
        assertEquals(Arrays.asList("/sdcard/cache"), SyncSettings.getInstance().getExcludePatterns());
        // A plain folder path excludes everything under it.
        assertTrue(SyncSettings.getInstance().isExcludedPath("/sdcard/cache/thumbs/b.jpg"));
        // Editing replaces the old pattern, so the .tmp file is no longer excluded.
        assertFalse(SyncSettings.getInstance().isExcludedPath("/sdcard/DCIM/a.tmp"));

        // The adapter changed after the edit, so the rows are laid out again before the next tap.
        list.layout(0, 0, 480, 800);
        rowMenu(list, 0, 1);   // delete
        assertEquals(Collections.emptyList(), SyncSettings.getInstance().getExcludePatterns());
    }
}
