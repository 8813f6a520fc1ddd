/*
 * Keeps a per-sync-path SQLite cache of remote drive entries, root folder ids, change start-page
 * tokens for the main account and for each shared drive, and an account id. Companion.open builds
 * the database file name from the sync path and opens it through ensureOpen, which creates or
 * rebuilds the schema. Every other instance method reads the database field directly, so callers
 * must open the cache first and must not use it after close. Entries are found by lowercased
 * parent path plus lowercased name, or by remote id. Writes update a matching row first and insert
 * only when no row matched.
 */
package com.cylenex.drive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.sessions.settings.defaults.SettingsStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.core.AppUtils;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.core.FileLogger;
import app.core.FolderPairRegistry;

public final class RemoteEntryCache {

   /**
    * Static entry point: open creates and opens instances, and deleteCacheFiles removes a cache's
    * files from disk.
    */
   public static final Companion companion = new Companion(null);

   /**
    * The order is fixed: readEntry reads these columns by position 0 to 8, so inserting, removing
    * or reordering a name here shifts every value it builds.
    */
   private static final String[] COLUMNS = new String[] {"id", "name", "parentPath", "type", "ownedByMe", "serverModified", "size", "contentHash", "mimeType"};
   private final File cacheFile;
   /**
    * Null until ensureOpen runs and again after close; the query and write methods read it without
    * a null check.
    */
   private SQLiteDatabase database;

   private RemoteEntryCache(File cacheFile) {
      super();
      this.cacheFile = cacheFile;
   }

   /**
    * Public constructor taking a marker argument that it ignores; Companion.open calls it with
    * null.
    */
   public RemoteEntryCache(File cacheFile, DefaultConstructorMarker marker) {
      this(cacheFile);
   }

   /**
    * Static bridge that lets Companion.open call the private ensureOpen on a new instance.
    */
   public static final void openDatabase(RemoteEntryCache cache) {
      cache.ensureOpen();
   }

   /**
    * The indexes are created without "if not exists", so this runs only on a fresh file or right
    * after ensureOpen has dropped all four tables.
    */
   private final void createTables() {
      SQLiteDatabase db = this.database;
      // Meta is used as a single-row table: saveStartPageToken and saveAccountId update without a
      // where clause and insert only when no row exists.
      db.execSQL("create table if not exists Meta (_id integer primary key autoincrement, startPageToken text, accountId text);");
      db.execSQL("create table if not exists Roots (_id integer primary key autoincrement, createdAt integer not null, updatedAt integer not null, id text not null, rootPathLower text not null);");
      // At most one root id per lowercased path; saveRoot updates that row before it tries an
      // insert.
      db.execSQL("create unique index IndexRootsPathLower on Roots(rootPathLower);");
      db.execSQL("create table if not exists SharedDrives (_id integer primary key autoincrement, driveId text not null, name text not null, nameLower text not null, startPageToken text);");
      // type is 1 for folders and 0 otherwise; validChildren starts at 0 and is changed only by
      // setValidChildren and invalidateChildren.
      db.execSQL("create table if not exists RemoteEntries (_id integer primary key autoincrement, updatedAt integer, rootPathLower text not null, id text not null, name text not null, nameLower text not null, parentPath text not null, parentPathLower text not null, type integer, validChildren integer default 0, ownedByMe integer, serverModified integer, clientModified integer, size integer, contentHash text default null, mimeType text default null);");
      db.execSQL("create index IndexRemoteEntriesId on RemoteEntries(id);");
      // One row per lowercased parent and name, so path lookups return at most one row and
      // upsertEntry's update changes at most one.
      db.execSQL("create unique index IndexRemoteEntriesParentName on RemoteEntries(parentPathLower, nameLower);");
      db.execSQL("create index IndexRemoteEntriesParentType on RemoteEntries(parentPathLower, type);");
      db.execSQL("create index IndexRemoteEntriesRootPath on RemoteEntries(rootPathLower);");
   }

