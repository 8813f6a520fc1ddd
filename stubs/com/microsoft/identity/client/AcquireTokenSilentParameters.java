// Stand-in for MSAL's com.microsoft.identity.client.AcquireTokenSilentParameters: what a silent token request asks for.
package com.microsoft.identity.client;

import java.util.List;

public class AcquireTokenSilentParameters {
    final List<String> scopes;
    final IAccount account;
    final String authority;
    final boolean forceRefresh;

    AcquireTokenSilentParameters(Builder b) {
        scopes = b.scopes;
        account = b.account;
        authority = b.authority;
        forceRefresh = b.forceRefresh;
    }

    public static class Builder {
        private List<String> scopes;
        private IAccount account;
        private String authority;
        private boolean forceRefresh;

        public Builder withScopes(List<String> scopes) { this.scopes = scopes; return this; }

        public Builder forAccount(IAccount account) { this.account = account; return this; }

        public Builder fromAuthority(String authority) { this.authority = authority; return this; }

        public Builder forceRefresh(boolean forceRefresh) { this.forceRefresh = forceRefresh; return this; }

        public AcquireTokenSilentParameters build() { return new AcquireTokenSilentParameters(this); }
    }
}
