// Stand-in for MSAL's com.microsoft.identity.client.IAuthenticationResult: the account and its access token.
package com.microsoft.identity.client;

import java.util.Date;

public interface IAuthenticationResult {
    IAccount getAccount();

    String getAccessToken();

    Date getExpiresOn();
}
