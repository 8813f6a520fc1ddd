package com.brivivel.android.lib.common.operations;

import com.brivivel.android.lib.common.OwnCloudClient;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's remote operation: run executes one request
 * against the client's server and reports the outcome as a result; it does not throw.
 */
public abstract class RemoteOperation {
    protected abstract RemoteOperationResult run(OwnCloudClient client);

    public RemoteOperationResult execute(OwnCloudClient client) {
        // A null client gives a failed result here, where the library throws
        // IllegalArgumentException.
        if (client == null) {
            return new RemoteOperationResult(new IllegalStateException("No client to run the operation with"));
        }
        return run(client);
    }
}
