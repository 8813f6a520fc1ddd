/*
 * Keeps a per-account SQLite cache of remote drive items and per-root delta links, so paths can be
 * resolved and folders listed without asking the server. CacheFactory derives the database file
 * from the account id, builds the cache and opens it, which creates or rebuilds the schema before
 * any query runs. putItem and setDeltaLink write what a sync delivers, while getEntry and
 * listFolder read it back through resolvePath. resolvePath finds the nearest ancestor path that
 * has a delta-token root and then follows child names down the RemoteEntries rows. close releases
 * the connection, and every other instance method needs the database to be open.
 */
package com.cylenex.onedrive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.lq.BPfA;

import com.microsoft.identity.common.internal.commands.vYxN.UvNB;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import app.core.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.DriveItem;
import app.core.DriveReference;
import app.core.FileHashes;
import app.core.FileLogger;
import app.core.FileTimestamps;
import app.core.ItemFileInfo;

public final class RemoteEntryCache {
    /**
     * Kotlin-style companion that other code uses to open caches and delete cache files.
     */
    public static final CacheFactory Companion = new CacheFactory((DefaultConstructorMarker) null);
    /**
     * Column order must match the indexes readEntry reads (id at 0 through contentHash at 6);
     * getEntry and listFolder both query with this array.
     */
    private static final String[] columns = new String[]{"id", "name", "type", "serverModified", "clientModified", "size", "contentHash"};
    private final File cacheFile;
    /**
     * Stays null until openDatabase runs and is set back to null by close, so the query methods
     * must not be called outside that window.
     */
    private SQLiteDatabase database;

    /**
     * Public constructor that takes a marker and delegates to the private one;
     * CacheFactory.openCache builds instances through it.
     */
    public RemoteEntryCache(File cacheFile, DefaultConstructorMarker marker) {
        this(cacheFile);
    }

    /**
     * DeltaTokens holds one row per lowercased root path, enforced by the unique index, and
     * RemoteEntries is unique by item id. The parentId/nameLower index serves the name walk in
     * resolvePath, and the parentId/type index serves listFolder.
     */
    private final void createTables() {
        SQLiteDatabase db = this.database;
        db.execSQL("create table if not exists Meta (_id integer primary key autoincrement, accountId text);");
        db.execSQL("create table if not exists DeltaTokens (_id integer primary key autoincrement, createdAt integer not null, updatedAt integer not null, rootPathLower text, rootId text not null, deltaToken text not null);");
        db.execSQL("create unique index IndexRootPathLower on DeltaTokens(rootPathLower);");
        db.execSQL("create table if not exists RemoteEntries (_id integer primary key autoincrement, updatedAt integer not null, rootPath text not null, rootPathLower text not null, id text not null, parentId text, remoteId text default null, name text not null, nameLower text not null, type integer, serverModified integer default 0, clientModified integer default 0, size integer default 0, contentHash text default null);");
        db.execSQL("create index IndexRemoteEntriesRootPathLower on RemoteEntries(rootPathLower);");
        db.execSQL("create unique index IndexRemoteEntriesId on RemoteEntries(id);");
        db.execSQL("create index IndexRemoteEntriesRemoteId on RemoteEntries(remoteId);");
        db.execSQL("create index IndexRemoteEntriesParentIdType on RemoteEntries(parentId, type);");
        db.execSQL("create index IndexRemoteEntriesParentIdNameLower on RemoteEntries(parentId, nameLower);");
    }

    /**
     * Builds a RemoteItem from a cursor positioned on a row selected with the columns array; the
     * caller supplies the parent path because rows store no full path.
     */
    private final RemoteItem readEntry(String parentPath, Cursor c) {
        String id = c.getString(0);
        String name = c.getString(1);
        int type = c.getInt(2);
        long serverModified = c.getLong(3);
        long clientModified = c.getLong(4);
        long size = c.getLong(5);
        String contentHash = c.getString(6);
        RemoteItem.Builder builder = new RemoteItem.Builder().withItemId(id);
        // Reverses the type encoding written by upsertEntry: 0 becomes file, 1 becomes folder, and
        // anything else, including -1, becomes unknown.
        return builder.withName(name).withParentPath(parentPath).withType(type != 0 ? type != 1 ? "unknown" : "folder" : "file").withSize(size).withLastModified(serverModified).withFileSystemTime(clientModified).withHash(contentHash).build();
    }

