/*
 * Immutable value holding one account's identity, storage quota, namespace ids and home folder;
 * every field is set once in the constructor and read back through plain getters.
 */
package app.core;

/**
 * Account details as Dropbox reports them: identity, quota, namespaces and the home folder.
 */
public final class AccountDetails {
    private final String accountId;
    private final String name;
    private final String email;
    /**
     * Both quota figures are kept exactly as passed; nothing here checks that used is at most
     * total or that either is non-negative.
     */
    private final long totalQuota;
    private final long usedQuota;
    /**
     * Root and home namespace ids are stored separately and passed through unchanged; no method
     * here compares or combines them.
     */
    private final String rootNamespaceId;
    private final String homeNamespaceId;
    private final String homePath;

    public AccountDetails(String accountId, String name, String email, long totalQuota, long usedQuota,
                          String rootNamespaceId, String homeNamespaceId, String homePath) {
        this.accountId = accountId;
        this.name = name;
        this.email = email;
        this.totalQuota = totalQuota;
        this.usedQuota = usedQuota;
        this.rootNamespaceId = rootNamespaceId;
        this.homeNamespaceId = homeNamespaceId;
        this.homePath = homePath;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public long getTotalQuota() {
        return totalQuota;
    }

    public long getUsedQuota() {
        return usedQuota;
    }

    public String getRootNamespaceId() {
        return rootNamespaceId;
    }

    public String getHomeNamespaceId() {
        return homeNamespaceId;
    }

    public String getHomePath() {
        return homePath;
    }
}
