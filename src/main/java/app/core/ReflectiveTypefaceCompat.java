/*
 * Extends AndroidX's API 26 typeface helper to build a Typeface from one font family. It looks up
 * Typeface's four-parameter createFromFamiliesWithDefault reflectively, and then calls it with a
 * one-element family array, sans-serif as the fallback name, and -1 for the two int arguments. The
 * lookup override fixes the signature, and the create override must supply arguments that match
 * it.
 */
package app.core;

import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompatApi26Impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTypefaceCompat extends TypefaceCompatApi26Impl {

    @Override
    protected Typeface createFromFamiliesWithDefault(Object fontFamily) {
        try {
            // The array element type comes from the inherited mFontFamily class, so the array
            // matches the parameter type found by the lookup below.
            final Object array = Array.newInstance(mFontFamily, 1);
            Array.set(array, 0, fontFamily);
            // The receiver is null because the method is static.
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(null, array, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Access and invocation failures are rethrown unchecked, so callers get no null
            // Typeface back.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> fontFamily) throws NoSuchMethodException {
        final Method m = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",
                Array.newInstance(fontFamily, 1).getClass(), String.class,
                int.class, int.class);
        // setAccessible lets the invoke above succeed even if the method is not public.
        m.setAccessible(true);
        return m;
    }
}
