package app.core;

import com.microsoft.identity.common.java.exception.ClientException;
import com.microsoft.identity.common.java.logging.LogSession;
import com.microsoft.identity.common.java.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Passes its parameters to the controller and returns the controller's result.
 */
public final class TokenRequestExecutor extends ApiRequest {

    public static final Companion companion = new Companion(null);

    /**
     * The command parameters.
     */
    public final SignUpSubmitPasswordCommandParameters parameters;

    /**
     * The controller that runs the command.
     */
    public final RequestController controller;

    /**
     * The simple class name serves as the log tag and as the prefix of the logged method name.
     */
    public static final String TAG = TokenRequestExecutor.class.getSimpleName();

    /**
     * Creates the command.
     *
     * @param parameters   The command parameters. may not be null.
     * @param controller   The controller. may not be null.
     * @param publicApiId Public api ID. may not be null.
     */
    public TokenRequestExecutor(final SignUpSubmitPasswordCommandParameters parameters, final RequestController controller, final String publicApiId) {
        // Java requires super first, so the base constructor receives the arguments before they
        // are checked for null.
        super(parameters, controller, publicApiId);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(publicApiId, "publicApiId");
        this.parameters = parameters;
        this.controller = controller;
    }

    /**
     * Runs the command through the controller.
     *
     * @return The controller's result.
     * @throws ClientException
     * @throws UnsupportedEncodingException
     * @throws MalformedURLException
     */
    @Override
    public SignUpSubmitPasswordResult execute() throws ClientException, UnsupportedEncodingException, MalformedURLException {
        // The correlation id lets this entry be matched with the result line logged below.
        LogSession.Companion companion = LogSession.Companion;
        String tag = TAG;
        Intrinsics.checkNotNullExpressionValue(tag, "TAG");
        companion.logMethodCall(tag, parameters.getCorrelationId(), tag + ".execute");
        // Controller exceptions propagate unchanged, and the result is logged only when the call
        // returns.
        SignUpSubmitPasswordResult qm = this.controller.signUpSubmitPassword(this.parameters);
        Logger.infoWithObject(tag, parameters.getCorrelationId(), "Returning result: ", qm);
        return qm;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * This overload only forwards to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
