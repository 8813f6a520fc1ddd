package app.core;

import java.util.Comparator;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [Comparator] that orders values by their natural order as specified by their [Comparable] implementation using
 * [compareTo][Comparable.compareTo].
 */
public final class NaturalOrderComparator implements Comparator {
  public static final NaturalOrderComparator NATURAL_ORDER = new NaturalOrderComparator();

  public int compareValues(Comparable a, Comparable b) {
    Intrinsics.checkNotNullParameter(a, "a");
    Intrinsics.checkNotNullParameter(b, "b");
    return a.compareTo(b);
  }

  @Override
  public int compare(Object a, Object b) {
    // Throws ClassCastException when either argument is not Comparable.
    return this.compareValues((Comparable)a, (Comparable)b);
  }


  @Override
  public final Comparator reversed() {
    // Returns one shared reverse comparator instead of building a new one.
    return kotlin.comparisons.ComparisonsKt.reverseOrder();
  }
}
