/*
 * Gson model for a cookie record holding its hosts, expiry date and path; each field is marked
 * @Expose and bound to the JSON key of the same name.
 */
package app.core;

import java.util.Date;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class CookieData {

    @SerializedName("hosts")
    @Expose
    public List<String> hosts;

    @SerializedName("expires")
    @Expose
    public Date expires;

    @SerializedName("path")
    @Expose
    public String path;

    public Date getExpires() {
        return expires;
    }

    public List getHosts() {
        return hosts;
    }

    public String getPath() {
        return path;
    }
}
