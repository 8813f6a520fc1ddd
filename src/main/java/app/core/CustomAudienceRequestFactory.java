package app.core;

import android.adservices.customaudience.JoinCustomAudienceRequest;

/**
 * Static factory class for {@link JoinCustomAudienceRequest.Builder}
 */
public abstract class CustomAudienceRequestFactory {

    /**
     * Creates a new {@link JoinCustomAudienceRequest.Builder}.
     * @return a new builder
     */
    public static JoinCustomAudienceRequest.Builder newBuilder() {
        // Requires a platform that provides the android.adservices customaudience classes.
        return new JoinCustomAudienceRequest.Builder();
    }
}
