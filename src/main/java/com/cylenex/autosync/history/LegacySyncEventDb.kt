/*
 * A single read-only handle lives in the companion object and is shared by every caller. Calls go
 * in this order: open, then queryEvents with readEvent for each row, then close, then delete. When
 * there is no file, open leaves the handle null and queryEvents returns null.
 */
package com.cylenex.autosync.history

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.core.AppUtils
import java.io.File

/**
 * The events database of earlier versions (plain SQLite, table SyncEvent with the columns the Room
 * table keeps), read once by SyncEventDb's migration and then deleted.
 */
class LegacySyncEventDb {

    class Event(
        val type: Int, val timestamp: Long, val remoteAccountType: String?, val remoteAccountName: String?,
        val remoteAccountId: String?, val remotePath: String?, val localPath: String?, val fileSize: Long,
        val message: String?
    )

    companion object {
        private var db: SQLiteDatabase? = null

        private val dbFile: File
            get() = File(AppUtils.getExternalFilesDir(), "events.db")

        fun open() {
            // Nothing to migrate when no earlier version left its file.
            if (db == null && dbFile.exists()) {
                db = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY)
            }
        }

        /**
         * Rows come oldest first, by ascending timestamp.
         */
        fun queryEvents(): Cursor? = db?.query("SyncEvent", null, null, null, null, null, "timestamp")

        fun readEvent(cursor: Cursor): Event {
            // Columns are found by name, and a missing one throws IllegalArgumentException instead
            // of reading another column.
            fun text(name: String) = cursor.getString(cursor.getColumnIndexOrThrow(name))
            return Event(
                cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                text("remoteAccountType"), text("remoteAccountName"), text("remoteAccountId"),
                text("remotePath"), text("localPath"),
                cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")), text("message")
            )
        }

        fun close() {
            db?.close()
            // Clearing the handle lets a later open reopen the file.
            db = null
        }

        fun delete() {
            // deleteDatabase also removes the journal files beside the database, so close should
            // run first.
            SQLiteDatabase.deleteDatabase(dbFile)
        }
    }
}
