// Stand-in for the Box Android SDK's BoxDateFormat (the SDK is not served): Box's ISO 8601 dates.
package com.box.androidsdk.content.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BoxDateFormat {
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    }

    public static String format(Date date) {
        return format().format(date);
    }

    public static Date parse(String text) throws ParseException {
        return format().parse(text);
    }
}
