/*
 * Builds ObjectAnimators that drive a property along the points of a Path.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

public abstract class PathAnimators {
    public static ObjectAnimator createPathAnimator(Object target, Property property, Path path) {
        return PathAnimatorFactory.create(target, property, path);
    }

    static abstract class PathAnimatorFactory {
        public static <T, V> ObjectAnimator create(T target, Property<T, V> property, Path path) {
            // With a null converter, the property must take the PointF values read from the path.
            return ObjectAnimator.ofObject(target, property, null, path);
        }
    }
}
