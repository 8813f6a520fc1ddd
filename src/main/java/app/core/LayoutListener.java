/*
 * Callbacks for a ConstraintLayout solver pass: before layout, after each widget is measured, and
 * once the container's layout is done.
 */
package app.core;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

public interface LayoutListener {
    void onLayoutDone(androidx.constraintlayout.core.widgets.ConstraintWidgetContainer layout);

    void onPreLayout();

    void onWidgetMeasured(ConstraintWidget widget);
}