   // Column order follows COLUMNS.
   private final DriveEntry readEntry(Cursor cursor) {
      // Index 3 maps to the folder flag below: only type 1 gives a folder.
      String id = cursor.getString(0);
      String name = cursor.getString(1);
      String parentPath = cursor.getString(2);
      int type = cursor.getInt(3);
      // ownedByMe is stored as 0 or 1 by upsertEntry; any non-zero value reads as true.
      boolean ownedByMe = cursor.getInt(4) != 0;
      long serverModified = cursor.getLong(5);
      long size = cursor.getLong(6);
      String contentHash = cursor.getString(7);
      String mimeType = cursor.getString(8);
      DriveEntry.Builder builder = new DriveEntry.Builder().setId(id);
      DriveEntry.Builder namedBuilder = builder.setName(name);
      // Only serverModified becomes the modified time; clientModified is written by upsertEntry
      // but never read back.
      return namedBuilder.setParentPath(parentPath).setSize(size).setModifiedTime(serverModified).setMd5(contentHash).setOwnedByMe(ownedByMe).setMimeType(mimeType).setFolder(type == 1).build();
   }

   /**
    * Returns at once if an open handle is already held, so calling it twice does not reopen the
    * file.
    */
   private final void ensureOpen() {
      SQLiteDatabase current = this.database;
      if (current != null) {
         if (current.isOpen()) {
            return;
         }
      }

      // A missing file is only logged here; the open flags below create it.
      FileLogger.info("Opening {}", this.cacheFile.getPath());
      if (!this.cacheFile.exists()) {
         FileLogger.info("Remote entry cache {} doesn't exist, create one", this.cacheFile.getPath());
      }

      // CREATE_IF_NECESSARY | NO_LOCALIZED_COLLATORS
      SQLiteDatabase db = SQLiteDatabase.openDatabase(this.cacheFile.getPath(), (SQLiteDatabase.CursorFactory)null, 268435472);
      this.database = db;
      // Write-ahead logging puts extra files next to the database, and Companion.deleteCacheFiles
      // removes them by name prefix.
      db.enableWriteAheadLogging();
      // A version of 0 means the tables were never created. A lower non-zero version is rebuilt,
      // losing all cached data. An equal or higher version is left unchanged.
      int version = db.getVersion();
      if (version == 0) {
         this.createTables();
         db.setVersion(2005010);
      } else if (version < 2005010) {
         // Older schemas are discarded and rebuilt from scratch.
         FileLogger.info("Upgrading db {} to version {}", this.cacheFile.getPath(), 2005010);
         db.execSQL("drop table if exists Meta");
         db.execSQL("drop table if exists Roots");
         db.execSQL("drop table if exists RemoteEntries");
         db.execSQL("drop table if exists SharedDrives");
         this.createTables();
         db.setVersion(2005010);
      }

   }

   /**
    * Drops the reference even when the handle was already closed, so the next use of database
    * fails until the cache is opened again.
    */
   public final void close() {
      SQLiteDatabase db = this.database;
      if (db != null) {
         if (db.isOpen()) {
            db.close();
         }

         this.database = null;
      }

   }

   /**
    * Removes a path and everything below it. It first recurses into each child folder, which
    * clears their subtrees depth-first. It then deletes the direct children of path and finally
    * the row for path itself.
    */
   public final void deleteEntry(String path) {
      Locale locale = Locale.getDefault();
      String lowerPath = path.toLowerCase(locale);
      // Lists by the original path; listEntries lowercases it again, so case in path does not
      // change which rows match.
      for (DriveEntry entry : this.listEntries(path, false)) {
         if (entry.isFolder()) {
            this.deleteEntry(entry.getPath());
         }
      }

      Object[] childrenArgs = new Object[2];
      childrenArgs[0] = this.database.delete("RemoteEntries", "parentPathLower = ?", new String[]{lowerPath});
      childrenArgs[1] = lowerPath;
      FileLogger.debug("DELETE {} direct children of {}", childrenArgs);
      Object[] entryArgs = new Object[2];
      String[] selectionArgs = new String[2];
      // Splits the lowercased path, for example "/Docs/A.txt" into parent "/docs" and name
      // "a.txt", to match the parentPathLower and nameLower columns.
      File lowerFile = new File(lowerPath);
      selectionArgs[0] = lowerFile.getParent();
      selectionArgs[1] = lowerFile.getName();
      entryArgs[0] = this.database.delete("RemoteEntries", "parentPathLower = ? and nameLower = ?", selectionArgs);
      entryArgs[1] = lowerPath;
      FileLogger.debug("DELETE {} RemoteEntry {}", entryArgs);
   }

