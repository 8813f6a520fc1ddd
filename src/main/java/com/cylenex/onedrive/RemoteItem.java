/*
 * Holds one remote drive entry's metadata for the sync core and exposes it through RemoteFileInfo
 * overrides and plain getters. The constructor is private, so instances come only from code in
 * this class. Builder collects values and copies them into a new RemoteItem through the static
 * setters. Factory maps a DriveItem into a Builder, then sets the download URL or site id directly
 * on the built item. Folder or file status is read from the type string, which the factory sets to
 * "folder", "file" or "unknown".
 */
package com.cylenex.onedrive;

import java.io.File;
import java.util.Date;

import app.core.DriveItem;
import app.core.DriveReference;
import app.core.FileHashes;
import app.core.FileTimestamps;
import app.core.ItemFileInfo;
import app.core.RemoteFileInfo;

public final class RemoteItem extends RemoteFileInfo {
   public static final RemoteItem.Factory factory = new RemoteItem.Factory();
   private String driveId;
   private String parentId;
   private String cTag;
   private boolean shared;
   /**
    * Size in bytes; the factory stores -1 when the drive item reports no size.
    */
   private long size;
   /**
    * Server last-modified time in epoch milliseconds, 0 when the factory finds none.
    */
   private long lastModified;
   /**
    * Client file system time in epoch milliseconds; 0 means unset, which makes getModifiedTime
    * fall back to lastModified.
    */
   private long fileSystemTime;
   private String type;
   private String itemId;
   private String hash;
   private String name;
   private String parentPath;
   /**
    * Set only by Factory.createFolder; neither the Builder nor the static setters touch it.
    */
   private String siteId;
   /**
    * Set only by Factory.fromItem, because the Builder has no slot for it.
    */
   private String downloadUrl;

   /**
    * Name and parent path start as empty strings rather than null, so getPath has two strings to
    * join.
    */
   private RemoteItem() {
      this.name = "";
      this.parentPath = "";
   }

   /**
    * The static setters are how Builder and Factory fill a new item; they are public, so any
    * caller can also change an item after it is built.
    */
   public static final void setItemId(RemoteItem remoteItem, String itemId) {
      remoteItem.itemId = itemId;
   }

   public static final void setHash(RemoteItem remoteItem, String hash) {
      remoteItem.hash = hash;
   }

   public static final void setFileSystemTime(RemoteItem remoteItem, long fileSystemTime) {
      remoteItem.fileSystemTime = fileSystemTime;
   }

   public static final void setParentId(RemoteItem remoteItem, String parentId) {
      remoteItem.parentId = parentId;
   }

   public static final void setName(RemoteItem remoteItem, String name) {
      remoteItem.name = name;
   }

   public static final void setCTag(RemoteItem remoteItem, String cTag) {
      remoteItem.cTag = cTag;
   }

   public static final void setParentPath(RemoteItem remoteItem, String parentPath) {
      remoteItem.parentPath = parentPath;
   }

   public static final void setLastModified(RemoteItem remoteItem, long lastModified) {
      remoteItem.lastModified = lastModified;
   }

   public static final void setShared(RemoteItem remoteItem, boolean shared) {
      remoteItem.shared = shared;
   }

   public static final void setDriveId(RemoteItem remoteItem, String driveId) {
      remoteItem.driveId = driveId;
   }

   public static final void setSize(RemoteItem remoteItem, long size) {
      remoteItem.size = size;
   }

   public static final void setType(RemoteItem remoteItem, String type) {
      remoteItem.type = type;
   }

   public final boolean isFile() {
      return "file".equals(this.type);
   }

   public final boolean isShared() {
      return this.shared;
   }

   // Prefers the file system timestamp and falls back to the server's last-modified time.
   @Override
   public long getModifiedTime() {
      long modified;
      // Example: with fileSystemTime 0 and lastModified 1000 the result is 1000; any positive
      // fileSystemTime wins over lastModified.
      if (this.fileSystemTime > 0L) {
         modified = this.fileSystemTime;
      } else {
         modified = this.lastModified;
      }

      return modified;
   }

