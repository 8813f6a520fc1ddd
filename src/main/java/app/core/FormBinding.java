/*
 * Data-binding class for the activity_form layout, with one field for each bound view, from the
 * app bar and toolbar to the inputs, the progress bar and the button row. The constructor only
 * stores the views it is given. The inflate methods build the view tree through
 * ViewDataBinding.inflateInternal, and the one-argument form passes a null component.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FormBinding extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final Button saveButton;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final TextInputEditText mfaCode;
    public final LinearLayout buttonRow;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    public final MaterialToolbar toolbar;

    /**
     * localFieldCount goes to the base class unchanged, and the views must arrive in the order the
     * parameters list them.
     */
    public FormBinding(Object bindingComponent, View root, int localFieldCount, AppBarLayout appBar,
                          Button saveButton, TextInputEditText nameInput, TextInputLayout nameLayout,
                          LinearLayout contentLayout, TextView titleView, TextView messageView,
                          ProgressBar progressBar, TextInputEditText emailInput, LinearLayout buttonRow,
                          TextInputEditText passwordInput, TextInputLayout passwordLayout,
                          MaterialToolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.appBar = appBar;
        this.saveButton = saveButton;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.messageView = messageView;
        this.progressBar = progressBar;
        // The parameter named emailInput is stored in the mfaCode field, so code that reads
        // mfaCode gets whatever view the caller passed in that position.
        this.mfaCode = emailInput;
        this.buttonRow = buttonRow;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.toolbar = toolbar;
    }

    public static FormBinding inflate(LayoutInflater inflater) {
        // The default component is fetched, but inflation runs without a component.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    public static FormBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the root view
        // itself; the binding component is passed through unchanged.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_form, null, false, bindingComponent);
    }
}
