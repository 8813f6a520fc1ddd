/*
 * Holds the SFTP form's CoordinatorLayout root and twenty child views. These are the toolbar, the
 * server, port and username inputs, the authentication and path pickers with their groups, the
 * error text, the progress bar and the connect button. inflate builds the sftpAuth layout and
 * hands it to bind. bind looks up each view in field order and returns a binding only when all
 * twenty were found; otherwise it throws, naming the first missing id. Every view field is public
 * and final, set once by the private constructor.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * Views of the SFTP server form.
 */
public final class SftpAuthBinding implements ViewBinding {
    /**
     * The root stays private and is exposed through getRoot, typed as a CoordinatorLayout.
     */
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView description;
    public final TextInputLayout serverLayout;
    public final TextInputEditText server;
    public final TextInputEditText port;
    public final TextInputLayout usernameLayout;
    public final TextInputEditText username;
    public final MaterialAutoCompleteTextView authMethod;
    public final LinearLayout passwordGroup;
    public final TextInputEditText password;
    public final LinearLayout privateKeyGroup;
    /**
     * privateKeyFile is a plain TextView, unlike the editable inputs around it.
     */
    public final TextView privateKeyFile;
    public final TextInputEditText privateKeyPassword;
    public final MaterialAutoCompleteTextView pathType;
    public final LinearLayout presetPathGroup;
    public final LinearLayout customPathGroup;
    public final TextInputEditText path;
    public final TextView errorMessage;
    public final ProgressBar progressBar;
    public final Button connectButton;

    /**
     * bind is the only caller, and it passes only views it has found.
     */
    private SftpAuthBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, TextView description, TextInputLayout serverLayout, TextInputEditText server, TextInputEditText port, TextInputLayout usernameLayout, TextInputEditText username, MaterialAutoCompleteTextView authMethod, LinearLayout passwordGroup, TextInputEditText password, LinearLayout privateKeyGroup, TextView privateKeyFile, TextInputEditText privateKeyPassword, MaterialAutoCompleteTextView pathType, LinearLayout presetPathGroup, LinearLayout customPathGroup, TextInputEditText path, TextView errorMessage, ProgressBar progressBar, Button connectButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.description = description;
        this.serverLayout = serverLayout;
        this.server = server;
        this.port = port;
        this.usernameLayout = usernameLayout;
        this.username = username;
        this.authMethod = authMethod;
        this.passwordGroup = passwordGroup;
        this.password = password;
        this.privateKeyGroup = privateKeyGroup;
        this.privateKeyFile = privateKeyFile;
        this.privateKeyPassword = privateKeyPassword;
        this.pathType = pathType;
        this.presetPathGroup = presetPathGroup;
        this.customPathGroup = customPathGroup;
        this.path = path;
        this.errorMessage = errorMessage;
        this.progressBar = progressBar;
        this.connectButton = connectButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static SftpAuthBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    public static SftpAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params from it,
        // and attaching is done below instead. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(LayoutIds.sftpAuth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SftpAuthBinding bind(View rootView) {
        // Starts at 0 but is set before every lookup, so after any break it holds a real id that
        // getResourceName below can resolve.
        int id = 0;
        // The first failed lookup leaves this labeled block with break, which skips the return and
        // falls through to the throw.
        missingId:
        {
            id = ViewIds.toolbar;
            // ViewBindings.findChildViewById looks among the children of rootView. It returns null
            // when no view has the id, or when rootView is not a ViewGroup.
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Each later lookup repeats the same pattern. Their order decides which id is reported
            // when several views are missing.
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
            id = ViewIds.authMethod;
            MaterialAutoCompleteTextView authMethod = ViewBindings.findChildViewById(rootView, id);
            if (authMethod == null) {
                break missingId;
            }
            id = ViewIds.passwordGroup;
            LinearLayout passwordGroup = ViewBindings.findChildViewById(rootView, id);
            if (passwordGroup == null) {
                break missingId;
            }
            id = ViewIds.password;
            TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }
            id = ViewIds.privateKeyGroup;
            LinearLayout privateKeyGroup = ViewBindings.findChildViewById(rootView, id);
            if (privateKeyGroup == null) {
                break missingId;
            }
            id = ViewIds.privateKeyFile;
            TextView privateKeyFile = ViewBindings.findChildViewById(rootView, id);
            if (privateKeyFile == null) {
                break missingId;
            }
            id = ViewIds.privateKeyPassword;
            TextInputEditText privateKeyPassword = ViewBindings.findChildViewById(rootView, id);
            if (privateKeyPassword == null) {
                break missingId;
            }
            id = ViewIds.pathType;
            MaterialAutoCompleteTextView pathType = ViewBindings.findChildViewById(rootView, id);
            if (pathType == null) {
                break missingId;
            }
            id = ViewIds.presetPathGroup;
            LinearLayout presetPathGroup = ViewBindings.findChildViewById(rootView, id);
            if (presetPathGroup == null) {
                break missingId;
            }
            id = ViewIds.customPathGroup;
            LinearLayout customPathGroup = ViewBindings.findChildViewById(rootView, id);
            if (customPathGroup == null) {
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
            // All twenty views are non-null here. The cast throws ClassCastException if the
            // layout's root is not a CoordinatorLayout.
            return new SftpAuthBinding((CoordinatorLayout) rootView, toolbar, description, serverLayout, server, port, usernameLayout, username, authMethod, passwordGroup, password, privateKeyGroup, privateKeyFile, privateKeyPassword, pathType, presetPathGroup, customPathGroup, path, errorMessage, progressBar, connectButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name in the form package:type/entry.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
