/*
 * Posts tasks to run now or after a delay.
 */
package app.core;

public interface TaskScheduler {
    void post(Runnable task);

    void postDelayed(long delay, Runnable task);
}
