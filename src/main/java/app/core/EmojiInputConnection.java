/*
 * Wraps an editor's InputConnection so that deletions of surrounding text go to EmojiCompat first,
 * which can remove a whole emoji sequence rather than part of one. Any deletion it declines passes
 * on to the wrapped connection. The delegate is a separate object so the second constructor can
 * take a different one. At construction it writes EmojiCompat settings into the EditorInfo when
 * EmojiCompat is configured. The Editable is read from the TextView on each call, not from the
 * wrapped connection.
 */
package app.core;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final TextView textView;
    public final EmojiDelegate emojiDelegate;

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiDelegate());
    }

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo, EmojiDelegate emojiDelegate) {
        // Passing false makes the wrapper non-mutable, so its target cannot be replaced later
        // through setTarget.
        super(inputConnection, false);
        this.textView = textView;
        this.emojiDelegate = emojiDelegate;
        this.emojiDelegate.init(editorInfo);
    }

    private Editable getEditable() {
        return textView.getEditableText();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Returning true here skips the wrapped connection, so the same deletion is not applied a
        // second time.
        if (this.emojiDelegate
                .handleDelete(this, this.getEditable(), beforeLength, afterLength, false)) {
            return true;
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        if (this.emojiDelegate
                .handleDelete(this, this.getEditable(), beforeLength, afterLength, true)) {
            return true;
        }

        return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    public static class EmojiDelegate {
        public void init(EditorInfo editorInfo) {
            // The update is skipped when EmojiCompat is not configured, because EmojiCompat.get()
            // requires prior initialisation.
            if (androidx.emoji2.text.EmojiCompat.isConfigured()) {
                androidx.emoji2.text.EmojiCompat.get().updateEditorInfo(editorInfo);
            }
        }

        public boolean handleDelete(
                InputConnection inputConnection,
                Editable editable,
                int beforeLength,
                int afterLength,
                boolean inCodePoints
        ) {
            return androidx.emoji2.text.EmojiCompat.handleDeleteSurroundingText(
                    inputConnection,
                    editable,
                    beforeLength,
                    afterLength,
                    inCodePoints
            );
        }
    }
}
