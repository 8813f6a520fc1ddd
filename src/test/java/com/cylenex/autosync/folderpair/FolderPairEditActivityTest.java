/*
 * Robolectric tests of the folder pair editor, which takes an existing pair as JSON in its
 * folderPair extra and, on save, returns the pair as JSON with result code 101. Remove returns
 * 102, and a save that fails its checks keeps the editor open. Before each test a single SFTP
 * account is saved, and every pair is built on it. After each test, forget clears the purchases,
 * the cached server config, preferences and accounts; the folder pairs tab test reuses it.
 * licensed adds the purchase that lets a pair keep its own sync options.
 */
package com.cylenex.autosync.folderpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.cylenex.autosync.app.AppConfig;
import com.cylenex.autosync.iab.LicenseManager;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.core.AccountFactory;
import app.core.Purchase2;
import app.core.ServerAccount;
import app.core.ViewIds;

/** The folder pair editor: what it returns on save and remove, and the saves it refuses. */
@RunWith(RobolectricTestRunner.class)
public class FolderPairEditActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The account each test's pairs belong to, saved in the Before hook.
     */
    private ServerAccount account;

    @Before
    public void sftpAccount() throws Exception {
        com.cylenex.autosync.app.AppStartTest.freshMainThreadEvents();
        // Preferences are cleared before the account is saved, so only that account is stored.
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
        account = new ServerAccount();
        account.setPassword("secret");
        com.cylenex.autosync.app.AppStartTest.setAccountId(account, "SFTP:user@127.0.0.1");
        account.save();
    }

    /** Statics and preferences outlive a test: no purchase, server config or account is left behind. */
    @After
    public void forget() {
        AppContext.get().getSharedPreferences("purchases", 0).edit().clear().commit();
        // Cleared so that a config set by a trial test does not turn FTP on for the tests that
        // follow.
        AppConfig.getCachedConfigRef().set(null);
        AppContext.getPreferences().edit().clear().commit();
        AccountFactory.setRegisteredAccounts(null);
    }

    /** The all-access purchase, which lets a pair keep its own sync options. */
    static void licensed() throws Exception {
        // Added straight to the purchase store, which is why the purchases preferences are cleared
        // in forget.
        Purchase2.store.add(new Purchase("{\"productId\":\"subs.allaccess.yearly\",\"purchaseToken\":\"token\"}", ""));
    }

    private FolderPairEditActivity open(FolderPair pair) {
        Intent intent = new Intent(AppContext.get(), FolderPairEditActivity.class);
        // With null, the intent has no folderPair extra, so the editor opens on a new, empty pair.
        if (pair != null) intent.putExtra("folderPair", pair.toJson());
        return Robolectric.buildActivity(FolderPairEditActivity.class, intent).setup().get();
    }

    /**
     * Every field is set away from its default, so the JSON comparison in the save test catches
     * any field the editor drops on the way through.
     */
    private FolderPair pairWithEveryField() throws Exception {
        FolderPair pair = new FolderPair(account);
        pair.setName("Camera");
        pair.setLocalFolder(tmp.getRoot().getPath());
        pair.setRemoteFolder("/photos");
        pair.setSyncMethod(SyncMethod.UPLOAD_THEN_DELETE);
        pair.setWaitBeforeDelete(TimeUnit.DAYS.toMillis(3));
        pair.setExcludeHiddenFiles(false);
        pair.setExcludeSubdirs(true);
        pair.setInstantUpload(true);
        pair.setIncludeNamePatterns("*.jpg");
        pair.setExcludeNamePatterns("*.tmp");
        pair.setOverrideSyncOptions(true);
        pair.setUploadSizeLimit(5242880L);
        pair.setDownloadSizeLimit(10485760L);
        pair.setUploadSizeLimit3g(1048576L);
        pair.setDownloadSizeLimit3g(20971520L);
        pair.setAutosyncNetworkType(1);
        pair.setAutosync3gRoaming(true);
        pair.setAutosyncWifiAllowlist(new String[]{"home", "office"});
        pair.setAutosyncMinBat(25);
        pair.setEnabled(true);
        return pair;
    }

    @Test
    public void savingAnEditedPairKeepsEveryField() throws Exception {
        licensed();
        FolderPair pair = pairWithEveryField();
        FolderPairEditActivity editor = open(pair);
        // Save with nothing changed must return exactly the JSON the editor was given.
        shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);
        assertTrue(editor.isFinishing());
        // 101 is the result code this editor gives a saved pair, and 102 is the one it gives a
        // removal.
        assertEquals(101, shadowOf(editor).getResultCode());
        assertEquals(pair.toJson(), shadowOf(editor).getResultIntent().getStringExtra("folderPair"));
    }

    @Test
    public void anEditKeptOverARotationStillAsksBeforeItIsDropped() throws Exception {
        // Built without licensed(), so this test does not depend on the purchase.
        Intent intent = new Intent(AppContext.get(), FolderPairEditActivity.class).putExtra("folderPair", pairWithEveryField().toJson());
        ActivityController<FolderPairEditActivity> controller = Robolectric.buildActivity(FolderPairEditActivity.class, intent).setup();
        ((TextView) controller.get().findViewById(ViewIds.folderPairName)).setText("Renamed");
        // recreate() rebuilds the activity as a rotation does, so the typed name has to survive
        // through the saved state.
        FolderPairEditActivity editor = controller.recreate().get();
        shadowOf(editor).clickMenuItem(android.R.id.home);
        // Idled so that the confirmation dialog is showing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving with an unsaved change asks first instead of finishing.
        assertFalse(editor.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removeAsksTheListToDropThePair() throws Exception {
        FolderPairEditActivity editor = open(pairWithEveryField());
        shadowOf(editor).clickMenuItem(ViewIds.removeFolderPair);
        assertTrue(editor.isFinishing());
        assertEquals(102, shadowOf(editor).getResultCode());
    }

    @Test
    public void refusesAPairWithoutItsFolders() {
        // A new pair has neither folder set, so save is refused and both fields show an error.
        FolderPairEditActivity editor = open(null);
        shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);
        assertFalse(editor.isFinishing());
        assertNotNull(((TextView) editor.findViewById(ViewIds.localFolder)).getError());
        assertNotNull(((TextView) editor.findViewById(ViewIds.remoteFolder)).getError());
    }

    @Test
    public void anEndedTrialSwitchesSyncOffBeforeTheSave() throws Exception {
        AppConfig config = new AppConfig();
        // SFTP counts as FTP for licensing, so the trial applies only while the config turns FTP
        // on.
        config.isFtpEnabled = true;   // SFTP is licensed with FTP
        AppConfig.getCachedConfigRef().set(config);
        // With this start value the SFTP trial counts as over, as the test expects.
        LicenseManager.INSTANCE.setTrialStart("SFTP", 1L);
        FolderPairEditActivity editor = open(pairWithEveryField());
        // The first save does not finish: it turns the enabled switch off and explains why in a
        // dialog.
        shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);
        assertFalse(editor.isFinishing());
        assertFalse(((CompoundButton) editor.findViewById(ViewIds.syncEnabled)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The second save goes through with the switch already off.
        shadowOf(editor).clickMenuItem(ViewIds.saveFolderPair);   // saved, but disabled
        assertEquals(101, shadowOf(editor).getResultCode());
        // The pair written to the result is disabled, even though it was enabled when the editor
        // opened.
        assertFalse(FolderPair.Companion.parseFolderPair(shadowOf(editor).getResultIntent().getStringExtra("folderPair")).isEnabled());
    }
}
