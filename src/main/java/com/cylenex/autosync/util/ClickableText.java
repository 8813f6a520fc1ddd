/*
 * Parses an HTML string into styled text and replaces every URL span with a clickable span over
 * the same range and with the same flags, so every link runs the one callback. The movement method
 * is set on the view after the text, and without it the view would not route taps to the spans.
 */
package com.cylenex.autosync.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

/**
 * Shows HTML in a TextView with its links made clickable: a click on any link runs onClick
 * instead of opening the link's address.
 */
public final class ClickableText {
    private ClickableText() {
    }

    public static void setLinkText(TextView view, String html, final Runnable onClick) {
        Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // getSpans returns a separate array, so spans can be removed and added while looping over
        // it.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Keeping the original flags keeps how the span behaves when text is inserted at its
            // edges.
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.run();
                }
            }, start, end, flags);
        }
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