   /**
    * Looks up one entry by path. The root "/" is stored with an empty parent and an empty name, so
    * it is matched with two empty strings. Returns null when no row matches.
    */
   public final DriveEntry findEntry(String path) {
      String parentFolderPath;
      String fileName;
      if ("/".equals(path)) {
         parentFolderPath = "";
         fileName = "";
      } else {
         // For "/Docs/Report.pdf" this gives parent "/Docs" and name "Report.pdf"; both are
         // lowercased for the query.
         File file = new File(path);
         parentFolderPath = file.getParent();
         fileName = file.getName();
      }

      SQLiteDatabase db = this.database;
      String[] selectionArgs = new String[2];
      Locale locale = Locale.getDefault();
      selectionArgs[0] = parentFolderPath.toLowerCase(locale);
      Locale nameLocale = Locale.getDefault();
      selectionArgs[1] = fileName.toLowerCase(nameLocale);
      Cursor cursor = db.query("RemoteEntries", COLUMNS, "parentPathLower = ? and nameLower = ?", selectionArgs, null, null, null, null);

      DriveEntry entry;
      try {
         if (!cursor.moveToFirst()) {
            return null;
         }

         entry = this.readEntry(cursor);
         Object[] logArgs = new Object[]{entry.getName(), entry.getSize(), entry.getMd5(), new Date(entry.getModifiedTime()), entry.isFolder(), entry.getMimeType()};
         FileLogger.debug("==> {} size: {} md5: {} lastmod: {} folder: {} mimeType: {}", logArgs);
      } finally {
         // The cursor is closed on every path, including the early null return.
         cursor.close();
      }

      return entry;
   }

   /**
    * Returns the remote id saved by saveRoot for this root path, compared case-insensitively, or
    * null when none is stored.
    */
   public final String findRootId(String rootPath) {
      String[] selectionArgs = new String[1];
      Locale locale = Locale.getDefault();
      selectionArgs[0] = rootPath.toLowerCase(locale);
      SQLiteDatabase db = this.database;
      Cursor cursor = db.query("Roots", new String[]{"id"}, "rootPathLower = ?", selectionArgs, null, null, null, null);

      try {
         if (!cursor.moveToFirst()) {
            return null;
         }
         return cursor.getString(0);
      } finally {
         cursor.close();
      }
   }

   /**
    * A null sharedDrive reads the main account's token from the first Meta row. Otherwise the
    * token is read from the SharedDrives row matching both the drive id and the lowercased drive
    * name. Both paths return null when no row exists or the stored token is null.
    */
   public final String getStartPageToken(DriveEntry sharedDrive) {
      if (sharedDrive == null) {
         SQLiteDatabase db = this.database;
         Cursor cursor = db.query("Meta", new String[]{"startPageToken"}, null, null, null, null, null, null);

         try {
            if (cursor.moveToFirst()) {
               return cursor.getString(0);
            }
         } finally {
            cursor.close();
         }
      } else {
         SQLiteDatabase db = this.database;
         String[] columns = new String[]{"startPageToken"};
         String[] selectionArgs = new String[2];
         selectionArgs[0] = sharedDrive.getId();
         String driveName = sharedDrive.getName();
         Locale locale = Locale.getDefault();
         selectionArgs[1] = driveName.toLowerCase(locale);
         Cursor cursor = db.query("SharedDrives", columns, "driveId = ? and nameLower = ?", selectionArgs, null, null, null, null);

         try {
            if (cursor.moveToFirst()) {
               return cursor.getString(0);
            }
         } finally {
            cursor.close();
         }
      }

      return null;
   }

   /**
    * Clears the validChildren flag on every row with this remote id and refreshes updatedAt; it
    * logs only when at least one row changed.
    */
   public final void invalidateChildren(String parentId) {
      ContentValues values = new ContentValues();
      values.put("updatedAt", System.currentTimeMillis());
      values.put("validChildren", false);
      SQLiteDatabase db = this.database;
      int affectedRows = db.update("RemoteEntries", values, "id = ?", new String[]{parentId});
      if (affectedRows >= 1) {
         Object[] logArgs = new Object[]{parentId, affectedRows};
         FileLogger.debug(SettingsStrings.updateValidChildrenMessage, logArgs);
      }

   }

