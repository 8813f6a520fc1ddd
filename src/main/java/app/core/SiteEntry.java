/*
 * Gson target for one site of the search response; any field absent from the JSON stays null.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * A SharePoint site.
 */
public class SiteEntry {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("displayName") private String displayName;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
}
