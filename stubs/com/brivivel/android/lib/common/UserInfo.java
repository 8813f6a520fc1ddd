package com.brivivel.android.lib.common;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's user info, as the OCS user endpoint reports
 * it.
 */
public class UserInfo {
    public String id;
    public String displayName;
    public String email;
    public Quota quota = new Quota();

    public String getId() {
        return id;
    }

    /** Bytes; a negative total means the server sets no limit. */
    public static class Quota {
        public long free;
        public long used;
        public long total;
    }
}
