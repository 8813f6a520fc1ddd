/*
 * Keeps a log of sync events in a Room database whose file sits in the analytics log directory,
 * reached through a lazily built, synchronized singleton. Most log methods funnel into logEntry,
 * which splits an optional RemoteAccount into three columns and fills in a missing timestamp, then
 * into save, which inserts through the shared instance's DAO. When Room first creates the file,
 * its callback passes migrateEvents to SdkHolder.register, which copies legacy rows over and then
 * drops the legacy table.
 */
package com.cylenex.autosync.history

import androidx.room.Room
import androidx.room.RoomDatabase
import com.cylenex.autosync.sync.SyncPair
import com.cylenex.autosync.sync.remote.RemoteAccount
import com.cylenex.autosync.util.Analytics
import com.cylenex.autosync.util.AppContext
import com.cylenex.autosync.util.SdkHolder
import java.io.File
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class SyncEventDb : RoomDatabase() {
    abstract fun eventDao(): EventDao

    companion object {
        private var instance: SyncEventDb? = null

        @JvmStatic
        @Synchronized
        fun getDatabase(): SyncEventDb {
            // The instance is built on the first call only; @Synchronized stops two threads from
            // each building one.
            if (instance == null) {
                val dbFile = File(Analytics.logDir(), "SyncEvents.db")
                instance = Room.databaseBuilder(AppContext.getContext(), SyncEventDb::class.java, dbFile.path)
                    .addCallback(SyncEventDbCallback())
                    .build()
            }
            return instance!!
        }

        fun migrateInBackground() {
            SdkHolder.register { migrateEvents() }
        }

        /**
         * Copies the events of the legacy table into this database, then drops the legacy table.
         */
        private fun migrateEvents() {
            LegacyEventTable.open()
            val cursor = LegacyEventTable.query()
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val e = LegacyEventTable.readRow(cursor)
                        // The companion has no database receiver, so each legacy row is saved one
                        // at a time through getDatabase().
                        getDatabase().save(
                            SyncEvent(
                                type = e.type, time = e.time, accountType = e.accountType,
                                accountName = e.accountName, accountId = e.accountId,
                                pairName = e.pairName, path = e.path, size = e.size,
                                detail = e.detail
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            // The legacy table is dropped even when query returned null or no rows.
            LegacyEventTable.deleteTable()
            LegacyEventTable.closeTable()
        }

        class SyncEventDbCallback : RoomDatabase.Callback() {
            /**
             * Room calls onCreate only when it creates the database file, not on later opens, so
             * the migration is started only for a new file.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                migrateInBackground()
            }
        }
    }

    fun logEntry(
        account: RemoteAccount?,
        type: Int,
        pairName: String?,
        path: String?,
        size: Long,
        detail: String?,
        time: Long
    ) {
        val (accountType, accountName, accountId) = when (account) {
            null -> Triple(null, null, null)
            else -> Triple(account.accountType, account.accountName, account.accountId)
        }
        // A time of zero or less becomes the current clock, so logWithType's 0L stamps the event
        // with the current time.
        save(
            SyncEvent(
                type = type, time = if (time > 0L) time else System.currentTimeMillis(),
                accountType = accountType, accountName = accountName, accountId = accountId,
                pairName = pairName, path = path, size = size, detail = detail
            )
        )
    }

    fun logWithType(account: RemoteAccount?, type: Int, detail: String?) {
        // Always passes size -1 and a null pair name and path.
        logEntry(account, type, null, null, -1L, detail, 0L)
    }

    fun logInfo(detail: String?) = logWithType(null, 100, detail)

    fun logWarning(detail: String?) = logWithType(null, 101, detail)

    fun logMessage(detail: String?) = logWithType(null, 102, detail)

    /**
     * Shares type 102 with logMessage and differs only in carrying an account.
     */
    fun logRemote(account: RemoteAccount?, detail: String?) = logWithType(account, 102, detail)

    fun log(
        syncPair: SyncPair, type: Int, pairName: String?, path: String?, size: Long,
        detail: String?, time: Long = 0L
    ) {
        // The account is looked up from the pair's remoteAccountId, and time defaults to 0L,
        // meaning now.
        logEntry(RemoteAccount.getAccount(syncPair.remoteAccountId), type, pairName, path, size, detail, time)
    }

    fun logPair(syncPair: SyncPair, type: Int, pairName: String?, path: String?, size: Long, detail: String?) {
        log(syncPair, type, pairName, path, size, detail)
    }

    private fun save(event: SyncEvent) {
        getDatabase().eventDao().insert(event)
    }

    fun logEvent(type: Int, detail: String?, time: Long) {
        // Unlike logEntry, the time is stored as given with no default, and only type, time and
        // detail are set.
        save(SyncEvent(type = type, time = time, detail = detail))
    }

}
