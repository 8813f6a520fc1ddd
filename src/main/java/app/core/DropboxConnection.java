/*
 * Connects the sync engine to a Dropbox account through the Dropbox SDK, turning app remote paths
 * into SDK paths and SDK failures into RemoteException. One DbxClientV2 is built lazily from the
 * account's tokens and reused, and getClientFor points it at the root namespace for team paths.
 * When SyncState enables the remote entry cache, prepareSync opens the cache and fills it through
 * getUsedQuota, listFiles and findFile read from it, removeFile updates it, and onSyncFinished
 * closes it. With the cache off, calls go straight to the server and the stored cache files are
 * deleted. The access token is renewed on isConnected and between pages of long cache listings.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.dropbox.core.BadRequestException;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.RateLimitException;
import com.dropbox.core.oauth.DbxOAuthException;
import com.dropbox.core.v2.common.PathRoot;
import com.dropbox.core.v2.common.RootInfo;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.DbxUserListFolderBuilder;
import com.dropbox.core.v2.files.ListFolderContinueErrorException;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.openid.VZJu.XJNLxOCyn;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceAllocation;
import com.dropbox.core.v2.users.SpaceUsage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.UserCancelException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxRefreshResult;
import kotlin.jvm.functions.Function2;

/**
 * Each instance serves one CloudAccount for its whole life, and the fields below carry the
 * per-sync state.
 */
public final class DropboxConnection extends RemoteFileClient {

  public static final Companion Companion = new Companion();
  public final CloudAccount account;
  /**
   * Set only by prepareSync while caching is on, and cleared by onSyncFinished. findFile,
   * removeFile and refreshRemoteEntryCache assume it is set whenever caching is on.
   */
  public RemoteEntryCache entryCache;
  /**
   * Stays null until getClient runs while the account holds an access token. disconnect sets it
   * back to null.
   */
  public DbxClientV2 client;
  /**
   * Starts true and is set true again when caching is off. prepareSync sets it false only when the
   * first cache refresh applies zero entries.
   */
  public boolean refreshPending;

  public DropboxConnection(CloudAccount remoteAccount) {
    super();
    this.account = remoteAccount;
    this.refreshPending = true;
  }

  /**
   * Deletes the persisted entry cache stored under this account's id. It is called whenever
   * caching is off.
   */
  private final void deleteCacheStore() {
    RemoteEntryCache.CacheFactory companion;
    String name = this.getAccount().getAccountId();
    companion = RemoteEntryCache.factory;
    companion.deleteCacheFiles(name);
  }

  /**
   * Synchronized, so concurrent callers share a single client. The credential combines the
   * account's access token, expiry and refresh token with the app key from resources. If the
   * account has no access token, no client is built and the null check below fails.
   */
  private synchronized DbxClientV2 getClient() {
    if (this.client == null) {
      CloudAccount account = this.getAccount();
      if (account.getAccessToken() != null) {
        DbxCredential credential = new DbxCredential(
            account.getAccessToken(),
            account.getAccessTokenExpiresAt(),
            account.getRefreshToken(),
            AppContext.get().getString(StringResources.app_key)
        );
        this.client = new DbxClientV2(Companion.buildClient(), credential);
      }
    }

    DbxClientV2 client = this.client;
    Intrinsics.checkNotNull(client);
    return client;
  }

  /**
   * Calls the current-account endpoint over plain OkHttp and reads root_info.home_path from the
   * JSON reply. The result is null on a non-success status (the code, message and body are
   * logged), on a reply without root_info, or on any exception. The response is always closed in
   * the finally block.
   */
  private String fetchHomePath() {
    OkHttpClient httpClient = HttpClientFactory.INSTANCE.createClient();
    // The endpoint expects the literal JSON "null" as request body
    Request request =
      (new Request.Builder())
        .url(serverUrl("https://api.dropboxapi.com/2/users/get_current_account"))
        .addHeader("Authorization", "Bearer " + this.getAccount().getAccessToken())
        .post(RequestBody.Companion.create("null", MediaType.Companion.parse("application/json")))
        .build();
    Response response = null;

    try {
      response = httpClient.newCall(request).execute();

      if (!response.isSuccessful()) {
        Object[] args = new Object[3];
        args[0] = response.code();
        args[1] = response.message();
        ResponseBody errorBody = response.body();
        Intrinsics.checkNotNull(errorBody);
        args[2] = errorBody.string();
        FileLogger.error("Cannot find user\'s home path: {} {}\n{}", args);
      } else {
        Gson gson = (new GsonBuilder()).create();
        ResponseBody body = response.body();
        Intrinsics.checkNotNull(body);
        // Gson parses the reply into nested Maps, so root_info is itself read back as a Map.
        Map map = (Map) gson.fromJson(body.charStream(), Map.class);
        Intrinsics.checkNotNull(map);
        Map rootInfo = (Map) map.get("root_info");
        if (rootInfo != null) {
          return (String) rootInfo.get("home_path");
        }
      }
    } catch (Exception ex) {
      FileLogger.error("Cannot find user\'s home path", ex);
    } finally {
      AppUtils.INSTANCE.closeQuietly(response);
    }

    return null;
  }

