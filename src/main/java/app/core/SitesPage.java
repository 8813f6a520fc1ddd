/*
 * Gson target holding one page's site list and its next-page link, which is null when the response
 * carries none.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the SharePoint sites search.
 */
public class SitesPage {
    @SerializedName("value") private List<SiteEntry> sites;
    @SerializedName("@odata.nextLink") private String nextLink;

    public List<SiteEntry> getSites() { return sites; }
    public String getNextLink() { return nextLink; }
}
