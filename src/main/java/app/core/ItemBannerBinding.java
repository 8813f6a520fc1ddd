/*
 * Data-binding class for a banner item layout. It holds direct references to two linear layouts,
 * the title and subtitle text views and an action button, plus a position variable whose setter
 * subclasses implement. The static inflate methods inflate LayoutIds.itemBanner through
 * ViewDataBinding.inflateInternal and cast the result.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemBannerBinding extends ViewDataBinding {
   public final Button actionButton;
   public final LinearLayout primaryLayout;
   public final LinearLayout secondaryLayout;
   public final TextView subtitleView;
   /**
    * position is a plain field here; because setPosition is abstract, storing the value and
    * rebinding are left to the concrete subclass.
    */
   public int position;
   public final TextView titleView;

   public ItemBannerBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout primaryLayout, LinearLayout secondaryLayout, TextView titleView, TextView subtitleView, Button actionButton) {
      super(bindingComponent, root, localFieldCount);
      this.primaryLayout = primaryLayout;
      this.secondaryLayout = secondaryLayout;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
      this.actionButton = actionButton;
   }

   public static ItemBannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      androidx.databinding.DataBindingUtil.getDefaultComponent();
      // Passes a null binding component to the four-argument overload.
      return inflate(inflater, parent, attachToParent, (Object)null);
   }

   public static ItemBannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
      // The cast assumes the binding generated for this layout is of this type; any other type
      // throws ClassCastException.
      return (ItemBannerBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.itemBanner, parent, attachToParent, bindingComponent);
   }

   public abstract void setPosition(int position);
}
