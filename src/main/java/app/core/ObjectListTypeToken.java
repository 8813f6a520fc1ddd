package app.core;

import java.util.List;

/**
 * The subclass records List<Object> as its generic superclass, which stays readable at runtime
 * despite erasure.
 */
class ObjectListTypeToken extends TypeTokenBase<List<Object>> {
  ObjectListTypeToken() {}
}
