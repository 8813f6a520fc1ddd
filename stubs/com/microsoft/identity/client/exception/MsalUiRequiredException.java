// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalUiRequiredException: silent sign-in is not possible.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {
    public MsalUiRequiredException(String message) {
        super(message);
    }
}
