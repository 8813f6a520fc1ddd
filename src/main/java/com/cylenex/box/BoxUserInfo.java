/*
 * Wraps a single BoxUser and forwards each getter to it; the upload-size and used-quota getters
 * are package-private, so only code in this package can call them.
 */
package com.cylenex.box;

import com.box.androidsdk.content.models.BoxUser;

public class BoxUserInfo {
    private BoxUser user;

    BoxUserInfo(BoxUser user) {
        this.user = user;
    }

    public String getName() {
        return user.getName();
    }

    public String getEmail() {
        return user.w();
    }

    public String getId() {
        return user.getId();
    }

    long getMaxUploadSize() {
        return user.x();
    }

    public long getTotalQuota() {
        return user.y();
    }

    long getUsedQuota() {
        return user.z();
    }

}
