/*
 * Immutable holder for the notification id, notification and foreground service type that go
 * together for one foreground notification. equals, hashCode and toString all use these three
 * fields, so two instances are equal only when ids, types and notifications all match.
 */
package app.core;

import android.app.Notification;

/**
 * Notification id, notification and foreground service type.
 */
public final class ForegroundInfo {

    public final int mNotificationId;

    public final Notification mNotification;

    public final int mForegroundServiceType;

    public ForegroundInfo(int notificationId, Notification notification,
            int foregroundServiceType) {
        mNotificationId = notificationId;
        mNotification = notification;
        mForegroundServiceType = foregroundServiceType;
    }

    /**
     * @return The service type associated with the {@link ForegroundInfo}.
     */
    public int getForegroundServiceType() {
        return mForegroundServiceType;
    }

    /**
     * @return The foreground {@link android.app.Notification}.
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * @return The notification id associated with the {@link android.app.Notification}.
     */
    public int getNotificationId() {
        return mNotificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForegroundInfo that = (ForegroundInfo) o;

        if (mNotificationId != that.mNotificationId) return false;
        if (mForegroundServiceType != that.mForegroundServiceType) return false;
        // The notification is compared last with its own equals, so a null mNotification throws
        // here when the other checks pass.
        return mNotification.equals(that.mNotification);
    }

    @Override
    public int hashCode() {

        // Example: id 1, type 0 and notification hash h give 31 * 1 + 0 = 31, then 31 * 31 + h =
        // 961 + h.
        int result = mNotificationId;
        result = 31 * result + mForegroundServiceType;
        result = 31 * result + mNotification.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ForegroundInfo{"
                + "mNotificationId=" + mNotificationId
                + ", mForegroundServiceType=" + mForegroundServiceType
                + ", mNotification=" + mNotification
                + '}';
    }
}
