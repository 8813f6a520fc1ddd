/*
 * Keeps remote folder listings in a per-account SQLite file, so folders can be served without
 * asking the server. upsert writes rows keyed by lower-cased path, and listChildren answers from
 * the rows whose parent key matches. delete removes a whole subtree, and pruneRoots removes every
 * row of roots no longer in use. Callers get an instance from open and close it when done, while
 * deleteCache removes the file together with its side files.
 */
package com.cylenex.nextcloud

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.core.AppUtils
import app.core.CachedRemoteEntry
import app.core.FileLogger
import java.io.File
import java.util.Locale

/**
 * SQLite cache of the entries under an account's folder pair roots, one database file per account.
 * Entries are keyed by their lower-cased path, so lookups ignore case.
 */
class RemoteEntryCache private constructor(file: File) {
    /**
     * CREATE_IF_NECESSARY creates the file on first use, and NO_LOCALIZED_COLLATORS skips the
     * locale metadata table, since matching uses lower-cased keys.
     */
    private val db: SQLiteDatabase = SQLiteDatabase.openDatabase(file.path, null,
        SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)

    init {
        db.execSQL("create table if not exists Meta (_id integer primary key, accountId text)")
        // parentPath keeps the original case for rebuilding entries, and only the lower-cased
        // columns are used for matching.
        db.execSQL("create table if not exists Entries (pathLower text primary key, rootLower text not null, " +
                "parentLower text not null, parentPath text not null, name text not null, folder integer not null, " +
                "size integer, modified integer, etag text)")
        // Serves listChildren's lookup by parentLower.
        db.execSQL("create index if not exists IndexEntriesParent on Entries(parentLower)")
    }

    fun setAccountId(accountId: String) {
        val values = ContentValues()
        // A fixed _id of 1 with replace-on-conflict keeps exactly one Meta row.
        values.put("_id", 1)
        values.put("accountId", accountId)
        db.insertWithOnConflict("Meta", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getEntry(path: String): CachedRemoteEntry? {
        db.query("Entries", COLUMNS, "pathLower = ?", arrayOf(key(path)), null, null, null).use { c ->
            return if (c.moveToFirst()) read(c) else null
        }
    }

    /**
     * Null when the folder itself is not in the cache, so that the caller lists it on the server.
     */
    fun listChildren(path: String, foldersOnly: Boolean): List<CachedRemoteEntry>? {
        // A folder that is cached but empty gives an empty list, not null.
        if (getEntry(path) == null) return null
        // Rows whose path key equals their parent key are left out, so a root stored with parent
        // '/' is not listed as its own child.
        val selection = if (foldersOnly) "parentLower = ? and pathLower <> parentLower and folder = 1" else "parentLower = ? and pathLower <> parentLower"
        // Sorted by name with SQLite's default binary collation, so upper-case names come before
        // lower-case ones.
        db.query("Entries", COLUMNS, selection, arrayOf(key(path)), null, null, "name").use { c ->
            val children = ArrayList<CachedRemoteEntry>()
            while (c.moveToNext()) children.add(read(c))
            return children
        }
    }

    fun upsert(root: String, entry: CachedRemoteEntry) {
        val values = ContentValues()
        values.put("pathLower", key(entry.getPath()))
        values.put("rootLower", key(root))
        values.put("parentLower", key(entry.getParentFolder()))
        values.put("parentPath", entry.getParentFolder())
        values.put("name", entry.getName())
        values.put("folder", if (entry.isFolder()) 1 else 0)
        values.put("size", entry.getSize())
        values.put("modified", entry.getModifiedTime())
        values.put("etag", entry.getRev())
        // Paths that differ only in case share one key, so the later write replaces the earlier
        // row.
        db.insertWithOnConflict("Entries", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Deletes the entry and everything under it. */
    fun delete(path: String) {
        val k = key(path)
        // Matches the path itself or any path that starts with it plus '/'. For '/Docs' the key is
        // '/docs', the length argument is 6 and the prefix is '/docs/', so '/docs/a' is deleted
        // but '/docsx' stays.
        db.delete("Entries", "pathLower = ? or substr(pathLower, 1, ?) = ?", arrayOf(k, (k.length + 1).toString(), k.trimEnd('/') + "/"))
    }

    /** Deletes the entries under roots that are not in the list. */
    fun pruneRoots(roots: List<String>) {
        val keep = roots.map { key(it) }
        db.query(true, "Entries", arrayOf("rootLower"), null, null, null, null, null, null).use { c ->
            val stale = ArrayList<String>()
            // Stale roots are all collected first and deleted afterwards.
            while (c.moveToNext()) if (c.getString(0) !in keep) stale.add(c.getString(0))
            for (root in stale) db.delete("Entries", "rootLower = ?", arrayOf(root))
        }
    }

    fun close() {
        db.close()
    }

    /**
     * Column positions follow COLUMNS: parent path, name, folder flag, size, modified time and
     * etag.
     */
    private fun read(c: Cursor) = CachedRemoteEntry(c.getString(0), c.getString(1), c.getInt(2) != 0, c.getLong(3), c.getLong(4), c.getString(5))

    companion object {
        private val COLUMNS = arrayOf("parentPath", "name", "folder", "size", "modified", "etag")

        /** "/Docs/" and "/docs" give the same key; "" is the root. */
        private fun key(path: String): String {
            // Example: '/Docs/' trims to '/Docs' and keys as '/docs', while '', '/' and '//' all
            // key as '/'.
            val p = path.trimEnd('/')
            return if (p.isEmpty()) "/" else p.lowercase(Locale.ROOT)
        }

        private fun fileFor(accountId: String) =
            File(AppUtils.getExternalCacheDir(), "nextcloudcache-" + accountId.replace(Regex("[^a-zA-Z0-9]"), "_") + ".db")

        fun open(accountId: String): RemoteEntryCache {
            FileLogger.debug("Opening remote entry cache for {}", accountId)
            return RemoteEntryCache(fileFor(accountId))
        }

        fun deleteCache(accountId: String) {
            val file = fileFor(accountId)
            // The journal, WAL and shared-memory side files go with the database; missing files
            // are skipped, and a failed delete is only logged.
            for (f in arrayOf(file, File(file.path + "-journal"), File(file.path + "-wal"), File(file.path + "-shm"))) {
                if (f.exists() && !f.delete()) FileLogger.warn("Can't delete {}", f.path)
            }
        }
    }
}
