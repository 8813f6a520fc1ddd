// Stand-in for the Box Android SDK's BoxItem (the SDK is not served): a file or folder as the local
// Box store (BoxLocalStore) describes it in Box's JSON fields.
package com.box.androidsdk.content.models;

import com.box.androidsdk.content.utils.BoxDateFormat;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BoxItem {
    protected final JsonObject json;

    protected BoxItem(JsonObject json) {
        this.json = json;
    }

    public static BoxItem create(JsonObject json) {
        return "folder".equals(json.getString("type", null)) ? new BoxFolder(json) : new BoxFile(json);
    }

    /** The item's fields as Box's JSON gives them. */
    public JsonObject toJsonObject() {
        return json;
    }

    public String getId() {
        return json.getString("id", null);
    }

    public String getName() {
        return json.getString("name", null);
    }

    public String getType() {
        return json.getString("type", null);
    }

    public Long getSize() {
        JsonValue size = json.get("size");
        return size == null ? null : size.asLong();
    }

    public Date getModifiedAt() {
        return date("modified_at");
    }

    /** The folders from the root down to this item's parent. */
    public List<BoxFolder> getPathCollection() {
        List<BoxFolder> path = new ArrayList<>();
        JsonValue collection = json.get("path_collection");
        if (collection != null) {
            for (JsonValue entry : collection.asObject().get("entries").asArray()) {
                path.add(new BoxFolder(entry.asObject()));
            }
        }
        return path;
    }

    protected Date date(String name) {
        String value = json.getString(name, null);
        try {
            return value == null ? null : BoxDateFormat.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
