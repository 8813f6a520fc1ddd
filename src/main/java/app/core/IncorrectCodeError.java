/*
 * Immutable error result for an incorrect code, carrying a correlation id, an error, a description
 * and a sub-error. toDetailedString prints all four fields, while toString prints only the
 * correlation id. equals and hashCode both work over all four fields.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class IncorrectCodeError implements ErrorResult {
   public final String correlationId;
   public final String error;
   public final String errorDescription;
   public final String subError;

   public IncorrectCodeError(String correlationId, String error, String errorDescription, String subError) {
      this.correlationId = correlationId;
      this.error = error;
      this.errorDescription = errorDescription;
      this.subError = subError;
   }

   @Override
   public String toDetailedString() {
      // Uses the same IncorrectCode( prefix as toString, so the short and long forms read alike.
      StringBuilder builder = new StringBuilder();
      builder.append("IncorrectCode(correlationId=");
      builder.append(this.getCorrelationId());
      builder.append(", error=");
      builder.append(this.error);
      builder.append(", errorDescription=");
      builder.append(this.errorDescription);
      builder.append(", subError=");
      builder.append(this.subError);
      builder.append(')');
      return builder.toString();
   }

   public final String getError() {
      return this.error;
   }

   public final String getErrorDescription() {
      return this.errorDescription;
   }

   public final String getSubError() {
      return this.subError;
   }

   @Override
   public boolean isFlagged() {
      // Flagging is left to the default implementation that ErrorResult supplies.
      return ErrorResult.DefaultImpls.isFlagged(this);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof IncorrectCodeError)) {
         return false;
      } else {
         IncorrectCodeError that = (IncorrectCodeError)other;
         // Intrinsics.areEqual treats two nulls as equal, so fields compare by value whether or
         // not they are null.
         if (!Intrinsics.areEqual(this.getCorrelationId(), that.getCorrelationId())) {
            return false;
         } else if (!Intrinsics.areEqual(this.error, that.error)) {
            return false;
         } else if (!Intrinsics.areEqual(this.errorDescription, that.errorDescription)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.subError, that.subError);
         }
      }
   }

   @Override
   public String getCorrelationId() {
      return this.correlationId;
   }

   @Override
   public int hashCode() {
      // Folds the four field hashes with multiplier 31 in field order, the same fields equals
      // compares, so equal errors hash equally.
      return ((this.getCorrelationId().hashCode() * 31 + this.error.hashCode()) * 31 + this.errorDescription.hashCode()) * 31 + this.subError.hashCode();
   }

   @Override
   public String toString() {
      // Keeps the short form to the correlation id only; toDetailedString adds the error and
      // description text.
      StringBuilder builder = new StringBuilder();
      builder.append("IncorrectCode(correlationId=");
      builder.append(this.getCorrelationId());
      builder.append(')');
      return builder.toString();
   }
}
