package com.brivivel.android.lib.common;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's credentials factory.
 */
public class OwnCloudCredentialsFactory {
    public static OwnCloudBasicCredentials newBasicCredentials(String username, String password) {
        return new OwnCloudBasicCredentials(username, password);
    }
}
