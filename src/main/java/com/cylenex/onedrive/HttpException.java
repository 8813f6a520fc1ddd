/*
 * Turns an OkHttp or Retrofit response into an IOException whose message is the status code and
 * reason phrase, or a fixed server-busy text for status 429. For an unsuccessful response, each
 * constructor also reads the error body and logs the code, reason, headers and body. If reading
 * the body fails, that failure is logged and the body is logged as null. The Companion holder has
 * no members.
 */
package com.cylenex.onedrive;

import java.io.IOException;

import okhttp3.Response;
import app.core.FileLogger;
import okhttp3.ResponseBody;

public final class HttpException extends IOException {
   public static final HttpException.Companion Companion = new HttpException.Companion();
   private static final String SERVER_BUSY = "Server too busy, try again later";

   public HttpException(Response response) {
      // For example, a 404 with reason Not Found gives the message "404 Not Found"; a 429 ignores
      // its reason phrase.
      super(response.code() == 429 ? SERVER_BUSY : response.code() + " " + response.message());
      // A successful response still gets a message, but nothing is logged and its body is left
      // unread.
      if (response.isSuccessful()) {
         return;
      }

      String body;
      try {
         ResponseBody responseBody = response.body();
         // string() consumes the OkHttp body, so callers can't read it again after this exception
         // is built.
         body = responseBody.string();
      } catch (Exception e) {
         FileLogger.error("Can't read http error body", e);
         body = null;
      }

      FileLogger.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.headers(), body);
   }

   public HttpException(retrofit2.Response<?> response) {
      super(response.code() == 429 ? SERVER_BUSY : response.code() + " " + response.message());
      if (response.isSuccessful()) {
         return;
      }

      String body;
      try {
         ResponseBody responseBody = response.errorBody();
         body = responseBody.string();
      } catch (Exception e) {
         FileLogger.error("Can't read http error body", e);
         body = null;
      }

      FileLogger.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.headers(), body);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
