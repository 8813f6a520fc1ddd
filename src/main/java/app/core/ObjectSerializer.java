/*
 * Contract for turning an object of a given type into a Gson JsonElement.
 */
package app.core;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface ObjectSerializer {
    public JsonElement serialize(Object obj, Type typeParameter, Serializer context);
}
