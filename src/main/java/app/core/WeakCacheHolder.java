/*
 * Shares one static WeakHashMap through INSTANCE.getCache(); an entry disappears once its key
 * loses all strong references.
 */
package app.core;

import java.util.WeakHashMap;

public final class WeakCacheHolder {
    public static final WeakCacheHolder INSTANCE = new WeakCacheHolder();

    public static final WeakHashMap cache = new WeakHashMap<>();

    public final WeakHashMap getCache(){
        return cache;
    }
}
