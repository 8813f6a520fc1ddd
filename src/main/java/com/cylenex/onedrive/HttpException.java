package com.cylenex.onedrive;

import java.io.IOException;

import app.core.ApiResponse;
import app.core.HttpResponse;
import app.core.Logger;
import app.core.ResponseBody;

public final class HttpException extends IOException {
   public static final HttpException.Companion Companion = new HttpException.Companion();
   private static final String SERVER_BUSY = "Server too busy, try again later";

   public HttpException(HttpResponse response) {
      // HTTP 429 gets a fixed retry-later message instead of code plus status text.
      super(response.code() == 429 ? SERVER_BUSY : response.code() + " " + response.message());
      // Successful responses stop here: nothing is read or logged.
      if (response.isSuccessful()) {
         return;
      }

      String body;
      try {
         ResponseBody responseBody = response.body();
         body = responseBody.string();
      } catch (Exception e) {
         Logger.error("Can't read http error body", e);
         body = null;
      }

      Logger.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.headers(), body);
   }

   public HttpException(ApiResponse<?> response) {
      super(response.code() == 429 ? SERVER_BUSY : response.code() + " " + response.message());
      if (response.isSuccessful()) {
         return;
      }

      String body;
      try {
         // For this response type the error payload comes from errorBody, not body.
         ResponseBody responseBody = response.errorBody();
         body = responseBody.string();
      } catch (Exception e) {
         Logger.error("Can't read http error body", e);
         body = null;
      }

      Logger.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.headers(), body);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
