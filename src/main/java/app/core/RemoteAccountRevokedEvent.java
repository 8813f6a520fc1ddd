/*
 * Immutable event that carries one RemoteAccount, set at construction and read back through
 * getAccount.
 */
package app.core;

/**
 * Posted after an account's details were fetched and saved, or after its access was revoked.
 */
public final class RemoteAccountRevokedEvent {
    private final RemoteAccount account;

    public RemoteAccountRevokedEvent(RemoteAccount account) {
        this.account = account;
    }

    public RemoteAccount getAccount() {
        return account;
    }
}
