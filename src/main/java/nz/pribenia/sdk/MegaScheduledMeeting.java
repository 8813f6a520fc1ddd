/*
 * Wraps one native scheduled meeting and reads its fields back through megaJNI getters, each given
 * the stored pointer. The public constructor owns its native object. createInstance and copy
 * return non-owning wrappers, or null when the native side yields pointer 0. Nested flags and
 * rules also come back as non-owning wrappers. The ownership flag decides whether delete, which
 * finalize also reaches, frees the native object.
 */
package nz.pribenia.sdk;

public class MegaScheduledMeeting {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MegaScheduledMeeting(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MegaScheduledMeeting() {
    this(megaJNI.new_MegaScheduledMeeting(), true);
  }

  /**
   * A null flags or rules argument goes through getCPtr and arrives as pointer 0. Each Java object
   * is passed alongside its pointer.
   */
  public static MegaScheduledMeeting createInstance(long chatid, long schedId, long parentSchedId, long organizerUserId, int cFlag, String timezone, long dtStart, long dtEnd, String title, String description, String attributes, long overrides, MegaScheduledFlags flags, MegaScheduledRules rules) {
    long cPtr = megaJNI.MegaScheduledMeeting_createInstance(chatid, schedId, parentSchedId, organizerUserId, cFlag, timezone, dtStart, dtEnd, title, description, attributes, overrides,  MegaScheduledFlags.getCPtr(flags), flags, MegaScheduledRules.getCPtr(rules), rules);
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  protected static long getCPtr(MegaScheduledMeeting obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers ownership to the caller. It throws if this wrapper does not own the object;
   * otherwise it returns the pointer and calls delete, which only zeroes the stored pointer
   * because the flag was cleared first. A null argument yields 0.
   */
  protected static long swigRelease(MegaScheduledMeeting obj) {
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

  public String attributes() {
      return megaJNI.MegaScheduledMeeting_attributes(swigCPtr, this);
   }

  public int cancelled() {
      return megaJNI.MegaScheduledMeeting_cancelled(swigCPtr, this);
  }

  public long chatid() {
      return megaJNI.MegaScheduledMeeting_chatid(swigCPtr, this);
  }

  MegaScheduledMeeting copy() {
    long cPtr = megaJNI.MegaScheduledMeeting_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledMeeting(cPtr, false);
  }

  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledMeeting(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String description() {
      return megaJNI.MegaScheduledMeeting_description(swigCPtr, this);
  }

  public long endDateTime() {
      return megaJNI.MegaScheduledMeeting_endDateTime(swigCPtr, this);
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The returned wrapper does not own its native object, so deleting it never frees anything.
   */
  public MegaScheduledFlags flags() {
    long cPtr = megaJNI.MegaScheduledMeeting_flags(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledFlags(cPtr, false);
  }

  public long organizerUserid() {
      return megaJNI.MegaScheduledMeeting_organizerUserid(swigCPtr, this);
  }

  public long overrides() {
      return megaJNI.MegaScheduledMeeting_overrides(swigCPtr, this);
  }

  public long parentSchedId() {
      return megaJNI.MegaScheduledMeeting_parentSchedId(swigCPtr, this);
  }

  /**
   * Uses the same non-owning wrap as flags and returns null when the native side gives 0.
   */
  public MegaScheduledRules rules() {
    long cPtr = megaJNI.MegaScheduledMeeting_rules(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public long schedId() {
      return megaJNI.MegaScheduledMeeting_schedId(swigCPtr, this);
  }

  public long startDateTime() {
      return megaJNI.MegaScheduledMeeting_startDateTime(swigCPtr, this);
  }

  public String timezone() {
      return megaJNI.MegaScheduledMeeting_timezone(swigCPtr, this);
   }

  public String title() {
      return megaJNI.MegaScheduledMeeting_title(swigCPtr, this);
   }

}
