/*
 * Parcelable creator that rebuilds a PendingIntentResult from a parcel holding a PendingIntent and
 * then an int flag.
 */
package app.core;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Read order must match the write order: the intent first, then the flag.
        PendingIntent intent = (PendingIntent) parcel.readParcelable(ParcelableModel.class.getClassLoader());
        // Any non-zero int reads as true.
        boolean flag = parcel.readInt() != 0;
        return new PendingIntentResult(intent, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a ParcelableModel array of the requested size.
        return new ParcelableModel[size];
    }

}
