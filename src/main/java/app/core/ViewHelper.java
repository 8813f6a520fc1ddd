/*
 * Static helpers that show or hide views and apply tinted drawables loaded from resource ids; for
 * compound drawables, a theme color stands in when no tint is given.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewHelper {

    public static final ViewHelper INSTANCE = new ViewHelper();

    public static final void setVisible(View view, boolean z) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Hidden views use GONE rather than INVISIBLE, so they also give up their layout space.
        view.setVisibility(z ? 0 : 8);
    }

    public static final void setTintedImage(ImageView imageView, int i, int i2) {
        Intrinsics.checkNotNullParameter(imageView, "view");
        Drawable drawableB = AppCompatResources.getDrawable(imageView.getContext(), i);
        // Throws if the resource id does not resolve to a drawable.
        Intrinsics.checkNotNull(drawableB);
        Drawable drawableR = DrawableCompat.wrap(drawableB);
        // A zero color leaves the drawable untinted; mutate keeps the tint from spreading to other
        // uses of the same resource drawable.
        if (i2 != 0) {
            DrawableCompat.setTint(drawableR.mutate(), i2);
        }
        imageView.setImageDrawable(drawableR);
    }

    public static final void setTintedCompoundDrawables(TextView textView, int i, int i2) {
        Intrinsics.checkNotNullParameter(textView, "view");
        Drawable drawableB = AppCompatResources.getDrawable(textView.getContext(), i);
        Intrinsics.checkNotNull(drawableB);
        Drawable drawableR = DrawableCompat.wrap(drawableB);
        // Here zero means use the theme color instead, and the result goes in the start slot with
        // the other three compound drawables cleared.
        if (i2 == 0) {
            ViewHelper viewHelper = INSTANCE;
            Context context = textView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            i2 = viewHelper.resolveThemeColor(context);
        }
        DrawableCompat.setTint(drawableR.mutate(), i2);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableR, (Drawable) null, (Drawable) null, (Drawable) null);
    }

    public static final int resolveThemeColor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        TypedValue typedValue = new TypedValue();
        // If the theme lacks the attribute, typedValue.data keeps its initial value of 0.
        context.getTheme().resolveAttribute(ThemeAttrs.attrIdC, typedValue, true);
        return typedValue.data;
    }
}
