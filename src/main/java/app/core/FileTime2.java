package app.core;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A file time represented in hundreds of nanoseconds since January 1, 1601.
 */
public class FileTime2 {
    private static final long NANOSECONDS_IN_HUNDRED_NANOS = 100;

    /**
     * The gap between the two epochs: 11,644,473,600 s × 10^7 ticks per second.
     */
    private static final long HUNDERD_NANOS_BETWEEN_EPOCH = 116444736000000000L;
    public final long ticks;

    public FileTime2(long ticks) {
        this.ticks = ticks;
    }

    /**
     * Get the current time represented as a FileTime2.
     *
     * @return the current time.
     */
    public static FileTime2 now() {
        return fromMillis(System.currentTimeMillis());
    }

    /**
     * Get the given time represented as a FileTime2.
     *
     * @param time the time to convert
     * @param unit the unit of time
     *
     * @return the time represented as a FileTime2
     */
    public static FileTime2 fromTimeUnit(long time, TimeUnit unit) {
        // Nanosecond conversion saturates at Long.MAX_VALUE. The later division truncates, so 1 ms
        // gives 10,000 ticks plus the epoch offset.
        long nanos = TimeUnit.NANOSECONDS.convert(time, unit);

        // Convert from unix epoch to windows epoch
        return new FileTime2((nanos / NANOSECONDS_IN_HUNDRED_NANOS) + HUNDERD_NANOS_BETWEEN_EPOCH);
    }

    /**
     * Get the given time represented as a FileTime2.
     *
     * @param millis the time to convert
     *
     * @return the time represented as a FileTime2
     */
    public static FileTime2 fromMillis(long millis){
        return fromTimeUnit(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Get the time in 100s of nanoseconds since January 1 1601
     *
     * @return the time in 100s of nanoseconds
     */
    public long getTicks() {
        return ticks;
    }


    /**
     * Return the FileTime2 as a date value.
     *
     * @return the value as a date
     */
    public Date toDate() {
        return new Date(toMillis());
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileTime2 that = (FileTime2) o;

        // Only ticks take part in equality, matching hashCode.
        return ticks == that.ticks;
    }

    /**
     * Return the FileTime2 as a value of the given time unit since January 1, 1970.
     *
     * @param unit the unit of time measurement
     *
     * @return the time as a value since January 1, 1970
     */
    public long toUnit(TimeUnit unit){
        // Convert to nanos from 100s of nanos
        long nanos = (ticks - HUNDERD_NANOS_BETWEEN_EPOCH) * NANOSECONDS_IN_HUNDRED_NANOS;

        // Conversion truncates. The nanosecond product above fits in a long only within about ±292
        // years of 1970.
        return unit.convert(nanos, TimeUnit.NANOSECONDS);
    }

    /**
     * Return the FileTime2 as the number of milliseconds since January 1, 1970.
     *
     * @return the time as the number of milliseconds since January 1, 1970
     */
    public long toMillis(){
        return toUnit(TimeUnit.MILLISECONDS);
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of ticks together, the same way Long.hashCode does.
        return (int) (ticks ^ (ticks >>> 32));
    }

    @Override
    public String toString() {
        // Date.toString formats the value in the default time zone.
        return toDate().toString();
    }
}
