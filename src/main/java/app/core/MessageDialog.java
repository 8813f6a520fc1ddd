/*
 * Lets a caller keep the dialog open after a button press. The buttons are added with no
 * DialogInterface listener, and show then replaces their click handling with the stored View
 * listeners, so the dialog's own close-on-click no longer runs.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog with a message and two buttons whose listeners close it themselves with dismiss().
 */
public class MessageDialog extends AlertDialog {
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public MessageDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageRes) {
        setMessage(getContext().getString(messageRes));
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textRes), (DialogInterface.OnClickListener) null);
        positiveListener = listener;
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textRes), (DialogInterface.OnClickListener) null);
        negativeListener = listener;
    }

    @Override
    public void show() {
        // The button views exist only after the dialog is shown, so the listeners can't be
        // attached earlier; a button without a listener keeps the default behaviour and closes the
        // dialog.
        super.show();
        if (positiveListener != null) getButton(BUTTON_POSITIVE).setOnClickListener(positiveListener);
        if (negativeListener != null) getButton(BUTTON_NEGATIVE).setOnClickListener(negativeListener);
    }
}
