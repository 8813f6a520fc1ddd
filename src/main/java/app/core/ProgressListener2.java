package app.core;

/**
 * The progress listener the remote clients take; see ProgressListener.
 */
public interface ProgressListener2 extends ProgressListener {
}
