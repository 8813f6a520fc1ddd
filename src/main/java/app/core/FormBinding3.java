package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding for the login_form layout. Each field holds a view passed in by the subclass
 * constructor, and the root view is handed to ViewDataBinding.
 */
public abstract class FormBinding3 extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final Button submitButton;
    public final TextView titleText;
    public final TextView messageText;
    public final ProgressBar progressBar;
    public final TextInputEditText nameInput;
    public final TextInputLayout nameLayout;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    public final MaterialToolbar toolbar;
    public final TextInputEditText urlInput;
    public final TextInputLayout urlLayout;

    /**
     * bindingComponent, root and localFieldCount go to ViewDataBinding unchanged; the remaining
     * arguments are only stored.
     */
    public FormBinding3(Object bindingComponent, View root, int localFieldCount, AppBarLayout appBarLayout, Button submitButton, TextView titleText, TextView messageText, ProgressBar progressBar, TextInputEditText nameInput, TextInputLayout nameLayout, TextInputEditText passwordInput, TextInputLayout passwordLayout, MaterialToolbar toolbar, TextInputEditText urlInput, TextInputLayout urlLayout) {
        super(bindingComponent, root, localFieldCount);
        this.appBarLayout = appBarLayout;
        this.submitButton = submitButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.toolbar = toolbar;
        this.urlInput = urlInput;
        this.urlLayout = urlLayout;
    }

    public static FormBinding3 inflateWithComponent(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(inflater, (Object) null);
    }

    public static FormBinding3 inflateWithComponent(
            LayoutInflater inflater, Object component) {
        // Inflates with no parent and attachToParent false, so the caller must attach the root
        // view itself. The cast fails unless the layout binds to this type.
        return (FormBinding3) ViewDataBinding.inflateInternal(inflater, LayoutIds.login_form, null, false, component);
    }
}
