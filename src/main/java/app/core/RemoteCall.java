/*
 * Cloneable call abstraction that can run synchronously through execute or asynchronously through
 * enqueue, can be cancelled, and exposes its HTTP request.
 */
package app.core;

import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import okhttp3.Request;
import retrofit2.Callback;
import retrofit2.Response;

public interface RemoteCall<T> extends Cloneable {
  RemoteCall clone();

  void enqueue(Callback callback);

  void cancel();

  /**
   * Declares the JSON, stream and network exceptions a synchronous call may throw.
   */
  Response execute() throws MalformedJsonException, EOFException, MalformedURLException, UnknownHostException;

  boolean isCanceled();

  Request request();
}
