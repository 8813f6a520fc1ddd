/*
 * Paints dividers in onDraw, beneath the rows. Each divider spans the list width minus its
 * horizontal padding and is as tall as the drawable's intrinsic height.
 */
package app.core

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider drawable below each row of a vertical list; below the last row only when
 * dividerAfterLast is set.
 */
class DividerDecoration(private val divider: Drawable?, private val dividerAfterLast: Boolean) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        // Counts attached children, so the last row is the last visible one; with no children the
        // range is empty.
        val count = if (dividerAfterLast) parent.childCount else parent.childCount - 1
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val top = child.bottom + child.translationY.toInt()
            d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + d.intrinsicHeight)
            d.draw(c)
        }
    }
}
