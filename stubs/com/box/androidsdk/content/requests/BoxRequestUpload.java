// Stand-in for the Box Android SDK's BoxRequestUpload (the SDK is not served): sends a stream to the
// local Box store as a new file or a new version.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.InputStream;
import java.util.Date;

public abstract class BoxRequestUpload<R extends BoxRequestUpload<R>> extends BoxRequest<BoxFile, R> {
    protected final InputStream stream;
    protected Date modifiedDate;

    protected BoxRequestUpload(InputStream stream, BoxSession session) {
        super(session);
        this.stream = stream;
    }

    @SuppressWarnings("unchecked")
    public R setModifiedDate(Date date) {
        this.modifiedDate = date;
        return (R) this;
    }
}
