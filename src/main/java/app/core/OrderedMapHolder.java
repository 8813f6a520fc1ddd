/*
 * Holds a mutable insertion-ordered map; the getter returns that same instance.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OrderedMapHolder extends BaseHolder {
    public final Map entries = new LinkedHashMap();

    public final Map getEntries() {
        return this.entries;
    }
}
