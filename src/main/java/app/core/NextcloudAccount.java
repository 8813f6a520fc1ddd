/*
 * Models a remote sync account for a file server, whose fields Gson reads and writes through its
 * annotations and which is used through the RemoteAccount overrides. One class covers two server
 * flavours: the ownCloud flag changes the type name and the provider string id, while accountType
 * stays fixed. Network work goes through a NextcloudConnection that is built lazily on the first
 * createSettings call and then reused. fetchAccountInfo refreshes through that connection and then
 * persists with save. Two nested AccountFactory types create accounts, and only OwnCloudType sets
 * the flag.
 */
package app.core;

import com.cylenex.autosync.app.BaseActivity;

import android.net.Uri;

import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.nextcloud.NextcloudConnection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public final class NextcloudAccount extends RemoteAccount {
  public static final Companion Companion = new Companion(null);
  
  /**
   * Always "Nextcloud", even for accounts made by OwnCloudType; the flavour is held in the
   * ownCloud field instead.
   */
  @SerializedName("accountType")
  @Expose
  public final String accountType;
  
  @SerializedName("accountId")
  @Expose
  public String accountId;
  
  @SerializedName("serverUrl")
  @Expose
  public String serverUrl;
  
  @SerializedName("totalQuota")
  @Expose
  public long totalQuota;
  
  @SerializedName("usedQuota")
  @Expose
  public long usedQuota;
  
  @SerializedName("userEmail")
  @Expose
  public String userEmail;
  
  @SerializedName("userId")
  @Expose
  public String userId;
  
  @SerializedName("userName")
  @Expose
  public String userName;
  
  /**
   * clearAuthToken sets this to null, and hasCredentials requires it to be non-null.
   */
  @SerializedName("authToken")
  @Expose
  public String authToken;
  
  @SerializedName("ownCloud")
  @Expose
  public boolean ownCloud;
  
  /**
   * Always true, and isEnabled returns it.
   */
  public final boolean supportsSyncAll = true;
  
  public final Lazy lazyConnection;
  
  public NextcloudAccount() {
    this.accountType = "Nextcloud";
    // Kotlin's lazy uses synchronized mode by default, so concurrent first calls still build only
    // one connection.
    this.lazyConnection = kotlin.LazyKt.lazy(() -> createConnection(this));
  }
  
  public static final NextcloudConnection createConnection(NextcloudAccount account) {
    return new NextcloudConnection(account);
  }
  
  @Override
  public String getAccountId() {
    return this.accountId;
  }
  
  public void setAccountId(String paramString) {
    this.accountId = paramString;
  }
  
  @Override
  public String getAccountType() {
    return this.accountType;
  }
  
  @Override
  public String getTypeName() {
    if (this.ownCloud)
      return "ownCloud"; 
    return "Nextcloud";
  }
  
  @Override
  public String getShortName() {
    // Gives the host only, without the port, unlike getDisplayName, which uses the full authority.
    return Uri.parse(getBaseUrl()).getHost();
  }
  
  @Override
  public String getBaseUrl() {
    return this.serverUrl;
  }
  
  public void setServerUrl(String paramString) {
    this.serverUrl = paramString;
  }
  
  @Override
  public boolean isEnabled() {
    return this.supportsSyncAll;
  }
  
  // falls back to the user name when no user id is set
  public final String getUserId() {
    String str = this.userId;
    if (str != null)
      return str; 
    return getUsername();
  }
  
  public final void setUserId(String paramString) {
    this.userId = paramString;
  }
  
  @Override
  public long getTotalQuota() {
    return this.totalQuota;
  }
  
  public void setTotalQuota(long paramLong) {
    this.totalQuota = paramLong;
  }
  
  @Override
  public long getUsedQuota() {
    return this.usedQuota;
  }
  
  public void setUsedQuota(long paramLong) {
    this.usedQuota = paramLong;
  }
  
  @Override
  public String getDisplayLabel() {
    return this.userEmail;
  }
  
  public void setUserEmail(String paramString) {
    this.userEmail = paramString;
  }
  
  @Override
  public String getUsername() {
    return this.userName;
  }
  
  public void setUserName(String paramString) {
    this.userName = paramString;
  }
  
  @Override
  public boolean hasCredentials() {
    // Checks the user name, not getUserId, together with the token; both must be non-null.
    if (getUsername() == null || getAuthToken() == null)
      return false; 
    return true;
  }
  
  public final String getAuthToken() {
    return this.authToken;
  }
  
  public final void setAuthToken(String paramString) {
    this.authToken = paramString;
  }
  
  public static final void setOwnCloud(NextcloudAccount account, boolean paramBoolean) {
    account.ownCloud = paramBoolean;
  }
  
  @Override
  public String getDisplayName() {
    String str = Uri.parse(getBaseUrl()).getAuthority();
    // The authority keeps any explicit port, so a server on port 8443 gives user@host:8443, and a
    // null user name becomes the text "null".
    return getUsername() + '@' + str;
  }
  
  @Override
  public int getProviderId() {
    int i;
    if (this.ownCloud) {
      i = StringIds.ownCloud;
    } else {
      i = StringIds.nextcloud;
    } 
    return i;
  }
  
  @Override
  public boolean isAvailable() {
    Uri uri = Uri.parse(getBaseUrl());
    String str = uri.getHost();
    // A URL without a host, such as a bare relative path, is reported unavailable without any
    // network check.
    if (str == null)
      return false; 
    // Uri.getPort returns -1 when the URL has no port, so the default comes from the scheme:
    // "https" in any letter case gives 443, and anything else, including a missing scheme, gives
    // 80.
    int port = uri.getPort() > 0 ? uri.getPort() : kotlin.text.StringsKt.equals("https", uri.getScheme(), true) ? 443 : 80;
    return PortChecker.INSTANCE.isReachable(str, port);
  }
  
  @Override
  public void clearAuthToken() {
    setAuthToken((String)null);
  }
  
  @Override
  public NextcloudConnection createSettings() {
    // Returns the same connection object on every call, because the lazy holder caches it.
    return (NextcloudConnection) this.lazyConnection.getValue();
  }
  
  @Override
  public AuthFlow createLoginFlow(BaseActivity paramHostActivity) {
    // Throws if the host activity is null, before the login task is created.
    Intrinsics.checkNotNullParameter(paramHostActivity, "activity");
    return new NextcloudLoginTask(paramHostActivity, this);
  }
  
  @Override
  public boolean supportsSmartChangeDetection() {
    return true;
  }
  
  @Override
  public void fetchAccountInfo() throws AuthRemoteException, NonFatalRemoteException {
    // If refreshAccount throws, save is skipped and the exception passes to the caller.
    createSettings().refreshAccount();
    save();
  }
  
  /**
   * Holds no members beyond its constructors; the marker overload only delegates to the
   * no-argument one.
   */
  public static final class Companion {
    public Companion() {}
    
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
  
  /**
   * Factory for the default flavour; its label id matches what getProviderId returns when the flag
   * is off.
   */
  public static final class NextcloudType extends AccountFactory {
    public final String serverTypeName = "Nextcloud";
    
    public final String accountTypeName = "Nextcloud";
    
    public final int typeLabelResId = StringIds.nextcloud;
    
    public NextcloudType() {}
    
    @Override
    public String getAccountType() {
      return this.accountTypeName;
    }
    
    @Override
    public String getAccountName() {
      return this.serverTypeName;
    }
    
    @Override
    public int getLabelResId() {
      return this.typeLabelResId;
    }
    
    @Override
    public RemoteAccount createAccount() {
      return new NextcloudAccount();
    }
  }
  
  public static final class OwnCloudType extends AccountFactory {
    public final String serverTypeName = "ownCloud";
    
    public final String accountTypeName = "ownCloud";
    
    public final int typeLabelResId = StringIds.ownCloud;
    
    public OwnCloudType() {}
    
    @Override
    public String getAccountType() {
      return this.accountTypeName;
    }
    
    @Override
    public String getAccountName() {
      return this.serverTypeName;
    }
    
    @Override
    public int getLabelResId() {
      return this.typeLabelResId;
    }
    
    @Override
    public RemoteAccount createAccount() {
      NextcloudAccount nextcloudAccount = new NextcloudAccount();
      // Setting the flag is the only difference from the account that NextcloudType makes, and it
      // switches getTypeName and getProviderId to the ownCloud values.
      NextcloudAccount.setOwnCloud(nextcloudAccount, true);
      return nextcloudAccount;
    }
  }
}
