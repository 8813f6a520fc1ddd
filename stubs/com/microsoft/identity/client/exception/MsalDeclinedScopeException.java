// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalDeclinedScopeException: the user granted fewer scopes than asked.
package com.microsoft.identity.client.exception;

import com.microsoft.identity.client.AcquireTokenSilentParameters;

import java.util.List;

public class MsalDeclinedScopeException extends MsalException {
    private final List<String> declinedScopes;
    private final AcquireTokenSilentParameters silentParameters;

    public MsalDeclinedScopeException(List<String> declinedScopes, AcquireTokenSilentParameters silentParameters) {
        super("Declined scopes: " + declinedScopes);
        this.declinedScopes = declinedScopes;
        this.silentParameters = silentParameters;
    }

    public List<String> getDeclinedScopes() {
        return declinedScopes;
    }

    public AcquireTokenSilentParameters getSilentParametersForGrantedScopes() {
        return silentParameters;
    }
}
