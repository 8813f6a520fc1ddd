/*
 * Holds typed references to every view of the account editing screen, plus the view model that
 * acts as its listener. Instances come from the static inflate methods, which inflate the layout
 * registered under LayoutIds.accountEdit through ViewDataBinding.inflateInternal and cast the
 * result to this type. The constructor only stores the views it is given and passes the binding
 * component, root and local field count to ViewDataBinding. setListener is abstract, so the code
 * that reacts to a new listener lives in a subclass.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cylenex.autosync.settings.AccountEditActivity;
import com.cylenex.autosync.util.MacAddressEditText;

/**
 * Abstract because setListener has no body here; inflateInternal must return a concrete subclass
 * registered for the layout, or the cast in inflate fails.
 */
public abstract class AccountEditBinding extends ViewDataBinding {
    public final TextInputEditText textInput;
    public final TextInputLayout textInputLayout;
    public final TextView titleText;
    public final AppBarLayout appBarLayout;
    public final TextView autosyncSelectedWifis;
    public final TextInputEditText secondaryTextInput;
    public final TextInputLayout secondaryTextInputLayout;
    public final Button saveButton;
    public final TextView hintText;
    public final TextView testMessage;
    public final ImageView iconImage;
    public final MacAddressEditText macAddressInput;
    public final TextInputLayout macAddressLayout;
    public final CheckBox enabledCheckBox;
    public final TextView descriptionText;
    public final CheckBox autoSyncCheckBox;
    public final TextView footerText;
    public final Button deleteButton;
    public final MaterialToolbar toolbar;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    public final CheckBox rememberCheckBox;
    public final Group wakeOnLanlGroup;

    /**
     * View model bound to the layout, read by the subclass's binding logic; it stays null until a
     * listener is supplied.
     */
    public AccountEditActivity.AccountEditViewModel listener;

    /**
     * Each view parameter is stored unchanged in the field of the same name; _localFieldCount
     * tells ViewDataBinding how many observable fields to track.
     */
    public AccountEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextInputEditText textInput, TextInputLayout textInputLayout, TextView titleText,
            AppBarLayout appBarLayout, TextView autosyncSelectedWifis, TextInputEditText secondaryTextInput,
            TextInputLayout secondaryTextInputLayout, Button saveButton, TextView hintText,
            TextView testMessage, ImageView iconImage, MacAddressEditText macAddressInput,
            TextInputLayout macAddressLayout, CheckBox enabledCheckBox, TextView descriptionText,
            CheckBox autoSyncCheckBox, TextView footerText, Button deleteButton,
            MaterialToolbar toolbar, TextView labelOne, TextView labelTwo,
            TextInputEditText passwordInput, TextInputLayout passwordLayout,
            CheckBox rememberCheckBox, Group wakeOnLanlGroup) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textInput = textInput;
        this.textInputLayout = textInputLayout;
        this.titleText = titleText;
        this.appBarLayout = appBarLayout;
        this.autosyncSelectedWifis = autosyncSelectedWifis;
        this.secondaryTextInput = secondaryTextInput;
        this.secondaryTextInputLayout = secondaryTextInputLayout;
        this.saveButton = saveButton;
        this.hintText = hintText;
        this.testMessage = testMessage;
        this.iconImage = iconImage;
        this.macAddressInput = macAddressInput;
        this.macAddressLayout = macAddressLayout;
        this.enabledCheckBox = enabledCheckBox;
        this.descriptionText = descriptionText;
        this.autoSyncCheckBox = autoSyncCheckBox;
        this.footerText = footerText;
        this.deleteButton = deleteButton;
        this.toolbar = toolbar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.rememberCheckBox = rememberCheckBox;
        this.wakeOnLanlGroup = wakeOnLanlGroup;
    }

    /**
     * Convenience overload: it calls DataBindingUtil.getDefaultComponent without using the result,
     * then inflates with a null binding component.
     */
    public static AccountEditBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    /**
     * The component is handed to inflateInternal; passing null uses no custom binding component.
     */
    public static AccountEditBinding inflate(LayoutInflater inflater,
            Object component) {
        // No parent is given and attachToParent is false, so the caller must add the returned root
        // view to its own hierarchy.
        return (AccountEditBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.accountEdit, null, false, component);
    }

    /**
     * Implementations receive the view model that the layout's bindings call back into.
     */
    public abstract void setListener(
            AccountEditActivity.AccountEditViewModel listener);
}