    /**
     * Returns the id that the cache knows for the given path, or null if no root covers it or some
     * name along the way is missing.
     */
    private final String resolvePath(String path) {
        String str = UvNB.BKOrmtNy;
        ArrayList listPath = new ArrayList();
        // Splitting can leave empty strings where separators are leading, repeated or trailing;
        // those are trimmed and filtered below.
        List<String> parts = new Regex(str).split(path, 0);
        List trimmedParts;
        // Drop trailing empty parts
        trim:
        {
            // Scans backward for the last non-empty part and keeps everything up to it; a path
            // made only of separators yields an empty list.
            if (!parts.isEmpty()) {
                ListIterator<String> iterator = parts.listIterator(parts.size());
                while (iterator.hasPrevious()) {
                    if (iterator.previous().length() != 0) {
                        trimmedParts = CollectionsKt.take(parts, iterator.nextIndex() + 1);
                        break trim;
                    }
                }
            }
            trimmedParts = CollectionsKt.emptyList();
        }
        String[] partArray = (String[]) ((Collection) trimmedParts).toArray(new String[0]);
        // Also drops empty parts in the middle, so a doubled separator resolves the same way as a
        // single one.
        for (String part : partArray) {
            if (part.length() != 0) {
                listPath.add(part);
            }
        }
        // Find the first path prefix that has a delta token root, then walk the remaining parts by name
        String rootId = null;
        String currPath = str;
        int itemIndex = 0;
        while (true) {
            // With 3 parts, itemIndex reaches 3 on the full path; at 4 every prefix has been tried
            // and no root exists.
            if (itemIndex > listPath.size()) {
                rootId = null;
                break;
            }
            Locale locale = Locale.getDefault();
            // Root paths are stored lowercased, so the lookup lowercases with the same default
            // locale.
            String rootPathLower = currPath.toLowerCase(locale);
            SQLiteDatabase db = this.database;
            String[] columns = {"rootId"};
            Cursor c = db.query("DeltaTokens", columns, "rootPathLower = ?", new String[]{rootPathLower}, (String) null, (String) null, (String) null, (String) null);
            try {
                Cursor cursor = c;
                if (cursor.moveToFirst()) {
                    rootId = cursor.getString(0);
                    break;
                } else {
                    // On the first pass currPath is only the separator, so no second separator is
                    // added before part 0.
                    if (!currPath.endsWith(str)) {
                        currPath = currPath + str;
                    }
                    if (itemIndex < listPath.size()) {
                        currPath = currPath + listPath.get(itemIndex);
                    }
                    itemIndex++;
                }
            } finally {
                c.close();
            }
        }
        // No root covers any prefix of the path, so nothing under it can be in the cache.
        if (rootId == null) {
            return null;
        }
        // Descends one level for each remaining part by matching the parent id and the lowercased
        // name; the first missing name ends the walk with null.
        while (itemIndex < listPath.size()) {
            Object obj = listPath.get(itemIndex);
            String part = (String) obj;
            SQLiteDatabase db2 = this.database;
            String[] columns2 = {"id", "remoteId"};
            Locale locale2 = Locale.getDefault();
            String partlower = part.toLowerCase(locale2);
            Cursor c2 = db2.query("RemoteEntries", columns2, "parentId = ? and nameLower = ?", new String[]{rootId, partlower}, (String) null, (String) null, (String) null, (String) null);
            try {
                Cursor cursor2 = c2;
                if (!cursor2.moveToFirst()) {
                    return null;
                }
                // Prefers remoteId when a row has one, so the next level is looked up under the id
                // its children carry rather than under the row's own id.
                rootId = cursor2.getString(1);
                if (rootId == null) {
                    rootId = cursor2.getString(0);
                }
                itemIndex++;
            } finally {
                c2.close();
            }
        }
        return rootId;
    }

