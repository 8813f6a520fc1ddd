// Stand-in for FingerLock's com.aitorvs.android.fingerlock.FingerLockManager (FingerLock is not served
// by a registry): starts and stops a fingerprint scan.
package com.aitorvs.android.fingerlock;

public interface FingerLockManager {
    void start();

    void stop();

    /** Replaces an invalidated key with a new one that the current fingerprints unlock. */
    void recreateKey(FingerLockResultCallback listener);
}
