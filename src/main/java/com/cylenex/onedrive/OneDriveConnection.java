/*
 * Connects the sync engine to OneDrive through the Microsoft Graph API. It resolves remote paths
 * to drive items, lists folders, creates, deletes, downloads and uploads entries, and keeps an
 * on-disk entry cache current with delta queries. Path lookups go through lookupFile, which tries
 * findAncestorEntryWithId and the per-sync pathCache, then the shared-with-me and SharePoint
 * listings, then getItem against the default drive. Paged listings make their first request
 * through the GraphApi client and follow each nextLink URL with a raw OkHttp request carrying the
 * session's bearer token. prepareSync must run before anything that reads pathCache or entryCache,
 * and onSyncFinished releases both.
 */
package com.cylenex.onedrive;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dropbox.core.v2.files.Zl.DoGMnRawJuE;
import com.dropbox.core.v2.openid.VZJu.XJNLxOCyn;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.internal.kyo.LJLklUFEjvGrZ;
import com.google.firebase.ktx.Firebase;
import com.google.gson.Gson;
import com.microsoft.identity.common.java.BRH.CNKocHcbNvc;
import com.microsoft.identity.common.java.telemetry.KizM.RsQurnFIdbmI;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.UserCancelException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.core.OneDriveAccountInfo;
import com.cylenex.autosync.util.AppContext;
import app.core.BinaryFunction;
import app.core.Callback2;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.DriveInfo;
import app.core.DriveItem;
import app.core.DriveItemPage;
import app.core.DriveReference;
import app.core.FileDownloader;
import app.core.FileHashes;
import app.core.FileTimestamps;
import app.core.FolderFacet;
import app.core.FolderPairRegistry;
import app.core.GraphApi;
import app.core.GraphClientFactory;
import app.core.GsonProvider;
import app.core.Hashing;
import app.core.HexEncoder;
import okhttp3.OkHttpClient;
import app.core.HttpClientFactory;
import okhttp3.Request;
import okhttp3.Response;
import app.core.HttpUtils;
import kotlin.jvm.internal.Intrinsics;
import app.core.ItemFileInfo;
import app.core.ItemPage;
import app.core.ItemsPage;
import kotlin.Lazy;
import app.core.FileLogger;
import app.core.MsalAuth;
import app.core.ProgressListener2;
import app.core.QuickXorHasher;
import app.core.QuotaInfo;
import app.core.OneDriveAccount;
import retrofit2.Call;
import app.core.RemoteFileClient;
import app.core.RemoteFileInfo;
import okhttp3.ResponseBody;
import app.core.RetryingInterceptor;
import app.core.SiteEntry;
import app.core.SitesPage;
import app.core.StorageFile;
import app.core.StringResources;
import app.core.StringTemplate;
import app.core.TaskExecutor;

public final class OneDriveConnection extends RemoteFileClient {
	/**
	 * Shared stateless logger used by every listing and refresh path to dump item metadata at
	 * verbose level; the null argument only selects the public constructor.
	 */
	public static final ItemLogger itemLogger = new ItemLogger(null);
	private final Context context;
	private final OneDriveAccount remoteAccount;
	/**
	 * Built on the first getHttpClient call by deriving a client from the one HttpClientFactory
	 * supplies and adding a RetryingInterceptor; all raw nextLink requests in this class go
	 * through it.
	 */
	private final Lazy httpClientLazy = kotlin.LazyKt.lazy(OneDriveConnection::createHttpClient);
    /**
     * Built once by getGraphClient from the current authSession; login sets it back to null so the
     * next getGraphClient call builds a client for the new session.
     */
    private GraphApi graphClient;
    /**
     * Memoized default drive id; getDefaultDriveId fills it on first use and later calls return it
     * without a request.
     */
    private String driveId;
	/**
	 * Path-to-RemoteItem map that lives for one sync: prepareSync creates it empty and
	 * onSyncFinished sets it to null, and while it is null findAncestorEntryWithId neither reads
	 * nor stores entries.
	 */
	private Map pathCache;
	/**
	 * SharePoint site list reused by fetchSharePointSiteEntries only while the remote entry cache
	 * is enabled; prepareSync and onSyncFinished reset it to null so each sync fetches sites
	 * again.
	 */
	private ArrayList siteCache;
	/**
	 * Opened in prepareSync only when the remote entry cache is enabled; methods that use it call
	 * checkNotNull first, so they fail if called outside prepareSync and onSyncFinished or with
	 * the cache disabled.
	 */
	private RemoteEntryCache entryCache;
	/**
	 * Set by prepareSync: true when the cache is disabled, otherwise true only when the initial
	 * cache refresh reported a nonzero change count.
	 */
	private boolean cacheReady = true;
	/**
	 * Session behind every token, silent login and Graph client in this class; reauthenticate
	 * replaces it with a fresh session before an interactive login.
	 */
	private MsalAuth authSession;

	public OneDriveConnection(OneDriveAccount remoteAccount) {
		Intrinsics.checkNotNullParameter(remoteAccount, "remoteAccount");
		this.remoteAccount = remoteAccount;

		// The application context is kept for string resources used in status and progress texts.
		Context appContext = AppContext.get();
		this.context = appContext;

		authSession = new MsalAuth(getRemoteAccount());
	}

	/**
	 * Throws NonFatalRemoteException, which callers can treat as skippable, when a name starts
	 * with a space, ends with a space or a dot, or contains any listed character. For example
	 * "report." and "a:b" are rejected, while ".hidden" passes because only a leading space is
	 * tested.
	 */
	private void validateFileName(String remoteName) throws NonFatalRemoteException {
		if (
		        StringsKt.startsWith(remoteName, " ", false) ||
				StringsKt.endsWith(remoteName, " ", false) ||
				StringsKt.endsWith(remoteName, ".", false)) {

			throw new NonFatalRemoteException(remoteName + ": file and folder names in OneDrive must not start or end with . or space, and must not contain any of the following characters: \" * : < > ? / \\ |");
		}

		// Scans for each character separately; the first match throws, so a name with several bad
		// characters still yields a single exception.
		String[] invalidChars = {"\"", "*", ":", "<", ">", "?", "/", "\\", "|", "\n"};
		for (String ch : invalidChars) {
			if (StringsKt.contains(remoteName, ch, false)) {
				throw new NonFatalRemoteException(remoteName + ": file and folder names in OneDrive must not start or end with . or space, and must not contain any of the following characters: \" * : < > ? / \\ |");
			}
		}
	}

	/**
	 * Deletes the on-disk cache files for this account; the account id must be non-null or
	 * checkNotNull throws.
	 */
	private void clearCache() {
		String uuid = getRemoteAccount().getAccountId();
		Intrinsics.checkNotNull(uuid);
		RemoteEntryCache.Companion.deleteCacheFiles(uuid);
	}

	/**
	 * Maps each DriveItem from fetchFolderItems to a RemoteItem whose parent path is folderPath; a
	 * null result, meaning the folder was not found, is passed through so callers can tell missing
	 * from empty.
	 */
	private List fetchFolderEntries(String folderPath) throws RemoteException {
		FileLogger.debug("OneDriveConnection.fetchFolderEntries: folderPath={}", folderPath);

		List<DriveItem> driveItems = fetchFolderItems(folderPath);
		if (driveItems == null)
			return null;

		ArrayList entries = new ArrayList();
		Iterator iterator = driveItems.iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			entries.add(RemoteItem.factory.fromItem(folderPath, (DriveItem)item, usesGraphApi()));
		}

