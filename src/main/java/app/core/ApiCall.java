/*
 * Declares a call that can be copied, then executed for an Object result or an
 * ApiError/IOException.
 */
package app.core;

import com.pcloud.sdk.ApiError;

import java.io.IOException;

public interface ApiCall extends Cloneable {
    ApiCall copy();
    Object execute() throws ApiError, IOException;
}
