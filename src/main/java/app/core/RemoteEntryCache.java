/*
 * Keeps a per-account SQLite cache of remote Dropbox metadata. RemoteEntries holds one row per
 * file or folder, DeltaTokens holds one token per synced root, and Meta holds the account id.
 * CacheFactory derives the database file from the account id and returns an instance whose
 * database is already open. Every other method reads the db field and fails once close has run.
 * Incoming Metadata goes through applyMetadata to the upsert or delete helpers, and listFolder and
 * getEntry turn rows back into Metadata through readEntry. Rows are keyed by lowercased parent
 * path and name, so lookups ignore case while the display case is kept.
 */
package app.core;

import static java.lang.System.currentTimeMillis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.text.Regex;

import org.bouncycastle.x509.kgv.fkXvzLk;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.io.CloseableKt;

public final class RemoteEntryCache {
    public final File cacheFile;
    /**
     * Null until openDatabase runs and again after close. Every query method checks it is set and
     * throws when it is null.
     */
    public SQLiteDatabase db;

    /**
     * Shared factory that names, opens and deletes cache files by account id.
     */
    public static final CacheFactory factory = new CacheFactory();

    public RemoteEntryCache(File file) {
        this.cacheFile = file;
    }

    public final static class CacheFactory {
        public CacheFactory() {
        }

        /**
         * Compares only the filename, case-sensitively; the directory argument is not consulted.
         */
        public static final boolean matchesPrefix(String prefix, File file, String filename) {
            Intrinsics.checkNotNull(prefix);
            return kotlin.text.StringsKt.startsWith(filename, prefix, false);
        }

        private File cacheFileFor(String accountId) {
            Intrinsics.checkNotNull(accountId);
            // Every character outside ASCII letters and digits becomes an underscore, so "ab.c-1"
            // yields "remoteentrycache-ab_c_1.db" in the external cache directory.
            String san = new Regex("[^a-zA-Z0-9]").replace(accountId, "_");
            return new File(
                    AppUtils.INSTANCE.getExternalCacheDir(),
                    "remoteentrycache-" + san + ".db"
            );
        }

        public final void deleteCacheFiles(String accountId) {
            File cacheFile = cacheFileFor(accountId);
            File cacheDir = cacheFile.getParentFile();
            String cacheFilename = cacheFile.getName();
            // Matches every file whose name starts with the database name, so the -wal and -shm
            // files that write-ahead logging creates beside it are deleted too. A missing
            // directory, or a listing that returns null, deletes nothing.
            String[] files = cacheDir != null ?
                    cacheDir.list((f, name) -> matchesPrefix(cacheFilename, f, name)) :
                    null;
            if (files != null) {
                for (String filename : files) {
                    File file = new File(cacheDir, filename);
                    // A failed delete is only logged, and the remaining files are still tried.
                    if (file.delete()) {
                        FileLogger.debug("Delete {}", file.getPath());
                    } else {
                        FileLogger.warn("Can't delete {}", file.getPath());
                    }
                }
            }
        }

        public final RemoteEntryCache create(String accountId) {
            File cacheFile = cacheFileFor(accountId);
            RemoteEntryCache c = new RemoteEntryCache(cacheFile);
            // The database is opened here, so the returned cache can be used without any further
            // call.
            c.openDatabase();
            return c;
        }
    }

