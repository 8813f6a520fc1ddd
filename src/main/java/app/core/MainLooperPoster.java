package app.core;

import android.os.Looper;

/**
 * Posts events on the main looper.
 */
public class MainLooperPoster implements MainThreadAccess {

    @Override
    public EventPoster createPoster(final EventBusHolder eventBusHolder) {
        // The poster is bound to the main looper regardless of which thread calls this.
        return new LooperEventPoster(eventBusHolder, Looper.getMainLooper(), 10);
    }

    @Override
    public boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
