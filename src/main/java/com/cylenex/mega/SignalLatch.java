/*
 * One-shot latch: signal sets a flag and wakes all waiters, and the flag is never cleared, so
 * later calls to await and awaitMillis return at once.
 */
package com.cylenex.mega;

class SignalLatch {
    private final Object signalLock = new Object();
    private boolean signaled;

    void signal() {
        synchronized (signalLock) {
            signaled = true;
            signalLock.notifyAll();
        }
    }

    void await() {
        // A zero timeout makes Object.wait block until notified.
        awaitMillis(0);
    }

    void awaitMillis(long timeoutMillis) {
        synchronized (signalLock) {
            if (signaled) {
                return;
            }
            try {
                signalLock.wait(timeoutMillis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
