/*
 * Models one pCloud storage account: the Gson-mapped identity, token and quota fields, plus a
 * connection built from this account on first use. updateTokens stores an access token and API
 * server. fetchAccountInfo reads the user record through the connection, fills in the id, email
 * and quotas, saves, and posts an event on the default EventBus. updateTokens saves only once an
 * id exists, so the first save comes from fetchAccountInfo. PCloudAccountType acts as the factory
 * for this type: it gives its names and label resource and creates blank accounts.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.pcloud.PCloudConnection;
import com.cylenex.pcloud.PCloudLogin;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import org.greenrobot.eventbus.EventBus;

public final class PCloudAccount extends RemoteAccount {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @SerializedName("accountId")
    @Expose
    public String accountId;

    @SerializedName("apiServer")
    @Expose
    public String apiServer;

    @SerializedName("userEmail")
    @Expose
    public String userEmail;

    @SerializedName("totalQuota")
    @Expose
    public long totalQuota;

    @SerializedName("usedQuota")
    @Expose
    public long usedQuota;

    @SerializedName("accessToken")
    @Expose
    public String accessToken;

    /**
     * Fixed "pCloud" tag that is written out with the other exposed fields; getAccountType returns
     * it.
     */
    @SerializedName("accountType")
    @Expose
    public final String accountType = "pCloud";

    public final String displayName = "pCloud";
    public final int connectionLimit;
    /**
     * Has no Gson annotations, unlike the fields above. getUsername returns it, and nothing in
     * this class assigns it.
     */
    public String refreshToken;
    /**
     * Kotlin Lazy that wraps the PCloudConnection; createSettings casts its value and returns it.
     */
    public final Lazy connectionLazy;

    public PCloudAccount() {
        // Holds the pCloud label string resource id, which getProviderId returns.
        this.connectionLimit = StringIds.pcloud_label;
        // The connection is created on first use
        this.connectionLazy = kotlin.LazyKt.lazy(() -> PCloudAccount.createConnection(PCloudAccount.this));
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
        // Every call returns the connection made on the first call, because the Lazy caches its
        // value.
        return (PCloudConnection)this.connectionLazy.getValue();
    }

    public final void updateTokens(String accessToken, String apiServer) {
        this.accessToken = accessToken;
        this.apiServer = apiServer;
        // Saves only once fetchAccountInfo has set an account id. Before that, the new tokens are
        // held in memory only.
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
        // Shows the identity, server and quota fields but neither token.
        return "PCloudAccount{accountType='" + this.getAccountType() + "', accountId='" + this.getAccountId() + "', apiServer='" + this.apiServer + "', userEmail='" + this.getDisplayLabel() + "', totalQuota=" + this.getTotalQuota() + ", usedQuota=" + this.getUsedQuota() + "}";
    }

    @Override
    public boolean hasCredentials() {
        // Only the access token is checked; a missing refresh token or account id does not change
        // the result.
        return this.accessToken != null;
    }

    @Override
    public void clearAuthToken() {
        // Zeroes both quotas and drops the access token, so hasCredentials becomes false. The id,
        // server and email stay as they are, and nothing is saved here.
        this.setTotalQuota(0L);
        this.setUsedQuota(0L);
        this.accessToken = null;
    }

    @Override
    public AuthFlow createLoginFlow(BaseActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        return new PCloudLogin(activity, this);
    }

    @Override
    public void fetchAccountInfo() throws AuthRemoteException, NonFatalRemoteException {
        PCloudUser rawAccount = this.createSettings().getRawAccount();
        // Throws NullPointerException if the connection returns no user record, before any field
        // is changed.
        Intrinsics.checkNotNull(rawAccount);
        // The id is prefixed with the type, so user id 42 becomes "pCloud:42". Setting it also
        // makes updateTokens start saving.
        this.setAccountId("pCloud:" + rawAccount.getUserId());
        this.setUserEmail(rawAccount.getEmail());
        this.setTotalQuota(rawAccount.getTotalQuota());
        this.setUsedQuota(rawAccount.getUsedQuota());
        this.save();
        // Posted after save, with this account as the payload.
        EventBus.getDefault().post(new RemoteAccountRevokedEvent(this));
    }

    /**
     * Factory for the pCloud type: it gives the type and display names and the label resource, and
     * createAccount returns a new blank account.
     */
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
        public RemoteAccount createAccount() {
            return new PCloudAccount();
        }
    }

    /**
     * Has no members besides its constructors; the marker overload only delegates to the
     * no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
