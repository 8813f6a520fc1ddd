package com.brivivel.android.lib.common;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's basic credentials: a user name and the
 * password (or app token) sent with it.
 */
public class OwnCloudBasicCredentials {
    private final String username;
    private final String authToken;

    public OwnCloudBasicCredentials(String username, String authToken) {
        this.username = username != null ? username : "";
        this.authToken = authToken != null ? authToken : "";
    }

    public String getUsername() {
        return username;
    }

    public String getAuthToken() {
        return authToken;
    }
}
