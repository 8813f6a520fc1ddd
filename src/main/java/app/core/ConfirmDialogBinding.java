/*
 * Binds the confirm dialog layout and wires its positive button once, in the constructor. The
 * listener reads the state field at click time, so a fragment set later with setState takes effect
 * on the next click, and clicks while state is null do nothing. inflate and bind find the two
 * required children before the binding exists.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cylenex.autosync.setup.SetupConnectFragment;

/**
 * Views of the setup connect screen: a message and a button that opens the connect account screen
 * of the fragment set as state.
 */
public final class ConfirmDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView messageView;
    public final Button positiveButton;
    private SetupConnectFragment state;

    private ConfirmDialogBinding(LinearLayout rootView, TextView messageView, Button positiveButton) {
        this.rootView = rootView;
        this.messageView = messageView;
        this.positiveButton = positiveButton;
        positiveButton.setOnClickListener(v -> {
            if (state != null) {
                state.openConnectAccount();
            }
        });
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public SetupConnectFragment getState() {
        return state;
    }

    public void setState(SetupConnectFragment state) {
        this.state = state;
    }

    public static ConfirmDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached and added with addView only when asked, so
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(LayoutIds.confirmDialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConfirmDialogBinding bind(View rootView) {
        int id = 0;
        // Each lookup stores its id before searching, so a break leaves id naming the first
        // missing view, and that view's resource name goes into the exception.
        missingId:
        {
            id = ViewIds.messageView;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }
            id = ViewIds.positiveButton;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }
            // The root must itself be a LinearLayout; any other type fails here with
            // ClassCastException, not with the missing-view message.
            return new ConfirmDialogBinding((LinearLayout) rootView, messageView, positiveButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
