/*
 * Gson maps the items from value. In Graph paging, nextLink is present while more pages follow,
 * and deltaLink appears only on the final page of a delta query.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a Graph driveItem collection (children, shared with me).
 */
public class ItemPage {
    @SerializedName("value") private List<DriveItem> items;
    @SerializedName("@odata.nextLink") private String nextLink;
    @SerializedName("@odata.deltaLink") private String deltaLink;

    public List<DriveItem> getItems() { return items; }
    public String getNextLink() { return nextLink; }
    public String getDeltaLink() { return deltaLink; }
}