  /**
   * Lists one folder straight from the server, following the paging cursor until getHasMore is
   * false. The result is null when the path is missing, is not a directory, or the server reports
   * it as not found. Every entry is wrapped with the folder entry's path as its parent.
   */
  private List listEntriesReal(String remotePath, boolean foldersOnly) throws RemoteException {
    FileLogger.debug("DropboxConnection.listEntriesReal: {} foldersOnly: {}", remotePath, foldersOnly);
    DropboxEntry folderEntry = this.lookupFile(remotePath);
    if (folderEntry == null || !folderEntry.isDirectory()) {
      return null;
    } else {
      DbxClientV2 client = this.getClientFor(remotePath);
      String folder = FolderPairRegistry.PathUtils.getRelativePath(remotePath);
      // The SDK names the account root with an empty path, so "/" is mapped to "".
      if (Intrinsics.areEqual(folder, "/")) {
        folder = "";
      }

      ArrayList entries = new ArrayList();

      try {
        ListFolderResult result = client.files().listFolder(folder);

        while (result != null) {
          Iterator iterator = result.getEntries().iterator();

          while (iterator.hasNext()) {
            Metadata entry = (Metadata) iterator.next();
            FileLogger.verbose("==> {}", entry);
            // The foldersOnly filter runs before any DropboxEntry is built, so skipped files cost
            // nothing extra.
            if (foldersOnly && !(entry instanceof FolderMetadata)) {
              continue;
            }

            String parentPath = folderEntry.getPath();
            Intrinsics.checkNotNull(entry);
            DropboxEntry file = new DropboxEntry(parentPath, entry);
            String entryPath = file.getPath();
            // A team-path entry is left out when its relative path equals the account's home path.
            if (FolderPairRegistry.PathUtils.isTeamPath(entryPath)
                    && TextUtils.equals(FolderPairRegistry.PathUtils.getRelativePath(entryPath), this.getAccount().getHomePath())) {
              continue;
            }
            entries.add(file);
          }

          if (result.getHasMore()) {
            result = client.files().listFolderContinue(result.getCursor());
          } else {
            result = null;
          }
        }

        return entries;
      } catch (ListFolderErrorException ex) {
        // Only a path-not-found error becomes a null result. Every other listing error is
        // rethrown.
        if (!ex.errorValue.isPath() || !ex.errorValue.getPathValue().isNotFound()) {
          throw new RemoteException(ex);
        }
        return null;
      } catch (DbxException ex) {
        throw new RemoteException(ex);
      }
    }
  }

