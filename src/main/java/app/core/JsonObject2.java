package app.core;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Set;
import com.google.gson.JsonNull;

/**
 * A class representing an object type for JSON. An object contains name/value pairs.
 */
public final class JsonObject2 extends SerializedResult {

    /**
     * LinkedTreeMap keeps names in insertion order, so keySet and entrySet iterate in the order
     * members were added.
     */
    public final LinkedTreeMap members =
            new LinkedTreeMap(false);

    /**
     * Returns the set of the entries in this object.
     *
     * @return a set of entries
     */
    public Set entrySet() {
        return members.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash code both depend only on members, keeping the two consistent.
        return obj == this || obj instanceof JsonObject2
                && ((JsonObject2) obj).members.equals(members);
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }

    /**
     * Adds a member, which is a name-value pair, to this JSON object.
     *
     * @param name  the name of the member
     * @param value the value of the member
     */
    public void add(String name, SerializedResult value) {
        // add never stores null; a null value is kept as JsonNull, which getElement reads as null.
        members.put(name, value == null ? JsonNull.INSTANCE : value);
    }

    public void addBooleanProperty(String name, Boolean value) {
        add(name, value == null ? null : new JsonPrimitive(value));
    }

    public void addStringProperty(String name, String value) {
        add(name, value == null ? null : new JsonPrimitive(value));
    }

    public SerializedResult getElement(String key) {
        Object value = members.get(key);
        return value == JsonNull.INSTANCE ? null : (SerializedResult) value;
    }

    public JsonObject2 getObject(String key) {
        // Returns null for an absent name but throws ClassCastException when the member is not a
        // JsonObject2.
        return (JsonObject2) members.get(key);
    }

    public boolean hasMember(String name) {
        return members.containsKey(name);
    }

    public Set keySet() {
        return members.keySet();
    }

    public int size() {
        return members.size();
    }

    public SerializedResult removeMember(String name) {
        Object value = members.remove(name);
        return value == JsonNull.INSTANCE ? null : (SerializedResult) value;
    }
}
