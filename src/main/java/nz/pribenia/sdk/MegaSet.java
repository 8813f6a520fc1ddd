/*
 * Wraps a native set and exposes its identity, name, cover, timestamps, type, owner, export state
 * and change tracking through read-only megaJNI getters. hasChanged takes one change code as a
 * long. Ownership decides freeing: the public constructor and copy both produce owning wrappers,
 * so delete or finalize frees their native objects.
 */
package nz.pribenia.sdk;

public class MegaSet {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * The change codes are distinct powers of two, so they can be OR-ed together: NAME|COVER is 2|4
   * = 6.
   */
  public static final int CHANGE_TYPE_NEW = 1;

  public static final int CHANGE_TYPE_NAME = 2;

  public static final int CHANGE_TYPE_COVER = 4;

  public static final int CHANGE_TYPE_EXPORT = 16;

  public static final int CHANGE_TYPE_REMOVED = 8;

  public static final int SET_TYPE_IGNORE = 0;

  public static final int SET_TYPE_ALBUM = 0;

  public static final int SET_TYPE_PLAYLIST = 1;

  public static final int SET_TYPE_INVALID = -1;

  protected MegaSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MegaSet() {
    this(megaJNI.new_MegaSet(), true);
  }

  protected static long getCPtr(MegaSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaSet obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public long cover() {
      return megaJNI.MegaSet_cover(swigCPtr, this);
  }

  public long cts() {
      return megaJNI.MegaSet_cts(swigCPtr, this);
  }

  /**
   * The copy is wrapped as owning, so delete or finalize on it frees the native copy. It returns
   * null if the copy pointer is 0.
   */
  MegaSet copy() {
      long cPtr = megaJNI.MegaSet_copy(swigCPtr, this);
      return (cPtr == 0) ? null : new MegaSet(cPtr, true);
  }

  /**
   * Only owning wrappers free the native object. Zeroing the pointer afterwards makes later calls
   * do nothing.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public long getChanges() {
      return megaJNI.MegaSet_getChanges(swigCPtr, this);
  }

  public boolean hasChanged(long changeType) {
      return megaJNI.MegaSet_hasChanged(swigCPtr, this, changeType);
  }

  public long id() {
      return megaJNI.MegaSet_id(swigCPtr, this);
  }

  public boolean isExported() {
      return megaJNI.MegaSet_isExported(swigCPtr, this);
  }

  public String name() {
      return megaJNI.MegaSet_name(swigCPtr, this);
  }

  public long publicId() {
      return megaJNI.MegaSet_publicId(swigCPtr, this);
  }

  public long ts() {
      return megaJNI.MegaSet_ts(swigCPtr, this);
  }

  public int type() {
      return megaJNI.MegaSet_type(swigCPtr, this);
  }

  public long user() {
      return megaJNI.MegaSet_user(swigCPtr, this);
  }

}
