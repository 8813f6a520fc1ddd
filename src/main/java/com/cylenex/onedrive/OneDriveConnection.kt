/*
 * Connects one OneDrive account to the sync engine through Microsoft Graph. It turns
 * slash-separated remote paths into drive items, lists folders, creates, deletes, uploads and
 * downloads entries, and refreshes a local entry cache from delta feeds. Path lookups start in
 * findAncestorEntryWithId, which maps the first one or two segments to a default-drive folder, a
 * shared-with-me item or a SharePoint site drive; getItem then resolves the rest of the path
 * relative to that anchor. onSyncStart creates pathCache and opens entryCache, and cache-reading
 * methods depend on that; onSyncEnd drops both. Every typed Graph call goes through graphApi(),
 * and later pages are fetched from nextLink URLs on httpClient with a bearer token.
 */
package com.cylenex.onedrive

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncPair
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.util.HttpClient
import com.cylenex.autosync.util.Utils
import tt.AccountInfo
import tt.ApiCall
import tt.AppContext
import tt.AppLog
import tt.AuthSession
import tt.Base64Util
import tt.ClientInterceptor
import tt.DeltaPage
import tt.DriveItem
import tt.DriveRef
import tt.FileDownloader
import tt.FolderFacet
import tt.GraphService
import tt.GraphServiceFactory
import tt.ItemPage
import tt.ItemRefPage
import tt.JsonSupport
import tt.LocalFile
import tt.LoginCallback
import tt.NetClient
import tt.NetRequest
import tt.NetResponse
import tt.OneDrivePaths
import tt.QuickXorHash
import tt.RemoteConnection
import tt.RemoteEntry
import tt.Sha1Util
import tt.SitePage
import tt.Strings
import tt.TextTemplate
import tt.TransferListener
import tt.UiThread
import tt.User
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Bound to a single OneDriveAccount. usesGraphApi() reads that account's business flag, and the
 * flag decides the hash algorithm, the sync roots and the delta strategy used by the cache
 * refresh.
 */
class OneDriveConnection(private val remoteAccount: OneDriveAccount) : RemoteConnection() {
  /**
   * Application context, used only to resolve string resources for the progress and status text
   * published to SyncState.
   */
  private val context: Context = AppContext.get()

  /**
   * Deletes the cache database for this account. accountId must be non-null, otherwise the !!
   * throws NullPointerException before anything is cleared.
   */
  private fun clearCacheFile() {
    val accountId = remoteAccount.accountId
    EntryCache.clear(accountId!!)
  }

  /**
   * Wraps the raw children of folderPath as entries whose parent is folderPath. A null from
   * fetchFolderItems (unknown folder, missing id or a 404) is passed on as null instead of an
   * empty list, so callers can tell a missing folder from an empty one.
   */
  @Throws(RemoteException::class)
  private fun fetchFolderEntries(folderPath: String): MutableList<OneDriveEntry>? {
    AppLog.debug("OneDriveConnection.fetchFolderEntries: folderPath={}", folderPath)
    val driveItems = fetchFolderItems(folderPath) ?: return null

    val folderEntries: MutableList<OneDriveEntry> = ArrayList()
    for (driteItem in driveItems) {
      val e = OneDriveEntry.fromFolder(folderPath, driteItem, usesGraphApi())
      folderEntries.add(e)
    }
    return folderEntries
  }

  /**
   * Reads the cached entries for the folder.
   */
  private fun fetchFolderEntriesFromCache(folderPath: String, foldersOnly: Boolean): MutableList<OneDriveEntry>? {
    AppLog.debug("OneDriveConnection.fetchFolderEntriesFromCache folderPath={}", folderPath)
    // Depends on entryCache having been opened by onSyncStart. A null result means the cache holds
    // no record of the folder, and listEntries then falls back to a live listing.
    val folderEntries = entryCache!!.list(folderPath, foldersOnly)

    if (folderEntries == null) {
      AppLog.debug("Folder {} not found in entry cache", folderPath)
    } else {
      AppLog.debug("Folder {} has {} entries", folderPath, folderEntries.size)
    }
    return folderEntries
  }

