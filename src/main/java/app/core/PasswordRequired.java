/*
 * Immutable authentication state that holds a correlation id and a continuation token, both
 * required to be non-null. Equality and hashing use both fields, while the text form shows only
 * the correlation id.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordRequired implements AuthState {

    public final String correlationId;
    public final String continuationToken;

    public PasswordRequired(String correlationId, String continuationToken) {
        Intrinsics.checkNotNullParameter(correlationId, "correlationId");
        Intrinsics.checkNotNullParameter(continuationToken, "continuationToken");
        this.correlationId = correlationId;
        this.continuationToken = continuationToken;
    }

    public final String getContinuationToken() {
        return this.continuationToken;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PasswordRequired)) {
            return false;
        } else {
            PasswordRequired otherRequired = (PasswordRequired)other;
            if (!Intrinsics.areEqual(this.getCorrelationId(), otherRequired.getCorrelationId())) {
                return false;
            } else {
                // This is reached only when the correlation ids match, so equality needs both
                // fields to be equal.
                return Intrinsics.areEqual(this.continuationToken, otherRequired.continuationToken);
            }
        }
    }

    @Override
    public String getCorrelationId() {
        return this.correlationId;
    }

    @Override
    public int hashCode() {
        // For example, ids hashing to 2 and tokens hashing to 5 give 2 * 31 + 5 = 67.
        return this.getCorrelationId().hashCode() * 31 + this.continuationToken.hashCode();
    }

    @Override
    public String describe() {
        // The continuation token is left out of this text, and toString returns the same string.
        return "PasswordRequired(correlationId=" + this.getCorrelationId() + ")";
    }

    @Override
    public String toString() {
        return describe();
    }

    @Override
    public boolean isPasswordRequired() {
        // The answer comes from the interface's default implementation rather than from this
        // class's fields.
        return AuthState.DefaultImpls.isPasswordRequired(this);
    }
}
