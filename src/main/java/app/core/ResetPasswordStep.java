/*
 * Marks the steps of a password-reset flow. CodeRequired carries the native-auth state to continue
 * with, where and through which channel the code was sent, and the expected code length.
 */
package app.core;

import com.microsoft.identity.nativeauth.statemachine.states.ResetPasswordCodeRequiredState;

public interface ResetPasswordStep {
    /**
     * Reset password step that requires a code.
     */
    public static final class CodeRequired extends ResetPasswordState implements ResetPasswordStep {
        public final ResetPasswordCodeRequiredState nextState;
        public final String sentTo;
        public final String channel;
        public final int codeLength;

        /**
         * nextState is passed to the superclass and also kept in this class's own field.
         */
        public CodeRequired(final ResetPasswordCodeRequiredState nextState, final int codeLength, final String sentTo, final String channel) {
            super(nextState);
            this.nextState = nextState;
            this.codeLength = codeLength;
            this.sentTo = sentTo;
            this.channel = channel;
        }
    }
}
