/*
 * Credentials placeholder with no data: it writes nothing to a Parcel and reads nothing back,
 * reports a null username, an empty label and non-persistent, and clearSession wipes the client's
 * stored credentials and cookies.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class StubParcelable implements Credentials2 {

    public static final Parcelable.Creator<StubParcelable> CREATOR = new Parcelable.Creator<StubParcelable>() {

        @Override
        public StubParcelable createFromParcel(final Parcel source) {
            return new StubParcelable(source);
        }

        @Override
        public StubParcelable[] newArray(final int size) {
            return new StubParcelable[size];
        }

    };

    public StubParcelable() {
        // Do nothing
    }

    /**
     * Reads nothing because writeToParcel writes nothing; the CREATOR round trip depends on both
     * staying empty.
     */
    public StubParcelable(final Parcel in) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {}

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public void clearSession(final OwnCloudClient client) {
        client.getState().clearCredentials();
        client.getState().clearCookies();
    }


}
