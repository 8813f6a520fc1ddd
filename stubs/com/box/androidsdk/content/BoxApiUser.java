// Stand-in for the Box Android SDK's BoxApiUser (the SDK is not served): builds user requests that
// the local Box store answers.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsUser;

public class BoxApiUser {
    private final BoxSession session;

    public BoxApiUser(BoxSession session) {
        this.session = session;
    }

    public BoxRequestsUser.GetUserInfo getCurrentUserInfoRequest() {
        return new BoxRequestsUser.GetUserInfo(session);
    }
}
