package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

public abstract class ViewStateUtils {
    public static final int stateTagKey = TagIds.viewStateTag;
    public static final int flagTagKey = TagIds.viewFlagTag;

    public static final void resetViewTree(View view) {
        gJ.f(view, "<this>");
        for (Iterator iterator = ViewKt.a(view).iterator(); iterator.hasNext();) {
            View v = (View) iterator.next();
            getViewState(v).reset();
        }
    }

    public static final void resetChildren(ViewGroup view) {
        gJ.f(view, "<this>");
        for (Iterator iterator = ViewGroupKt.a(view).iterator(); iterator.hasNext();) {
            View v = (View) iterator.next();
            getViewState(v).reset();
        }
    }

    public static final ViewState getViewState(View view) {
        final int tagKey = stateTagKey;
        ViewState state = (ViewState) view.getTag(tagKey);
        if (state == null) {
            state = new ViewState();
            view.setTag(tagKey, state);
        }
        return state;
    }

    public static final void setViewFlag(View view, boolean flag) {
        gJ.f(view, "<this>");
        view.setTag(flagTagKey, Boolean.valueOf(flag));
    }
}
