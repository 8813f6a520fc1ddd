/*
 * Remote item exposing a name, a last-modified time and a size.
 */
package app.core;

public interface RemoteEntry extends RemoteItem {
    public String getName();

    public long getLastModified();

    public long size();
}
