/*
 * A callback receiving either a BaseException error or a result object.
 */
package app.core;

import com.microsoft.identity.common.java.exception.BaseException;

public interface ResultCallback2 {
    void onError(BaseException exception);

    void onResult(Object result);
}
