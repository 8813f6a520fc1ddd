/*
 * Callback that reports either a failure exception or a boolean result.
 */
package app.core;

public interface Callback2 {
     void onFailure(Exception e);

     void onResult(boolean success);

}
