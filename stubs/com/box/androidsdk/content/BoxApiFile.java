// Stand-in for the Box Android SDK's BoxApiFile (the SDK is not served): builds file requests that
// the local Box store answers.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.InputStream;
import java.io.OutputStream;

public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(OutputStream out, String id) {
        return new BoxRequestsFile.DownloadFile(out, id, session);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile(id, session);
    }

    public BoxRequestsFile.CopyFile getCopyRequest(String id, String parentId) {
        return new BoxRequestsFile.CopyFile(id, parentId, session);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream stream, String name, String folderId) {
        return new BoxRequestsFile.UploadFile(stream, name, folderId, session);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream stream, String id) {
        return new BoxRequestsFile.UploadNewVersion(stream, id, session);
    }
}
