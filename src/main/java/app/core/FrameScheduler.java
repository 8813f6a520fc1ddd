/*
 * Runs registered tasks on each display frame through the calling thread's Choreographer, with an
 * optional start delay per task. Each thread gets its own scheduler from getInstance. postCallback
 * adds a task and requests a frame when the list was empty. On each frame, FrameRunner stamps the
 * uptime and doFrame2 calls every task whose delay has passed. It then compacts removed slots and
 * posts another frame while tasks remain. Tasks stay registered across frames until removeCallback
 * clears them.
 */
package app.core;

import android.os.SystemClock;
import android.view.Choreographer;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public class FrameScheduler
{
    public static final ThreadLocal threadInstance;
    public FrameDriver driver;
    public final SimpleArrayMap callbackTimes;
    public final ArrayList callbacks;
    public final FrameRunner frameRunner;
    public long lastFrameTime;
    /**
     * Set when removeCallback nulls a slot; compact drops those null entries after the frame's
     * loop has finished.
     */
    public boolean needsCompaction;

    static {
        threadInstance = new ThreadLocal();
    }

    public FrameScheduler() {
        callbackTimes = new SimpleArrayMap();
        callbacks = new ArrayList();
        frameRunner = new FrameRunner();
        lastFrameTime = 0L;
        needsCompaction = false;
    }

    private void compact() {
        if (needsCompaction) {
            // Walks backwards so that removing an entry does not shift the indices still to be
            // visited.
            for (int size = callbacks.size() - 1; size >= 0; --size) {
                if (callbacks.get(size) == null) {
                    callbacks.remove(size);
                }
            }

            needsCompaction = false;
        }
    }

    public static FrameScheduler getInstance() {
        if (FrameScheduler.threadInstance.get() == null) {
            FrameScheduler.threadInstance.set(new FrameScheduler());
        }

        return (FrameScheduler)FrameScheduler.threadInstance.get();
    }

    private boolean isExpired(final FrameTask frameTask, final long now) {
        Long scheduledTime;
        // A task with no recorded start time runs on every frame. Once its time has passed, the
        // entry is removed so later frames skip the comparison. With a stored time of 5100, a
        // frame at uptime 5100 still waits and one at 5101 runs.
        if ((scheduledTime = (Long)callbackTimes.get(frameTask)) == null) {
            return true;
        }
        if (scheduledTime < now) {
            callbackTimes.remove(frameTask);
            return true;
        }
        return false;
    }

    public void postCallback(final FrameTask frameTask, final long delay) {
        // Checked before adding, so a frame is requested only when the list was empty. Nulled
        // slots still count toward the size until compaction.
        if (callbacks.size() == 0) {
            this.ensureDriver().schedule();
        }
        if (!callbacks.contains(frameTask)) {
            callbacks.add(frameTask);
        }
        // Posting an already registered task with a positive delay replaces its start time; a zero
        // or negative delay keeps any existing one.
        if (delay > 0L) {
            callbackTimes.put(frameTask, SystemClock.uptimeMillis() + delay);
        }
    }

    void doFrame2(final long frameTime) {
        final long uptimeMillis = SystemClock.uptimeMillis();
        for (int i = 0; i < callbacks.size(); ++i) {
            final FrameTask frameTask = (FrameTask)callbacks.get(i);
            if (frameTask != null && this.isExpired(frameTask, uptimeMillis)) {
                // The boolean result of onFrame is not used; the task stays registered either way.
                frameTask.onFrame(frameTime);
            }
        }
        this.compact();
    }

    FrameDriver ensureDriver() {
        if (driver == null) {
            driver = new ChoreographerDriver(frameRunner);
        }
        return driver;
    }

    public void removeCallback(final FrameTask frameTask) {
        callbackTimes.remove(frameTask);
        final int index = callbacks.indexOf(frameTask);
        if (index >= 0) {
            // Nulls the slot instead of removing it, so a removal made from inside onFrame does
            // not shift the list that doFrame2 is walking.
            callbacks.set(index, null);
            needsCompaction = true;
        }
    }

    class FrameRunner {
        void run() {
            lastFrameTime = SystemClock.uptimeMillis();
            doFrame2(lastFrameTime);
            // Re-posts only while entries remain after compaction, so the frame loop stops once
            // every task has been removed.
            if (callbacks.size() > 0) {
                ensureDriver().schedule();
            }
        }
    }

    abstract static class FrameDriver
    {
        public final FrameRunner runner;

        public FrameDriver(FrameRunner runner) {
            this.runner = runner;
        }

        abstract void schedule();
    }

    private static class ChoreographerDriver extends FrameDriver {
            public final Choreographer choreographer;
            public final Choreographer.FrameCallback frameCallback;

        public ChoreographerDriver(final FrameRunner frameRunner) {
            super(frameRunner);
            choreographer = Choreographer.getInstance();
            frameCallback = (Choreographer.FrameCallback)new Choreographer.FrameCallback() {
                @Override
                public void doFrame(final long frameTimeNanos) {
                    runner.run();
                }
            };
        }

        @Override
        void schedule() {
            choreographer.postFrameCallback(frameCallback);
        }
    }
    interface FrameTask
    {
        boolean onFrame(final long frameTime);
    }
}
