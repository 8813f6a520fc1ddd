/*
 * Static factory for PathInterpolator instances, built either from two cubic-Bezier control points
 * or from a Path. Both methods forward to the nested Api21Impl with no runtime check of the
 * platform version.
 */
package app.core;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public abstract class InterpolatorCompat {
   /**
    * The curve runs from (0,0) to (1,1), with (x1,y1) and (x2,y2) as its two control points.
    */
   public static Interpolator createCubicBezier(float x1, float y1, float x2, float y2) {
      return Api21Impl.createCubicBezier(x1, y1, x2, y2);
   }

   public static Interpolator createPath(Path path) {
      return Api21Impl.createPath(path);
   }

   abstract static class Api21Impl {
      public static Interpolator createCubicBezier(float x1, float y1, float x2, float y2) {
         return new PathInterpolator(x1, y1, x2, y2);
      }

      public static Interpolator createPath(Path path) {
         return new PathInterpolator(path);
      }
   }
}
