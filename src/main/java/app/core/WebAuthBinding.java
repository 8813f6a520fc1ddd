/*
 * Holds the toolbar and web view of the sign-in layout, found once by id. inflate builds the
 * layout without attaching it, attaches it only when asked, and then calls bind on the inflated
 * root, which must be a CoordinatorLayout. bind checks the views in order and throws with the
 * resource name of the first missing one.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of the web sign-in screen.
 */
public final class WebAuthBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final MaterialToolbar toolbar;
    public final WebView webView;

    private WebAuthBinding(CoordinatorLayout rootView, MaterialToolbar toolbar, WebView webView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static WebAuthBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout params from the layout file are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    public static WebAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachment off and added by hand, so bind receives the inflated root and
        // not the parent.
        View root = inflater.inflate(LayoutIds.webAuth, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebAuthBinding bind(View rootView) {
        int id = 0;
        missingId:
        {
            id = ViewIds.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = ViewIds.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the root is not a CoordinatorLayout.
            return new WebAuthBinding((CoordinatorLayout) rootView, toolbar, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
