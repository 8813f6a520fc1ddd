package com.microsoft.identity.common.internal.msafederation;

import com.microsoft.identity.common.internal.msafederation.google.GoogleSignInProvider;
import com.microsoft.identity.common.internal.msafederation.google.SignInWithGoogleParameters;

public final class FederatedSignInProviderFactory {
    public static final FederatedSignInProviderFactory INSTANCE = new FederatedSignInProviderFactory();

    private FederatedSignInProviderFactory() {}

    /**
     * Any provider name other than GOOGLE throws IllegalArgumentException.
     */
    public final IFederatedSignInProvider getProvider(FederatedSignInParameters parameters) {

        FederatedSignInProviderName providerName = parameters.getProviderName();
        // Switching on a null provider name throws NullPointerException.
        switch (providerName) {
            case GOOGLE:




                // The cast assumes GOOGLE parameters are SignInWithGoogleParameters; any other
                // type throws ClassCastException.
                return GoogleSignInProvider.Companion.create((SignInWithGoogleParameters) parameters, "YOUR_CLIENT_ID.apps.googleusercontent.com");

            default:
                throw new IllegalArgumentException("Unsupported provider type");
        }
    }
}
