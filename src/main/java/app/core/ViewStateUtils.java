/*
 * Keeps a ViewState object on each view under a tag key, creating it the first time it is asked
 * for. resetViewTree resets the given view and every descendant, while resetChildren resets only
 * direct children. Because both go through getViewState, views that had no state get a fresh one,
 * which is then reset. setViewFlag stores a Boolean under a separate tag key that no method here
 * reads.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public abstract class ViewStateUtils {
    public static final int stateTagKey = TagIds.viewStateTag;
    public static final int flagTagKey = TagIds.viewFlagTag;

    public static final void resetViewTree(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        for (Iterator iterator = ViewKt.getAllViews(view).iterator(); iterator.hasNext();) {
            View v = (View) iterator.next();
            getViewState(v).reset();
        }
    }

    public static final void resetChildren(ViewGroup view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        for (Iterator iterator = ViewGroupKt.getChildren(view).iterator(); iterator.hasNext();) {
            View v = (View) iterator.next();
            getViewState(v).reset();
        }
    }

    public static final ViewState getViewState(View view) {
        final int tagKey = stateTagKey;
        // If some other object is stored under this key, the cast throws ClassCastException.
        ViewState state = (ViewState) view.getTag(tagKey);
        if (state == null) {
            state = new ViewState();
            // The new state is stored on the view, so later calls return this same instance.
            view.setTag(tagKey, state);
        }
        return state;
    }

    public static final void setViewFlag(View view, boolean flag) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The flag tag is distinct from the state tag, so setting it never replaces the stored
        // ViewState.
        view.setTag(flagTagKey, Boolean.valueOf(flag));
    }
}
