/*
 * Resolves dialog inset sizes from theme attributes and wraps a drawable with them. resolveInsets
 * reads four dimensions from the styled attributes, falling back to dimension resources for any
 * attribute the theme leaves unset, then maps start and end to left and right for the current
 * layout direction. createInsetDrawable applies the resulting Rect to a drawable.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.google.android.material.internal.ThemeEnforcement;

public abstract class InsetUtils {
   public static Rect resolveInsets(Context context, int defStyleAttr, int defStyleRes) {
      TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, null, StyleableIds.dialogInsets, defStyleAttr, defStyleRes);
      // Each side uses the themed value if present, else the matching dimension resource; for
      // example, an unset start inset takes DimenIds.dialogInsetStart.
      int insetLeft = a.getDimensionPixelSize(StyleableIds.dialogInsetsStart, context.getResources().getDimensionPixelSize(DimenIds.dialogInsetStart));
      int insetTop = a.getDimensionPixelSize(StyleableIds.dialogInsetsTop, context.getResources().getDimensionPixelSize(DimenIds.dialogInsetTop));
      int insetRight = a.getDimensionPixelSize(StyleableIds.dialogInsetsEnd, context.getResources().getDimensionPixelSize(DimenIds.dialogInsetEnd));
      int insetBottom = a.getDimensionPixelSize(StyleableIds.dialogInsetsBottom, context.getResources().getDimensionPixelSize(DimenIds.dialogInsetBottom));
      // Recycled only after all four reads, since the TypedArray must not be touched once
      // returned.
      a.recycle();
      // Start and end insets swap sides in right-to-left layouts
      int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
      // Direction 1 is Android's right-to-left value; for example, start 16 and end 24 become left
      // 24 and right 16.
      if (layoutDirection == 1) {
         int paddingStart = insetRight;
         insetRight = insetLeft;
         insetLeft = paddingStart;
      }

      return new Rect(insetLeft, insetTop, insetRight, insetBottom);
   }

   public static InsetDrawable createInsetDrawable(Drawable drawable, Rect rect) {
      return new InsetDrawable(drawable, rect.left, rect.top, rect.right, rect.bottom);
   }
}