  /**
   * Brings the cache for one root folder up to date and returns how many entries were applied. It
   * continues from the stored cursor when one exists, otherwise it starts a full recursive
   * listing. Each metadata entry goes to applyMetadata, and the cursor is saved after every page,
   * so the next call picks up only the changes made since.
   */
  private long refreshRemoteEntryCache(String remotePath) throws RemoteException {
    String folder = remotePath;
    Object[] args = new Object[2];
    args[0] = this.getAccount().getAccountId();
    args[1] = remotePath;
    FileLogger.debug(XJNLxOCyn.fXyu, args);
    long startTime = System.currentTimeMillis();
    Context context = AppContext.get();
    SyncState state = SyncState.getInstance();
    // The status line shows the cache-refresh title with the cloud name filled in, and the detail
    // line shows the folder.
    state
        .setStatusText(
            StringTemplate.from(context, StringResources.cache_refresh_title)
                .put("cloud_name", context.getString(StringResources.cloud_name))
                .format()
                .toString()
    );
    state.setStatusDetail(remotePath);
    state.notifyChanged();
    if (Intrinsics.areEqual(remotePath, "/")) {
      folder = "";
    }

    // Cache entries are keyed by the lower-cased folder path
    String cacheFolder = folder.toLowerCase(Locale.ROOT);
    RemoteEntryCache cache = this.entryCache;
    Intrinsics.checkNotNull(cache);
    String cursor = cache.getDeltaToken(cacheFolder);
    // The client is picked from the untrimmed folder, so team folders are listed in the root
    // namespace.
    DbxClientV2 client = this.getClientFor(folder);
    String relativePath = FolderPairRegistry.PathUtils.getRelativePath(folder);

    ListFolderErrorException listError;
    try {
      ListFolderResult result;
      // With a cursor, only the changes since the last saved page are fetched.
      if (cursor != null) {
        try {
          result = client.files().listFolderContinue(cursor);
        } catch (ListFolderContinueErrorException | BadRequestException ex) {
          // Stored cursor is no longer usable: drop the root's entries and start a full listing
          cache.saveDeltaToken(cacheFolder, null);
          // Clearing cursor makes the check below fall through to a full listing.
          cursor = null;
          result = null;
        }
      } else {
        result = null;
      }

      // A recursive listing returns every descendant, so one listing per root folder fills the
      // whole subtree.
      if (cursor == null) {
        DbxUserListFolderBuilder builder = client.files().listFolderBuilder(relativePath);
        builder.withRecursive(true);
        result = builder.start();
      }

      long changes = 0L;
      while (result != null) {
        Iterator iterator = result.getEntries().iterator();

        while (iterator.hasNext()) {
          Metadata entry = (Metadata) iterator.next();
          FileLogger.verbose("==> {}", entry);
          cache = this.entryCache;
          Intrinsics.checkNotNull(cache);
          cache.applyMetadata(cacheFolder, entry);
          ++changes;
          // Progress is reported at every 100th entry, for example at 100 and 200 when 250 entries
          // arrive. The changes > 0 test always holds after the increment.
          if (changes > 0L && changes % 100 == 0L) {
            String format = context.getString(StringResources.changes_count);
            Object[] formatArgs = new Object[1];
            formatArgs[0] = changes;
            String progress = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
            state.setStatusDetail(folder + " " + progress);
            state.notifyChanged();
          }
        }

        // The page summary uses the running total: 0 gives no_changes, 1 gives one_change, and 7
        // gives changes_count formatted with 7.
        String message;
        if (changes == 0L) {
          message = context.getString(StringResources.no_changes);
        } else if (changes == 1L) {
          message = context.getString(StringResources.one_change);
        } else {
          String format = context.getString(StringResources.changes_count);
          Object[] formatArgs = new Object[1];
          formatArgs[0] = changes;
          message = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        }

        state.setStatusDetail(folder + " " + message);
        state.notifyChanged();
        // The cursor is saved before the next page is fetched, so a later failure or cancellation
        // resumes after the last finished page. The token is refreshed first because a large
        // listing can run long enough for it to expire.
        if (result.getHasMore()) {
          cache = this.entryCache;
          Intrinsics.checkNotNull(cache);
          cache.saveDeltaToken(cacheFolder, result.getCursor());
          this.refreshAccessToken();
          result = client.files().listFolderContinue(result.getCursor());
        } else {
          cache = this.entryCache;
          Intrinsics.checkNotNull(cache);
          // The final cursor is saved so the next refresh receives only later changes.
          cache.saveDeltaToken(cacheFolder, result.getCursor());
          result = null;
        }

        // Cancellation is checked only after a page is fully applied and its cursor saved.
        if (state.isCancelled()) {
          throw new RemoteException(new UserCancelException());
        }
      }

      FileLogger.debug("DropboxConnection.refreshRemoteEntryCache: {}:{}, changes {}, {} ms",
          this.getAccount().getAccountId(), folder, changes, System.currentTimeMillis() - startTime);
      return changes;
    } catch (ListFolderErrorException ex) {
      listError = ex;
    } catch (RateLimitException ex) {
      throw new RemoteException("Server too busy, try again later", ex);
    } catch (DbxException ex) {
      throw new RemoteException(ex);
    }

    // When the folder is not found, only its cursor is cleared and zero changes are reported. Any
    // other listing error is rethrown.
    if (!listError.errorValue.isPath() || !listError.errorValue.getPathValue().isNotFound()) {
      throw new RemoteException(listError);
    }
    cache = this.entryCache;
    Intrinsics.checkNotNull(cache);
    cache.saveDeltaToken(cacheFolder, null);
    return 0L;
  }

