/*
 * View-data binding for the switch_row layout. It exposes the root LinearLayout, a label TextView
 * and a MaterialSwitch, and its static inflate methods return an instance for that layout.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.materialswitch.MaterialSwitch;

public abstract class SwitchRowBinding extends ViewDataBinding {

  public final TextView label;

  public final LinearLayout root;

  public final MaterialSwitch switchView;

  /**
   * Passes the binding component, root view and local field count to ViewDataBinding, then keeps
   * direct references to the three views.
   */
  public SwitchRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout root, TextView label, MaterialSwitch switchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.label = label;
    this.switchView = switchView;
  }

  /**
   * Delegates with a null binding component.
   */
  public static SwitchRowBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  public static SwitchRowBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // ViewDataBinding.inflateInternal inflates R.layout.switch_row, and its result is cast to this
    // type.
    return (SwitchRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.switch_row, root, attachToRoot, component);
  }
}
