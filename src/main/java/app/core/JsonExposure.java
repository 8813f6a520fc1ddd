/*
 * Runtime-retained annotation with two flags, serialize and deserialize, both true by default.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonExposure {
   boolean deserialize() default true;

   boolean serialize() default true;
}
