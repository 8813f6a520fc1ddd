/*
 * Converts between java.util.Date and the OneDrive timestamp strings. format prints UTC with
 * millisecond precision and a literal Z, while parse tries a parser that accepts fractional
 * seconds and falls back to a seconds-only pattern.
 */
package com.cylenex.onedrive.access;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Parse and format dates used by OneDrive
 */
final class DateFormats {

    public static String format(final Date date) {
        DateTime dt = new DateTime(date);
        dt = dt.withZone(DateTimeZone.UTC);

        // Always prints exactly three fraction digits, e.g. 2020-01-02T03:04:05.600Z.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return formatter.print(dt);
    }

    public static Date parse(final String dateString) {
        try {
            DateTimeFormatter parser = createIsoParser();
            DateTime dt = parser.parseDateTime(dateString);
            return dt.toDate();
        } catch (IllegalArgumentException e) {
            // The fallback covers strings without a dot, e.g. 2020-01-02T03:04:05Z; an exception
            // thrown here reaches the caller.
            DateTimeFormatter parser = DateTimeFormat
                    .forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
            DateTime dt = parser.parseDateTime(dateString);
            return dt.toDate();
        }
    }

    private static DateTimeFormatter createIsoParser() {
        // The literal dot is required, and between 0 and 9 fraction digits are accepted; "Z" reads
        // as a zero offset.
        return new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
                .appendLiteral(".")
                .appendFractionOfSecond(0, 9)
                .appendTimeZoneOffset("Z", true, 2, 4)
                .toFormatter();
    }

}
