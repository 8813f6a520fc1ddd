/*
 * Writes go through objects built once in the constructor: the insert adapter and two shared
 * delete statements. Each write runs in its own transaction, which commits only when the statement
 * returns without throwing. Reads acquire a RoomSQLiteQuery, bind its arguments and pass it to
 * pagingSource, which wraps it in a LimitOffsetDataSource and turns each page's cursor into
 * SyncEvent objects.
 */
package com.cylenex.autosync.history;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style implementation of SyncEventDao. Paging sources are LimitOffsetDataSource pages over
 * the query; a change to table SyncEvent invalidates them.
 */
public final class SyncEventDao_Impl implements SyncEventDao {
  private final RoomDatabase __db;

  /**
   * Binds a SyncEvent's fields to the insert's ten placeholders in column order.
   */
  private final EntityInsertionAdapter<SyncEvent> __insertionAdapterOfSyncEvent;

  /**
   * A shared statement is compiled once and handed out by acquire. Every use must end with
   * release, as the delete methods do in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public SyncEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncEvent = new EntityInsertionAdapter<SyncEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores id 0 as NULL, so SQLite picks the next row id. An id of 5 is
        // inserted as 5, and if that id already exists, OR ABORT fails the insert with a
        // constraint error.
        return "INSERT OR ABORT INTO `SyncEvent` (`id`,`type`,`timestamp`,`remoteAccountType`,`remoteAccountName`,`remoteAccountId`,`remotePath`,`localPath`,`fileSize`,`message`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncEvent value) {
        // Indexes start at 1 and follow the column list of createQuery.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.type);
        stmt.bindLong(3, value.timestamp);
        bindText(stmt, 4, value.remoteAccountType);
        bindText(stmt, 5, value.remoteAccountName);
        bindText(stmt, 6, value.remoteAccountId);
        bindText(stmt, 7, value.remotePath);
        bindText(stmt, 8, value.localPath);
        stmt.bindLong(9, value.fileSize);
        bindText(stmt, 10, value.message);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SyncEvent";
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SyncEvent WHERE timestamp < ?";
      }
    };
  }

  /**
   * Null texts go through bindNull because bindString does not accept null.
   */
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final SyncEvent event) {
    // Throws when called from inside a suspending Room transaction, so these blocking methods must
    // run outside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncEvent.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, for example after a constraint failure,
      // endTransaction rolls back and nothing is kept.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, whether it succeeded or failed, so the statement is
      // free for the next call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteOlderThan(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    // The shared statement is rebound on each call. With time 1000, a row stamped 999 is deleted
    // and one stamped 1000 stays.
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public PagingSource<Integer, SyncEvent> pagingSourceAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SyncEvent ORDER BY timestamp DESC, id DESC", 0);
    return pagingSource(_statement);
  }

  @Override
  public PagingSource<Integer, SyncEvent> pagingSourceExcluding(final int excludedUpload, final int excludedDownload) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SyncEvent WHERE type <> ? AND type <> ? ORDER BY timestamp DESC, id DESC", 2);
    // Bound in the order of the placeholders; with 713 and 733, both of those types are left out.
    _statement.bindLong(1, excludedUpload);
    _statement.bindLong(2, excludedDownload);
    return pagingSource(_statement);
  }

  private PagingSource<Integer, SyncEvent> pagingSource(final RoomSQLiteQuery _statement) {
    return new DataSource.Factory<Integer, SyncEvent>() {
      @Override
      public LimitOffsetDataSource<SyncEvent> create() {
        // false means page loads are not wrapped in a transaction; true with "SyncEvent" means
        // that table is watched from the start.
        return new LimitOffsetDataSource<SyncEvent>(__db, _statement, false, true, "SyncEvent") {
          @Override
          protected List<SyncEvent> convertRows(final Cursor cursor) {
            // Column indexes are looked up once per page, not once per row.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int _cursorIndexOfRemoteAccountType = CursorUtil.getColumnIndexOrThrow(cursor, "remoteAccountType");
            final int _cursorIndexOfRemoteAccountName = CursorUtil.getColumnIndexOrThrow(cursor, "remoteAccountName");
            final int _cursorIndexOfRemoteAccountId = CursorUtil.getColumnIndexOrThrow(cursor, "remoteAccountId");
            final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(cursor, "remotePath");
            final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final List<SyncEvent> _res = new ArrayList<SyncEvent>(cursor.getCount());
            while (cursor.moveToNext()) {
              _res.add(new SyncEvent(cursor.getLong(_cursorIndexOfId), cursor.getInt(_cursorIndexOfType),
                  cursor.getLong(_cursorIndexOfTimestamp), cursor.getString(_cursorIndexOfRemoteAccountType),
                  cursor.getString(_cursorIndexOfRemoteAccountName), cursor.getString(_cursorIndexOfRemoteAccountId),
                  cursor.getString(_cursorIndexOfRemotePath), cursor.getString(_cursorIndexOfLocalPath),
                  cursor.getLong(_cursorIndexOfFileSize), cursor.getString(_cursorIndexOfMessage)));
            }
            return _res;
          }
        };
      }
    }.asPagingSourceFactory().invoke();
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column is a number or text.
    return Collections.emptyList();
  }
}
