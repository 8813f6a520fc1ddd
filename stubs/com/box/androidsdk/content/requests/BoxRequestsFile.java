// Stand-in for the Box Android SDK's file requests (the SDK is not served), answered by the local
// Box store.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxLocalStore;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.InputStream;
import java.io.OutputStream;

public class BoxRequestsFile {

    public static class DownloadFile extends BoxRequest<Void, DownloadFile> {
        private final OutputStream out;
        private final String id;
        private long from;
        private long to = -1;

        public DownloadFile(OutputStream out, String id, BoxSession session) {
            super(session);
            this.out = out;
            this.id = id;
        }

        /** Bytes from..to, both inclusive. */
        public DownloadFile setRange(long from, long to) {
            this.from = from;
            this.to = to;
            return this;
        }

        @Override
        protected Void onSend(BoxLocalStore store, String user) throws BoxException {
            store.download(user, id, out, from, to);
            return null;
        }
    }

    public static class DeleteFile extends BoxRequest<Void, DeleteFile> {
        private final String id;

        public DeleteFile(String id, BoxSession session) {
            super(session);
            this.id = id;
        }

        @Override
        protected Void onSend(BoxLocalStore store, String user) throws BoxException {
            store.delete(user, id, false);
            return null;
        }
    }

    public static class CopyFile extends BoxRequest<BoxFile, CopyFile> {
        private final String id;
        private final String parentId;
        private String name;

        public CopyFile(String id, String parentId, BoxSession session) {
            super(session);
            this.id = id;
            this.parentId = parentId;
        }

        public CopyFile setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        protected BoxFile onSend(BoxLocalStore store, String user) throws BoxException {
            return (BoxFile) store.copy(user, id, parentId, name);
        }
    }

    public static class UploadFile extends BoxRequestUpload<UploadFile> {
        private final String name;
        private final String folderId;

        public UploadFile(InputStream stream, String name, String folderId, BoxSession session) {
            super(stream, session);
            this.name = name;
            this.folderId = folderId;
        }

        @Override
        protected BoxFile onSend(BoxLocalStore store, String user) throws BoxException {
            return (BoxFile) store.upload(user, stream, name, folderId, null, modifiedDate);
        }
    }

    public static class UploadNewVersion extends BoxRequestUpload<UploadNewVersion> {
        private final String id;

        public UploadNewVersion(InputStream stream, String id, BoxSession session) {
            super(stream, session);
            this.id = id;
        }

        @Override
        protected BoxFile onSend(BoxLocalStore store, String user) throws BoxException {
            return (BoxFile) store.upload(user, stream, null, null, id, modifiedDate);
        }
    }
}
