/*
 * Wraps an AlertDialog.Builder that the back key or an outside tap cannot cancel, and holds the
 * button listeners until show() has created the dialog. The setters must run before show(),
 * because show() builds the dialog from the builder as it stands then.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Small alert dialog whose buttons do not close it by themselves: the listeners call dismiss().
 */
public class PromptDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public PromptDialog(Context context) {
        builder = new AlertDialog.Builder(context).setCancelable(false);
    }

    public void setTitleRes(int titleRes) {
        builder.setTitle(titleRes);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        // A null builder listener still adds the button. The real listener is attached to the
        // Button view in show(), so a tap runs it without the dialog closing itself.
        builder.setPositiveButton(textRes, null);
        positiveListener = listener;
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        builder.setNegativeButton(textRes, null);
        negativeListener = listener;
    }

    public void show() {
        dialog = builder.show();
        // getButton returns the button views only once the dialog is shown, which is why the
        // listeners are attached here.
        if (positiveListener != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        if (negativeListener != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
