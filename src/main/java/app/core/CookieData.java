package app.core;

import java.util.Date;
import java.util.List;

/**
 * Holds the hosts, expiry and path mapped from JSON. The getters return the fields as stored,
 * which is null when unset.
 */
public class CookieData
        extends JsonEntity {

    @JsonName("hosts")
    @JsonExposure
    public List<String> hosts;

    @JsonName("expires")
    @JsonExposure
    public Date expires;

    @JsonName("path")
    @JsonExposure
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
