// Stand-in for FingerLock's com.aitorvs.android.fingerlock.FingerLockResultCallback (FingerLock is not
// served by a registry): what the screen using FingerLock hears back.
package com.aitorvs.android.fingerlock;

public interface FingerLockResultCallback {
    /** errorType is one of FingerLock's FINGERPRINT_* states; e is never null. */
    void onFingerLockError(int errorType, Exception e);

    void onFingerLockAuthenticationSucceeded();

    /** Fingerprint unlock can be used: the screen may call start(). */
    void onFingerLockReady();

    /** invalidKey is true when the key was invalidated (fingerprints changed) and no scan runs. */
    void onFingerLockScanning(boolean invalidKey);
}
