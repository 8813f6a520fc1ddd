/*
 * Marker interface that adds no members to okio's Sink.
 */
package app.core;

import okio.Sink;

public interface CombinedLink extends Sink {
}