  /**
   * A null folder refreshes every root. Otherwise only roots equal to folder or containing it are
   * refreshed, compared case-insensitively. For example, folder "/Photos/2020" with roots
   * "/Photos" and "/Docs" refreshes only "/Photos", because "/photos/2020" starts with "/photos/".
   * removeUnneededRoots always receives the full root list, whichever roots were refreshed.
   */
  private long refreshCacheForFolders(List rootFolders, String folder) throws RemoteException {
    String folderLower;
    if (folder != null) {
      folderLower = folder.toLowerCase(Locale.getDefault());
    } else {
      folderLower = null;
    }

    long changes = 0L;
    Iterator iterator = rootFolders.iterator();

    while (iterator.hasNext()) {
      String rootFolder = (String) iterator.next();
      String rootFolderLower = rootFolder.toLowerCase(Locale.getDefault());
      if (folderLower == null || Intrinsics.areEqual(folderLower, rootFolderLower)
          || StringsKt.startsWith(folderLower, rootFolderLower + "/", false)) {
        changes += this.refreshRemoteEntryCache(rootFolder);
      }
    }

    RemoteEntryCache cache = entryCache;
    Intrinsics.checkNotNull(cache);
    cache.removeUnneededRoots(rootFolders);
    return changes;
  }

  /**
   * Uses Kotlin's compareTo with ignoreCase set to true. other must not be null.
   */
  public static final int compareIgnoreCase(String obj, String other) {
    Intrinsics.checkNotNull(other);
    return StringsKt.compareTo(obj, other, true);
  }

  /**
   * Adapts a two-argument function that returns a Number into an int comparator result.
   */
  public static final int compareWith(Function2 function, Object obj1, Object obj2) {
    return ((Number) function.invoke(obj1, obj2)).intValue();
  }

  /**
   * Team paths get a client bound to the account's root namespace through PathRoot.root. All other
   * paths share the plain client.
   */
  public final synchronized DbxClientV2 getClientFor(String remotePath) {
    DbxClientV2 client = this.getClient();
    return FolderPairRegistry.PathUtils.isTeamPath(remotePath)
        ? client.withPathRoot(PathRoot.root(this.getAccount().getRootNamespaceId()))
        : client;
  }

