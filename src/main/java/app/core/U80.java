/*
 * Extends Joda-Time's ReadablePeriod with setters for each period field, a field-by-index setter,
 * copying from another period, and clearing.
 */
package app.core;

import org.joda.time.ReadablePeriod;

public interface U80 extends ReadablePeriod {
    void clear();

    void setDays(int i);

    void setHours(int i);

    void setMillis(int i);

    void setMinutes(int i);

    void setMonths(int i);

    void setPeriod(ReadablePeriod e90);

    void setSeconds(int i);

    void setValue(int i, int i2);

    void setWeeks(int i);

    void setYears(int i);
}
