/*
 * Retrofit converter factory that picks a converter by declared type. A ResponseBody stays open or
 * is buffered and closed depending on a Marker2 annotation, Void and Unit responses close the body
 * and return no content, and Call request parameters pass through unchanged. Any other type
 * returns null so Retrofit asks the next factory. Each converter is a stateless shared INSTANCE.
 */
package app.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import kotlin.Unit;
import retrofit2.Converter;
import okhttp3.ResponseBody;

public final class ResponseBodyConverterFactory extends Converter.Factory {
    public ResponseBodyConverterFactory() {
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, RetrofitConfig retrofit) {
        if (type == ResponseBody.class) {
            // With Marker2 the open body goes to the caller, who must close it; without it the
            // content is buffered and the network body closed.
            return Types.isAnnotationPresent(annotations, Marker2.class) ? IdentityBodyConverter.INSTANCE : ReleasingBodyConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidConverter.INSTANCE;
        }
        // Unit is recognized through Types.isUnit rather than by comparing classes.
        if (Types.isUnit(type)) {
            return UnitConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, RetrofitConfig retrofit) {
        // Matches on the raw class, so any parameterized Call type qualifies.
        if (Call.class.isAssignableFrom(Types.getRawType(type))) {
            return IdentityCallConverter.INSTANCE;
        }
        return null;
    }

    /**
     * Returns the Call argument as it is; any other type fails the cast with ClassCastException.
     */
    static final class IdentityCallConverter implements Converter {
        public static final IdentityCallConverter INSTANCE = new IdentityCallConverter();

        public IdentityCallConverter() {
        }

        @Override
        public Object convert(Object object) {
            return passThrough((Call) object);
        }

        public Call passThrough(Call call) {
            return call;
        }
    }

    /**
     * Hands the body over untouched and leaves its closing to whoever receives it.
     */
    static final class IdentityBodyConverter implements Converter {
        public static final IdentityBodyConverter INSTANCE = new IdentityBodyConverter();

        public IdentityBodyConverter() {
        }

        @Override
        public Object convert(Object object) {
            return passThrough((ResponseBody) object);
        }

        public ResponseBody passThrough(ResponseBody body) {
            return body;
        }
    }

    static final class ReleasingBodyConverter implements Converter {
        public static final ReleasingBodyConverter INSTANCE = new ReleasingBodyConverter();

        public ReleasingBodyConverter() {
        }

        @Override
        public Object convert(Object value) {
            return readAndClose((ResponseBody) value);
        }

        public ResponseBody readAndClose(ResponseBody body) {
            // The finally closes the original even when buffering throws; the caller gets the
            // buffered result, not the closed body.
            try {
                return Types.buffer(body);
            } finally {
                body.close();
            }
        }
    }

    /**
     * Turns any value into text via toString; null input throws NullPointerException.
     */
    static final class ToStringConverter implements Converter {
        public static final ToStringConverter INSTANCE = new ToStringConverter();

        public ToStringConverter() {
        }

        @Override
        public String convert(Object value) {
            return value.toString();
        }
    }

    static final class UnitConverter implements Converter {
        public static final UnitConverter INSTANCE = new UnitConverter();

        public UnitConverter() {
        }

        @Override
        public Object convert(Object value) {
            return closeAsUnit((ResponseBody) value);
        }

        /**
         * Closes the body unread since no content is expected, then returns the Unit singleton.
         */
        public Unit closeAsUnit(ResponseBody body) {
            body.close();
            return Unit.INSTANCE;
        }
    }

    static final class VoidConverter implements Converter {
        public static final VoidConverter INSTANCE = new VoidConverter();

        public VoidConverter() {
        }

        @Override
        public Object convert(Object value) {
            return closeAsVoid((ResponseBody) value);
        }

        /**
         * Same as closeAsUnit but for Void, whose only possible value is null.
         */
        public Void closeAsVoid(ResponseBody body) {
            body.close();
            return null;
        }
    }
}