  /**
   * Builds the root ("" or "/") and the team root ("/<name>:") entries locally, without a server
   * call. Any other path is fetched with getMetadata on its relative path. Not-found and malformed
   * paths give null, and other failures become RemoteException. The outer catch rethrows through
   * sneakyThrow, so the checked RemoteException escapes without being declared.
   */
  @Override
  public DropboxEntry lookupFile(String remotePath) {
    try {
      FileLogger.debug("DropboxConnection.getEntryMetadata: {}", remotePath);
      if (remotePath.length() == 0 || Intrinsics.areEqual(remotePath, "/")) {
        Object[] args = new Object[1];
        FolderMetadata rootEntry = new FolderMetadata("", "root", "/", "/", null, null, null, null, null);
        args[0] = rootEntry;
        FileLogger.verbose("==> {}", args);
        return new DropboxEntry("", rootEntry);
      }

      FolderPairRegistry.RootNames paths = FolderPairRegistry.PathUtils;
      if (TextUtils.equals(remotePath, "/" + paths.getTeamRoot().getName() + ":")) {
        Object[] args = new Object[1];
        String teamRootName = paths.getTeamRoot().getName() + ":";
        FolderMetadata teamEntry = new FolderMetadata(teamRootName, "teamroot", remotePath, remotePath, null, null, null,
            null, null);
        args[0] = teamEntry;
        FileLogger.verbose("==> {}", args);
        return new DropboxEntry("", teamEntry);
      }

      // The parent comes from java.io.File, for example "/Photos/a.jpg" gives "/Photos" and
      // "/a.jpg" gives "/". The root paths that have no parent were already handled above.
      String parentPath = (new File(remotePath)).getParent();
      Intrinsics.checkNotNull(parentPath);
      Object[] args = new Object[1];
      DbxClientV2 client = this.getClientFor(remotePath);
      String path = paths.getRelativePath(remotePath);

      try {
        Metadata entry = client.files().getMetadata(path);
        args[0] = entry;
        FileLogger.verbose("==> {}", args);
        Intrinsics.checkNotNull(entry);
        return new DropboxEntry(parentPath, entry);
      } catch (GetMetadataErrorException ex) {
        // The error is rethrown unless it is a path error that is either not-found or a malformed
        // path.
        if (!ex.errorValue.isPath() || !ex.errorValue.getPathValue().isNotFound() && !ex.errorValue.getPathValue().isMalformedPath()) {
          throw new RemoteException(ex);
        }
        return null;
      } catch (DbxException ex) {
        throw new RemoteException(ex);
      } catch (IllegalArgumentException ex) {
        String message = "Cannot fetch metadata for " + remotePath;
        throw new RemoteException(message, ex);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Makes three server calls: the current account, its space usage, and fetchHomePath. The total
   * quota is the individual or the team allocation, or 0 for any other allocation type. The home
   * folder is null whenever fetchHomePath fails.
   */
  public final AccountDetails getRawAccount() throws RemoteException {
    FileLogger.debug("DropboxConnection.getRawAccount");

    try {
      Object[] accountArgs = new Object[1];
      FullAccount fullAccount = this.getClient().users().getCurrentAccount();
      accountArgs[0] = fullAccount;
      FileLogger.debug("FullAccount: {}", accountArgs);
      String accountId = fullAccount.getAccountId();
      String name = fullAccount.getName().getDisplayName();
      String email = fullAccount.getEmail();
      Object[] usageArgs = new Object[1];
      SpaceUsage spaceUsage = this.getClient().users().getSpaceUsage();
      usageArgs[0] = spaceUsage;
      FileLogger.debug("SpaceUsage: {}", usageArgs);
      SpaceAllocation spaceAlloc = spaceUsage.getAllocation();
      long totalQuota = spaceAlloc.isIndividual() ? spaceAlloc.getIndividualValue().getAllocated()
          : (spaceAlloc.isTeam() ? spaceAlloc.getTeamValue().getAllocated() : 0L);
      long usedQuota = spaceUsage.getUsed();
      RootInfo rootInfo = fullAccount.getRootInfo();
      String homeFolder = this.fetchHomePath();
      String rootNamespaceId = rootInfo.getRootNamespaceId();
      String homeNamespaceId = rootInfo.getHomeNamespaceId();
      return new AccountDetails(accountId, name, email, totalQuota, usedQuota, rootNamespaceId, homeNamespaceId, homeFolder);
    } catch (DbxException ex) {
      throw new RemoteException(ex);
    }
  }

  @Override
  public CloudAccount getAccount() {
    return this.account;
  }

  /**
   * Only checks that credentials are stored. The server is not asked.
   */
  public boolean isTokenValid() {
    return this.getAccount().hasCredentials();
  }

  // Refreshes the access token when it expires within the next 30 minutes
  public final void refreshAccessToken() {
    // The window is 30 × 60 × 1000 = 1,800,000 ms, so a token that expires in 10 minutes is
    // renewed and one that expires in 2 hours is not. Without a refresh token, nothing happens.
    if (this.getAccount().getRefreshToken() != null
        && this.getAccount().getAccessTokenExpiresAt() - System.currentTimeMillis() < 30L * 60 * 1000L) {
      try {
        Object[] args = new Object[2];
        DbxRefreshResult token = this.getClient().refreshAccessToken();
        String accessToken = token.getAccessToken();
        Long expireAt = token.getExpiresAt();
        args[0] = this.getAccount().getDisplayName();
        Intrinsics.checkNotNull(expireAt);
        args[1] = new Date(expireAt);
        FileLogger.verbose("DropboxConnection.refreshAccessToken: access token for {} expires at {}", args);
        // The new token and its expiry are written back to the account.
        this.getAccount().setAccessToken(accessToken, expireAt);
      } catch (DbxOAuthException ex) {
        FileLogger.error("Cannot refresh access token", ex);
        // An OAuth failure clears the stored tokens. Any other SDK error is only logged and the
        // tokens are kept.
        this.disconnect();
      } catch (DbxException e) {
        FileLogger.error("Cannot refresh access token", e);
      }
    }
  }

  @Override
  public boolean isConnected() {
    // A token that is close to expiry is renewed before the validity check.
    this.refreshAccessToken();
    return this.isTokenValid();
  }

  /**
   * Returns the content digest of the local file as lowercase hex, not a path. Each byte becomes
   * two digits, for example 0x0a becomes "0a". The file is read in 4096-byte chunks until read
   * returns -1. Any IOException gives null.
   */
  @Override
  public String toRemotePath(StorageFile localFile) {
    InputStream stream = null;

    try {
      MessageDigest digest = new ContentDigest();
      byte[] buffer = new byte[4096];
      stream = localFile.openInputStream();

      for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
        digest.update(buffer, 0, read);
      }

      byte[] result = digest.digest();
      Formatter formatter = new Formatter();

      for (int index = 0, length = result.length; index < length; ++index) {
        formatter.format("%02x", result[index]);
      }

      return formatter.toString();
    } catch (IOException ex) {
      return null;
    } finally {
      AppUtils.INSTANCE.closeQuietly(stream);
    }
  }

  @Override
  public void disconnect() {
    this.getAccount().clearTokens();
    // Dropping the client makes the next getClient rebuild it from the now-cleared account.
    this.client = null;
  }

  /**
   * Deletes on the server first and removes the cache entry only after that succeeds. The cache is
   * keyed by the full remote path, not the relative one. Delete errors reported by the server
   * become NonFatalRemoteException, and other SDK errors become RemoteException.
   */
  @Override
  public void removeFile(String remotePath) throws RemoteException {
    FileLogger.debug("DropboxConnection.deleteEntry {}", remotePath);

    try {
      DbxClientV2 client = this.getClientFor(remotePath);
      String path = FolderPairRegistry.PathUtils.getRelativePath(remotePath);
      client.files().delete(path);
      if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
        RemoteEntryCache cache = entryCache;
        Intrinsics.checkNotNull(cache);
        cache.deleteByPath(remotePath);
      }
    } catch (DeleteErrorException ex) {
      Object[] args = new Object[2];
      args[0] = remotePath;
      args[1] = ex.errorValue;
      String message = String.format("Can't delete %s (%s)", Arrays.copyOf(args, args.length));
      throw new NonFatalRemoteException(message, ex);
    } catch (DbxException ex) {
      FileLogger.error("Can't delete {}", remotePath, ex);
      throw new RemoteException(ex);
    }
  }

  /**
   * Hands the transfer to DropboxDownloader and returns localFile. RemoteException passes through
   * unchanged, and any other exception is wrapped in one.
   */
  @Override
  public File downloadFile(RemoteFileInfo remoteEntry, File localFile, ProgressListener2 listener) {
    try {
      FileLogger.debug("DropboxConnection.downloadFile {} (rev:{}) => {}", ((DropboxEntry) remoteEntry).getPath(), ((DropboxEntry) remoteEntry).getRevision(),
          localFile.getPath());

      try {
        DropboxDownloader downloader = new DropboxDownloader(this);
        downloader.download(remoteEntry, localFile, listener);
      } catch (RemoteException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new RemoteException(ex);
      }

      return localFile;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The root is built locally. With caching on, the answer comes only from the cache and the
   * server is not asked. With caching off, it falls back to lookupFile.
   */
  @Override
  public RemoteFileInfo findFile(String remotePath) {
    FileLogger.debug("DropboxConnection.getEntryMetadataFromCache: {}", remotePath);
    if (remotePath.length() == 0 || Intrinsics.areEqual(remotePath, "/")) {
      Object[] args = new Object[1];
      FolderMetadata rootEntry = new FolderMetadata("", "root", "/", "/", null, null, null, null, null);
      args[0] = rootEntry;
      FileLogger.verbose(RsQurnFIdbmI.dZCfhZsqIBP, args);
      return new DropboxEntry("", rootEntry);
    }

    if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
      RemoteEntryCache cache = entryCache;
      Intrinsics.checkNotNull(cache);
      return cache.getEntry(remotePath);
    }

    return this.lookupFile(remotePath);
  }

  /**
   * The home root is always at index 0. The team root is added at index 1 only when the account's
   * namespaces differ.
   */
  @Override
  public synchronized List getRootFolders() {
    List rootFolders = new ArrayList(2);
    FolderPairRegistry.RootNames paths = FolderPairRegistry.PathUtils;
    rootFolders.add(0, paths.getHomeRoot());
    if (this.getAccount().hasDifferentNamespaces()) {
      rootFolders.add(1, paths.getTeamRoot());
    }

    return rootFolders;
  }

  @Override
  public boolean hasCustomRootLabel() {
    return this.getAccount().hasDifferentNamespaces();
  }

  /**
   * Only an InvalidAccessTokenException reports false. Any other failure is logged and the user is
   * treated as still logged in.
   */
  @Override
  public boolean supportsSync() {
    try {
      this.getClient().users().getCurrentAccount();
    } catch (InvalidAccessTokenException ex) {
      FileLogger.error("User was probably logged out", ex);
      return false;
    } catch (Exception ex) {
      FileLogger.error("Cannot check if user is logged in, assume he still is", ex);
    }

    return true;
  }

  /**
   * Reads from the cache when caching is on and the cache is open. When the cache is null or
   * reading it throws, the folder is listed from the server instead.
   */
  @Override
  public List listFiles(String remotePath, boolean foldersOnly) throws RemoteException {
    FileLogger.debug("DropboxConnection.listEntries: {} foldersOnly: {}", remotePath, foldersOnly);
    if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
      FileLogger.debug("DropboxConnection.listEntries: use cache");

      try {
        RemoteEntryCache cache = this.entryCache;
        if (cache != null) {
          Intrinsics.checkNotNull(cache);
          return cache.listFolder(remotePath, foldersOnly);
        }
      } catch (Exception ex) {
        FileLogger.error("Failed to read remote entry cache", ex);
      }
    }

    return this.listEntriesReal(remotePath, foldersOnly);
  }

  /**
   * With caching on, the cache is opened under the account id and then fully refreshed through
   * getUsedQuota. This must run before findFile or removeFile use the cache. With caching off, the
   * stored cache files are deleted.
   */
  @Override
  public void prepareSync(SyncMode mode) throws RemoteException {
    if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
      RemoteEntryCache.CacheFactory companion = RemoteEntryCache.factory;
      String cacheKey = getAccount().getAccountId();
      RemoteEntryCache cache = companion.create(cacheKey);
      this.entryCache = cache;
      Intrinsics.checkNotNull(cache);
      cache.setAccountId(cacheKey);
      refreshPending = getUsedQuota() == 0L ? false : true;
    } else {
      refreshPending = true;
      deleteCacheStore();
    }
  }

