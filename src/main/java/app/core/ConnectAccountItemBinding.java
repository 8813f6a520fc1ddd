/*
 * A data-binding row for the connect account list. The binding library hands variables to
 * setVariable, which routes the item id to the subclass's setItem. secondaryView and nameView are
 * fixed at construction, and item is protected so subclasses keep the current value.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cylenex.autosync.settings.ConnectAccountActivity;

/**
 * Views of one row of the connect account list. Concrete subclasses implement setItem.
 */
public abstract class ConnectAccountItemBinding extends ViewDataBinding {
   public final View secondaryView;
   public final TextView nameView;
   protected ConnectAccountActivity.AccountItem item;

   public ConnectAccountItemBinding(Object bindingComponent, View root, int localFieldCount, View secondaryView, TextView nameView) {
      super(bindingComponent, root, localFieldCount);
      this.secondaryView = secondaryView;
      this.nameView = nameView;
   }

   public abstract void setItem(ConnectAccountActivity.AccountItem item);

   /**
    * 8 is the item variable, the id setItem reports to notifyPropertyChanged.
    */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      // Any other id returns false, reporting the variable as unknown to this binding; a value for
      // 8 that is not an AccountItem throws ClassCastException.
      if (variableId == 8) {
         setItem((ConnectAccountActivity.AccountItem) variable);
         return true;
      }
      return false;
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Always false, so no observed field change triggers a rebind here.
      return false;
   }
}
