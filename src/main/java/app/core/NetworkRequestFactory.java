/*
 * Builds android.net.NetworkRequest objects from arrays of capability and transport constants.
 * buildNetworkRequest adds each capability and then each transport to one NetworkRequest.Builder
 * and builds it. createRequest passes that result to the DV constructor, and the two has-methods
 * only query a request that already exists.
 */
package app.core;

import android.net.NetworkRequest;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkRequestFactory {

    /**
     * A shared instance; buildNetworkRequest itself is static and needs no instance.
     */
    public static final NetworkRequestFactory INSTANCE = new NetworkRequestFactory();

    // Capabilities the platform rejects are logged and skipped.
    public static final NetworkRequest buildNetworkRequest(int[] capabilities, int[] transports) {
        Intrinsics.checkNotNullParameter(capabilities, "capabilities");
        Intrinsics.checkNotNullParameter(transports, "transports");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Empty arrays are accepted and yield a request built from the builder's own defaults.
        for (int capability : capabilities) {
            try {
                builder.addCapability(capability);
            } catch (IllegalArgumentException e) {
                rO.e().l(DV.b.a(), "Ignoring adding capability '" + capability + "'", e);
            }
        }
        // Transports get no try block, so an IllegalArgumentException from addTransportType
        // propagates and no request is returned.
        for (int transport : transports) {
            builder.addTransportType(transport);
        }
        NetworkRequest build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "networkRequest.build()");
        return build;
    }

    public final DV createRequest(int[] capabilities, int[] transports) {
        Intrinsics.checkNotNullParameter(capabilities, "capabilities");
        Intrinsics.checkNotNullParameter(transports, "transports");
        return new DV(buildNetworkRequest(capabilities, transports));
    }

    public final boolean hasCapability(NetworkRequest networkRequest, int capability) {
        Intrinsics.checkNotNullParameter(networkRequest, "request");
        return networkRequest.hasCapability(capability);
    }

    public final boolean hasTransport(NetworkRequest networkRequest, int transport) {
        Intrinsics.checkNotNullParameter(networkRequest, "request");
        return networkRequest.hasTransport(transport);
    }
}
