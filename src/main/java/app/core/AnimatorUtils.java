/*
 * Pads an AnimatorSet to its longest child's end by adding an idle animator, then plays all of
 * them together.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

public abstract class AnimatorUtils {

    public static void playTogetherWithPadding(AnimatorSet animatorSet, List animators) {
        int size = animators.size();
        long totalDuration = 0L;
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) animators.get(i);
            // A child ends at start delay plus duration: delays 0 and 100 with durations 300 and
            // 150 end at 300 and 250, giving padding 300.
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
        }
        // An idle animator spanning the longest child keeps the set running that long
        Animator padding = ValueAnimator.ofInt(0, 0);
        padding.setDuration(totalDuration);
        // Alters the caller's list, which therefore must be mutable.
        animators.add(0, padding);
        animatorSet.playTogether(animators);
    }

}
