// Stand-in for the Box Android SDK's BoxIteratorItems (the SDK is not served): one page of a folder
// listing from the local Box store.
package com.box.androidsdk.content.models;

import java.util.Iterator;
import java.util.List;

public class BoxIteratorItems implements Iterable<BoxItem> {
    private final List<BoxItem> entries;
    private final long fullSize;
    private final long offset;
    private final long limit;

    public BoxIteratorItems(List<BoxItem> entries, long fullSize, long offset, long limit) {
        this.entries = entries;
        this.fullSize = fullSize;
        this.offset = offset;
        this.limit = limit;
    }

    public Long fullSize() {
        return fullSize;
    }

    public Long offset() {
        return offset;
    }

    public Long limit() {
        return limit;
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return entries.iterator();
    }
}
