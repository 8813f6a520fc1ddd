/*
 * Data-binding holder with typed references to the views of the account setup screen: the app bar
 * and toolbar, one action button, status and hint texts, a progress bar, and email, password and
 * server inputs, each paired with its TextInputLayout wrapper. The fields are final and are set
 * once, in the constructor. Callers get an instance from inflate, which hands off to
 * inflateWithComponent. That method has ViewDataBinding.inflateInternal inflate
 * LayoutIds.account_setup.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class AccountSetupBinding extends ViewDataBinding {
    public final AppBarLayout appBarLayout;

    public final Button button;

    public final TextView statusText;

    public final TextView hintText;

    public final ProgressBar progressBar;

    public final TextInputEditText emailInput;

    public final TextInputLayout emailLayout;

    public final TextInputEditText passwordInput;

    public final TextInputLayout passwordLayout;

    public final MaterialToolbar toolbar;

    public final TextInputEditText serverInput;

    public final TextInputLayout serverLayout;

    public AccountSetupBinding(
            Object object,
            View view,
            int n,
            AppBarLayout appBarLayout,
            Button button,
            TextView statusText,
            TextView hintText,
            ProgressBar progressBar,
            TextInputEditText emailInput,
            TextInputLayout emailLayout,
            TextInputEditText passwordInput,
            TextInputLayout passwordLayout,
            MaterialToolbar toolbar,
            TextInputEditText serverInput,
            TextInputLayout serverLayout
    ) {
        // The superclass must be constructed first; the binding component, root view and n pass
        // through to it unchanged.
        super(object, view, n);


        this.appBarLayout = appBarLayout;
        this.button = button;
        this.statusText = statusText;
        this.hintText = hintText;
        this.progressBar = progressBar;
        this.emailInput = emailInput;
        this.emailLayout = emailLayout;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.toolbar = toolbar;
        this.serverInput = serverInput;
        this.serverLayout = serverLayout;
    }

    public static AccountSetupBinding inflate(LayoutInflater inflater) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        // A null component is passed on, so inflation runs without a binding component.
        return inflateWithComponent(inflater, null);
    }

    public static AccountSetupBinding inflateWithComponent(LayoutInflater inflater, Object component) {
        // With a null parent and attach set to false, the returned root is detached and the caller
        // must attach it. The cast assumes the binding created for this layout id is an
        // AccountSetupBinding.
        return (AccountSetupBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.account_setup, null, false, component);
    }
}
