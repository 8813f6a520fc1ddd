/*
 * Declares a marker interface whose nested CodeRequiredState is the reset-password result
 * reporting that a code was sent. It carries the next state to continue the flow with, the
 * expected code length, where the code went and through which channel.
 */
package app.core;

import com.microsoft.identity.nativeauth.statemachine.states.ResetPasswordCodeRequiredState;
import kotlin.jvm.internal.Intrinsics;

public interface ResetPasswordStateHolder {
    public final class CodeRequiredState extends ResetPasswordState implements ResetPasswordStateHolder {
        public final String channel;
        public final int codeLength;
        public final ResetPasswordCodeRequiredState nextState;
        public final String sentTo;

        public CodeRequiredState(ResetPasswordCodeRequiredState nextState, int codeLength, String sentTo, String channel) {
            // nextState also goes to the ResetPasswordState base before the checks run.
            super(nextState);
            // nextState, sentTo and channel must be non-null; codeLength is stored unchecked, so
            // zero or negative passes.
            Intrinsics.checkNotNullParameter(nextState, "nextState");
            Intrinsics.checkNotNullParameter(sentTo, "sentTo");
            Intrinsics.checkNotNullParameter(channel, "channel");
            this.nextState = nextState;
            this.codeLength = codeLength;
            this.sentTo = sentTo;
            this.channel = channel;
        }
    }
}
