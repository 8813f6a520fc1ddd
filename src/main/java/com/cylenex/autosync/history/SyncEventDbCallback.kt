package com.cylenex.autosync.history

import androidx.room.RoomDatabase

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room callback of the sync event database, forwarded to [SyncEventDb].
 */
class SyncEventDbCallback : RoomDatabase.Callback() {

    /**
     * Each callback call is forwarded without the database handle.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
        SyncEventDb.handleDatabaseCallback()
    }
}
