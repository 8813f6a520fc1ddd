/*
 * Declares getters for an item's source, type, date, name and two flags.
 */
package app.core;

import java.util.Date;

public interface ScheduledItem {
    W90 getSource();

    V90 getType();

    Date getDate();

    boolean isActive();

    boolean isEnabled();

    String name();
}
