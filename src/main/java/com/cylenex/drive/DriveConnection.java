/*
 * Connects the sync engine to Google Drive through the Drive v3 client, turning slash-separated
 * remote paths into Drive file IDs by resolving each parent folder and then querying its children
 * by name. It lists, creates, trashes, uploads and downloads entries, and serves the virtual
 * top-level folders for shared-with-me, starred and shared drives through their own queries. Two
 * caches cooperate: an in-memory folder cache keyed by path that is rebuilt when the root folder
 * ID changes, and a persistent remote entry cache that is opened in onSyncStart only while
 * SyncState is waiting, kept current through Changes API start page tokens, and closed in
 * onSyncStop. Every API call goes through executeRequest, which retries and logs timing.
 */
package com.cylenex.drive;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.DriveList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylenex.autosync.R;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.SyncPair;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteConnection;
import com.cylenex.autosync.sync.remote.RemoteEntry;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.RemoteFolderType;
import com.cylenex.autosync.util.StorageFile;
import com.cylenex.autosync.util.TemplateBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import app.core.DriveHttpTransport;
import app.core.DriveJsonFactory;
import app.core.FragmentInjector;
import app.core.Logger;

/**
 * Holds per-account state that must stay consistent: drive, rootFolderId, folderCache and
 * needsRefresh are reset together by selectAccount and logout, so the next call rebuilds the
 * service and cache for whichever account is then selected.
 */
public class DriveConnection extends RemoteConnection {
    /**
     * Page size for files.list and changes.list requests; the shared drive listing in fetchDrives
     * uses its own page size of 100.
     */
    private static final Integer PAGE_SIZE = 1000;

    /**
     * Never assigned in this class; it has to be set before any method that reads string resources
     * or builds a credential, and the constructor calls the injector first for that reason.
     */
    Context context;

    private DriveAccount account;
    /**
     * Set to true on account change, logout and when the entry cache is disabled, and in waiting
     * mode set to whether refreshCache reported any fetched entries.
     */
    private boolean needsRefresh = true;
    private GoogleAccountCredential credential;
    private Drive drive;
    /**
     * Filled lazily by getRootFolderId with one files.get("root") call and cleared on account
     * change, which in turn makes getFolderCache discard the old cache.
     */
    private String rootFolderId;
    /**
     * In-memory path-to-entry lookup filled by listings and searches; it is dropped at sync start
     * and stop, on account change and on logout, and rebuilt on demand by getFolderCache.
     */
    private EntryCache folderCache;
    /**
     * Persistent cache, non-null only between onSyncStart in waiting mode and onSyncStop; the
     * refresh methods read it without checking for null, so they must run inside that window.
     */
    private RemoteEntryCache entryCache;

    DriveConnection(DriveAccount account) {
        // Injection runs before anything else so that context is available to later calls such as
        // getCredential.
        FragmentInjector.inject(this);
        this.account = account;
    }

    @Override
    public DriveAccount getAccount() {
        return account;
    }

    Intent getAccountChooserIntent() {
        return getCredential().d();
    }

    @Override
    public DriveEntry getEntry(String remotePath) {
        // Passes foldersOnly false, so a lookup matches files and folders alike; the folder-only
        // variant is findFolder.
        return findEntry(remotePath, false);
    }

    /**
     * Goes through getCredential, which may first rebuild the credential from the stored user
     * email, so this can change the credential field as a side effect.
     */
    public boolean hasSelectedAccount() {
        return getCredential().a() != null;
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on account selection and makes no network call, so an expired
        // authorization still reports true here; checkLogin is the call that contacts the server.
        return hasSelectedAccount();
    }

