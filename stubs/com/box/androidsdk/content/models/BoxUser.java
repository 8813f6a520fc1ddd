// Stand-in for the Box Android SDK's BoxUser (the SDK is not served): a user of the local Box store.
package com.box.androidsdk.content.models;

public class BoxUser {
    /**
     * The SDK's ALL_FIELDS lists many more user fields than these six.
     */
    public static final String[] ALL_FIELDS = {"id", "login", "name", "space_amount", "space_used", "max_upload_size"};

    private final String id;
    private final String name;
    private final Long spaceAmount;
    private final Long spaceUsed;
    private final Long maxUploadSize;

    public BoxUser(String id, String name, long spaceAmount, long spaceUsed, long maxUploadSize) {
        this.id = id;
        this.name = name;
        this.spaceAmount = spaceAmount;
        this.spaceUsed = spaceUsed;
        this.maxUploadSize = maxUploadSize;
    }

    public String getId() {
        return id;
    }

    /** A local user signs in with its id, so login and id are the same. */
    public String getLogin() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getSpaceAmount() {
        return spaceAmount;
    }

    public Long getSpaceUsed() {
        return spaceUsed;
    }

    public Long getMaxUploadSize() {
        return maxUploadSize;
    }
}
