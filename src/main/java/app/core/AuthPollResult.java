/*
 * Models each outcome of polling an authentication request as one of seven nested final classes
 * that all implement AuthPollResult: an in-progress marker, a success carrying an optional token
 * and value, and five failures that also extend AuthFailure. Every variant requires a non-null
 * correlation id. The failure variants both hand their error fields to the AuthFailure constructor
 * and store them in their own fields. Equality and hashing are value-based over each class's own
 * fields. describe() gives the full field dump, while toString() in most variants keeps only the
 * correlation id. InProgress and PollingSucceeded answer isFinal() through the shared
 * AuthResultChecks helper.
 */
package app.core;

import com.jallevo.sdk.internal.networking.serialization.HAo.kOZBA;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extends AuthResult; since InProgress implements only this interface and still overrides
 * describe, getCorrelationId and isFinal, those members are declared in this supertype chain.
 */
public interface AuthPollResult extends AuthResult {

    /**
     * Carries only the correlation id, and equals and hashCode depend on nothing else, so two
     * InProgress values for the same id compare equal.
     */
    public static final class InProgress implements AuthPollResult {
        public final String correlationId;

        public InProgress(String correlationId) {
            // The Kotlin parameter check throws when correlationId is null, so the field is never
            // null and hashCode below can call it without a guard.
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            this.correlationId = correlationId;
        }

        /**
         * Prints the correlation id, the only field this variant has.
         */
        @Override
        public String describe() {
            return "InProgress(correlationId=" + getCorrelationId() + ")";
        }

        @Override
        public boolean isFinal() {
            // Same delegation as PollingSucceeded.isFinal, so both variants follow the one rule
            // held in AuthResult.DefaultImpls.
            return AuthResultChecks.isFinal(this);
        }

        @Override
        public String toString() {
            // Delegates to describe(), so unlike the failure variants toString and describe print
            // identical text here.
            return this.describe();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof InProgress)) {
                return false;
            } else {
                InProgress that = (InProgress)other;
                // Intrinsics.areEqual is a null-tolerant equals; because the constructor rejects
                // null ids, this reduces to String.equals.
                if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public int hashCode() {
            // Consistent with equals because both use only correlationId.
            return this.getCorrelationId().hashCode();
        }
    }

    /**
     * Failure reported while polling; unlike the other failure variants its constructor takes
     * error first and the correlation id last, so argument order must be checked at each call
     * site.
     */
    public static final class PollingFailed extends AuthFailure implements AuthPollResult {
        public final String error;
        public final String errorDescription;
        public final String correlationId;

        public PollingFailed(String error, String errorDescription, String correlationId) {
            // Java requires the super call first, so AuthFailure receives the arguments before
            // Intrinsics.checkNotNullParameter sees them.
            super(error, (String)null, errorDescription, (String)null, correlationId, 10, null);
            Intrinsics.checkNotNullParameter(error, "error");
            Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            this.error = error;
            this.errorDescription = errorDescription;
            this.correlationId = correlationId;
        }

        @Override
        public String describe() {
            // describe includes error and errorDescription, while toString at the end of this
            // class reports only the correlation id; use describe where the error text is needed.
            return "PollingFailed(correlationId=" + this.getCorrelationId() + ", error=" + this.getError() + ", errorDescription=" + this.getErrorDescription() + ")";
        }

        @Override
        public String getError() {
            return this.error;
        }

