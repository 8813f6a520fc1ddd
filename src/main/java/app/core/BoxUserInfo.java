/*
 * Read-only view over a Box SDK user object that exposes its name, login, id and storage figures
 * as non-null values. Each value is checked when it is read, not when the wrapper is built.
 */
package app.core;

import com.box.androidsdk.content.models.BoxUser;
import kotlin.jvm.internal.Intrinsics;

public final class BoxUserInfo {

    public final BoxUser user;

    public BoxUserInfo(BoxUser boxUser) {
        Intrinsics.checkNotNullParameter(boxUser, "boxUser");
        // Keeps the same user reference, and every getter reads from it again, so later changes to
        // that object show through.
        this.user = boxUser;
    }

    public final String getName() {
        String name = user.getName();
        // A null value from the user object fails this check with an exception instead of being
        // returned.
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return name;
    }

    public final String getLogin() {
        String login = user.getLogin();
        Intrinsics.checkNotNullExpressionValue(login, "getLogin(...)");
        return login;
    }

    public final String getId() {
        String id = user.getId();
        Intrinsics.checkNotNullExpressionValue(id, "getId(...)");
        return id;
    }

    public final long getMaxUploadSize() {
        Number maxUploadSize = user.getMaxUploadSize();
        Intrinsics.checkNotNullExpressionValue(maxUploadSize, "getMaxUploadSize(...)");
        // longValue drops any fractional part, so for example 2.7 becomes 2.
        return maxUploadSize.longValue();
    }

    public final long getSpaceAmount() {
        Number spaceAmount = user.getSpaceAmount();
        Intrinsics.checkNotNullExpressionValue(spaceAmount, "getSpaceAmount(...)");
        return spaceAmount.longValue();
    }

    public final long getSpaceUsed() {
        Number spaceUsed = user.getSpaceUsed();
        Intrinsics.checkNotNullExpressionValue(spaceUsed, "getSpaceUsed(...)");
        return spaceUsed.longValue();
    }
}
