package app.core;

import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.pcloud.PCloudConnection;
import com.cylenex.pcloud.PCloudLogin;

public final class PCloudAccount extends CloudAccount {
    public static final Companion Companion = new Companion((Vn) null);

    @JsonField("accountId")
    @Persisted
    public String accountId;

    @JsonField("apiServer")
    @Persisted
    public String apiServer;

    @JsonField("userEmail")
    @Persisted
    public String userEmail;

    @JsonField("totalQuota")
    @Persisted
    public long totalQuota;

    @JsonField("usedQuota")
    @Persisted
    public long usedQuota;

    @JsonField("accessToken")
    @Persisted
    public String accessToken;

    /**
     * Same value as PCloudAccountType.accountType; both read "pCloud".
     */
    @JsonField("accountType")
    @Persisted
    public final String accountType = "pCloud";

    public final String displayName = "pCloud";
    public final int connectionLimit;
    public String refreshToken;
    public final RM connectionLazy;

    public PCloudAccount() {
        // This field holds the label string resource id and is what getProviderId returns.
        this.connectionLimit = StringIds.pcloud_label;
        // The connection is created on first use
        this.connectionLazy = kotlin.a.a(() -> PCloudAccount.createConnection(PCloudAccount.this));
    }

    public static final PCloudConnection createConnection(PCloudAccount account) {
        return new PCloudConnection(account);
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getApiServer() {
        return this.apiServer;
    }

    @Override
    public PCloudConnection createSettings() {
        return (PCloudConnection)this.connectionLazy.getValue();
    }

    /**
     * Saves only once an account id exists. Before that, the new tokens stay in memory only.
     */
    public final void updateTokens(String accessToken, String apiServer) {
        this.accessToken = accessToken;
        this.apiServer = apiServer;
        if (this.getAccountId() != null) {
            this.save();
        }

    }

    public void setAccountId(String value) {
        this.accountId = value;
    }

    public void setTotalQuota(long value) {
        this.totalQuota = value;
    }

    public void setUsedQuota(long value) {
        this.usedQuota = value;
    }

    public void setUserEmail(String value) {
        this.userEmail = value;
    }

    @Override
    public String getAccountId() {
        return this.accountId;
    }

    @Override
    public String getAccountType() {
        return this.accountType;
    }

    @Override
    public String getTypeName() {
        return this.displayName;
    }

    @Override
    public int getProviderId() {
        return this.connectionLimit;
    }

    @Override
    public long getTotalQuota() {
        return this.totalQuota;
    }

    @Override
    public long getUsedQuota() {
        return this.usedQuota;
    }

    @Override
    public String getDisplayLabel() {
        return this.userEmail;
    }

    @Override
    public String getUsername() {
        return this.refreshToken;
    }

    @Override
    public String toString() {
        // accessToken and refreshToken are left out of this text.
        return "PCloudAccount{accountType='" + this.getAccountType() + "', accountId='" + this.getAccountId() + "', apiServer='" + this.apiServer + "', userEmail='" + this.getDisplayLabel() + "', totalQuota=" + this.getTotalQuota() + ", usedQuota=" + this.getUsedQuota() + "}";
    }

    @Override
    public boolean hasCredentials() {
        // Only the access token counts; refreshToken is not checked.
        return this.accessToken != null;
    }

    @Override
    public void clearAuthToken() {
        // Keeps accountId, userEmail and refreshToken and does not save, so the change stays in
        // memory until a later save.
        this.setTotalQuota(0L);
        this.setUsedQuota(0L);
        this.accessToken = null;
    }

    @Override
    public AuthFlow createLoginFlow(HostActivity activity) {
        gJ.f(activity, "activity");
        return new PCloudLogin(activity, this);
    }

    @Override
    public void signOut() throws AuthRemoteException, NonFatalRemoteException {
        PCloudUser rawAccount = this.createSettings().getRawAccount();
        gJ.c(rawAccount);
        this.setAccountId("pCloud:" + rawAccount.getUserId());
        this.setUserEmail(rawAccount.getEmail());
        this.setTotalQuota(rawAccount.getTotalQuota());
        this.setUsedQuota(rawAccount.getUsedQuota());
        this.save();
        // The event is posted only after the save.
        EventBusHolder.getDefault().post(new RemoteAccountRevokedEvent(this));
    }

    public static final class PCloudAccountType extends AccountFactory {
        public final String accountType = "pCloud";
        public final String displayName = "pCloud";
        public final int labelResId;

        public PCloudAccountType() {
            this.labelResId = StringIds.pcloud_label;
        }

        @Override
        public String getAccountType() {
            return this.accountType;
        }

        @Override
        public String getAccountName() {
            return this.displayName;
        }

        @Override
        public int getLabelResId() {
            return this.labelResId;
        }

        @Override
        public CloudAccount createAccount() {
            // A new account starts with no access token and no account id.
            return new PCloudAccount();
        }
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * The argument is ignored; this only runs the no-argument constructor.
         */
        public Companion(Vn marker) {
            this();
        }
    }
}
