/*
 * Gives a ReadableDuration comparison, equality, hashing, conversion to Duration and Period, and
 * ISO-8601 text, all derived only from getMillis, which subclasses supply. compareTo drives the
 * three is* tests, and each of those treats a null argument as a zero-length duration.
 */
package app.core;

import org.joda.convert.ToString;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.ReadableDuration;

public abstract class AbstractDuration implements ReadableDuration {
   /**
    * Compares by millisecond count alone. A null argument fails on getMillis here, unlike in the
    * is* methods.
    */
   public int compareTo(ReadableDuration other) {
      long thisMillis = this.getMillis();
      long otherMillis = other.getMillis();
      if (thisMillis < otherMillis) {
         return -1;
      } else {
         return thisMillis > otherMillis ? 1 : 0;
      }
   }

   /**
    * Any ReadableDuration with the same millis is equal, whatever its class; hashCode uses millis
    * alone, keeping the two consistent.
    */
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ReadableDuration)) {
         return false;
      } else {
         ReadableDuration duration = (ReadableDuration)other;
         return this.getMillis() == duration.getMillis();
      }
   }

   @Override
   public int hashCode() {
      long millis = this.getMillis();
      // Folds the high 32 bits into the low 32, so durations that differ only above bit 31 still
      // tend to hash differently.
      return (int)(millis ^ millis >>> 32);
   }

   public boolean isEqual(ReadableDuration other) {
      ReadableDuration target = other;
      // Null counts as zero, so isEqual(null) is true only for a zero-length duration.
      if (other == null) {
         target = Duration.ZERO;
      }

      boolean result = false;
      if (this.compareTo(target) == 0) {
         result = true;
      }

      return result;
   }

   public boolean isLongerThan(ReadableDuration other) {
      ReadableDuration target = other;
      // A null target counts as zero, so any positive duration is longer than null.
      if (other == null) {
         target = Duration.ZERO;
      }

      boolean result = false;
      if (this.compareTo(target) > 0) {
         result = true;
      }

      return result;
   }

   public boolean isShorterThan(ReadableDuration other) {
      ReadableDuration target = other;
      if (other == null) {
         target = Duration.ZERO;
      }

      boolean result = false;
      if (this.compareTo(target) < 0) {
         result = true;
      }

      return result;
   }

   public Duration toDuration() {
      return new Duration(this.getMillis());
   }

   public Period toPeriod() {
      return new Period(this.getMillis());
   }

   @Override
   @ToString
   public String toString() {
      long millis = this.getMillis();
      StringBuffer buffer = new StringBuffer();
      buffer.append("PT");
      boolean negative;
      if (millis < 0L) {
         negative = true;
      } else {
         negative = false;
      }

      org.joda.time.format.FormatUtils.appendUnpaddedInteger(buffer, millis);
      int length = buffer.length();
      int minLength;
      // A minus sign takes one extra character, so a negative value needs seven characters where a
      // positive one needs six.
      if (negative) {
         minLength = 7;
      } else {
         minLength = 6;
      }

      // Pad with zeros so that at least one whole-second digit precedes the three millisecond digits.
      while(length < minLength) {
         int index;
         if (negative) {
            index = 3;
         } else {
            index = 2;
         }

         // Zeros go straight after "PT", or after "PT-" when negative. For example, 5 becomes
         // PT0005 and -5 becomes PT-0005.
         buffer.insert(index, "0");
         length = buffer.length();
         if (negative) {
            minLength = 7;
         } else {
            minLength = 6;
         }
      }

      long seconds = millis / 1000L;
      // For whole seconds the three millisecond digits are dropped: 2000 gives PT2S and 0 gives
      // PT0S. Otherwise a point goes before them: 1500 gives PT1.500S, 5 gives PT0.005S and -5
      // gives PT-0.005S.
      if (seconds * 1000L == millis) {
         length = buffer.length();
         buffer.setLength(length - 3);
      } else {
         length = buffer.length();
         buffer.insert(length - 3, ".");
      }

      buffer.append('S');
      return buffer.toString();
   }
}