  @Override
  public void onSyncFinished(SyncMode mode) {
    RemoteEntryCache cache = entryCache;
    if (cache != null) {
      cache.close();
      entryCache = null;
    }
  }

  /**
   * With caching on, refreshes every root and returns the number of entries applied. With caching
   * off, it returns -1.
   */
  @Override
  public long getUsedQuota() throws RemoteException {
    return this.getUsedQuotaFor((String) null);
  }

  @Override
  public long getUsedQuotaFor(String remotePath) throws RemoteException {
    if (!SyncState.getInstance().isRemoteEntryCacheEnabled()) {
      deleteCacheStore();
      return -1L;
    } else {
      FileLogger.debug("DropboxConnection.refreshRemoteEntryCacheForFolder: {}:{}", this.getAccount().getAccountId(),
          remotePath);
      long startTime = System.currentTimeMillis();
      List pairs = FolderPair.Companion.getPairsForAccount(this.getAccount().getAccountId());
      ArrayList remoteFolders = new ArrayList(pairs.size());
      Iterator pairIterator = pairs.iterator();

      while (pairIterator.hasNext()) {
        FolderPair pair = (FolderPair) pairIterator.next();
        remoteFolders.add(pair.getRemoteFolder());
      }

      Function2 comparison = (left, right) -> compareIgnoreCase((String) left, (String) right);
      Collections.sort(remoteFolders, (obj1, obj2) -> compareWith(comparison, obj1, obj2));
      List rootFolders = new ArrayList();
      Iterator folderIterator = remoteFolders.iterator();

      // Keep only top-level folders; subfolders are covered by their parent's recursive listing
      candidates:
      while (folderIterator.hasNext()) {
        String folder = (String) folderIterator.next();
        Iterator rootIterator = rootFolders.iterator();

        while (rootIterator.hasNext()) {
          String other = (String) rootIterator.next();
          String folderLower = folder.toLowerCase(Locale.ROOT);
          String otherLower = other.toLowerCase(Locale.ROOT);
          // A child counts as nested only when the kept root plus "/" is its prefix, so "/Docs2"
          // is not nested under "/Docs".
          if (StringsKt.startsWith(folderLower, otherLower + "/", false)) {
            continue candidates;
          }
        }

        // "/" is stored as "", the SDK's name for the account root.
        if (Intrinsics.areEqual(folder, "/")) {
          folder = "";
        }

        rootFolders.add(folder);
      }

      Object[] args = new Object[4];
      long changes = this.refreshCacheForFolders(rootFolders, remotePath);
      args[0] = this.getAccount().getAccountId();
      args[1] = remotePath;
      args[2] = changes;
      args[3] = System.currentTimeMillis() - startTime;
      FileLogger.debug("DropboxConnection.refreshRemoteEntryCacheForFolder: {}:{}, changes {}, {} ms", args);
      return changes;
    }
  }

