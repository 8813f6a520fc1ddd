/*
 * Holds the views of the toolbar layout for data binding: the app bar, toolbar, one button and
 * five text views. inflate and inflateWithOwner create the binding from the layout through
 * ViewDataBinding, with no parent view and without attaching to one.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public abstract class ToolbarLayoutBinding extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final Button actionButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView statusView;
    public final TextView detailView;
    public final TextView footerView;
    public final MaterialToolbar toolbar;

    /**
     * Passes the binding component, root and local field count to ViewDataBinding and keeps each
     * view in its field.
     */
    public ToolbarLayoutBinding(Object bindingComponent, View root, int localFieldCount, AppBarLayout appBarLayout, Button button, TextView titleText, TextView subtitleText, TextView statusText, TextView detailText, TextView footerText, MaterialToolbar materialToolbar) {
        super(bindingComponent, root, localFieldCount);
        this.appBar = appBarLayout;
        this.actionButton = button;
        this.titleView = titleText;
        this.subtitleView = subtitleText;
        this.statusView = statusText;
        this.detailView = detailText;
        this.footerView = footerText;
        this.toolbar = materialToolbar;
    }

    public static ToolbarLayoutBinding inflate(LayoutInflater inflater) {
        // The default component's value is discarded; a null component is passed on instead.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return ToolbarLayoutBinding.inflateWithOwner(inflater, null);
    }

    public static ToolbarLayoutBinding inflateWithOwner(LayoutInflater inflater, Object component) {
        // The null parent and false attach flag leave the inflated root detached, for the caller
        // to add.
        return (ToolbarLayoutBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.toolbar_layout, null, false, component);
    }
}
