/*
 * Represents a Yandex.Disk account. Login runs through YandexLoginAction, and a lazily built
 * YandexConnection talks to the service. fetchAccountInfo copies the user's id, name, email and
 * disk quotas into the exposed fields, saves the account and posts an event on the default
 * EventBus. setAccessToken persists the token only once the account has an id, and clearAuthToken
 * drops credentials while keeping the identity.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.yandex.YandexConnection;
import com.cylenex.yandex.YandexLoginAction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yandex.disk.rest.json.DiskInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Saved account state. Fields with SerializedName are persisted by save(). The connection is
 * transient and rebuilt on demand.
 */
public class DiskAccount extends RemoteAccount {

    /**
     * Matches the type string returned by DiskAccountType.getAccountType.
     */
    @SerializedName("accountType") @Expose
    private String accountType = "YandexDisk";

    /**
     * Null until fetchAccountInfo runs; it also decides whether setAccessToken saves.
     */
    @SerializedName("accountId") @Expose
    private String accountId;

    @SerializedName("userName") @Expose
    private String userName;

    @SerializedName("userEmail") @Expose
    private String userEmail;

    @SerializedName("totalQuota") @Expose
    private long totalQuota;

    @SerializedName("usedQuota") @Expose
    private long usedQuota;

    @SerializedName("accessToken") @Expose
    private String accessToken;

    /**
     * Transient and without Expose, so Gson neither writes nor reads it; after loading,
     * createSettings builds a new one.
     */
    private transient YandexConnection connection;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Synchronized so that concurrent callers share one connection per instance instead of each
     * creating one.
     */
    @Override
    public synchronized YandexConnection createSettings() {
        if (connection == null) {
            connection = new YandexConnection(this);
        }
        return connection;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Saved only once accountId is set by fetchAccountInfo. Before that the token is held in
        // memory only.
        if (accountId != null) save();
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getAccountType() {
        return accountType;
    }

    @Override
    public long getTotalQuota() {
        // Zero until account info is fetched, and zero again after clearAuthToken.
        return totalQuota;
    }

    @Override
    public long getUsedQuota() {
        return usedQuota;
    }

    /**
     * The email serves as the label and is null until account info is fetched.
     */
    @Override
    public String getDisplayLabel() {
        return userEmail;
    }

    @Override
    public String getUsername() {
        return userName;
    }

    @Override
    public boolean hasCredentials() {
        // Logged in just means a token is present. clearAuthToken() resets it to null.
        return accessToken != null;
    }

    @Override
    public String toString() {
        // The access token is left out so logged accounts do not expose it.
        return "YandexAccount{" +
                "accountType='" + accountType + '\'' +
                ", accountId='" + accountId + '\'' +
                ", userName='" + userName + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", totalQuota=" + totalQuota +
                ", usedQuota=" + usedQuota +
                '}';
    }

    @Override
    public void clearAuthToken() {
        // Id, name and email are kept. Only the quotas and the token are reset.
        totalQuota = usedQuota = 0;
        accessToken = null;
    }

    @Override
    public AuthFlow createLoginFlow(BaseActivity activity) {
        return new YandexLoginAction(activity, this);
    }

    @Override
    public void fetchAccountInfo() throws RemoteException {
        YandexConnection connection = createSettings();
        Map<String, Object> userInfo = connection.fetchUserInfo();
        // Nothing changes when user info is unavailable, and disk info is not fetched.
        if (userInfo == null) return;

        // Prefixed with the type, e.g. "YandexDisk:12345".
        accountId = "YandexDisk:" + userInfo.get("id");
        // These casts throw ClassCastException if the values are not strings.
        userEmail = (String) userInfo.get("default_email");
        userName = (String) userInfo.get("display_name");

        // If the disk info call throws, the user fields above are already changed in memory but
        // not saved.
        DiskInfo diskInfo = connection.getDiskInfo();
        totalQuota = diskInfo.getTotalSpace();
        usedQuota = diskInfo.getUsedSpace();

        // Saved before the event is posted, so listeners see the persisted state.
        save();
        EventBus.getDefault().post(new RemoteAccountRevokedEvent(this));
    }

    @Override
    public String getTypeName() {
        return "Yandex.Disk";
    }

    @Override
    public int getProviderId() {
        // The provider is identified by the same icon resource that getLabelResId returns.
        return R.mipmap.yandex_disk;
    }

    /**
     * Factory that creates empty accounts of this type; its type string equals the accountType
     * default.
     */
    public static class DiskAccountType extends AccountFactory {
        @Override
        public RemoteAccount createAccount() {
            return new DiskAccount();
        }

        @Override
        public String getAccountType() {
            return "YandexDisk";
        }

        @Override
        public String getAccountName() {
            return "Yandex.Disk";
        }

        @Override
        public int getLabelResId() {
            return R.mipmap.yandex_disk;
        }
    }
}
