/*
 * Annotation kept at run time with one string element defaulting to the empty string.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface StringValue {
    String value() default "";
}