   /**
    * Only the first row with this id is read. Its whole subtree is removed by path, then its
    * parent folder's validChildren flag is cleared through invalidateChildren.
    */
   public final void removeEntryById(String fileId) {
      SQLiteDatabase db = this.database;
      Cursor cursor = db.query("RemoteEntries", COLUMNS, "id = ?", new String[]{fileId}, null, null, null, null);

      DriveEntry entry;
      try {
         entry = cursor.moveToFirst() ? this.readEntry(cursor) : null;
      } finally {
         cursor.close();
      }

      if (entry != null) {
         this.deleteEntry(entry.getPath());
         // Looked up after the delete; this is safe because deleteEntry removes only the entry and
         // rows below it, never its parent.
         DriveEntry parent = this.findEntry(entry.getParentFolder());
         if (parent != null) {
            String parentId = parent.getId();
            this.invalidateChildren(parentId);
         }
      }

   }

   /**
    * Returns false both when the flag is 0 and when no row exists for the path; "/" is looked up
    * as an empty parent and name, as in findEntry.
    */
   public final boolean hasValidChildren(String path) {
      String parentFolderPath;
      String fileName;
      if ("/".equals(path)) {
         parentFolderPath = "";
         fileName = "";
      } else {
         File file = new File(path);
         parentFolderPath = file.getParent();
         fileName = file.getName();
      }

      SQLiteDatabase db = this.database;
      String[] columns = new String[]{"validChildren"};
      String[] selectionArgs = new String[2];
      Locale locale = Locale.getDefault();
      selectionArgs[0] = parentFolderPath.toLowerCase(locale);
      Locale nameLocale = Locale.getDefault();
      selectionArgs[1] = fileName.toLowerCase(nameLocale);
      Cursor cursor = db.query("RemoteEntries", columns, "parentPathLower = ? and nameLower = ?", selectionArgs, null, null, null, null);

      try {
         if (!cursor.moveToFirst()) {
            return false;
         }

         return cursor.getInt(0) != 0;
      } finally {
         cursor.close();
      }
   }

   /**
    * Returns the direct children of folderPath, in whatever order the query yields them. When
    * foldersOnly is set, the query keeps only type 1 rows and the loop checks isFolder again.
    */
   public final List<DriveEntry> listEntries(String folderPath, boolean foldersOnly) {
      Locale locale = Locale.getDefault();
      String lowerFolderPath = folderPath.toLowerCase(locale);
      // An empty list, not null, is returned when the folder has no cached children.
      List<DriveEntry> entries = new ArrayList<>();
      Cursor cursor;
      if (foldersOnly) {
         SQLiteDatabase db = this.database;
         cursor = db.query("RemoteEntries", COLUMNS, "parentPathLower = ? and type = ?", new String[]{lowerFolderPath, Integer.toString(1)}, null, null, null, null);
      } else {
         SQLiteDatabase db = this.database;
         cursor = db.query("RemoteEntries", COLUMNS, "parentPathLower = ?", new String[]{lowerFolderPath}, null, null, null, null);
      }

      try {
         if (cursor.moveToFirst()) {
            do {
               DriveEntry entry = this.readEntry(cursor);
               if (!foldersOnly || entry.isFolder()) {
                  FileLogger.debug("==> {} size: {} md5: {} lastmod: {} folder: {} mimeType: {}", entry.getName(), entry.getSize(), entry.getMd5(), new Date(entry.getModifiedTime()), entry.isFolder(), entry.getMimeType());
                  entries.add(entry);
               }
            } while(cursor.moveToNext());
         }
      } finally {
         cursor.close();
      }

      return entries;
   }

