/*
 * Tints colors to suggest elevation. A color that matches the base color, ignoring alpha, gets the
 * surface color layered over it at an alpha that grows logarithmically with elevation, and then,
 * if set, the overlay color at a fixed low alpha. The Context constructor reads the enabled flag,
 * three colors and the screen density from theme attributes. overlayIfEnabled checks the flag and
 * the base-color match before compositeOverlay does the blending.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import androidx.core.graphics.ColorUtils;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
   /**
    * This is the alpha given to the overlay color: 255 × 0.02 ≈ 5.1, which rounds to 5.
    */
   public static final int scaleFactor = (int)Math.round((double)255.0F * (double)0.02F);
   public final int baseColor;
   public final boolean enabled;
   public final float displayDensity;
   public final int overlayColor;
   public final int surfaceColor;

   public ElevationOverlayProvider(Context context) {
      this(MaterialAttributes.resolveBoolean(context, AttrIds.overlayEnabled, false), MaterialColors.getColor(context, AttrIds.surfaceColor, 0), MaterialColors.getColor(context, AttrIds.overlayColor, 0), MaterialColors.getColor(context, AttrIds.baseColor, 0), context.getResources().getDisplayMetrics().density);
   }

   public ElevationOverlayProvider(boolean enabled, int surfaceColor, int overlayColor, int baseColor, float displayDensity) {
      this.enabled = enabled;
      this.surfaceColor = surfaceColor;
      this.overlayColor = overlayColor;
      this.baseColor = baseColor;
      this.displayDensity = displayDensity;
   }

   private boolean isSurfaceColor(int color) {
      boolean matches;
      // The color is forced opaque before the comparison, so a translucent color still matches.
      // baseColor itself must be opaque for any color to match.
      if (ColorUtils.setAlphaComponent(color, 255) == this.baseColor) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   public float overlayAlphaForElevation(float elevation) {
      float density = this.displayDensity;
      // Returns 0 when density or elevation is zero or negative, and caps the result at 1. For
      // example, density 2 and elevation 8 give log1p(4) ≈ 1.609, times 4.5 is 7.24, plus 2 is
      // 9.24, divided by 100 is about 0.092.
      return !(density <= 0.0F) && !(elevation <= 0.0F) ? Math.min((float)((2.0F + (float)Math.log1p((double)(elevation / density)) * 4.5F) / 100.0F), 1.0F) : 0.0F;
   }

   public int compositeOverlay(int color, float elevation) {
      float overlayAlpha = this.overlayAlphaForElevation(elevation);
      // The input's alpha is saved here and restored at the end, because the layering works on an
      // opaque copy.
      int alpha = Color.alpha(color);
      int layered = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.surfaceColor, overlayAlpha);
      int result = layered;
      if (overlayAlpha > 0.0F) {
         result = layered;
         // The overlay color is added only when the elevation yields a positive alpha and
         // overlayColor is not 0.
         if (this.overlayColor != 0) {
            result = MaterialColors.layer(layered, ColorUtils.setAlphaComponent(this.overlayColor, scaleFactor));
         }
      }

      return ColorUtils.setAlphaComponent(result, alpha);
   }

   public int overlayIfEnabled(int color, float elevation) {
      if (this.enabled && this.isSurfaceColor(color)) {
         color = this.compositeOverlay(color, elevation);
      }

      return color;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
