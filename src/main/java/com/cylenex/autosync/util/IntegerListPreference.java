/*
 * Stores a list preference's string entries as long values in SharedPreferences, converting on
 * write and back to text on read, and keeps its own summary instead of the one ListPreference
 * would derive.
 */
package com.cylenex.autosync.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;

public final class IntegerListPreference extends ListPreference {
    /**
     * getSummary returns only this field, so the summary stays null until setSummary is called
     * with text.
     */
    private CharSequence summary;

    public IntegerListPreference(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public IntegerListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Keeps its own summary and calls notifyChanged() only when the value changes; null clears a non-null
     * summary, and null over null does nothing.
     */
    @Override
    public void setSummary(CharSequence charSequence) {
        if (charSequence == null && this.summary != null) {
            this.summary = charSequence;
            notifyChanged();
        } else if (charSequence != null && !Intrinsics.areEqual(charSequence, this.summary)) {
            this.summary = charSequence;
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        return this.summary;
    }

    @Override
    protected boolean persistString(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            return persistLong(Long.parseLong(value));
        } catch (NumberFormatException e) {
            FileLogger.error("Can't persist preference value of {}, value={}", getKey(), value, e);
            return false;
        }
    }

    @Override
    protected String getPersistedString(String defaultValue) {
        // Reads the stored long and returns it as text. A null default becomes -1, so with nothing
        // stored the result is "-1"; an unparsable default such as "x" also yields "-1" after
        // logging.
        try {
            return String.valueOf(getPersistedLong(defaultValue != null ? Long.parseLong(defaultValue) : -1));
        } catch (NumberFormatException e) {
            FileLogger.error("Can't parse persisted preference value of {}, defaultValue={}", getKey(), defaultValue, e);
            return "-1";
        }
    }
}
