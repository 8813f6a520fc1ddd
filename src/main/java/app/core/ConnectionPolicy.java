/*
 * The check is live: it asks for the account count on every call and caches nothing.
 */
package app.core;

/**
 * Whether a new folder pair may be added: it needs a connected account.
 */
public final class ConnectionPolicy {
    private ConnectionPolicy() {}

    public static boolean isAllowed() {
        return RemoteAccount.count() > 0;
    }
}
