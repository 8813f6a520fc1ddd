/*
 * Gson maps the drives from value; nextLink, when present, is the URL of the next page and is
 * absent on the last one.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the drives of a SharePoint site.
 */
public class ItemsPage {
    @SerializedName("value") private List<DriveInfo> drives;
    @SerializedName("@odata.nextLink") private String nextLink;

    public List<DriveInfo> getDrives() { return drives; }
    public String getNextLink() { return nextLink; }
}