    @Override
    public String computeMd5(StorageFile file) {
        // Reads the file in 4096-byte blocks and formats each digest byte as two lowercase hex
        // digits, so the 16-byte MD5 digest becomes a 32-character string, for example byte 0x0a
        // becomes "0a"; any failure is logged and gives null instead of an exception.
        long timerStart = System.currentTimeMillis();
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = file.openInputStream2();
            byte[] buffer = new byte[4096];
            int len;
            // The loop ends when read returns -1 at end of stream; a zero-length read simply adds
            // nothing to the digest.
            while ((len = in.read(buffer)) >= 0) {
                md5.update(buffer, 0, len);
            }
            // The stream is closed on the success path and again in finally; an IOException from
            // that second close is swallowed so it cannot replace the returned hash.
            in.close();
            byte[] digest = md5.digest();
            Formatter formatter = new Formatter();
            for (byte b : digest) {
                formatter.format("%02x", b);
            }
            String md5String = formatter.toString();
            Logger.trace("MD5 for {} ({} bytes): {} ({} ms)",
                    file.getFullPath(), file.length(), md5String, System.currentTimeMillis() - timerStart);
            return md5String;
        } catch (Exception err) {
            Logger.error("Can't compute MD5 for file {}", file.getFullPath(), err);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Switching accounts stores the new email on the account and drops the cached service, root ID
     * and folder cache, because all of them belong to the previous account.
     */
    void selectAccount(String selectedAccount) {
        Logger.debug("Selected account: " + selectedAccount);
        // The account type "com.google" is the Android account type for Google accounts;
        // getCredential uses the same type when it restores the selection.
        getCredential().setSelectedAccount(new Account(selectedAccount, "com.google"));

        // Update user email in account.
        getAccount().setUserEmail(selectedAccount);

        drive = null;
        rootFolderId = null;
        needsRefresh = true;
        folderCache = null;
    }

    @Override
    public void logout() {
        // logout by removing the selected account
        getCredential().setSelectedAccount(null);

        // Same reset as selectAccount, so a later login starts with a new service and an empty
        // folder cache.
        drive = null;
        rootFolderId = null;
        needsRefresh = true;
        folderCache = null;
    }

    /**
     * A path that does not resolve is treated as already deleted and returns quietly, while a
     * read-only entry raises NonFatalRemoteException with the entry path appended to the localized
     * message.
     */
    @Override
    public void deleteEntry(String remotePath) throws RemoteException {
        DriveEntry entry = getEntry(remotePath);
        if (entry == null) {
            // nothing to do
            return;
        }

        if (entry.isReadOnly()) {
            throw new NonFatalRemoteException(context.getString(R.string.err_remote_read_only) + entry.getPath());
        }

        try {
            File file = new File();
            // Own files are trashed by updating trashed to true; files owned by others cannot be
            // trashed by this user, so only the link to the parent folder is removed and the file
            // stays in its owner's Drive.
            if (entry.isOwnedByMe()) {
                // Own files are moved to the trash
                file.setTrashed(true);
                executeRequest(getDriveService().files().update(entry.getId(), file)
                        .setSupportsAllDrives(true));
                // The folder cache is updated only after the request returns, so a failed update
                // leaves the cached entries untouched.
                getFolderCache().removeSubtree(entry.getPath());
                Logger.debug("Deleted (trashed) file id: {} remote path: {}", entry.getId(), remotePath);
            } else {
                // Files owned by others are only removed from their parent folder
                boolean ok = false;
                // The parent path comes from java.io.File, so "/Docs/a.txt" gives "/Docs"; a
                // parent that is missing or does not resolve ends in NonFatalRemoteException
                // instead of a partial delete.
                String parentPath = new java.io.File(remotePath).getParent();
                if (parentPath != null) {
                    DriveEntry parentEntry = getEntry(parentPath);
                    if (parentEntry != null) {
                        String parentId = parentEntry.getId();
                        executeRequest(getDriveService().files().update(entry.getId(), file)
                                .setRemoveParents(parentId)
                                .setSupportsAllDrives(true));
                        getFolderCache().removeSubtree(entry.getPath());
                        Logger.debug("Deleted (removed parent) file id: {} remote path: {}", entry.getId(), remotePath);
                        ok = true;
                    }
                }
                if (!ok) {
                    String errMsg = "Can't delete file " + remotePath + ": parent id not found";
                    throw new NonFatalRemoteException(errMsg);
                }
            }
        } catch (GoogleJsonResponseException e) {
            // JSON error responses from Drive become NonFatalRemoteException with the error
            // message appended when present, while any other I/O failure becomes a plain
            // RemoteException.
            Logger.error("Can't delete file id: {} remote path: {}", entry.getId(), remotePath, e);

            String errMsg = "Can't delete file " + remotePath;
            if (e.f() != null && e.f().c() != null) {
                errMsg += ": " + e.f().c();
            }
            throw new NonFatalRemoteException(errMsg);
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    @SneakyThrows
    @Override
    public java.io.File downloadFile(RemoteEntry remoteEntry, java.io.File localFile) {
        try {
            FileDownloader fileDownloader = new FileDownloader(this);
            fileDownloader.downloadFile(remoteEntry, localFile);
            return localFile;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public RemoteEntry getEntryMetadata(String remotePath) {
        // Lookup order is folder cache, then the persistent entry cache in waiting mode, then the
        // server; shared-with-me and starred paths always go to the server because refreshCache
        // never stores them.
        Logger.debug("------ getEntryMetadataFromCache: {}", remotePath);
        // retrieve from folder cache
        DriveEntry entry = getFolderCache().get(remotePath);
        if (entry != null) {
            return entry;
        }

        return SyncState.getInstance().isWaiting()
                && !RemoteFolderType.isSharedWithMePath(remotePath)
                && !RemoteFolderType.isStarredPath(remotePath)
                ? entryCache.findEntry(remotePath)
                : getEntry(remotePath);
    }

    /**
     * My Drive, shared-with-me and starred are always offered, and the shared drives type is added
     * only when the account can see at least one drive, which costs one or more drives.list calls
     * and also puts every drive into the folder cache.
     */
    @Override
    public synchronized List<RemoteFolderType> listFolderTypes() {
        List<RemoteFolderType> folders = new ArrayList<>(4);
        folders.add(RemoteFolderType.myDrive());
        folders.add(RemoteFolderType.sharedWithMe());
        folders.add(RemoteFolderType.starred());

        List<DriveEntry> shartedDrives = fetchDrives();
        if (!shartedDrives.isEmpty()) {
            folders.add(RemoteFolderType.sharedDrives());
        }

        return folders;
    }

    /**
     * Only UserRecoverableAuthIOException counts as logged out; network or server errors are
     * logged and the user is assumed to be still signed in, so a temporary outage does not sign
     * anyone out.
     */
    @Override
    public boolean checkLogin() {
        try {
            executeRequest(getDriveService().about().get().setFields("user,storageQuota"));
        } catch (UserRecoverableAuthIOException e) {
            Logger.error("User was probably logged out", e);
            return false;
        } catch (Exception e) {
            Logger.error("Cannot check if user is logged in, assume he still is", e);
        }
        return true;
    }

    @Override
    public List<DriveEntry> listEntries(String path, boolean foldersOnly) {
        // The virtual roots are matched exactly as "/" plus the label plus ":", so for a label L
        // only "/L:" itself goes to the special fetchers, while paths below it take the normal
        // lookup.
        Logger.debug("------ listEntries: {} foldersOnly: {}", path, foldersOnly);

        // Shared with me?
        if (path.equals("/" + RemoteFolderType.sharedWithMe().getLabel() + ":")) {
            return fetchSharedWithMe(foldersOnly);
        }

        // Starred?
        if (path.equals("/" + RemoteFolderType.starred().getLabel() + ":")) {
            return fetchStarred(foldersOnly);
        }

        // Shared drives
        if (path.equals("/" + RemoteFolderType.sharedDrives().getLabel() + ":")) {
            return fetchDrives();
        }

        // Retrieve remote folder content from remote entry cache, if possible
        List<DriveEntry> entries = null;
        // In waiting mode the listing is served from the persistent cache when possible; an
        // exception while reading it is logged and treated like a miss, so the server is asked
        // instead.
        if (SyncState.getInstance().isWaiting()
                && !RemoteFolderType.isSharedWithMePath(path)
                && !RemoteFolderType.isStarredPath(path)) {
            Logger.debug("------ listEntries from cache");
            try {
                if (entryCache != null) {
                    entries = entryCache.listEntries(path, foldersOnly);
                }
            } catch (Exception e) {
                Logger.error("Failed to read remote entry cache", e);
            }
        }

        // Fetch from remote server if necessary
        if (entries == null) {
            // Either no cache was used or it had no answer; listPathEntries can itself return null
            // when the folder cannot be resolved, and that null is returned to the caller.
            entries = listPathEntries(path, foldersOnly);
        }

        return entries;
    }

    @Override
    public void onSyncStart(SyncMode mode) {
        // The folder cache is dropped on every start so that lookups during this sync see fresh
        // metadata.
        folderCache = null;
        if (!SyncState.getInstance().isWaiting()) {
            // remote entry cache is not used, clear it
            needsRefresh = true;
            // Outside waiting mode the persistent cache files for this account are deleted, so a
            // later waiting-mode sync rebuilds them from scratch.
            clearEntryCache();

        } else {
            String accountId = getAccount().getAccountId();
            // The cache is opened per account ID and refreshed right away, so the listings during
            // this sync can be served from it.
            entryCache = RemoteEntryCache.openCache(accountId);
            entryCache.saveAccountId(accountId);
            long numEntries = refreshCache();
            // a refresh is only needed if the remote entry cache has changed
            needsRefresh = numEntries != 0;
        }
    }

    @Override
    public void onSyncStop(SyncMode mode) {
        // Closing and nulling the entry cache ends the window in which getEntryMetadata and
        // listEntries read from it.
        folderCache = null;
        if (entryCache != null) {
            entryCache.close();
            entryCache = null;
        }
    }

    @Override
    public long refreshCache() {
        // Returns -1 when the cache is disabled, which callers can tell apart from 0, meaning
        // enabled but nothing changed.
        if (!SyncState.getInstance().isWaiting()) {
            // disable remote entry cache
            clearEntryCache();
            return -1L;
        }

        Logger.debug("--- refreshRemoteEntryCache: email={}", getAccount().getUserEmail());
        long timerStart = System.currentTimeMillis();

        SyncState syncState = SyncState.getInstance();
        // Publishes an "updating cache" status through SyncState so the user can see why the sync
        // has not yet begun transferring files.
        syncState.lastErrorMessage = TemplateBuilder.of(context, R.string.msg_updating_cache)
                .set("cloud_name", context.getString(R.string.cloud_drive))
                .build().toString();
        syncState.lastErrorDetail = null;
        syncState.register();

        // Extract unique remote folder paths from sync pairs
        List<SyncPair> syncPairs = SyncPair.getPairsForAccount(getAccount().getAccountId());
        ArrayList<String> uniqueFolderPaths = new ArrayList<>(syncPairs.size());
        for (SyncPair syncPair : syncPairs) {
            String remoteFolder = syncPair.getRemoteFolder();
            // Do not process starred and shared folders
            if (!RemoteFolderType.isSharedWithMePath(remoteFolder)
                    && !RemoteFolderType.isStarredPath(remoteFolder)
                    && !uniqueFolderPaths.contains(remoteFolder)) {
                uniqueFolderPaths.add(remoteFolder);
            }
        }
        // Sorting without regard to case puts every parent before its subfolders, which the filter
        // below relies on, since it only compares against roots already accepted.
        Collections.sort(uniqueFolderPaths, String::compareToIgnoreCase);

        // Now filter out the ones that are subfolders of the roots in the previous list
        ArrayList<String> rootPaths = new ArrayList<>(uniqueFolderPaths.size());
        // Keeps only outermost folders, for example "/Docs", "/docs/Work" and "/Photos" become the
        // roots "/Docs" and "/Photos", because "/docs/work" starts with "/docs/"; refreshing a
        // root already covers its subtree.
        for (String path : uniqueFolderPaths) {
            boolean subFolder = false;
            for (String rootPath : rootPaths) {
                // A shared drive path and a My Drive path are never nested in each other, even
                // when their texts would match as prefixes.
                if (RemoteFolderType.isSharedDrivePath(path) != RemoteFolderType.isSharedDrivePath(rootPath)) {
                    continue;
                }
                // The trailing slash stops "/Doc" from being taken as the parent of "/Docs".
                if (!rootPath.endsWith("/")) {
                    rootPath += "/";
                }
                if (path.toLowerCase().startsWith(rootPath.toLowerCase())) {
                    subFolder = true;
                    break;
                }
            }

            // getEntry asks the server when the path is not cached, so a sync pair whose remote
            // folder no longer exists contributes no root.
            if (!subFolder && !rootPaths.contains(path) && getEntry(path) != null) {
                // make sure this remote folder exists
                rootPaths.add(path);
            }
        }

        long changes = refreshPaths(rootPaths);

        Logger.debug("--- refreshRemoteEntryCache: email={}, {} changes, {} ms",
                getAccount().getUserEmail(), changes, System.currentTimeMillis() - timerStart);
        return changes;
    }

    @SneakyThrows
    @Override
    public RemoteEntry uploadFile(String remotePath, StorageFile localFile, RemoteEntry oldEntry) {
        try {
            // The uploader is given the current access token, which can be null when no credential
            // has been built yet.
            FileUploader fileUploader = new FileUploader(getAccessToken(), this);
            fileUploader.upload(remotePath, localFile, oldEntry);

            // remotePath is the target folder, so the uploaded entry is looked up by joining it
            // with the local name, for example "/Docs" and "a.txt" give "/Docs/a.txt" and "/"
            // gives "/a.txt".
            String filePath = remotePath + (remotePath.endsWith("/") ? "" : "/") + localFile.getName2();
            return getEntry(filePath);

        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public DriveEntry createFolder(String path) throws RemoteException {
        RemoteEntry entry;

        Logger.debug("createFolder: {}", path);

        // already exists?
        entry = getEntry(path);
        if (entry != null) {
            return (DriveEntry)entry;
        }

        java.io.File wantedFile = new java.io.File(path);
        // "/" has no parent, so it can never be created and fails with the localized error.
        if (wantedFile.getParent() == null) {
            Logger.error("Could not find parent for remote folder: " + path);
            throw new RemoteException(context.getString(R.string.error_remote_create_folder));
        }

        DriveEntry parent = getEntry(wantedFile.getParent());
        if (parent == null) {
            // Missing parents are created recursively from the top down, for example for "/A/B/C"
            // with only "/A" present, "/A/B" is made first and then "/A/B/C".
            parent = createFolder(wantedFile.getParent());
        }

        // make folder
        File folderMetadata = new File();
        folderMetadata.setMimeType("application/vnd.google-apps.folder");
        folderMetadata.setName(wantedFile.getName());
        folderMetadata.setParents(Collections.singletonList(parent.getId()));
        try {
            // supportsAllDrives lets the new folder sit inside a shared drive; the created folder
            // goes into the folder cache so that creating its children resolves the parent without
            // another query.
            File folder = executeRequest(getDriveService().files().create(folderMetadata)
                    .setSupportsAllDrives(true));
            DriveEntry folderEntry = DriveEntry.fromFile(parent.getPath(), folder);
            getFolderCache().put(folderEntry);
            return folderEntry;

        } catch (GoogleJsonResponseException e) {
            Logger.error("Can't create folder: {}", path, e);

            String errMsg = "Can't create folder in Google Drive " + path;
            if (e.f() != null && e.f().c() != null) {
                errMsg += ": " + e.f().c();
            }
            throw new RemoteException(errMsg, e);
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    /**
     * Resolves a path one level at a time: the folder cache first, then the parent, found
     * recursively through findFolder, then a name query in that parent, then a case-insensitive
     * comparison of full paths.
     */
    private DriveEntry findEntry(String remotePath, boolean foldersOnly) {
        // find in cache
        DriveEntry result = getFolderCache().get(remotePath);
        if (result != null) {
            return result;
        }

        // find parent folder
        java.io.File wantedFile = new java.io.File(remotePath);
        String parentPath = wantedFile.getParent();
        String fileName = wantedFile.getName();
        // Only "/" has no parent; it is logged and reported to Crashlytics when crash reporting is
        // enabled, and null is returned.
        if (parentPath == null) {
            Logger.error("Folder path has null parent: {}", remotePath);
            if (SyncApp.isCrashReportingEnabled()) {
                FirebaseCrashlytics.getInstance().recordException(
                        new Throwable("Folder path has null parent: " + remotePath));
            }
            return null;
        }

        DriveEntry parent = getFolderCache().get(parentPath);
        if (parent == null) {
            parent = findFolder(parentPath);
            if (parent == null) {
                return null;
            }
        }

        // List of matching entries
        List<DriveEntry> entries = new ArrayList<>();

        boolean containsNonASCII = false;   // set when the name filter had to be bypassed
        // Direct children of "/" that are virtual roots come from their own fetchers, because a
        // name query inside the My Drive root would never find them.
        if ("/".equals(parentPath) && RemoteFolderType.isSharedWithMePath(remotePath)) {
            entries.addAll(fetchSharedWithMe(foldersOnly));
        } else if ("/".equals(parentPath) && RemoteFolderType.isStarredPath(remotePath)) {
            entries.addAll(fetchStarred(foldersOnly));
        } else if ("/".equals(parentPath) && RemoteFolderType.isSharedDrivePath(remotePath)) {
            entries.addAll(fetchDrives());
        } else {
            // Backslashes are escaped before quotes so the backslash added for a quote is not
            // doubled again, for example it's becomes name = 'it\'s'.
            String  query = "name = '" + fileName.replace("\\", "\\\\").replace("'", "\\'") + "'";
            List<DriveEntry> fetchedEntries =
                    fetchFolderContents(parentPath, parent.getId(), foldersOnly, query);
            // An empty result for a non-ASCII name is retried without the name filter, listing the
            // whole parent folder and matching locally instead; the flag records that this
            // fallback was used.
            if (fetchedEntries.isEmpty() && !isAsciiName(fileName)) {
                // The name filter may fail for non-ASCII names, so fetch all parent folder
                // contents and filter in here
                fetchedEntries = fetchFolderContents(parentPath, parent.getId(), foldersOnly, null);
                containsNonASCII = true;
            }

            entries.addAll(fetchedEntries);
        }

        // Match the path case-insensitively
        String remotePathLowerCase = remotePath.toLowerCase();
        for (DriveEntry entry : entries) {
            if (remotePathLowerCase.equals(entry.getPath().toLowerCase())) {
                if (foldersOnly && !entry.isFolder()) {
                    Logger.error("Strange, it should be a folder but is not: {}", entry.getPath());
                }
                // A match found only through the unfiltered fallback is reported to Crashlytics
                // when crash reporting is enabled, since the server filter missed it.
                if (containsNonASCII) {
                    Logger.debug("Drive API name filter does not work: looking for {}, found {}", remotePath, entry.getPath());
                    if (SyncApp.isCrashReportingEnabled()) {
                        FirebaseCrashlytics.getInstance().recordException(
                                new Throwable("Drive API name filter does not work: looking for " + remotePath + " found " + entry.getPath()));
                    }
                }
                return entry;
            }
        }
        return null;
    }

    /**
     * Each call compares the cached "/" entry's ID with the root folder ID, which may cost a
     * files.get call the first time; a mismatch or a cache without a "/" entry makes it discard
     * and rebuild the cache.
     */
    private EntryCache getFolderCache() {
        if (folderCache != null) {
            // check folder cache root id, reset cache if root id has changed
            DriveEntry rootEntry = folderCache.get("/");
            if (rootEntry == null || !rootEntry.getId().equalsIgnoreCase(getRootFolderId())) {
                folderCache = null;
            }
        }
        if (folderCache == null) {
            folderCache = new EntryCache(getRootFolderId());
        }
        return folderCache;
    }

    private DriveEntry findFolder(String remotePath) {
        return findEntry(remotePath, true);
    }

    /**
     * Reads the credential field directly instead of calling getCredential, so it returns null
     * when no credential has been built yet.
     */
    private String getAccessToken() throws GoogleAuthException, IOException {
        String token = null;

        GoogleAccountCredential credential = this.credential;

        if (credential != null) {
            token = credential.c();
        }

        return token;
    }

    /**
     * Any char above 127 makes the name non-ASCII, for example "résumé" gives false; an empty name
     * gives true.
     */
    private static boolean isAsciiName(String str) {
        for (int n = 0; n < str.length(); n++) {
            if (str.charAt(n) > 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, not an empty list, when the folder cannot be resolved, so callers can tell a
     * missing folder from an empty one.
     */
    private List<DriveEntry> listPathEntries(String path, boolean foldersOnly) {
        DriveEntry folder = findFolder(path);
        if (folder == null) {
            return null;
        }

        return fetchFolderContents(path, folder.getId(), foldersOnly, null);
    }

    @SneakyThrows
    private List<DriveEntry> fetchDrives() {
        List<DriveEntry> result = new ArrayList<>();

        String pageToken = null;
        do {
            try {
                DriveList drives = executeRequest(getDriveService().drives().list()
                        .setPageSize(100)
                        .setPageToken(pageToken));
                for (com.google.api.services.drive.model.Drive item : drives.getDrives()) {
                    DriveEntry drive = DriveEntry.fromDrive(item.getId(), item.getName());
                    getFolderCache().put(drive);
                    result.add(drive);
                }
                pageToken = drives.getNextPageToken();
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } while (pageToken != null);

        return result;
    }

    /**
     * The service is built once per selected account, with the credential wrapped by withTimeout,
     * and reused until selectAccount or logout clears it; without a selected account every API
     * path ends in "No connection."
     */
    Drive getDriveService() throws RemoteException {
        if (drive == null) {
            if (hasSelectedAccount()) {
                drive = new com.google.api.services.drive.Drive.Builder(
                        new DriveHttpTransport(), new DriveJsonFactory(), withTimeout(getCredential()))
                        .build();
            }
        }

        if (drive == null) {
            throw new RemoteException("No connection.");
        }

        return drive;
    }

    private GoogleAccountCredential getCredential() {
        String accountName = getAccount().getUserEmail();
        // A credential whose a() result is null while the account still has an email is thrown
        // away, and a new one is built with that email selected, under the full DRIVE scope.
        if (credential != null && credential.a() == null && accountName != null) {
            // The selected account may get lost; if an account name is known, set it again.
            credential = null;
        }
        if (credential == null) {
            credential = GoogleAccountCredential.usingOAuth2(context, Collections.singletonList(DriveScopes.DRIVE));
            if (accountName != null) {
                credential.setSelectedAccount(new Account(accountName, "com.google"));
            }
        }
        return credential;
    }

    @SneakyThrows
    private long refreshEntries(DriveEntry drive, List<String> rootPaths) {
        boolean hasChanged = false;
        long result = 0;

        // call to Google Drive API to check remote changes
        String newStartPageToken = getStartPageToken2(drive);

        String cachedRemoteStartPageToken = entryCache.getStartPageToken(drive);
        // A null token from the server counts as changed, so in that case the cache is never
        // trusted.
        hasChanged = newStartPageToken == null || !newStartPageToken.equals(cachedRemoteStartPageToken);

        // On a first run no token is stored, so no changes are replayed; each root is then missing
        // from the stored roots and gets a full refresh below.
        if (cachedRemoteStartPageToken != null && hasChanged) {
            processRecentChanges(drive, cachedRemoteStartPageToken);
        }

        // Process changes for each root folder
        for (String rootPath : rootPaths) {
            try {
                // When nothing changed, a root whose current folder ID equals the stored root ID
                // is skipped; one that was moved or replaced, and so has a new ID, is refreshed
                // anyway.
                if (!hasChanged) {
                    DriveEntry rootEntry = findFolder(rootPath);
                    if (rootEntry == null) {
                        throw new RemoteException(String.format(context.getString(R.string.msg_remote_was_moved), rootPath));
                    }
                    if (rootEntry.getId().equals(entryCache.getRootId(rootPath))) {
                        Logger.debug("No remote change and {} is already in cache", rootPath);
                        continue;
                    }
                    Logger.debug("No remote change but {} in NOT in cache", rootPath);
                }

                result += refreshEntryCache(rootPath, rootPath);
                DriveEntry rootEntry = findFolder(rootPath);
                if (rootEntry == null) {
                    throw new RemoteException(String.format(context.getString(R.string.msg_remote_was_moved), rootPath));
                }
                // The root ID is stored after a successful walk, which is what the unchanged-token
                // check above compares against on the next run.
                entryCache.saveRoot(rootPath, rootEntry.getId());
            } catch (RemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new RemoteException(e);
            }
        }

        // The new token is saved only after every root succeeded, so a failure part way through
        // makes the next run replay the same changes.
        entryCache.saveStartPageToken(drive, newStartPageToken);
        return result;
    }

    // Retrieves the current start page token of the given shared drive, or of My Drive if null
    private String getStartPageToken2(DriveEntry drive) throws RemoteException {
        // A null drive asks for the My Drive token; passing a drive ID with supportsAllDrives asks
        // for that shared drive's own change feed.
        String token = null;
        try {
            Drive.Changes.GetStartPageToken result = getDriveService().changes().getStartPageToken();
            if (drive != null) {
                result.setSupportsAllDrives(true).setDriveId(drive.getId());
            }
            token = executeRequest(result).getStartPageToken();
        } catch (IOException e) {
            throw new RemoteException(e);
        }
        return token;
    }

    private long refreshPaths(List<String> rootPaths) {
        // Delete unneeded tracked entries from remote entry cache
        entryCache.deleteUnneededRoots(rootPaths);

        List<DriveEntry> remoteDrives = fetchDrives();

        // Group root paths by similar Google Shared Drive path or non-shared drives
        Map<String, List<String>> drivePaths = groupByDrive(rootPaths);

        long changes = 0;
        // The empty key holds My Drive paths and refreshes with a null drive; other keys are
        // matched to remote drives by name, and a name with no match is logged and skipped.
        for (String drive : drivePaths.keySet()) {
            List<String> paths = drivePaths.get(drive);

            if (drive.isEmpty()) {
                changes += refreshEntries(null, paths);
            } else {
                boolean found = false;
                for (DriveEntry remoteDrive : remoteDrives) {
                    if (drive.equals(remoteDrive.getName())) {
                        found = true;
                        changes += refreshEntries(remoteDrive, paths);
                    }
                }
                if (!found) {
                    Logger.error("Can't find shared drive {} for {}", drive, paths);
                }
            }
        }

        // Delete tracked entries for nonexisting drives
        entryCache.deleteUnneededSharedDrives(drivePaths.keySet());

        return changes;
    }

    /**
     * Group Google Shared Drive paths (e.g. "/Shared Drive 1/path1", "/Shared Drive 1/path2",
     * "/Shared Drive 2/path1") into a map where keys are Google Shared Drive names and values are
     * lists of paths belonging to those drives. Looking at the above example the map would be like:
     *  key: "Shared Drive 1"   values: (paths) "/Shared Drive 1/path1"
     *                                           "/Shared Drive 1/path2"
     *  key: "Shared Drive 2"   values: (paths) "/Shared Drive 2/path1"
     * Non-shared drives folders are stored in a key with an empty string.
     */
    private Map<String, List<String>> groupByDrive(List<String> paths) {
        Map<String, List<String>> results = new HashMap<>();
        for (String path : paths) {
            if (RemoteFolderType.isSharedWithMePath(path) || RemoteFolderType.isStarredPath(path)) {
                continue;
            }

            // paths model is /<shared drive>/<path>
            String driveName = "";
            if (RemoteFolderType.isSharedDrivePath(path)) {
                // Splitting "/Team/docs" gives "", "Team" and "docs", so index 1 is the drive
                // name; a path such as "/" splits into an empty array and is skipped.
                String[] split = path.split("/");
                if (split.length < 2) {
                    continue;
                }
                driveName = split[1];
            }

            List<String> drivePaths = results.get(driveName);
            if (drivePaths == null) {
                results.put(driveName, drivePaths = new ArrayList<>());
            }
            drivePaths.add(path);
        }
        return results;
    }

    private void processRecentChanges(DriveEntry drive, String startPageToken) throws RemoteException {
        Logger.debug("------ processRecentChanges: email={}, drive={}, startPageToken={}",
                getAccount().getUserEmail(), drive == null ? null : drive.getName(), startPageToken);

        // Walks every page of the change feed from the stored token; the loop ends when a page
        // returns no next page token.
        while (startPageToken != null) {
            try {
                Drive.Changes.List result = getDriveService().changes()
                        .list(startPageToken)
                        .setIncludeRemoved(true)
                        .setPageSize(PAGE_SIZE)
                        .setFields("nextPageToken,changes(removed,fileId,file(id,name,mimeType,parents,trashed))")
                        .setRestrictToMyDrive(true);

                if (drive != null) {
                    result.setSupportsAllDrives(true)
                            .setIncludeItemsFromAllDrives(true)
                            .setDriveId(drive.getId());
                }

                ChangeList changes = executeRequest(result);

                for (Change change : changes.getChanges()) {
                    String fileId = change.getFileId();
                    File file = change.getFile();
                    Logger.debug("Change found\n  fileId: {}\n  file: {}\n  removed: {}",
                            change.getFileId(), change.getFile(), change.getRemoved());

                    // Any change, whether removed, trashed or edited, deletes the cached tree
                    // under that file ID, so stale children of a moved or deleted folder disappear
                    // too.
                    if (fileId != null) {
                        entryCache.deleteEntryTree(fileId);
                    }

                    // The current parents get their children marked invalid, so refreshEntryCache
                    // refetches those folders and picks up the changed file in its new place.
                    if (file != null && file.getParents() != null) {
                        // Mark children of the folders for refresh
                        for (String parent : file.getParents()) {
                            entryCache.markChildrenInvalid(parent);
                        }
                    }
                }

                startPageToken = changes.getNextPageToken();
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        }
    }

    /**
     * Walks the tree depth first from path, refetching only folders whose children are invalid,
     * and returns the number of entries fetched, for example a root with 3 children, one of them a
     * folder with 2 children, gives 5 when both are invalid.
     */
    private long refreshEntryCache(String rootPath, String path) throws RemoteException {
        Logger.debug("------ refreshRemoteEntryCache: email={} rootPath={} folderPath={}",
                getAccount().getUserEmail(), rootPath, path);

        SyncState syncState = SyncState.getInstance();
        // Updates the status detail to the folder being processed and then checks the sync
        // conditions before each folder, so a long walk notices when those conditions change.
        syncState.lastErrorMessage = TemplateBuilder.of(context, R.string.msg_updating_cache)
                .set("cloud_name", context.getString(R.string.cloud_drive))
                .build().toString();
        syncState.lastErrorDetail = path;
        syncState.register();
        // check if sync conditions are still met
        SyncState.getInstance().checkSyncConditions(null);

        long changes = 0;
        List<String> subFolders = new ArrayList<>();

        // Valid children cost no API call; only the cached subfolders are collected so that
        // invalid folders further down are still found.
        if (entryCache.hasValidChildren(path)) {
            Logger.debug("Children still valid, collect subfolders to recurse into them: {}", path);

            List<DriveEntry> children = entryCache.listEntries(path, true);
            for (DriveEntry entry : children) {
                if (!entry.isFolder()) {
                    continue;
                }
                subFolders.add(entry.getPath());
            }
        } else {
            Logger.debug("Children invalid, refetch: {}", path);

            // Remember old children of this folder for deletion
            Logger.debug("Remember old children: {}", path);
            // Old child paths are stored in lower case and removed as fetched children match them;
            // whatever is left no longer exists, for example old {a, b} and fetched {A, c} leave
            // {b} to delete.
            Set<String> deletedPaths = new HashSet<>();
            List<DriveEntry> oldChildren = entryCache.listEntries(path, false);
            if (oldChildren != null) {
                for (DriveEntry entry : oldChildren) {
                    deletedPaths.add(entry.getPath().toLowerCase());
                }
            }

            // Fetch folder
            DriveEntry folder = findFolder(path);
            // A folder that cannot be resolved or listed has its cached children deleted and
            // counts 0 changes.
            if (folder == null) {
                Logger.debug("Can't fetch folder metadata, delete it and all its children: {}", path);
                entryCache.deleteChildren(path);
                return 0;
            }

            List<DriveEntry> children = fetchFolderContents(path, folder.getId(), false, null);
            if (children == null) {
                Logger.debug("Can't fetch folder children, delete it and all its children: {}", path);
                entryCache.deleteChildren(path);
                return 0;
            }

            // Saving the ancestors of the folder lets the cache resolve the full path chain back
            // to the root.
            cacheAncestors(rootPath, folder);

            changes = children.size();

            for (DriveEntry entry : children) {
                entryCache.saveEntry(rootPath, entry);
                deletedPaths.remove(entry.getPath().toLowerCase());

                if (!entry.isFolder()) {
                    continue;
                }
                subFolders.add(entry.getPath());
            }

            Logger.debug("Delete old children that do not exist anymore: {}", path);
            for (String deletedPath : deletedPaths) {
                entryCache.deleteChildren(deletedPath);
            }
            // The folder is marked valid only after its children were saved and stale ones
            // deleted, so an interrupted refetch is repeated next time.
            entryCache.setValidChildren(path);
        }

        // Subfolders are visited in a case-sensitive sorted order, so the walk order does not
        // depend on listing order.
        Collections.sort(subFolders);
        for (String subFolderPath : subFolders) {
            changes += refreshEntryCache(rootPath, subFolderPath);
        }
        return changes;
    }

    /**
     * Saves the entry and then its ancestors one by one, stopping at "/" or at a shared drive
     * root, which is a drive rather than a folder with a parent; an ancestor that cannot be found
     * raises RemoteException.
     */
    private void cacheAncestors(String rootPath, DriveEntry entry) throws RemoteException {
        entryCache.saveEntry(rootPath, entry);
        if ("/".equals(entry.getPath())) {
            // root entry has no parent to cache
            return;
        }

        // shared drive roots have no parent to cache
        if (RemoteFolderType.isSharedDrivePath(entry.getPath())) {
            // A shared drive root is recognized by comparing its path with the paths of the drives
            // that fetchDrives returns.
            List<DriveEntry> drives = fetchDrives();
            for (DriveEntry d : drives) {
                if (entry.getPath().equals(d.getPath())) {
                    return;
                }
            }
        }

        String parentPath = entry.getHash();
        DriveEntry parent = findFolder(parentPath);
        if (parent == null) {
            throw new RemoteException("Can't find parent DriveEntry " + parentPath);
        }
        cacheAncestors(rootPath, parent);
    }

    private void clearEntryCache() {
        // Deletes the files on disk only; the entryCache field is left as it is, and onSyncStop
        // closes it.
        RemoteEntryCache.deleteCacheFiles(getAccount().getAccountId());
    }

    private static HttpRequestInitializer withTimeout(final HttpRequestInitializer initializer) {
        // Runs the wrapped initializer first, then passes 120000 (2 * 60 * 1000) to each request's
        // y(), so this value overrides whatever the wrapped initializer set.
        return request -> {
            initializer.initialize(request);
            request.y(2 * 60 * 1000);
        };
    }

    /**
     * Makes up to three attempts with a 3000 ms pause before the second and third, so at most 6 s
     * of waiting; an interrupted pause is ignored and the next attempt still runs.
     */
    private <T> T executeWithRetry(DriveRequest<T> request) throws IOException {
        int numRetries = 3;
        int retryDelayMillis = 3000;

        IOException lastError = null;
        for (int n = 1; n <= numRetries; n++) {
            if (n > 1) {
                // it's a retry, no delay on first try
                try {
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            try {
                return request.execute();

            } catch (UserRecoverableAuthIOException e) {
                // authorization required, there's no point trying more
                Logger.error("Failed call, error: {}", n, e.getMessage(), e);
                throw e;

            } catch (HttpResponseException e) {
                lastError = e;
                Logger.error("Failed call, attempt #{}, error: {}", n, e.getMessage(), e);
                // An error body whose first error has the "usageLimits" domain is wrapped in a
                // "Server too busy" IOException that carries the reason; it is still retried, and
                // it is what the caller gets if every attempt fails.
                ErrorResponse response = ErrorResponse.parse(e.b());
                if (response != null && response.error != null &&
                        response.error.errors != null && response.error.errors.length > 0 &&
                        TextUtils.equals(response.error.errors[0].domain, "usageLimits")) {
                    ErrorResponse.ErrorDetail detail = response.error.errors[0];
                    lastError = new IOException("Server too busy, try again later (" + detail.reason + ")", lastError);
                } else {
                    Logger.error("Failed call, attempt #{}, error: {}", n, e.getMessage(), e);
                }
            } catch (IOException e) {
                lastError = e;
                Logger.error("Failed call, attempt #{}, error: {}", n, e.getMessage(), e);
            }
        }

        // Holds the error from the last attempt; the loop body always either returns or sets it,
        // so it is non-null here.
        throw lastError;
    }

    /**
     * Executes the request with retries and logs how long it took.
     */
    <T> T executeRequest(DriveRequest<T> request) throws IOException {
        // Timing covers every retry and pause, so a slow entry in the log can hide several failed
        // attempts.
        long timeBefore = System.currentTimeMillis();

        T result = executeWithRetry(request);

        // log info
        long timeAfter = System.currentTimeMillis();
        String className = request.getClass().getName();
        // Shortens the request class name, for example
        // "com.google.api.services.drive.Drive$Files$List" becomes "Drive.Files.List".
        className = className.substring(className.lastIndexOf('.') + 1).replace('$', '.');

        String extra = "";
        // List requests also log their query and result count, and get and update requests log the
        // file ID, which makes slow calls easy to trace back.
        if (request instanceof Drive.Files.List) {
            className += " (q=" + ((Drive.Files.List) request).getQ() + ")";
            extra += " files: ";
            extra += ((FileList) result).getFiles().size();
        } else if (request instanceof Drive.Changes.List) {
            extra += " files: ";
            extra += ((ChangeList) result).getChanges().size();
        } else if (request instanceof Drive.Files.Get) {
            className += " (id=" + ((Drive.Files.Get) request).getFileId() + ")";
        } else if (request instanceof Drive.Files.Update) {
            className += " (id=" + ((Drive.Files.Update) request).getFileId() + ")";
        }

        Logger.debug("({} ms) Drive API Call: {} {}", timeAfter - timeBefore, className, extra);

        return result;
    }

    @SneakyThrows
    private ArrayList<DriveEntry> fetchFolderContents(String path, String folderId, boolean foldersOnly, String query) {
        Logger.debug("-------- fetchFolderContents folderPath={} folderId={} foldersOnly={}, filter={}",
                path, folderId, foldersOnly, query);
        long timerStart = System.currentTimeMillis();

        ArrayList<DriveEntry> entries = new ArrayList<>();

        // With an extra query the filter becomes, for folder ID X, "trashed = false and 'X' in
        // parents and (name = 'a')"; the parentheses keep an OR inside the extra query from
        // escaping the folder filter.
        String folderQuery = "trashed = false and '" + folderId + "' in parents";
        if (query != null) {
            folderQuery += " and (" + query + ")";
        }

        String fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,modifiedTime,parents,ownedByMe,webContentLink)";
        // Folder-only listings add a mime type filter and request fewer fields, leaving out
        // modifiedTime and webContentLink.
        if (foldersOnly) {
            folderQuery += " and mimeType = 'application/vnd.google-apps.folder'";
            fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,parents,ownedByMe)";
        }

        // This map spans all pages, so a file with the same MD5 and name as an earlier one on any
        // page is held back from the result and, if its ID differs, queued for trashing.
        Map<String, String> fileIds = new HashMap<>();  // md5:name -> id
        Map<String, String> dupes = new HashMap<>();    // duplicate file id -> name
        String pageToken = null;
        do {
            try {
                FileList result = executeRequest(getDriveService().files().list()
                        .setPageSize(PAGE_SIZE)
                        .setQ(folderQuery)
                        .setFields(fields)
                        .setOrderBy("name")
                        .setIncludeItemsFromAllDrives(true)
                        .setSupportsAllDrives(true)
                        .setPageToken(pageToken));

                List<File> files = new ArrayList<>(result.getFiles().size());
                for (File file : result.getFiles()) {
                    Logger.trace("==> {} size: {} md5: {} lastmod: {} mimeType: {}",
                            file.getName(), file.getSize(), file.getMd5Checksum(),
                            file.getModifiedTime() != null ? new Date(file.getModifiedTime().b()) : null,
                            file.getMimeType());
                    if (file.getParents().isEmpty()) {
                        continue;   // skip files without parents
                    }

                    // Only non-folder files with a name and checksum take part; folders and files
                    // without an MD5 are always kept.
                    if (!file.getMimeType().equals("application/vnd.google-apps.folder") &&
                            file.getName() != null && file.getMd5Checksum() != null) {
                        // De-duplicate
                        String key = file.getMd5Checksum() + ":" + file.getName();
                        String existingId = fileIds.get(key);
                        if (existingId != null) {
                            if (!existingId.equals(file.getId())) {
                                dupes.put(file.getId(), file.getName());
                            }
                            continue;
                        }
                        fileIds.put(key, file.getId());
                    }
                    files.add(file);
                }

                // Rebuilt for each page, this map catches names that differ only in case among the
                // entries of one page; the first entry is kept and marked duplicate, and the later
                // one is left out of the result.
                Map<String, DriveEntry> deDupedMap = new HashMap<>();

                for (File file : files) {
                    DriveEntry entry = DriveEntry.fromFile(path, file);

                    // skip Google Buzz entries and entries without a name
                    if (entry.getPath().startsWith("/Google Buzz/") ||
                            entry.getPath().equals("/Google Buzz") || entry.getName() == null) {
                        continue;
                    }

                    // avoid duplicates by checking lowercase
                    String lowercase = entry.getName().toLowerCase();
                    DriveEntry oldEntry = deDupedMap.get(lowercase);
                    if (oldEntry != null) {
                        // Duplicate name in this folder: log it and mark the entry already
                        // in the result set as duplicate
                        Logger.info("Duplicate file name: {}", entry.getPath());
                        Logger.info("  Existing:  name: {}, id: {}, size: {}, md5: {}, lastMod: {}",
                                oldEntry.getName(), oldEntry.getId(), oldEntry.getSize(),
                                oldEntry.getMd5(), oldEntry.getModified());
                        Logger.info("  Duplicate: name: {}, id: {}, size: {}, md5: {}, lastMod: {}",
                                entry.getName(), entry.getId(), entry.getSize(),
                                entry.getMd5(), entry.getModified());

                        oldEntry.setDuplicate(true);
                    } else {
                        entries.add(entry);
                        deDupedMap.put(lowercase, entry);

                        // Add folders to folder cache for faster lookups
                        if (entry.isFolder()) {
                            getFolderCache().put(entry);
                        }
                    }
                }
                pageToken = result.getNextPageToken();

            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } while (pageToken != null);

        long timerEnd = System.currentTimeMillis();
        Logger.debug("-------- ({} ms) Fetched {} entries using q {}", timerEnd - timerStart, entries.size(), folderQuery);

        // move files with the same md5 and name to the trash
        if (!dupes.isEmpty()) {
            Logger.debug("-------- Deleting {} duplicates", dupes.size());

            long timerStart2 = System.currentTimeMillis();
            int numDeleted = 0;
            for (String id : dupes.keySet()) {
                try {
                    Logger.debug("Deleting duplicate {}, id: {}", dupes.get(id), id);
                    File file = new File();
                    file.setTrashed(true);
                    executeRequest(getDriveService().files().update(id, file).setSupportsAllDrives(true));
                    numDeleted++;
                } catch (IOException e) {
                    Logger.error("Can't delete duplicate {}", dupes.get(id), e);
                }
            }
            Logger.debug("-------- ({} ms) Deleted {} duplicates", System.currentTimeMillis() - timerStart2, numDeleted);
            return entries;
        }

        return entries;
    }

    /**
     * Starred items from anywhere in Drive, presented under the starred label.
     */
    private List<DriveEntry> fetchStarred(boolean foldersOnly) {
        return searchEntries("starred = true", RemoteFolderType.starred().getLabel(), foldersOnly);
    }

    /**
     * Items other users shared with this account, presented under the shared-with-me label.
     */
    private List<DriveEntry> fetchSharedWithMe(boolean foldersOnly) {
        return searchEntries("sharedWithMe = true", RemoteFolderType.sharedWithMe().getLabel(), foldersOnly);
    }

    @SneakyThrows
    private List<DriveEntry> searchEntries(String query, String requiredPrefix, boolean foldersOnly) {
        Logger.debug("-------- fetchEntriesMatching: foldersOnly={}, subquery={}", foldersOnly, query);
        long timerStart = System.currentTimeMillis();

        ArrayList<DriveEntry> entries = new ArrayList<>();

        query = "trashed = false and (" + query + ")";
        String fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,modifiedTime,parents,ownedByMe,webContentLink)";
        if (foldersOnly) {
            query += " and mimeType = 'application/vnd.google-apps.folder'";
            fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,parents,ownedByMe)";
        }

        String pageToken = null;
        do {
            try {
                FileList result = executeRequest(getDriveService().files().list()
                        .setPageSize(PAGE_SIZE)
                        .setQ(query)
                        .setFields(fields)
                        .setOrderBy("name")
                        .setPageToken(pageToken));

                for (File file : result.getFiles()) {
                    Logger.trace("==> {} size: {} md5: {} lastmod: {} mimeType: {}",
                            file.getName(), file.getSize(), file.getMd5Checksum(),
                            file.getModifiedTime() != null ? new Date(file.getModifiedTime().b()) : null,
                            file.getMimeType());

                    // Prefix file name with corresponding label for shared and starred entries
                    file.setName(requiredPrefix + ":" + file.getName());

                    DriveEntry entry = DriveEntry.fromFile("/", file);
                    entries.add(entry);

                    // Add folders to folder cache for faster lookups
                    if (entry.isFolder()) {
                        getFolderCache().put(entry);
                    }
                }
                pageToken = result.getNextPageToken();

            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } while (pageToken != null);

        long timerEnd = System.currentTimeMillis();
        Logger.debug("-------- ({} ms) Fetched {} entries using q {}", timerEnd - timerStart, entries.size(), query);
        return entries;
    }

    @SneakyThrows
    private String getRootFolderId() {
        if (rootFolderId == null) {
            try {
                File file = executeRequest(getDriveService().files().get("root"));
                rootFolderId = file.getId();
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        }
        return rootFolderId;
    }

    /**
     * Builds QuotaInfo from the user and storageQuota fields that fetchAbout requests.
     */
    QuotaInfo getQuotaInfo() {
        return new QuotaInfo(fetchAbout());
    }

    @SneakyThrows
    private About fetchAbout() {
        About about = null;

        try {
            about = executeRequest(getDriveService().about().get().setFields("user,storageQuota"));

        } catch (UserRecoverableAuthIOException e) {
            throw new AuthRemoteException(e);
        } catch (IOException e) {
            throw new RemoteException(e);
        }

        return about;
    }

    @Override
    public boolean isRemoteCacheSupported() {
        return true;
    }
}
