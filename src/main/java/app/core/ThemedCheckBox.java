/*
 * Checkbox that can tint its box from Material theme colors. The constructor wraps the context in
 * a theme overlay, applies any explicit buttonTint attribute and reads whether theme colors are
 * wanted. When attached to a window with that flag set and no tint present, it builds a four-state
 * color list from the activated, foreground and background theme colors, caches it and installs
 * it. Turning the flag off removes the tint.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import androidx.core.widget.CompoundButtonCompat;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedCheckBox extends androidx.appcompat.widget.AppCompatCheckBox {
    /**
     * Material checkbox style used for the theme overlay and as the default style when the theme
     * attribute supplies none.
     */
    public static final int DEF_STYLE_RES;
    /**
     * Rows match the colors array by index: enabled checked, enabled unchecked, disabled checked,
     * disabled unchecked; a negative id means that state must be absent.
     */
    public static final int[][] STATE_COLORS;
    /**
     * Theme tint list, built on first need and reused after that, so later theme changes are not
     * picked up.
     */
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    static {
        DEF_STYLE_RES = com.google.android.material.R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
        STATE_COLORS = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked},
                {android.R.attr.state_enabled, -android.R.attr.state_checked},
                {-android.R.attr.state_enabled, android.R.attr.state_checked},
                {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    }

    public ThemedCheckBox(Context context, AttributeSet attributeSet) {
        // Takes the default style from the themedCheckBoxStyle theme attribute.
        this(context, attributeSet, MotionAttrs.themedCheckBoxStyle);
    }

    public ThemedCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, ThemedCheckBox.DEF_STYLE_RES), attributeSet, defStyleAttr);
        // Uses the overlay-wrapped context held by the view, not the argument, so attributes
        // resolve against the overlaid theme.
        context = this.getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, ResourceIds.ThemedCheckBox, defStyleAttr, ThemedCheckBox.DEF_STYLE_RES);
        // An explicit buttonTint takes priority, because onAttachedToWindow applies theme colors
        // only when no tint is set.
        if (typedArray.hasValue(ResourceIds.ThemedCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, typedArray, ResourceIds.ThemedCheckBox_buttonTint));
        }
        this.useMaterialThemeColors = typedArray.getBoolean(ResourceIds.ThemedCheckBox_useMaterialThemeColors, false);
        // The TypedArray must be recycled after use, so every value is read before this point.
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList != null) {
            return this.tintList;
        }
        // Colors come from this view's overlaid theme.
        int colorActivated = MaterialColors.getColor(this, MotionAttrs.colorActivated);
        int colorForeground = MaterialColors.getColor(this, MotionAttrs.colorForeground);
        int colorBackground = MaterialColors.getColor(this, MotionAttrs.colorBackground);
        int stateCount = ThemedCheckBox.STATE_COLORS.length;
        int[] colors = new int[stateCount];
        // Checked and enabled uses the activated color at full opacity; unchecked and enabled
        // layers the foreground at 0.54 over the background; both disabled states use 0.38.
        colors[0] = MaterialColors.layer(colorBackground, colorActivated, 1.0f);
        colors[1] = MaterialColors.layer(colorBackground, colorForeground, 0.54f);
        colors[2] = MaterialColors.layer(colorBackground, colorForeground, 0.38f);
        colors[3] = MaterialColors.layer(colorBackground, colorForeground, 0.38f);
        this.tintList = new ColorStateList(ThemedCheckBox.STATE_COLORS, colors);
        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applying the tint here, once attached, lets theme colors resolve while leaving a tint
        // set from XML or code in place.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
            return;
        }
        // Removes any tint, including one set from XML.
        CompoundButtonCompat.setButtonTintList(this, null);
    }
}
