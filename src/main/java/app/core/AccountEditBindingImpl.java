/*
 * Fills the account edit screen from its AccountEditViewModel. mapBindings collects the layout's
 * tagged views into a 26-slot array whose slots 1 to 25 go to the base constructor by position;
 * setListener stores the model and requests a rebind, and executeBindings copies the model's
 * header values and its Values into the views. One dirty bit, read and written only while
 * synchronized on this binding, decides whether a rebind does any work.
 */
package app.core;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cylenex.autosync.settings.AccountEditActivity;
import com.cylenex.autosync.util.MacAddressEditText;

/**
 * Binding of account_edit: views are found by their binding tags, in the order of the
 * AccountEditBinding constructor. The view model fills the header, the name, change detection and
 * the Wake-on-LAN fields; the connect button shows only for an account without credentials.
 */
public class AccountEditBindingImpl extends AccountEditBinding {
    /**
     * Nonzero means the views are stale; starting at 1 lets the first executeBindings get past its
     * check even before any listener is set.
     */
    private long dirtyFlags = 1L;

    public AccountEditBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, null, null));
    }

    private AccountEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] b) {
        // The slot order must match the base constructor's parameters; a mismatch throws
        // ClassCastException or hands a field the wrong view of the same type.
        super(bindingComponent, root, 0, (TextInputEditText) b[1], (TextInputLayout) b[2], (TextView) b[3],
                (AppBarLayout) b[4], (TextView) b[5], (TextInputEditText) b[6], (TextInputLayout) b[7], (Button) b[8],
                (TextView) b[9], (TextView) b[10], (ImageView) b[11], (MacAddressEditText) b[12], (TextInputLayout) b[13],
                (CheckBox) b[14], (TextView) b[15], (CheckBox) b[16], (TextView) b[17], (Button) b[18],
                (MaterialToolbar) b[19], (TextView) b[20], (TextView) b[21], (TextInputEditText) b[22],
                (TextInputLayout) b[23], (CheckBox) b[24], (Group) b[25]);
        setRootTag(root);
    }

    @Override
    public void setListener(AccountEditActivity.AccountEditViewModel listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return;
            }
            // Clearing the flag before touching the views means a setListener that arrives
            // mid-bind marks a fresh rebind instead of being lost.
            dirtyFlags = 0;
        }
        AccountEditActivity.AccountEditViewModel model = this.listener;
        // With no model or no values the views keep their old content, and because the flag is
        // already cleared, nothing retries until the binding is marked dirty again.
        if (model == null || model.getValues() == null) {
            return;
        }
        AccountEditActivity.Values values = model.getValues();
        titleText.setText(model.getAccountName2());
        descriptionText.setText(model.getDisplayPath());
        labelOne.setText(model.getCloudPath());
        labelTwo.setText(model.getRemoteId());
        footerText.setText(model.getQuotaText());
        iconImage.setImageResource(model.getSyncInterval());
        ImageViewCompat.setImageTintList(iconImage, ColorStateList.valueOf(model.getPendingResult()));
        deleteButton.setVisibility(model.isActive() ? View.GONE : View.VISIBLE);
        textInput.setText(values.getAccountName());
        autoSyncCheckBox.setChecked(values.getSmartChangeDetection());
        // The checkbox is shown only while the account is enabled, but its checked state comes
        // from whether a Wake-on-LAN MAC address is set.
        rememberCheckBox.setVisibility(model.getAccount().isEnabled() ? View.VISIBLE : View.GONE);
        // Only a null MAC address counts as off; an empty string still checks the box and shows
        // the group.
        boolean wakeOnLan = values.getWolMacAddress() != null;
        rememberCheckBox.setChecked(wakeOnLan);
        wakeOnLanlGroup.setVisibility(wakeOnLan ? View.VISIBLE : View.GONE);
        macAddressInput.setText(values.getWolMacAddress());
        secondaryTextInput.setText(values.getWolBroadcastIpAddress());
        passwordInput.setText(String.valueOf(values.getWolWaitAfterPacketSent()));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Resets the bit and requests a rebind, so executeBindings runs again even if the model did
     * not change.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }
}
