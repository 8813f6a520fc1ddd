/*
 * Room queries over table SyncEvent. When timestamps tie, rows are ordered by id descending, so
 * the later insert comes first and the page order stays fixed.
 */
package com.cylenex.autosync.history;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

/**
 * Access to table SyncEvent; lists are newest first. Types 713 and 733 are files left out by a
 * folder pair's exclusions.
 */
@Dao
public interface SyncEventDao {
    @Insert
    void insert(SyncEvent event);

    @Query("DELETE FROM SyncEvent")
    void deleteAll();

    /**
     * The test is strictly less than, so an event stamped exactly at time is kept.
     */
    @Query("DELETE FROM SyncEvent WHERE timestamp < :time")
    void deleteOlderThan(long time);

    @Query("SELECT * FROM SyncEvent ORDER BY timestamp DESC, id DESC")
    PagingSource<Integer, SyncEvent> pagingSourceAll();

    @Query("SELECT * FROM SyncEvent WHERE type <> :excludedUpload AND type <> :excludedDownload ORDER BY timestamp DESC, id DESC")
    PagingSource<Integer, SyncEvent> pagingSourceExcluding(int excludedUpload, int excludedDownload);

    default PagingSource<Integer, SyncEvent> pagingSourceHideExclusions() {
        // A fixed pair of types, so callers need no type codes.
        return pagingSourceExcluding(713, 733);
    }
}
