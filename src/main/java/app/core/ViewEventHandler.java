/*
 * Handlers receive a View and an Event; the nested abstract Event subclasses name gesture kinds
 * but carry no data, so only their types tell events apart.
 */
package app.core;

import android.view.View;

public interface ViewEventHandler {
    // Returns whether the event was handled.
    boolean onViewEvent(View view, Event event);

    abstract
    class DownEvent extends Event {}

    abstract
    class UpEvent extends Event {}

    abstract
    class LongPressEvent extends Event {}

    abstract
    class TapEvent extends Event {}

    abstract
    class ScrollEvent extends Event {}

    abstract
    class FlingEvent extends Event {}

    abstract
    class DragEvent extends Event {}

    abstract
    class Event {}
}
