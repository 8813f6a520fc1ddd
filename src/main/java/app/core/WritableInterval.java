/*
 * Adds setters for chronology and start and end instants to a Joda-Time readable interval.
 */
package app.core;

import org.joda.time.Chronology;
import org.joda.time.ReadableInterval;

public interface WritableInterval extends ReadableInterval {
    void setChronology(Chronology chronology);

    void setInterval(long startInstant, long endInstant);

    void setInterval(ReadableInterval interval);
}