  /**
   * Hands the transfer to DropboxUploader, then looks up the uploaded file to return fresh
   * metadata. The file path is the folder path, a slash when it does not already end in one, and
   * the local name: "/Docs" with "a.txt" gives "/Docs/a.txt". RemoteException passes through, a
   * rate limit gets a busy message, and anything else is wrapped.
   */
  @Override
  public RemoteFileInfo uploadFile(RemoteFileInfo folderEntry, StorageFile localFile, RemoteFileInfo oldRemoteEntry, ProgressListener2 listener) {
    try {
      Object[] args = new Object[3];
      String folderPath = ((DropboxEntry) folderEntry).getPath();
      args[0] = localFile.getRawPath();
      args[1] = folderPath;
      args[2] = oldRemoteEntry;
      FileLogger.debug("DropboxConnection.uploadFile {} => {} ({})", args);

      try {
        DropboxUploader uploader = new DropboxUploader(this);
        uploader.upload(folderEntry, localFile, oldRemoteEntry, listener);
        String parentPath = folderPath;
        if (!StringsKt.endsWith(folderPath, "/", false)) {
          parentPath = folderPath + "/";
        }

        String filePath = parentPath + localFile.getName();
        return lookupFile(filePath);
      } catch (RemoteException ex) {
        throw ex;
      } catch (RateLimitException ex) {
        throw new RemoteException("Server too busy, try again later", ex);
      } catch (Exception ex) {
        throw new RemoteException(ex);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Creates a folder with createFolderV2 and wraps the returned metadata with the parent taken
   * from java.io.File. Every DbxException ends in the same NonFatalRemoteException message,
   * whatever the cause.
   */
  @Override
  public DropboxEntry openFile(String remotePath) throws NonFatalRemoteException {
    FileLogger.debug("DropboxConnection.createFolder {}", remotePath);
    DbxClientV2 client = this.getClientFor(remotePath);
    String path = FolderPairRegistry.PathUtils.getRelativePath(remotePath);

    try {
      CreateFolderResult result = client.files().createFolderV2(path);
      String parentPath = (new File(remotePath)).getParent();
      Intrinsics.checkNotNull(parentPath);
      FolderMetadata metadata = result.getMetadata();
      return new DropboxEntry(parentPath, metadata);
    } catch (DbxException ex) {
      FileLogger.error("Cannot create folder {}", remotePath, ex);
      String message = "Cannot create folder '" + remotePath + "', folder name disallowed by Dropbox";
      throw new NonFatalRemoteException(message);
    }
  }

  @Override
  public DropboxEntry createFolder(String remotePath) throws NonFatalRemoteException {
    // Folder creation is done entirely by openFile.
    return openFile(remotePath);
  }

  /** A Dropbox address; the "dropbox.server.url" system property points the client at another server. */
  static String serverUrl(String url) {
    String base = System.getProperty("dropbox.server.url");
    return base == null ? url : url.replaceFirst("^https://[^/]+", base);
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At the call sites T is inferred as RuntimeException, so the compiler needs no throws clause.
    // The cast is unchecked and the original exception is thrown unchanged. The method never
    // returns, and callers write "throw sneakyThrow(...)" only to satisfy flow analysis.
    throw (T) thrown;
  }

  /**
   * Holds the factory for the SDK request config that getClient uses.
   */
  public static final class Companion {
    public Companion() {
    }

    /**
     * Each call builds a new config with client identifier "FileSync" and automatic retries
     * with the default retry count.
     */
    public final DbxRequestConfig buildClient() {
      // The SDK's requests go where serverUrl points them.
      StandardHttpRequestor requestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
        @Override
        protected HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers, boolean streaming) throws IOException {
          // Every URL the SDK opens passes through serverUrl before the connection is prepared.
          return super.prepRequest(serverUrl(url), headers, streaming);
        }
      };
      DbxRequestConfig config = DbxRequestConfig.newBuilder("FileSync").withAutoRetryEnabled().withHttpRequestor(requestor).build();
      return config;
    }
  }
}
