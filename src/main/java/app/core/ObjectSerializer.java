package app.core;

import java.lang.reflect.Type;

/**
 * One abstract method, so a lambda can implement it.
 */
public interface ObjectSerializer {
    public SerializedResult serialize(Object obj, Type typeParameter, Serializer context);
}
