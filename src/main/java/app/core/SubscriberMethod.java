/*
 * Immutable description of one event subscription: the event type name and class, the thread mode
 * for delivery, a priority and a sticky flag.
 */
package app.core;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethod {
    public final boolean sticky;
    public final int priority;
    public final ThreadMode threadMode;
    public final Class eventClass;
    public final String eventType;

    public SubscriberMethod(String eventName, Class eventClass, ThreadMode threadMode, int priority, boolean isSticky) {
        this.eventType = eventName;
        this.threadMode = threadMode;
        this.eventClass = eventClass;
        this.priority = priority;
        this.sticky = isSticky;
    }

    public SubscriberMethod(String eventType, Class eventClass) {
        // The shorter forms default to ThreadMode.POSTING, priority 0 and not sticky.
        this(eventType, eventClass, ThreadMode.POSTING, 0, false);
    }

    public SubscriberMethod(String eventType, Class eventClass, ThreadMode threadMode) {
        this(eventType, eventClass, threadMode, 0, false);
    }
}
