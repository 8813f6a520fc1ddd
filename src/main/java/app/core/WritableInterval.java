package app.core;

/**
 * An interval whose start, end and chronology can be changed in place.
 */
public interface WritableInterval extends TimeInterval {
    void setChronology(IntervalChronology chronology);

    void setInterval(long startInstant, long endInstant);

    void setInterval(TimeInterval interval);
}
