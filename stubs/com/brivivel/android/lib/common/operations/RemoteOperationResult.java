package com.brivivel.android.lib.common.operations;

import com.brivivel.android.lib.common.network.CertificateCombinedException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's operation result: success, the HTTP status
 * or the exception, a result code, and the data the operation read.
 */
public class RemoteOperationResult<T> {

    public enum ResultCode {
        OK, UNAUTHORIZED, FORBIDDEN, FILE_NOT_FOUND, CONFLICT, UNHANDLED_HTTP_CODE, CANCELLED,
        SSL_RECOVERABLE_PEER_UNVERIFIED, HOST_NOT_AVAILABLE, TIMEOUT, LOCAL_FILE_NOT_FOUND, UNKNOWN_ERROR
    }

    private boolean success;
    private int httpCode = -1;
    private String httpPhrase;
    private Exception exception;
    private ResultCode code = ResultCode.UNKNOWN_ERROR;
    private ArrayList<Object> data;

    public RemoteOperationResult(ResultCode code) {
        this.code = code;
        this.success = code == ResultCode.OK;
    }

    public RemoteOperationResult(boolean success, HttpMethod method) {
        this.success = success;
        this.httpCode = method.getStatusCode();
        this.httpPhrase = method.getStatusText();
        if (success) {
            code = ResultCode.OK;
        } else if (httpCode == 401) {
            code = ResultCode.UNAUTHORIZED;
        } else if (httpCode == 403) {
            code = ResultCode.FORBIDDEN;
        } else if (httpCode == 404) {
            code = ResultCode.FILE_NOT_FOUND;
        } else if (httpCode == 409) {
            code = ResultCode.CONFLICT;
        } else {
            // Only 401, 403, 404 and 409 get codes of their own here, and every other failing
            // status falls to this one, while the library gives several more statuses their own
            // codes.
            code = ResultCode.UNHANDLED_HTTP_CODE;
        }
    }

    public RemoteOperationResult(Exception e) {
        exception = e;
        // A certificate the user has not accepted may come wrapped in the SSL exceptions.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof CertificateCombinedException) {
                exception = (CertificateCombinedException) t;
                code = ResultCode.SSL_RECOVERABLE_PEER_UNVERIFIED;
                return;
            }
        }
        if (e instanceof OperationCancelledException) {
            code = ResultCode.CANCELLED;
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            code = ResultCode.TIMEOUT;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            code = ResultCode.HOST_NOT_AVAILABLE;
        } else if (e instanceof java.io.FileNotFoundException) {
            code = ResultCode.LOCAL_FILE_NOT_FOUND;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return code == ResultCode.CANCELLED;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getHttpPhrase() {
        return httpPhrase;
    }

    public Exception getException() {
        return exception;
    }

    public ResultCode getCode() {
        return code;
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    public String getLogMessage() {
        if (exception != null) {
            return "Exception: " + exception;
        }
        return "Result " + code + ", HTTP " + httpCode + " " + httpPhrase;
    }
}
