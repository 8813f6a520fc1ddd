// Stand-in for the Box Android SDK's BoxFile (the SDK is not served).
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

import java.util.Date;

public class BoxFile extends BoxItem {
    public BoxFile(JsonObject json) {
        super(json);
    }

    public String getSha1() {
        return json.getString("sha1", null);
    }

    public Date getContentModifiedAt() {
        return date("content_modified_at");
    }
}