    /**
     * Runs only on a fresh or just-dropped database, which is why the index statements can omit
     * "if not exists".
     */
    private final void createTables() {
        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        db.execSQL("create table if not exists Meta (" +
                "_id integer primary key autoincrement, " +
                "accountId text" +
                ");");

        db.execSQL("create table if not exists DeltaTokens (" +
                "_id integer primary key autoincrement, " +
                "createdAt integer not null, " +
                "updatedAt integer not null, " +
                "rootPathLower text, " +
                "deltaToken text not null" +
                ");");
        // Allows one delta token per root, which lets saveDeltaToken update an existing row before
        // it considers inserting.
        db.execSQL("create unique index IndexRootPathLower on DeltaTokens(rootPathLower);");

        db.execSQL("create table if not exists RemoteEntries (" +
                "_id integer primary key autoincrement, " +
                "updatedAt integer, " +
                "rootPathLower text not null, " +
                "id text not null, " +
                "name text not null, " +
                "nameLower text not null, " +
                "parentPathLower text not null, " +
                "parentPath text not null, " +
                "type integer, " +     // file / folder
                "downloadable integer default 1, " +
                "serverModified integer, " +
                "clientModified integer, " +
                "size integer, " +
                "rev text default null, " +
                "contentHash text default null" +
                ");");
        db.execSQL("create index IndexRemoteEntriesRootPath on " +
                "RemoteEntries(rootPathLower);");
        db.execSQL("create index IndexRemoteEntriesParentType on " +
                "RemoteEntries(parentPathLower, type);");
        // Allows at most one row per lowercased parent and name, which lets the upserts, getEntry
        // and deleteByPath address an entry by that pair alone.
        db.execSQL("create unique index IndexRemoteEntriesParentName on " +
                "RemoteEntries(parentPathLower, nameLower);");
    }

    private final void openDatabase() {
        // Calling this on an instance that is already open does nothing; a closed or never-opened
        // instance is opened again.
        if (this.db != null) {
            SQLiteDatabase db = this.db;
            Intrinsics.checkNotNull(db);
            if (db.isOpen()) {
                return ;
            }
        }
        FileLogger.debug("Opening {}", this.cacheFile.getPath());

        if (!this.cacheFile.exists()) {
            FileLogger.debug("Remote entry cache {} doesn't exist, create one",
                    this.cacheFile.getPath());
        }

        // CREATE_IF_NECESSARY creates the file when it is absent, so the existence check above
        // only logs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.cacheFile.getPath(),
                null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        this.db = db;
        // Write-ahead logging lets reads run alongside a write, and it adds the -wal and -shm
        // files that deleteCacheFiles removes.
        db.enableWriteAheadLogging();

        final int currentVersion = 1906200;
        final int createdAtVersion = db.getVersion();

        // User version 0 means a new database with no tables. Any lower stored version drops all
        // three tables and rebuilds them empty, so older caches are discarded rather than
        // migrated. A higher stored version is left as it is.
        if (createdAtVersion == 0) {
            createTables();
            db.setVersion(currentVersion);
        } else if (createdAtVersion < currentVersion) {
            FileLogger.info("Upgrading db {} to version {}",
                    this.cacheFile.getPath(),
                    currentVersion);
            db.execSQL("drop table if exists Meta");
            db.execSQL("drop table if exists DeltaTokens");
            db.execSQL("drop table if exists RemoteEntries");
            createTables();
            db.setVersion(currentVersion);
        }
    }

