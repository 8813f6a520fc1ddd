/*
 * Callback pair for font loading: success gets the typeface and a cache flag, failure gets an int
 * reason.
 */
package app.core;

import android.graphics.Typeface;

public abstract class TypefaceCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean fromCache);

    public abstract void onFontRetrievalFailed(int reason);
}
