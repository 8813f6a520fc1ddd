/*
 * Implements the credential manager contract by looking up a provider through Tj and forwarding
 * get-credential and clear-credential requests to it. When no provider is found, neither method
 * throws; each reports a provider-configuration exception through the callback instead. Results
 * always arrive through the callback on the given executor, never as a return value. The
 * constructor's context is stored and used for the clear path, while the get path uses the context
 * passed with the call.
 */
package app.core;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.CredentialManager;
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

import java.util.concurrent.Executor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialManagerImpl implements CredentialManager {
    public static final Companion companion = new Companion(null);

    public final Context context;

    public CredentialManagerImpl(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public void b(Context context, androidx.credentials.b request, CancellationSignal cancellationSignal, Executor executor, Oj callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // A fresh Tj lookup is made on every call, so a provider added at runtime is seen on the
        // next request.
        Rj provider = Tj.c(new Tj(context), false, 1, null);
        if (provider == null) {
            callback.onError(new GetCredentialProviderConfigurationException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
        } else {
            provider.onGetCredential(context, request, cancellationSignal, executor, callback);
        }
    }

    @Override // androidx.credentials.CredentialManager
    public void d(le request, CancellationSignal cancellationSignal, Executor executor, Oj callback) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Unlike b, the lookup here uses the stored context, because this call does not receive
        // one.
        Rj provider = Tj.c(new Tj(this.context), false, 1, null);
        if (provider == null) {
            callback.onError(new ClearCredentialProviderConfigurationException("clearCredentialStateAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
        } else {
            provider.onClearCredential(request, cancellationSignal, executor, callback);
        }
    }

    /**
     * Carries no state; it exists only to give the class a static companion instance.
     */
    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
