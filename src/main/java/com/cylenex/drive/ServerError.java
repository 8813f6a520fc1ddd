/*
 * Maps a JSON error body onto the fields of ServerError using Gson. A response may wrap the real
 * error in a nested "error" object of the same type, and Parser.parse picks whichever level
 * carries a usable code. toDisplayString then turns the chosen object into text for the user.
 */
package com.cylenex.drive;

import java.util.Arrays;

import com.google.gson.GsonBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.StringCompanionObject;

public final class ServerError {
    /**
     * Shared stateless parser, so callers need no instance of ServerError to parse a response.
     */
    public static final Parser parser = new Parser(null);
    @SerializedName("code")
    private int code;
    @SerializedName("error")
    private ServerError error;
    @SerializedName("errors")
    private ErrorDetail[] errors;
    @SerializedName("message")
    private String message;

    public static final class ErrorDetail {
        @SerializedName("domain")
        private String domain;
        @SerializedName("message")
        private String message;
        @SerializedName("reason")
        private String reason;

        public final String getReason() {
            return this.reason;
        }

        public final String getDomain() {
            return this.domain;
        }
    }

    public static final class Parser {
        private Parser() {
        }

        public /* synthetic */ Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Prefers the nested error when its code is above zero, then the top level when its code
         * is above zero and it has a message; otherwise it returns null. For example,
         * {"code":404,"message":"Not found"} returns the top-level object, while {"code":404}
         * returns null because the message is missing. Bad JSON or any other exception is logged
         * with the raw response and also gives null.
         */
        public final ServerError parse(String serverResponse) {
            try {
                GsonBuilder context = new GsonBuilder();
                ServerError errorResponse = (ServerError) context.create().fromJson(serverResponse, ServerError.class);
                if ((errorResponse != null ? errorResponse.getError() : null) != null) {
                    ServerError error = errorResponse.getError();
                    Intrinsics.checkNotNull(error);
                    if (error.getCode() > 0) {
                        return errorResponse.getError();
                    }
                }
                if (errorResponse != null && errorResponse.getCode() > 0 && errorResponse.getMessage() != null) {
                    return errorResponse;
                }
                return null;
            } catch (Exception e) {
                FileLogger.error("Can't parse server error response: {}", serverResponse);
                return null;
            }
        }
    }

    public final int getCode() {
        return this.code;
    }

    public final ServerError getError() {
        return this.error;
    }

    public final ErrorDetail[] getErrors() {
        return this.errors;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Formats as "message (code)", for example "Not found (404)"; a null message prints as "null"
     * through String.format.
     */
    public final String toDisplayString() {
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        String format = String.format("%s (%s)", Arrays.copyOf(new Object[]{this.message, Integer.valueOf(this.code)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }
}
