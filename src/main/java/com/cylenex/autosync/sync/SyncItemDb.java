/*
 * Keeps the sync state of one folder pair in an SQLite database: a SyncItems row for each pairing
 * of a local file with a remote file, plus a Meta table holding the account, both roots and a
 * folder id. Callers get an instance through getOrCreate or forFolderPair, which reuses one object
 * per folder-pair id from a shared map, opens and migrates the database on first use, and counts
 * references. Each close releases one reference; the last one closes the connection and removes
 * the map entry. saveItem writes items together with normalized copies of the four path fields,
 * and readItem reads rows back in the fixed order of the columns array. Lookups by path first try
 * the plain columns ignoring ASCII case, then the normalized ones, and delete duplicate rows they
 * find; every public instance method is synchronized on the instance.
 */
package com.cylenex.autosync.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.core.v2.files.Zl.DoGMnRawJuE;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.WeakHashMap;

import app.core.AppUtils;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import kotlin.jvm.internal.Intrinsics;
import app.core.RemoteFileInfo;
import app.core.StorageFile;
import app.core.SyncItem;
import app.core.TextNormalizer;
import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * SQLite store of sync items and folder metadata for one folder pair.
 * Instances are shared per folder pair and reference counted.
 */
public final class SyncItemDb {

    /**
     * Singleton for the instance registry and the static flags. Its monitor guards the instances
     * map and the reference counts that getOrCreate and close change.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Read and replaced through the companion's getFolderMarker and setFolderMarker.
     */
    private static String folderMarker = ".ttxfolder";

    /**
     * Open instances keyed by Long.valueOf(folderPair.getId()). Lookups use Long equality, so any
     * boxed id with the same value finds the entry. putInstance adds entries, and removeInstance
     * drops them when the reference count reaches zero.
     */
    private static final WeakHashMap instances = new WeakHashMap();

    /**
     * Static flag read and written through Companion.isInitialized/setInitialized and through the
     * isCorrupted/setCorrupted bridges, which all touch this one field.
     */
    private static boolean initialized;
    /**
     * Supplies the id used both as the map key and in the database file name.
     */
    private final FolderPair folderPair;
    private final File dbFile;

    /**
     * Projection used by every SyncItems query. Its order must match the indices 0 to 13 that
     * readItem reads, so adding a column means changing both together.
     */
    private final String[] columns;
    /**
     * Null before open and after the last close. Every data method asserts that it is non-null, so
     * calls on a closed instance fail at that check.
     */
    private SQLiteDatabase database;
    /**
     * Number of getOrCreate calls not yet matched by close. It changes only while the companion
     * lock is held.
     */
    private int refCount;
    /**
     * Boxed id set by putInstance; it holds a strong reference to the same key object placed in
     * the weak-keyed instances map.
     */
    private Long instanceKey;

    private SyncItemDb(FolderPair folderPair) {
        this.folderPair = folderPair;
        // readItem reads the first entry as the row id. The rest name the SyncItems columns in
        // table order and leave out the normalized copies, which only saveItem and the migration
        // write.
        columns = new String[]{
                DoGMnRawJuE.EXmtRMHOCl,
                "localParentFolder",
                "localFilename",
                "localLastModified",
                "localSize",
                "localIsDir",
                "remoteParentFolder",
                "remoteFilename",
                "remoteLastModified",
                "remoteSize",
                "remoteIsDir",
                "remoteHash",
                "remoteRev",
                "syncTime"
        };
        // The path depends only on the folder-pair id; for example, id 7 gives
        // syncitemdb/syncitems_7.db under the external files directory.
        dbFile = Companion.buildDbFile(folderPair);
        File parent = dbFile.getParentFile();
        if (parent != null) parent.mkdirs();
    }

    /**
     * Public bridge used by the companion; the marker argument is ignored. Constructing an
     * instance does not open the database, so getOrCreate calls open right after.
     */
    public SyncItemDb(FolderPair folderPair, DefaultConstructorMarker defaultConstructorMarker) {
        this(folderPair);
    }

