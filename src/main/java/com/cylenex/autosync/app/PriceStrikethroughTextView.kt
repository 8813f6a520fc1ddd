/*
 * A text view that draws a diagonal line over its text, using a colour read from a theme attribute
 * and a density-scaled stroke width.
 */
package com.cylenex.autosync.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.cylenex.autosync.R

class PriceStrikethroughTextView : AppCompatTextView {
    private val paint: Paint = Paint()

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        android.R.attr.textViewStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val attributeIds = intArrayOf(R.attr.bn_priceStrikethroughColor)
        val typedArray = context.obtainStyledAttributes(attributeIds)
        // The second argument is the fallback colour used when the theme does not set the
        // attribute.
        val color = typedArray.getColor(0, -0x10000)
        typedArray.recycle()
        paint.color = color
        // 6 dp in pixels; density 2 gives a 12 px line.
        paint.strokeWidth = getResources().getDisplayMetrics().density * 6
    }

    fun getStrikethroughPaint(): Paint {
        return paint
    }

    /**
     * The line is drawn after super.onDraw, so it lies over the text. For a measured height of 100
     * it runs from (0, 70) up to (width, 40).
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }
        val width = getMeasuredWidth().toFloat()
        val height = getMeasuredHeight().toFloat()
        val x0 = 0f
        val y0 = height * 0.7f
        val x1 = width
        val y1 = height * 0.4f
        canvas.drawLine(x0, y0, x1, y1, paint)
    }
}