		return entries;
	}

	/**
	 * Reads the folder listing from the entry cache without touching the network; a null result
	 * means the folder is absent from the cache, and listFiles then falls back to a live listing.
	 */
	private List fetchFolderEntriesFromCache(String folderPath, boolean foldersOnly) {
		FileLogger.debug("OneDriveConnection.fetchFolderEntriesFromCache folderPath={}", folderPath);
		RemoteEntryCache cache = this.entryCache;
		Intrinsics.checkNotNull(cache);
		List entries = cache.listFolder(folderPath, foldersOnly);
		if (entries == null) {
			FileLogger.debug("Folder {} not found in entry cache", folderPath);
		} else {
			FileLogger.debug("Folder {} has {} entries", folderPath, entries.size());
		}

		return entries;
	}

	/**
	 * Pages through a folder's children: the first page comes from the Graph children call for the
	 * folder resolved by lookupFile, and later pages come from each page's nextLink. It returns
	 * null when the folder cannot be resolved, has no id, or the children request answers 404.
	 */
	private List fetchFolderItems(String folderPath) throws RemoteException {
		try {
			FileLogger.debug("OneDriveConnection.fetchFolderItems: folderPath={}", folderPath);

			ArrayList driveItems = new ArrayList();
			ItemPage itemPage = null;
			String nextPageUrl = null;
			do {
				// A nextLink is a complete URL, so it is fetched with the plain OkHttp client and
				// the bearer token and user agent headers are set by hand instead of through the
				// Graph client.
				if (nextPageUrl != null) {
					try {
						Gson gson = GsonProvider.INSTANCE.getGson();

						Request request = new Request.Builder()
								.url(nextPageUrl)
								.header("Authorization", "Bearer " + authSession.getAccessToken())
								.header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
								.build();
						Response response = null;

						try {
							response = getHttpClient().newCall(request).execute();
							if (response.isSuccessful()) {
								ResponseBody body = response.body();
								Intrinsics.checkNotNull(body);
								itemPage = (ItemPage) gson.fromJson(body.charStream(), ItemPage.class);
							} else {
								throw new HttpException(response);
							}
						} finally {
							// The response is closed in finally both after parsing and when an
							// HttpException is thrown, so a failed page does not leave the
							// connection open.
							HttpUtils.INSTANCE.closeQuietly(response);
						}
					} catch (IOException e) {
						throw new RemoteException(e);
					}
				} else {
					try {
						RemoteItem entryMetadata = lookupFile(folderPath);
						if (entryMetadata == null)
							return null;

						// An entry with a site id but neither an item id nor a drive id stands for
						// a SharePoint site; its children are the site's document libraries,
						// fetched by fetchSharePointDriveItems.
						if (entryMetadata.getId() == null && entryMetadata.getDriveId() == null && entryMetadata.getSiteId() != null) {
							return fetchSharePointDriveItems(entryMetadata);
						}

						if (entryMetadata.getId() == null) {
							FileLogger.warn("OneDriveConnection.fetchFolderEntries: null folder id! folderPath={}", folderPath);
							return null;
						}

						// Items reached through shared or SharePoint paths carry their own drive
						// id; only entries without one are addressed in the default drive.
						String driveId = entryMetadata.getDriveId() != null ? entryMetadata.getDriveId() : getDefaultDriveId();
						GraphApi client = getGraphClient();
						String itemId = entryMetadata.getId();
						Call<ItemPage> itemPageCall = client.listChildren(driveId, itemId);

						retrofit2.Response<ItemPage> response = itemPageCall.execute();
						if (response.isSuccessful()) {
							itemPage = response.body();
							Intrinsics.checkNotNull(itemPage);
						} else {
							// A 404 means the folder vanished and yields null; every other error
							// status is thrown as an HttpException.
							if (response.code() != 404)
								throw new HttpException(response);
							return null;
						}
					} catch (IOException e) {
						throw new RemoteException(e);
					}
				}

				Iterator iterator = itemPage.getItems().iterator();

				while (iterator.hasNext()) {
					Object item = iterator.next();
					((DriveItem)item).setChildren(null);
					itemLogger.logItem((DriveItem)item);
					// Items whose name begins with "~temp_" are logged and left out of the result,
					// so they never reach the sync engine.
					if (((DriveItem)item).getName() != null && StringsKt.startsWith(((DriveItem)item).getName(), "~temp_", false)) {
						FileLogger.verbose(CNKocHcbNvc.qAOdy, ((DriveItem)item).getName());
					} else {
						driveItems.add(item);
					}
				}

				nextPageUrl = itemPage.getNextLink();
			} while (!itemPage.getItems().isEmpty() && nextPageUrl != null);

			FileLogger.debug("OneDriveConnection.fetchFolderItems: folder {} has {} items", folderPath, driveItems.size());
			return driveItems;
		} catch (Throwable t) {
			// sneakyThrow rethrows the caught exception unchanged, so RemoteException and
			// unchecked errors reach the caller as they were thrown.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Uses fromSiteItem rather than fromItem, so each drive's entry takes its path from the site
	 * entry it belongs to.
	 */
	private List fetchSharePointDriveEntries(RemoteItem rootEntry) {
		FileLogger.debug("OneDriveConnection.fetchSharePointDriveEntries");

		ArrayList entries = new ArrayList();
		Iterator iterator = fetchSharePointDriveItems(rootEntry).iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			entries.add(RemoteItem.factory.fromSiteItem(rootEntry, (DriveItem)item, usesGraphApi()));
		}

		return entries;
	}

	/**
	 * Lists a site's drives page by page and, for each drive, fetches its root folder item. A
	 * drive whose root request fails is skipped without an error, and paging ends only when a page
	 * has no nextLink.
	 */
	private List fetchSharePointDriveItems(RemoteItem rootEntry) {
		try {
			FileLogger.debug("OneDriveConnection.fetchSharePointDriveItems");

			try {
				ArrayList folderItems = new ArrayList();
				String nextPageUrl = null;
				ItemsPage itemsPage;
				do {
					if (nextPageUrl != null) {
						Gson gson = GsonProvider.INSTANCE.getGson();

						Request request = new Request.Builder()
								.url(nextPageUrl)
								.header("Authorization", "Bearer " + authSession.getAccessToken())
								.header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
								.build();
						Response response = null;

						try {
							response = getHttpClient().newCall(request).execute();
							if (response.isSuccessful()) {
								ResponseBody body = response.body();
								Intrinsics.checkNotNull(body);
								itemsPage = (ItemsPage)gson.fromJson(body.charStream(), ItemsPage.class);
							} else {
								throw new HttpException(response);
							}
						} finally {
							HttpUtils.INSTANCE.closeQuietly(response);
						}
					} else {
						GraphApi client = getGraphClient();
						String siteId = rootEntry.getSiteId();
						retrofit2.Response<ItemsPage> response = client.listSiteDrives(siteId).execute();
						if (response.isSuccessful()) {
							itemsPage = response.body();
							Intrinsics.checkNotNull(itemsPage);
						} else {
							throw new HttpException(response);
						}
					}

					if (itemsPage.getDrives() != null) {
						List drives = itemsPage.getDrives();
						Intrinsics.checkNotNull(drives);
						Iterator iterator = drives.iterator();

						while (iterator.hasNext()) {
							Object ref = iterator.next();
							GraphApi client = getGraphClient();
							String refId = ((DriveInfo)ref).getId();
							// Each drive needs its own root request because the drive list gives
							// ids and names, while callers need a DriveItem they can address.
							retrofit2.Response<DriveItem> response = client.getDriveRoot(refId).execute();
							if (response.isSuccessful()) {
								DriveItem driveItem = response.body();
								Intrinsics.checkNotNull(driveItem);
								// The root item is renamed to the drive's name, so paths built
								// from it read as site path plus library name, which is how
								// refreshRemoteEntryCacheGraph matches a folder to a drive.
								driveItem.setName(((DriveInfo)ref).getName());
								folderItems.add(driveItem);
								itemLogger.logItem(driveItem);
							}
						}
					}

					nextPageUrl = itemsPage.getNextLink();
				} while (nextPageUrl != null);

				return folderItems;
			} catch (IOException e) {
				throw new RemoteException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the SharePoint sites as folder entries, from siteCache when the entry cache is
	 * enabled and a list is already stored, otherwise by paging through the Graph site listing.
	 */
	private List fetchSharePointSiteEntries() {
		try {
			FileLogger.debug("OneDriveConnection.fetchSharePointSiteEntries");

			SyncState syncState = SyncState.getInstance();
			if (syncState.isRemoteEntryCacheEnabled() && this.siteCache != null) {
				return this.siteCache;
			}

			try {
				ArrayList siteEntries = new ArrayList();
				String nextPageUrl = null;
				SitesPage sitesPage;
				do {
					if (nextPageUrl != null) {
						Gson gson = GsonProvider.INSTANCE.getGson();
						Request request = new Request.Builder()
								.url(nextPageUrl)
								.header("Authorization", "Bearer " + authSession.getAccessToken())
								.header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
								.build();
						Response response = null;

						try {
							response = getHttpClient().newCall(request).execute();
							if (response.isSuccessful()) {
								ResponseBody body = response.body();
								Intrinsics.checkNotNull(body);
								sitesPage = (SitesPage)gson.fromJson(body.charStream(), SitesPage.class);
							} else {
								throw new HttpException(response);
							}
						} finally {
							HttpUtils.INSTANCE.closeQuietly(response);
						}
					} else {
						GraphApi client = getGraphClient();
						retrofit2.Response<SitesPage> response = client.listSites().execute();
						if (response.isSuccessful()) {
							sitesPage = response.body();
							Intrinsics.checkNotNull(sitesPage);
						} else {
							throw new HttpException(response);
						}
					}

					if (sitesPage.getSites() != null) {
						List sites = sitesPage.getSites();
						Intrinsics.checkNotNull(sites);
						Iterator iterator = sites.iterator();

						while (iterator.hasNext()) {
							Object site = iterator.next();
							FileLogger.verbose("==> {}, id: {}", ((SiteEntry)site).getName(), ((SiteEntry)site).getId());
							// The site path joins the SharePoint root's name and the site name
							// with a colon; lookupFile and findAncestorEntryWithId compare paths
							// against these values.
							String sitePath = FolderPairRegistry.PathUtils.getSharePointRoot().getName() + ":" + ((SiteEntry)site).getName();
							// The site id becomes the entry's site id, which
							// fetchSharePointDriveItems later uses to list the site's drives.
							RemoteItem entry = RemoteItem.factory.createFolder(((SiteEntry)site).getId(), sitePath);
							siteEntries.add(entry);
						}
					}

					nextPageUrl = sitesPage.getNextLink();
				} while (nextPageUrl != null);

				// The list is stored only under the same condition checked at the start, so with
				// the cache disabled every call fetches the sites again.
				SyncState syncState2 = SyncState.getInstance();
				if (syncState2.isRemoteEntryCacheEnabled())
					this.siteCache = siteEntries;

				return siteEntries;
			} catch (IOException e) {
				throw new RemoteException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Shared items are converted with "/" as their parent because fetchSharedWithMeItems has
	 * already renamed them to carry the shared root prefix.
	 */
	private List fetchSharedWithMeEntries(boolean foldersOnly) {
		FileLogger.debug("OneDriveConnection.fetchSharedWithMeEntries");

		ArrayList entries = new ArrayList();
		Iterator iterator = fetchSharedWithMeItems(foldersOnly).iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			entries.add(RemoteItem.factory.fromItem("/", (DriveItem)item, usesGraphApi()));
		}

		return entries;
	}

	/**
	 * Pages through the items shared with the user, skipping "~temp_" files, and renames each kept
	 * item to the shared-with-me root name plus a colon plus its own name.
	 */
	private List fetchSharedWithMeItems(boolean foldersOnly) {
		try {
			FileLogger.debug("OneDriveConnection.fetchSharedWithMeItems");

			ArrayList folderItems = new ArrayList();
			ItemPage itemPage = null;
			String nextPageUrl = null;
			do {
				if (nextPageUrl != null) {
					try {
						Gson gson = GsonProvider.INSTANCE.getGson();
						Request request = new Request.Builder()
								.url(nextPageUrl)
								.header("Authorization", "Bearer " + authSession.getAccessToken())
								.header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
								.build();
						Response response = null;

						try {
							response = getHttpClient().newCall(request).execute();
							if (response.isSuccessful()) {
								ResponseBody body = response.body();
								Intrinsics.checkNotNull(body);
								itemPage = (ItemPage)gson.fromJson(body.charStream(), ItemPage.class);
							} else {
								throw new HttpException(response);
							}
						} finally {
							HttpUtils.INSTANCE.closeQuietly(response);
						}
					} catch (IOException e) {
						throw new RemoteException(e);
					}
				} else {
					try {
						GraphApi client = getGraphClient();
						Call<ItemPage> itemPageCall = client.listSharedWithMe();
						retrofit2.Response<ItemPage> response = itemPageCall.execute();
						if (response.isSuccessful()) {
							itemPage = response.body();
							Intrinsics.checkNotNull(itemPage);
						} else {
							throw new HttpException(response);
						}
					} catch (IOException e) {
						throw new RemoteException(e);
					}
				}

				Iterator iterator = itemPage.getItems().iterator();

				while (iterator.hasNext()) {
					Object item = iterator.next();
					((DriveItem)item).setChildren(null);
					itemLogger.logItem((DriveItem)item);
					if (((DriveItem)item).getName() != null && StringsKt.startsWith(((DriveItem)item).getName(), "~temp_", false)) {
						FileLogger.verbose("==>   IGNORE resumable upload temp file {}", ((DriveItem)item).getName());
					} else {
						// The rename is applied to the listed item itself, so later path
						// comparisons against "/" plus the name see the prefixed form.
						String rootRemoteName = FolderPairRegistry.PathUtils.getSharedWithMeRoot().getName() + ":" + ((DriveItem)item).getName();
						((DriveItem)item).setName(rootRemoteName);
						// A shared entry is a reference whose folder facet lives on its remote
						// target, so the foldersOnly test uses the target when one exists; the
						// reference itself is what gets added.
						DriveItem itemToAdd = ((DriveItem)item).getRemoteItem() == null ? (DriveItem)item : ((DriveItem)item).getRemoteItem();
						if (!foldersOnly || itemToAdd.getFolder() != null) {
							folderItems.add(item);
						}
					}
				}

				nextPageUrl = itemPage.getNextLink();
			} while (!itemPage.getItems().isEmpty() && nextPageUrl != null);

			return folderItems;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Finds the entry that anchors a deep path: the first segment as parentPath, or the first two
	 * as fullPath. The per-sync cache is tried first, then the shared-with-me list, then
	 * SharePoint sites and drives, then the default drive; found entries are stored in pathCache.
	 */
	private RemoteItem findAncestorEntryWithId(String path) {
		try {
			FileLogger.debug("OneDriveConnection.findAncestorEntryWithId path={}", path);

			// Splitting "/a/b/c" gives "", "a", "b", "c"; the leading empty string is why the
			// segments used below are at indexes 1 and 2.
			List<String> parts = (new Regex("/")).split(path, 0);

			List trimmedParts;
			String[] pathParts;

			// Drop trailing empty segments
			if (!parts.isEmpty()) {
				// Walks back from the end to the last non-empty segment and keeps everything up to
				// it. For "/a/b/" the split is "", "a", "b", "" and the result is "", "a", "b".
				ListIterator<String> li = parts.listIterator(parts.size());

				while (true) {
					if (!li.hasPrevious()) {
						trimmedParts = CollectionsKt.emptyList();
						break;
					}

					if (li.previous().length() != 0) {
						trimmedParts = CollectionsKt.take(parts, li.nextIndex() + 1);
						break;
					}
				}
			} else {
				trimmedParts = CollectionsKt.emptyList();
			}

			Collection partsCollection = (Collection)trimmedParts;

			pathParts = (String[])partsCollection.toArray(new String[0]);
			// Paths with fewer than two segments, such as "/" or "/a", have no ancestor to anchor
			// and return null.
			if (pathParts.length <= 2) {
				return null;
			}

			// For "/a/b/c" parentPath is "/a" and fullPath is "/a/b"; the deeper key is looked up
			// first so a SharePoint drive wins over its site.
			String parentPath = "/" + pathParts[1];
			String fullPath = "/" + pathParts[1] + "/" + pathParts[2];
			Map cache = pathCache;
			RemoteItem entryInCache;

			if (cache != null) {
				entryInCache = (RemoteItem) cache.get(fullPath);
				if (entryInCache != null) {
					return entryInCache;
				}

				cache = pathCache;
				Intrinsics.checkNotNull(cache);
				entryInCache = (RemoteItem) cache.get(parentPath);
				if (entryInCache != null) {
					return entryInCache;
				}
			}

			// At the shared-with-me level the first segment names a shared item, so the match is
			// against the shared list and the hit is cached under parentPath.
			boolean isSharedWithMe = FolderPairRegistry.PathUtils.isSharedWithMePath(parentPath);
			if (isSharedWithMe) {
				List sharedEntries = fetchSharedWithMeEntries(false);
				Iterator iterator = sharedEntries.iterator();

				while (iterator.hasNext()) {
					Object item = iterator.next();
					if (Intrinsics.areEqual(parentPath, ((RemoteItem)item).getPath())) {
						Map cache2 = pathCache;
						if (cache2 != null) {
							cache2.put(parentPath, item);
						}

						return (RemoteItem)item;
					}
				}
			}

			// For SharePoint the first segment is the site and the second the drive; every drive
			// of the matching site is cached, the drive equal to fullPath is returned, and
			// otherwise the site itself.
			boolean isSharePoint = FolderPairRegistry.PathUtils.isSharePointPath(parentPath);
			if (isSharePoint) {
				List sites = fetchSharePointSiteEntries();
				Iterator siteIterator = sites.iterator();

				while (siteIterator.hasNext()) {
					Object site = siteIterator.next();
					if (Intrinsics.areEqual(parentPath, ((RemoteItem)site).getPath())) {
						List drives = fetchSharePointDriveEntries((RemoteItem)site);
						Iterator driveIterator = drives.iterator();

						while (driveIterator.hasNext()) {
							Object drive = driveIterator.next();
							Map cache3 = pathCache;
							if (cache3 != null) {
								cache3.put(((RemoteItem)drive).getPath(), drive);
							}

							if (Intrinsics.areEqual(fullPath, ((RemoteItem)drive).getPath())) {
								return (RemoteItem)drive;
							}
						}

						return (RemoteItem)site;
					}
				}
			}

			// Last resort: the first segment as an item of the default drive. The result is cached
			// when pathCache exists, a 404 yields null, and other failures throw.
			try {
				String driveId = getDefaultDriveId();
				GraphApi client = getGraphClient();
				Call call = client.getItemByPath(driveId, parentPath);
				retrofit2.Response response = call.execute();
				if (response.isSuccessful()) {
					DriveItem driveItem = (DriveItem)response.body();
					if (driveItem != null) {
						RemoteItem entry = RemoteItem.factory.fromItem("/", driveItem, usesGraphApi());
						Map cache3 = pathCache;
						if (cache3 != null) {
							cache3.put(parentPath, entry);

							return entry;
						} else {
							return entry;
						}
					} else {
						return null;
					}
				} else if (response.code() == 404) {
					return null;
				} else {
					throw new HttpException(response);
				}
			} catch (IOException e) {
				throw new RemoteException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the default drive's metadata for getAccountInfo; a successful response with an empty
	 * body yields null.
	 */
	private DriveInfo fetchDefaultDrive() throws RemoteException {
		try {
			GraphApi client = getGraphClient();
			Call call = client.getDefaultDrive();
			retrofit2.Response response = call.execute();
			if (response.isSuccessful()) {
				return (DriveInfo)response.body();
			} else {
				throw new HttpException(response);
			}
		} catch (IOException e) {
			throw new RemoteException(e);
		}
	}

	/**
	 * Fetches one item by path. When the anchoring ancestor lives in a drive other than the
	 * default one, the item is addressed by the ancestor's id and the path relative to it;
	 * otherwise by path in the default drive, or as the drive root for "/".
	 */
	private DriveItem getItem(String path) throws NonFatalRemoteException {
		try {
			FileLogger.debug("OneDriveConnection.getItem: path: {}", path);

			try {
				String driveId = getDefaultDriveId();
				DriveItem driveItem = null;
				RemoteItem ancestor = findAncestorEntryWithId(path);
				String ancestorDriveId = ancestor != null ? ancestor.getDriveId() : null;
				Call<DriveItem> getDriveItemCall;

				if (ancestorDriveId != null && !TextUtils.equals(ancestorDriveId, driveId)) {
					Locale locale = Locale.getDefault();
					Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
					String lowerPath = path.toLowerCase(locale);
					Intrinsics.checkNotNullExpressionValue(lowerPath, RsQurnFIdbmI.nWoEMbGYoUUced);
					String ancestorPath = ancestor.getPath();
					Locale locale2 = Locale.getDefault();
					Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
					String lowerAncestorPath = ancestorPath.toLowerCase(locale2);
					Intrinsics.checkNotNullExpressionValue(lowerAncestorPath, RsQurnFIdbmI.nWoEMbGYoUUced);
					// The prefix test ignores case; a path not under its ancestor is logged and
					// yields null instead of querying the wrong drive.
					if (!StringsKt.startsWith(lowerPath, lowerAncestorPath, false)) {
						FileLogger.error("Ancestor outside of folder tree: ancestor: {}, path: {}", ancestor.getPath(), path);
						return null;
					}

					// The ancestor's length is cut from the path as given, keeping the remainder's
					// case. For ancestor "/shared/Folder" and path "/shared/Folder/sub/a.txt" the
					// relative part is "/sub/a.txt".
					String itemPath = path.substring(ancestor.getPath().length());
					Intrinsics.checkNotNullExpressionValue(itemPath, "substring(...)");
					GraphApi client = getGraphClient();
					String itemId = ancestor.getId();
					getDriveItemCall = client.getItemByRelativePath(ancestorDriveId, itemId, itemPath);
				} else if (Intrinsics.areEqual("/", path)) {
					getDriveItemCall = getGraphClient().getDriveRoot(driveId);
				} else {
					GraphApi client = getGraphClient();
					getDriveItemCall = client.getItemByPath(driveId, path);
				}

				retrofit2.Response response = getDriveItemCall.execute();
				if (response.isSuccessful()) {
					driveItem = (DriveItem)response.body();
					itemLogger.logItem(driveItem);
					if (driveItem == null) {
						return null;
					} else if (driveItem.getId() != null) {
						return driveItem;
					} else {
						FileLogger.warn("Null item ID: {}", path);
						File file = new File(path);
						String parentPath = file.getParent();
						Intrinsics.checkNotNull(parentPath);
						String remoteName = file.getName();
						List driveItems = fetchFolderItems(parentPath);
						if (driveItems == null)
							throw new NonFatalRemoteException("Cannot find metadata for '" + path + "' in OneDrive");

						for (DriveItem candidate : (List<DriveItem>) driveItems) {
							if (TextUtils.equals(candidate.getName(), remoteName))
								return candidate;
						}

						throw new NonFatalRemoteException("Cannot find metadata for '" + path + "' in OneDrive");
					}
				} else if (response.code() == 404) {
					return null;
				} else if (response.code() != 400) {
					throw new HttpException(response);
				} else {
					String errorText = null;

					try {
						ResponseBody errorBody = response.errorBody();
						Intrinsics.checkNotNull(errorBody);
						errorText = errorBody.string();
					} catch (Exception e) {
						FileLogger.error("Can't read http error body", e);
					}

					FileLogger.error("HTTP error: {} {}\n{}\n\n{}",
							response.code(),
							response.message(),
							response.headers(),
							errorText);
					// Only the last path segment is validated, since a 400 here is mapped to a
					// name OneDrive does not accept.
					String name = (new File(path)).getName();

					try {
						Intrinsics.checkNotNull(name);
						this.validateFileName(name);
					} catch (NonFatalRemoteException e) {
						return null;
					}

					throw new NonFatalRemoteException("Cannot sync " + path);
				}
			} catch (IOException e) {
				throw new RemoteException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Synchronized so concurrent callers share one client; a silent login runs on every call
	 * before the client is returned, and the client is built only once per session.
	 */
	private synchronized GraphApi getGraphClient() {
		authSession.loginSilent(false);
		if (graphClient == null) {
			graphClient = GraphClientFactory.INSTANCE.create(authSession);
		}

		GraphApi client = graphClient;
		Intrinsics.checkNotNull(client);
		return client;
	}

	/**
	 * Fetches the account's storage quota; getAccountInfo combines it with drive metadata.
	 */
	private QuotaInfo fetchQuota() throws RemoteException {
		try {
			GraphApi client = getGraphClient();
			Call<QuotaInfo> call = client.getQuota();
			retrofit2.Response<QuotaInfo> response = call.execute();
			if (response.isSuccessful()) {
				return response.body();
			} else {
				throw new HttpException(response);
			}
		} catch (IOException e) {
			throw new RemoteException(e);
		}
	}

	/**
	 * Creates a folder and, by recursion, any missing parents: for "/a/b/c" with only "/a"
	 * present, lookupFile("/a/b") returns null, createFolder("/a/b") creates b, and then c is
	 * created inside it. The name is validated before any request is made.
	 */
	@Override
	public RemoteItem createFolder(String remotePath) throws RemoteException {
		Intrinsics.checkNotNullParameter(remotePath, "remotePath");
		FileLogger.debug("OneDriveConnection.createFolder {}", remotePath);

		File file = new File(remotePath);
		String parentPath = file.getParent();
		String name = file.getName();
		Intrinsics.checkNotNull(name);
		validateFileName(name);

		RemoteItem parentEntry;
		// File.getParent returns null for a path with no parent, such as "/"; that case is logged,
		// reported to Crashlytics when crash reporting is enabled, and ends in the RemoteException
		// below.
		if (parentPath == null) {
			FileLogger.error("Folder path has null parent: {}", remotePath);
			if (SyncApp.Companion.isCrashReportingEnabled()) {
				FirebaseCrashlytics crashlytics = FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE);
				crashlytics.recordException(new Throwable("Folder path has null parent: " + remotePath));
			}
			parentEntry = null;
		} else {
			parentEntry = lookupFile(parentPath);
			if (parentEntry == null) {
				parentEntry = createFolder(parentPath);
			}
		}

		if (parentEntry == null) {
			throw new RemoteException("Failed to find/create parent folder " + parentPath);
		}

		DriveItem folderItem = new DriveItem();
		folderItem.setName(name);
		folderItem.setFolder(new FolderFacet());
		try {
			// The new folder goes into the parent's own drive when it has one, so folders under
			// shared or SharePoint paths are created in the right drive.
			String driveId = parentEntry.getDriveId() != null ? parentEntry.getDriveId() : getDefaultDriveId();
			retrofit2.Response<DriveItem> response = getGraphClient().createChild(driveId, parentEntry.getId(), folderItem).execute();
			if (!response.isSuccessful()) {
				throw new HttpException(response);
			}

			DriveItem createdItem = response.body();
			itemLogger.logItem(createdItem);
			Intrinsics.checkNotNull(createdItem);
			// The returned entry is built with parentPath so its path matches the path that was
			// requested.
			return RemoteItem.factory.fromItem(parentPath, createdItem, usesGraphApi());
		} catch (IOException e) {
			throw new RemoteException(e);
		}
	}

    @Override
    public RemoteItem openFile(String remotePath) throws RemoteException {
        return createFolder(remotePath);
    }

    /**
     * Fetches the default drive id once and memoizes it; a failed request throws, and the
     * exception reaches callers through sneakyThrow.
     */
    public final String getDefaultDriveId() {
		try {
			if (driveId == null) {
				try {
					GraphApi client = getGraphClient();
					Call<DriveInfo> driveInfoCall = client.getDefaultDrive();
					retrofit2.Response<DriveInfo> response = driveInfoCall.execute();
					if (response.isSuccessful()) {
						DriveInfo driveInfo = response.body();
						Intrinsics.checkNotNull(driveInfo);
						driveId = driveInfo.getId();
						FileLogger.verbose("==> default drive id: {}", driveId);
					}
					else {
						throw new HttpException(response);
					}
				} catch (IOException e) {
					throw new RemoteException(e);
				}
			}

			return driveId;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
    }

    /**
     * Resolves a remote path to an entry. It tries the anchoring ancestor when it is the path
     * itself, then shared-with-me items when no ancestor was found, then SharePoint sites and
     * drives, and finally getItem. It returns null when the item does not exist.
     */
    @Override
    public RemoteItem lookupFile(String remotePath) throws NonFatalRemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("OneDriveConnection.getEntryMetadata: path: {}", remotePath);
        RemoteItem ancestorEntry = this.findAncestorEntryWithId(remotePath);
        if (ancestorEntry != null && Intrinsics.areEqual(ancestorEntry.getPath(), remotePath)) {
            return ancestorEntry;
        } else {
            // Top-level shared items are matched by their prefixed path when
            // findAncestorEntryWithId found nothing, because their paths have too few segments for
            // it.
            if (ancestorEntry == null && FolderPairRegistry.PathUtils.isSharedWithMePath(remotePath)) {
                Iterator iterator = this.fetchSharedWithMeEntries(false).iterator();

                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    if (Intrinsics.areEqual(remotePath, ((RemoteItem)o).getPath())) {
                        return (RemoteItem)o;
                    }
                }
            }

            // SharePoint matching runs when no ancestor was found or the ancestor is a site (site
            // id but no item id). The path may be a site, or a drive of a site whose path it
            // starts with, compared without case.
            if ((ancestorEntry == null || ancestorEntry.getId() == null && ancestorEntry.getSiteId() != null) && FolderPairRegistry.PathUtils.isSharePointPath(remotePath)) {
                Iterator iterator = this.fetchSharePointSiteEntries().iterator();

                while (iterator.hasNext()) {
                    Object site = iterator.next();
                    if (Intrinsics.areEqual(remotePath, ((RemoteItem)site).getPath())) {
                        return (RemoteItem)site;
                    }

                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                    String lowerCase = remotePath.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    String sitePath = ((RemoteItem)site).getPath();
                    Locale locale2 = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
                    String lowerCase2 = sitePath.toLowerCase(locale2);
                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                    if (StringsKt.startsWith(lowerCase, lowerCase2, false)) {
                        Iterator iterator2 = this.fetchSharePointDriveEntries((RemoteItem)site).iterator();

                        while (iterator2.hasNext()) {
                            RemoteItem drive = (RemoteItem)iterator2.next();
                            if (Intrinsics.areEqual(remotePath, drive.getPath())) {
                                return drive;
                            }
                        }
                    }
                }
            }

            // For "/" getParent returns null, so the root entry is created without a parent path.
            String parentPath = (new File(remotePath)).getParent();
            DriveItem driveItem = getItem(remotePath);
            // The root item is given an empty name so that its RemoteItem carries no name.
            if (Intrinsics.areEqual(remotePath, "/") && driveItem != null) {
                driveItem.setName("");
            }

            return (driveItem != null) ? RemoteItem.factory.fromItem(parentPath, driveItem, this.usesGraphApi()) : null;
        }
    }

    /**
     * With the entry cache enabled, non-shared paths are answered from the cache alone, and a
     * cache miss is returned as is without a network lookup; shared-with-me paths and a disabled
     * cache go to lookupFile.
     */
    @Override
    public RemoteItem findFile(String remotePath) throws NonFatalRemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");

        FileLogger.debug("OneDriveConnection.getEntryMetadataFromCache: path: {}", remotePath);

        if (SyncState.getInstance().isRemoteEntryCacheEnabled() && !FolderPairRegistry.PathUtils.isSharedWithMePath(remotePath)) {
            RemoteEntryCache cache = entryCache;
            Intrinsics.checkNotNull(cache);
            return cache.getEntry(remotePath);
        }

        return lookupFile(remotePath);
    }

    /**
     * Runs once through httpClientLazy; the added RetryingInterceptor applies to every raw
     * nextLink request.
     */
    private static final OkHttpClient createHttpClient() {
        return HttpClientFactory.INSTANCE.getClient()
                .newBuilder()
                .addInterceptor(new RetryingInterceptor(false))
                .build();
    }

    public final OkHttpClient getHttpClient() {
        return (OkHttpClient) this.httpClientLazy.getValue();
    }

    /**
     * A null listing, meaning the folder is missing, is returned as is; with foldersOnly set, a
     * new list holding only folder entries is returned.
     */
    private List listFolderEntriesFiltered(String folderPath, boolean foldersOnly) throws RemoteException {
        List<RemoteItem> remoteEntryList = fetchFolderEntries(folderPath);

        if (!foldersOnly || remoteEntryList == null) {
            return remoteEntryList;
        }

        List<RemoteItem> folderRemoteEntryList = new ArrayList<RemoteItem>();

        for (RemoteItem remoteEntry : remoteEntryList) {
            if (remoteEntry.isFolder()) {
                folderRemoteEntryList.add(remoteEntry);
            }
        }

        return folderRemoteEntryList;
    }

    /**
     * Makes two requests, one for drive metadata and one for quota, then reads the email from the
     * session; if any of the three is null, checkNotNull throws.
     */
    public final OneDriveAccountInfo getAccountInfo() throws RemoteException {
        DriveInfo driveInfo = fetchDefaultDrive();
        QuotaInfo quotaInfo = fetchQuota();
        String email = authSession.getEmail();
        Intrinsics.checkNotNull(email);
        Intrinsics.checkNotNull(quotaInfo);
        Intrinsics.checkNotNull(driveInfo);
        return new OneDriveAccountInfo(email, quotaInfo, driveInfo, authSession.getAccountId());
    }

    /**
     * A new session replaces the old one before the interactive login starts, so the login is not
     * tied to the previous session's state.
     */
    private static final void reauthenticate(OneDriveConnection connection, Activity activity, Callback2 callback2) {
        MsalAuth session = connection.authSession = new MsalAuth(connection.getRemoteAccount());
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNull(callback2);
        session.login(activity, callback2, connection.getRemoteAccount().getDisplayLabel());
    }

    /**
     * graphClient is cleared first so the next getGraphClient builds a client from the new
     * session; the login itself runs on TaskExecutor and this method returns at once.
     */
    public final void login(Activity activity, Callback2 callback2) {
        graphClient = null;
        TaskExecutor.INSTANCE.execute(() -> reauthenticate(this, activity, callback2));
    }

    @Override
    public OneDriveAccount getAccount() {
        return remoteAccount;
    }

    public OneDriveAccount getRemoteAccount() {
        return remoteAccount;
    }

    /**
     * Reports only whether the session is logged in.
     */
    public boolean supportsSync() {
        return authSession.isLoggedIn();
    }

    public final boolean usesGraphApi() {
        return getRemoteAccount().isGraphApiAccount();
	}

	/**
	 * A failed silent login is logged and not thrown, so the result is simply the session's login
	 * state afterwards.
	 */
	@Override
	public boolean isConnected() {
		try {
			authSession.loginSilent(false);
		} catch (Exception e) {
			FileLogger.error("loginSilent failed", e);
		}

		return this.supportsSync();
	}

	/**
	 * Returns a hex-encoded content hash of the local file: QuickXorHash for Graph accounts, SHA-1
	 * otherwise. Any failure while opening or reading is logged and yields null.
	 */
	@Override
	public String toRemotePath(StorageFile localFile) {
		Intrinsics.checkNotNullParameter(localFile, "localFile");

		InputStream in;

		if (usesGraphApi()) {
			try {
				in = localFile.openInputStream();
				String hash;
				try {
					long startTime = System.currentTimeMillis();
					MessageDigest digest = new QuickXorHasher();
					// The file is read in 4096-byte chunks, so memory use does not depend on file
					// size; read returning -1 ends the loop.
					byte[] buf = new byte[4096];

					while (true) {
						int len = in.read(buf);
						if (len < 0) {
							break;
						}

						digest.update(buf, 0, len);
					}

					hash = HexEncoder.encode(digest.digest());
					FileLogger.verbose(DoGMnRawJuE.UsmZYmTwV, localFile.getPath(), localFile.length(), hash, System.currentTimeMillis() - startTime);
				} catch (Throwable t) {
					// closeFinally closes the stream and attaches any close failure to the
					// original exception, which is then rethrown to the outer catch.
					CloseableKt.closeFinally(in, t);
					throw t;
				}

				// On success the stream is closed before the hash is returned.
				CloseableKt.closeFinally(in, null);
				return hash;
			} catch (Exception e) {
				FileLogger.error("Can't compute QuickXorHash for file {}", localFile.getPath(), e);

				return null;
			}
		} else {
			try {
				in = localFile.openInputStream();
				String hash;
				try {
					long startTime = System.currentTimeMillis();
					hash = Hashing.INSTANCE.sha1(in);
					FileLogger.verbose("SHA-1 for {} ({} bytes): {} ({} ms)", localFile.getPath(), localFile.length(), hash, System.currentTimeMillis() - startTime);
				} catch (Throwable t) {
					CloseableKt.closeFinally(in, t);
					throw t;
				}

				CloseableKt.closeFinally(in, null);
				return hash;
			} catch (Exception e) {
				FileLogger.error("Can't compute SHA-1 for file {}", localFile.getPath(), e);
				return null;
			}
		}
	}

	@Override
	public void disconnect() {
		this.authSession.logout();
	}

	/**
	 * Moves an entry to the recycle bin: it resolves the path with lookupFile and treats only
	 * status 204 as success, then drops the entry from the cache by id when the cache is enabled
	 * and the path is not shared-with-me.
	 */
	@Override
	public void removeFile(String remotePath) throws RemoteException {
		Intrinsics.checkNotNullParameter(remotePath, "remotePath");
		FileLogger.debug("OneDriveConnection.deleteEntry {}", remotePath);

		try {
			RemoteItem remoteEntry = lookupFile(remotePath);
			// A path that does not resolve is an error here, not a no-op.
			if (remoteEntry == null) {
				throw new RemoteException("Failed to delete remote entry" + remotePath);
			} else {
				// The entry's own drive id is used when present, so shared and SharePoint items
				// are deleted in their own drive.
				String driveId = remoteEntry.getDriveId() != null ? remoteEntry.getDriveId() : getDefaultDriveId();
				GraphApi client = getGraphClient();
				String itemId = remoteEntry.getId();
				if (client.deleteItem(driveId, itemId).execute().code() != 204)
					throw new RemoteException("Failed to delete remote entry " + remotePath);
				if (SyncState.getInstance().isRemoteEntryCacheEnabled() && !FolderPairRegistry.PathUtils.isSharedWithMePath(remotePath)) {
					RemoteEntryCache cache = entryCache;
					Intrinsics.checkNotNull(cache);
					String entryId = remoteEntry.getId();
					Intrinsics.checkNotNull(entryId);
					cache.removeEntry(entryId);
				}
				return;
			}
		} catch (IOException e) {
			throw new RemoteException(e);
		}
	}

    /**
     * Looks up current metadata with lookupFile instead of trusting the passed entry, and rejects
     * missing, non-downloadable or URL-less files with a NonFatalRemoteException before
     * FileDownloader writes into localFile.
     */
    @Override
    public File downloadFile(RemoteFileInfo remoteEntry, File localFile, ProgressListener2 listener) {
        try {
            Intrinsics.checkNotNullParameter(remoteEntry, "remoteEntry");
            Intrinsics.checkNotNullParameter(localFile, "localFile");
            Intrinsics.checkNotNullParameter(listener, "listener");

            FileLogger.debug("OneDriveConnection.downloadFile {}", remoteEntry.getPath());

            RemoteItem metadata = lookupFile(remoteEntry.getPath());
            if (metadata == null) {
                throw new NonFatalRemoteException("File does not exist in OneDrive: " + remoteEntry.getPath());
            } else if (!metadata.isDownloadable()) {
                throw new NonFatalRemoteException("OneDrive does not support download of this file: " + metadata.getPath());
            } else if (metadata.getDownloadUrl() == null) {
                throw new NonFatalRemoteException("OneDrive does not provide download URL for this file: " + metadata.getPath());
            }

            try {
                FileDownloader downloader = new FileDownloader(this);
                downloader.download(metadata, localFile, listener);

                return localFile;
            } catch (Exception e) {
                // RemoteException from the downloader passes through unchanged; any other
                // exception is wrapped so callers see one exception type.
                if (e instanceof RemoteException) {
                    throw (RemoteException) e;
                }
                throw new RemoteException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the drive root and the shared-with-me root, plus the SharePoint root only for Graph
     * accounts.
     */
    @Override
    public synchronized List getRootFolders() {
        List remoteRootPathList = new ArrayList(3);

        FolderPairRegistry.RootNames paths = FolderPairRegistry.PathUtils;
        remoteRootPathList.add(paths.getMyDriveRoot());
        remoteRootPathList.add(paths.getSharedWithMeRoot());
        if (usesGraphApi())
            remoteRootPathList.add(paths.getSharePointRoot());

        return remoteRootPathList;
    }

    public boolean supportsRemoteEntryCache() {
        return true;
    }

    /**
     * Runs a silent login with the argument set to true, then reports the resulting login state.
     */
    public boolean reconnect() {
        authSession.loginSilent(true);
        return authSession.isLoggedIn();
    }

    /**
     * Lists a folder. The two special roots are the shared-with-me and SharePoint root names
     * written as "/" plus the name plus ":", and they are answered from their own listings. Other
     * paths come from the entry cache when it is enabled and the path is not shared-with-me, and
     * from the network when that yields nothing.
     */
    @Override
    public List listFiles(String remotePath, boolean foldersOnly) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("OneDriveConnection.listEntries: {} foldersOnly: {}", remotePath, foldersOnly);

        FolderPairRegistry.RootNames paths = FolderPairRegistry.PathUtils;
        String rootPath = "/" + paths.getSharedWithMeRoot().getName() + ":";
        if (Intrinsics.areEqual(remotePath, rootPath)) {
            return fetchSharedWithMeEntries(foldersOnly);
        } else {
            rootPath = "/" + paths.getSharePointRoot().getName() + ":";
            if (Intrinsics.areEqual(remotePath, rootPath))
                return fetchSharePointSiteEntries();
        }

        List entries = null;
        if (SyncState.getInstance().isRemoteEntryCacheEnabled() && !paths.isSharedWithMePath(remotePath)) {
            try {
                FileLogger.debug(XJNLxOCyn.vpIh);
                entries = fetchFolderEntriesFromCache(remotePath, foldersOnly);
                // The cache result is filtered again for folders; if the cache returned null here,
                // checkNotNull throws, and the catch below logs it and leaves entries null.
                if (foldersOnly) {
                    ArrayList folderEntries = new ArrayList();
                    Intrinsics.checkNotNull(entries);
                    Iterator iterator = entries.iterator();

                    while (iterator.hasNext()) {
                        RemoteItem entry = (RemoteItem)iterator.next();
                        if (entry.isFolder())
                            folderEntries.add(entry);
                    }

                    entries = folderEntries;
                }
            } catch (Exception e) {
                FileLogger.error("Can't list entries from cache: {}", remotePath, e);
            }
        }

		// A cache miss or a cache failure both leave entries null, so the live listing is fetched.
		if (entries == null)
			entries = listFolderEntriesFiltered(remotePath, foldersOnly);

	    return entries;
    }

    /**
     * Starts a sync with a fresh pathCache and no stored sites. With the cache enabled it opens
     * the account's cache and runs getUsedQuota, which refreshes every remote folder root; with
     * the cache disabled it deletes any cache files.
     */
    @Override
    public void prepareSync(SyncMode mode) throws RemoteException {
        Intrinsics.checkNotNullParameter(mode, LJLklUFEjvGrZ.derubLopN);

        pathCache = new HashMap();
        siteCache = null;
        if (SyncState.getInstance().isRemoteEntryCacheEnabled()) {
            String accountId = getRemoteAccount().getAccountId();
            RemoteEntryCache.CacheFactory cacheFactory = RemoteEntryCache.Companion;
            Intrinsics.checkNotNull(accountId);
            entryCache = cacheFactory.openCache(accountId);
            cacheReady = getUsedQuota() != 0L;
        } else {
            cacheReady = true;
            clearCache();
        }
    }

    /**
     * Drops the per-sync path and site caches and closes the entry cache; after this, methods that
     * use entryCache fail until the next prepareSync.
     */
    @Override
    public void onSyncFinished(SyncMode mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");

        pathCache = null;
        siteCache = null;
        RemoteEntryCache cache = entryCache;
        if (cache != null) {
            cache.close();
            entryCache = null;
        }
    }

    /**
     * Deletes an entry permanently. On success it drops the entry from the cache under the same
     * conditions as removeFile; on an HTTP error it logs the body and falls back to removeFile,
     * which looks the path up again.
     */
    @Override
    public void deleteFile(String remotePath) throws RemoteException {
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        FileLogger.debug("OneDriveConnection.permanentDeleteEntry {}", remotePath);

        try {
            RemoteItem remoteEntry = this.lookupFile(remotePath);
            if (remoteEntry == null) {
                throw new RemoteException("Failed to delete remote entry" + remotePath);
            } else {
                GraphApi client = this.getGraphClient();
                String driveId = remoteEntry.getDriveId() != null ? remoteEntry.getDriveId() : this.getDefaultDriveId();
                String itemId = remoteEntry.getId();
                Call call = client.permanentDeleteItem(driveId, itemId);
                retrofit2.Response response = call.execute();
                if (response.isSuccessful()) {
                    if (SyncState.getInstance().isRemoteEntryCacheEnabled() && !FolderPairRegistry.PathUtils.isSharedWithMePath(remotePath)) {
                        RemoteEntryCache cache = this.entryCache;
                        Intrinsics.checkNotNull(cache);
                        String entryId = remoteEntry.getId();
                        Intrinsics.checkNotNull(entryId);
                        cache.removeEntry(entryId);
                    }
                } else {
                    String errorText = null;

                    try {
                        ResponseBody responseBody = response.errorBody();
                        Intrinsics.checkNotNull(responseBody);
                        errorText = responseBody.string();
                    } catch (Exception e) {
                        FileLogger.error("Can't read http error body", e);
                    }

                    FileLogger.error("HTTP error: {} {}\n{}\n\n{}",
                            response.code(),
                            response.message(),
                            response.headers(),
                            errorText);
                    // Fall back to a regular delete
                    this.removeFile(remotePath);
                }
            }
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

	@Override
	public long getUsedQuota() throws RemoteException {
		// A null folder path means every remote root is refreshed, not one subtree.
		return this.getUsedQuotaFor((String)null);
	}

	/**
	 * Case-insensitive string comparison used to sort the remote folder paths.
	 */
	private static int compareIgnoreCase(String first, String second) {
		Intrinsics.checkNotNullParameter(first, "a");
		Intrinsics.checkNotNullParameter(second, "b");
		return StringsKt.compareTo(first, second, true);
	}

	private static int invokeComparator(BinaryFunction function, Object first, Object second) {
		return ((Number)function.invoke(first, second)).intValue();
	}

	/**
	 * Refreshes the entry cache and returns the number of items written, or -1 when the cache is
	 * disabled. The roots come from this account's folder pairs, without duplicates or
	 * shared-with-me folders, sorted without case, then reduced to the smallest set of roots to
	 * scan.
	 */
	@Override
	public long getUsedQuotaFor(final String folderPath) throws RemoteException {
		if (!SyncState.getInstance().isRemoteEntryCacheEnabled()) {
			return -1L;
		} else {
			FileLogger.debug("OneDriveConnection.refreshRemoteEntryCacheForFolder: {}:{}", getRemoteAccount().getDisplayLabel(), folderPath);

			long startTime = System.currentTimeMillis();
			SyncState syncState = SyncState.getInstance();
			String statusText = StringTemplate.from(context, StringResources.scanningCloudTitle).put("cloud_name", context.getString(StringResources.cloudName)).format().toString();
			syncState.setStatusText(statusText);
			syncState.setStatusDetail(null);
			syncState.notifyChanged();
			List folderPairs = FolderPair.Companion.getPairsForAccount(getRemoteAccount().getAccountId());
			ArrayList remoteFolderPaths = new ArrayList(folderPairs.size());
			Iterator iterator = folderPairs.iterator();

			while (iterator.hasNext()) {
				FolderPair folderPair = (FolderPair)iterator.next();
				String remoteFolder = folderPair.getRemoteFolder();
				// Duplicate folders are skipped and shared-with-me folders are left out entirely
				// from the roots to scan.
				if (!remoteFolderPaths.contains(remoteFolder) && !FolderPairRegistry.PathUtils.isSharedWithMePath(remoteFolder)) {
					remoteFolderPaths.add(remoteFolder);
				}
			}

			BinaryFunction comparatorFn = (first, second) -> compareIgnoreCase((String) first, (String) second);
			CollectionsKt.sortWith(remoteFolderPaths, (first, second) -> invokeComparator(comparatorFn, first, second));

			ArrayList distinctPaths = new ArrayList();
			if (usesGraphApi()) {
				iterator = remoteFolderPaths.iterator();
				Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

				while (iterator.hasNext()) {
					String remoteFolder = (String)iterator.next();
					FolderPairRegistry.RootNames paths = FolderPairRegistry.PathUtils;
					// Graph accounts add "/" once, for the first folder that is neither SharePoint
					// nor shared-with-me, because a scan of "/" uses a drive-wide delta that
					// covers all such folders.
					if (paths.isSharePointPath(remoteFolder) || paths.isSharedWithMePath(remoteFolder)) {
						continue;
					}

					if (!distinctPaths.contains("/"))
						distinctPaths.add("/");

					break;
				}

				Iterator iterator2 = remoteFolderPaths.iterator();
				Intrinsics.checkNotNullExpressionValue(iterator2, "iterator(...)");

				// Only the first SharePoint folder in sorted order is taken, cut down to its site
				// and drive segments: "/x/y/z" becomes "/x/y", while a path with fewer than two
				// segments adds nothing.
				String sharePointFolder = null;
				while (iterator2.hasNext()) {
					String remoteFolder = (String)iterator2.next();
					if (FolderPairRegistry.PathUtils.isSharePointPath(remoteFolder)) {
						sharePointFolder = remoteFolder;
						break;
					}
				}

				if (sharePointFolder != null) {
					List<String> parts = (new Regex("/")).split(sharePointFolder, 0);

					List trimmedParts;

					if (!parts.isEmpty()) {
						ListIterator<String> li = parts.listIterator(parts.size());

						while (true) {
							if (!li.hasPrevious()) {
								trimmedParts = CollectionsKt.emptyList();
								break;
							}

							if (li.previous().length() != 0) {
								trimmedParts = CollectionsKt.take(parts, li.nextIndex() + 1);
								break;
							}
						}
					} else {
						trimmedParts = CollectionsKt.emptyList();
					}

					Collection partsCollection = (Collection)trimmedParts;

					String[] pathParts = (String[])partsCollection.toArray(new String[0]);
					if (pathParts.length >= 3) {
						String driveDir = "/" + pathParts[1] + "/" + pathParts[2];
						if (!distinctPaths.contains(driveDir))
							distinctPaths.add(driveDir);
					}
				}
			} else {
				// Other accounts keep a folder only if no kept folder contains it. After sorting,
				// "/A" is kept, "/a/b" is dropped because "/a/b" starts with "/a/", and "/C" is
				// kept.
				Iterator iterator2 = remoteFolderPaths.iterator();
				Intrinsics.checkNotNullExpressionValue(iterator2, "iterator(...)");

				nextFolder:
				while (iterator2.hasNext()) {
					String remoteFolder = (String)iterator2.next();
					Iterator iterator3 = distinctPaths.iterator();
					Intrinsics.checkNotNullExpressionValue(iterator3, "iterator(...)");

					while (iterator3.hasNext()) {
						String distinctPathPrefix = (String)iterator3.next();
						// The trailing slash makes "/Photos2" not count as lying inside "/Photos".
						if (!StringsKt.endsWith(distinctPathPrefix, "/", false))
							distinctPathPrefix = distinctPathPrefix + "/";

						Locale locale = Locale.getDefault();
						Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
						String lowerPath = remoteFolder.toLowerCase(locale);
						Intrinsics.checkNotNullExpressionValue(lowerPath, "toLowerCase(...)");
						if (StringsKt.startsWith(lowerPath, distinctPathPrefix.toLowerCase(locale), false))
							continue nextFolder;
					}

					if (!distinctPaths.contains(remoteFolder))
						distinctPaths.add(remoteFolder);
				}
			}

			long changes = refreshRemoteEntryCachePaths(distinctPaths, folderPath);
			FileLogger.debug("OneDriveConnection.refreshRemoteEntryCacheForFolder: {}:{}, changes {}, {} ms", getRemoteAccount().getDisplayLabel(), folderPath, changes, System.currentTimeMillis() - startTime);

			return changes;
		}
	}

	/**
	 * Builds the count text from three string resources: one for zero, one for one, and a format
	 * for larger counts, so 250 is formatted with "250".
	 */
	private String getProgressText(long changes) {
		String progressText;
		if (changes == 0L) {
			progressText = context.getString(StringResources.noItems);
			Intrinsics.checkNotNullExpressionValue(progressText, "getString(...)");
		} else if (changes == 1L) {
			progressText = context.getString(StringResources.oneItem);
			Intrinsics.checkNotNullExpressionValue(progressText, "getString(...)");
		} else {
			String statusTextFormat = context.getString(StringResources.itemCountFormat);
			Intrinsics.checkNotNullExpressionValue(statusTextFormat, "getString(...)");
			progressText = String.format(statusTextFormat, Arrays.copyOf(new Object[]{String.valueOf(changes)}, 1));
			Intrinsics.checkNotNullExpressionValue(progressText, "format(...)");
		}
		return progressText;
	}

	/**
	 * Cache refresh used for accounts that do not use the Graph API: it resolves the folder item,
	 * then walks delta pages from the stored delta link, or from a new delta for this folder,
	 * writing each item into the cache and saving a resume link after every page.
	 */
	private long refreshRemoteEntryCache(String folderPath) throws RemoteException {
		try {
			FileLogger.debug("OneDriveConnection.refreshRemoteEntryCache: {}:{}", getRemoteAccount().getDisplayLabel(), folderPath);

			long startTime = System.currentTimeMillis();
			SyncState syncState = SyncState.getInstance();
			String statusText = StringTemplate.from(context, StringResources.scanningCloudTitle).put("cloud_name", context.getString(StringResources.cloudName)).format().toString();
			syncState.setStatusText(statusText);
			syncState.setStatusDetail(folderPath);
			syncState.notifyChanged();

			DriveItem folderItem = null;
			if (FolderPairRegistry.PathUtils.isSharedWithMePath(folderPath)) {
				Iterator iterator = fetchSharedWithMeItems(true).iterator();

				while (iterator.hasNext()) {
					DriveItem item = (DriveItem)iterator.next();
					// Shared items were renamed with the shared root prefix by
					// fetchSharedWithMeItems, so the folder path is compared against "/" plus that
					// prefixed name.
					if (Intrinsics.areEqual(folderPath, "/" + item.getName())) {
						folderItem = item;
						break;
					}
				}
			}

			if (folderItem == null) {
				folderItem = getItem(folderPath);
				// A folder that no longer exists is removed from the cache and counts as zero
				// changes instead of failing the scan.
				if (folderItem == null) {
					RemoteEntryCache cache = this.entryCache;
					Intrinsics.checkNotNull(cache);
					cache.removeFolder(folderPath);
					return 0L;
				}
			}

			// For a shared reference, the id and drive come from the remote target, because the
			// delta must run in the drive that owns the folder.
			DriveItem baseItem = folderItem.getRemoteItem() != null ? folderItem.getRemoteItem() : folderItem;
			Intrinsics.checkNotNull(baseItem);
			String folderId = baseItem.getId();
			Intrinsics.checkNotNull(folderId);

			String driveId = null;
			if (baseItem.getParentReference() != null) {
				DriveReference driveRef = baseItem.getParentReference();
				Intrinsics.checkNotNull(driveRef);
				driveId = driveRef.getDriveId();
			}

			if (driveId == null) {
				throw new RemoteException("Can't find driveId for " + folderPath);
			}

			RemoteEntryCache cache = this.entryCache;
			Intrinsics.checkNotNull(cache);
			// The stored link is read before the folder item itself is written to the cache.
			String nextPageURL = cache.getDeltaLink(folderPath, folderId);
			cache = this.entryCache;
			Intrinsics.checkNotNull(cache);
			cache.putItem(folderPath, folderItem, usesGraphApi());

			try {
				long changes = 0L;

				while (true) {
					DriveItemPage itemPage = null;
					if (nextPageURL != null) {
						Request request = new Request.Builder()
								.url(nextPageURL)
								.header("Authorization", "Bearer " + authSession.getAccessToken())
								.header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
								.build();

						Response response = null;
						try {
							response = getHttpClient().newCall(request).execute();
							if (response.isSuccessful()) {
								Gson gson = GsonProvider.INSTANCE.getGson();
								ResponseBody body = response.body();
								Intrinsics.checkNotNull(body);
								itemPage = (DriveItemPage)gson.fromJson(body.charStream(), DriveItemPage.class);
							} else {
								// A 429 is thrown at once and the stored link is kept, so a later
								// refresh starts from the same page; any other error clears the
								// stored link.
								if (response.code() == 429) {
									throw new RemoteException(new HttpException(response));
								}

								ResponseBody body = response.body();
								Intrinsics.checkNotNull(body);
								FileLogger.error("Server error {} {}", response.code(), body.string());
								cache = this.entryCache;
								Intrinsics.checkNotNull(cache);
								cache.setDeltaLink(folderPath, (String)null, (String)null);
							}
						} finally {
							HttpUtils.INSTANCE.closeQuietly(response);
						}

						// With the stored link rejected and cleared, the next loop pass starts a
						// fresh delta from the folder, and the change count restarts at zero.
						if (itemPage == null) {
							// Stored link was rejected, start over with a fresh delta query
							nextPageURL = null;
							changes = 0L;
							continue;
						}
					} else {
						GraphApi client = this.getGraphClient();
						retrofit2.Response response = client.getItemDelta(driveId, folderId).execute();
						if (!response.isSuccessful()) {
							throw new RemoteException(new HttpException(response));
						}
						itemPage = (DriveItemPage)response.body();
						Intrinsics.checkNotNull(itemPage);
					}

					List children = itemPage.getItems();
					Intrinsics.checkNotNull(children);

					for (DriveItem child : (List<DriveItem>) children) {
						itemLogger.logItem(child);
						if (child.getName() != null && StringsKt.startsWith(child.getName(), "~temp_", false)) {
							FileLogger.verbose("==>   IGNORE resumable upload temp file {}", child.getName());
							continue;
						}

						cache = this.entryCache;
						Intrinsics.checkNotNull(cache);
						cache.putItem(folderPath, child, this.usesGraphApi());
						++changes;
						// The status line is refreshed every 100 items, at 100, 200 and so on, so
						// large scans show progress within a page.
						if (changes > 0L && changes % 100 == 0L) {
							String statusTextFormat = context.getString(StringResources.itemCountFormat);
							Intrinsics.checkNotNullExpressionValue(statusTextFormat, "getString(...)");
							String changesText = String.format(statusTextFormat, Arrays.copyOf(new Object[]{String.valueOf(changes)}, 1));
							Intrinsics.checkNotNullExpressionValue(changesText, "format(...)");
							syncState.setStatusDetail(folderPath + " " + changesText);
							syncState.notifyChanged();
						}
					}

					nextPageURL = itemPage.getNextLink();
					List pageItems = itemPage.getItems();
					Intrinsics.checkNotNull(pageItems);
					// An empty page or a missing nextLink ends the scan; the page's delta link is
					// stored so the next refresh only fetches later changes.
					if (pageItems.isEmpty() || nextPageURL == null) {
						cache = entryCache;
						Intrinsics.checkNotNull(cache);
						cache.setDeltaLink(folderPath, folderId, itemPage.getDeltaLink());

						long elapsedTime = System.currentTimeMillis() - startTime;
						FileLogger.debug("OneDriveConnection.refreshRemoteEntryCache: {}:{} {} ms", getRemoteAccount().getDisplayLabel(), folderPath, elapsedTime);

						return changes;
					}

					cache = entryCache;
					Intrinsics.checkNotNull(cache);
					// Each non-final page's nextLink is saved before the cancel check, so a
					// cancelled or interrupted scan can resume from that page.
					cache.setDeltaLink(folderPath, folderId, itemPage.getNextLink());
					if (syncState.isCancelled()) {
						throw new RemoteException(new UserCancelException());
					}

					syncState.setStatusDetail(folderPath + " " + getProgressText(changes));
					syncState.notifyChanged();
				}
			} catch (IOException e) {
				throw new RemoteException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Cache refresh for Graph accounts: it matches SharePoint folders against each site's drives,
	 * otherwise uses getItem, and reads changes with a delta over the whole drive instead of the
	 * folder. The paging, resume-link and error rules are the same as in refreshRemoteEntryCache.
	 */
	private long refreshRemoteEntryCacheGraph(String folderPath) throws RemoteException {
		FileLogger.debug("OneDriveConnection.refreshRemoteEntryCacheGraph: {}:{}", getRemoteAccount().getDisplayLabel(), folderPath);

		long startTime = System.currentTimeMillis();
		SyncState syncState = SyncState.getInstance();
		String statusText = StringTemplate.from(context, StringResources.scanningCloudTitle).put("cloud_name", context.getString(StringResources.cloudName)).format().toString();
		syncState.setStatusText(statusText);
		syncState.setStatusDetail(folderPath);
		syncState.notifyChanged();

		DriveItem folderItem = null;
		if (FolderPairRegistry.PathUtils.isSharePointPath(folderPath)) {
			Iterator iterator = this.fetchSharePointSiteEntries().iterator();

			siteLoop:
			while (iterator.hasNext()) {
				RemoteItem site = (RemoteItem)iterator.next();
				Locale locale = Locale.getDefault();
				Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
				String lowerCase = folderPath.toLowerCase(locale);
				Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
				String sitePath = site.getPath();
				Locale locale2 = Locale.getDefault();
				Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
				String lowerCase2 = sitePath.toLowerCase(locale2);
				Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
				if (StringsKt.startsWith(lowerCase, lowerCase2, false)) {
					Iterator iterator2 = this.fetchSharePointDriveItems(site).iterator();

					while (iterator2.hasNext()) {
						DriveItem drive = (DriveItem)iterator2.next();
						// Drive root items carry their drive's name, so site path plus "/" plus
						// that name gives the path that getUsedQuotaFor builds for a SharePoint
						// drive.
						String path = site.getPath() + "/" + drive.getName();
						if (Intrinsics.areEqual(folderPath, path)) {
							folderItem = drive;
							break siteLoop;
						}
					}
				}
			}
		}

		if (folderItem == null) {
			folderItem = getItem(folderPath);
			// Unlike the other refresh, a missing folder fails the scan with a localized not-found
			// message.
			if (folderItem == null) {
				String formatText = context.getString(StringResources.folderNotFoundFormat);
				Intrinsics.checkNotNullExpressionValue(formatText, "getString(...)");
				String message = String.format(formatText, Arrays.copyOf(new Object[]{folderPath}, 1));
				Intrinsics.checkNotNullExpressionValue(message, "format(...)");
				throw new RemoteException(message);
			}

			itemLogger.logItem(folderItem);
		}

		RemoteEntryCache cache = entryCache;
		Intrinsics.checkNotNull(cache);
		// The folder item is written before its stored delta link is read.
		cache.putItem(folderPath, folderItem, this.usesGraphApi());
		DriveItem baseItem = folderItem.getRemoteItem() == null ? folderItem : folderItem.getRemoteItem();

		Intrinsics.checkNotNull(baseItem);
		String folderId = baseItem.getId();
		Intrinsics.checkNotNull(folderId);
		String driveId = null;
		if (baseItem.getParentReference() != null) {
			DriveReference driveRef = baseItem.getParentReference();
			Intrinsics.checkNotNull(driveRef);
			driveId = driveRef.getDriveId();
		}

		if (driveId == null)
			throw new RemoteException("Can't find driveId for " + folderPath);

		cache = this.entryCache;
		Intrinsics.checkNotNull(cache);
		String nextPageURL = cache.getDeltaLink(folderPath, folderId);

		try {
			long changes = 0L;

			while (true) {
				DriveItemPage itemPage = null;
				if (nextPageURL != null) {
					Gson gson = GsonProvider.INSTANCE.getGson();
					Request request = new Request.Builder().url(nextPageURL)
							.header("Authorization", "Bearer " + authSession.getAccessToken())
							.header("User-Agent", "ISV|MetaCtrl|Autosync/1.0")
							.build();
					Response response = null;

					try {
						response = getHttpClient().newCall(request).execute();
						if (response.isSuccessful()) {
							ResponseBody body = response.body();
							Intrinsics.checkNotNull(body);
							itemPage = (DriveItemPage)gson.fromJson(body.charStream(), DriveItemPage.class);
						} else {
							if (response.code() == 429) {
								throw new RemoteException(new HttpException(response));
							}

							ResponseBody body = response.body();
							Intrinsics.checkNotNull(body);
							FileLogger.error("Server error {} {}", response.code(), body.string());
							cache = entryCache;
							Intrinsics.checkNotNull(cache);
							cache.setDeltaLink(folderPath, (String)null, (String)null);
						}
					} finally {
						HttpUtils.INSTANCE.closeQuietly(response);
					}

					if (itemPage == null) {
						// Stored link was rejected, start over with a fresh delta query
						nextPageURL = null;
						changes = 0L;
						continue;
					}
				} else {
					GraphApi client = getGraphClient();
					// The delta covers the whole drive, so a refresh of "/" picks up changes in
					// every folder of the default drive with one delta chain.
					retrofit2.Response response = client.getDriveDelta(driveId).execute();
					if (!response.isSuccessful())
						throw new RemoteException(new HttpException(response));

					itemPage = (DriveItemPage)response.body();
					Intrinsics.checkNotNull(itemPage);
				}

				List children = itemPage.getItems();
				Intrinsics.checkNotNull(children);

				for (DriveItem child : (List<DriveItem>) children) {
					itemLogger.logItem(child);
					// Items with no name are kept here too; only names beginning with "~temp_" are
					// skipped and logged.
					if (child.getName() == null || !StringsKt.startsWith(child.getName(), "~temp_", false)) {
						cache = entryCache;
						Intrinsics.checkNotNull(cache);
						cache.putItem(folderPath, child, usesGraphApi());
						++changes;
						if (changes > 0L && changes % 100 == 0L) {
							String statusTextFormat = context.getString(StringResources.itemCountFormat);
							Intrinsics.checkNotNullExpressionValue(statusTextFormat, "getString(...)");
							String changesText = String.format(statusTextFormat, Arrays.copyOf(new Object[]{String.valueOf(changes)}, 1));
							Intrinsics.checkNotNullExpressionValue(changesText, "format(...)");
							syncState.setStatusDetail(folderPath + " " + changesText);
							syncState.notifyChanged();
						}
					} else {
						FileLogger.verbose("==>   IGNORE resumable upload temp file {}", child.getName());
					}
				}

				nextPageURL = itemPage.getNextLink();
				List pageItems = itemPage.getItems();
				Intrinsics.checkNotNull(pageItems);
				if (!pageItems.isEmpty() && nextPageURL != null) {
					cache = entryCache;
					Intrinsics.checkNotNull(cache);
					cache.setDeltaLink(folderPath, folderId, itemPage.getNextLink());
					if (syncState.isCancelled())
						throw new RemoteException(new UserCancelException());
				} else {
					cache = entryCache;
					Intrinsics.checkNotNull(cache);
					cache.setDeltaLink(folderPath, folderId, itemPage.getDeltaLink());

					long elapsedTime = System.currentTimeMillis() - startTime;
					FileLogger.debug("OneDriveConnection.refreshRemoteEntryCacheGraph: {}:{} {} ms", getRemoteAccount().getDisplayLabel(), folderPath, elapsedTime);

					return changes;
				}

				syncState.setStatusDetail(folderPath + " " + getProgressText(changes));
				syncState.notifyChanged();
			}
		} catch (IOException e) {
			throw new RemoteException(e);
		}
	}

	/**
	 * Refreshes each root in the list, or only the roots equal to or containing refreshChildPath.
	 * For non-Graph accounts whose first root is "/", the shared folders found at the top level
	 * are appended to the list first so they are scanned as well.
	 */
	private long refreshRemoteEntryCachePaths(List remoteFolderPathList, String refreshChildPath) throws RemoteException {
		String accountUuid = getRemoteAccount().getAccountId();
		RemoteEntryCache cache = entryCache;
		Intrinsics.checkNotNull(cache);
		cache.setAccountId(accountUuid);
		if (!usesGraphApi() && !remoteFolderPathList.isEmpty() && Intrinsics.areEqual(remoteFolderPathList.get(0), "/")) {
			List sharedWithMeRoots = listFolderEntriesFiltered("/", true);
			Intrinsics.checkNotNull(sharedWithMeRoots);
			for (RemoteItem root : (List<RemoteItem>) sharedWithMeRoots) {
				if (root.isFolder() && root.isRemoteItem()) {
					remoteFolderPathList.add(root.getPath());
				}
			}
		}
		cache = entryCache;
		Intrinsics.checkNotNull(cache);
		// The cache is given the complete root list, including any shared folders appended above.
		cache.setRootFolders(remoteFolderPathList);
		long totalChanges = 0L;
		String refreshPath = null;

		if (refreshChildPath != null) {
			Locale locale = Locale.getDefault();
			Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
			refreshPath = refreshChildPath.toLowerCase(locale);
			Intrinsics.checkNotNullExpressionValue(refreshPath, "toLowerCase(...)");
		}

		Iterator iterator = remoteFolderPathList.iterator();

		while (iterator.hasNext()) {
			String path = (String) iterator.next();
			Locale locale = Locale.getDefault();
			Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
			String lowerPath = path.toLowerCase(locale);
			Intrinsics.checkNotNullExpressionValue(lowerPath, "toLowerCase(...)");

			boolean refreshPathFound;

			// A null or "/" refresh path selects every root. For "/docs/work", the root "/"
			// matches by prefix, "/docs" matches as "/docs/", and "/music" does not.
			if (refreshPath != null && !Intrinsics.areEqual(refreshPath, "/")) {
				boolean same = Intrinsics.areEqual(refreshPath, lowerPath);
				boolean startsWith = StringsKt.startsWith(refreshPath, StringsKt.endsWith(lowerPath, "/", false) ? lowerPath : lowerPath + "/", false);
				refreshPathFound = same || startsWith;
			} else {
				refreshPathFound = true;
			}

			if (refreshPathFound) {
				// The account type picks the variant: Graph accounts scan with a delta over the
				// whole drive, others with a delta over the folder.
				long changes = usesGraphApi() ? refreshRemoteEntryCacheGraph(path) : refreshRemoteEntryCache(path);
				totalChanges += changes;
			}
		}

		return totalChanges;
	}

	/**
	 * Validates the local name before any request, then hands the transfer to FileUploader with
	 * the current Graph client. A file that changed during transfer is reported as
	 * NonFatalRemoteException, RemoteException passes through and anything else is wrapped.
	 */
	@Override
	public RemoteFileInfo uploadFile(RemoteFileInfo folderEntry, StorageFile localFile, RemoteFileInfo existingRemoteEntry, ProgressListener2 listener) {
		try {
			Intrinsics.checkNotNullParameter(folderEntry, "folderEntry");
			Intrinsics.checkNotNullParameter(localFile, "localFile");
			Intrinsics.checkNotNullParameter(listener, "listener");

			FileLogger.debug("OneDriveConnection.uploadFile {}", localFile.getPath());
			this.validateFileName(localFile.getName());

			try {
				FileUploader uploader = new FileUploader(getGraphClient(), this);
				return uploader.upload((RemoteItem)folderEntry, localFile, existingRemoteEntry, listener);
			} catch (Exception e) {
				if (e instanceof RemoteException) {
					throw (RemoteException) e;
				}
				if (e instanceof FileChangedDuringTransferException) {
					throw new NonFatalRemoteException(e);
				}
				throw new RemoteException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the original exception propagate unchanged, and the
		// RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
		// sees the method end.
		throw (T) thrown;
	}

	public static final class ItemLogger {
		private ItemLogger() {
		}

		public ItemLogger(DefaultConstructorMarker constructorMarker) {
			this();
		}

		/**
		 * Logs one verbose line per item with its name, id, size, hashes, timestamps and folder
		 * flag, and a second line for the target of a shared reference; a null item gets a fixed
		 * message.
		 */
		public final void logItem(DriveItem item) {
			if (item == null) {
				FileLogger.verbose(DoGMnRawJuE.BHu);
				return;
			}

			String name = item.getName();
			String id = item.getId();
			Long size = item.getSize();
			String sha1 = null;
			// Hashes exist only on file items, so folders log null for both hashes.
			if (item.getFile() != null) {
				ItemFileInfo fileInfo = item.getFile();
				Intrinsics.checkNotNull(fileInfo);
				if (fileInfo.getHashes() != null) {
					ItemFileInfo fileInfo2 = item.getFile();
					Intrinsics.checkNotNull(fileInfo2);
					FileHashes fileHashes = fileInfo2.getHashes();
					Intrinsics.checkNotNull(fileHashes);
					sha1 = fileHashes.getSha1Hash();
				}
			}

			String xor = null;
			if (item.getFile() != null) {
				ItemFileInfo fileInfo = item.getFile();
				Intrinsics.checkNotNull(fileInfo);
				if (fileInfo.getHashes() != null) {
					ItemFileInfo fileInfo2 = item.getFile();
					Intrinsics.checkNotNull(fileInfo2);
					FileHashes fileHashes = fileInfo2.getHashes();
					Intrinsics.checkNotNull(fileHashes);
					xor = fileHashes.getQuickXorHash();
				}
			}

			Date lastModifiedDate = item.getLastModifiedDateTime();
			Date clientLastModifiedDate = null;
			if (item.getFileTimestamps() != null) {
				FileTimestamps timestamps = item.getFileTimestamps();
				Intrinsics.checkNotNull(timestamps);
				clientLastModifiedDate = timestamps.getLastModified();
			}

			boolean folder = item.getFolder() != null;
			FileLogger.verbose("==> {} id: {} size: {} sha1: {} , xor: {} lastmod: {} clientlastmod: {} folder: {}", name, id, size, sha1, xor, lastModifiedDate, clientLastModifiedDate, folder);
			// A shared reference is logged again by its target, including the target's drive id,
			// which is the drive its requests must address.
			if (item.getRemoteItem() != null) {
				String targetName = item.getRemoteItem().getName();
				String targetDriveId = null;
				if (item.getRemoteItem().getParentReference() != null) {
					DriveReference driveRef = item.getRemoteItem().getParentReference();
					Intrinsics.checkNotNull(driveRef);
					targetDriveId = driveRef.getDriveId();
				}

				String targetId = item.getRemoteItem().getId();
				Long targetSize = item.getRemoteItem().getSize();
				String targetSha1 = null;
				if (item.getRemoteItem().getFile() != null) {
					ItemFileInfo targetFileInfo = item.getRemoteItem().getFile();
					Intrinsics.checkNotNull(targetFileInfo);
					if (targetFileInfo.getHashes() != null) {
						FileHashes targetSha1Hashes = item.getRemoteItem().getFile().getHashes();
						Intrinsics.checkNotNull(targetSha1Hashes);
						targetSha1 = targetSha1Hashes.getSha1Hash();
					}
				}

				String targetXor = null;
				if (item.getRemoteItem().getFile() != null) {
					ItemFileInfo targetFileInfo = item.getRemoteItem().getFile();
					Intrinsics.checkNotNull(targetFileInfo);
					if (targetFileInfo.getHashes() != null) {
						FileHashes targetXorHashes = item.getRemoteItem().getFile().getHashes();
						Intrinsics.checkNotNull(targetXorHashes);
						targetXor = targetXorHashes.getQuickXorHash();
					}
				}

				Date targetLastModifiedDate = item.getRemoteItem().getLastModifiedDateTime();
				Date targetClientLastModifiedDate = null;
				if (item.getRemoteItem().getFileTimestamps() != null) {
					FileTimestamps targetTimestamps = item.getRemoteItem().getFileTimestamps();
					Intrinsics.checkNotNull(targetTimestamps);
					targetClientLastModifiedDate = targetTimestamps.getLastModified();
				}

				boolean targetFolder = item.getRemoteItem().getFolder() != null;
				FileLogger.verbose("==>   SHARED {} drive: {} id: {} size: {} sha1: {}, xor: {} lastmod: {} clientlastmod: {} folder: {}", targetName, targetDriveId, targetId, targetSize, targetSha1, targetXor, targetLastModifiedDate, targetClientLastModifiedDate, targetFolder);
			}
		}
	}
}
