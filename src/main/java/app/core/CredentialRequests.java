/*
 * Static helper that wraps a Bundle into an Android ClearCredentialStateRequest.
 */
package app.core;

import android.credentials.ClearCredentialStateRequest;
import android.os.Bundle;

public abstract class CredentialRequests {

    public static ClearCredentialStateRequest fromBundle(Bundle bundle) {
        return new ClearCredentialStateRequest(bundle);
    }
}
