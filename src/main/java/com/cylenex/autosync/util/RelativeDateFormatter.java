/*
 * Turns a millisecond timestamp into display text: today, yesterday or tomorrow plus the time when
 * the day is one of those, otherwise the full date and time.
 */
package com.cylenex.autosync.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.cylenex.autosync.R;

import org.joda.time.LocalDate;

/**
 * Formats date relative to today (today, yesterday, tomorrow)
 */
public class RelativeDateFormatter {
    public static String formatDate(long millis) {
        Context context = AppContext.get();

        // Zero or negative timestamps show the never label instead of a date.
        if (millis <= 0) return context.getString(R.string.lbl_date_never);
        String msg = null;
        long now = System.currentTimeMillis();
        // Days are compared as calendar dates in the default time zone, not as 24-hour spans, so
        // 23:50 the previous evening counts as yesterday.
        LocalDate today = new LocalDate(now);

        LocalDate dayOfFile = new LocalDate(millis);
        if (dayOfFile.equals(today)) {
            msg = context.getString(R.string.date_today);
        } else if (dayOfFile.equals(today.minusDays(1))) {
            msg = context.getString(R.string.date_yesterday);
        } else if (dayOfFile.equals(today.plusDays(1))) {
            msg = context.getString(R.string.date_tomorrow);
        }

        if (msg == null) {
            return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        } else {
            return msg + " " + DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
        }
    }
}
