/*
 * Results of a step that needs multi-factor authentication. Both carry the MFARequiredState to
 * continue with, stored here and also passed to ResetPasswordState. AuthMethodsRequired adds the
 * list of methods and also implements MfaRequiredResult; CodeSent adds the code length, where the
 * code was sent and the channel used.
 */
package app.core;

import com.microsoft.identity.nativeauth.statemachine.states.MFARequiredState;

import java.util.List;

public interface MfaResult {

    public static final class AuthMethodsRequired extends ResetPasswordState implements MfaResult, MfaRequiredResult {
        public final List authMethods;
        public final MFARequiredState nextState;

        public AuthMethodsRequired(MFARequiredState nextState, List authMethods) {
            super(nextState);
            this.nextState = nextState;
            this.authMethods = authMethods;
        }
    }

    public static final class CodeSent extends ResetPasswordState implements MfaResult {
        public final String channel;
        public final int codeLength;
        public final MFARequiredState nextState;
        public final String sentTo;

        public CodeSent(MFARequiredState nextState, int codeLength, String sentTo, String channel) {
            super(nextState);
            this.nextState = nextState;
            this.codeLength = codeLength;
            this.sentTo = sentTo;
            this.channel = channel;
        }
    }
}
