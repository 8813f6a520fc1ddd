// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalException.
package com.microsoft.identity.client.exception;

/**
 * Has no error code, unlike MSAL's exception, where getErrorCode names the failure.
 */
public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
