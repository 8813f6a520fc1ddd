/*
 * Mutable LogEvent whose public fields are filled one at a time through plain setters and read
 * back directly or through the getters. Markers go into a list that is created on first use.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Marker;
import org.slf4j.event.Level;

public class MutableLogEvent implements LogEvent {
    public String loggerName;
    public Level level;
    public String message;
    public String messagePattern;
    public Object[] arguments;
    public Throwable throwable;
    public long timestamp;
    public List<Marker> markers;
    public KeyValueMap keyValues;

    public void setLoggerName(String logName) {
        this.loggerName = logName;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to that array also
     * show in this event.
     */
    public void setArguments(Object[] objs) {
        this.arguments = objs;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Null markers are dropped, and the list is only allocated when the first non-null marker
     * arrives, with room for two, so markers stays null on events that never get one.
     */
    public void addMarker(Marker marker) {
        if (marker == null)
            return;

        if (this.markers == null)
              this.markers = new ArrayList<>(2);

        this.markers.add(marker);
    }

    public void setMessagePattern(String messagePattern) {
        this.messagePattern = messagePattern;
    }

    public KeyValueMap getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(KeyValueMap keyValues) {
        this.keyValues = keyValues;
    }
}
