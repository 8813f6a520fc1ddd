/*
 * Carries a share's path, user and share type, and lets it cross Android process boundaries as a
 * Parcelable. The fields are public and mutable, and equals and hashCode are both computed from
 * all three.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivel.android.lib.resources.shares.ShareType;

import java.util.Objects;

public class ShareInfo implements Parcelable {
    public String path;
    public String user;
    public ShareType shareType;

    /**
     * Reads fields in exactly the order writeToParcel writes them (path, user, then the int type
     * code), so the two must be changed together.
     */
    public ShareInfo(Parcel parcel) {
        path = parcel.readString();
        user = parcel.readString();
        shareType = ShareType.fromValue(parcel.readInt());
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    public ShareInfo(String path, String user, ShareType shareType) {
        this.path = path;
        this.user = user;
        this.shareType = shareType;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShareInfo)) {
            return false;
        }
        ShareInfo other = (ShareInfo) obj;
        return this.path.equals(other.path) && this.user.equals(other.user) && this.shareType == other.shareType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, user, shareType);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeString(user);
        // The share type travels as its int value and is turned back into the enum by
        // ShareType.fromValue when read.
        parcel.writeInt(shareType.getValue());
    }
}
