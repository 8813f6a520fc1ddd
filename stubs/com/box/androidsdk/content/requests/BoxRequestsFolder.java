// Stand-in for the Box Android SDK's folder requests (the SDK is not served), answered by the local
// Box store.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxLocalStore;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

public class BoxRequestsFolder {

    public static class GetFolderItems extends BoxRequest<BoxIteratorItems, GetFolderItems> {
        private final String id;
        private long limit = 100;
        private long offset;

        public GetFolderItems(String id, BoxSession session) {
            super(session);
            this.id = id;
        }

        public GetFolderItems setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public GetFolderItems setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        @Override
        protected BoxIteratorItems onSend(BoxLocalStore store, String user) throws BoxException {
            return store.list(user, id, offset, limit);
        }
    }

    /** Deletes the folder with everything in it. */
    public static class DeleteFolder extends BoxRequest<Void, DeleteFolder> {
        private final String id;

        public DeleteFolder(String id, BoxSession session) {
            super(session);
            this.id = id;
        }

        @Override
        protected Void onSend(BoxLocalStore store, String user) throws BoxException {
            store.delete(user, id, true);
            return null;
        }
    }

    public static class CreateFolder extends BoxRequest<BoxFolder, CreateFolder> {
        private final String parentId;
        private final String name;

        public CreateFolder(String parentId, String name, BoxSession session) {
            super(session);
            this.parentId = parentId;
            this.name = name;
        }

        @Override
        protected BoxFolder onSend(BoxLocalStore store, String user) throws BoxException {
            return (BoxFolder) store.createFolder(user, parentId, name);
        }
    }
}
