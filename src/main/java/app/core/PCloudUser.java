/*
 * Wraps the SDK's UserInfo and reads each value from it on every call, keeping nothing of its own.
 */
package app.core;

import com.pcloud.sdk.UserInfo;

/**
 * The pCloud user's id, e-mail and quota, as PCloudAccount stores them after sign-in.
 */
public final class PCloudUser {
    private final UserInfo userInfo;

    public PCloudUser(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getUserId() {
        return userInfo.userId();
    }

    public String getEmail() {
        return userInfo.email();
    }

    public long getTotalQuota() {
        return userInfo.totalQuota();
    }

    public long getUsedQuota() {
        return userInfo.usedQuota();
    }
}
