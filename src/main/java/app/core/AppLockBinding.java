/*
 * Looks up the app lock screen's seven views by R.id once in the constructor and keeps them in
 * public fields for the activity to drive.
 */
package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the activity_app_lock layout: the fingerprint panel and the passcode entry, flipped
 * by viewFlipper. It has no variables, so there is nothing to bind.
 */
public class AppLockBinding extends ViewDataBinding {
    public final ViewFlipper viewFlipper;
    public final View fingerprintPanel;
    public final ImageView fingerprintIcon;
    public final TextView fingerprintStatus;
    public final TextView passcodeMessage;
    public final EditText passcode;
    public final TextView passcodeError;

    public AppLockBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // findViewById returns null for an id absent from the layout and nothing here checks it,
        // so a missing view shows up only when its field is used.
        this.viewFlipper = root.findViewById(R.id.viewFlipper);
        this.fingerprintPanel = root.findViewById(R.id.fingerprintPanel);
        this.fingerprintIcon = root.findViewById(R.id.fingerprintIcon);
        this.fingerprintStatus = root.findViewById(R.id.fingerprintStatus);
        this.passcodeMessage = root.findViewById(R.id.passcodeMessage);
        this.passcode = root.findViewById(R.id.passcode);
        this.passcodeError = root.findViewById(R.id.passcodeError);
        // setRootTag ties the root view to this binding so data binding can find the binding again
        // from the view.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so executePendingBindings never has work to do.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
