/*
 * Holds a connection's name, length, MIME type and owning StreamingContent in public fields with
 * final getters and setters. Subclasses supply setHeader and openStream, which yields a
 * LowLevelHttpResponse. onProgress and onState are empty hooks that subclasses may override.
 */
package app.core;

import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.util.StreamingContent;
import java.io.IOException;

public abstract class ConnectionBase {

    public String name;
    /**
     * Starts at -1, so getLength returns -1 until setLength stores a value.
     */
    public long length = -1L;
    public String mimeType;
    public StreamingContent owner;

    public final String getName() {
        return name;
    }

    public final long getLength() {
        return this.length;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public void onProgress(int count, int total) {
    }

    public void onState(int state) {
    }

    public final StreamingContent getOwner() {
        return owner;
    }

    public abstract void setHeader(String headers, String request);

    public abstract LowLevelHttpResponse openStream() throws IOException;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setLength(long length) {
        this.length = length;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setOwner(StreamingContent owner) {
        this.owner = owner;
    }
}
