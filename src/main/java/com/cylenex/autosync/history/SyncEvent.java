/*
 * Room entity for one sync history entry, stored in table SyncEvent with indexes on type and
 * timestamp, the columns the DAO filters and sorts by. Inserts bind its public fields, and rows
 * read back are built through the ten-argument constructor.
 */
package com.cylenex.autosync.history;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One row of table SyncEvent, as SyncEventDb_Impl creates it. A fileSize of -1 marks an event
 * with no file.
 */
@Entity(indices = {@Index("type"), @Index("timestamp")})
public class SyncEvent {
    // An id of 0 means the event is not stored yet: the insert turns 0 into NULL, so SQLite
    // assigns the next row id.
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int type;
    public long timestamp;
    public String remoteAccountType;
    public String remoteAccountName;
    public String remoteAccountId;
    public String remotePath;
    public String localPath;
    public long fileSize;
    public String message;

    public SyncEvent(long id, int type, long timestamp, String remoteAccountType, String remoteAccountName,
            String remoteAccountId, String remotePath, String localPath, long fileSize, String message) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.remoteAccountType = remoteAccountType;
        this.remoteAccountName = remoteAccountName;
        this.remoteAccountId = remoteAccountId;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.message = message;
    }

    /**
     * Default-argument form: bit n of mask set means parameter n takes its default (0 for id,
     * -1 for fileSize, null for the texts).
     */
    public SyncEvent(long id, int type, long timestamp, String remoteAccountType, String remoteAccountName,
            String remoteAccountId, String remotePath, String localPath, long fileSize, String message,
            int mask, DefaultConstructorMarker marker) {
        // With mask 257 (bits 1 and 256), id becomes 0 and fileSize becomes -1, while every other
        // argument is used as given.
        this((mask & 1) != 0 ? 0L : id, type, timestamp,
                (mask & 8) != 0 ? null : remoteAccountType,
                (mask & 16) != 0 ? null : remoteAccountName,
                (mask & 32) != 0 ? null : remoteAccountId,
                (mask & 64) != 0 ? null : remotePath,
                (mask & 128) != 0 ? null : localPath,
                (mask & 256) != 0 ? -1L : fileSize,
                (mask & 512) != 0 ? null : message);
    }
}
