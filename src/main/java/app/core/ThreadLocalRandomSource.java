/*
 * Backs a Kotlin Random with ThreadLocalRandom, fetching the current thread's generator on every
 * call so each thread draws from its own instance without locking.
 */
package app.core;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends kotlin.random.AbstractPlatformRandom {
   @Override
   public Random getImpl() {
      ThreadLocalRandom random = ThreadLocalRandom.current();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(random, "current(...)");
      return random;
   }

   @Override
   public double nextDouble(double until) {
      return ThreadLocalRandom.current().nextDouble(until);
   }

   @Override
   public int nextInt(int from, int until) {
      // from is inclusive and until is exclusive; from >= until makes ThreadLocalRandom throw
      // IllegalArgumentException.
      return ThreadLocalRandom.current().nextInt(from, until);
   }

   @Override
   public long nextLong(long until) {
      return ThreadLocalRandom.current().nextLong(until);
   }

   @Override
   public long nextLong(long from, long until) {
      return ThreadLocalRandom.current().nextLong(from, until);
   }
}
