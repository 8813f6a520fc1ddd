/*
 * Stores a Box account's identity, quota and serialized authentication info as Gson-exposed
 * fields. One BoxConnection is created lazily from the account and reused through createSettings.
 * fetchAccountInfo uses that connection to load user info, fills the id, email, name, quota and
 * upload limit, then saves and posts an event. Authentication info is kept as JSON text, parsed
 * back on demand, and cleared together with the quota by clearAuthToken. BoxAccountType is the
 * factory that creates empty accounts of this type.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.box.BoxConnection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import org.greenrobot.eventbus.EventBus;

public final class BoxAccount extends RemoteAccount {
    /**
     * Companion with no members, built through the marker constructor with null.
     */
    public static final Companion companion = new Companion(null);

    @SerializedName("accountId")
    @Expose
    public String accountId;

    @SerializedName("accountType")
    @Expose
    public final String accountType = "Box";

    /**
     * Serialized BoxAuthenticationInfo JSON. Null means no credentials, which is what
     * hasCredentials reports.
     */
    @SerializedName("authInfo")
    @Expose
    public String authInfoJson;

    @SerializedName("userEmail")
    @Expose
    public String userEmail;

    @SerializedName("userName")
    @Expose
    public String userName;

    @SerializedName("maxUploadSize")
    @Expose
    public long maxUploadSize;

    @SerializedName("totalQuota")
    @Expose
    public long totalQuota;

    @SerializedName("usedQuota")
    @Expose
    public long usedQuota;

    public final String typeName = "Box";

    public final int providerId = StringIds.box;

    /**
     * Factory for this account type. The label id it returns is the same string resource used as
     * providerId, and createAccount returns a blank account that login and fetchAccountInfo fill
     * in.
     */
    public static final class BoxAccountType extends AccountFactory {
        @Override
        public String getAccountType() {
            return this.accountType;
        }

        @Override
        public int getLabelResId() {
            return this.iconRes;
        }

        @Override
        public String getAccountName() {
            return this.displayName;
        }

        public final String displayName = "Box";
        public final String accountType = "Box";
        public final int iconRes = StringIds.box;

        @Override
        public RemoteAccount createAccount() {
            return new BoxAccount();
        }
    }

    /**
     * Created on the first getValue call and reused afterwards, so every createSettings call
     * returns the same connection.
     */
    public final Lazy connection = kotlin.LazyKt.lazy(() -> createConnection(this));

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final BoxConnection createConnection(BoxAccount account) {
        return new BoxConnection(account);
    }

    public final long getMaxUploadSize() {
        return this.maxUploadSize;
    }

    public void setAccountId(String str) {
        this.accountId = str;
    }

    /**
     * Builds a fresh info object from the stored JSON on each call. Returns null when nothing is
     * stored or parsing fails, and logs the failure without the JSON itself.
     */
    public final BoxAuthentication.BoxAuthenticationInfo parseAuthInfo() {
        if (this.authInfoJson != null) {
            try {
                BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo = new BoxAuthentication.BoxAuthenticationInfo();
                boxAuthenticationInfo.createFromJson(this.authInfoJson);
                return boxAuthenticationInfo;
            } catch (Exception e) {
                FileLogger.error("Can't load BoxAuthenticationInfo {}", "(redacted)", e);
            }
        }
        return null;
    }

    /**
     * Serializes immediately but saves only once the account has an id. Before fetchAccountInfo
     * assigns one, the JSON stays in memory until that method saves.
     */
    public final void setAuthInfo(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
        this.authInfoJson = boxAuthenticationInfo.toJson();
        if (getAccountId() != null) {
            save();
        }
    }

    @Override
    public BoxConnection createSettings() {
        return (BoxConnection) this.connection.getValue();
    }

    public void setTotalQuota(long j) {
        this.totalQuota = j;
    }

    public void setUsedQuota(long j) {
        this.usedQuota = j;
    }

    public void setUserEmail(String str) {
        this.userEmail = str;
    }

    public void setUserName(String str) {
        this.userName = str;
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
        return this.typeName;
    }

    @Override
    public int getProviderId() {
        return this.providerId;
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
        return this.userName;
    }

    @Override
    public String toString() {
        // Prints a placeholder in place of the auth JSON, or null when none is stored.
        return "BoxAccount{accountType='" + getAccountType() + "', accountId='" + getAccountId() + "', userEmail='" + getDisplayLabel() + "', userName='" + getUsername() + "', totalQuota=" + getTotalQuota() + ", usedQuota=" + getUsedQuota() + ", maxUploadSize=" + this.maxUploadSize + ", authInfoJson=" + (this.authInfoJson != null ? "(redacted)" : null) + '}';
    }

    @Override
    public boolean hasCredentials() {
        return this.authInfoJson != null;
    }

    /**
     * Keeps the id, email and name. Nothing is saved here, so the cleared state persists only if
     * the caller saves.
     */
    @Override
    public void clearAuthToken() {
        setTotalQuota(0L);
        setUsedQuota(0L);
        this.maxUploadSize = 0L;
        this.authInfoJson = null;
    }

    @Override
    public AuthFlow createLoginFlow(BaseActivity activity) {
        return new BoxAuthFlow(activity, this);
    }

    /**
     * Needs working credentials, since the user info request goes through the shared connection.
     * If that request throws RemoteException, no field has been changed yet.
     */
    @Override
    public void fetchAccountInfo() throws RemoteException {
        BoxUserInfo ma = createSettings().getUserInfo();
        StringBuilder sb = new StringBuilder();
        // Prefixes the id only when several account factories exist. For example, Box user id
        // 12345 becomes Box:12345, and otherwise stays 12345.
        sb.append(AccountFactory.Companion.hasMultipleFactories() ? "Box:" : "");
        sb.append(ma.getId());
        setAccountId(sb.toString());
        setUserEmail(ma.getLogin());
        setUserName(ma.getName());
        setTotalQuota(ma.getSpaceAmount());
        setUsedQuota(ma.getSpaceUsed());
        this.maxUploadSize = ma.getMaxUploadSize();
        // Saves before posting, so the account is stored with its final id by the time the event
        // is sent.
        save();
        EventBus.getDefault().post(new RemoteAccountRevokedEvent(this));
    }
}
