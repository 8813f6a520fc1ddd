/*
 * Navigation bar item view that supplies its own layout and default-margin resource ids to the
 * Material base class in place of that class's defaults.
 */
package app.core;

import android.content.Context;

import com.google.android.material.navigation.NavigationBarItemView;

public class ItemLayoutAdapter extends NavigationBarItemView {
    public ItemLayoutAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemDefaultMarginResId() {
        return DimenIds.item_default_margin;
    }

    @Override
    protected int getItemLayoutResId() {
        return LayoutIds.item_layout;
    }
}
