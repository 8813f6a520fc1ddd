/*
 * Holds a MEGA user's identity, quota and session key, and builds MEGA connections and login
 * handlers for that user. A factory creates blank instances, and login stores a session key
 * through setSessionKey. refreshAccount then pulls user details over the lazily created
 * connection, sets the account id, hands the state to saveAccount and posts an
 * AccountChangedEvent. The connection field is transient and is rebuilt on first use. clearSession
 * drops the key and quotas but keeps the id and names.
 */
package com.cylenex.mega;

import android.app.Activity;
import android.text.TextUtils;

import com.cylenex.autosync.app.AccountChangedEvent;
import com.cylenex.autosync.sync.remote.RemoteAccount;
import com.cylenex.autosync.sync.remote.RemoteAccountFactory;
import com.cylenex.autosync.sync.remote.RemoteAuthenticator;

import org.greenrobot.eventbus.EventBus;

import app.core.og;

public class MegaAccount extends RemoteAccount {

    /**
     * Factory for blank MEGA accounts; the type string it reports matches the default of
     * accountType and the account's getTypeName.
     */
    public static class MegaAccountFactory extends RemoteAccountFactory {
        @Override
        public RemoteAccount createAccount() {
            return new MegaAccount();
        }

        @Override
        public String getAccountType() {
            return "MEGA";
        }

        @Override
        public String getDisplayName() {
            return "MEGA";
        }

        @Override
        public int getIconRes() {
            return R.drawable.logo_mega;
        }
    }

    @og("accountType")
    private String accountType = "MEGA";

    @og("accountId")
    private String accountId;

    @og("userEmail")
    private String userEmail;

    @og("userFirstName")
    private String userFirstName;

    @og("userLastName")
    private String userLastName;

    @og("totalQuota")
    private long totalQuota;

    @og("usedQuota")
    private long usedQuota;

    @og("sessionKey")
    private String sessionKey;

    /**
     * Transient, so Java serialization skips it; getConnection creates it on first call.
     */
    private transient MegaConnection connection;

    /**
     * Synchronized so that concurrent first calls share one connection instead of each creating
     * its own.
     */
    @Override
    public synchronized MegaConnection getConnection() {
        if (connection == null)
            connection = new MegaConnection(this);
        return connection;
    }

    String getSessionKey() {
        return sessionKey;
    }

    void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
        // Until refreshAccount sets an id, the key is only held in memory; once an id exists, each
        // new key is saved at once.
        if (accountId != null)
            saveAccount();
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
        // Joins whichever name parts are non-empty: Ann and null give Ann, null and Lee give Lee,
        // and Ann and Lee give Ann Lee. With both empty it returns userLastName as is, which may
        // be null.
        return TextUtils.isEmpty(userFirstName)
                ? userLastName
                : TextUtils.isEmpty(userLastName)
                    ? userFirstName
                    : userFirstName + " " + userLastName;
    }

    @Override
    public boolean isLoggedIn() {
        return sessionKey != null;
    }

    @Override
    public String toString() {
        // sessionKey is left out of this string.
        return "MegaAccount{" +
                "mAccountType='" + accountType + '\'' +
                ", mAccountId='" + accountId + '\'' +
                ", mUserEmail='" + userEmail + '\'' +
                ", mUserFirstName='" + userFirstName + '\'' +
                ", mUserLastName='" + userLastName + '\'' +
                ", mTotalQuota=" + totalQuota +
                ", mUsedQuota=" + usedQuota +
                '}';
    }

    @Override
    public void clearSession() {
        // With the key dropped, isLoggedIn turns false, but the id, email and names stay on the
        // account.
        totalQuota = 0;
        usedQuota = 0;
        sessionKey = null;
    }

    @Override
    public RemoteAuthenticator createAuthHandler(Activity activity) {
        return new MegaAuthHandler(activity, this);
    }

    @Override
    public void refreshAccount() {
        MegaUserInfo user = getConnection().getUserInfo();
        // With unique ids the id is the prefix plus the user handle, so handle abc gives MEGA:abc.
        // Otherwise the email is the id, so two accounts with one email get the same id.
        if (RemoteAccountFactory.useUniqueAccountIds()) {
            accountId = "MEGA:" + user.handle;
        } else {
            accountId = user.email;
        }

        userEmail = user.email;
        userFirstName = user.firstName;
        userLastName = user.lastName;
        totalQuota = user.totalQuota;
        usedQuota = user.usedQuota;
        // All fields are set before saving and the event is posted last, so listeners receive the
        // account already updated.
        saveAccount();

        EventBus.getDefault().post(new AccountChangedEvent(this));
    }

    @Override
    public int getIconRes() {
        return R.drawable.logo_mega;
    }

    @Override
    public String getTypeName() {
        return "MEGA";
    }
}
