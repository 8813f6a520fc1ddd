package com.microsoft.identity.common.internal.msafederation;

/**
 * The provider name is fixed at construction and cannot be changed afterwards.
 */
public abstract class FederatedCredential {
    private final FederatedSignInProviderName federatedSignInProviderName;

    public FederatedCredential(FederatedSignInProviderName federatedSignInProviderName) {
        this.federatedSignInProviderName = federatedSignInProviderName;
    }

    /**
     * Final, so subclasses cannot override it.
     */
    public final FederatedSignInProviderName getFederatedSignInProviderName() {
        return federatedSignInProviderName;
    }
}
