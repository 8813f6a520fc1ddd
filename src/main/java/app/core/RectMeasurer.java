/*
 * Measures a rectangle and returns a single float value for it.
 */
package app.core;

import android.graphics.RectF;

public interface RectMeasurer {
    float measureRect(RectF rect);
}
