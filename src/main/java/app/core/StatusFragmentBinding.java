/*
 * Binds the status tab layout to typed fields. inflate inflates the layout and hands its root to
 * bind, which looks up each required child by id and throws as soon as one is missing. The root
 * itself is the scroll view, so rootView and scrollView hold the same object. Callers reach the
 * child views through the public fields and put getRoot on screen.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cylenex.autosync.status.AccountInfoView;
import com.cylenex.autosync.status.RecentChangesView;
import com.cylenex.autosync.status.SyncStatusView;
import com.google.android.gms.ads.AdView;

/**
 * Views of the status tab.
 */
public final class StatusFragmentBinding implements ViewBinding {
    private final NestedScrollView rootView;
    public final NestedScrollView scrollView;
    public final SyncStatusView folderPairsView;
    public final RecentChangesView recentChangesView;
    public final AccountInfoView accountInfoView;
    public final AdView adView;

    private StatusFragmentBinding(NestedScrollView rootView, NestedScrollView scrollView, SyncStatusView folderPairsView, RecentChangesView recentChangesView, AccountInfoView accountInfoView, AdView adView) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.folderPairsView = folderPairsView;
        this.recentChangesView = recentChangesView;
        this.accountInfoView = accountInfoView;
        this.adView = adView;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    public static StatusFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly. When attachToParent is true, the root is added
     * afterwards, so parent must be non-null in that case.
     */
    public static StatusFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.statusFragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StatusFragmentBinding bind(View rootView) {
        // Holds the id being looked up, so after a break it names the first missing view. Its
        // start value of 0 is never reported, because each lookup sets it first.
        int id = 0;
        missingId:
        {
            // The root view is the scroll view itself.
            NestedScrollView scrollView = (NestedScrollView) rootView;
            id = ViewIds.folderPairsView;
            SyncStatusView folderPairsView = ViewBindings.findChildViewById(rootView, id);
            if (folderPairsView == null) {
                break missingId;
            }
            id = ViewIds.recentChangesView;
            RecentChangesView recentChangesView = ViewBindings.findChildViewById(rootView, id);
            if (recentChangesView == null) {
                break missingId;
            }
            id = ViewIds.accountInfoView;
            AccountInfoView accountInfoView = ViewBindings.findChildViewById(rootView, id);
            if (accountInfoView == null) {
                break missingId;
            }
            id = ViewIds.adView;
            AdView adView = ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }
            return new StatusFragmentBinding((NestedScrollView) rootView, scrollView, folderPairsView, recentChangesView, accountInfoView, adView);
        }
        // Reached only through a break, when a required child was not found. The message carries
        // the full resource name of that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
