package app.core;

import org.joda.time.DateTime;

/**
 * An InstantSource whose value is also available as a Joda DateTime.
 */
public interface DateTimeSource extends InstantSource {
    public DateTime toDateTime();
}
