/*
 * Data-binding class for the layout LayoutIds.login_form. It keeps final references to that
 * layout's app bar, toolbar, connect button, text views, progress bar, and the username, password
 * and server URL fields with their layouts. The constructor takes these views in a fixed
 * positional order, so callers must pass them in exactly that order. inflate goes through
 * inflateWithComponent with a null component, which inflates the layout through
 * ViewDataBinding.inflateInternal and casts the result to this type.
 */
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

public abstract class FormBinding3 extends ViewDataBinding {
    public final AppBarLayout appBarLayout;
    public final Button connectButton;
    public final TextView introText;
    public final TextView errorMessage;
    public final ProgressBar progressBar;
    public final TextInputEditText usernameInput;
    public final TextInputLayout usernameLayout;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    public final MaterialToolbar toolbar;
    public final TextInputEditText serverUrlInput;
    public final TextInputLayout serverUrlLayout;

    /**
     * Parameter names differ from the fields they fill: submitButton becomes connectButton,
     * titleText becomes introText, messageText becomes errorMessage, nameInput and nameLayout
     * become usernameInput and usernameLayout, and urlInput and urlLayout become serverUrlInput
     * and serverUrlLayout.
     */
    public FormBinding3(Object bindingComponent, View root, int localFieldCount, AppBarLayout appBarLayout, Button submitButton, TextView titleText, TextView messageText, ProgressBar progressBar, TextInputEditText nameInput, TextInputLayout nameLayout, TextInputEditText passwordInput, TextInputLayout passwordLayout, MaterialToolbar toolbar, TextInputEditText urlInput, TextInputLayout urlLayout) {
        super(bindingComponent, root, localFieldCount);
        this.appBarLayout = appBarLayout;
        this.connectButton = submitButton;
        this.introText = titleText;
        this.errorMessage = messageText;
        this.progressBar = progressBar;
        this.usernameInput = nameInput;
        this.usernameLayout = nameLayout;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.toolbar = toolbar;
        this.serverUrlInput = urlInput;
        this.serverUrlLayout = urlLayout;
    }

    public static FormBinding3 inflate(LayoutInflater inflater) {
        // The default component returned here is not kept; only the null passed on reaches
        // inflateInternal.
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(inflater, (Object) null);
    }

    public static FormBinding3 inflateWithComponent(
            LayoutInflater inflater, Object component) {
        // A null parent with attachToParent false leaves the root view detached, so the caller
        // must add binding.getRoot() to a hierarchy itself.
        return (FormBinding3) ViewDataBinding.inflateInternal(inflater, LayoutIds.login_form, null, false, component);
    }
}
