package app.core;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTypefaceCompat extends TypefaceCompatBase {

    @Override
    protected Typeface createTypeface(Object fontFamily) {
        try {
            final Object array = Array.newInstance(fontFamilyClass, 1);
            Array.set(array, 0, fontFamily);
            return (Typeface) createFromFamiliesWithDefaultMethod.invoke(null, array, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Method findCreateMethod(Class<?> fontFamily) throws NoSuchMethodException {
        final Method m = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",
                Array.newInstance(fontFamily, 1).getClass(), String.class,
                int.class, int.class);
        m.setAccessible(true);
        return m;
    }
}
