/*
 * Contract for turning an object of a given reflected type into a Gson JsonElement tree.
 */
package app.core;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface Serializer {
   JsonElement serialize(Object obj, Type type);
}
