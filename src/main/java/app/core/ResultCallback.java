/*
 * Declares a single callback method that receives a PendingTask.
 */
package app.core;

public interface ResultCallback{
    void onResult(PendingTask task);
}
