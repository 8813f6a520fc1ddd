/*
 * Holds typed references to the seventeen views of the FTP server form, so callers read fields
 * instead of calling findViewById. inflate builds the layout LayoutIds.ftpAuth and passes its root
 * to bind. bind looks up each child by its ViewIds entry in field order and builds the binding
 * only when every one is found. The first id with no view is turned into its resource name and
 * thrown as a NullPointerException, so a layout that drops or renames a view fails at inflation
 * rather than at first use. getRoot returns the CoordinatorLayout that bind was given.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the FTP server form.
 */
public final class FtpAuthBinding implements ViewBinding {
    /**
     * Private and reached through getRoot, which the ViewBinding interface requires; it is the
     * same View that was passed to bind.
     */
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView description;
    public final TextInputLayout serverLayout;
    public final TextInputEditText server;
    public final TextInputEditText port;
    public final MaterialAutoCompleteTextView encryption;
    public final TextInputLayout usernameLayout;
    public final TextInputEditText username;
    public final TextInputEditText password;
    public final MaterialAutoCompleteTextView pathType;
    public final TextView pathHint;
    public final TextInputLayout pathLayout;
    public final TextInputEditText path;
    public final TextView errorMessage;
    public final ProgressBar progressBar;
    public final Button connectButton;

    /**
     * Private so that only bind can build an instance, and only after every lookup has succeeded;
     * no field is ever null.
     */
    private FtpAuthBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, TextView description, TextInputLayout serverLayout, TextInputEditText server, TextInputEditText port, MaterialAutoCompleteTextView encryption, TextInputLayout usernameLayout, TextInputEditText username, TextInputEditText password, MaterialAutoCompleteTextView pathType, TextView pathHint, TextInputLayout pathLayout, TextInputEditText path, TextView errorMessage, ProgressBar progressBar, Button connectButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.description = description;
        this.serverLayout = serverLayout;
        this.server = server;
        this.port = port;
        this.encryption = encryption;
        this.usernameLayout = usernameLayout;
        this.username = username;
        this.password = password;
        this.pathType = pathType;
        this.pathHint = pathHint;
        this.pathLayout = pathLayout;
        this.path = path;
        this.errorMessage = errorMessage;
        this.progressBar = progressBar;
        this.connectButton = connectButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FtpAuthBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout_width and layout_height set on the layout's root are not
        // turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    public static FtpAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false still builds LayoutParams from parent,
        // and addView attaches the root only when asked; attachToParent true with a null parent
        // throws at addView.
        View root = inflater.inflate(LayoutIds.ftpAuth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FtpAuthBinding bind(View rootView) {
        // Holds the id being looked up, so the code after the block can name the missing view; the
        // 0 is overwritten before any lookup.
        int id = 0;
        // Every null lookup breaks out of this labeled block to the error path; the block never
        // simply runs to its end, because its last statement returns.
        missingId:
        {
            id = ViewIds.toolbar;
            // findChildViewById searches rootView's descendants; the order of these lookups only
            // decides which id is reported when several views are absent.
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }
            id = ViewIds.serverLayout;
            TextInputLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
            if (serverLayout == null) {
                break missingId;
            }
            id = ViewIds.server;
            TextInputEditText server = ViewBindings.findChildViewById(rootView, id);
            if (server == null) {
                break missingId;
            }
            id = ViewIds.port;
            TextInputEditText port = ViewBindings.findChildViewById(rootView, id);
            if (port == null) {
                break missingId;
            }
            id = ViewIds.encryption;
            MaterialAutoCompleteTextView encryption = ViewBindings.findChildViewById(rootView, id);
            if (encryption == null) {
                break missingId;
            }
            id = ViewIds.usernameLayout;
            TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
            if (usernameLayout == null) {
                break missingId;
            }
            id = ViewIds.username;
            TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }
            id = ViewIds.password;
            TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }
            id = ViewIds.pathType;
            MaterialAutoCompleteTextView pathType = ViewBindings.findChildViewById(rootView, id);
            if (pathType == null) {
                break missingId;
            }
            id = ViewIds.pathHint;
            TextView pathHint = ViewBindings.findChildViewById(rootView, id);
            if (pathHint == null) {
                break missingId;
            }
            id = ViewIds.pathLayout;
            TextInputLayout pathLayout = ViewBindings.findChildViewById(rootView, id);
            if (pathLayout == null) {
                break missingId;
            }
            id = ViewIds.path;
            TextInputEditText path = ViewBindings.findChildViewById(rootView, id);
            if (path == null) {
                break missingId;
            }
            id = ViewIds.errorMessage;
            TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
            if (errorMessage == null) {
                break missingId;
            }
            id = ViewIds.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = ViewIds.connectButton;
            Button connectButton = ViewBindings.findChildViewById(rootView, id);
            if (connectButton == null) {
                break missingId;
            }
            // The cast needs the layout's own root; a view of any other type given to bind throws
            // ClassCastException here.
            return new FtpAuthBinding((CoordinatorLayout) rootView, toolbar, description, serverLayout, server, port, encryption, usernameLayout, username, password, pathType, pathHint, pathLayout, path, errorMessage, progressBar, connectButton);
        }
        // getResourceName turns the id into its package:type/entry form for the message. This
        // String reuses the label's name without clashing with it, because labels live in a
        // separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
