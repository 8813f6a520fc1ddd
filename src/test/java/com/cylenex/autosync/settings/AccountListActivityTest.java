/*
 * Drives the account list screen in Robolectric over two saved SFTP accounts, Home and Office,
 * which are rebuilt before each test. The helpers find the rows' RecyclerView, read a row's title,
 * open the editor by tapping a row, and hand the editor's result back to the list as the framework
 * would. openEditor must run before returnFrom, because returnFrom answers the request intent that
 * openEditor stored in editIntent. The tests cover saving with validation, reordering and
 * deleting, and the reconnect and upgrade paths.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.core.AccountEditBinding;
import app.core.AccountFactory;
import app.core.ItemBannerBinding;
import app.core.RemoteAccount;
import app.core.ViewIds;
import com.cylenex.autosync.app.AppStartTest;
import com.cylenex.autosync.app.UpgradeActivity;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.sftp.SftpAuthActivity;

/** The account list: it shows the accounts, opens the editor, saves its changes, reorders and deletes. */
@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {
    /**
     * Created fresh by twoAccounts for every test; all of the helpers read their views from it.
     */
    private AccountListActivity list;

    @Before
    public void twoAccounts() throws Exception {
        // Clears the state earlier tests left, so only the two accounts saved below exist.
        com.cylenex.autosync.app.AppStartTest.freshAppState();
        for (String name : new String[] {"Home", "Office"}) {
            RemoteAccount account = ((AccountFactory) AccountFactory.getFactoriesByType().get("SFTP")).createAccount();
            // The ids are set explicitly, SFTP:Home and SFTP:Office, so the tests can later find
            // them by id.
            AppStartTest.setAccountId(account, "SFTP:" + name);
            account.setAccountName(name);
            account.save();
        }
        // setup() runs the whole start-up sequence, so the rows are bound before any test reads
        // them.
        list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
    }

    private RecyclerView rows() {
        return list.findViewById(ViewIds.accountList);
    }

    private String title(int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // callers only ask for rows on screen, 0 to 2 here.
        return ((TextView) rows().findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.titleView)).getText().toString();
    }

    /** Taps a row: the editor opens on that account. */
    private AccountEditActivity openEditor(int position) {
        rows().findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.rowView).performClick();
        // The tap starts the editor for a result; the shadow records that intent instead of
        // launching anything.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        // Kept so that returnFrom answers this same request.
        this.editIntent = intent;
        // Building the editor from the captured intent gives it the tapped account, as a real
        // launch would.
        return Robolectric.buildActivity(AccountEditActivity.class, intent).setup().get();
    }

    /**
     * Null until openEditor has run.
     */
    private Intent editIntent;

    private void returnFrom(AccountEditActivity editor) {
        // Delivers the editor's result code and data to the list, as onActivityResult would.
        shadowOf(list).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Runs the work the list posted to the main thread, so the rows are refreshed before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editorSavesNameWifiAndWakeOnLanAndRefusesABadMacAddress() {
        assertEquals(3, rows().getAdapter().getItemCount());   // two accounts and the footer
        assertEquals("Home", title(0));
        AccountEditActivity editor = openEditor(0);
        AccountEditBinding binding = DataBindingUtil.findBinding(editor.findViewById(ViewIds.toolbar));
        assertEquals("Home", binding.textInput.getText().toString());
        binding.textInput.setText("Cellar");
        binding.rememberCheckBox.performClick();
        // The last group is not hexadecimal, so the save below must be refused.
        binding.macAddressInput.setText("00:11:22:33:44:zz");
        shadowOf(editor).clickMenuItem(ViewIds.saveCloud);
        ShadowLooper.idleMainLooper();
        // A result code of 0 is RESULT_CANCELED: the editor never finished with OK.
        assertEquals(0, shadowOf(editor).getResultCode());   // refused: an error dialog, nothing saved
        assertNull(RemoteAccount.findById("SFTP:Home").getWolMacAddress());
        // The error dialog is closed so that the next steps work on the editor itself.
        ShadowDialog.getLatestDialog().dismiss();

        binding.macAddressInput.setText("00:11:22:33:44:55");
        binding.enabledCheckBox.performClick();   // only on chosen Wi-Fi networks: the selector opens
        Intent selector = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(WifiSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // Answers the selector as if the user had chosen exactly one network.
        shadowOf(editor).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("com.cylenex.selectedWifis", new String[] {"home-net"}));
        shadowOf(editor).clickMenuItem(ViewIds.saveCloud);
        returnFrom(editor);
        // Drops the cached account list, so the lookup below reads what the editor saved.
        AccountFactory.setRegisteredAccounts(null);
        RemoteAccount saved = RemoteAccount.findById("SFTP:Home");
        assertEquals("Cellar", saved.getDisplayAccountName());
        assertEquals("00:11:22:33:44:55", saved.getWolMacAddress());
        // No broadcast address was typed, so the saved value is the all-ones default.
        assertEquals("255.255.255.255", saved.getWolBroadcastAddress());
        assertEquals("home-net", saved.getWifiAllowlist()[0]);
        assertEquals("Cellar", title(0));
    }

    @Test
    public void reordersAndDeletesAccounts() throws Exception {
        // The adapter is a private field, so reflection reaches it.
        Field adapter = AccountListActivity.class.getDeclaredField("accountAdapter");
        adapter.setAccessible(true);
        ((AccountListActivity.AccountAdapter) adapter.get(list)).onMoveItem(0, 1);   // as a drag moves the row
        AccountFactory.setRegisteredAccounts(null);
        // Home and Office have swapped places, so Office comes first.
        assertEquals("Office", RemoteAccount.first().getDisplayAccountName());

        // After the move, position 1 holds Home.
        AccountEditActivity editor = openEditor(1);
        shadowOf(editor).clickMenuItem(ViewIds.removeCloud);
        returnFrom(editor);
        // The count is now one account plus the footer.
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals(1, RemoteAccount.count());
        assertEquals("Office", title(0));
    }

    @Test
    public void editorReconnectsAndFooterOffersTheUpgrade() {
        AccountEditActivity editor = openEditor(0);
        AccountEditBinding binding = DataBindingUtil.findBinding(editor.findViewById(ViewIds.toolbar));
        binding.deleteButton.performClick();   // Connect: the account has no password
        returnFrom(editor);
        // After the Connect result, the list starts SFTP authentication.
        assertEquals(SftpAuthActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Position 2 is the footer, which follows the two accounts.
        ItemBannerBinding footer = DataBindingUtil.getBinding(rows().findViewHolderForAdapterPosition(2).itemView);
        footer.actionButton.performClick();   // unlicensed: one account, and the upgrade
        assertEquals(UpgradeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
