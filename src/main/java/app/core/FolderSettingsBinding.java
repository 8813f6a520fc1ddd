/*
 * Data-binding class for a folder settings layout, exposing its toolbar, scroll view, texts,
 * folder list, cards and button as final fields. inflate and inflateWithBindingComponent load the
 * layout LayoutIds.folderSettings through ViewDataBinding.inflateInternal. Since this class is
 * abstract, the object they return is a concrete subclass that fills these fields through the
 * constructor.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.cylenex.autosync.util.ExpandedListView;

public abstract class FolderSettingsBinding extends androidx.databinding.ViewDataBinding {

    public final MaterialToolbar toolbar;
    public final AppBarLayout appBarLayout;
    public final NestedScrollView scrollView;
    public final TextView titleText;
    public final TextView summaryText;
    public final ExpandedListView folderList;
    public final MaterialCardView cardView;
    public final TextView statusText;
    public final Button actionButton;
    public final MaterialCardView infoCard;
    public final TextView emptyText;
    public final TextView footerText;


    /**
     * Arguments come in a different order from the field declarations, so callers must follow this
     * parameter list; the first three go to ViewDataBinding.
     */
    public FolderSettingsBinding(Object _bindingComponent, View _root, int n, AppBarLayout appBarLayout, TextView emptyText, NestedScrollView scrollView, TextView titleText, TextView summaryText, ExpandedListView folderList, MaterialCardView cardView, TextView statusText, Button actionButton, MaterialCardView infoCard, MaterialToolbar toolbar, TextView footerText) {
        super(_bindingComponent, _root, n);
        this.appBarLayout = appBarLayout;
        this.emptyText = emptyText;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.folderList = folderList;
        this.cardView = cardView;
        this.statusText = statusText;
        this.actionButton = actionButton;
        this.infoCard = infoCard;
        this.toolbar = toolbar;
        this.footerText = footerText;
    }

    public static FolderSettingsBinding inflate(LayoutInflater layoutInflater) {
        // The default component is fetched but discarded; null is what gets passed on as the
        // binding component.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return FolderSettingsBinding.inflateWithBindingComponent(layoutInflater, (Object)null);
    }

    public static FolderSettingsBinding inflateWithBindingComponent(LayoutInflater layoutInflater, Object object) {
        // With no parent and attachToParent false, the inflated root is not attached, so the
        // caller must add it to a view hierarchy.
        return (FolderSettingsBinding)androidx.databinding.ViewDataBinding.inflateInternal(layoutInflater, LayoutIds.folderSettings, null, false, object);
    }
}
