/*
 * Gson reads childCount; it stays null when the JSON omits it.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * Graph folder facet; an empty one marks a new item as a folder.
 */
public class FolderFacet {
    @SerializedName("childCount") private Integer childCount;

    public Integer getChildCount() { return childCount; }
}