   /**
    * Deletes every entry and root row whose lowercased root path is not among roots. Entries are
    * removed before the root rows, and both use the same placeholder list and arguments.
    */
   public final void deleteUnneededRoots(List<String> roots) {
      List<String> rootPathsLower = new ArrayList<>(roots.size());
      for (String rootPath : roots) {
         Locale locale = Locale.getDefault();
         String rootPathLower = rootPath.toLowerCase(locale);
         rootPathsLower.add(rootPathLower);
      }

      String[] selectionArgs = rootPathsLower.toArray(new String[0]);
      // Placeholder list "(?,?,...)" with one "?" per root
      StringBuilder sb = new StringBuilder(rootPathsLower.size() * 2 + 1);
      sb.append("(?");
      int count = rootPathsLower.size();
      for (int index = 1; index < count; index++) {
         sb.append(",?");
      }

      Object[] rootsLogArgs = new Object[1];
      Object[] entriesLogArgs = new Object[1];
      String inParams = sb.append(")").toString();
      SQLiteDatabase db = this.database;
      entriesLogArgs[0] = db.delete("RemoteEntries", "rootPathLower not in " + inParams, selectionArgs);
      FileLogger.info("DELETE {} unneeded RemoteEntries", entriesLogArgs);
      SQLiteDatabase rootsDb = this.database;
      rootsLogArgs[0] = rootsDb.delete("Roots", "rootPathLower not in " + inParams, selectionArgs);
      FileLogger.info("DELETE {} unneeded Roots", rootsLogArgs);
   }

   /**
    * Keeps only the drives whose names pass FolderPairRegistry.PathUtils.isValidName and deletes
    * every other SharedDrives row. The match is on the exact stored name, not on nameLower.
    */
   public final void deleteUnneededSharedDrives(Collection<String> driveNames) {
      List<String> keepNames = new ArrayList<>(driveNames.size());
      for (String name : driveNames) {
         if (FolderPairRegistry.PathUtils.isValidName(name)) {
            keepNames.add(name);
         }
      }

      String[] selectionArgs = keepNames.toArray(new String[0]);
      // Placeholder list "(?,?,...)" with one "?" per drive name
      StringBuilder sb = new StringBuilder(keepNames.size() * 2 + 1);
      sb.append("(?");
      int count = keepNames.size();
      for (int index = 1; index < count; index++) {
         sb.append(",?");
      }

      Object[] logArgs = new Object[1];
      String inParams = sb.append(")").toString();
      SQLiteDatabase db = this.database;
      // Only SharedDrives rows are removed here; entry rows under the removed drives are left for
      // deleteUnneededRoots.
      logArgs[0] = db.delete("SharedDrives", "name not in " + inParams, selectionArgs);
      FileLogger.info("DELETE {} unneeded SharedDrives", logArgs);
   }

   /**
    * Writes an entry keyed by its lowercased parent folder and name. It tries an update first and
    * inserts only when no row matched, which the unique parent and name index allows.
    * validChildren is not in the values, so an update keeps the flag already stored.
    */
   public final void upsertEntry(String rootPath, DriveEntry entry) {
      String[] selectionArgs = new String[2];
      String parentPath = entry.getParentFolder();
      String name = entry.getName();
      ContentValues values = new ContentValues();
      values.put("updatedAt", System.currentTimeMillis());
      Locale locale = Locale.getDefault();
      String rootPathLower = rootPath.toLowerCase(locale);
      values.put("rootPathLower", rootPathLower);
      values.put("id", entry.getId());
      values.put("name", name);
      Locale nameLocale = Locale.getDefault();
      String nameLower = name.toLowerCase(nameLocale);
      values.put("nameLower", nameLower);
      values.put("parentPath", parentPath);
      Locale parentLocale = Locale.getDefault();
      String parentPathLower = parentPath.toLowerCase(parentLocale);
      values.put("parentPathLower", parentPathLower);
      values.put("type", entry.isFolder() ? 1 : 0);
      values.put("ownedByMe", entry.isOwnedByMe() ? 1 : 0);
      values.put("serverModified", entry.getModifiedTime());
      // clientModified is set to the same server time as serverModified.
      values.put("clientModified", entry.getModifiedTime());
      values.put("size", entry.getSize());
      values.put("contentHash", entry.getMd5());
      values.put("mimeType", entry.getMimeType());
      SQLiteDatabase db = this.database;
      Locale parentArgLocale = Locale.getDefault();
      selectionArgs[0] = parentPath.toLowerCase(parentArgLocale);
      Locale nameArgLocale = Locale.getDefault();
      selectionArgs[1] = name.toLowerCase(nameArgLocale);
      // The update overwrites id, rootPathLower and the other columns, so an entry whose id
      // changed at the same path replaces the old row.
      int affectedRows = db.update("RemoteEntries", values, "parentPathLower = ? and nameLower = ?", selectionArgs);
      if (affectedRows >= 1) {
         FileLogger.debug("UPDATE {} ({})", entry.getPath(), affectedRows);
      } else {
         SQLiteDatabase insertDb = this.database;
         long rowId = insertDb.insert("RemoteEntries", null, values);
         if (rowId >= 0L) {
            FileLogger.debug("INSERT {}", entry.getPath());
         } else {
            FileLogger.error("Failed to INSERT {}", entry.getPath());
         }
      }

   }

