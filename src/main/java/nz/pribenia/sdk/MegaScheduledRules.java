/*
 * Wraps native recurrence rules for scheduled meetings: a frequency, an interval, an end time and
 * optional day lists. The six createInstance overloads each drop one more trailing argument and
 * call a separate native entry point, leaving the omitted values to the native side. Every
 * overload returns a non-owning wrapper, or null. The static validators check a frequency or an
 * interval without needing an instance. The getters return stored values, and the day lists and
 * the month-weekday map come back as non-owning wrappers.
 */
package nz.pribenia.sdk;

import androidx.tracing.cZ.rjpmiokTgeghE;

public class MegaScheduledRules {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Only the interval value 0 is named here, and it marks an invalid interval.
   */
  public static final int INTERVAL_INVALID = 0;

  /**
   * Frequency codes run from 0 to 2, with -1 for an invalid frequency. Pass one of these to
   * createInstance or isValidFreq.
   */
  public static final int FREQ_DAILY = 0;
  public static final int FREQ_WEEKLY = 1;
  public static final int FREQ_MONTHLY = 2;
  public static final int FREQ_INVALID = -1;

  protected MegaScheduledRules(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MegaScheduledRules() {
    this(megaJNI.new_MegaScheduledRules(), true);
  }

  /**
   * Each list or map goes through getCPtr, so a null one arrives natively as pointer 0 beside the
   * Java reference. For example, createInstance(FREQ_WEEKLY, 2, until, null, days, null) passes 0,
   * the pointer of days, and 0.
   */
  public static MegaScheduledRules createInstance(int freq, int interval, long until , MegaIntegerList byMonthDay, MegaIntegerList byWeekDay, MegaIntegerMap byMonthWeekDay) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_0(freq, interval, until, MegaIntegerList.getCPtr(byMonthDay), byMonthDay, MegaIntegerList.getCPtr(byWeekDay), byWeekDay, MegaIntegerMap.getCPtr(byMonthWeekDay), byMonthWeekDay);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until , MegaIntegerList byMonthDay, MegaIntegerList byWeekDay) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_1(freq, interval, until, MegaIntegerList.getCPtr(byMonthDay), byMonthDay, MegaIntegerList.getCPtr(byWeekDay), byWeekDay);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until , MegaIntegerList byMonthDay) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_2(freq, interval, until, MegaIntegerList.getCPtr(byMonthDay), byMonthDay);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval, long until) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_3(freq, interval, until);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq, int interval) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_4(freq, interval);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  public static MegaScheduledRules createInstance(int freq) {
    long cPtr = megaJNI.MegaScheduledRules_createInstance__SWIG_5(freq);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  protected static long getCPtr(MegaScheduledRules obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership to the caller and throws if this wrapper never owned the object. delete then
   * only zeroes the stored pointer.
   */
  protected static long swigRelease(MegaScheduledRules obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException(rjpmiokTgeghE.eTuKNoPEuuJvjaT);
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public static boolean isValidFreq(int freq) {
    return megaJNI.MegaScheduledRules_isValidFreq(freq);
  }

  public static boolean isValidInterval(int interval) {
    return megaJNI.MegaScheduledRules_isValidInterval(interval);
  }

  /**
   * The returned list wrapper is non-owning, so deleting it frees nothing. It is null when the
   * native call returns pointer 0.
   */
  public MegaIntegerList byMonthDay() {
    long cPtr = megaJNI.MegaScheduledRules_byMonthDay(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaIntegerList(cPtr, false);
  }

  public MegaIntegerMap byMonthWeekDay() {
    long cPtr = megaJNI.MegaScheduledRules_byMonthWeekDay(swigCPtr, this);
      return (cPtr == 0) ? null : new MegaIntegerMap(cPtr, false);
  }

  public MegaIntegerList byWeekDay() {
    long cPtr = megaJNI.MegaScheduledRules_byWeekDay(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaIntegerList(cPtr, false);
  }

  MegaScheduledRules copy() {
    long cPtr = megaJNI.MegaScheduledRules_copy(swigCPtr, this);
    return (cPtr == 0) ? null : new MegaScheduledRules(cPtr, false);
  }

  /**
   * Repeated calls do nothing, because the flag is cleared before the native delete and the
   * pointer is zeroed after it.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        megaJNI.delete_MegaScheduledRules(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int freq() {
      return megaJNI.MegaScheduledRules_freq(swigCPtr, this);
  }

  public int interval() {
      return megaJNI.MegaScheduledRules_interval(swigCPtr, this);
  }

  public long until() {
      return megaJNI.MegaScheduledRules_until(swigCPtr, this);
  }
}
