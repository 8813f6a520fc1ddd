/*
 * Defines an abstract contextual action mode. Subclasses supply the title, subtitle, menu,
 * inflater, custom view, focus flag, invalidate and finish behaviour, while the base only stores a
 * caller-owned tag and a title-optional flag. Each of the nested callback's four methods receives
 * the mode itself, so the callback can tell which mode called it.
 */
package app.core;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionModeBase {
   /**
    * Arbitrary caller data; nothing in this class reads it except getTag.
    */
   public Object tag;
   public boolean titleOptional;

   public abstract void finish();

   public abstract View getCustomView();

   public abstract Menu getMenu();

   public abstract MenuInflater getMenuInflater();

   public abstract CharSequence getSubtitle();

   public abstract CharSequence getTitle();

   public abstract boolean isUiFocusable();

   public abstract void setCustomView(View view);

   public abstract void setSubtitle(CharSequence subtitle);

   public abstract void setSubtitleRes(int resId);

   public abstract void setTitle(CharSequence title);

   public abstract void setTitleRes(int resId);

   public Object getTag() {
      return this.tag;
   }

   public boolean isTitleOptional() {
      return this.titleOptional;
   }

   public void setTag(Object tag) {
      this.tag = tag;
   }

   public void setTitleOptional(boolean titleOptional) {
      this.titleOptional = titleOptional;
   }

   public abstract void invalidate();

   public interface ActionModeCallback {
      boolean onActionItemClicked(ActionModeBase mode, MenuItem item);

      boolean onCreateActionMode(ActionModeBase mode, Menu menu);

      void onDestroyActionMode(ActionModeBase mode);

      boolean onPrepareActionMode(ActionModeBase mode, Menu menu);
   }
}
