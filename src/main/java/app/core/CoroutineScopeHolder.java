/*
 * A marker type that joins the app to the coroutine scope interface.
 */
package app.core;

public interface CoroutineScopeHolder extends kotlinx.coroutines.CoroutineScope {
}
