/*
 * Runtime-visible listener annotation carrying MBassador settings: by default delivery is
 * synchronous, the handler is enabled with priority 0, subtypes are accepted, invocation is
 * reflective, and no filters or condition apply.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.engio.mbassy.dispatch.ReflectiveHandlerInvocation;
import net.engio.mbassy.listener.Filter;
import net.engio.mbassy.listener.Invoke;

@Retention(value=RetentionPolicy.RUNTIME)
public @interface EventHandler {
    public Invoke delivery() default Invoke.Synchronously;

    public boolean rejectSubtypes() default false;

    public boolean enabled() default true;

    public Class invocation() default ReflectiveHandlerInvocation.class;

    public int priority() default 0;

    public Filter[] filters() default {};

    public String condition() default "";
}
