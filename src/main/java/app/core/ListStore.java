/*
 * String-keyed store contract: save requests, test membership, remove, and list entries for a key.
 */
package app.core;

import java.util.List;

public interface ListStore {
    void save(Request request);
    boolean contains(String key);
    boolean remove(String key);
    List listEntries(String key);
}
