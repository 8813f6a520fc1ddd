/*
 * Runs one request by handing its parameters to a controller and returning whatever result comes
 * back. The executor keeps its own references to the parameters and controller. It logs method
 * entry and the returned result under the request's correlation id. Exceptions from the controller
 * pass straight to the caller.
 */
package app.core;

import com.microsoft.identity.common.java.exception.ClientException;
import com.microsoft.identity.common.java.logging.LogSession;
import com.microsoft.identity.common.java.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the request through the controller and logs the returned result.
 */
public final class ApiRequestExecutor extends ApiRequest {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = ApiRequestExecutor.class.getSimpleName();
    public final RequestController controller;
    public final RequestParameters parameters;

    public ApiRequestExecutor(RequestParameters parameters, RequestController controller, String publicApiId) {
        super(parameters, controller, publicApiId);
        // Each argument is checked after the superclass constructor has already received it; a
        // null argument throws here.
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(publicApiId, "publicApiId");
        this.parameters = parameters;
        this.controller = controller;
    }

    @Override
    public RequestResult execute() throws ClientException, UnsupportedEncodingException, MalformedURLException {
        LogSession.Companion companion = LogSession.Companion;
        String TAG2 = TAG;
        Intrinsics.checkNotNullExpressionValue(TAG2, "TAG");
        // Logs entry with the correlation id so this call can be matched with the result line
        // below.
        companion.logMethodCall(TAG2, this.parameters.getCorrelationId(), TAG2 + ".execute");
        // All real work is delegated; a thrown exception skips the result log.
        RequestResult result = this.controller.processRequest(this.parameters);
        Logger.infoWithObject(TAG2, this.parameters.getCorrelationId(), "Returning result: ", result);
        return result;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
