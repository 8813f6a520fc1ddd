/*
 * A data-binding class for a dialog-style layout with a title, a message, and confirm and cancel
 * buttons in an action row. It holds those views as final fields handed in by a concrete subclass.
 * The static inflate helpers inflate LayoutIds.dialogContent through ViewDataBinding and cast the
 * result to this type, so that layout must be bound to a subclass of this class. Model id and
 * enabled state are pushed in through the abstract setters.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ContentBinding2 extends ViewDataBinding {
    /**
     * These are plain mutable fields. Assigning them directly does not notify the binding or
     * refresh any view.
     */
    public int isLoading;
    public boolean initMode;

    public final Button confirmButton;
    public final TextView messageText1;
    public final LinearLayout actionButtons;
    public final TextView title1;
    public final LinearLayout markdown2;
    public final TextView dialogTitle;
    public final Button cancelButton;

    public ContentBinding2(
            Object value,
            View root,
            int errorCode,
            Button confirmButton,
            TextView messageText1,
            LinearLayout actionButtons,
            TextView title1,
            LinearLayout markdown2,
            TextView dialogTitle,
            Button cancelButton
    ) {
        super(value, root, errorCode);
        this.confirmButton = confirmButton;
        this.messageText1 = messageText1;
        this.actionButtons = actionButtons;
        this.title1 = title1;
        this.markdown2 = markdown2;
        this.dialogTitle = dialogTitle;
        this.cancelButton = cancelButton;
    }

    /**
     * The result of getDefaultComponent is discarded, and inflation runs with a null binding
     * component. The managed flag is passed through as the attach-to-parent argument.
     */
    public static ContentBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean managed) {
        DataBindingUtil.getDefaultComponent();
        return inflateInternal(inflater, parent, managed, null);
    }

    public static ContentBinding2 inflateInternal(LayoutInflater inflater, ViewGroup parent, boolean managed, Object param) {
        // The cast throws ClassCastException if the inflated layout's binding is not a
        // ContentBinding2.
        return (ContentBinding2) ViewDataBinding.inflateInternal(inflater, LayoutIds.dialogContent, parent, managed, param);
    }

    /**
     * Concrete subclasses decide how this value and the enabled state below reach the views.
     */
    public abstract void setModelId(int value);

    public abstract void setEnabledState(boolean value);
}
