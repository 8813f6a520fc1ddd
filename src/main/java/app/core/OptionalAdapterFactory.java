/*
 * Retrofit converter factory for Optional response types: it looks up the converter for the
 * wrapped type and wraps that converter's result in an Optional.
 */
package app.core;

import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Optional;
import retrofit2.Converter;
import retrofit2.Retrofit;
import okhttp3.ResponseBody;

public final class OptionalAdapterFactory extends Converter.Factory {
   @Override
   public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofitConfig) {
      // Returning null tells Retrofit this factory does not handle the type, so Retrofit tries the
      // next factory.
      if (getRawType(type) != Optional.class) {
         return null;
      } else {
         ParameterizedType parameterizedType = (ParameterizedType)type;
         // For Optional<Foo> this yields Foo, and the delegate comes from the Retrofit instance's
         // other factories.
         Type upperBound = getParameterUpperBound(0, parameterizedType);
         Converter delegate = retrofitConfig.responseBodyConverter(upperBound, annotations);
         return new OptionalAdapterFactory.OptionalAdapter(delegate);
      }
   }

   static final class OptionalAdapter implements Converter {
      public final Converter delegate;

      public OptionalAdapter(Converter delegate) {
         this.delegate = delegate;
      }

      @Override
      public Object convert(Object o) throws IOException {
         return this.readOptional((ResponseBody)o);
      }

      public Optional readOptional(ResponseBody responseBody) throws IOException {
         // A null from the delegate becomes Optional.empty() rather than a null result.
         Optional result = Optional.ofNullable(this.delegate.convert(responseBody));
         return result;
      }
   }
}
