// Stand-in for MSAL's com.microsoft.identity.client.AcquireTokenParameters: what an interactive sign-in asks for.
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public class AcquireTokenParameters {
    final Activity activity;
    final List<String> scopes;
    final String loginHint;
    final AuthenticationCallback callback;

    AcquireTokenParameters(Builder b) {
        activity = b.activity;
        scopes = b.scopes;
        loginHint = b.loginHint;
        callback = b.callback;
    }

    public static class Builder {
        private Activity activity;
        private List<String> scopes;
        private String loginHint;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) { this.activity = activity; return this; }

        public Builder withScopes(List<String> scopes) { this.scopes = scopes; return this; }

        public Builder withLoginHint(String loginHint) { this.loginHint = loginHint; return this; }

        public Builder withCallback(AuthenticationCallback callback) { this.callback = callback; return this; }

        public AcquireTokenParameters build() { return new AcquireTokenParameters(this); }
    }
}
