/*
 * Declares storage operations on work records. It reads records, states and ids by id, name or
 * tag, and it changes state, run attempts, period counts, output and schedule times. It also
 * inserts, updates, deletes and prunes records. Many queries return a raw List, so the interface
 * fixes no element type and callers must cast.
 */
package app.core;

import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.List;

public interface WorkDao {
  int incrementRunAttemptCount(String id);

  int resetScheduledState();

  void setStopReason(String id, int reason);

  List getWorkStatusForName(String name);

  List getWorkStatusForIds(List ids);

  List getEligibleWorkForScheduling(int limit);

  int countPendingContentUriWork();

  void insertWorkSpec(WorkRecord workSpec);

  void delete(String id);

  void pruneFinishedWork();

  void incrementPeriodCount(String id);

  int markWorkSpecScheduled(String id, long startTime);

  List getWorkStatusForTag(String tag);

  /**
   * The only method returning a WorkObservable; every other read returns a value or list directly.
   */
  WorkObservable observeUnfinishedWork();

  List getRecentlyCompletedWork(long startingAt);

  List getAllEligibleWorkSpecsForScheduling(int limit);

  void resetNextScheduleTimeOverride(String id, int generation);

  int setState(WorkInfo.State state, String id);

  List getScheduledWork();

  void setOutput(String id, Data output);

  void setLastEnqueueTime(String id, long lastEnqueueTime);

  List getAllUnfinishedWork();

  List getRunningWork();

  List getUnfinishedWorkWithTag(String tag);

  void updateWorkSpec(WorkRecord workSpec);

  List getAllWorkSpecIds();

  WorkRecord.WorkInfoState getWorkInfoState(String id);

  WorkInfo.State getState(String id);

  WorkRecord getWorkSpec(String id);

  int resetRunAttemptCount(String id);

  List getInputsFromPrerequisites(String id);

  int setCancelledState(String id);

  List getWorkSpecIdAndStatesForName(String name);

  List getUnfinishedWorkWithName(String name);
}
