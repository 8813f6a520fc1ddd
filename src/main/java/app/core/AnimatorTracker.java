package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Keeps animators registered together with state values, and the animator that is currently running.
 */
public final class AnimatorTracker {

    /**
     * The registered entries, in the order they were added.
     */
    public final ArrayList<AnimationEntry> pendingAnimators = new ArrayList<>();
    /** An entry slot, initially empty. */
    public AnimationEntry lastEntry = null;
    /** The animator currently running, or null. */
    public ValueAnimator runningAnimator = null;
    /** Clears {@link #runningAnimator} when that animator ends. */
    public final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Compares by identity, so an animator that ends after being replaced does not clear
            // the newer one.
            if (AnimatorTracker.this.runningAnimator == animation) {
                AnimatorTracker.this.runningAnimator = null;
            }
        }
    };

    /**
     * Pairs state values with an animator.
     */
    static class AnimationEntry {
        /**
         * The state values.
         */
        public final int[] values;
        /**
         * The animator for these values.
         */
        public final ValueAnimator animator;

        public AnimationEntry(int[] values, ValueAnimator animator) {
            this.values = values;
            this.animator = animator;
        }
    }

    public AnimatorTracker() {
    }

    /**
     * Registers an animator for the given state values.
     *
     * @param values   the state values.
     * @param animator the animator to register.
     */
    public void addAnimation(int[] values, ValueAnimator animator) {
        // The values array is stored as given, without copying.
        AnimationEntry animatorRunnablePair = new AnimationEntry(values, animator);
        // The shared listener clears runningAnimator when this animator ends. Entries are never
        // removed here, so the list keeps every registered animator.
        animator.addListener(this.animatorListener);
        this.pendingAnimators.add(animatorRunnablePair);
    }
}
