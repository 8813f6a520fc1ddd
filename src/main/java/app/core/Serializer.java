package app.core;

import java.lang.reflect.Type;

public interface Serializer {
   /**
    * Receives the object together with a reflective Type describing it.
    */
   SerializedResult serialize(Object obj, Type type);
}
