/*
 * Tracks one back gesture at a time for a view and exposes motion values, taken from the view's
 * theme, for animating it. The constructor reads an easing interpolator and three durations from
 * the theme and falls back to built-in values when the theme has none. The gesture methods share
 * currentBackEvent: start stores the first event, update swaps in each newer one, and finish or
 * cancel clear it. Each of these returns the event that was held. Calls made out of order only log
 * a warning, and the method then returns null.
 */
package app.core;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import androidx.activity.BackEventCompat;
import com.google.android.material.motion.MotionUtils;

public abstract class BackGestureHelper {
    public BackEventCompat currentBackEvent;
    public final TimeInterpolator interpolator;
    public final int longDuration;
    public final int mediumDuration;
    public final int shortDuration;
    public final View view;

    public BackGestureHelper(View view) {
        this.view = view;
        Context context = view.getContext();
        // The cubic Bézier (0,0,0,1) is used only when the theme does not supply the easing
        // attribute.
        this.interpolator = MotionUtils.resolveThemeInterpolator(context, MotionAttrs.easing, InterpolatorCompat.createCubicBezier(0.0f, 0.0f, 0.0f, 1.0f));
        // The fallbacks are 300, 150 and 100 milliseconds for long, medium and short when the
        // theme gives no value.
        this.longDuration = MotionUtils.resolveThemeDuration(context, MotionAttrs.durationLong, 300);
        this.mediumDuration = MotionUtils.resolveThemeDuration(context, MotionAttrs.durationMedium, 150);
        this.shortDuration = MotionUtils.resolveThemeDuration(context, MotionAttrs.durationShort, 100);
    }

    /**
     * Maps linear gesture progress in the range 0 to 1 through the themed curve.
     */
    public float interpolate(float f) {
        return this.interpolator.getInterpolation(f);
    }

    protected BackEventCompat cancelBackProgress2() {
        if (this.currentBackEvent == null) {
            android.util.Log.w("MaterialBackHelper", "Must call startBackProgress() and updateBackProgress() before cancelBackProgress()");
        }
        BackEventCompat backEvent = this.currentBackEvent;
        this.currentBackEvent = null;
        return backEvent;
    }

    public BackEventCompat finishBackProgress() {
        BackEventCompat backEvent = this.currentBackEvent;
        this.currentBackEvent = null;
        return backEvent;
    }

    protected void startBackProgress2(BackEventCompat backEvent) {
        this.currentBackEvent = backEvent;
    }

    /**
     * Returns the event that was stored before, not the new one, so the caller gets both the old
     * and the new progress.
     */
    protected BackEventCompat updateBackProgress2(BackEventCompat backEvent) {
        if (this.currentBackEvent == null) {
            android.util.Log.w("MaterialBackHelper", "Must call startBackProgress() before updateBackProgress()");
        }
        BackEventCompat backEvent2 = this.currentBackEvent;
        this.currentBackEvent = backEvent;
        return backEvent2;
    }
}
