package app.core;

import com.microsoft.identity.nativeauth.statemachine.states.AccountState;
import com.microsoft.identity.nativeauth.statemachine.states.AwaitingMFAState;
import com.microsoft.identity.nativeauth.statemachine.states.SignInCodeRequiredState;
import com.microsoft.identity.nativeauth.statemachine.states.SignInPasswordRequiredState;

public interface SignInResult {

    /**
     * Also a SignInFlowResult; it carries the MFA state to continue with.
     */
    final class AwaitingMfaResult extends NextStateResult implements SignInResult,
            SignInFlowResult {
        public final AwaitingMFAState nextState;

        /**
         * Create a SignInResult when the next required auth step is Awaiting MFA.
         *
         * @param nextState the next state of type AwaitingMFAState
         */
        public AwaitingMfaResult(
                AwaitingMFAState nextState
        ) {
            // The same state goes to NextStateResult and to the typed public field.
            super(nextState);
            this.nextState = nextState;
        }
    }

    /**
     * Unlike the other results it does not implement SignInFlowResult, so it is only a
     * SignInResult.
     */
    final class SignInPasswordRequiredResult extends NextStateResult implements SignInResult {
        public final SignInPasswordRequiredState nextState;

        /**
         * Create a SignInResult when the next required auth step is password.
         *
         * @param nextState the next state of type SignInPasswordRequiredState
         */
        public SignInPasswordRequiredResult(
                SignInPasswordRequiredState nextState
        ) {
            super(nextState);
            this.nextState = nextState;
        }
    }

    /**
     * Carries the code state plus delivery details to show the user.
     */
    final class SignInCodeRequiredResult extends NextStateResult implements
            SignInResult, SignInFlowResult {
        public final SignInCodeRequiredState nextState;
        public final int codeLength;
        public final String channel;
        public final String sentTo;

        /**
         * Create a SignInResult when the next required auth step is sending a code.
         *
         * @param nextState  the next state of type SignInCodeRequiredState
         * @param codeLength the length of the code
         * @param sentTo     where the code was sent to
         * @param channel    the channel the code was sent through
         */
        public SignInCodeRequiredResult(
                SignInCodeRequiredState nextState, int codeLength, String sentTo,
                String channel
        ) {
            super(nextState);
            this.nextState = nextState;
            this.codeLength = codeLength;
            this.sentTo = sentTo;
            this.channel = channel;
        }
    }

    /**
     * The terminal result: success and completion, holding the account state.
     */
    final class AccountResult extends ObjectWrapper implements
            SuccessResult,
            SignInResult,
            SignInFlowResult,
            CompletionResult {
        public final AccountState account;

        /**
         * Create a SignInResult holding the resulting account state.
         *
         * @param resultValue the result of type AccountState
         */
        public AccountResult(AccountState resultValue) {
            // The wrapper and the account field hold the same state object.
            super(resultValue);
            this.account = resultValue;
        }
    }
}
