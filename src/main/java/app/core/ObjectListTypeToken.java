/*
 * Gson type token that captures the generic type List<Object> through subclassing.
 */
package app.core;

import com.google.gson.reflect.TypeToken;
import java.util.List;

class ObjectListTypeToken extends TypeToken<List<Object>> {
  ObjectListTypeToken() {}
}