  /**
   * Collects every child of folderPath across all pages. The first page comes from the typed
   * listChildren call, using the folder's item id and its drive, or the default drive when the
   * entry has none. Later pages are fetched by raw URL. Returns null when the folder metadata is
   * missing, when it has no id, or when listChildren answers 404. Any other HTTP status throws
   * HttpException, and IOExceptions are rethrown as RemoteException.
   */
  @Throws(RemoteException::class)
  private fun fetchFolderItems(folderPath: String): MutableList<DriveItem>? {
    AppLog.debug("OneDriveConnection.fetchFolderItems: folderPath={}", folderPath)
    try {
      val driveItems: MutableList<DriveItem> = ArrayList()
      var nextLink: String? = null

      do {
        val page: ItemPage
        var response: NetResponse? = null

        // nextLink is an absolute URL returned by the service, so it cannot go through
        // GraphService and must carry the bearer token and user agent itself.
        if (nextLink != null) {
          val gson = JsonSupport.gson()
          val request = NetRequest.Builder()
            .url(nextLink)
            .header("Authorization", "Bearer " + auth.accessToken())
            .header("User-Agent", "ISV|SampleVendor|Autosync/1.0")
            .build()

          try {
            response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
              throw HttpException(response)
            }
            // The body is parsed while the response is still open; the finally block closes the
            // response only after Gson has consumed the char stream.
            page = gson.fromJson(response.body!!.charStream(), ItemPage::class.java)
          } finally {
            Utils.closeQuietly(response)
          }
        } else {
          val folderEntry = getEntryMetadata(folderPath) ?: return null
          // A SharePoint site entry has a siteId but neither an item id nor a drive id. Its
          // children are the site's drives, so those are listed in place of folder children.
          if (folderEntry.id == null && folderEntry.driveId == null && folderEntry.siteId != null) {
            return fetchSharePointDriveItems(folderEntry)
          }
          if (folderEntry.id == null) {
            AppLog.warn("OneDriveConnection.fetchFolderEntries: null folder id! folderPath={}", folderPath)
            return null
          }
          // Items shared from another drive carry their own driveId. Entries without one are
          // looked up in the account's default drive.
          val driveId = folderEntry.driveId ?: driveRootId
          val pageResponse = graphApi().listChildren(driveId, folderEntry.id).execute()
          if (!pageResponse.isSuccessful) {
            if (pageResponse.code() != 404) {
              throw HttpException(pageResponse)
            }
            return null
          }
          page = pageResponse.body()!!
        }

        for (driveItem in page.items) {
          // Returned items carry no parentReference, so the location of each entry comes from the
          // folderPath that fetchFolderEntries hands to OneDriveEntry.fromFolder.
          driveItem.parentReference = null
          logEntry(driveItem)
          // Names starting with "~temp_" are resumable-upload temp files. They are logged and
          // dropped, just as in the shared-with-me listing and both delta loops.
          if ((driveItem.name != null) && driveItem.name!!.startsWith("~temp_")) {
            AppLog.info("==>   IGNORE resumable upload temp file {}", driveItem.name)
          } else {
            driveItems.add(driveItem)
          }
        }

        nextLink = page.nextLink
      } while (!page.items.isEmpty() && nextLink != null)
      AppLog.debug("OneDriveConnection.fetchFolderItems: folder {} has {} items", folderPath, driveItems.size)
      return driveItems
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Builds entries for a site's drives with fromSharePoint, which ties each drive to the site
   * entry it came from.
   */
  @Throws(RemoteException::class)
  private fun fetchSharePointDriveEntries(siteEntry: OneDriveEntry): MutableList<OneDriveEntry> {
    AppLog.debug("OneDriveConnection.fetchSharePointDriveEntries")
    val driveItems = fetchSharePointDriveItems(siteEntry)
    val folderEntries: MutableList<OneDriveEntry> = ArrayList()
    for (driteItem in driveItems) {
      val e = OneDriveEntry.fromSharePoint(siteEntry, driteItem, usesGraphApi())
      folderEntries.add(e)
    }
    return folderEntries
  }

  /**
   * Lists the drives of a SharePoint site. Each reference on a page is resolved with its own
   * rootItem call, and the returned item is renamed to the reference's name. References whose
   * rootItem call is unsuccessful are left out without an error. Unlike the folder listing, paging
   * here continues for as long as nextLink is set, even after an empty page.
   */
  @Throws(RemoteException::class)
  private fun fetchSharePointDriveItems(siteEntry: OneDriveEntry): MutableList<DriveItem> {
    AppLog.debug("OneDriveConnection.fetchSharePointDriveItems")
    try {
      val driveItems = ArrayList<DriveItem>()
      var nextLink: String? = null

      do {
        val page: ItemRefPage
        var response: NetResponse? = null

        if (nextLink != null) {
          val gson = JsonSupport.gson()
          val request = NetRequest.Builder()
            .url(nextLink)
            .header("Authorization", "Bearer " + auth.accessToken())
            .header("User-Agent", "ISV|SampleVendor|Autosync/1.0")
            .build()

          try {
            response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
              throw HttpException(response)
            }
            page = gson.fromJson(response.body!!.charStream(), ItemRefPage::class.java)
          } finally {
            Utils.closeQuietly(response)
          }
        } else {
          // The first page lists the drive references of siteEntry.siteId. An unsuccessful
          // response throws HttpException, and the catch below wraps IOExceptions.
          val pageResponse = graphApi().driveItems(siteEntry.siteId).execute()
          if (pageResponse.isSuccessful) {
            page = pageResponse.body()!!
          } else {
            throw HttpException(pageResponse)
          }
        }

        // A page whose items field is null is treated as empty. The loop then only follows
        // nextLink.
        page.items?.forEach { ref ->
          val itemResponse = graphApi().rootItem(ref.id).execute()
          if (itemResponse.isSuccessful) {
            val item = itemResponse.body()!!
            item.name = ref.name
            driveItems.add(item)
            logEntry(item)
          }
        }

        nextLink = page.nextLink
      } while (nextLink != null)

      return driveItems
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Lists every site the account can see as an entry under the SharePoint root. The path is the
   * SharePoint root name, a colon and the site id, and spSite.name is passed alongside it. While
   * the entry cache is enabled, the result is kept in sharedSiteCache for the rest of the sync
   * run.
   */
  @Throws(RemoteException::class)
  private fun fetchSharePointSiteEntries(): MutableList<OneDriveEntry> {
    AppLog.debug("OneDriveConnection.fetchSharePointSiteEntries")
    // The memoized list is reused only while the entry cache is enabled. onSyncStart and onSyncEnd
    // both reset sharedSiteCache to null, so each run fetches the sites at most once.
    if (SyncState.get().isDebugEnabled() && (sharedSiteCache != null)) {
      return sharedSiteCache!!
    }
    try {
      val siteEntries = ArrayList<OneDriveEntry>()
      var nextLink: String? = null

      do {
        val page: SitePage
        var response: NetResponse? = null

        if (nextLink != null) {
          val gson = JsonSupport.gson()
          val request = NetRequest.Builder()
            .url(nextLink)
            .header("Authorization", "Bearer " + auth.accessToken())
            .header("User-Agent", "ISV|SampleVendor|Autosync/1.0")
            .build()

          try {
            response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
              throw HttpException(response)
            }
            page = gson.fromJson(response.body!!.charStream(), SitePage::class.java)
          } finally {
            Utils.closeQuietly(response)
          }
        } else {
          val responsePage = graphApi().sites().execute()
          if (responsePage.isSuccessful) {
            page = responsePage.body()!!
          } else {
            throw HttpException(responsePage)
          }
        }

        page.items?.forEach { spSite ->
          AppLog.info("==> {}, id: {}", spSite.id, spSite.name)
          // The site id, not the display name, forms the path segment, so a site keeps the same
          // path when its display name changes.
          val path = OneDrivePaths.sharePointRoot().name + ":" + spSite.id
          val siteEntry = OneDriveEntry.fromSite(spSite.name, path)
          siteEntries.add(siteEntry)
        }

        nextLink = page.nextLink
      } while (nextLink != null)

      if (SyncState.get().isDebugEnabled()) {
        sharedSiteCache = siteEntries
      }

      return siteEntries
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Shared items are exposed as top-level entries, so "/" is given as the parent of every one.
   */
  @Throws(RemoteException::class)
  private fun fetchSharedWithMeEntries(foldersOnly: Boolean): MutableList<OneDriveEntry> {
    AppLog.debug("OneDriveConnection.fetchSharedWithMeEntries")
    val driveItems = fetchSharedWithMeItems(foldersOnly)
    val folderEntries = ArrayList<OneDriveEntry>()

    for (driteItem in driveItems) {
      val e = OneDriveEntry.fromFolder("/", driteItem, usesGraphApi())
      folderEntries.add(e)
    }
    return folderEntries
  }

  /**
   * Pages through the shared-with-me listing. Every item kept is renamed to the shared-with-me
   * root name, a colon and its own name, which gives shared entries their top-level path. For
   * foldersOnly, the folder facet is read from remoteItem when there is one, otherwise from the
   * item itself. Unlike the other listings, the IOException wrapping is done separately for each
   * request.
   */
  @Throws(RemoteException::class)
  private fun fetchSharedWithMeItems(foldersOnly: Boolean): MutableList<DriveItem> {
    AppLog.debug("OneDriveConnection.fetchSharedWithMeItems")
    val driveItems = ArrayList<DriveItem>()
    var nextLink: String? = null

    do {
      val page: ItemPage
      var response: NetResponse? = null

      if (nextLink != null) {
        try {
          val gson = JsonSupport.gson()

          val request = NetRequest.Builder()
            .url(nextLink)
            .header("Authorization", "Bearer " + auth.accessToken())
            .header("User-Agent", "ISV|SampleVendor|Autosync/1.0")
            .build()

          try {
            response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
              throw HttpException(response)
            }
            page = gson.fromJson(response.body!!.charStream(), ItemPage::class.java)
          } finally {
            Utils.closeQuietly(response)
          }
        } catch (e: IOException) {
          throw RemoteException(e)
        }
      } else {
        try {
          val responsePage = graphApi().sharedWithMe().execute()
          if (responsePage.isSuccessful) {
            page = responsePage.body()!!
          } else {
            throw HttpException(responsePage)
          }
        } catch (e: IOException) {
          throw RemoteException(e)
        }
      }

      for (driveItem in page.items) {
        driveItem.parentReference = null
        logEntry(driveItem)
        if ((driveItem.name != null) && driveItem.name!!.startsWith("~temp_")) {
          AppLog.info("==>   IGNORE resumable upload temp file {}", driveItem.name)
        } else {
          // For example, an item named "Docs" becomes "<shared root name>:Docs". Its entry path is
          // this name under "/", which refreshRemoteEntryCache matches as "/" plus the name.
          driveItem.name = OneDrivePaths.sharedWithMeRoot().name + ":" + driveItem.name
          val item = driveItem.remoteItem ?: driveItem
          if (!foldersOnly || (item.folder != null)) {
            driveItems.add(driveItem)
          }
        }
      }

      nextLink = page.nextLink
    } while (!page.items.isEmpty() && nextLink != null)
    return driveItems
  }

  /**
   * Finds the entry that anchors a path. For a SharePoint drive this is the second-level entry;
   * otherwise it is the top-level folder, shared item or site. For example, "/A/B/c.txt" splits
   * into ["", "A", "B", "c.txt"], giving topLevelPath "/A" and secondLevelPath "/A/B". "/A" yields
   * two segments and "/" yields none, and both return null. Matches are memoized in pathCache,
   * which is null outside a sync run, so lookups there always go to the network.
   */
  @Throws(RemoteException::class)
  private fun findAncestorEntryWithId(path: String): OneDriveEntry? {
    AppLog.debug("OneDriveConnection.findAncestorEntryWithId path={}", path)
    var segments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    if (segments.size <= 2) {
      // root or top-level path
      return null
    }
    val topLevelPath = "/" + segments[1]
    val secondLevelPath = "/" + segments[1] + "/" + segments[2]

    // The second-level key is checked first, so a cached SharePoint drive wins over its cached
    // site entry.
    val cachedFolderEntry = pathCache?.get(secondLevelPath)
    if (cachedFolderEntry != null) return cachedFolderEntry
    val cachedEntry = pathCache?.get(topLevelPath)
    if (cachedEntry != null) return cachedEntry

    if (OneDrivePaths.isSharedWithMe(topLevelPath)) {

      // Only an exact, case-sensitive path match is accepted and cached. A shared path with no
      // match falls through to the default-drive lookup below.
      val sharedFolderEntries = fetchSharedWithMeEntries(false)
      for (folder in sharedFolderEntries) {
        if (topLevelPath == folder.path) {
          pathCache?.put(topLevelPath, folder)
          return folder
        }
      }

    }
    if (OneDrivePaths.isSharePoint(topLevelPath)) {
      val siteEntries = fetchSharePointSiteEntries()

      for (site in siteEntries) {
        if (topLevelPath == site.path) {
          // search site drives
          val driveEntries = fetchSharePointDriveEntries(site)
          for (drive in driveEntries) {
            pathCache?.put(drive.path, drive)
            if (secondLevelPath == drive.path) return drive
          }
          // didn't find the secondLevelPath, return the site entry
          return site
        }
      }
    }

    // may be a folder under the root.
    try {
      // Paths the branches above did not claim reach this point, including shared or SharePoint
      // paths with no match. A 404 from the default drive means there is no anchor, while other
      // failures throw HttpException.
      val rootResponse = graphApi().itemByPath(driveRootId, topLevelPath).execute()
      if (rootResponse.isSuccessful) {
        val driveItem = rootResponse.body()
        if (driveItem != null) {
          val entry = OneDriveEntry.fromFolder("/", driveItem, usesGraphApi())
          pathCache?.put(topLevelPath, entry)
          return entry
        }
      } else {
        if (rootResponse.code() != 404) {
          throw HttpException(rootResponse)
        }
      }
    } catch (e: IOException) {
      throw RemoteException(e)
    }

    return null
  }

  /**
   * Fetches the default drive reference. Any unsuccessful response throws HttpException, and
   * IOExceptions become RemoteException.
   */
  @Throws(RemoteException::class)
  private fun defaultDrive(): DriveRef? {
    try {
      val response = graphApi().defaultDrive().execute()
      if (response.isSuccessful) {
        return response.body()
      }
      throw HttpException(response)
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Resolves a path to a DriveItem. When the anchor lives in another drive (shared or SharePoint),
   * the request addresses the rest of the path relative to the anchor's item id in that drive.
   * Otherwise the path is looked up in the default drive, with "/" mapped to the root item. A 404
   * returns null, a 400 caused by an invalid file name returns null, any other 400 throws
   * NonFatalRemoteException, and every other failure throws HttpException.
   */
  @Throws(RemoteException::class)
  private fun getItem(path: String): DriveItem? {
    AppLog.debug("OneDriveConnection.getItem: path: {}", path)
    try {
      val defaultDriveId = driveRootId
      val ancestorEntry = this.findAncestorEntryWithId(path)
      val ancestorDriveId = ancestorEntry?.driveId
      val call: ApiCall<DriveItem>

      if ((ancestorDriveId != null) && !TextUtils.equals(ancestorDriveId, defaultDriveId)) {

        // The prefix test ignores case, but the substring uses the anchor's own length. For
        // example, anchor "/X:Team/Lib" (11 characters) and path "/x:team/lib/a/b.txt" give
        // relativePath "/a/b.txt".
        val lowerPath = path.lowercase(Locale.getDefault())
        val ancestorPath = ancestorEntry!!.path.lowercase(Locale.getDefault())
        // check if ancestorEntry is a parent of path
        if (!lowerPath.startsWith(ancestorPath)) {
          AppLog.error("Ancestor outside of folder tree: ancestor: {}, path: {}", ancestorEntry.path, path)
          return null
        }
        val relativePath = path.substring(ancestorEntry.path.length)
        call = graphApi().itemInDrive(ancestorDriveId, ancestorEntry.id, relativePath)
      } else {
        call = if (path == "/") graphApi().rootItem(defaultDriveId) else graphApi().itemByPath(defaultDriveId, path)
      }
      val response = call.execute()
      if (response.isSuccessful) {
        val driveItem = response.body()
        logEntry(driveItem)
        if (driveItem == null) return null

        // When an item comes back without an id, the parent folder is listed and the child with
        // the same name is returned in its place. If the parent can't be listed or holds no such
        // name, NonFatalRemoteException is thrown.
        if (driveItem.id == null) {
          AppLog.warn("Null item ID: {}", path)
          val fileEntry = File(path)
          val parent = fileEntry.parent!!
          val name = fileEntry.name
          val parentDriveItems = fetchFolderItems(parent) ?: throw NonFatalRemoteException("Cannot find metadata for '$path' in OneDrive")
          for (parentDriveItem in parentDriveItems) {
            if (TextUtils.equals(parentDriveItem.name, name)) return parentDriveItem
          }
          throw NonFatalRemoteException("Cannot find metadata for '$path' in OneDrive")
        }
        return driveItem
      } else {

        if (response.code() == 404) return null
        // Only a 400 is examined further. Its error body is read just for the log, and a failure
        // to read it is logged and ignored.
        if (response.code() != 400) throw HttpException(response)
        val body = try {
          response.errorBody()!!.string()
        } catch (e: Exception) {
          AppLog.error("Can't read http error body", e)
          null
        }
        AppLog.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.headers(), body)
        val fileName = File(path).name
        // A 400 for a name that fails validateFileName is treated as "does not exist". A 400 for a
        // valid name marks the path as impossible to sync without stopping the sync.
        try {
          validateFileName(fileName)
        } catch (e: NonFatalRemoteException) {
          // suppress this exception, return null
          return null
        }
        throw NonFatalRemoteException("Cannot sync $path")
      }
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  // API to the OneDrive Graph cloud service
  @JvmField
  private var graphApi: GraphService? = null
  /**
   * Id of the account's default drive. driveRootId fills it on first use and nothing in this class
   * clears it again.
   */
  @JvmField
  private var defaultDriveId: String? = null

  /**
   * Synchronized, so concurrent callers share one GraphService instance. auth.refresh(false) runs
   * on every access, before the service is returned. loginWithActivity sets graphApi to null so
   * that the next call builds a service around the new AuthSession.
   */
  @Synchronized
  private fun graphApi(): GraphService {
    auth.refresh(false)
    if (graphApi == null) {
      graphApi = GraphServiceFactory.create(auth)
    }
    return graphApi!!
  }

  /**
   * Request Microsoft Graph to get user account information.
   */
  @Throws(RemoteException::class)
  private fun currentUser(): User? {
    try {
      // A successful response with an empty body gives null. getRemoteRoots then fails on its !!
      // check.
      val response = graphApi().me().execute()
      if (response.isSuccessful) {
        return response.body()
      }
      throw HttpException(response)
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Path-to-entry memo filled by findAncestorEntryWithId. It is created empty in onSyncStart and
   * set to null in onSyncEnd. Every access uses ?., so outside a sync run nothing is memoized.
   * Keys are exact-case paths.
   */
  private var pathCache: MutableMap<String?, OneDriveEntry?>? = null // path -> OneDriveEntry
  /**
   * Site list reused within one sync run while the entry cache is enabled. It is reset at both the
   * start and the end of the run.
   */
  private var sharedSiteCache: MutableList<OneDriveEntry>? = null

  /**
   * Open only between onSyncStart (when the cache is enabled) and onSyncEnd. Every method that
   * reads or writes the cache dereferences it with !!, so calling one of them at another time
   * throws NullPointerException.
   */
  private var entryCache: EntryCache? = null

  /**
   * Set to false in onSyncStart only when an enabled cache refresh counts zero changes. It is true
   * in every other case, including when the cache is disabled.
   */
  private var hasCachedEntries = true

  /**
   * Live listing that bypasses the entry cache. With foldersOnly, only folder entries are kept,
   * and a null result from fetchFolderEntries stays null.
   */
  @Throws(RemoteException::class)
  private fun listFolderEntriesFiltered(folderPath: String, foldersOnly: Boolean): MutableList<OneDriveEntry>? {
    var folderEntries = fetchFolderEntries(folderPath)
    if (foldersOnly && (folderEntries != null)) {
      val directories: MutableList<OneDriveEntry> = ArrayList()
      for (entry in folderEntries) {
        if (entry.isFolder) {
          directories.add(entry)
        }
      }
      folderEntries = directories
    }
    return folderEntries
  }

  /***
   * check if the file name is valid (or not allowed specified characters) in OneDrive
   */
  @Throws(NonFatalRemoteException::class)
  private fun validateFileName(name: String) {
    if (name.startsWith(" ") || name.endsWith(" ") || name.endsWith(".")) {
      throw NonFatalRemoteException("$name: file and folder names in OneDrive must not start or end with . or space, and must not contain any of the following characters: \" * : < > ? / \\ |")
    }
    val charsToCheck = arrayOf("\"", "*", ":", "<", ">", "?", "/", "\\", "|", "\n")
    for (s in charsToCheck) {
      if (name.contains(s)) throw NonFatalRemoteException("$name: file and folder names in OneDrive must not start or end with . or space, and must not contain any of the following characters: \" * : < > ? / \\ |")
    }
  }

  /**
   * Creates the folder, and any missing ancestors first, by calling createFolder recursively on
   * the parent path when getEntryMetadata finds no parent. The recursion stops at the first
   * ancestor that exists. The new folder is created as a child of the parent's item id, in the
   * parent's drive or the default drive. A path without a parent, such as "/", is logged, reported
   * to Crashlytics when SyncApp.isDebug is set, and ends in RemoteException.
   */
  @Throws(RemoteException::class)
  override fun createFolder(remotePath: String): OneDriveEntry {
    AppLog.debug("OneDriveConnection.createFolder {}", remotePath)
    val entry = File(remotePath)
    val parentPath = entry.parent
    val name = entry.name

    // Check if folder name is valid
    validateFileName(name)

    var parentEntry: OneDriveEntry? = null

    if (parentPath == null) {
      AppLog.error("Folder path has null parent: {}", remotePath)
      if (SyncApp.isDebug) {
        Firebase.crashlytics.recordException(Throwable("Folder path has null parent: $remotePath"))
      }
    } else {
      parentEntry = getEntryMetadata(parentPath)
      if (parentEntry == null) {
        parentEntry = this.createFolder(parentPath)
      }
    }

    if (parentEntry == null) {
      throw RemoteException("Failed to find/create parent folder $parentPath")
    }

    val newFoler = DriveItem()
    newFoler.name = name
    newFoler.folder = FolderFacet()

    try {
      val id = parentEntry.driveId ?: driveRootId

      val response = graphApi().createChild(id, parentEntry.id, newFoler).execute()
      if (response.isSuccessful) {
        val entry = response.body()
        logEntry(entry)
        // The returned entry's parent is the requested parentPath, so it is built without another
        // metadata call.
        return OneDriveEntry.fromFolder(parentPath, entry!!, usesGraphApi())
      }
      throw HttpException(response)
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Public property that fetches the default drive id once and then returns the memoized value.
   * The first read makes a Graph call and can throw HttpException or RemoteException. Many Graph
   * calls in this class fall back to it when an entry has no driveId.
   */
  @get:Throws(RemoteException::class)
  val driveRootId: String?
    get() {
      if (defaultDriveId == null) {
        try {
          val response = graphApi().defaultDrive().execute()
          if (response.isSuccessful) {
            val driveRef = response.body()!!
            defaultDriveId = driveRef.id
            AppLog.info("==> default drive id: {}", defaultDriveId)
          } else {
            throw HttpException(response)
          }
        } catch (e: IOException) {
          throw RemoteException(e)
        }
      }
      return defaultDriveId
    }

  /**
   * Resolves a remote path to an entry in stages. First comes an anchor whose path equals
   * remotePath, then an exact shared-with-me match, then SharePoint sites and their drives, and
   * finally getItem. The SharePoint stage runs when there is no anchor or the anchor is a site (no
   * id, has a siteId). For a drive path, each site whose path is a case-insensitive prefix has its
   * drives listed, and an exact drive-path match is returned.
   */
  @Throws(RemoteException::class)
  override fun getEntryMetadata(remotePath: String): OneDriveEntry? {
    AppLog.debug("OneDriveConnection.getEntryMetadata: path: {}", remotePath)
    val ancestorEntry = this.findAncestorEntryWithId(remotePath)
    if ((ancestorEntry != null) && ancestorEntry.path == remotePath) return ancestorEntry

    if (ancestorEntry == null && OneDrivePaths.isSharedWithMe(remotePath)) {
      val sharedFolderEntries = fetchSharedWithMeEntries(false)
      for (sharedFolder in sharedFolderEntries) {
        if (remotePath == sharedFolder.path) return sharedFolder
      }
    }

    if (((ancestorEntry == null) || (ancestorEntry.id == null) && (ancestorEntry.siteId != null)) &&
      OneDrivePaths.isSharePoint(remotePath)) {
      // search SharePoint sites
      val siteEntries = fetchSharePointSiteEntries()
      for (site in siteEntries) {
        if (remotePath == site.path) return site
        // remotePath is at or under site path
        if (remotePath.lowercase(Locale.getDefault()).startsWith(site.path.lowercase(Locale.getDefault()))) {
          // search site drives
          val driveEntries = fetchSharePointDriveEntries(site)
          for (drive in driveEntries) {
            if (remotePath == drive.path) return drive
          }
        }
      }
    }

    // For "/" there is no parent, so the root entry is built with a null parentPath and, as below,
    // an empty name.
    val parentPath = File(remotePath).parent
    val driveItem = this.getItem(remotePath)
    // the root item gets an empty name
    if ((remotePath == "/") && (driveItem != null)) driveItem.name = ""
    return if (driveItem != null) OneDriveEntry.fromFolder(parentPath, driveItem, usesGraphApi()) else null
  }

  /**
   * When the cache is enabled and the path is not shared-with-me, whatever entryCache.getEntry
   * returns is used as is. A cache miss does not fall back to the network here.
   */
  @Throws(RemoteException::class)
  override fun getEntryMetadataFromCache(remotePath: String): OneDriveEntry? {
    AppLog.debug("OneDriveConnection.getEntryMetadataFromCache: path: {}", remotePath)
    if (SyncState.get().isDebugEnabled() && !OneDrivePaths.isSharedWithMe(remotePath)) {
      // read from the entry cache
      return entryCache!!.getEntry(remotePath)
    } else {
      return this.getEntryMetadata(remotePath)
    }
  }

  /**
   * Built lazily from the shared base client with a ClientInterceptor added. Every raw nextLink
   * and deltaLink request in this class goes through it.
   */
  val httpClient: NetClient by lazy {
    HttpClient.baseClient().newBuilder().addInterceptor(ClientInterceptor(false)).build()
  }

  /**
   * Combines three lookups: the default drive, the signed-in user and the session's account id. A
   * null from any of them throws NullPointerException at the !! checks.
   */
  @Throws(RemoteException::class)
  fun getRemoteRoots(): AccountInfo {
    val defaultDrive = this.defaultDrive()
    val user = this.currentUser()
    val userId = auth.accountId()
    return AccountInfo(userId!!, user!!, defaultDrive!!)
  }

  override fun getRemoteAccount(): OneDriveAccount {
    return remoteAccount
  }

  override fun isLoggedIn(): Boolean {
    return auth.isLoggedIn()
  }

  /**
   * Business accounts are treated as Graph accounts. This flag chooses the QuickXorHash, the
   * SharePoint sync root and refreshRemoteEntryCacheGraph.
   */
  fun usesGraphApi(): Boolean {
    return remoteAccount.isBusinessAccount
  }

  /**
   * graphApi is cleared right away, but the new AuthSession is created, assigned and logged in on
   * the UI thread. activity and callback must be non-null there, or the !! throws on that thread.
   */
  fun loginWithActivity(activity: Activity?, callback: LoginCallback?) {
    graphApi = null // force creation of another GraphService with the new auth session

    UiThread.run {
      val session = AuthSession(remoteAccount)
      auth = session
      session.login(activity!!, callback!!, remoteAccount.userEmail)
    }
  }

  /**
   * Source of every access token in this class. Graph calls reach it through graphApi(), and raw
   * paging and delta requests read auth.accessToken() directly.
   */
  private var auth: AuthSession = AuthSession(remoteAccount)

  /**
   * Any failure from the silent refresh is logged and swallowed, so the result depends only on
   * isLoggedIn() afterwards.
   */
  override fun loginSilently(): Boolean {
    try {
      auth.refresh(false)
    } catch (e: Exception) {
      AppLog.error("loginSilent failed", e)
    }
    return this.isLoggedIn()
  }

  /**
   * Computes a Quick XOR Hash/Sha1 Hash for the local file.
   *
   * @param localFile File
   * @return the computed hash
   */
  override fun computeFileHash(localFile: LocalFile): String? {
    // The algorithm follows usesGraphApi(): Base64 of a QuickXorHash digest for business accounts,
    // and Sha1Util's result otherwise. Any exception, including a failed read, is logged and
    // returns null instead of propagating.
    if (usesGraphApi()) {
      try {
        localFile.openInputStream().use { inputStream ->
          val startTime = System.currentTimeMillis()
          val md: MessageDigest = QuickXorHash()
          val buffer = ByteArray(4096)
          var length: Int
          // Reads 4096-byte chunks until read returns -1. A short final chunk updates the digest
          // with only its actual length.
          while ((inputStream.read(buffer).also { length = it }) >= 0) {
            md.update(buffer, 0, length)
          }
          val quickXorHash = Base64Util.encode(md.digest())
          AppLog.info(
            "QuickXorHash for {} ({} bytes): {} ({} ms)", localFile.path,
            localFile.size, quickXorHash, System.currentTimeMillis() - startTime
          )
          return quickXorHash
        }
      } catch (e: Exception) {
        AppLog.error("Can't compute QuickXorHash for file {}", localFile.path, e)
        return null
      }
    } else {
      try {
        localFile.openInputStream().use { inputStream ->
          val startTime = System.currentTimeMillis()
          val sha1 = Sha1Util.hash(inputStream)
          AppLog.info(
            "SHA-1 for {} ({} bytes): {} ({} ms)", localFile.path,
            localFile.size, sha1, System.currentTimeMillis() - startTime
          )
          return sha1
        }
      } catch (e: Exception) {
        AppLog.error("Can't compute SHA-1 for file {}", localFile.path, e)
        return null
      }
    }
  }

  override fun signOut() {
    auth.logout()
  }

  /**
   * Looks up the entry first, so its own drive and item id are used. Only a 204 counts as success;
   * any other status throws RemoteException. On success, when the cache is enabled and the path is
   * not shared-with-me, the item id is removed from the entry cache.
   */
  @Throws(RemoteException::class)
  override fun deleteEntry(remotePath: String) {
    AppLog.debug("OneDriveConnection.deleteEntry {}", remotePath)
    try {
      val entry = this.getEntryMetadata(remotePath) ?: throw RemoteException("Failed to delete remote entry" + remotePath)
      val response = graphApi().delete(entry.driveId ?: driveRootId, entry.id).execute()
      if (response.code() == 204) {
        // remove file from cache
        if (SyncState.get().isDebugEnabled() && !OneDrivePaths.isSharedWithMe(remotePath)) {
          entryCache!!.removeEntry(entry.id!!)
        }
      } else {
        throw RemoteException("Failed to delete remote entry " + remotePath)
      }
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Reads the metadata again from the service instead of using remoteEntry, so the downloadable
   * flag and download URL are current. A missing file, a non-downloadable entry and a missing URL
   * each throw NonFatalRemoteException. A RemoteException from FileDownloader passes through
   * unchanged, and any other exception is wrapped.
   */
  override fun downloadFile(remoteEntry: RemoteEntry, localFile: File, listener: TransferListener): File {
    AppLog.debug("OneDriveConnection.downloadFile {}", remoteEntry.path)
    val entry = this.getEntryMetadata(remoteEntry.path) ?: throw NonFatalRemoteException("File does not exist in OneDrive: " + remoteEntry.path)
    if (!entry.isDownloadable) {
      throw NonFatalRemoteException("OneDrive does not support download of this file: " + entry.path)
    }
    if (entry.downloadUrl == null) {
      throw NonFatalRemoteException("OneDrive does not provide download URL for this file: " + entry.path)
    }
    try {
      val downloader = FileDownloader(this)
      downloader.download(entry, localFile, listener)
      return localFile
    } catch (e: RemoteException) {
      throw e
    } catch (e: Exception) {
      throw RemoteException(e)
    }
  }

  /**
   * The default drive and shared-with-me roots are always included. The SharePoint root is added
   * only for business accounts, so the list has two or three roots.
   */
  @Synchronized
  override fun getSyncRoots(): MutableList<Any> {
    val roots: MutableList<Any> = ArrayList(3)
    val paths = OneDrivePaths

    roots.add(paths.driveRoot())
    roots.add(paths.sharedWithMeRoot())

    if (usesGraphApi()) {
      roots.add(paths.sharePointRoot())
    }

    return roots
  }

  override fun supportsRemoteFolderMove(): Boolean {
    return true
  }

  /**
   * refresh(true) takes the interactive path, unlike the refresh(false) calls in graphApi() and
   * loginSilently.
   */
  override fun interactiveLogin(): Boolean {
    auth.refresh(true)
    return auth.isLoggedIn()
  }

  /**
   * The two virtual roots are matched by the exact path "/" plus the root name plus ":" and are
   * always served live; the SharePoint root returns every site whatever foldersOnly says. Other
   * paths read the entry cache when it is enabled and the path is not shared-with-me. If that read
   * returns null without foldersOnly, or throws for any reason, the live listing below is used.
   * With foldersOnly, a null from the cache makes entries!! throw, and the catch then leads to the
   * same fallback.
   */
  @Throws(RemoteException::class)
  override fun listEntries(remotePath: String, foldersOnly: Boolean): MutableList<OneDriveEntry>? {
    AppLog.debug("OneDriveConnection.listEntries: {} foldersOnly: {}", remotePath, foldersOnly)
    val paths = OneDrivePaths

    if (remotePath == "/" + paths.sharedWithMeRoot().name + ":") {

      return fetchSharedWithMeEntries(foldersOnly)

    } else if (remotePath == "/" + paths.sharePointRoot().name + ":") {

      return fetchSharePointSiteEntries()

    }

    var entries: MutableList<OneDriveEntry>? = null
    if (SyncState.get().isDebugEnabled() && !paths.isSharedWithMe(remotePath)) {
      // Shared-with-me entries are not read from the cache
      try {
        AppLog.debug("------ listEntries from cache")
        entries = this.fetchFolderEntriesFromCache(remotePath, foldersOnly)
        if (foldersOnly) {
          val folders: MutableList<OneDriveEntry> = ArrayList()
          for (entry in entries!!) {
            if (entry.isFolder) {
              folders.add(entry)
            }
          }
          entries = folders
        }
      } catch (e: Exception) {
        AppLog.error("Can't list entries from cache: {}", remotePath, e)
      }
    }

    return entries ?: listFolderEntriesFiltered(remotePath, foldersOnly)
  }

  /**
   * Resets the per-run caches. It then either opens this account's entry cache and refreshes it
   * from the delta feeds, or, when the cache is disabled, deletes the cache file. The refresh runs
   * before any listing in the run, so cache reads see fresh data.
   */
  @Throws(RemoteException::class)
  override fun onSyncStart(mode: SyncMode) {
    pathCache = HashMap()
    sharedSiteCache = null

    // refresh the cached entries before accessing this account
    if (SyncState.get().isDebugEnabled()) {
      val accountId = remoteAccount.accountId
      entryCache = EntryCache.open(accountId!!)
      hasCachedEntries = (this.refreshEntryCache() != 0L)
    } else {
      hasCachedEntries = true
      //  delete the cache database when debug mode is disabled
      clearCacheFile()
    }
  }

  /**
   * Closes and releases the entry cache. After this call, any method that dereferences entryCache
   * with !! throws until the next onSyncStart.
   */
  override fun onSyncEnd(mode: SyncMode) {
    pathCache = null
    sharedSiteCache = null

    entryCache?.close()
    entryCache = null
  }

  /**
   * Permanently delete the remote path instead of move the remote path to trash / recycle bin. Remove the deleted path
   * from the cache.
   *
   * @param remotePath String: The remote path to be deleted permanently
   */
  @Throws(RemoteException::class)
  override fun permanentlyDeleteEntry(remotePath: String) {
    AppLog.debug("OneDriveConnection.permanentDeleteEntry {}", remotePath)
    try {
      val entry = this.getEntryMetadata(remotePath) ?: throw RemoteException("Failed to delete remote entry" + remotePath)

      val response = graphApi().permanentDelete(entry.driveId ?: driveRootId, entry.id).execute()
      // Any unsuccessful permanent delete, whatever its status, is logged with its error body and
      // then retried through deleteEntry. deleteEntry looks up the metadata again and throws if
      // that delete does not return 204.
      if (!response.isSuccessful) {
        val errorBody = try {
          response.errorBody()!!.string()
        } catch (e: Exception) {
          AppLog.error("Can't read http error body", e)
          null
        }

        AppLog.error("HTTP error: {} {}\n{}\n\n{}", response.code(), response.message(), response.headers(), errorBody)

        // fall back to a regular delete
        this.deleteEntry(remotePath)
      } else {
        // remove file from cache
        if (SyncState.get().isDebugEnabled() && !OneDrivePaths.isSharedWithMe(remotePath)) {
          entryCache!!.removeEntry(entry.id!!)
        }
      }
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * A null folder path means no filter, so every delta root of the account is refreshed.
   */
  @Throws(RemoteException::class)
  override fun refreshEntryCache(): Long {
    return this.refreshRemoteEntryCacheForFolder(null)
  }

  /**
   * Returns -1 when the cache is disabled, otherwise the number of delta items stored. It collects
   * the account's distinct sync-pair paths that are not shared-with-me, sorts them, and reduces
   * them to delta roots. Business accounts get "/" plus one SharePoint drive; other accounts get
   * only paths not nested under an earlier kept path. The cloud name and status published here are
   * what the progress display shows while the refresh runs.
   */
  @Throws(RemoteException::class)
  override fun refreshRemoteEntryCacheForFolder(folderPath: String?): Long {
    if (!SyncState.get().isDebugEnabled()) {
      // no cache
      return -1
    }

    AppLog.debug("OneDriveConnection.refreshRemoteEntryCacheForFolder: {}:{}", remoteAccount.userEmail, folderPath)

    val startTime = System.currentTimeMillis()
    val state = SyncState.get()
    state.setCloudName(
      TextTemplate.from(context, Strings.label_fetching_changes)
        .put("cloud_name", context.getString(Strings.app_cloud_name)).format().toString()
    )
    state.setStatus(null)
    state.commit()

    // Remove duplicated parent paths and add if needed "/"
    val accountEntries = SyncPair.listByAccount(remoteAccount.accountId)
    val remotePaths: MutableList<String> = ArrayList(accountEntries.size)
    for (accountEntry in accountEntries) {
      val remotePath = accountEntry.remotePath
      if (!remotePaths.contains(remotePath) && !OneDrivePaths.isSharedWithMe(remotePath)) {
        remotePaths.add(remotePath)
      }
    }
    // sort case insensitive, parents before their subfolders
    Collections.sort(remotePaths) { a: String, b: String -> a.compareTo(b, ignoreCase = true) }
    val parentPaths: MutableList<String> = ArrayList()

    if (usesGraphApi()) {
      // OneDrive for Business
      // 1. Request drive delta from the root if there is at least one path outside SharePoint and shared-with-me
      // 2. Add the site drive path of the first SharePoint path
      var hasDriveParentPath = false
      for (remotePath in remotePaths) {
        if (!OneDrivePaths.isSharePoint(remotePath) && !OneDrivePaths.isSharedWithMe(remotePath)) {
          hasDriveParentPath = true
          break
        }
      }

      if (hasDriveParentPath) parentPaths.add("/")

      for (remotePath in remotePaths) {
        if (OneDrivePaths.isSharePoint(remotePath)) {
          // Only the first SharePoint path in sorted order adds a drive root. For example,
          // "/S/D/F" splits into ["", "S", "D", "F"] and adds "/S/D". A path with fewer than three
          // segments still ends the loop.
          val segments = remotePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
          if (segments.size >= 3) {
            val drivePath = "/" + segments[1] + "/" + segments[2]
            if (!parentPaths.contains(drivePath)) parentPaths.add(drivePath)
          }
          break // exit loop after evaluating the first SharePoint path
        }
      }
    } else {
      // Non-Business account
      // 1. Add unique remote paths only
      for (remotePath in remotePaths) {
        var found = false
        for (path in parentPaths) {
          // A trailing "/" is added before the prefix test, so "/PhotosOld" is not taken to be
          // inside "/Photos" while "/photos/2021" is. A kept "/" already ends with "/", so it
          // matches everything, and since it sorts first it becomes the only root.
          if (remotePath.lowercase(Locale.getDefault()).startsWith(if (path.endsWith("/")) path.lowercase(Locale.getDefault()) else path.lowercase(Locale.getDefault()) + "/")) {
            found = true
            break
          }
        }
        if (!found && !parentPaths.contains(remotePath)) parentPaths.add(remotePath)
      }
    }

    val changes = this.refreshRemoteEntryCacheForPaths(parentPaths, folderPath)
    AppLog.debug("OneDriveConnection.refreshRemoteEntryCacheForFolder: {}:{}, changes {}, {} ms", remoteAccount.userEmail, folderPath, changes, (System.currentTimeMillis() - startTime))
    return changes
  }

  @Throws(RemoteException::class)
  private fun refreshRemoteEntryCacheForPaths(remotePaths: MutableList<String>, folderPath: String?): Long {
    // The cache gets the account id and the final root list before any delta page is stored, so
    // stored items are recorded against these roots.
    val accountId = remoteAccount.accountId
    entryCache!!.setAccountId(accountId)
    // also refresh the remote-item folders in the root
    if (!usesGraphApi() && remotePaths.size >= 1 && remotePaths[0] == "/") {
      val rootFolders = listFolderEntriesFiltered("/", true)!!
      for (entry in rootFolders) {
        if (entry.isFolder && entry.isRemoteItem) {
          remotePaths.add(entry.path)
        }
      }
    }
    entryCache!!.setRootPaths(remotePaths)

    val lowerFolderPath = folderPath?.lowercase(Locale.getDefault())
    var changes = 0L
    for (remotePath in remotePaths) {
      val lowerPath = remotePath.lowercase(Locale.getDefault())
      // only refresh the paths that contain folderPath
      if (lowerFolderPath != null && lowerFolderPath != "/" && lowerPath != "/" && lowerFolderPath != lowerPath && !lowerFolderPath.startsWith("$lowerPath/")) {
        continue
      }
      // The count adds up stored delta items over the refreshed roots. refreshRemoteEntryCache
      // returns 0 for a root that no longer exists.
      changes += if (usesGraphApi()) refreshRemoteEntryCacheGraph(remotePath) else refreshRemoteEntryCache(remotePath)
    }
    return changes
  }

  /**
   * Delta refresh of one root for non-business accounts. The root item is resolved first: shared
   * items by name, otherwise through getItem. A missing root is removed from the cache and counts
   * 0. Delta pages are then read for the root item in its own drive, starting from the saved delta
   * link if there is one. After each non-final page the nextLink is saved, so an interrupted
   * refresh resumes there; the final page's deltaLink is kept for the next run.
   */
  @Throws(RemoteException::class)
  private fun refreshRemoteEntryCache(remotePath: String): Long {
    AppLog.debug("OneDriveConnection.refreshRemoteEntryCache: {}:{}", remoteAccount.userEmail, remotePath)
    val startTime = System.currentTimeMillis()
    val state = SyncState.get()
    state.setCloudName(
      TextTemplate.from(context, Strings.label_fetching_changes)
        .put("cloud_name", context.getString(Strings.app_cloud_name)).format().toString()
    )
    state.setStatus(remotePath)
    state.commit()

    var driveItem: DriveItem? = null
    if (OneDrivePaths.isSharedWithMe(remotePath)) {
      for (sharedItem in fetchSharedWithMeItems(true)) {
        // fetchSharedWithMeItems has already prefixed each name with the shared-with-me root and a
        // colon, so "/" plus the name is the item's full path.
        if (remotePath == "/" + sharedItem.name) {
          driveItem = sharedItem
          break
        }
      }
    }
    if (driveItem == null) {
      driveItem = getItem(remotePath)
      if (driveItem == null) {
        entryCache!!.removeFolder(remotePath)
        return 0L
      }
    }
    // For a shared item, remoteItem holds the real folder's id and drive. The item id keys the
    // saved delta link, and the drive id scopes the delta request.
    val folderItem = driveItem.remoteItem ?: driveItem
    val itemId = folderItem.id!!
    val driveId = folderItem.parentReference?.driveId ?: throw RemoteException("Can't find driveId for $remotePath")

    var link = entryCache!!.deltaLink(remotePath, itemId)
    entryCache!!.put(remotePath, driveItem, usesGraphApi())
    try {
      var count = 0L
      while (true) {
        val page: DeltaPage
        if (link != null) {
          val request = NetRequest.Builder()
            .url(link)
            .header("Authorization", "Bearer " + auth.accessToken())
            .header("User-Agent", "ISV|SampleVendor|Autosync/1.0")
            .build()
          var response: NetResponse? = null
          try {
            response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
              // A 429 aborts the whole refresh. Any other failure clears the saved link and
              // restarts a full delta from the first page with the count set back to 0.
              if (response.code == 429) {
                throw RemoteException(HttpException(response))
              }
              AppLog.error("Server error {} {}", response.code, response.body!!.string())
              // start over with a full delta request
              entryCache!!.saveDeltaLink(remotePath, null, null)
              link = null
              count = 0L
              continue
            }
            val gson = JsonSupport.gson()
            page = gson.fromJson(response.body!!.charStream(), DeltaPage::class.java)
          } finally {
            Utils.closeQuietly(response)
          }
        } else {
          val deltaResponse = graphApi().delta(driveId, itemId).execute()
          if (!deltaResponse.isSuccessful) {
            throw RemoteException(HttpException(deltaResponse))
          }
          page = deltaResponse.body()!!
        }

        for (item in page.items!!) {
          logEntry(item)
          if ((item.name != null) && item.name!!.startsWith("~temp_")) {
            AppLog.info("==>   IGNORE resumable upload temp file {}", item.name)
            continue
          }
          entryCache!!.put(remotePath, item, usesGraphApi())
          count += 1L
          // Progress is published for every 100 items stored, for example at 100, 200 and 300,
          // besides the update at each page boundary.
          if (count > 0L && count % 100 == 0L) {
            val progress = String.format(context.getString(Strings.label_n_entries), count)
            state.setStatus("$remotePath $progress")
            state.commit()
          }
        }

        link = page.nextLink
        // A page is final when it is empty or has no nextLink. In that case its deltaLink is
        // stored for the next run instead of a nextLink.
        if (page.items!!.isNotEmpty() && link != null) {
          entryCache!!.saveDeltaLink(remotePath, itemId, page.nextLink)
          // Cancellation is checked only between pages, after the nextLink has been saved, so a
          // cancelled refresh resumes on the following page next time.
          if (state.isCancelRequested()) {
            throw RemoteException(UserCancelException())
          }
          val progress: String
          if (count == 0L) {
            progress = context.getString(Strings.label_no_entries)
          } else if (count == 1L) {
            progress = context.getString(Strings.label_one_entry)
          } else {
            progress = String.format(context.getString(Strings.label_n_entries), count)
          }
          state.setStatus("$remotePath $progress")
          state.commit()
          continue
        }
        entryCache!!.saveDeltaLink(remotePath, itemId, page.deltaLink)
        break
      }
      AppLog.debug("OneDriveConnection.refreshRemoteEntryCache: {}:{} {} ms", remoteAccount.userEmail, remotePath,
        System.currentTimeMillis() - startTime)
      return count
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Delta refresh of one root for business accounts. A SharePoint root is matched to a site drive
   * by the exact path of the site path plus "/" plus the drive name; other roots go through
   * getItem. A missing root throws RemoteException instead of being removed from the cache. The
   * first delta request covers the whole drive with driveDelta, not only the root item, which fits
   * the single "/" root chosen for the default drive.
   */
  @Throws(RemoteException::class)
  private fun refreshRemoteEntryCacheGraph(remotePath: String): Long {
    AppLog.debug("OneDriveConnection.refreshRemoteEntryCacheGraph: {}:{}", remoteAccount.userEmail, remotePath)
    val startTime = System.currentTimeMillis()
    val state = SyncState.get()
    state.setCloudName(
      TextTemplate.from(context, Strings.label_fetching_changes)
        .put("cloud_name", context.getString(Strings.app_cloud_name)).format().toString()
    )
    state.setStatus(remotePath)
    state.commit()

    var driveItem: DriveItem? = null
    if (OneDrivePaths.isSharePoint(remotePath)) {
      // The label lets a match inside the drive loop end the scan of the sites as well. Sites are
      // chosen by a case-insensitive prefix, but the drive path must match exactly.
      sites@ for (siteEntry in fetchSharePointSiteEntries()) {
        val lowerPath = remotePath.lowercase(Locale.getDefault())
        val lowerSitePath = siteEntry.path.lowercase(Locale.getDefault())
        if (lowerPath.startsWith(lowerSitePath)) {
          for (siteItem in fetchSharePointDriveItems(siteEntry)) {
            if (remotePath == siteEntry.path + "/" + siteItem.name) {
              driveItem = siteItem
              break@sites
            }
          }
        }
      }
    }
    if (driveItem == null) {
      driveItem = getItem(remotePath)
        ?: throw RemoteException(String.format(context.getString(Strings.message_folder_not_found), remotePath))
      logEntry(driveItem)
    }
    // The root item is stored before any delta page, so it is cached even when the root itself is
    // unchanged.
    entryCache!!.put(remotePath, driveItem, usesGraphApi())
    val folderItem = driveItem.remoteItem ?: driveItem
    val itemId = folderItem.id!!
    val driveId = folderItem.parentReference?.driveId ?: throw RemoteException("Can't find driveId for $remotePath")

    var link = entryCache!!.deltaLink(remotePath, itemId)
    try {
      var count = 0L
      while (true) {
        val page: DeltaPage
        if (link != null) {
          val request = NetRequest.Builder()
            .url(link)
            .header("Authorization", "Bearer " + auth.accessToken())
            .header("User-Agent", "ISV|SampleVendor|Autosync/1.0")
            .build()
          var response: NetResponse? = null
          try {
            response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
              // Same recovery as the non-business loop: a 429 aborts the refresh, and other
              // failures clear the saved link and restart the delta from the beginning.
              if (response.code == 429) {
                throw RemoteException(HttpException(response))
              }
              AppLog.error("Server error {} {}", response.code, response.body!!.string())
              // start over with a full delta request
              entryCache!!.saveDeltaLink(remotePath, null, null)
              link = null
              count = 0L
              continue
            }
            val gson = JsonSupport.gson()
            page = gson.fromJson(response.body!!.charStream(), DeltaPage::class.java)
          } finally {
            Utils.closeQuietly(response)
          }
        } else {
          // The delta spans the whole drive, but the saved link is still keyed by the root path
          // and the root item's id.
          val deltaResponse = graphApi().driveDelta(driveId).execute()
          if (!deltaResponse.isSuccessful) {
            throw RemoteException(HttpException(deltaResponse))
          }
          page = deltaResponse.body()!!
        }

        for (item in page.items!!) {
          logEntry(item)
          if ((item.name != null) && item.name!!.startsWith("~temp_")) {
            AppLog.info("==>   IGNORE resumable upload temp file {}", item.name)
            continue
          }
          entryCache!!.put(remotePath, item, usesGraphApi())
          count += 1L
          if (count > 0L && count % 100 == 0L) {
            val progress = String.format(context.getString(Strings.label_n_entries), count)
            state.setStatus("$remotePath $progress")
            state.commit()
          }
        }

        link = page.nextLink
        // A non-final page saves its nextLink before the cancellation check, so a cancelled
        // refresh resumes from the next page.
        if (page.items!!.isNotEmpty() && link != null) {
          entryCache!!.saveDeltaLink(remotePath, itemId, page.nextLink)
          if (state.isCancelRequested()) {
            throw RemoteException(UserCancelException())
          }
          val progress: String
          if (count == 0L) {
            progress = context.getString(Strings.label_no_entries)
          } else if (count == 1L) {
            progress = context.getString(Strings.label_one_entry)
          } else {
            progress = String.format(context.getString(Strings.label_n_entries), count)
          }
          state.setStatus("$remotePath $progress")
          state.commit()
          continue
        }
        entryCache!!.saveDeltaLink(remotePath, itemId, page.deltaLink)
        break
      }
      AppLog.debug("OneDriveConnection.refreshRemoteEntryCacheGraph: {}:{} {} ms", remoteAccount.userEmail, remotePath,
        System.currentTimeMillis() - startTime)
      return count
    } catch (e: IOException) {
      throw RemoteException(e)
    }
  }

  /**
   * Checks the local file name before any network call. FileChangedDuringTransferException becomes
   * non-fatal, and a RemoteException passes through unchanged. folder must be a OneDriveEntry; a
   * failed cast is a ClassCastException, which the generic catch wraps as RemoteException like any
   * other exception.
   */
  override fun uploadFile(folder: RemoteEntry, localFile: LocalFile, remoteEntry: RemoteEntry?, listener: TransferListener): RemoteEntry {
    AppLog.debug("OneDriveConnection.uploadFile {}", localFile.path)
    validateFileName(localFile.name)
    try {
      val uploader = FileUploader(graphApi(), this)
      return uploader.upload(folder as OneDriveEntry, localFile, remoteEntry, listener)
    } catch (e: RemoteException) {
      throw e
    } catch (e: FileChangedDuringTransferException) {
      throw NonFatalRemoteException(e)
    } catch (e: Exception) {
      throw RemoteException(e)
    }
  }

  companion object {
    /**
     * Writes one log line per item with its name, id, size, SHA-1 and QuickXorHash, server and
     * client modification times and folder flag. For a shared item, a second line gives the same
     * fields for remoteItem together with its drive id. A null item logs a single placeholder
     * line.
     */
    fun logEntry(driveItem: DriveItem?) {
      if (driveItem == null) {
        AppLog.info("==> null")
      } else {
        val name = driveItem.name
        val id = driveItem.id
        val size = driveItem.size
        val sha1Hash = driveItem.file?.hashes?.sha1Hash
        val quickXorHash = driveItem.file?.hashes?.quickXorHash
        val lastModified: Date? = driveItem.lastModifiedDateTime
        val clientLastModified: Date? = driveItem.fileSystemInfo?.lastModifiedDateTime
        AppLog.info(
          "==> {} id: {} size: {} sha1: {} , xor: {} lastmod: {} " +
            "clientlastmod: {} folder: {}",
          name, id, size, sha1Hash, quickXorHash, lastModified,
          clientLastModified, driveItem.folder != null
        )

        // log the remote item properties of a shared entry
        val remoteItem: DriveItem = driveItem.remoteItem ?: return

        val remoteName = remoteItem.name
        val remoteItemParentId = remoteItem.parentReference?.driveId
        val remoteId = remoteItem.id
        val rms = remoteItem.size
        val rSha1 = remoteItem.file?.hashes?.sha1Hash
        val rXORHash = remoteItem.file?.hashes?.quickXorHash
        val rlm: Date? = remoteItem.lastModifiedDateTime
        val rclm: Date? = remoteItem.fileSystemInfo?.lastModifiedDateTime

        AppLog.info(
          "==>   SHARED {} drive: {} id: {} size: {} sha1: {}, xor: {} lastmod: {} " +
            "clientlastmod: {} folder: {}", remoteName, remoteItemParentId,
          remoteId, rms, rSha1, rXORHash, rlm,
          rclm, (remoteItem.folder != null)
        )
      }
    }
  }
}