    /**
     * Opens or creates the database file and makes sure the schema matches the expected version.
     */
    private final void openDatabase() {
        FileLogger.debug("Opening {}", this.cacheFile.getPath());
        if (!this.cacheFile.exists()) {
            FileLogger.debug("Remote entry cache {} doesn't exist, create one", this.cacheFile.getPath());
        }
        // The open flags are passed as a single integer constant; write-ahead logging is then
        // enabled on the connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.cacheFile.getPath(), (SQLiteDatabase.CursorFactory) null, 268435472);
        this.database = db;
        db.enableWriteAheadLogging();
        int version = db.getVersion();
        // Version 0 means a fresh file, so the tables are created and the version is stamped.
        if (version == 0) {
            createTables();
            db.setVersion(2307282);
        } else if (version < 2307282) {
            FileLogger.info("Upgrading db {} to version {}", this.cacheFile.getPath(), 2307282);
            db.execSQL("drop index if exists IndexRootPathLower");
            db.execSQL("drop index if exists IndexRemoteEntriesRootPathLower");
            db.execSQL("drop index if exists IndexRemoteEntriesId");
            db.execSQL("drop index if exists IndexRemoteEntriesRemoteId");
            db.execSQL("drop index if exists IndexRemoteEntriesParentIdType");
            db.execSQL("drop index if exists IndexRemoteEntriesParentIdNameLower");
            db.execSQL("drop table if exists Meta");
            db.execSQL("drop table if exists DeltaTokens;");
            db.execSQL("drop table if exists RemoteEntries;");
            createTables();
            db.setVersion(2307282);
        }
    }

    /**
     * Writes one item's metadata into RemoteEntries, keyed by item id, together with the root path
     * it was synced under.
     */
    private final void upsertEntry(String rootPath, DriveItem item, boolean isPersonalFolder) {
        String hashPersonal;
        String hashBusiness;
        FileHashes hashes;
        FileHashes hashes2;
        ItemFileInfo fileInfo = item.getFileInfo();
        String str = null;
        // Items without file info or hashes, such as folders, store a null hash.
        if (fileInfo == null || (hashes = fileInfo.getHashes()) == null) {
            hashPersonal = null;
        } else {
            hashPersonal = hashes.getSha1();
        }
        ItemFileInfo fileInfo2 = item.getFileInfo();
        if (fileInfo2 == null || (hashes2 = fileInfo2.getHashes()) == null) {
            hashBusiness = null;
        } else {
            hashBusiness = hashes2.getQuickXorHash();
        }
        ContentValues values = new ContentValues();
        values.put("updatedAt", Long.valueOf(System.currentTimeMillis()));
        values.put("rootPath", rootPath);
        Locale locale = Locale.getDefault();
        String lowerCase = rootPath.toLowerCase(locale);
        values.put("rootPathLower", lowerCase);
        values.put("id", item.getId());
        DriveReference parentReference = item.getParentReference();
        values.put("parentId", parentReference != null ? parentReference.getId() : null);
        DriveItem remoteItem = item.getRemoteItem();
        if (remoteItem != null) {
            str = remoteItem.getId();
        }
        values.put("remoteId", str);
        values.put("name", item.getName());
        String name = item.getName();
        values.put("nameLower", name != null ? name.toLowerCase(Locale.getDefault()) : null);
        // Encodes the item kind as 1 for a folder, 0 for a file and -1 when neither facet is
        // present; readEntry decodes this.
        values.put("type", Integer.valueOf(item.getFolderInfo() != null ? 1 : item.getFileInfo() != null ? 0 : -1));
        Date lastModified = item.getLastModified();
        long clientModifiedTime = 0;
        // Missing timestamps are stored as 0, which getEntry and listFolder treat as no date when
        // logging.
        values.put("serverModified", Long.valueOf(lastModified != null ? lastModified.getTime() : 0));
        FileTimestamps timestamps = item.getTimestamps();
        if (timestamps != null) {
            Date clientModified = timestamps.getClientModified();
            if (clientModified != null) {
                clientModifiedTime = clientModified.getTime();
            }
        }
        values.put("clientModified", Long.valueOf(clientModifiedTime));
        values.put("size", item.getSize());
        // The SHA-1 value is stored when the caller flags a personal folder; otherwise the
        // QuickXorHash value is stored.
        values.put("contentHash", isPersonalFolder ? hashPersonal : hashBusiness);
        long start = System.currentTimeMillis();
        SQLiteDatabase db = this.database;
        // Update first and insert only when exactly one row did not change; the unique index on id
        // allows at most one match.
        if (db.update("RemoteEntries", values, "id = ?", new String[]{item.getId()}) == 1) {
            FileLogger.debug("({} ms) UPDATE {}", (System.currentTimeMillis() - start), item.getName());
            return;
        }
        SQLiteDatabase db2 = this.database;
        db2.insert("RemoteEntries", (String) null, values);
        FileLogger.debug("({} ms) INSERT {}", (System.currentTimeMillis() - start), item.getName());
    }

