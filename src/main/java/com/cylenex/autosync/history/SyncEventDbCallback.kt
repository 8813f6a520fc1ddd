package com.cylenex.autosync.history

import androidx.room.RoomDatabase

import app.core.SqlDatabase

/**
 * Room callback of the sync event database, forwarded to [SyncEventDb].
 */
class SyncEventDbCallback : RoomDatabase.b() {

    /**
     * Each callback call is forwarded without the database handle.
     */
    override fun a(db: SqlDatabase) {
        SyncEventDb.handleDatabaseCallback()
    }
}