        @Override
        public String getErrorDescription() {
            return this.errorDescription;
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthPollResult.PollingFailed)) {
                return false;
            } else {
                AuthPollResult.PollingFailed that = (AuthPollResult.PollingFailed)other;
                // Compares error, then errorDescription, then correlationId; another variant such
                // as UnknownError holding identical strings is still unequal, because the
                // instanceof test requires PollingFailed.
                if (!Intrinsics.areEqual(this.getError(), that.getError())) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getErrorDescription(), that.getErrorDescription())) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // Folds the three fields with multiplier 31 in the order equals checks them:
            // h(error)*961 + h(errorDescription)*31 + h(correlationId), with int overflow
            // wrapping. For "a", "b", "c" that is 97*961 + 98*31 + 99 = 96354.
            int result = this.getError().hashCode();
            result = result * 31 + this.getErrorDescription().hashCode();
            result = result * 31 + this.getCorrelationId().hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Shorter than describe(): the error fields are left out.
            return "PollingFailed(correlationId=" + this.getCorrelationId() + ")";
        }
    }

    /**
     * token and value may be null, since only correlationId is passed to Intrinsics.checkNotNullParameter.
     */
    public static final class PollingSucceeded implements AuthPollResult {
        public final String token;
        public final Integer value;
        public final String correlationId;

        public PollingSucceeded(String token, Integer value, String correlationId) {
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            this.token = token;
            this.value = value;
            this.correlationId = correlationId;
        }

        @Override
        public String describe() {
            // The separator between the id and the value is the kOZBA.IKA constant; token appears
            // in neither describe nor toString.
            return "PollingSucceeded(correlationId=" + this.getCorrelationId() + kOZBA.IKA + this.value + ")";
        }

        /**
         * The only way to read the token other than the public field, since describe and toString
         * omit it.
         */
        public final String getToken() {
            return this.token;
        }

        public final Integer getValue() {
            return this.value;
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthPollResult.PollingSucceeded)) {
                return false;
            } else {
                AuthPollResult.PollingSucceeded that = (AuthPollResult.PollingSucceeded)other;
                // token and value are compared with areEqual, so two nulls match and null against
                // a non-null value does not.
                if (!Intrinsics.areEqual(this.token, that.token)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.value, that.value)) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            int result;
            String token = this.token;
            int valueHash = 0;


            // A null token or value contributes 0 instead of calling hashCode. Example: token
            // null, value 5, correlationId "x" gives 0*31 = 0, then (0 + 5)*31 = 155, then 155 +
            // 120 = 275.
            result = (token == null ? 0 : token.hashCode()) * 31;
            Integer value = this.value;
            if (value != null) {
                valueHash = value.hashCode();
            }
            result = (result + valueHash) * 31;
            return result + this.getCorrelationId().hashCode();
        }

        @Override
        public String toString() {
            // Omits the value that describe prints, so logs built from toString show only the id.
            return "PollingSucceeded(correlationId=" + this.getCorrelationId() + ")";
        }

        @Override
        public boolean isFinal() {
            // Goes through AuthResultChecks to AuthResult.DefaultImpls rather than holding its own
            // logic.
            return AuthResultChecks.isFinal(this);
        }
    }

    /**
     * Takes correlationId first, then error, errorDescription and subError. subError is checked
     * non-null but is kept only in this class and is not passed to AuthFailure.
     */
    public static final class PasswordInvalid extends AuthFailure implements AuthPollResult {
        public final String correlationId;
        public final String error;
        public final String errorDescription;
        public final String subError;

        public PasswordInvalid(String correlationId, String error, String errorDescription, String subError) {
            super(error, (String)null, errorDescription, (String)null, correlationId, 10, null);
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            Intrinsics.checkNotNullParameter(error, "error");
            Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
            Intrinsics.checkNotNullParameter(subError, "subError");
            this.correlationId = correlationId;
            this.error = error;
            this.errorDescription = errorDescription;
            this.subError = subError;
        }

        @Override
        public String describe() {
            // Lists all four fields including subError, while toString keeps only correlationId.
            return "PasswordInvalid(correlationId=" + this.getCorrelationId() + ", error=" + this.getError() + ", errorDescription=" + this.getErrorDescription() + ", subError=" + this.getSubError() + ")";
        }

        @Override
        public String getError() {
            return this.error;
        }

        @Override
        public String getErrorDescription() {
            return this.errorDescription;
        }

        public String getSubError() {
            return this.subError;
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthPollResult.PasswordInvalid)) {
                return false;
            } else {
                AuthPollResult.PasswordInvalid that = (AuthPollResult.PasswordInvalid)other;
                // Compares correlationId, error, errorDescription, then subError; two results that
                // differ only in subError are unequal.
                if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getError(), that.getError())) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getErrorDescription(), that.getErrorDescription())) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.getSubError(), that.getSubError())) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // The same 31-multiplier fold over four fields in equals order: h(id)*29791 +
            // h(error)*961 + h(errorDescription)*31 + h(subError).
            int result = this.getCorrelationId().hashCode();
            result = result * 31 + this.getError().hashCode();
            result = result * 31 + this.getErrorDescription().hashCode();
            result = result * 31 + this.getSubError().hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "PasswordInvalid(correlationId=" + this.getCorrelationId() + ")";
        }
    }

    /**
     * Shares its constructor order (correlationId, error, errorDescription), its equals order and
     * its hash formula with ExpiredToken and UnknownError; only the class tested by instanceof and
     * the describe label differ.
     */
    public static final class UserNotFound extends AuthFailure implements AuthPollResult {
        public final String correlationId;
        public final String error;
        public final String errorDescription;

        public UserNotFound(String correlationId, String error, String errorDescription) {
            super(error, (String)null, errorDescription, (String)null, correlationId, 10, null);
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            Intrinsics.checkNotNullParameter(error, "error");
            Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
            this.correlationId = correlationId;
            this.error = error;
            this.errorDescription = errorDescription;
        }

        @Override
        public String describe() {
            return "UserNotFound(correlationId=" + this.getCorrelationId() + ", error=" + this.getError() + ", errorDescription=" + this.getErrorDescription() + ")";
        }

        @Override
        public String getError() {
            return this.error;
        }

        @Override
        public String getErrorDescription() {
            return this.errorDescription;
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthPollResult.UserNotFound)) {
                return false;
            } else {
                AuthPollResult.UserNotFound that = (AuthPollResult.UserNotFound)other;
                if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getError(), that.getError())) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.getErrorDescription(), that.getErrorDescription())) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // h(correlationId)*961 + h(error)*31 + h(errorDescription). For "a", "b", "c" this
            // gives 96354, the same value as a PollingFailed with error "a", errorDescription "b"
            // and correlationId "c"; unequal objects may share a hash.
            int result = this.getCorrelationId().hashCode();
            result = result * 31 + this.getError().hashCode();
            result = result * 31 + this.getErrorDescription().hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "UserNotFound(correlationId=" + this.getCorrelationId() + ")";
        }
    }

    /**
     * An ExpiredToken and a UserNotFound built from the same three strings hash alike but are
     * never equal, since equals tests the exact variant.
     */
    public static final class ExpiredToken extends AuthFailure implements AuthPollResult {
        public final String correlationId;
        public final String error;
        public final String errorDescription;

        public ExpiredToken(String correlationId, String error, String errorDescription) {
            super(error, (String)null, errorDescription, (String)null, correlationId, 10, null);
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            Intrinsics.checkNotNullParameter(error, "error");
            Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
            this.correlationId = correlationId;
            this.error = error;
            this.errorDescription = errorDescription;
        }

        @Override
        public String describe() {
            return "ExpiredToken(correlationId=" + this.getCorrelationId() + ", error=" + this.getError() + ", errorDescription=" + this.getErrorDescription() + ")";
        }

        @Override
        public String getError() {
            return this.error;
        }

        @Override
        public String getErrorDescription() {
            return this.errorDescription;
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthPollResult.ExpiredToken)) {
                return false;
            } else {
                AuthPollResult.ExpiredToken that = (AuthPollResult.ExpiredToken)other;
                if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getError(), that.getError())) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.getErrorDescription(), that.getErrorDescription())) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // Same formula and field order as UserNotFound.hashCode.
            int result = this.getCorrelationId().hashCode();
            result = result * 31 + this.getError().hashCode();
            result = result * 31 + this.getErrorDescription().hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ExpiredToken(correlationId=" + this.getCorrelationId() + ")";
        }
    }

    /**
     * Has the same three required strings and rules as UserNotFound; in describe output, the label
     * UnknownError is the only thing that tells them apart.
     */
    public static final class UnknownError extends AuthFailure implements AuthPollResult {
        public final String correlationId;
        public final String error;
        public final String errorDescription;

        public UnknownError(String correlationId, String error, String errorDescription) {
            super(error, (String)null, errorDescription, (String)null, correlationId, 10, null);
            Intrinsics.checkNotNullParameter(correlationId, "correlationId");
            Intrinsics.checkNotNullParameter(error, "error");
            Intrinsics.checkNotNullParameter(errorDescription, "errorDescription");
            this.correlationId = correlationId;
            this.error = error;
            this.errorDescription = errorDescription;
        }

        @Override
        public String describe() {
            return "UnknownError(correlationId=" + this.getCorrelationId() + ", error=" + this.getError() + ", errorDescription=" + this.getErrorDescription() + ")";
        }

        @Override
        public String getError() {
            return this.error;
        }

        @Override
        public String getErrorDescription() {
            return this.errorDescription;
        }

        @Override
        public String getCorrelationId() {
            return this.correlationId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof AuthPollResult.UnknownError)) {
                return false;
            } else {
                AuthPollResult.UnknownError that = (AuthPollResult.UnknownError)other;
                if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
                    return false;
                } else if (!Intrinsics.areEqual(this.getError(), that.getError())) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.getErrorDescription(), that.getErrorDescription())) {
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.getCorrelationId().hashCode();
            result = result * 31 + this.getError().hashCode();
            result = result * 31 + this.getErrorDescription().hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "UnknownError(correlationId=" + this.getCorrelationId() + ")";
        }
    }

    /**
     * Static bridge to AuthResult.DefaultImpls.isFinal, so the variants share one isFinal body. It
     * is abstract and has only a static method, so it cannot be instantiated directly.
     */
    public abstract class AuthResultChecks {
        public static boolean isFinal(AuthPollResult $this) {
            return AuthResult.DefaultImpls.isFinal($this);
        }
    }
}