    /**
     * Safe to call more than once, because the field is null after the first call.
     */
    public final void close() {
        SQLiteDatabase db = this.database;
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
            this.database = null;
        }
    }

    /**
     * Deletes the row whose id matches and logs how many rows went, which is 0 when the item was
     * never cached.
     */
    public final void removeEntry(String itemId) {
        Object[] logArgs = new Object[2];
        SQLiteDatabase db = this.database;
        logArgs[0] = Integer.valueOf(db.delete("RemoteEntries", "id = ?", new String[]{itemId}));
        logArgs[1] = itemId;
        FileLogger.debug("DELETE {} entries with id = {}", logArgs);
    }

    /**
     * Drops all cached entries and the delta token stored for that root, matched
     * case-insensitively through the lowercased path.
     */
    public final void removeFolder(String rootPath) {
        Object[] logArgs = new Object[2];
        SQLiteDatabase db = this.database;
        Locale locale = Locale.getDefault();
        String lowerCase = rootPath.toLowerCase(locale);
        logArgs[0] = Integer.valueOf(db.delete("RemoteEntries", "rootPathLower = ?", new String[]{lowerCase}));
        logArgs[1] = rootPath;
        FileLogger.debug("DELETE {} RemoteEntries for root={}", logArgs);
        Object[] logArgs2 = new Object[2];
        SQLiteDatabase db2 = this.database;
        Locale locale2 = Locale.getDefault();
        String lowerCase2 = rootPath.toLowerCase(locale2);
        logArgs2[0] = Integer.valueOf(db2.delete("DeltaTokens", "rootPathLower = ?", new String[]{lowerCase2}));
        logArgs2[1] = rootPath;
        FileLogger.debug("DELETE {} DeltaTokens for root={}", logArgs2);
    }

    /**
     * Returns the stored delta link for the root only if it was saved for the same root id and
     * looks like a URL. A different root id, or a token not starting with http, triggers
     * setDeltaLink with nulls, which wipes that root's token and entries, and then returns null so
     * the caller starts a full sync.
     */
    public final String getDeltaLink(String rootPath, String rootId) {
        Locale locale = Locale.getDefault();
        String rootPathLower = rootPath.toLowerCase(locale);
        SQLiteDatabase db = this.database;
        String[] columns = {"deltaToken", "rootId"};
        Cursor c = db.query("DeltaTokens", columns, "rootPathLower = ?", new String[]{rootPathLower}, (String) null, (String) null, "1");
        try {
            Cursor cursor = c;
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The stored root id may be null in rootId comparisons; Objects.equals treats two
            // nulls as equal.
            if (!Objects.equals(rootId, cursor.getString(1))) {
                FileLogger.debug("Root ID mismatch, reset delta token and cache entries for root {}", rootPath);
                setDeltaLink(rootPath, (String) null, (String) null);
                return null;
            }
            String deltaToken = cursor.getString(0);
            if (deltaToken == null || deltaToken.startsWith("http")) {
                return deltaToken;
            }
            FileLogger.debug("Old deltaToken format, reset delta token and cache entries for root {}", rootPath);
            setDeltaLink(rootPath, (String) null, (String) null);
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Resolves the path to an id and then reads that single row, or returns null when any step
     * fails.
     */
    public final RemoteItem getEntry(String path) {
        String resolvedPathId = resolvePath(path);
        if (resolvedPathId == null) {
            return null;
        }
        SQLiteDatabase db = this.database;
        // Matches remoteId as well as id because resolvePath may return a remoteId taken from the
        // walk.
        Cursor c = db.query("RemoteEntries", columns, "id = ? or remoteId = ?", new String[]{resolvedPathId, resolvedPathId}, (String) null, (String) null, (String) null, (String) null);
        try {
            Cursor cursor = c;
            if (!cursor.moveToFirst()) {
                return null;
            }
            // File.getParent returns null for a path with a single component, so such entries get
            // a null parent path.
            String parentPath = new File(path).getParent();
            RemoteItem entry = readEntry(parentPath, cursor);
            if (FileLogger.isVerboseEnabled()) {
                Date lastModified = entry.getSize() > 0 ? new Date(entry.getSize()) : null;
                Date clientModified = entry.getClientModified() > 0 ? new Date(entry.getClientModified()) : null;
                FileLogger.verbose("==> {} id: {} size: {} hash: {} lastmod: {} clientlastmod: {} folder: {}", entry.getPath(), entry.getId(), Long.valueOf(entry.getSize()), entry.getHash(), lastModified, clientModified, Boolean.valueOf(entry.isFolder()));
            }
            return entry;
        } finally {
            c.close();
        }
    }

    /**
     * Lists the children of the resolved folder, or returns null when the folder path cannot be
     * resolved; an empty folder yields an empty list.
     */
    public final List listFolder(String folderPath, boolean includeFoldersOnly) {
        String resolvedPathId = resolvePath(folderPath);
        Cursor c = null;
        if (resolvedPathId == null) {
            return null;
        }
        List result = new ArrayList();
        // With includeFoldersOnly set, the query already restricts rows to type 1, and isFolder is
        // checked again below.
        if (includeFoldersOnly) {
            SQLiteDatabase db = this.database;
            c = db.query("RemoteEntries", columns, "parentId = ? and type = ?", new String[]{resolvedPathId, Integer.toString(1)}, (String) null, (String) null, (String) null, (String) null);
        } else {
            SQLiteDatabase db2 = this.database;
            c = db2.query("RemoteEntries", columns, "parentId = ?", new String[]{resolvedPathId}, (String) null, (String) null, (String) null, (String) null);
        }
        try {
            Cursor cursor = c;
            if (cursor.moveToFirst()) {
                do {
                    RemoteItem entry = readEntry(folderPath, cursor);
                    // Each row gets the listed folder's path as its parent path.
                    if (!includeFoldersOnly || entry.isFolder()) {
                        if (FileLogger.isVerboseEnabled()) {
                            Date lastModified = entry.getSize() > 0 ? new Date(entry.getSize()) : null;
                            Date clientModified = entry.getClientModified() > 0 ? new Date(entry.getClientModified()) : null;
                            FileLogger.verbose("==> {} id: {} size: {} hash: {} lastmod: {} clientlastmod: {} folder: {}", entry.getPath(), entry.getId(), Long.valueOf(entry.getSize()), entry.getHash(), lastModified, clientModified, Boolean.valueOf(entry.isFolder()));
                        }
                        result.add(entry);
                    }
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            c.close();
        }
    }

    /**
     * Keeps only data for the given root paths: RemoteEntries and DeltaTokens rows whose
     * lowercased root is not in the list are deleted.
     */
    public final void setRootFolders(List roots) {
        List rootsLower = new ArrayList(roots.size());
        for (Object root : roots) {
            String rootName = (String) root;
            Locale locale = Locale.getDefault();
            String lowerCase = rootName.toLowerCase(locale);
            rootsLower.add(lowerCase);
        }
        String[] values = (String[]) rootsLower.toArray(new String[0]);
        // Builds one placeholder per root, for example 3 roots give "(?,?,?)", so the lowercased
        // roots are bound as arguments and not spliced into the SQL.
        StringBuilder sb = new StringBuilder((rootsLower.size() * 2) + 1);
        sb.append("(?");
        int numValues = rootsLower.size();
        for (int i = 1; i < numValues; i++) {
            sb.append(",?");
        }
        sb.append(")");
        String placeholders = sb.toString();
        Object[] logArgs = new Object[1];
        SQLiteDatabase db = this.database;
        logArgs[0] = Integer.valueOf(db.delete("RemoteEntries", "rootPathLower not in " + placeholders, values));
        FileLogger.debug("DELETE {} unneeded RemoteEntries", logArgs);
        Object[] logArgs2 = new Object[1];
        SQLiteDatabase db2 = this.database;
        logArgs2[0] = Integer.valueOf(db2.delete("DeltaTokens", "rootPathLower not in " + placeholders, values));
        FileLogger.debug("DELETE {} unneeded DeltaTokens", logArgs2);
    }

    /**
     * Keeps the account id in Meta by updating all rows, and inserts a row only when none was
     * updated, as on first use.
     */
    public final void setAccountId(String accountId) {
        ContentValues values = new ContentValues();
        values.put("accountId", accountId);
        SQLiteDatabase db = this.database;
        if (db.update("Meta", values, (String) null, (String[]) null) < 1) {
            SQLiteDatabase db2 = this.database;
            db2.insert("Meta", (String) null, values);
        }
    }

    /**
     * Stores or clears the delta token for a root path, matched on the lowercased path.
     */
    public final void setDeltaLink(String rootPath, String rootId, String deltaToken) {
        Locale locale = Locale.getDefault();
        String rootPathLower = rootPath.toLowerCase(locale);
        // A null root id or token counts as a reset: the token row and every cached entry under
        // that root are deleted, so the next sync must rebuild them.
        if (rootId == null || deltaToken == null) {
            Object[] logArgs = new Object[2];
            SQLiteDatabase db = this.database;
            logArgs[0] = Integer.valueOf(db.delete("DeltaTokens", "rootPathLower = ?", new String[]{rootPathLower}));
            logArgs[1] = rootPathLower;
            FileLogger.debug("DELETE {} delta token for root path {}", logArgs);
            Object[] logArgs2 = new Object[2];
            SQLiteDatabase db2 = this.database;
            logArgs2[0] = Integer.valueOf(db2.delete("RemoteEntries", "rootPathLower = ?", new String[]{rootPathLower}));
            logArgs2[1] = rootPathLower;
            FileLogger.debug("DELETE {} RemoteEntries with root path {}", logArgs2);
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("updatedAt", Long.valueOf(now));
        values.put("rootPathLower", rootPathLower);
        values.put("rootId", rootId);
        values.put("deltaToken", deltaToken);
        SQLiteDatabase db3 = this.database;
        // Updates the existing row for this root if there is one, leaving its createdAt unchanged.
        if (db3.update("DeltaTokens", values, "rootPathLower = ?", new String[]{rootPathLower}) > 0) {
            FileLogger.debug(BPfA.YJJfqOYVrFaaidq, deltaToken, rootPathLower);
            return;
        }
        // createdAt is set only on insert, so it records when the root was first stored.
        values.put("createdAt", Long.valueOf(now));
        SQLiteDatabase db4 = this.database;
        db4.insert("DeltaTokens", (String) null, values);
        FileLogger.debug("INSERT delta token {} for root path {}", deltaToken, rootPathLower);
    }

    /**
     * Applies one item from a sync: items marked deleted are removed by id, and all others are
     * upserted under rootPath.
     */
    public final void putItem(String rootPath, DriveItem item, boolean usesGraphApi) {
        if (item.getDeleted() != null) {
            String id = item.getId();
            removeEntry(id);
            return;
        }
        // usesGraphApi is inverted here, so the SHA-1 hash is stored when it is false and the
        // QuickXorHash when it is true.
        upsertEntry(rootPath, item, !usesGraphApi);
    }

    /**
     * Only records the file; the database is not opened until open is called.
     */
    private RemoteEntryCache(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    /**
     * Static entry point that lets the factory open a new instance after constructing it.
     */
    public static final void open(RemoteEntryCache cache) {
        cache.openDatabase();
    }

    /**
     * Creates and deletes per-account caches using the file name derived from the account id.
     */
    public static final class CacheFactory {
        private CacheFactory() {
        }

        public CacheFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Replaces each character outside ASCII letters and digits with an underscore, for example
         * "a.b@c" gives remoteentrycache-a_b_c.db in the external cache directory.
         */
        private final File cacheFileFor(String accountId) {
            String baseFileName = new Regex("[^a-zA-Z0-9]").replace((CharSequence) accountId, "_");
            return new File(AppUtils.INSTANCE.getExternalCacheDir(), "remoteentrycache-" + baseFileName + ".db");
        }

        /**
         * Prefix match, so SQLite's side files for the database, such as the write-ahead log, are
         * selected along with the main file.
         */
        private static final boolean isCacheFileName(String baseFileName, File dir, String name) {
            return name.startsWith(baseFileName);
        }

        /**
         * Deletes every file in the cache directory whose name starts with the account's database
         * file name and logs any file that cannot be deleted. Nothing happens if the directory
         * cannot be listed.
         */
        public final void deleteCacheFiles(String accountId) {
            File file = cacheFileFor(accountId);
            final String baseFileName = file.getName();
            File parentDir = file.getParentFile();
            String[] files = parentDir != null ? parentDir.list((dir, name) -> isCacheFileName(baseFileName, dir, name)) : null;
            if (files != null) {
                for (String fileName : files) {
                    File cacheFile = new File(parentDir, fileName);
                    if (cacheFile.delete()) {
                        FileLogger.debug("Delete {}", cacheFile.getPath());
                    } else {
                        FileLogger.warn("Can't delete {}", cacheFile.getPath());
                    }
                }
            }
        }

        /**
         * Returns a cache whose database is already open and on the current schema; the caller
         * owns it and must call close.
         */
        public final RemoteEntryCache openCache(String accountId) {
            RemoteEntryCache cache = new RemoteEntryCache(cacheFileFor(accountId), (DefaultConstructorMarker) null);
            RemoteEntryCache.open(cache);
            return cache;
        }
    }
}