   /**
    * Keeps one root id per lowercased path. createdAt is added only on insert, so updates keep the
    * first creation time and change only updatedAt and id.
    */
   public final void saveRoot(String rootPath, String rootId) {
      Locale locale = Locale.getDefault();
      String rootPathLower = rootPath.toLowerCase(locale);
      String[] whereArgs = new String[]{rootPathLower};
      long now = System.currentTimeMillis();
      ContentValues values = new ContentValues();
      values.put("updatedAt", now);
      values.put("id", rootId);
      values.put("rootPathLower", rootPathLower);
      SQLiteDatabase db = this.database;
      int affectedRows = db.update("Roots", values, "rootPathLower = ?", whereArgs);
      if (affectedRows > 0) {
         FileLogger.debug("UPDATE Root path: {}", rootPathLower);
      } else {
         values.put("createdAt", now);
         SQLiteDatabase insertDb = this.database;
         long rowId = insertDb.insert("Roots", null, values);
         if (rowId >= 0L) {
            FileLogger.debug("INSERT Root path: {}", rootPathLower);
         } else {
            FileLogger.error("Failed to INSERT Root path: {}", rootPathLower);
         }
      }

   }

   /**
    * A null sharedDrive stores the main account's token in the single Meta row. A shared drive's
    * token goes in the SharedDrives row matching its id and lowercased name. A null token is
    * written as SQL NULL, so getStartPageToken then returns null.
    */
   public final void saveStartPageToken(DriveEntry sharedDrive, String token) {
      ContentValues values = new ContentValues();
      if (sharedDrive == null) {
         if (token != null) {
            values.put("startPageToken", token);
         } else {
            values.putNull("startPageToken");
         }

         SQLiteDatabase db = this.database;
         // With no where clause this changes every Meta row, and an insert happens only when none
         // exists, which keeps Meta at one row.
         if (db.update("Meta", values, null, null) < 1) {
            SQLiteDatabase insertDb = this.database;
            long rowId = insertDb.insert("Meta", null, values);
            if (rowId < 0L) {
               FileLogger.error("Can't saveStartPageToken: {}", token);
            }
         }

      } else {
         values.put("driveId", sharedDrive.getId());
         values.put("name", sharedDrive.getName());
         String driveName = sharedDrive.getName();
         Locale locale = Locale.getDefault();
         String driveNameLower = driveName.toLowerCase(locale);
         values.put("nameLower", driveNameLower);
         if (token != null) {
            values.put("startPageToken", token);
         } else {
            values.putNull("startPageToken");
         }

         SQLiteDatabase db = this.database;
         String[] selectionArgs = new String[2];
         selectionArgs[0] = sharedDrive.getId();
         String argName = sharedDrive.getName();
         Locale argLocale = Locale.getDefault();
         selectionArgs[1] = argName.toLowerCase(argLocale);
         // The key is the id and the lowercased name, so a drive whose name changed gets a new
         // row, and the old row stays until deleteUnneededSharedDrives removes it.
         if (db.update("SharedDrives", values, "driveId = ? and nameLower = ?", selectionArgs) > 0) {
            FileLogger.debug("UPDATE SharedDrive name: {}, id: {}", sharedDrive.getName(), sharedDrive.getId());
         } else {
            SQLiteDatabase insertDb = this.database;
            long rowId = insertDb.insert("SharedDrives", null, values);
            if (rowId >= 0L) {
               FileLogger.debug("INSERT SharedDrive name: {}, id: {}", sharedDrive.getName(), sharedDrive.getId());
            } else {
               FileLogger.debug("Failed to INSERT SharedDrive name: {}, id: {}", sharedDrive.getName(), sharedDrive.getId());
            }
         }

      }
   }

