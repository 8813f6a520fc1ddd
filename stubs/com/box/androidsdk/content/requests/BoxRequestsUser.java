// Stand-in for the Box Android SDK's user requests (the SDK is not served), answered by the local
// Box store.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxLocalStore;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;

public class BoxRequestsUser {

    public static class GetUserInfo extends BoxRequest<BoxUser, GetUserInfo> {
        public GetUserInfo(BoxSession session) {
            super(session);
        }

        @Override
        protected BoxUser onSend(BoxLocalStore store, String user) throws BoxException {
            return store.user(user);
        }
    }
}
