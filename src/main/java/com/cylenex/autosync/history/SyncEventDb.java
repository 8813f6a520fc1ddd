/*
 * Keeps a history of sync events in one Room database stored as SyncEvents.db under the app's
 * external files directory. Callers get the shared instance through getDatabase or getInstance,
 * then call one of the log or add methods. Every path ends in a SyncEvent built from an optional
 * remote account, paths, size and message, which insertWithRecovery inserts. If an insert throws
 * SQLiteException, the database file is closed, deleted and rebuilt, and the insert is tried once
 * more. When Room first creates the file, CreateCallback starts a background thread that copies
 * the events from LegacySyncEventDb and then deletes the legacy store.
 */
package com.cylenex.autosync.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylenex.autosync.sync.FolderPair;

import java.io.File;

import com.cylenex.autosync.util.AppContext;
import app.core.FileLogger;
import com.cylenex.autosync.history.LegacySyncEventDb;
import app.core.RemoteAccount;
import app.core.AppUtils;
import com.cylenex.autosync.history.SyncEvent;
import com.cylenex.autosync.history.SyncEventDao;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class SyncEventDb extends RoomDatabase {
    /**
     * Holds the lazy singleton logic: creation, deletion and legacy migration all go through this
     * one object, whose monitor guards the instance field in getOrCreateDatabase.
     */
    public static final com.cylenex.autosync.history.SyncEventDb.Companion companion = new Companion();
    
    /**
     * The open database that all callers share; it is null until getOrCreateDatabase first runs
     * and again after closeAndDelete, so the next call builds a fresh instance.
     */
    private static com.cylenex.autosync.history.SyncEventDb instance;
    
    public SyncEventDb() {
        super();
    }
    
    /**
     * Locks the class and then, inside getOrCreateDatabase, the companion, so concurrent first
     * calls build only one database.
     */
    public static final com.cylenex.autosync.history.SyncEventDb getDatabase() {
        SyncEventDb db;
        synchronized (SyncEventDb.class) {
            db = companion.getOrCreateDatabase();
        }
        return db;
    }
    
    // Default-argument bridge for log(): bit 0x40 of mask means no timestamp was given.
    public static void log$default(com.cylenex.autosync.history.SyncEventDb db,
    FolderPair pair, int type,
    java.lang.String localPath,
    java.lang.String remotePath, long fileSize,
    java.lang.String error, long timestamp, int mask, java.lang.Object marker) {
        // A non-null marker means a super call with defaults, which this bridge refuses.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        }
        // Example: addEvent(pair, ...) passes mask 64; 64 & 0x40 is 64, so the timestamp becomes 0
        // and the account overload later puts in the current time.
        db.log(pair, type, localPath, remotePath, fileSize, error, (mask & 0x40) != 0 ? 0L : timestamp);
    }
    
    /**
     * Always writes through the current singleton rather than this instance, so after a recovery
     * the retry lands in the rebuilt database.
     */
    private final void insertWithRecovery(SyncEvent record) {
        try {
            SyncEventDb.companion.getOrCreateDatabase().syncEventDao().insert(record);
        } catch (SQLiteException e) {
            // Recovery path: log and report the failure, drop the database file, then retry once
            // on a fresh one; a second SQLiteException reaches the caller. Rebuilding the file
            // also sets off the legacy migration through CreateCallback.
            FileLogger.info("Could not insert a new record to event DB", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            FileLogger.info("Event DB may be corrupted, recreate it and try again...");
            SyncEventDb.Companion dbCompanion = SyncEventDb.companion;
            dbCompanion.closeAndDelete();
            dbCompanion.getOrCreateDatabase().syncEventDao().insert(record);
        }
    }
    
    /**
     * These type helpers store only a message and an optional account, with null paths and file
     * size -1, timestamped at the moment of the call.
     */
    public final void logType102(java.lang.String message) {
        log(null, 102, message);
    }
    
    public final void logType102(RemoteAccount account, java.lang.String message) {
        log(account, 102, message);
    }
    
    public final void logType100(java.lang.String message) {
        log(null, 100, message);
    }
    
    public final void logType101(java.lang.String message) {
        log(null, 101, message);
    }
    
    /**
     * Unlike the account overload, the given timestamp is stored as is, without falling back to
     * the current time when it is 0.
     */
    public final void log(int type, java.lang.String message, long timestamp) {
        // mask 505 leaves id, account fields, paths and file size at their defaults
        insertWithRecovery(new SyncEvent(0, type, timestamp, null, null, null, null, null, 0L, message, 505, null));
    }
    
    public final void log(
    FolderPair pair, int type,
    java.lang.String localPath,
    java.lang.String remotePath, long fileSize,
    java.lang.String error) {
        // Mask 64 marks the timestamp as omitted, so the stored time is the moment of the call.
        log$default(this, pair, type, localPath, remotePath, fileSize, error, 0L, 64, null);
    }
    
    public final void log(
    FolderPair pair, int type,
    java.lang.String localPath,
    java.lang.String remotePath, long fileSize,
    java.lang.String error, long timestamp) {
        // The pair must be non-null. Its remote account is looked up by id, and if the lookup
        // gives null the event is stored without account fields.
        log(RemoteAccount.findById(pair.getRemoteAccountId()), type, localPath, remotePath, fileSize, error, timestamp);
    }
    
    public final void log(RemoteAccount account, int type, java.lang.String message) {
        // File size -1 and null paths mark an event with no file; timestamp 0 makes the next
        // overload use the current time.
        log(account, type, null, null, -1L, message, 0L);
    }
    
    public final void log(RemoteAccount account, int type,
    java.lang.String localPath,
    java.lang.String remotePath, long fileSize,
    java.lang.String message, long timestamp) {
        String accountType;
        String accountName;
        String accountId;
        // A null account leaves the three account columns null, which the table allows.
        if (account != null) {
            accountType = account.getAccountType();
            accountName = account.accountName;
            accountId = account.getAccountId();
        } else {
            accountType = null;
            accountName = null;
            accountId = null;
        }
        // Timestamps of 0 or below are replaced by System.currentTimeMillis(); for example 0
        // becomes now, while 5000 stays 5000.
        SyncEvent record = new SyncEvent(0, type, timestamp > 0L ? timestamp : System.currentTimeMillis(),
                accountType, accountName, accountId, remotePath, localPath, fileSize, message, 1, null);
        insertWithRecovery(record);
    }
    
    public abstract SyncEventDao syncEventDao();

    // The names the sync code and the Room callback use for the members above.
    public static SyncEventDb getInstance() { return getDatabase(); }

    /**
     * Starts the same background legacy migration that CreateCallback.onCreate starts.
     */
    public static void handleDatabaseCallback() { companion.onCreated(); }

    /**
     * Same mask rule as log$default: with bit 0x40 set, the given timestamp is ignored.
     */
    public static void addEvent$default(SyncEventDb db, FolderPair pair, int type, String localPath, String remotePath,
            long fileSize, String error, long timestamp, int mask, Object marker) {
        log$default(db, pair, type, localPath, remotePath, fileSize, error, timestamp, mask, marker);
    }

    public final void addEvent(FolderPair pair, int type, String localPath, String remotePath, long fileSize, String error) {
        log(pair, type, localPath, remotePath, fileSize, error);
    }

    public final void addEvent(int type, String message, long timestamp) { log(type, message, timestamp); }

    public final void addResult(RemoteAccount account, int type, String message) { log(account, type, message); }

    public final void addAccountEvent(RemoteAccount account, int type, String message) { log(account, type, message); }

    public final void addAccountMessage(RemoteAccount account, String message) { logType102(account, message); }

    public final void addMessage(String message) { logType102(message); }

    public final void addNote(String message) { logType100(message); }

    public final void addErrorMessage(String message) { logType101(message); }
    
    /**
     * Static accessors that let the Companion read and replace the instance field and reach the
     * private insert.
     */
    public static final com.cylenex.autosync.history.SyncEventDb access$getInstance$cp() {
        return instance;
    }
    
    public static final void access$insertWithRecovery(com.cylenex.autosync.history.SyncEventDb $this, SyncEvent record) {
        $this.insertWithRecovery(record);
    }
    
    public static final void access$setInstance$cp(com.cylenex.autosync.history.SyncEventDb p0) {
        instance = p0;
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        public static void access$migrateLegacyEvents() {
            migrateLegacyEvents();
        }
        
        // Moves every event of the legacy database into this one, then removes the legacy database.
        private static final void migrateLegacyEvents() {
            LegacySyncEventDb.Companion legacyDb = LegacySyncEventDb.Companion;
            legacyDb.open();
            Cursor cursor = legacyDb.queryEvents();
            // A null cursor, or one with no rows, skips the copy, but the legacy store is still
            // closed and deleted below.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        LegacySyncEventDb.Event event = LegacySyncEventDb.Companion.readEvent(cursor);
                        // Each legacy row keeps its type, timestamp, account fields, paths, size
                        // and message; only the id is passed as 0.
                        SyncEvent record = new SyncEvent(0, event.getType(), event.getTimestamp(),
                                event.getRemoteAccountType(), event.getRemoteAccountName(), event.getRemoteAccountId(),
                                event.getRemotePath(), event.getLocalPath(), event.getFileSize(), event.getMessage(), 1,
                                null);
                        // Goes through insertWithRecovery, so a corrupt new database is rebuilt
                        // during the copy. An exception that still escapes ends the thread before
                        // the legacy store is closed or deleted.
                        SyncEventDb.access$insertWithRecovery(SyncEventDb.companion.getOrCreateDatabase(), record);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            LegacySyncEventDb.Companion legacy = LegacySyncEventDb.Companion;
            legacy.close();
            legacy.delete();
        }
        
        public final com.cylenex.autosync.history.SyncEventDb getOrCreateDatabase() {
            SyncEventDb db;
            synchronized (this) {
                // Room.databaseBuilder only configures the database; the file is opened on first
                // use, which is when CreateCallback can fire.
                if (SyncEventDb.access$getInstance$cp() == null) {
                    SyncEventDb.access$setInstance$cp(Room.databaseBuilder(AppContext.get(), SyncEventDb.class, getDbFile().getPath())
                            .addCallback(new CreateCallback())
                            .build());
                }
                db = SyncEventDb.access$getInstance$cp();
            }
            return db;
        }
        
        public final void onCreated() {
            // Runs on its own thread because onCreate is called while the database is still being
            // opened, and the migration inserts go back through that same database. Errors thrown
            // on this thread are not caught here.
            new Thread(() -> migrateLegacyEvents()).start();
        }
        
        public final java.io.File getDbFile() {
            // Opening and deleting both use this path, so they always refer to the same file.
            return new File(AppUtils.INSTANCE.getExternalFilesDir(), "SyncEvents.db");
        }
        
        public final void closeAndDelete() {
            File file = getDbFile();
            // Close errors are only logged, and the instance is cleared either way so the next
            // getOrCreateDatabase builds a new one.
            RoomDatabase database = SyncEventDb.access$getInstance$cp();
            if (database != null) {
                try {
                    FileLogger.info("Closing {}", file.getPath());
                    if (database.isOpen()) {
                        database.close();
                    }
                } catch (Exception e) {
                    FileLogger.info("Could not close {}", file.getPath(), e);
                }
                SyncEventDb.access$setInstance$cp(null);
            }
            FileLogger.info("Deleting {}", file.getPath());
            // deleteDatabase also removes SQLite's side files such as the journal. A failure is
            // only logged, and the retry then reopens whatever file remains.
            if (!SQLiteDatabase.deleteDatabase(file)) {
                FileLogger.warn("Could not delete {}", file.getPath());
            }
        }
        
        public static final class CreateCallback extends androidx.room.RoomDatabase.Callback {
            
            CreateCallback() {
                super();
            }
            
            /**
             * Room calls onCreate only when the database file is first created, so the legacy copy
             * runs for a new file, including one rebuilt after recovery.
             */
            @java.lang.Override()
            public void onCreate(SupportSQLiteDatabase db) {
                SyncEventDb.companion.onCreated();
            }
        }
    }
}
