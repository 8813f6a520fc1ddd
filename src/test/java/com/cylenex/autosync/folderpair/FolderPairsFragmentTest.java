/*
 * Robolectric tests of the folder pairs tab of MainActivity. Each test starts with one saved SFTP
 * account and two upload-only pairs, photos then notes, whose local folders are temporary. It
 * opens the main screen on that tab and keeps its RecyclerView. Because adapter position 0 is a
 * header, row(1) is photos and row(2) is notes. The tests drive the screen through clicks, the
 * drag adapter's move callback, the pair editor (built from the intent the list started, with its
 * result handed back by edit) and a bound SyncService. They check the outcome through the pairs
 * stored by getConnectedPairs.
 */
package com.cylenex.autosync.folderpair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.autosync.iab.LicenseManager;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;
import com.google.android.material.navigation.NavigationBarView;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.core.ServerAccount;
import app.core.ViewIds;

/** The folder pairs tab of the main screen: its rows, their order, the enable switch and sync now. */
@RunWith(RobolectricTestRunner.class)
public class FolderPairsFragmentTest {
    /**
     * Each pair's local folder is made under this rule, so it is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void twoPairsOnTheTab() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        // The existing comments explain the two lines below; they keep the opening of the main
        // screen from queuing a sync that the tests would then read.
        SyncState.getInstance().setLastEndTime(1L);   // a sync ran before: opening starts none
        SyncState.getInstance().setSyncRequested(false);   // nor is one asked for by an earlier test
        ServerAccount account = new ServerAccount();
        account.setPassword("secret");
        com.cylenex.autosync.app.AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.save();
        // This stored order fixes the positions the tests use: photos at index 0 and adapter
        // position 1, notes at index 1 and adapter position 2.
        FolderPair.Companion.savePairs(Arrays.asList(pair(account, "photos"), pair(account, "notes")));
        // Gives the emulated environment an external storage directory.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationBarView) activity.findViewById(ViewIds.bottomNav)).setSelectedItemId(ViewIds.nav_folder_pairs);
        // Runs the tab switch's queued fragment work, so the list view exists when it is looked up
        // below.
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(ViewIds.folderPairsList);
    }

    @After
    public void forget() {
        // Reuses the cleanup of the editor tests.
        new FolderPairEditActivityTest().forget();
    }

    /**
     * The name is used for the local folder under tmp and for the remote path; for example,
     * "photos" gives tmp/photos and "/photos".
     */
    private FolderPair pair(ServerAccount account, String name) throws Exception {
        FolderPair pair = new FolderPair(account);
        pair.setName(name);
        pair.setLocalFolder(tmp.newFolder(name).getPath());
        pair.setRemoteFolder("/" + name);
        pair.setSyncMethod(SyncMethod.UPLOAD_ONLY);
        return pair;
    }

    private View row(int position) {
        // Measuring and laying out the list at a fixed 480 by 1600 makes it bind view holders for
        // the rows that fit, so findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Searches depth-first for the first ListView; it is used to find the popup menu's list inside
     * its window's view tree.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The loop condition also requires a ViewGroup, so a leaf that is not a ListView returns
        // null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> storedNames() {
        // Returns the pair names in stored order; the tests compare them with list equality, so
        // order matters.
        return Arrays.asList(FolderPair.Companion.getConnectedPairs().stream().map(FolderPair::getName).toArray(String[]::new));
    }