   @Override
   public String getHash() {
      // Folders report no hash even if one was stored; files and unknown types return the stored
      // value, which may be null.
      return this.isDirectory() ? null : this.hash;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public String getPath() {
      // Joins parent path and name with the platform separator, so on Unix-like systems parent
      // "/docs" and name "a.txt" give "/docs/a.txt".
      String path = new File(this.parentPath, this.getName()).getPath();
      return path;
   }

   @Override
   public long getSize() {
      return this.size;
   }

   @Override
   public boolean isDirectory() {
      return "folder".equals(this.type);
   }

   @Override
   public boolean isVisible() {
      // Every remote item reports itself as not visible, whatever its type or flags.
      return false;
   }

   public final String getItemId() {
      return this.itemId;
   }

   public final String getParentId() {
      return this.parentId;
   }

   public final String getCTag() {
      return this.cTag;
   }

   public final String getDriveId() {
      return this.driveId;
   }

   /**
    * Same value as getItemId.
    */
   public final String getId() { return this.itemId; }
   public final String getSiteId() { return this.siteId; }
   public final String getDownloadUrl() { return this.downloadUrl; }
   /**
    * Unlike getModifiedTime, this returns only the file system time, which is 0 when it was never
    * set.
    */
   public final long getClientModified() { return this.fileSystemTime; }
   public final boolean isFolder() { return this.isDirectory(); }
   /**
    * Mirrors the shared flag, which the factory sets when the drive item wraps a remote item.
    */
   public final boolean isRemoteItem() { return this.shared; }
   /**
    * Only items of type "file" count as downloadable; folders and unknown types don't.
    */
   public final boolean isDownloadable() { return this.isFile(); }

   /**
    * Returns the stored parent path as is; it is not derived from parentId.
    */
   @Override
   public String getParentFolder() { return this.parentPath; }

   /**
    * Each build creates a new RemoteItem and copies the current values into it, so one builder can
    * produce several independent items, and later with-calls don't change items already built.
    */
   public static final class Builder {
      private String driveId;
      private String parentId;
      private String cTag;
      private boolean shared;
      private long size;
      private long lastModified;
      private long fileSystemTime;
      private String type;
      private String hash;
      private String itemId;
      private String name;
      private String parentPath;

      public Builder() {
         this.name = "";
         this.parentPath = "";
      }

      public final RemoteItem build() {
         RemoteItem item = new RemoteItem();
         RemoteItem.setDriveId(item, this.driveId);
         RemoteItem.setParentId(item, this.parentId);
         RemoteItem.setCTag(item, this.cTag);
         RemoteItem.setName(item, this.name);
         RemoteItem.setParentPath(item, this.parentPath);
         RemoteItem.setShared(item, this.shared);
         RemoteItem.setType(item, this.type);
         RemoteItem.setSize(item, this.size);
         RemoteItem.setLastModified(item, this.lastModified);
         RemoteItem.setFileSystemTime(item, this.fileSystemTime);
         RemoteItem.setHash(item, this.hash);
         RemoteItem.setItemId(item, this.itemId);
         return item;
      }

      public final RemoteItem.Builder withItemId(String itemId) {
         this.itemId = itemId;
         return this;
      }

      public final RemoteItem.Builder withHash(String hash) {
         this.hash = hash;
         return this;
      }

      public final RemoteItem.Builder withFileSystemTime(long fileSystemTime) {
         this.fileSystemTime = fileSystemTime;
         return this;
      }

      public final RemoteItem.Builder withParentId(String parentId) {
         this.parentId = parentId;
         return this;
      }

      public final RemoteItem.Builder withCTag(String cTag) {
         this.cTag = cTag;
         return this;
      }

      public final RemoteItem.Builder withName(String name) {
         this.name = name;
         return this;
      }

      public final RemoteItem.Builder withParentPath(String parentPath) {
         this.parentPath = parentPath;
         return this;
      }

      public final RemoteItem.Builder withLastModified(long lastModified) {
         this.lastModified = lastModified;
         return this;
      }

      public final RemoteItem.Builder withShared(boolean shared) {
         this.shared = shared;
         return this;
      }

      public final RemoteItem.Builder withDriveId(String driveId) {
         this.driveId = driveId;
         return this;
      }

      public final RemoteItem.Builder withSize(long size) {
         this.size = size;
         return this;
      }

      public final RemoteItem.Builder withType(String type) {
         this.type = type;
         return this;
      }
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * Maps one DriveItem under the given parent path. The secondary flag picks which of the two
       * hashes is kept.
       */
      public final RemoteItem fromItem(String parentPath, DriveItem item, boolean secondary) {
         // Shared items carry their actual data in the remote item
         DriveItem driveItem = item;
         if (item.getRemoteItem() != null) {
            driveItem = item.getRemoteItem();
         }

         ItemFileInfo file = driveItem.getFile();
         // Only file entries carry hashes, so a folder or a file without hashes ends up with a
         // null hash.
         FileHashes hashes = file != null ? file.getHashes() : null;
         String secondaryHash = hashes != null ? hashes.getSecondaryHash() : null;
         String primaryHash = hashes != null ? hashes.getPrimaryHash() : null;

         // When the inner item has no id, its fallback id is used instead.
         String itemId = driveItem.getId();
         if (itemId == null) {
            itemId = driveItem.getFallbackId();
         }

         // The name comes from the outer item even for shared entries, while the other fields come
         // from the inner remote item.
         String name = item.getName();
         DriveReference parentReference = driveItem.getParentReference();
         // A null parent path becomes "/". Folder is checked before file, so an item reporting
         // both counts as a folder, and one reporting neither is "unknown".
         RemoteItem.Builder builder = new RemoteItem.Builder()
               .withName(name == null ? "" : name)
               .withParentPath(parentPath == null ? "/" : parentPath)
               .withCTag(driveItem.getCTag())
               .withParentId(parentReference != null ? parentReference.getId() : null)
               .withType(driveItem.getFolder() != null ? "folder" : driveItem.getFile() != null ? "file" : "unknown")
               .withShared(item.getRemoteItem() != null);

         Long size = driveItem.getSize();
         // -1 marks an unknown size, distinct from a real empty file of size 0.
         builder = builder.withSize(size != null ? size : -1L);

         Date lastModified = driveItem.getLastModifiedDateTime();
         builder = builder.withLastModified(lastModified != null ? lastModified.getTime() : 0L);

         // Stays 0 when either the file system info or its timestamp is missing, which makes
         // getModifiedTime use lastModified.
         long fileSystemTime = 0L;
         FileTimestamps timestamps = driveItem.getFileSystemInfo();
         if (timestamps != null) {
            Date timestamp = timestamps.getTimestamp();
            if (timestamp != null) {
               fileSystemTime = timestamp.getTime();
            }
         }

         RemoteItem remoteItem = builder.withFileSystemTime(fileSystemTime)
               .withHash(secondary ? secondaryHash : primaryHash)
               .withItemId(itemId)
               .build();
         // Assigned straight to the field after build, because the Builder can't carry a download
         // URL.
         remoteItem.downloadUrl = driveItem.getDownloadUrl();
         return remoteItem;
      }

      public final RemoteItem fromSiteItem(RemoteItem site, DriveItem rootItem, boolean secondary) {
         // The drive's root is placed under the site's path and takes its drive's id, which
         // fromItem leaves null.
         RemoteItem item = this.fromItem(site.getPath(), rootItem, secondary);
         // The drive id comes from the root item's own parent reference, not from the inner remote
         // item, and is null when there is no parent reference. For example, a site made by
         // createFolder with name "Team" has path "/Team", so the root item's path is "/Team/"
         // plus the root's name.
         RemoteItem.setDriveId(item, rootItem.getParentReference() != null ? rootItem.getParentReference().getDriveId() : null);
         return item;
      }

      public final RemoteItem createFolder(String siteId, String name) {
         // A root-level site folder with no item id, drive id, parent id, cTag or hash; size and
         // both times stay 0.
         RemoteItem site = (new RemoteItem.Builder()).withParentPath("/").withName(name == null ? "" : name).withType("folder").build();
         // The site id is set directly, and only here, because the Builder has no site id slot.
         site.siteId = siteId;
         return site;
      }
   }
}
