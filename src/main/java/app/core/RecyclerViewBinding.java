/*
 * Binds a layout whose root is itself a RecyclerView. Both root and list therefore refer to the
 * same view.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewBinding {

    public final RecyclerView root;public final RecyclerView list;

    public RecyclerViewBinding(RecyclerView root, RecyclerView list) {

        this.root = root;
        this.list = list;
    }


    /**
     * A null root throws NullPointerException, and a root that is not a RecyclerView throws
     * ClassCastException.
     */
    public static RecyclerViewBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        final RecyclerView view = (RecyclerView) rootView;
        return new RecyclerViewBinding(view, view);
    }


    public static RecyclerViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and added by hand, so bind always receives the
        // RecyclerView and never the parent.
        final View root = inflater.inflate(LayoutIds.recyclerList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RecyclerView getRoot() {
        return root;
    }
}
