/*
 * Implements MenuPresenter by forwarding menu events to the UU stored in navigationView, with no
 * menu logic of its own. initForMenu keeps the MenuBuilder and passes it on. updateMenuView calls
 * one of two view methods unless updates are suspended, and getId reports selectedId. State is
 * saved as a SavedState holding the view's selected item id and its badges, converted through
 * BadgeParcelUtils, and is restored from those same two values.
 */
package app.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Callbacks that do work use navigationView without a null check, so setNavigationView must run
 * before initForMenu, updateMenuView, onRestoreInstanceState or onSaveInstanceState is called.
 */
public class VU implements MenuPresenter {
    public MenuBuilder menu;
    public UU navigationView;
    public int selectedId;
    public boolean updateSuspended = false;

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setNavigationView(UU navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void setCallback(Callback cb) {
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        // root is ignored; the cast throws ClassCastException if the stored UU is not a MenuView.
        return (MenuView) this.navigationView;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public void updateMenuView(boolean cleared) {
        if (this.updateSuspended) return;

        // cleared chooses between the view's d() and m() calls; neither runs while updateSuspended
        // is true.
        if (cleared) {
            this.navigationView.d();
        } else {
            this.navigationView.m();
        }
    }

    @Override
    public boolean flagActionItems() {
        // Returns false, so this presenter flags no action items.
        return false;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // Returns false, leaving submenu selection unhandled here.
        return false;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        this.navigationView.b(menu);
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        // Reports selectedId, which stays 0 until setSelectedId is called.
        return this.selectedId;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable, including null, is ignored and nothing is restored.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            // The selected item is restored before the badges. These are the same two values onSaveInstanceState()
            // saves.
            this.navigationView.l(savedState.selectedItemId);
            // The saved badge states are passed to BadgeParcelUtils together with the view's
            // Context, and the resulting SparseArray is handed to the view.
            SparseArray badgeDrawables =
                    BadgeParcelUtils.createBadgeDrawables(
                            this.navigationView.getContext(), savedState.badgeStates);
            this.navigationView.k(badgeDrawables);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState();
        savedState.selectedItemId = this.navigationView.getSelectedItemId();
        savedState.badgeStates = BadgeParcelUtils.createParcelableStates(this.navigationView.getBadgeDrawables());
        return savedState;
    }

    /**
     * This flag only gates updateMenuView(). The other callbacks keep forwarding while it is set.
     */
    public void setUpdateSuspended(boolean isSuspended) {
        this.updateSuspended = isSuspended;
    }

    /**
     * The parcel holds an int selectedItemId followed by the badgeStates parcelable; the Parcel
     * constructor and writeToParcel must keep this order.
     */
    static class SavedState implements Parcelable {

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public int selectedItemId;

        public a10 badgeStates;

        public SavedState() {
        }

        public SavedState(Parcel parcel) {
            selectedItemId = parcel.readInt();
            // Uses SavedState's own class loader to load the nested badge-state parcelable.
            badgeStates =
                    parcel.readParcelable(getClass().getClassLoader());
        }

        @Override
        public int describeContents() {
            // Returns 0 because this state holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(selectedItemId);
            dest.writeParcelable(badgeStates, 0);
        }
    }
}
