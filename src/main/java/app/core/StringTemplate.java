/*
 * Fills named placeholders in a text. A from overload takes the text directly or loads it through
 * Resources.getText, put records values, and format or toString does the substitution. Values live
 * in a per-instance map, so one filled template can be formatted many times.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the {key} placeholders of a string resource or text:
 * from(context, id).put(key, value).format(). A placeholder without a value stays as written.
 */
public final class StringTemplate {
    /**
     * Only lowercase letters and underscores count as a key, so "{Name}" or "{n1}" are left as
     * written.
     */
    private static final Pattern KEY = Pattern.compile("\\{([a-z_]+)\\}");

    private final CharSequence pattern;
    private final Map<String, String> values = new HashMap<>();

    private StringTemplate(CharSequence pattern) {
        this.pattern = pattern;
    }

    public static StringTemplate from(CharSequence pattern) {
        return new StringTemplate(pattern);
    }

    public static StringTemplate from(Resources res, int resId) {
        return new StringTemplate(res.getText(resId));
    }

    public static StringTemplate from(Context context, int resId) {
        return from(context.getResources(), resId);
    }

    public static StringTemplate from(Fragment fragment, int resId) {
        return from(fragment.getResources(), resId);
    }

    public static StringTemplate from(View view, int resId) {
        return from(view.getResources(), resId);
    }

    public StringTemplate put(String key, Object value) {
        // String.valueOf turns a null value into "null", and a repeated key keeps its last value.
        values.put(key, String.valueOf(value));
        return this;
    }

    public CharSequence format() {
        Matcher m = KEY.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (m.find()) {
            String value = values.get(m.group(1));
            // Copies the text before each match, then either the value or the whole "{key}". For
            // "Hi {name}, {n}" with only name set to Bob, this gives "Hi Bob, {n}". The result is
            // a plain String, so any styling from getText is dropped.
            sb.append(pattern, last, m.start()).append(value != null ? value : m.group());
            last = m.end();
        }
        return sb.append(pattern, last, pattern.length()).toString();
    }

    @Override
    public String toString() {
        return format().toString();
    }
}
