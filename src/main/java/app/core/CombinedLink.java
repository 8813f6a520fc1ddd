package app.core;

/**
 * Combines ByteSized and Sink and declares nothing of its own.
 */
public interface CombinedLink extends ByteSized, Sink {
}
