/*
 * Static helpers for a PopupWindow. Overlap-anchor and window-layout-type settings go through the
 * nested Api23Impl, while showing as a drop-down with gravity calls the window directly. None of
 * them checks the platform version; each call goes straight to the matching PopupWindow method.
 */
package app.core;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupWindowCompat {
   public static void setOverlapAnchor(PopupWindow window, boolean overlapAnchor) {
      Api23Impl.setOverlapAnchor(window, overlapAnchor);
   }

   public static void setWindowLayoutType(PopupWindow window, int layoutType) {
      Api23Impl.setWindowLayoutType(window, layoutType);
   }

   /**
    * The offsets shift the popup from its anchored position, and gravity sets its alignment
    * relative to the anchor.
    */
   public static void showAsDropDown(PopupWindow window, View anchor, int xOffset, int yOffset, int gravity) {
      window.showAsDropDown(anchor, xOffset, yOffset, gravity);
   }

   abstract static class Api23Impl {
      public static void setOverlapAnchor(PopupWindow window, boolean overlapAnchor) {
         window.setOverlapAnchor(overlapAnchor);
      }

      public static void setWindowLayoutType(PopupWindow window, int layoutType) {
         window.setWindowLayoutType(layoutType);
      }
   }
}
