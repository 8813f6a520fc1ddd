// Stand-in for the Box Android SDK's BoxAuthentication (the SDK is not served): Box's OAuth can't be
// had, so the tokens are issued by the local Box store (BoxLocalStore) to a local user.
package com.box.androidsdk.content.auth;

import com.eclipsesource.json.JsonObject;

import java.io.Serializable;

public class BoxAuthentication {

    /** Told when a session's tokens are created, refreshed, refused or dropped. */
    public interface AuthListener {
        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onRefreshed(BoxAuthenticationInfo info);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    /** Tokens of one signed-in user, kept by the app as JSON. */
    public static class BoxAuthenticationInfo implements Serializable {
        private String accessToken;
        private String refreshToken;
        private String userId;

        public BoxAuthenticationInfo() {
        }

        public BoxAuthenticationInfo(String accessToken, String refreshToken, String userId) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.userId = userId;
        }

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public String userId() {
            return userId;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public static void cloneInfo(BoxAuthenticationInfo target, BoxAuthenticationInfo source) {
            target.accessToken = source.accessToken;
            target.refreshToken = source.refreshToken;
            target.userId = source.userId;
        }

        public void createFromJson(String json) {
            JsonObject object = JsonObject.readFrom(json);
            accessToken = object.getString("access_token", null);
            refreshToken = object.getString("refresh_token", null);
            userId = object.getString("user_id", null);
        }

        /**
         * Only the two tokens and the user id are written or read back. The SDK's info also
         * carries fields such as expires_in and base_domain, and this stub never keeps those.
         */
        public String toJson() {
            JsonObject object = new JsonObject();
            if (accessToken != null) object.add("access_token", accessToken);
            if (refreshToken != null) object.add("refresh_token", refreshToken);
            if (userId != null) object.add("user_id", userId);
            return object.toString();
        }
    }
}