    /**
     * Opens the file unless it is already open, then brings its schema to the newest version. A
     * new file (user version 0) gets the full schema at once. An older file runs each upgrade step
     * whose threshold it is below, in order.
     */
    private final void open() {
        SQLiteDatabase current = this.database;
        // Returning early keeps a second call from replacing a live connection.
        if (current != null && current.isOpen()) {
            return;
        }
        FileLogger.debug("Opening {}", this.dbFile.getPath());
        File parentFile = this.dbFile.getParentFile();
        Intrinsics.checkNotNull(parentFile);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!this.dbFile.exists()) {
            FileLogger.debug("SyncItemDb file doesn\'t exist, create one: {}", this.dbFile.getPath());
        }
        // CREATE_IF_NECESSARY | NO_LOCALIZED_COLLATORS
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.dbFile.getPath(), null, 268435472);
        this.database = db;
        // Write-ahead logging lets reads from other threads run alongside a write on this
        // connection.
        db.enableWriteAheadLogging();
        // SQLite's user_version, which is 0 for a file that was never stamped. It is read once and
        // every later check compares this original value, so a file below both thresholds runs
        // both steps even though the first step stamps a newer version.
        int version = db.getVersion();
        // A new file gets tables that already have every column and index, so it is stamped with
        // the newest version and skips the upgrade steps.
        if (version == 0) {
            createTables();
            db.setVersion(231107);
            return;
        }
        // Adds the size and hash indexes that findBySize and findByContentHash query, and rebuilds
        // the remote path index with NOCASE collation. The index is dropped first because a plain
        // CREATE INDEX fails when the name already exists.
        if (version < 180106) {
            FileLogger.info("Upgrading db {} to version {}", this.dbFile.getPath(), 180106);
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteSize ON SyncItems ( remoteSize );");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteHash ON SyncItems ( remoteHash COLLATE NOCASE );");
            db.execSQL("DROP INDEX IF EXISTS idx_SyncItems_remote;");
            db.execSQL("CREATE INDEX idx_SyncItems_remote ON SyncItems ( remoteParentFolder COLLATE NOCASE, remoteFilename COLLATE NOCASE );");
            db.setVersion(180106);
        }
        // Example: a file at 180106 runs only this step, a file at 0 never reaches it, and a file
        // at 231107 or above runs neither step.
        if (version < 231107) {
            FileLogger.info("Upgrading db {} to version {}", this.dbFile.getPath(), 231107);
            // The added columns start as null in every existing row; the loop below fills them.
            db.execSQL("ALTER TABLE SyncItems ADD COLUMN localParentFolderNfc TEXT;");
            db.execSQL("ALTER TABLE SyncItems ADD COLUMN localFilenameNfc TEXT;");
            db.execSQL("ALTER TABLE SyncItems ADD COLUMN remoteParentFolderNfc TEXT;");
            db.execSQL("ALTER TABLE SyncItems ADD COLUMN remoteFilenameNfc TEXT;");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_localNfc ON SyncItems ( localParentFolderNfc COLLATE NOCASE, localFilenameNfc COLLATE NOCASE );");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteNfc ON SyncItems ( remoteParentFolderNfc COLLATE NOCASE, remoteFilenameNfc COLLATE NOCASE );");
            // Fill the new NFC columns for existing rows
            Cursor cursor = db.query("SyncItems", this.columns, null, null, null, null, "_id", null);
            // The cursor walks every row in id order through the shared columns projection, so
            // readItem can rebuild each item.
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Intrinsics.checkNotNull(cursor);
                        SyncItem readItem = readItem(cursor);
                        String localParentFolder = readItem.getLocalParentFolder();
                        // Each of the four path fields is normalized the same way saveItem does
                        // it, so migrated rows match the normalized lookups in findByLocal and
                        // findByRemote.
                        String localParentNfc = localParentFolder != null ? TextNormalizer.INSTANCE.normalize(localParentFolder) : null;
                        String localFilename = readItem.getLocalFilename();
                        String localFilenameNfc = localFilename != null ? TextNormalizer.INSTANCE.normalize(localFilename) : null;
                        String remoteParentFolder = readItem.getRemoteParentFolder();
                        String remoteParentNfc = remoteParentFolder != null ? TextNormalizer.INSTANCE.normalize(remoteParentFolder) : null;
                        String remoteFilename = readItem.getRemoteFilename();
                        String remoteFilenameNfc = remoteFilename != null ? TextNormalizer.INSTANCE.normalize(remoteFilename) : null;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("localParentFolderNfc", localParentNfc);
                        contentValues.put("localFilenameNfc", localFilenameNfc);
                        contentValues.put("remoteParentFolderNfc", remoteParentNfc);
                        contentValues.put("remoteFilenameNfc", remoteFilenameNfc);
                        // Updates only the four normalized columns of this row, chosen by the id
                        // that readItem took from column 0.
                        db.update("SyncItems", contentValues, "_id=" + readItem.getId(), null);
                    } while (cursor.moveToNext());
                }
                Unit unit = Unit.INSTANCE;
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            // On the normal path the cursor is closed before the new version is stamped.
            CloseableKt.closeFinally(cursor, null);
            db.setVersion(231107);
            return;
        }
    }

    /**
     * Writes folderId into Meta. The update touches every Meta row, and a new row is inserted only
     * when none exists, which keeps Meta at one row as long as every writer uses this pattern.
     */
    private final void setFolderId(String folderId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("folderId", folderId);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        if (db.update("Meta", contentValues, null, null) < 1) {
            SQLiteDatabase db2 = this.database;
            Intrinsics.checkNotNull(db2);
            db2.insert("Meta", null, contentValues);
        }
    }

    /**
     * Creates the full current schema, including the normalized path columns and all indexes. IF
     * NOT EXISTS makes it harmless on a file that already has them.
     */
    private final void createTables() {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS Meta (_id integer primary key autoincrement, accountId text, remoteRoot text, localRoot text, folderId text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS SyncItems (_id integer primary key autoincrement, localParentFolder text not null, localParentFolderNfc text not null, localFilename text not null, localFilenameNfc text not null, localLastModified integer, localSize integer, localIsDir integer, remoteParentFolder text not null, remoteParentFolderNfc text not null, remoteFilename text not null, remoteFilenameNfc text not null, remoteLastModified integer, remoteSize integer, remoteIsDir integer, remoteHash text, remoteRev text default null, syncTime integer);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_local ON SyncItems ( localParentFolder COLLATE NOCASE, localFilename COLLATE NOCASE );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_localNfc ON SyncItems ( localParentFolderNfc COLLATE NOCASE, localFilenameNfc COLLATE NOCASE );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remote ON SyncItems ( remoteParentFolder COLLATE NOCASE, remoteFilename COLLATE NOCASE );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteNfc ON SyncItems ( remoteParentFolderNfc COLLATE NOCASE, remoteFilenameNfc COLLATE NOCASE );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteSize ON SyncItems ( remoteSize );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_SyncItems_remoteHash ON SyncItems ( remoteHash COLLATE NOCASE );");
    }

    /**
     * Maps the row the caller has positioned the cursor on into a SyncItem. The indices follow the
     * columns array, and the two IsDir flags are stored as integers, so any non-zero value reads
     * as true.
     */
    private final SyncItem readItem(Cursor cursor) {
        SyncItem syncItem = new SyncItem();
        syncItem.setId(cursor.getInt(0));
        syncItem.setLocalParentFolder(cursor.getString(1));
        syncItem.setLocalFilename(cursor.getString(2));
        syncItem.setLocalLastModified(cursor.getLong(3));
        syncItem.setLocalSize(cursor.getLong(4));
        syncItem.setLocalIsDir(cursor.getInt(5) != 0);
        syncItem.setRemoteParentFolder(cursor.getString(6));
        syncItem.setRemoteFilename(cursor.getString(7));
        syncItem.setRemoteLastModified(cursor.getLong(8));
        syncItem.setRemoteSize(cursor.getLong(9));
        syncItem.setRemoteIsDir(cursor.getInt(10) != 0);
        syncItem.setRemoteHash(cursor.getString(11));
        syncItem.setRemoteRev(cursor.getString(12));
        syncItem.setSyncTime(cursor.getLong(13));
        return syncItem;
    }

    /**
     * Reads the folder id from the marker file in the local root, creating a new one if missing.
     * Returns null if a new id could not be saved.
     */
    private final String loadFolderId(String localRoot) {
        String folderId = null;
        // The marker file sits directly in the local root and uses Java properties format with a
        // folderid key.
        StorageFile storageFile = new StorageFile(new File(localRoot, ".ttxfolder"));
        Properties properties = new Properties();
        if (storageFile.exists()) {
            InputStream inputStream = null;
            try {
                try {
                    inputStream = storageFile.openInputStream();
                    properties.load(inputStream);
                } catch (Exception exception) {
                    FileLogger.error("Failed to load folderid file {}", storageFile.getRawPath(), exception);
                    properties.clear();
                }
            } finally {
                AppUtils.INSTANCE.closeQuietly(inputStream);
            }
            folderId = properties.getProperty("folderid");
        }
        if (folderId == null) {
            // The new id is the current epoch milliseconds in lowercase hexadecimal; for example,
            // 1000 ms gives 3e8.
            String millis = Long.toString(System.currentTimeMillis(), kotlin.text.CharsKt.checkRadix(16));
            Intrinsics.checkNotNullExpressionValue(millis, "toString(...)");
            folderId = millis.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(folderId, "toLowerCase(...)");
            Properties newProperties = new Properties();
            newProperties.setProperty("folderid", folderId);
            try {
                OutputStream outputStream = storageFile.openOutputStream();
                // store writes the given comment line and a timestamp header before the key. If
                // opening or writing fails, the method returns null and the id it just generated
                // is kept nowhere.
                newProperties.store(outputStream, "Folder properties -- MetaCtrl");
                outputStream.close();
            } catch (Exception exception) {
                FileLogger.debug("Failed to save folderid property file {}", storageFile.getRawPath(), exception);
                return null;
            }
        }
        return folderId;
    }

    /**
     * Reads folderId from the first Meta row; null when the table is empty or the value was never
     * set.
     */
    private final String queryFolderId() {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("Meta", new String[]{"folderId"}, null, null, null, null, null, "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Compares the folder id stored in Meta with the id in the local root's marker file. When
     * nothing is stored yet, the marker's id (loaded or newly created) is adopted and the folder
     * counts as a match; otherwise the two must be equal. Example: Meta holds a1 and the marker
     * file is missing, so loadFolderId creates a new id, which differs, and the result is false.
     * Both lookups run before the branch, so a missing marker is created even when the answer is
     * false.
     */
    public final synchronized boolean matchesFolder(String localRoot) {
        Intrinsics.checkNotNullParameter(localRoot, "localRoot");
        String storedFolderId = queryFolderId();
        String loadedFolderId = loadFolderId(localRoot);
        boolean z;
        if (storedFolderId == null) {
            if (loadedFolderId != null) {
                setFolderId(loadedFolderId);
            }
            z = true;
        } else {
            z = Intrinsics.areEqual(storedFolderId, loadedFolderId);
        }
        return z;
    }

    /**
     * Inserts the item when its id is 0 and otherwise updates the row with that id. Both parent
     * folders must be non-null, or the checks fail before anything is written. A trailing slash on
     * a parent longer than one character is only logged and stored unchanged, while the lookup
     * methods strip such slashes from their arguments.
     */
    public final synchronized void saveItem(SyncItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        String localParentFolder = item.getLocalParentFolder();
        Intrinsics.checkNotNull(localParentFolder);
        if (StringsKt.endsWith(localParentFolder, "/", false)) {
            String localParentFolder2 = item.getLocalParentFolder();
            Intrinsics.checkNotNull(localParentFolder2);
            if (localParentFolder2.length() > 1) {
                FileLogger.warn("SyncItemDb.saveItem: localParentFolder should not have trailing slash: {}", item.getLocalParentFolder());
            }
        }
        String remoteParentFolder = item.getRemoteParentFolder();
        Intrinsics.checkNotNull(remoteParentFolder);
        if (StringsKt.endsWith(remoteParentFolder, "/", false)) {
            String remoteParentFolder2 = item.getRemoteParentFolder();
            Intrinsics.checkNotNull(remoteParentFolder2);
            if (remoteParentFolder2.length() > 1) {
                FileLogger.warn("SyncItemDb.saveItem: remoteParentFolder should not have trailing slash: {}", item.getRemoteParentFolder());
            }
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("localParentFolder", item.getLocalParentFolder());
        contentValues.put("localFilename", item.getLocalFilename());
        contentValues.put("localLastModified", Long.valueOf(item.getLocalLastModified()));
        contentValues.put("localSize", Long.valueOf(item.getLocalSize()));
        // The Boolean is bound as 1 or 0, which readItem turns back into a boolean by testing for
        // non-zero.
        contentValues.put("localIsDir", Boolean.valueOf(item.isLocalIsDir()));
        contentValues.put("remoteParentFolder", item.getRemoteParentFolder());
        contentValues.put("remoteFilename", item.getRemoteFilename());
        contentValues.put("remoteLastModified", Long.valueOf(item.getRemoteLastModified()));
        contentValues.put("remoteSize", Long.valueOf(item.getRemoteSize()));
        contentValues.put("remoteIsDir", Boolean.valueOf(item.isRemoteIsDir()));
        contentValues.put("remoteHash", item.getRemoteHash());
        contentValues.put(DoGMnRawJuE.VeLTGjVbbgzxX, item.getRemoteRev());
        contentValues.put("syncTime", Long.valueOf(item.getSyncTime()));
        String localParentFolder3 = item.getLocalParentFolder();
        // Normalized copies of the four path fields are stored next to the originals. The fallback
        // lookups in findByLocal and findByRemote can then match names whose plain forms differ
        // but normalize to the same text.
        String localParentNfc = localParentFolder3 != null ? TextNormalizer.INSTANCE.normalize(localParentFolder3) : null;
        String localFilename = item.getLocalFilename();
        String localFilenameNfc = localFilename != null ? TextNormalizer.INSTANCE.normalize(localFilename) : null;
        String remoteParentFolder3 = item.getRemoteParentFolder();
        String remoteParentNfc = remoteParentFolder3 != null ? TextNormalizer.INSTANCE.normalize(remoteParentFolder3) : null;
        String remoteFilename = item.getRemoteFilename();
        String remoteFilenameNfc = remoteFilename != null ? TextNormalizer.INSTANCE.normalize(remoteFilename) : null;
        contentValues.put("localParentFolderNfc", localParentNfc);
        contentValues.put("localFilenameNfc", localFilenameNfc);
        contentValues.put("remoteParentFolderNfc", remoteParentNfc);
        contentValues.put("remoteFilenameNfc", remoteFilenameNfc);
        // The id that insert assigns is not written back, so the passed item keeps id 0 after this
        // call.
        if (item.getId() == 0) {
            SQLiteDatabase db = this.database;
            Intrinsics.checkNotNull(db);
            db.insert("SyncItems", null, contentValues);
        } else {
            contentValues.put("_id", Integer.valueOf(item.getId()));
            SQLiteDatabase db = this.database;
            Intrinsics.checkNotNull(db);
            // Rewrites every column of the row chosen by id. If no row has that id, nothing is
            // changed and nothing is inserted.
            db.update("SyncItems", contentValues, "_id=" + item.getId(), null);
        }
    }

    /**
     * Same update-then-insert pattern as setFolderId, applied to the accountId column. A null
     * argument stores SQL NULL.
     */
    public final synchronized void setAccountId(String accountId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("accountId", accountId);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        if (db.update("Meta", contentValues, null, null) < 1) {
            SQLiteDatabase db2 = this.database;
            Intrinsics.checkNotNull(db2);
            db2.insert("Meta", null, contentValues);
        }
    }

    /**
     * Same single-row pattern, applied to the localRoot column.
     */
    public final synchronized void setLocalRoot(String localRoot) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("localRoot", localRoot);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        if (db.update("Meta", contentValues, null, null) < 1) {
            SQLiteDatabase db2 = this.database;
            Intrinsics.checkNotNull(db2);
            db2.insert("Meta", null, contentValues);
        }
    }

    /**
     * Same single-row pattern, applied to the remoteRoot column.
     */
    public final synchronized void setRemoteRoot(String remoteRoot) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("remoteRoot", remoteRoot);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        if (db.update("Meta", contentValues, null, null) < 1) {
            SQLiteDatabase db2 = this.database;
            Intrinsics.checkNotNull(db2);
            db2.insert("Meta", null, contentValues);
        }
    }

    @Override
    protected final void finalize() {
        // This releases one remaining reference when the object is collected.
        synchronized (Companion) {
            if (this.refCount > 0) {
                close();
            }
        }
    }

    /**
     * Releases one reference; the database is closed when no references remain.
     */
    public final synchronized void close() {
        // This also holds the companion's lock, so reference counting and closing are serialized
        // against getOrCreate and other instances doing the same.
        synchronized (Companion) {
            int i = this.refCount - 1;
            this.refCount = i;
            // At zero the instance leaves the map first. A later getOrCreate for the same pair
            // then builds and opens a fresh instance instead of returning this one.
            if (i <= 0) {
                Companion.removeInstance(this.folderPair);
                if (this.database != null) {
                    SQLiteDatabase db = this.database;
                    Intrinsics.checkNotNull(db);
                    if (db.isOpen()) {
                        FileLogger.debug("Closing {}", this.dbFile.getPath());
                        SQLiteDatabase db2 = this.database;
                        Intrinsics.checkNotNull(db2);
                        db2.close();
                        // Clearing the field makes later data calls on this object fail at their
                        // non-null check instead of using a closed connection.
                        this.database = null;
                    }
                }
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Releases this caller's reference, which closes the connection only if it was the last one,
     * then removes the database file. SQLiteDatabase.deleteDatabase also removes the journal and
     * write-ahead log files and returns false when nothing was deleted.
     */
    public final synchronized void deleteDb() {
        close();
        FileLogger.debug("Deleting {}", this.dbFile.getPath());
        if (!SQLiteDatabase.deleteDatabase(this.dbFile)) {
            FileLogger.error("Could not delete {}", this.dbFile.getPath());
        }
    }

    /**
     * Deletes the row whose id matches the item's id. An item still at id 0 matches no row,
     * because SQLite row ids start at 1.
     */
    public final synchronized void delete(SyncItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.delete("SyncItems", "_id=" + item.getId(), null);
    }

    /**
     * Deletes items of the given local folder whose file exists neither locally nor remotely,
     * including everything below orphaned folders.
     */
    public final synchronized void deleteOrphans(String localFolder, String remoteFolder, List<StorageFile> locals, List<RemoteFileInfo> remotes) {
        Intrinsics.checkNotNullParameter(localFolder, "localFolder");
        Intrinsics.checkNotNullParameter(locals, "locals");
        Intrinsics.checkNotNullParameter(remotes, "remotes");
        // Names are collected exactly as given, so the membership tests below are case-sensitive
        // even though the row query ignores ASCII case.
        HashSet localNames = new HashSet();
        for (StorageFile storageFile : locals) {
            localNames.add(storageFile.getName());
        }
        HashSet remoteNames = new HashSet();
        for (RemoteFileInfo remoteFileInfo : remotes) {
            remoteNames.add(remoteFileInfo.getName());
        }
        // Strips trailing slashes but keeps a lone root: /a// becomes /a and / stays /.
        while (localFolder.length() > 1 && StringsKt.endsWith(localFolder, "/", false)) {
            localFolder = localFolder.substring(0, localFolder.length() - 1);
            Intrinsics.checkNotNullExpressionValue(localFolder, "substring(...)");
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // Selects the direct children recorded under this folder. A row survives if its local
        // filename is still listed locally or its remote filename is still listed remotely; only
        // rows missing from both lists are deleted.
        Cursor cursor = db.query("SyncItems", this.columns, "localParentFolder COLLATE NOCASE = ?", new String[]{localFolder}, null, null, null, null);
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            if (cursor.moveToFirst()) {
                do {
                    SyncItem item = readItem(cursor);
                    if (!localNames.contains(item.getLocalFilename()) && !remoteNames.contains(item.getRemoteFilename())) {
                        FileLogger.debug("DELETE orphaned SyncItem: {}/{} <=> {}/{}", item.getLocalParentFolder(), item.getLocalFilename(), item.getRemoteParentFolder(), item.getRemoteFilename());
                        delete(item);
                        // A deleted folder item takes its subtree with it: rows whose parent is
                        // the folder's own path and rows in any deeper folder. Example: parent /a
                        // and name b give path /a/b, which removes rows under /a/b, /a/b/c and so
                        // on.
                        if (item.isLocalIsDir()) {
                            // Avoids a double slash when the parent is the root: parent / and name
                            // b give /b.
                            String path = (StringsKt.endsWith(item.getLocalParentFolder(), "/", false) ? item.getLocalParentFolder() : item.getLocalParentFolder() + "/") + item.getLocalFilename();
                            SQLiteDatabase db2 = this.database;
                            Intrinsics.checkNotNull(db2);
                            FileLogger.debug("DELETE {} SyncItems WHERE localParentFolder COLLATE NOCASE = '{}'", Integer.valueOf(db2.delete("SyncItems", "localParentFolder collate nocase = ?", new String[]{path})), path);
                            SQLiteDatabase db3 = this.database;
                            Intrinsics.checkNotNull(db3);
                            // The LIKE pattern path/% matches every deeper level at once, while
                            // the previous delete covers the level directly below.
                            FileLogger.debug("DELETE {} SyncItems WHERE localParentFolder COLLATE NOCASE LIKE '{}/%'", Integer.valueOf(db3.delete("SyncItems", "localParentFolder COLLATE NOCASE LIKE ?", new String[]{path + "/%"})), path);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps only rows whose local parent equals the given folder, ignoring ASCII case, and deletes
     * every other row, including rows in its subfolders. Example: for /a, rows under /a stay,
     * while rows under /a/b or /c are removed. The elapsed milliseconds are logged at verbose
     * level.
     */
    public final synchronized void deleteItemsOutsideFolder(String localParent) {
        Intrinsics.checkNotNullParameter(localParent, "localParent");
        while (localParent.length() > 1 && StringsKt.endsWith(localParent, "/", false)) {
            localParent = localParent.substring(0, localParent.length() - 1);
            Intrinsics.checkNotNullExpressionValue(localParent, "substring(...)");
        }
        long startMillis = System.currentTimeMillis();
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.delete("SyncItems", "localParentFolder collate nocase != ?", new String[]{localParent});
        FileLogger.verbose("({}) DELETE localParentFolder collate nocase != {}", Long.valueOf(System.currentTimeMillis() - startMillis), localParent);
    }

    /**
     * Looks up an item by local path, falling back to the NFC-normalized columns.
     * Duplicate rows found on the way are deleted.
     */
    public final synchronized SyncItem findByLocal(String localParent, String filename) {
        SyncItem syncItem = null;
        Intrinsics.checkNotNullParameter(localParent, "localParent");
        Intrinsics.checkNotNullParameter(filename, "filename");
        // Trailing slashes are trimmed except for a lone /, so /docs/ finds rows stored under
        // /docs.
        while (localParent.length() > 1 && StringsKt.endsWith(localParent, "/", false)) {
            localParent = localParent.substring(0, localParent.length() - 1);
            Intrinsics.checkNotNullExpressionValue(localParent, "substring(...)");
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // Returns the newest row first and at most two rows; the second row only shows that
        // duplicates exist.
        Cursor cursor = db.query("SyncItems", this.columns, "localParentFolder collate nocase = ? and localFilename collate nocase = ?", new String[]{localParent, filename}, null, null, "_id desc", "2");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            if (cursor.moveToFirst()) {
                syncItem = readItem(cursor);
                // When a duplicate exists, every matching row except the newest is deleted, so the
                // table keeps one row per local path.
                if (cursor.moveToNext()) {
                    SQLiteDatabase db2 = this.database;
                    Intrinsics.checkNotNull(db2);
                    FileLogger.warn("SyncItemDb.findByRemote: {} duplicate items found and deleted: localParentFolder={}, localFilename={}", Integer.valueOf(db2.delete("SyncItems", "_id <> ? and localParentFolder collate nocase = ? and localFilename collate nocase = ?", new String[]{String.valueOf(syncItem.getId()), localParent, filename})), localParent, filename);
                }
            }
        } finally {
            cursor.close();
        }
        // The normalized columns are queried only when the plain match found nothing.
        if (syncItem != null) {
            return syncItem;
        }
        // Arguments are normalized the same way saveItem fills the Nfc columns, so both sides
        // compare in the same form.
        String parentNfc = TextNormalizer.INSTANCE.normalize(localParent);
        String filenameNfc = TextNormalizer.INSTANCE.normalize(filename);
        SQLiteDatabase nfcDb = this.database;
        Intrinsics.checkNotNull(nfcDb);
        Cursor nfcCursor = nfcDb.query("SyncItems", this.columns, "localParentFolderNfc collate nocase = ? and localFilenameNfc collate nocase = ?", new String[]{parentNfc, filenameNfc}, null, null, "_id desc", "2");
        try {
            if (nfcCursor.moveToFirst()) {
                syncItem = readItem(nfcCursor);
                // Duplicates are pruned by the normalized key here, which can remove rows whose
                // plain names differ but normalize alike.
                if (nfcCursor.moveToNext()) {
                    SQLiteDatabase db3 = this.database;
                    Intrinsics.checkNotNull(db3);
                    FileLogger.warn("SyncItemDb.findByRemote: {} duplicate items found and deleted: localParentFolderNfc={}, localFilenameNfc={}", Integer.valueOf(db3.delete("SyncItems", "_id <> ? and localParentFolderNfc collate nocase = ? and localFilenameNfc collate nocase = ?", new String[]{String.valueOf(syncItem.getId()), parentNfc, filenameNfc})), parentNfc, filenameNfc);
                }
            }
        } finally {
            nfcCursor.close();
        }
        // Null when neither lookup matched.
        return syncItem;
    }

    /**
     * Looks up an item by remote path, falling back to the NFC-normalized columns.
     * Duplicate rows found on the way are deleted.
     */
    public final synchronized SyncItem findByRemote(String remoteParent, String filename) {
        SyncItem syncItem = null;
        Intrinsics.checkNotNullParameter(remoteParent, "remoteParent");
        Intrinsics.checkNotNullParameter(filename, "filename");
        // Example: /Photos/ becomes /Photos, and because the comparison ignores ASCII case, rows
        // stored under /photos match as well.
        while (remoteParent.length() > 1 && StringsKt.endsWith(remoteParent, "/", false)) {
            remoteParent = remoteParent.substring(0, remoteParent.length() - 1);
            Intrinsics.checkNotNullExpressionValue(remoteParent, "substring(...)");
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // Uses the same newest-first, limit-two scheme as findByLocal, applied to the remote path
        // columns.
        Cursor cursor = db.query("SyncItems", this.columns, "remoteParentFolder collate nocase = ? and remoteFilename collate nocase = ?", new String[]{remoteParent, filename}, null, null, "_id desc", "2");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            if (cursor.moveToFirst()) {
                syncItem = readItem(cursor);
                // Keeps the newest match and removes the others, which the query selects by id
                // inequality.
                if (cursor.moveToNext()) {
                    SQLiteDatabase db2 = this.database;
                    Intrinsics.checkNotNull(db2);
                    FileLogger.warn("SyncItemDb.findByRemote: {} duplicate items found and deleted: remoteParentFolder={}, remoteFilename={}", Integer.valueOf(db2.delete("SyncItems", "_id <> ? and remoteParentFolder collate nocase = ? and remoteFilename collate nocase = ?", new String[]{String.valueOf(syncItem.getId()), remoteParent, filename})), remoteParent, filename);
                }
            }
        } finally {
            cursor.close();
        }
        if (syncItem != null) {
            return syncItem;
        }
        // Fallback for names that only match after normalization. Rows from older files got these
        // columns during the migration in open.
        String parentNfc = TextNormalizer.INSTANCE.normalize(remoteParent);
        String filenameNfc = TextNormalizer.INSTANCE.normalize(filename);
        SQLiteDatabase nfcDb = this.database;
        Intrinsics.checkNotNull(nfcDb);
        Cursor nfcCursor = nfcDb.query("SyncItems", this.columns, "remoteParentFolderNfc collate nocase = ? and remoteFilenameNfc collate nocase = ?", new String[]{parentNfc, filenameNfc}, null, null, "_id desc", "2");
        try {
            if (nfcCursor.moveToFirst()) {
                syncItem = readItem(nfcCursor);
                if (nfcCursor.moveToNext()) {
                    SQLiteDatabase db3 = this.database;
                    Intrinsics.checkNotNull(db3);
                    FileLogger.warn("SyncItemDb.findByRemote: {} duplicate items found and deleted: remoteParentFolderNfc={}, remoteFilenameNfc={}", Integer.valueOf(db3.delete("SyncItems", "_id <> ? and remoteParentFolderNfc collate nocase = ? and remoteFilenameNfc collate nocase = ?", new String[]{String.valueOf(syncItem.getId()), parentNfc, filenameNfc})), parentNfc, filenameNfc);
                }
            }
        } finally {
            nfcCursor.close();
        }
        // Null when neither the plain nor the normalized columns match.
        return syncItem;
    }

    /**
     * Returns the most recently inserted row with this remote hash, ignoring ASCII case, so a hex
     * digest in either case matches. Other rows with the same hash are left alone.
     */
    public final synchronized SyncItem findByContentHash(String contentHash) {
        Intrinsics.checkNotNullParameter(contentHash, "contentHash");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("SyncItems", this.columns, "remoteHash collate nocase = ?", new String[]{contentHash}, null, null, "_id desc", "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return cursor.moveToFirst() ? readItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Splits a remote path into parent and name and delegates to findByRemote. Example:
     * /docs/a.txt gives parent /docs and name a.txt; a bare a.txt has no parent and is looked up
     * under /; /a.txt gives parent /.
     */
    public final synchronized SyncItem findByPath(String folder) {
        Intrinsics.checkNotNullParameter(folder, "folder");
        File file = new File(folder);
        String parent = file.getParent();
        if (parent == null || parent.length() == 0) {
            parent = "/";
        }
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return findByRemote(parent, name);
    }

    /**
     * Returns the first row whose remote size equals size. The query has no ORDER BY, so when
     * several rows match, SQLite decides which one comes first.
     */
    public final synchronized SyncItem findBySize(long size) {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("SyncItems", this.columns, "remoteSize = ?", new String[]{String.valueOf(size)}, null, null, null, null);
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return cursor.moveToFirst() ? readItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Re-reads the marker file's id, creating the file if it is missing, and stores the id in Meta
     * even when one is already stored. matchesFolder, by contrast, adopts an id only when none
     * exists. If saving a new id fails, Meta stays unchanged.
     */
    public final synchronized void refreshFolderId(String localRoot) {
        Intrinsics.checkNotNullParameter(localRoot, "localRoot");
        String loadedFolderId = loadFolderId(localRoot);
        if (loadedFolderId != null) {
            setFolderId(loadedFolderId);
        }
    }

    /**
     * Reads accountId from the first Meta row; null when the table is empty or the value was never
     * set.
     */
    public final synchronized String getAccountId() {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("Meta", new String[]{"accountId"}, null, null, null, null, null, "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counterpart of setLocalRoot; reads the first Meta row and returns null when none exists.
     */
    public final synchronized String getLocalRoot() {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("Meta", new String[]{"localRoot"}, null, null, null, null, null, "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counterpart of setRemoteRoot; reads the first Meta row and returns null when none exists.
     */
    public final synchronized String getRemoteRoot() {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        Cursor cursor = db.query("Meta", new String[]{"remoteRoot"}, null, null, null, null, null, "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Static entry point equivalent to Companion.getOrCreate; each call must be matched by one
     * close.
     */
    public static SyncItemDb forFolderPair(FolderPair folderPair) {
        return Companion.getOrCreate(folderPair);
    }

    public static String getFolderMarker() {
        return Companion.getFolderMarker();
    }

    /**
     * Returns the same static flag that Companion.isInitialized reads.
     */
    public static boolean isCorrupted() {
        return Companion.isInitialized();
    }

    /**
     * Writes that same flag through Companion.setInitialized.
     */
    public static void setCorrupted(boolean corrupted) {
        Companion.setInitialized(corrupted);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Registers the instance under its folder-pair id and records the key on the instance.
         * Only getOrCreate calls it, after open has returned, so a failing open registers nothing.
         */
        private final synchronized void putInstance(FolderPair folderPair, SyncItemDb syncItemDb) {
            Long key = Long.valueOf(folderPair.getId());
            syncItemDb.instanceKey = key;
            instances.put(key, syncItemDb);
        }

        /**
         * Builds the path from the external files directory and the folder-pair id. The
         * constructor creates the directory, and open creates it again if it is missing.
         */
        private final File buildDbFile(FolderPair folderPair) {
            File file = new File(AppUtils.INSTANCE.getExternalFilesDir() + "/syncitemdb");
            return new File(file, "syncitems_" + folderPair.getId() + ".db");
        }

        public final boolean isInitialized() {
            return SyncItemDb.initialized;
        }

        /**
         * Looks up by the boxed id's value; null when the pair has no open instance.
         */
        private final synchronized SyncItemDb getInstance(FolderPair folderPair) {
            return (SyncItemDb) instances.get(Long.valueOf(folderPair.getId()));
        }

        /**
         * Returns the shared instance for the folder pair, opening it if needed, and adds a reference.
         */
        public final synchronized SyncItemDb getOrCreate(FolderPair folderPair) {
            Intrinsics.checkNotNullParameter(folderPair, "folderPair");
            SyncItemDb syncItemDb = getInstance(folderPair);
            // A new instance is opened before it is registered, so the map only holds instances
            // whose open returned normally.
            if (syncItemDb == null) {
                syncItemDb = new SyncItemDb(folderPair, null);
                syncItemDb.open();
                putInstance(folderPair, syncItemDb);
            }
            // The count rises on every call, including the first, so a fresh instance starts at 1
            // and one close brings it back to 0.
            syncItemDb.refCount++;
            return syncItemDb;
        }

        /**
         * close calls this while already holding the companion lock. Java monitors are reentrant,
         * so the nested synchronized call does not block.
         */
        private final synchronized void removeInstance(FolderPair folderPair) {
            instances.remove(Long.valueOf(folderPair.getId()));
        }

        public final void setInitialized(boolean z) {
            SyncItemDb.initialized = z;
        }

        public final String getFolderMarker() {
            return SyncItemDb.folderMarker;
        }

        /**
         * Replaces the marker name that getFolderMarker returns; the parameter check rejects null.
         */
        public final void setFolderMarker(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            SyncItemDb.folderMarker = str;
        }
    }
}
