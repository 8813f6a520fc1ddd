/*
 * Waits on a Future and turns every failure into an exception built by the given ExceptionWrapper.
 * The wrapped exception is rethrown unchecked, so callers declare nothing.
 */
package app.core;

import com.hierynomus.protocol.commons.concurrent.ExceptionWrapper;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class FutureUtils {
    public static final Object getWithTimeout(Future future, long timeout, TimeUnit unit, ExceptionWrapper exceptionMapper) {
        try {
            try {
                // Runtime failures such as cancellation bypass the inner handlers, and the outer
                // catch rethrows them unchanged.
                return future.get(timeout, unit);
            }
            catch (InterruptedException interruptedException) {
                // Restores the interrupt flag before wrapping, so callers up the stack still see
                // the interruption.
                Thread.currentThread().interrupt();
                throw exceptionMapper.wrap(interruptedException);
            }
            catch (ExecutionException | TimeoutException throwable) {
                throw exceptionMapper.wrap(throwable);
            }
        }
        catch (Throwable thrown) {
            // Rethrows the wrapped exception as-is even when it is checked.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same handling as getWithTimeout but waits with no limit, so no TimeoutException can arise.
     */
    public static final Object getOrThrow(Future future, ExceptionWrapper exceptionMapper) {
        try {
            try {
                return future.get();
            }
            catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                throw exceptionMapper.wrap(interruptedException);
            }
            catch (ExecutionException throwable) {
                throw exceptionMapper.wrap(throwable);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast failure occurs; the RuntimeException
        // return type lets callers write throw.
        throw (T) thrown;
    }
}
