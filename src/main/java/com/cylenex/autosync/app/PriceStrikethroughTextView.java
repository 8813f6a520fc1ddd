/*
 * Text view that draws a thick rising diagonal line over its text to mark a price as struck out.
 * The constructor reads the line color from the theme attribute strikeColor, falling back to red,
 * and sets the stroke width in density-scaled pixels. onDraw draws the text first, then the line
 * on top.
 */
package com.cylenex.autosync.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;
import app.core.ThemeAttrs;

/**
 * A TextView that draws a diagonal strike-through line across its measured bounds, in a themed
 * color (red by default).
 */
public final class PriceStrikethroughTextView extends AppCompatTextView {

  private final Paint strikePaint = new Paint();

  public PriceStrikethroughTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public PriceStrikethroughTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Intrinsics.checkNotNullParameter(context, "context");
    // Index 0 of the TypedArray is strikeColor, the only attribute requested; the array is
    // recycled right after the read.
    TypedArray typedArray = context.obtainStyledAttributes(new int[]{ThemeAttrs.strikeColor});
    Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");
    int color = typedArray.getColor(0, Color.RED);
    typedArray.recycle();
    strikePaint.setColor(color);
    // The stroke is 6dp; for example, density 2.0 gives 12 px.
    strikePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 6);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Intrinsics.checkNotNullParameter(canvas, "canvas");
    super.onDraw(canvas);
    float width = getMeasuredWidth();
    float height = getMeasuredHeight();
    // Runs after super.onDraw so the line covers the text. For example, width 200 and height 100
    // give a line from (0,70) to (200,40), rising from left to right.
    canvas.drawLine(0f, height * 0.7f, width, height * 0.4f, strikePaint);
  }
}