    private final void upsertFile(String rootPathLower, FileMetadata remote) {
        String entryPath = remote.getPathDisplay();
        Intrinsics.checkNotNull(entryPath);

        // For a prefixed root, the leading slash becomes "/" + accountId + ":". For example,
        // "/Docs/A.txt" is stored under the parent "/<accountId>:Docs". The substring(1) step
        // assumes the path starts with a slash.
        FolderPairRegistry.RootNames rootNames = FolderPairRegistry.Companion;
        if (rootNames.isPrefixedRoot(rootPathLower)) {
            String accountId = rootNames.getCurrent().getAccountId();
            String subPath = entryPath.substring(1);
            Intrinsics.checkNotNullExpressionValue(subPath, "substring(...)");
            entryPath = "/" + accountId + ":" + subPath;
        }

        // rf keeps the display case for the name and parentPath columns, and lrf supplies the
        // lowercased key columns. For example, "/Docs/A.txt" gives parent "/Docs" and name
        // "A.txt".
        File rf = new File(entryPath);
        File lrf = new File(rf.getPath().toLowerCase(Locale.ROOT));
        long startMillis;
        ContentValues values = new ContentValues();

        values.put("updatedAt", currentTimeMillis());
        values.put("rootPathLower", rootPathLower);
        values.put("id", remote.getId());
        values.put("name", rf.getName());
        values.put("nameLower", lrf.getName());
        values.put("parentPathLower", lrf.getParent());
        values.put("parentPath", rf.getParent());
        values.put("type", 0);
        values.put("downloadable", remote.getIsDownloadable() ? 1 : 0);
        // Dates are stored as epoch milliseconds, which readEntry turns back into Date objects.
        values.put("serverModified", remote.getServerModified().getTime()); // java.util.Date
        values.put("clientModified", remote.getClientModified().getTime());
        values.put("size", remote.getSize());
        values.put("rev", remote.getRev());
        values.put("contentHash", remote.getContentHash());

        startMillis = currentTimeMillis();

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // Updates first and inserts only when no row matched. The unique parent-and-name index
        // keeps the match count at 0 or 1.
        int updates = db.update("RemoteEntries",
                values,
                "parentPathLower = ? and nameLower = ?",
                new String[] { lrf.getParent(), lrf.getName() });
        if (updates == 1) {
            FileLogger.debug("({}) UPDATE {}", currentTimeMillis() - startMillis, lrf.getPath());
        } else {
            db = this.db;
            Intrinsics.checkNotNull(db);
            db.insert("RemoteEntries", null, values);
            FileLogger.debug("({}) INSERT {}", currentTimeMillis() - startMillis, lrf.getPath());
        }

        db = this.db;
        Intrinsics.checkNotNull(db);
        // Removes rows filed under this path as their parent, so nothing stays listed beneath an
        // entry that is now a file.
        db.delete("RemoteEntries",
                "parentPathLower = ?",
                new String[] { lrf.getPath() });
    }

    private final void upsertFolder(String rootPathLower, FolderMetadata remote) {
        String entryPath = remote.getPathDisplay();
        Intrinsics.checkNotNull(entryPath);

        FolderPairRegistry.RootNames rootNames = FolderPairRegistry.Companion;
        if (rootNames.isPrefixedRoot(rootPathLower)) {
            String accountId = rootNames.getCurrent().getAccountId();
            String subPath = entryPath.substring(1);
            Intrinsics.checkNotNullExpressionValue(subPath, "substring(...)");
            entryPath = "/" + accountId + ":" + subPath;
        }

        File rf = new File(entryPath);
        File lrf = new File(rf.getPath().toLowerCase(Locale.ROOT));
        long startMillis;
        ContentValues values = new ContentValues();

        values.put("updatedAt", currentTimeMillis());
        values.put("rootPathLower", rootPathLower);
        values.put("id", remote.getId());
        values.put("name", rf.getName());
        values.put("nameLower", lrf.getName());
        values.put("parentPathLower", lrf.getParent());
        values.put("parentPath", rf.getParent());
        // A folder gets type 1 and fixed filler values. When the row is read back as a folder,
        // only the id, name and paths are used.
        values.put("type", 1);
        values.put("downloadable", 1);
        values.put("serverModified", 0);
        values.put("clientModified", 0);
        values.put("size", 0);
        values.putNull("rev");
        values.putNull("contentHash");

        startMillis = currentTimeMillis();

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // Same update-then-insert step as upsertFile, but child rows under this folder are left in
        // place.
        int updates = db.update("RemoteEntries",
                values,
                "parentPathLower = ? and nameLower = ?",
                new String[] { lrf.getParent(), lrf.getName() });
        if (updates == 1) {
            FileLogger.debug("({}) UPDATE {}", currentTimeMillis() - startMillis, lrf.getPath());
        } else {
            db = this.db;
            Intrinsics.checkNotNull(db);
            db.insert("RemoteEntries", null, values);
            FileLogger.debug("({}) INSERT {}", currentTimeMillis() - startMillis, lrf.getPath());
        }
    }

