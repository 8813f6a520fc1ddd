/*
 * Wraps a native search filter whose criteria are set and read through pairs of methods with the
 * same name. The setter overload forwards a value to one native entry, and the getter with no
 * arguments reads it back from another. Every criterion is held natively, not in Java fields.
 * There is no public constructor, so createInstance is the way in. It returns a non-owning
 * wrapper, so delete and finalize never free that native filter, and copy behaves the same way.
 */
package nz.pribenia.sdk;

public class MegaSearchFilter {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  /**
   * These are three distinct ints rather than a boolean, so a criterion can be switched off (0) or
   * restricted to either value.
   */
  public static final int BOOL_FILTER_DISABLED = 0;

  public static final int BOOL_FILTER_ONLY_TRUE = 1;

  public static final int BOOL_FILTER_ONLY_FALSE = 2;

  protected MegaSearchFilter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MegaSearchFilter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MegaSearchFilter obj) {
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
   * Both limits are set together in one call and read back separately by the two getters below.
   */
  public void byCreationTime(long lowerLimitTimestamp, long upperLimitTimestamp) {
    megaJNI.MegaSearchFilter_byCreationTime(swigCPtr, this, lowerLimitTimestamp, upperLimitTimestamp);
  }

  public long byCreationTimeLowerLimit() {
    return megaJNI.MegaSearchFilter_byCreationTimeLowerLimit(swigCPtr, this);
  }

  public long byCreationTimeUpperLimit() {
    return megaJNI.MegaSearchFilter_byCreationTimeUpperLimit(swigCPtr, this);
  }

  public String byName() {
    return megaJNI.MegaSearchFilter_byName__SWIG_1(swigCPtr, this);
  }

  public void byName(String name) {
    megaJNI.MegaSearchFilter_byName__SWIG_0(swigCPtr, this, name);
  }

  public String byDescription() {
    return megaJNI.MegaSearchFilter_byDescription__SWIG_1(swigCPtr, this);
  }

  public void byDescription(String description) {
    megaJNI.MegaSearchFilter_byDescription__SWIG_0(swigCPtr, this, description);
  }

  public String byTag() {
    return megaJNI.MegaSearchFilter_byTag__SWIG_1(swigCPtr, this);
  }

  public void byTag(String tag) {
    megaJNI.MegaSearchFilter_byTag__SWIG_0(swigCPtr, this, tag);
  }

  public void byModificationTime(long lowerLimitTimestamp, long upperLimitTimestamp) {
    megaJNI.MegaSearchFilter_byModificationTime(swigCPtr, this, lowerLimitTimestamp, upperLimitTimestamp);
  }

  public long byModificationTimeLowerLimit() {
    return megaJNI.MegaSearchFilter_byModificationTimeLowerLimit(swigCPtr, this);
  }

  public long byModificationTimeUpperLimit() {
    return megaJNI.MegaSearchFilter_byModificationTimeUpperLimit(swigCPtr, this);
  }

  /**
   * Reads back the int form. The two setters below call different native entries, one taking an
   * int state and one taking a boolean.
   */
  public int bySensitivity() {
    return megaJNI.MegaSearchFilter_bySensitivity__SWIG_2(swigCPtr, this);
  }

  public void bySensitivity(int sensitive) {
    megaJNI.MegaSearchFilter_bySensitivity__SWIG_1(swigCPtr, this, sensitive);
  }

  /**
   * The boolean overload: Java picks it for true or false arguments, and picks the int overload
   * for int values.
   */
  public void bySensitivity(boolean onlySensitive) {
    megaJNI.MegaSearchFilter_bySensitivity__SWIG_0(swigCPtr, this, onlySensitive);
  }

  public int byFavourite() {
    return megaJNI.MegaSearchFilter_byFavourite__SWIG_1(swigCPtr, this);
  }

  public void byFavourite(int favourites) {
    megaJNI.MegaSearchFilter_byFavourite__SWIG_0(swigCPtr, this, favourites);
  }

  public int byCategory() {
      return megaJNI.MegaSearchFilter_byCategory__SWIG_1(swigCPtr, this);
  }

  public void byCategory(int category) {
      megaJNI.MegaSearchFilter_byCategory__SWIG_0(swigCPtr, this, category);
  }

  public int byNodeType() {
      return megaJNI.MegaSearchFilter_byNodeType__SWIG_1(swigCPtr, this);
  }

  public void byNodeType(int type) {
      megaJNI.MegaSearchFilter_byNodeType__SWIG_0(swigCPtr, this, type);
  }

  public int byLocation() {
      return megaJNI.MegaSearchFilter_byLocation__SWIG_1(swigCPtr, this);
  }

  public void byLocation(int location) {
      megaJNI.MegaSearchFilter_byLocation__SWIG_0(swigCPtr, this, location);
  }

  public long byLocationHandle() {
      return megaJNI.MegaSearchFilter_byLocationHandle__SWIG_1(swigCPtr, this);
  }

  /**
   * The handle is set through its own native entry, separate from byLocation, so setting one does
   * not change the other from the Java side.
   */
  public void byLocationHandle(long handle) {
      megaJNI.MegaSearchFilter_byLocationHandle__SWIG_0(swigCPtr, this, handle);
  }

  public void useAndForTextQuery(boolean enable) {
      megaJNI.MegaSearchFilter_useAndForTextQuery__SWIG_0(swigCPtr, this, enable);
  }

  public boolean useAndForTextQuery() {
      return megaJNI.MegaSearchFilter_useAndForTextQuery__SWIG_1(swigCPtr, this);
  }

  /**
   * Like createInstance, it wraps the result without ownership, and it returns null if the native
   * copy gives pointer 0.
   */
  MegaSearchFilter copy() {
      long cPtr = megaJNI.MegaSearchFilter_copy(swigCPtr, this);
      return (cPtr == 0) ? null : new MegaSearchFilter(cPtr, false);
  }

  /**
   * Frees only for owning wrappers. Since the public factory makes none, only an instance built
   * through the protected constructor with true ever frees here.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaSearchFilter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Returns null when the native side gives pointer 0. Otherwise the caller gets a wrapper that
   * delete will not free.
   */
  public static MegaSearchFilter createInstance() {
    long cPtr = megaJNI.MegaSearchFilter_createInstance();
    return (cPtr == 0) ? null : new MegaSearchFilter(cPtr, false);
  }
}
