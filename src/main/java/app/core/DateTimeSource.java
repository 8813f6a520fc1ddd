/*
 * Joda instant that can convert itself to a DateTime.
 */
package app.core;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

public interface DateTimeSource extends ReadableInstant {
    public DateTime toDateTime();
}