    @Test
    public void showsEachPairAndKeepsTheOrderADragLeaves() {
        assertEquals(4, list.getAdapter().getItemCount());   // header, two pairs, footer
        View first = row(1);
        assertEquals("photos", ((TextView) first.findViewById(ViewIds.folderPairName)).getText().toString());
        assertEquals("/photos", ((TextView) first.findViewById(ViewIds.folderPairRemoteFolder)).getText().toString());

        // what the drag manager calls when the second row is dropped on the first
        ((FolderPairsFragment.FolderPairsAdapter) WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), FolderPairsFragment.FolderPairsAdapter.class)).onMoveItem(2, 1);
        // Moving adapter position 2 onto 1 swaps the two pairs, and the new order is saved, not
        // only shown.
        assertEquals(Arrays.asList("notes", "photos"), storedNames());
    }

    @Test
    public void enableSwitchSavesThePairUnlessTheAccountTypeTrialIsOver() {
        // Row 2 is notes; get(1) reads the stored copy of that same pair.
        row(2).findViewById(ViewIds.enabledSwitch).performClick();
        assertTrue(FolderPair.Companion.getConnectedPairs().get(1).isEnabled());

        // SFTP is licensed with FTP: its trial counts once the server config turns it on
        AppConfig config = new AppConfig();
        // Turning FTP on in the cached config makes SFTP licensing apply, as the comment above
        // says.
        config.isFtpEnabled = true;
        AppConfig.getCachedConfigRef().set(config);
        // A trial that started 1 ms after the epoch began long before now, so it counts as over.
        LicenseManager.INSTANCE.setTrialStart("SFTP", 1L);
        android.widget.CompoundButton other = row(1).findViewById(ViewIds.enabledSwitch);
        other.performClick();
        // The refused click leaves the switch unchecked, the stored pair disabled and a dialog on
        // screen.
        assertFalse(other.isChecked());
        assertFalse(FolderPair.Companion.getConnectedPairs().get(0).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSyncSwitchesOffPairsOfAnEndedTrialAndKeepsThoseWhoseAccountIsGone() throws Exception {
        ServerAccount gone = new ServerAccount();   // never saved, as after the account was removed
        com.cylenex.autosync.app.AppStartTest.setAccountId(gone, "SFTP:other@127.0.0.1");
        // Copied into an ArrayList so a third pair can be appended.
        List<FolderPair> pairs = new java.util.ArrayList<>(FolderPair.Companion.getConnectedPairs());
        // photos is switched on first, so its switching off can be seen.
        pairs.get(0).setEnabled(true);
        // music belongs to the account that was never saved.
        pairs.add(pair(gone, "music"));
        FolderPair.Companion.savePairs(pairs);
        AppConfig config = new AppConfig();
        config.isFtpEnabled = true;
        AppConfig.getCachedConfigRef().set(config);
        LicenseManager.INSTANCE.setTrialStart("SFTP", 1L);

        FolderPair.Companion.disableMissingAccountPairs();   // as each sync begins
        // The ended SFTP trial turns photos off.
        assertFalse(FolderPair.Companion.getConnectedPairs().get(0).isEnabled());
        // With the account saved again, music appears among the stored names, which shows that the
        // run above kept it and did not delete it.
        gone.save();
        assertEquals(Arrays.asList("photos", "notes", "music"), storedNames());
    }

    @Test
    public void syncNowRequestsASyncOfThatPairOnly() {
        // Grants the same all-files access mode that the other tests grant.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager.class)).setMode(92,
                android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // A real SyncService is created and its binder is returned for any bind to its component,
        // so the fragment's binding reaches it.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), SyncService.class),
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), SyncService.class)));
        SyncSettings.getInstance().setManualSyncWarn3G(false);   // "don't warn again" before a sync over mobile data

        // Opens the overflow menu of row 2, the notes pair.
        row(2).findViewById(ViewIds.menuButton).performClick();
        ShadowLooper.idleMainLooper();
        // The popup menu is a window of its own; the last view added to the window manager is
        // taken as its root.
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        menu.performItemClick(null, 1, 0);   // edit, sync now, delete
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Index 1 is notes, the pair whose menu was used.
        Long id = FolderPair.Companion.getConnectedPairs().get(1).getId();
        // The request carries that one id as a Long array extra.
        assertArrayEquals(new Long[]{id}, (Long[]) started.getSerializableExtra("folderPairIds"));
        // the service is started with this request too, not with the intent its binder first got
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertArrayEquals(new Long[]{id}, (Long[]) launched.getSerializableExtra("folderPairIds"));
    }

    /** Clicks a folder field of the editor and answers for its chooser. */
    private static void choose(FolderPairEditActivity editor, int field, Intent chosen) {
        // The click starts the chooser; its start is then answered directly with RESULT_OK and the
        // given data.
        editor.findViewById(field).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, chosen);
    }

    /** Opens the editor the list started and hands its result back to the list. */
    private FolderPairEditActivity edit(java.util.function.Consumer<FolderPairEditActivity> user) {
        // Lets the fab or row click run, so the editor's start is recorded.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The editor is built from the intent the list started, so it sees whatever the list put
        // into it.
        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class, started).setup().get();
        user.accept(editor);
        // The editor's result code and intent are delivered to the main screen as if the editor
        // had finished.
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void addsEditsAndRemovesAPairThroughTheEditor() throws Exception {
        FolderPairEditActivityTest.licensed();   // more than one pair, and a pair's own Wi-Fi list
        String local = tmp.newFolder("camera").getPath();
        // The fab opens the editor for a new pair.
        activity.findViewById(ViewIds.folderPairFab).performClick();
        edit(editor -> {
            choose(editor, ViewIds.localFolder, new Intent().putExtra("selectedDir", local));
            choose(editor, ViewIds.remoteFolder, new Intent().putExtra("selectedDir", "/camera").putExtra("currentAccountId", "SFTP:user@127.0.0.1"));
            ((android.widget.Spinner) editor.findViewById(ViewIds.syncMethod)).setSelection(1);
            // This click is what lets the pair's own Wi-Fi list and name patterns below be stored,
            // as the assertions check.
            editor.findViewById(ViewIds.useDefaultSyncOptions).performClick();
            choose(editor, ViewIds.autosyncOnlySelectedWifis, new Intent().putExtra(WifiSelectorActivity.EXTRA_SELECTED_WIFIS, new String[]{"home"}));
            editor.findViewById(ViewIds.useNamePatterns).performClick();
            ((TextView) editor.findViewById(ViewIds.excludeNamePatterns)).setText("*.tmp");
            shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);
        });
        // Three pairs plus the header and footer rows.
        assertEquals(5, list.getAdapter().getItemCount());
        // The new pair is appended at index 2, after photos and notes.
        FolderPair added = FolderPair.Companion.getConnectedPairs().get(2);
        assertEquals(local, added.getLocalFolder());
        assertEquals("/camera", added.getRemoteFolder());
        assertEquals(SyncMethod.UPLOAD_ONLY, added.getSyncMethod());
        assertArrayEquals(new String[]{"home"}, added.getAutosyncWifiAllowlist());
        assertEquals("*.tmp", added.getExcludeNamePatterns());
        assertTrue(added.isEnabled());

        // Adapter position 3 is the new pair; tapping its row opens the editor on it.
        row(3).findViewById(ViewIds.itemContainer).performClick();
        edit(editor -> {
            ((TextView) editor.findViewById(ViewIds.folderPairName)).setText("Camera");
            shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);
        });
        // The new name shows in the row, and the stored order is unchanged.
        assertEquals("Camera", ((TextView) row(3).findViewById(ViewIds.folderPairName)).getText().toString());
        assertEquals(Arrays.asList("photos", "notes", "Camera"), storedNames());

        row(3).findViewById(ViewIds.itemContainer).performClick();
        // The editor's remove item deletes only that pair.
        edit(editor -> shadowOf(editor).clickMenuItem(ViewIds.removeFolderPair));
        assertEquals(Arrays.asList("photos", "notes"), storedNames());
    }

    @Test
    public void aPairWhoseLocalFolderIsGoneShowsFolderNotFound() {
        // Deletes the local folder of photos, which is row 1.
        new File(FolderPair.Companion.getConnectedPairs().get(0).getLocalFolder()).delete();
        // what the main screen runs off the main thread when it resumes
        ((FolderPairsFragment) activity.getSupportFragmentManager().findFragmentByTag("f2")).validateFolderExistence();
        // Runs whatever the check left queued on the main looper before the rows are read.
        ShadowLooper.idleMainLooper();
        // The row whose folder is missing shows the not-found string in place of its path, while
        // notes in row 2 still shows its path under tmp.
        assertEquals(activity.getString(app.core.Strings.folderNotFound),
                ((TextView) row(1).findViewById(ViewIds.folderPairLocalFolder)).getText().toString());
        assertEquals(new File(tmp.getRoot(), "notes").getPath(), ((TextView) row(2).findViewById(ViewIds.folderPairLocalFolder)).getText().toString());
    }
}
