/*
 * Redeclares close without IOException, so callers can close it without catching a checked
 * exception.
 */
package app.core;

import java.io.Closeable;

public interface ReleasableResource extends Closeable {
    @Override
    void close();
}
