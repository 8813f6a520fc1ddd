/*
 * Annotation kept at runtime, holding one string that defaults to "##default".
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultName {
    public String value() default "##default";
}
