/*
 * size is final and forwards to computeSize, so subclasses give their count only through
 * computeSize, and AbstractCollection methods such as isEmpty use that count.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class SizedCollection<E>
    extends AbstractCollection<E>
    implements kotlin.jvm.internal.markers.KMutableCollection, Collection<E>
{
    @Override
    public final int size() {
        return computeSize();
        }

    public abstract int computeSize();
}
