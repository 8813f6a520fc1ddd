/*
 * Draws a corner as one straight segment from (0, centerY*width) to the point sin(angle) and
 * cos(angle) times that length away, so both ends lie centerY*width from the origin.
 */
package app.core;

import androidx.annotation.NonNull;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class ArcPathRenderer extends CornerTreatment {

    public float lastAngle = -1f;

    @Override
    public void getCornerPath(@NonNull ShapePath path, float angle, float width, float centerY) {
        path.reset(0f, centerY * width, 180f, 180f - angle);
        final double x = Math.sin(Math.toRadians(angle)) * centerY * width;
        final double y = Math.sin(Math.toRadians(90f - angle)) * centerY * width;
        path.lineTo((float) x, (float) y);
    }
}
