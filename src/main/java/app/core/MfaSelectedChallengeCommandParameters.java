/*
 * Command parameters for a chosen MFA challenge, adding a required authMethodId to the inherited
 * authority and challenge fields. Objects are made through an abstract Builder whose self2 hook
 * keeps chained setters on the concrete BuilderImpl type; every build path ends in the
 * constructor, which copies the staged id and rejects null. toBuilder copies an instance back into
 * a builder by filling base fields first and then authMethodId.
 */
package app.core;

import com.microsoft.identity.common.java.commands.parameters.CommandParameters;

public class MfaSelectedChallengeCommandParameters extends BaseCommandParameters2 {
    /**
     * Required: the constructor throws if it is null, so every built instance holds one.
     */
    public final String authMethodId;

    public static abstract class Builder extends BaseCommandParameters2.Builder {
        /**
         * Staged value read by the outer constructor; stays null until the setter is called.
         */
        public String authMethodId;

        /**
         * Copies only this class's own field; inherited fields are copied by fillFrom through
         * super.fillBaseFrom.
         */
        public static void $fillValuesFromHelper(MfaSelectedChallengeCommandParameters mfaSelectedChallengeCommandParameters, Builder builder) {
            builder.setAuthMethodId(mfaSelectedChallengeCommandParameters.authMethodId);
        }

        /**
         * Static accessor the outer constructor uses to read the staged id.
         */
        public static String authMethodIdOf(Builder builder) {
            return builder.authMethodId;
        }

        /**
         * Rejects null at the setter so the error appears where the value is given; returns self2
         * so chaining keeps the concrete builder type.
         */
        public Builder setAuthMethodId(String str) {
            if (str != null) {
                this.authMethodId = str;
                return self2();
            }
            throw new NullPointerException("authMethodId is marked non-null but is null");
        }

        /**
         * BuilderImpl returns itself here, and each of its other self hooks delegates to this, so
         * every level of the builder hierarchy sees the same instance.
         */
        protected abstract Builder self2();

        @Override
        protected CommandParameters.CommandParametersBuilder $fillValuesFrom(CommandParameters commandParameters) {
            // Routes the generic copy hook into fillFrom so authMethodId is copied too; any other
            // parameter type fails the cast with ClassCastException.
            return fillFrom((MfaSelectedChallengeCommandParameters) commandParameters);
        }

        public abstract MfaSelectedChallengeCommandParameters buildMfaSelected();

        @Override
        public String toString() {
            return "MFASelectedDefaultChallengeCommandParameters.MFASelectedDefaultChallengeCommandParametersBuilder(super=" + super.toString() + ", authMethodId=" + this.authMethodId + ")";
        }

        @Override
        protected BaseCommandParameters2.Builder fillBaseFrom(BaseCommandParameters2 baseCommandParameters2) {
            // Same routing as the generic copy hook, for copies started at the base-parameter
            // level.
            return fillFrom((MfaSelectedChallengeCommandParameters) baseCommandParameters2);
        }

        protected Builder fillFrom(MfaSelectedChallengeCommandParameters mfaSelectedChallengeCommandParameters) {
            // Base fields must be filled before this class's field; returns the same builder,
            // ready for further setters.
            super.fillBaseFrom(mfaSelectedChallengeCommandParameters);
            $fillValuesFromHelper(mfaSelectedChallengeCommandParameters, this);
            return self2();
        }
    }

    public MfaSelectedChallengeCommandParameters(Builder builder) {
        super(builder);
        this.authMethodId = Builder.authMethodIdOf(builder);
        // Repeats the setter's rule because a builder whose setter was never called still holds
        // null.
        if (this.authMethodId == null) {
            throw new NullPointerException("authMethodId is marked non-null but is null");
        }
    }

    public static Builder builder() {
        // Starts with nothing set; authMethodId must be set before building or the constructor
        // throws.
        return new BuilderImpl();
    }

    @Override
    public String describe() {
        // Only authority and challengeType appear from the inherited fields.
        return "MFASelectedChallengeCommandParameters(authority=" + this.authority + ", challengeType=" + this.challengeType + ", authMethodId=" + this.authMethodId + ")";
    }

    @Override
    public boolean isChanged() {
        return !toString().equals(describe());
    }

    public String getAuthMethodId() {
        return this.authMethodId;
    }

    @Override
    public Builder toBuilder() {
        // Builds a fresh builder from this instance; setters on it leave this instance unchanged,
        // as its fields are final.
        return new BuilderImpl().fillFrom(this);
    }

    @Override
    public String toString() {
        return describe();
    }

    private static final class BuilderImpl extends Builder {
        public BuilderImpl() {
        }

        @Override
        public CommandParameters build() {
            // build, buildBase and buildMfaSelected all end in the same constructor call.
            return buildMfaSelected();
        }

        @Override
        public MfaSelectedChallengeCommandParameters buildMfaSelected() {
            return new MfaSelectedChallengeCommandParameters(this);
        }

        @Override
        protected BuilderImpl self2() {
            return this;
        }

        @Override
        protected BaseAuthParameters.Builder authSelf() {
            return self2();
        }

        @Override
        protected BaseChallengeParameters.Builder challengeSelf() {
            return self2();
        }

        @Override
        public BaseCommandParameters2 buildBase() {
            return buildMfaSelected();
        }

        @Override
        protected CommandParameters.CommandParametersBuilder self() {
            return self2();
        }

        @Override
        protected BaseCommandParameters2.Builder baseSelf() {
            return self2();
        }
    }

    @Override
    protected boolean canEqual(Object obj) {
        return obj instanceof MfaSelectedChallengeCommandParameters;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MfaSelectedChallengeCommandParameters)) {
            return false;
        }
        MfaSelectedChallengeCommandParameters mfaSelectedChallengeCommandParameters = (MfaSelectedChallengeCommandParameters) obj;
        // Asking the other object's canEqual keeps equality symmetric with subclasses;
        // super.equals compares the inherited fields.
        if (!mfaSelectedChallengeCommandParameters.canEqual(this) || !super.equals(obj)) {
            return false;
        }
        String authMethodId = getAuthMethodId();
        String authMethodId2 = mfaSelectedChallengeCommandParameters.getAuthMethodId();
        if (authMethodId != null ? !authMethodId.equals(authMethodId2) : authMethodId2 != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = super.hashCode();
        String authMethodId = getAuthMethodId();
        // Folds the inherited hash with the id using 59 as multiplier and 43 for null; an
        // inherited hash of 1 with a null id gives 1*59+43 = 102.
        return (iHashCode * 59) + (authMethodId == null ? 43 : authMethodId.hashCode());
    }
}
