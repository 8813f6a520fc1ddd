/*
 * Ties EventBus main-thread delivery to the Android main looper: posters deliver events on it, and
 * a thread counts as main only when its looper is that looper.
 */
package app.core;

import android.os.Looper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Poster;

/**
 * Posts events on the main looper.
 */
public class MainLooperPoster implements MainThreadSupport {

    @Override
    public Poster createPoster(final EventBus eventBusHolder) {
        return new HandlerPoster(eventBusHolder, Looper.getMainLooper(), 10);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
