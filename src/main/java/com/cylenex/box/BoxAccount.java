/*
 * Holds one Box account's identity, quota, upload limit and authentication string as annotated
 * fields, and hands out the Box-specific connection and authenticator. The connection is built
 * lazily and kept in a transient field, so it is rebuilt after the account is restored.
 * fetchAccountInfo reads the user info over that connection, fills the fields, saves the account
 * and then posts an AccountChangedEvent on the default EventBus. setAuthInfo only saves once an
 * account id exists. The nested factory type creates blank BoxAccount instances under the type
 * name "Box".
 */
package com.cylenex.box;

import android.app.Activity;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.cylenex.autosync.app.AccountChangedEvent;
import com.cylenex.autosync.sync.remote.RemoteAccount;
import com.cylenex.autosync.sync.remote.RemoteAccountFactory;
import com.cylenex.autosync.sync.remote.RemoteAuthenticator;

import org.greenrobot.eventbus.EventBus;

import app.core.Logger2;
import app.core.SerializedName;

public class BoxAccount extends RemoteAccount {

    @SerializedName("accountType")
    private String accountType = "Box";

    @SerializedName("accountId")
    private String accountId;

    @SerializedName("userEmail")
    private String userEmail;

    @SerializedName("userName")
    private String userName;

    @SerializedName("totalQuota")
    private long totalQuota;

    @SerializedName("usedQuota")
    private long usedQuota;

    @SerializedName("maxUploadSize")
    private long maxUploadSize;

    /**
     * Authentication data kept as a string; whether it is null alone decides isConnected, and
     * resetAccount clears it.
     */
    @SerializedName("authInfo")
    private String authInfo;

    /**
     * Transient, so it stays out of the serialized fields; getConnection recreates it on first use
     * after a restore.
     */
    private transient BoxConnection connection;

    public long getMaxUploadSize() {
        return maxUploadSize;
    }

    @Override
    public int getIconResId() {
        return 2131230875;
    }

    @Override
    public String getServiceName() {
        return "Box";
    }

    @Override
    public synchronized BoxConnection getConnection() {
        if (connection == null) {
            connection = new BoxConnection(this);
        }
        return connection;
    }

    @Override
    public RemoteAuthenticator getAuthenticator(Activity activity) {
        return new BoxAuthenticator(activity, this);
    }

    /**
     * Builds a new BoxAuthenticationInfo from the stored string on every call. It returns null
     * when nothing is stored, and also when loading the string throws, which is logged.
     */
    BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        if (authInfo != null) {
            try {
                BoxAuthentication.BoxAuthenticationInfo info = new BoxAuthentication.BoxAuthenticationInfo();
                info.e(authInfo);
                return info;
            } catch (Exception e) {
                Logger2.error("Can't load BoxAuthenticationInfo", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Replaces the stored string with one taken from the given info. Saving is skipped while
     * accountId is still null, before fetchAccountInfo has run, so the value is only held in
     * memory until that method's own save persists it.
     */
    void setAuthInfo(BoxAuthentication.BoxAuthenticationInfo authInfo) {
        this.authInfo = authInfo.q();
        if (this.accountId != null) {
            save();
        }
    }

    @Override
    public void fetchAccountInfo() {
        BoxUserInfo uinfo = getConnection().getUserInfo();
        // The "Box:" prefix is added only in multi-account mode, so a user id of 123 becomes
        // "Box:123" there and "123" otherwise.
        String aid = (RemoteAccountFactory.isMultiAccountMode() ? "Box:" : "") + uinfo.getId();
        this.accountId = aid;
        this.userEmail = uinfo.getEmail();
        this.userName = uinfo.getName();
        this.totalQuota = uinfo.getSpaceAmount();
        this.usedQuota = uinfo.getSpaceUsed();
        this.maxUploadSize = uinfo.getUploadLimit();
        // The account is saved before the event is posted, so listeners reacting to
        // AccountChangedEvent see the stored values.
        save();
        EventBus.getDefault().m(new AccountChangedEvent(this));
    }

    @Override
    public void resetAccount() {
        totalQuota = 0;
        usedQuota = 0;
        maxUploadSize = 0;
        authInfo = null;
    }

    @Override
    public boolean isConnected() {
        return authInfo != null;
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
    public String toString() {
        // The auth string is printed as "<hidden>" rather than its value, so logged accounts do
        // not carry it.
        return "BoxAccount{" +
                "mAccountType='" + accountType + '\'' +
                ", mAccountId='" + accountId + '\'' +
                ", mUserEmail='" + userEmail + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mTotalQuota=" + totalQuota +
                ", mUsedQuota=" + usedQuota +
                ", mMaxUploadSize=" + maxUploadSize +
                ", mAuthInfo=" + (authInfo == null? "null" : "<hidden>") +
                '}';
    }

    /**
     * Factory for the "Box" type; createAccount returns a fresh account holding only the default
     * type and empty fields.
     */
    public static class BoxAccountType extends RemoteAccountFactory {

        @Override
        public String getTypeName() {
            return "Box";
        }

        @Override
        public String getDisplayName() {
            return "Box";
        }

        @Override
        public RemoteAccount createAccount() {
            return new BoxAccount();
        }

        @Override
        public int getIconResource() {
            return 2131230875;
        }
    }
}
