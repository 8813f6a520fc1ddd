/*
 * Result types for sign-up and sign-in steps, each wrapping a next-state object from the
 * native-auth state machine library. Each nested class passes its state to a base class
 * constructor. It then rejects null reference arguments through Kotlin's Intrinsics and keeps the
 * state in a public final field. The marker interfaces a class implements decide where it can be
 * returned. SignUpAttributesRequired and SignInContinuationResult can stand in for code, password
 * or attributes submission results, while SignUpCodeRequired is among these only an
 * AuthStateResult.
 */
package app.core;

import com.microsoft.identity.nativeauth.statemachine.states.SignInContinuationState;
import com.microsoft.identity.nativeauth.statemachine.states.SignUpAttributesRequiredState;
import com.microsoft.identity.nativeauth.statemachine.states.SignUpCodeRequiredState;
import com.microsoft.identity.nativeauth.statemachine.states.SignUpPasswordRequiredState;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public interface AuthStateResult {

    // SignUp states
    public static final class SignUpCodeRequired extends NextStateResult implements AuthStateResult {
        public final SignUpCodeRequiredState state;
        public final int codeLength;
        public final String sentTo;
        public final String channel;

        /**
         * Carries codeLength, sentTo and channel alongside the state. The two strings are rejected
         * if null, while codeLength accepts any int, including zero or negative.
         */
        public SignUpCodeRequired(SignUpCodeRequiredState state, int codeLength, String sentTo, String channel) {
            super(state);
            Intrinsics.checkNotNullParameter(state, "nextState");
            Intrinsics.checkNotNullParameter(sentTo, "sentTo");
            Intrinsics.checkNotNullParameter(channel, "channel");
            this.state = state;
            this.codeLength = codeLength;
            this.sentTo = sentTo;
            this.channel = channel;
        }
    }

    /**
     * Also a SubmitCodeResult, so it can be returned wherever that type is expected.
     */
    public static final class SignUpPasswordRequired extends NextStateResult implements AuthStateResult, SubmitCodeResult {
        public final SignUpPasswordRequiredState state;

        public SignUpPasswordRequired(SignUpPasswordRequiredState state) {
            super(state);
            Intrinsics.checkNotNullParameter(state, "nextState");
            this.state = state;
        }
    }

    /**
     * requiredAttributes is a raw List that must be non-null but is not checked for emptiness, so
     * an empty list is kept as is.
     */
    public static final class SignUpAttributesRequired extends NextStateResult implements AuthStateResult, SubmitCodeResult, SubmitPasswordResult, SubmitAttributesResult {
        public final SignUpAttributesRequiredState state;
        public final List requiredAttributes;

        public SignUpAttributesRequired(SignUpAttributesRequiredState state, List requiredAttributes) {
            super(state);
            Intrinsics.checkNotNullParameter(state, "nextState");
            Intrinsics.checkNotNullParameter(requiredAttributes, "requiredAttributes");
            this.state = state;
            this.requiredAttributes = requiredAttributes;
        }
    }

    // SignIn continuation state
    public static final class SignInContinuationResult extends SignInStateResult implements AuthStateResult, SubmitCodeResult, SubmitPasswordResult, SubmitAttributesResult {
        public final SignInContinuationState state;

        public SignInContinuationResult(SignInContinuationState state) {
            // Passes null as the first argument to SignInStateResult and the state as the second;
            // only the state is null-checked here.
            super(null, state);
            Intrinsics.checkNotNullParameter(state, "nextState");
            this.state = state;
        }
    }
}
