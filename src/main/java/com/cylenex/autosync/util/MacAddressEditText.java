/*
 * Reformats the field's text after every edit: characters that are not hex digits are dropped,
 * letters are upper-cased, at most twelve digits are kept, and a colon goes before every second
 * digit.
 */
package com.cylenex.autosync.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * Text field for a MAC address: keeps the hex digits, upper-cased, in pairs joined by ':'.
 */
public final class MacAddressEditText extends AppCompatEditText {
    public MacAddressEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        addTextChangedListener(new TextWatcher() {
            // Set while the text is being replaced, because that replacement fires
            // afterTextChanged again, and the nested call must return at once.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String hex = s.toString().replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
                // Twelve hex digits make six pairs, and any further digits are cut off, so typing
                // a thirteenth digit has no effect.
                if (hex.length() > 12) hex = hex.substring(0, 12);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < hex.length(); i++) {
                    // Example: 'aabb-cc1' gives the hex digits 'AABBCC1' and the text
                    // 'AA:BB:CC:1'.
                    if (i > 0 && i % 2 == 0) sb.append(':');
                    sb.append(hex.charAt(i));
                }
                // Only a differing text is replaced, so well-formed input is left as it is and the
                // watcher does not loop.
                if (!sb.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), sb);
                    formatting = false;
                }
            }
        });
    }
}
