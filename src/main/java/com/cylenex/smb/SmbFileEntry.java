/*
 * Presents one SMB item as a RemoteFileInfo, backed by one of three sources: a FileAllInformation
 * with a separately given name, a directory-listing entry, or a share. The Companion factories
 * choose the source and reject null arguments, and each getter tests the source fields in a fixed
 * order. Shares sit under "/" and count as directories, with 0 as the time and -1 as the size.
 * forRoot is a share with an empty name, so its path is just "/".
 */
package com.cylenex.smb;

import androidx.constraintlayout.core.widgets.BH.GFsNwKqEm;

import com.hierynomus.msfscc.FileAttributes;

import java.io.File;

import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.protocol.commons.EnumWithValue;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.msfscc.fileinformation.FileDirectoryQueryableInformation;
import kotlin.jvm.internal.Intrinsics;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import app.core.RemoteFileInfo;

public final class SmbFileEntry extends RemoteFileInfo {
  public static final Companion Companion = new Companion(null);

  /**
   * Each constructor sets one of fileInfo, netShare and allInfo; name is filled only together with
   * allInfo, because the other sources carry their own names.
   */
  private String parentPath;
  private String name;
  private FileIdBothDirectoryInformation fileInfo;
  private NetShareInfo0 netShare;
  private FileAllInformation allInfo;

  private SmbFileEntry(String parentPath, String name, FileAllInformation allInfo) {
    this.parentPath = parentPath;
    this.name = name;
    this.allInfo = allInfo;
  }

  public SmbFileEntry(String parentPath, String name, FileAllInformation allInfo, DefaultConstructorMarker marker) {
    this(parentPath, name, allInfo);
  }

  private SmbFileEntry(String parentPath, FileIdBothDirectoryInformation fileInfo) {
    this.parentPath = parentPath;
    this.fileInfo = fileInfo;
  }

  public SmbFileEntry(String parentPath, FileIdBothDirectoryInformation fileInfo, DefaultConstructorMarker marker) {
    this(parentPath, fileInfo);
  }

  private SmbFileEntry(NetShareInfo0 netShare) {
    this.parentPath = "/";
    this.netShare = netShare;
    this.fileInfo = null;
  }

  public SmbFileEntry(NetShareInfo0 netShare, DefaultConstructorMarker marker) {
    this(netShare);
  }

  /**
   * Tries allInfo first, then fileInfo, then netShare; if none of them is set, checkNotNull
   * throws.
   */
  @Override public String getName() {
    String document;
    if (this.allInfo != null) {
      String name = this.name;
      Intrinsics.checkNotNull(name);
      return name;
    }
    FileDirectoryQueryableInformation fileInfoBase =  this.fileInfo;
    if (fileInfoBase != null) {
      Intrinsics.checkNotNull(fileInfoBase);
      document = fileInfoBase.getFileName();
    } else {
      NetShareInfo0 platformContext = this.netShare;
      Intrinsics.checkNotNull(platformContext);
      document = platformContext.getNetName();
    }
    Intrinsics.checkNotNull(document);
    return document;
  }

  /**
   * Returns the last-write time in epoch milliseconds, taken from the listing entry or from the
   * basic information of allInfo.
   */
  @Override public long getModifiedTime() {
    FileIdBothDirectoryInformation fileInfo = this.fileInfo;
    if (fileInfo != null) {
      Intrinsics.checkNotNull(fileInfo);
      return fileInfo.getLastWriteTime().toEpochMillis();
    }
    FileAllInformation allInfo = this.allInfo;
    if (allInfo != null) {
      Intrinsics.checkNotNull(allInfo);
      return allInfo.getBasicInformation().getLastWriteTime().toEpochMillis();
    }
    // Shares have no time source, so 0 is returned.
    return 0L;
  }

  @Override public String getParentFolder() {
    return this.parentPath;
  }

  /**
   * Joins parent and name with java.io.File, so parent "/docs" and name "a.txt" give
   * "/docs/a.txt". An empty name returns the parent unchanged, which is how the root entry maps to
   * "/".
   */
  @Override public String getPath() {
    if (getName().length() == 0) {
      return getParentFolder();
    }
    String path = new File(getParentFolder(), getName()).getPath();
    Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
    return path;
  }

  /**
   * The size is the end-of-file value from the listing entry or from the standard information of
   * allInfo.
   */
  @Override public long getSize() {
    FileIdBothDirectoryInformation fileInfo = this.fileInfo;
    if (fileInfo != null) {
      Intrinsics.checkNotNull(fileInfo);
      return fileInfo.getEndOfFile();
    }
    FileAllInformation allInfo = this.allInfo;
    if (allInfo != null) {
      Intrinsics.checkNotNull(allInfo);
      return allInfo.getStandardInformation().getEndOfFile();
    }
    // -1 when there is no size, which is the share case.
    return -1L;
  }

  /**
   * Shares count as directories without any check. Otherwise the FILE_ATTRIBUTE_DIRECTORY bit is
   * tested in the attributes, and with no source the attributes are 0, giving false.
   */
  @Override public boolean isDirectory() {
    long attributes;
    if (this.netShare != null) {
      return true;
    }
    FileIdBothDirectoryInformation fileInfo = this.fileInfo;
    if (fileInfo != null) {
      Intrinsics.checkNotNull(fileInfo);
      attributes = fileInfo.getFileAttributes();
    } else {
      FileAllInformation allInfo = this.allInfo;
      if (allInfo != null) {
        Intrinsics.checkNotNull(allInfo);
        attributes = allInfo.getBasicInformation().getFileAttributes();
      } else {
        attributes = 0L;
      }
    }
    return EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * For an item queried directly; its name is passed in because getName returns the stored name
     * only for this source.
     */
    public final SmbFileEntry fromAllInfo(String parentPath, String name, FileAllInformation allInfo) {
      Intrinsics.checkNotNullParameter(parentPath, "parentPath");
      Intrinsics.checkNotNullParameter(name, GFsNwKqEm.PYdWySYjO);
      Intrinsics.checkNotNullParameter(allInfo, "allInfo");
      return new SmbFileEntry(parentPath, name, allInfo, null);
    }

    /**
     * For an entry from a listing of parentPath; the name comes from the entry itself.
     */
    public final SmbFileEntry fromFileInfo(String parentPath, FileIdBothDirectoryInformation fileInfo) {
      Intrinsics.checkNotNullParameter(parentPath, "parentPath");
      Intrinsics.checkNotNullParameter(fileInfo, "fileInfo");
      return new SmbFileEntry(parentPath, fileInfo, null);
    }

    /**
     * Share entries always get "/" as their parent.
     */
    public final SmbFileEntry fromNetShare(NetShareInfo0 netShare) {
      Intrinsics.checkNotNullParameter(netShare, "netShare");
      return new SmbFileEntry(netShare, null);
    }

    /**
     * A share with an empty name, which gives name "", path "/" and a directory type.
     */
    public final SmbFileEntry forRoot() {
      return fromNetShare(new NetShareInfo0(""));
    }
  }
}
