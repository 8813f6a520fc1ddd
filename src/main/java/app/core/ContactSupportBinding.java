/*
 * Binds the contact support layout to typed fields: a toolbar, an email TextView, a send button,
 * and two text-input pairs for subject and message, each wrapper kept beside its edit field. The
 * fields are public and final and are set once by the private constructor. Callers therefore get
 * views only through a binding built by inflate or bind, and the binding itself sets no listeners
 * or text.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of the contact support form.
 */
public final class ContactSupportBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView emailView;
    public final TextInputLayout subjectLayout;
    public final TextInputEditText subjectEdit;
    public final TextInputLayout messageLayout;
    public final TextInputEditText messageEdit;
    public final Button sendButton;

    private ContactSupportBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, TextView emailView, TextInputLayout subjectLayout, TextInputEditText subjectEdit, TextInputLayout messageLayout, TextInputEditText messageEdit, Button sendButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.emailView = emailView;
        this.subjectLayout = subjectLayout;
        this.subjectEdit = subjectEdit;
        this.messageLayout = messageLayout;
        this.messageEdit = messageEdit;
        this.sendButton = sendButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent layout params until a caller adds it
     * somewhere.
     */
    public static ContactSupportBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ContactSupportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation passes false and attaches afterwards, so bind always sees the layout's own
        // root; attachToParent true needs a non-null parent.
        View root = inflater.inflate(LayoutIds.contactSupport, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContactSupportBinding bind(View rootView) {
        // id starts at 0, but every path to the throw has already set it to the failing view's id,
        // so getResourceName receives a real resource id.
        int id = 0;
        missingId:
        {
            // Views are checked in field order, and the first missing one ends the search, so a
            // message naming the toolbar says nothing about the views after it.
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.emailView;
            TextView emailView = ViewBindings.findChildViewById(rootView, id);
            if (emailView == null) {
                break missingId;
            }
            // Each TextInputLayout is looked up separately from its edit field, so the layout and
            // the edit field must both exist for bind to succeed.
            id = ViewIds.subjectLayout;
            TextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
            if (subjectLayout == null) {
                break missingId;
            }
            id = ViewIds.subjectEdit;
            TextInputEditText subjectEdit = ViewBindings.findChildViewById(rootView, id);
            if (subjectEdit == null) {
                break missingId;
            }
            id = ViewIds.messageLayout;
            TextInputLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
            if (messageLayout == null) {
                break missingId;
            }
            id = ViewIds.messageEdit;
            TextInputEditText messageEdit = ViewBindings.findChildViewById(rootView, id);
            if (messageEdit == null) {
                break missingId;
            }
            id = ViewIds.sendButton;
            Button sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton == null) {
                break missingId;
            }
            // The root must itself be a CoordinatorLayout; a root or child of the wrong type fails
            // with ClassCastException, not with the missing-view message.
            return new ContactSupportBinding((CoordinatorLayout) rootView, toolbar, emailView, subjectLayout, subjectEdit, messageLayout, messageEdit, sendButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
