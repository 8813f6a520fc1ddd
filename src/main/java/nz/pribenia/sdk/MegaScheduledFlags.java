/*
 * Wraps a native scheduled-meeting flag set behind a long pointer, and reads, imports, tests and
 * resets its value through megaJNI calls. Each instance records whether it owns the native object.
 * delete frees that object only when the instance owns it, and finalize calls delete when the
 * wrapper is collected.
 */
package nz.pribenia.sdk;

public class MegaScheduledFlags {
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native object. The public constructor sets it, while
   * createInstance and copy leave it false, so delete never frees those.
   */
  protected transient boolean swigCMemOwn;

  public static final int FLAGS_SEND_EMAILS = 0;
  public static final int FLAGS_SIZE = 1;

  protected MegaScheduledFlags(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MegaScheduledFlags() {
    this(megaJNI.new_MegaScheduledFlags(), true);
  }

  public static MegaScheduledFlags createInstance() {
    long cPtr = megaJNI.MegaScheduledFlags_createInstance();
    return (cPtr == 0) ? null : new MegaScheduledFlags(cPtr, false);
  }

  protected static long getCPtr(MegaScheduledFlags obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaScheduledFlags obj) {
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

  MegaScheduledFlags copy() {
    long cPtr = megaJNI.MegaScheduledFlags_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledFlags(cPtr, false);
  }

  /**
   * The flag is cleared before the native delete and the pointer is zeroed afterwards, so later
   * calls, including the one from finalize, do nothing.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledFlags(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public long getNumericValue() {
    return megaJNI.MegaScheduledFlags_getNumericValue(swigCPtr, this);
  }

  public void importFlagsValue(long value) {
    megaJNI.MegaScheduledFlags_importFlagsValue(swigCPtr, this, value);
  }

  public boolean isEmpty() {
    return megaJNI.MegaScheduledFlags_isEmpty(swigCPtr, this);
  }

  public void reset() {
    megaJNI.MegaScheduledFlags_reset(swigCPtr, this);
  }

}
