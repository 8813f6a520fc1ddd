/*
 * Wraps a native list of scheduled meetings: insert and clear change it, and size, at and
 * getBySchedId read it. Elements come back as non-owning MegaScheduledMeeting wrappers, so
 * deleting one never frees the native element. The list itself is freed by delete only when this
 * wrapper owns it.
 */
package nz.pribenia.sdk;

public class MegaScheduledMeetingList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MegaScheduledMeetingList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MegaScheduledMeetingList() {
    this(megaJNI.new_MegaScheduledMeetingList(), true);
  }

  public static MegaScheduledMeetingList createInstance() {
    long cPtr = megaJNI.MegaScheduledMeetingList_createInstance();
    return (cPtr == 0) ? null : new MegaScheduledMeetingList(cPtr, false);
  }

  protected static long getCPtr(MegaScheduledMeetingList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledMeetingList obj) {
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

  /**
   * Returns null whenever the native call yields pointer 0, so callers must check the result
   * before using it.
   */
  public MegaScheduledMeeting at(long i) {
    long cPtr = megaJNI.MegaScheduledMeetingList_at(swigCPtr, this, i);
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  public void clear() {
      megaJNI.MegaScheduledMeetingList_clear(swigCPtr, this);
   }

  MegaScheduledMeetingList copy() {
    long cPtr = megaJNI.MegaScheduledMeetingList_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledMeetingList(cPtr, false);
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledMeetingList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public MegaScheduledMeeting getBySchedId(long schedId) {
    long cPtr = megaJNI.MegaScheduledMeetingList_getBySchedId(swigCPtr, this, schedId);
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  /**
   * Passes the meeting's pointer, or 0 for null. The ownership flag on obj is not changed here, so
   * if obj owned its native object, delete on it still frees that object.
   */
  public void insert(MegaScheduledMeeting obj){
      megaJNI.MegaScheduledMeetingList_insert(swigCPtr, this, MegaScheduledMeeting.getCPtr(obj), obj);
  }

  public long size() {
      return megaJNI.MegaScheduledMeetingList_size(swigCPtr, this);
  }

}
