/*
 * Binds the folder pairs tab: a RecyclerView list and a placeholder view under a frame root,
 * looked up by id in that order. When one is missing, it throws an exception naming the first
 * missing id. setLifecycleOwner only keeps the owner in a field.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Views of the folder pairs tab.
 */
public final class FolderPairsFragmentBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView folderPairsList;
    public final View placeholder;

    private FolderPairsFragmentBinding(FrameLayout rootView, RecyclerView folderPairsList, View placeholder) {
        this.rootView = rootView;
        this.folderPairsList = folderPairsList;
        this.placeholder = placeholder;
    }

    private LifecycleOwner lifecycleOwner;

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public static FolderPairsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FolderPairsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaches by hand after inflating with attach false, so bind always receives the tab's
        // own root.
        View root = inflater.inflate(LayoutIds.folderPairsFragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FolderPairsFragmentBinding bind(View rootView) {
        // Holds the id being searched, so the error message can name it.
        int id = 0;
        missingId:
        {
            id = ViewIds.folderPairsList;
            RecyclerView folderPairsList = ViewBindings.findChildViewById(rootView, id);
            if (folderPairsList == null) {
                break missingId;
            }
            id = ViewIds.placeholder;
            View placeholder = ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }
            // Throws ClassCastException if the tab's root is not a FrameLayout.
            return new FolderPairsFragmentBinding((FrameLayout) rootView, folderPairsList, placeholder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