    public final void close() {
        SQLiteDatabase db = this.db;
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
            // Methods that read db throw once it is null; a new instance from the factory is
            // needed to use the cache again.
            this.db = null;
        }
    }

    public final void removeUnneededRoots(List<String> remoteRootsLower) {
        // Sets the capacity for the placeholder text. Three roots need "(?,?,?)", which is 7
        // characters, and 3 << 1 | 1 is 7.
        int sideLength = remoteRootsLower.size() << 1 | 1;
        ArrayList<String> args1 = new ArrayList<>(remoteRootsLower.size());

        for (String s : remoteRootsLower) {
            // Roots are lowercased to match the stored rootPathLower values.
            String lc = s.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lc, "toLowerCase(...)");
            args1.add(lc);
        }

        String[] args2 = args1.toArray(new String[0]);

        StringBuilder builder = new StringBuilder(sideLength);
        // Builds one ? per root, separated by commas and bound to args2, so root strings are never
        // spliced into the SQL.
        builder.append("(?");
        int size = args1.size();
        for (int index = 1; index < size; ++index) {
            builder.append(",?");
        }

        String placeholders = builder.append(")").toString();
        Intrinsics.checkNotNullExpressionValue(placeholders, "toString(...)");

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // Rows of any root not in the list are removed from both tables, so cached entries and
        // their delta tokens go together.
        int count = db.delete("RemoteEntries", "rootPathLower not in " + placeholders, args2);
        FileLogger.debug("DELETE {} unneeded RemoteEntries", count);

        db = this.db;
        Intrinsics.checkNotNull(db);

        count = db.delete("DeltaTokens", "rootPathLower not in " + placeholders, args2);
        FileLogger.debug("DELETE {} unneeded DeltaTokens", count);
    }

    /**
     * DeletedMetadata removes the entry and its direct children, FolderMetadata is stored as a folder and FileMetadata as a file; any
     * other type is ignored. The prefix rewrite matches the one in upsertFile so the delete finds
     * the stored row.
     */
    public final void applyMetadata(String rootPathLower, Metadata remote) {
        Intrinsics.checkNotNullParameter(rootPathLower, "rootPathLower");
        if (remote instanceof DeletedMetadata) {
            // Deletion uses the lowercased path; deleteByPath lowercases again anyway, so the
            // rewritten account id matches the stored key.
            String entryPath = ((DeletedMetadata) remote).getPathLower();
            Intrinsics.checkNotNull(entryPath);

            FolderPairRegistry.RootNames rootNames = FolderPairRegistry.Companion;
            if (rootNames.isPrefixedRoot(rootPathLower)) {
                String accountId = rootNames.getCurrent().getAccountId();
                String subPath = entryPath.substring(1);
                Intrinsics.checkNotNullExpressionValue(subPath, "substring(...)");
                entryPath = "/" + accountId + ":" + subPath;
            }
            deleteByPath(entryPath);

        } else if (remote instanceof FolderMetadata) {
            this.upsertFolder(rootPathLower, (FolderMetadata) remote);
        } else if (remote instanceof FileMetadata) {
            this.upsertFile(rootPathLower, (FileMetadata) remote);
        }
    }

    public final void setAccountId(String accountId) {
        ContentValues values = new ContentValues();
        values.put("accountId", accountId);

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // A null where clause updates every Meta row. An insert happens only when the table is
        // empty, so calling only this keeps Meta to one row.
        int rows = db.update("Meta", values, null, null);
        if (rows < 1) {
            db = this.db;
            Intrinsics.checkNotNull(db);
            db.insert("Meta", null, values);
        }
    }

    /**
     * The folder path is lowercased to match parentPathLower and must have the form File.getParent
     * produces, without a trailing slash. DropboxEntry receives the path as passed, not lowercased.
     */
    public final List<DropboxEntry> listFolder(String slashLcFolderPath, boolean foldersOnly) {
        Intrinsics.checkNotNullParameter(slashLcFolderPath, "folderPath");

        String folderPathLower = slashLcFolderPath.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(folderPathLower, "toLowerCase(...)");
        ArrayList<DropboxEntry> list = new ArrayList<>();
        Cursor cursor;

        // With foldersOnly, the SQL already filters on type 1, and the instanceof check below
        // repeats that filter on the mapped result.
        if (foldersOnly) {
            SQLiteDatabase db = this.db;
            Intrinsics.checkNotNull(db);

            cursor = db.query("RemoteEntries",
                    columns,
                    "parentPathLower = ? and type = ?",
                    new String[] { folderPathLower, Integer.toString(1) },
                    null,
                    null,
                    null,
                    null);
            Intrinsics.checkNotNull(cursor);
        } else {
            SQLiteDatabase db = this.db;
            Intrinsics.checkNotNull(db);

            cursor = db.query("RemoteEntries",
                    columns,
                    "parentPathLower = ?",
                    new String[] { folderPathLower },
                    null,
                    null,
                    null,
                    null);
            Intrinsics.checkNotNull(cursor);
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    Metadata e = readEntry(cursor);

                    if (!foldersOnly || e instanceof FolderMetadata) {
                        FileLogger.verbose("==> {}", e);
                        list.add(new DropboxEntry(slashLcFolderPath, e));
                    }

                } while (cursor.moveToNext());
            }
            Unit unit = Unit.INSTANCE;
        } catch (Throwable t) {
            // The cursor is closed whether the loop ends normally or throws, and the throwable is
            // rethrown after closing.
            try {
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, t);
            }
        }
        CloseableKt.closeFinally(cursor, null);
        return list;
    }

    /**
     * Positions are fixed because readEntry reads each column by index. Reordering this array
     * requires matching changes there.
     */
    public static final String[] columns = new String[] {
            "id", // 0
            "name", // 1
            "nameLower", // 2
            "parentPathLower", // 3
            "parentPath", // 4
            "type", // 5
            "downloadable", // 6
            "serverModified", // 7
            "clientModified", // 8
            "size", // 9
            "rev", // 10
            "contentHash" // 11
    };

    /**
     * Type 0 becomes FileMetadata and any other value becomes FolderMetadata. Full paths are rebuilt by joining parent and
     * name: "/Docs" and "A.txt" give "/Docs/A.txt". Times come back from epoch milliseconds.
     */
    private final Metadata readEntry(Cursor cursor) {
        String id = cursor.getString(0);
        String name = cursor.getString(1);
        String nameLower = cursor.getString(2);
        String parentLower = cursor.getString(3);
        String parent = cursor.getString(4);
        int type = cursor.getInt(5);
        // Any nonzero downloadable value counts as true.
        boolean downloadable = cursor.getInt(6) != 0;
        Date serverModified = new Date(cursor.getLong(7));
        Date clientModified = new Date(cursor.getLong(8));
        long size = cursor.getLong(9);
        String rev = cursor.getString(10);
        String contentHash = cursor.getString(11);

        // pathLower joins the lowercased columns and path joins the stored-case ones, so both
        // forms come from the same row.
        String pathLower = new File(parentLower, nameLower).getPath();
        String path = new File(parent, name).getPath();

        if (type == 0) {
            return new FileMetadata(name,
                    id,
                    clientModified,
                    serverModified,
                    rev,
                    size,
                    pathLower,
                    path,
                    null,
                    null, null, null, null,
                    downloadable, null, null,
                    Boolean.FALSE,
                    contentHash, null);
        }
        return new FolderMetadata(name,
                id,
                pathLower,
                path,
                null, null, null, null, null);
    }

    /**
     * Returns null when nothing matches. The path must have a parent, and the parent handed to
     * DropboxEntry keeps its original case.
     */
    public final DropboxEntry getEntry(String path) {
        Intrinsics.checkNotNullParameter(path, "path");

        File f = new File(path);
        String parent = f.getParent();
        Intrinsics.checkNotNull(parent);

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // Both lookup parts are lowercased to use the unique parent-and-name index, so the match
        // ignores case and finds at most one row.
        Cursor cursor = db.query("RemoteEntries",
                columns,
                "parentPathLower = ? and nameLower = ?",
                new String[] {
                        parent.toLowerCase(Locale.ROOT),
                        f.getName().toLowerCase(Locale.ROOT) },
                null,
                null,
                null,
                null);
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");

        try {
            if (cursor.moveToFirst()) {
                Metadata e = readEntry(cursor);
                FileLogger.verbose("==> {}", e);
                return new DropboxEntry(parent, e);
            }
        } finally {
            // The finally block closes the cursor on the early return path as well.
            cursor.close();
        }

        return null;
    }

    public final void deleteByPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");

        // The path is lowercased to match the key columns, so callers may pass it in display case.
        path = path.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(path, "toLowerCase(...)");
        File f = new File(path);

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // First removes the entry itself by parent and name. For example, "/docs/sub" removes the
        // row named "sub" under "/docs".
        int count = db.delete("RemoteEntries",
                "parentPathLower = ? and nameLower = ?",
                new String[] { f.getParent(), f.getName() });
        FileLogger.debug("DELETE {} entries with parentPathLower = {}, nameLower = {}",
                count,
                f.getParent(),
                f.getName());

        db = this.db;
        Intrinsics.checkNotNull(db);
        // Then removes rows whose parent is exactly this path. "/docs/sub/a.txt" goes, but
        // "/docs/sub/x/b.txt" stays, because its parentPathLower is "/docs/sub/x".
        count = db.delete("RemoteEntries",
                "parentPathLower = ?",
                new String[] { path });
        FileLogger.debug("DELETE {} entries with parentPathLower = {}", count, path);
    }

    public final void saveDeltaToken(String rootPathLower, String deltaToken) {
        // A null token clears both the stored token and every cached entry of that root, so the
        // root starts again with nothing cached.
        if (deltaToken == null) {
            SQLiteDatabase db = this.db;
            Intrinsics.checkNotNull(db);

            int count = db.delete("DeltaTokens",
                    "rootPathLower = ?",
                    new String[] { rootPathLower });
            FileLogger.debug("DELETE {} delta token for root path {}", count, rootPathLower);

            db = this.db;
            Intrinsics.checkNotNull(db);

            count = db.delete("RemoteEntries",
                    "rootPathLower = ?",
                    new String[] { rootPathLower });
            FileLogger.debug("DELETE {} RemoteEntries with root path {}", count, rootPathLower);
            return ;
        }

        long millis = currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("updatedAt", millis);
        values.put("rootPathLower", rootPathLower);
        values.put("deltaToken", deltaToken);

        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // Updates first; the unique index on rootPathLower means at most one row can change.
        int updates = db.update("DeltaTokens",
                values,
                "rootPathLower = ?",
                new String[] { rootPathLower });
        if (updates > 0) {
            FileLogger.debug("UPDATE delta token {} for root path {}",
                    deltaToken,
                    rootPathLower);
            return ;
        }

        // createdAt is set only on insert, so later saves keep the first save time while updatedAt
        // moves forward.
        values.put("createdAt", millis);
        db = this.db;
        Intrinsics.checkNotNull(db);
        db.insert("DeltaTokens", null, values);

        FileLogger.debug("INSERT delta token {} for root path {}",
                deltaToken,
                rootPathLower);
    }

    public final String getDeltaToken(String rootPathLower) {
        Intrinsics.checkNotNullParameter(rootPathLower, "rootPathLower");
        SQLiteDatabase db = this.db;
        Intrinsics.checkNotNull(db);

        // The limit of "1" plus moveToFirst returns the first column of the single stored row, or
        // null when the root has no token.
        Cursor cursor = db.query("DeltaTokens",
                new String[] { fkXvzLk.szhwVGawTu },
                "rootPathLower = ?",
                new String[] { rootPathLower },
                null,
                null,
                "1");
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");

        try {
            String token = cursor.moveToFirst() ? cursor.getString(0) : null;
            return token;
        } finally {
            cursor.close();
        }
    }
}