   /**
    * Shares the Meta row with the main start-page token and changes only the accountId column, so
    * whichever of the two is saved first creates the row.
    */
   public final void saveAccountId(String accountId) {
      ContentValues values = new ContentValues();
      values.put("accountId", accountId);
      SQLiteDatabase db = this.database;
      if (db.update("Meta", values, null, null) < 1 && db.insert("Meta", null, values) < 0L) {
         FileLogger.error("Failed to set accountId: {}", accountId);
      }

   }

   /**
    * Marks the row for path as having valid children, with "/" matched as an empty parent and
    * name. It changes nothing when no row exists and logs that case as an error, so the entry
    * should be written by upsertEntry first.
    */
   public final void setValidChildren(String path) {
      String parentFolderPath;
      String fileName;
      if ("/".equals(path)) {
         parentFolderPath = "";
         fileName = "";
      } else {
         File toBeValidated = new File(path);
         parentFolderPath = toBeValidated.getParent();
         fileName = toBeValidated.getName();
      }

      ContentValues values = new ContentValues();
      values.put("updatedAt", System.currentTimeMillis());
      values.put("validChildren", true);
      SQLiteDatabase db = this.database;
      String[] selectionArgs = new String[2];
      Locale locale = Locale.getDefault();
      selectionArgs[0] = parentFolderPath.toLowerCase(locale);
      Locale nameLocale = Locale.getDefault();
      selectionArgs[1] = fileName.toLowerCase(nameLocale);
      int affectedRows = db.update("RemoteEntries", values, "parentPathLower = ? and nameLower = ?", selectionArgs);
      if (affectedRows >= 1) {
         FileLogger.debug("UPDATE validChildren => true {} ({})", path, affectedRows);
      } else {
         FileLogger.error("Failed setValidChildren (updated={}): {}", affectedRows, path);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Each sync path maps to its own database file, and the returned cache is already open.
       */
      public final RemoteEntryCache open(String syncPath) {
         File file = this.cacheFileFor(syncPath);
         RemoteEntryCache cache = new RemoteEntryCache(file, null);
         RemoteEntryCache.openDatabase(cache);
         return cache;
      }

      // Removes the cache database together with its companion files (journal, WAL, ...).
      public final void deleteCacheFiles(String syncPath) {
         File dbFile = this.cacheFileFor(syncPath);
         File parentDir = dbFile.getParentFile();
         String dbName = dbFile.getName();
         String[] dbFiles;
         if (parentDir != null) {
            // Picks every file in the cache directory whose name starts with the database file
            // name, so the main file and its suffixed companions are all removed.
            dbFiles = parentDir.list((dir, name) -> matchesDbName(dbName, dir, name));
         } else {
            dbFiles = null;
         }

         if (dbFiles != null) {
            Iterator iterator = ArrayIteratorKt.iterator(dbFiles);
            while (iterator.hasNext()) {
               String fileName = (String) iterator.next();
               File cacheFile = new File(parentDir, fileName);
               // A file that cannot be deleted is only logged; the loop carries on with the rest.
               if (cacheFile.delete()) {
                  FileLogger.info("Delete {}", cacheFile.getPath());
                  continue;
               }
               FileLogger.warn("Can't delete {}", cacheFile.getPath());
            }
         }

      }

      private static final boolean matchesDbName(String dbName, File dir, String name) {
         // Case-sensitive prefix test, because ignoreCase is false.
         return StringsKt.startsWith(name, dbName, false);
      }

      private final File cacheFileFor(String syncPath) {
         // Every character other than an ASCII letter or digit becomes "_". For example
         // "/sdcard/My Drive" becomes "_sdcard_My_Drive" and the file name
         // "remoteentrycache-_sdcard_My_Drive.db". Different paths can map to the same file, as "a
         // b" and "a/b" both do.
         String safeName = new Regex("[^a-zA-Z0-9]").replace(syncPath, "_");
         return new File(AppUtils.INSTANCE.getExternalCacheDir(), "remoteentrycache-" + safeName + ".db");
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
