package com.cylenex.yandex;

import android.app.Activity;

import com.cylenex.autosync.R;
import com.cylenex.autosync.app.AccountChangedEvent;
import com.cylenex.autosync.sync.remote.RemoteAccount;
import com.cylenex.autosync.sync.remote.RemoteAccountFactory;
import com.cylenex.autosync.sync.remote.RemoteAuthenticator;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.yandex.disk.rest.json.DiskInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import app.core.SerializedName;

/**
 * Saved account state. Fields with SerializedName are persisted by save(). The connection is
 * transient and rebuilt on demand.
 */
public class YandexAccount extends RemoteAccount {

    @SerializedName("accountType")
    private String accountType = "YandexDisk";

    @SerializedName("accountId")
    private String accountId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("userEmail")
    private String userEmail;

    @SerializedName("totalQuota")
    private long totalQuota;

    @SerializedName("usedQuota")
    private long usedQuota;

    @SerializedName("accessToken")
    private String accessToken;

    private transient YandexConnection connection;

    String getAccessToken() {
        return accessToken;
    }

    @Override
    public synchronized YandexConnection getConnection() {
        if (connection == null) {
            connection = new YandexConnection(this);
        }
        return connection;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Saved only once accountId is set by refreshAccountInfo. Before that the token is held in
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
        return totalQuota;
    }

    @Override
    public long getUsedQuota() {
        return usedQuota;
    }

    @Override
    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in just means a token is present. clear() resets it to null.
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
    public void clear() {
        // Id, name and email are kept. Only the quotas and the token are reset.
        totalQuota = usedQuota = 0;
        accessToken = null;
    }

    @Override
    public RemoteAuthenticator createAuthSession(Activity activity) {
        return new YandexAuthenticator(activity, this);
    }

    @Override
    public void refreshAccountInfo() throws RemoteException {
        YandexConnection connection = getConnection();
        Map<String, Object> userInfo = connection.getUserInfo();
        // Nothing changes when user info is unavailable, and disk info is not fetched.
        if (userInfo == null) return;

        // Prefixed with the type, e.g. "YandexDisk:12345".
        accountId = "YandexDisk:" + userInfo.get("id");
        userEmail = (String) userInfo.get("default_email");
        userName = (String) userInfo.get("display_name");

        DiskInfo diskInfo = connection.getDiskInfo2();
        totalQuota = diskInfo.getTotalSpace();
        usedQuota = diskInfo.getUsedSpace();

        // Saved before the event is posted, so listeners see the persisted state.
        save();
        EventBus.d().m(new AccountChangedEvent(this));
    }

    @Override
    public String getName() {
        return "Yandex.Disk";
    }

    @Override
    public int getIconResId() {
        return R.mipmap.yandex_disk;
    }

    public static class Factory extends RemoteAccountFactory {
        @Override
        public RemoteAccount create() {
            return new YandexAccount();
        }

        @Override
        public String getTypeId() {
            return "YandexDisk";
        }

        @Override
        public String getTitle() {
            return "Yandex.Disk";
        }

        @Override
        public int getIconResId() {
            return R.mipmap.yandex_disk;
        }
    }
}
