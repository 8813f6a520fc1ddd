// Stand-in for the Box Android SDK's BoxFolder (the SDK is not served).
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;

public class BoxFolder extends BoxItem {
    public BoxFolder(JsonObject json) {
        super(json);
    }
}
