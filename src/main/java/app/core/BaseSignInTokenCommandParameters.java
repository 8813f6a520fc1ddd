/*
 * Immutable sign-in token command parameters that add a scope list and an authentication scheme to
 * the base command parameters. Values are built through the nested abstract Builder: the
 * constructor copies the builder's fields, and fillFrom copies an existing instance back into a
 * builder. equals and hashCode extend the superclass versions with these two fields. Subclasses
 * must supply canEqual and the builder's self.
 */
package app.core;

import com.microsoft.identity.common.java.authscheme.AbstractAuthenticationScheme;

import java.util.List;

public abstract class BaseSignInTokenCommandParameters extends CommandParametersBase {
    public final List scopes;
    public final AbstractAuthenticationScheme authenticationScheme;

    public static AbstractAuthenticationScheme authenticationSchemeOf(BaseSignInTokenCommandParameters parameters) {
        return parameters.authenticationScheme;
    }

    public List getScopes() {
        return this.scopes;
    }

    public AbstractAuthenticationScheme getAuthenticationScheme() {
        return this.authenticationScheme;
    }

    @Override
    public int hashCode() {
        // Folds each field into the superclass hash as n*59 plus the field's hash, using 43 for
        // null. For example, with a super hash of 1 and both fields null: 1*59+43=102, then
        // 102*59+43=6061.
        int n = super.hashCode();
        List list = this.getScopes();
        n = n * 59 + (list == null ? 43 : list.hashCode());
        AbstractAuthenticationScheme object2 = this.getAuthenticationScheme();
        n = n * 59 + (object2 == null ? 43 : object2.hashCode());
        return n;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any subclass instance passes this check, so the canEqual call below decides whether the
        // two types may match.
        if (!(object instanceof BaseSignInTokenCommandParameters)) {
            return false;
        }
        BaseSignInTokenCommandParameters baseSignInTokenCommandParameters = (BaseSignInTokenCommandParameters) object;
        // Asks the other object whether it accepts this one, so a subclass that narrows equality
        // refuses a parent instance both ways and equals stays symmetric.
        if (!baseSignInTokenCommandParameters.canEqual(this)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        List object2 = this.getScopes();
        List object3 = baseSignInTokenCommandParameters.getScopes();
        // Null-aware comparison: two null scope lists match, and a null list never matches a
        // non-null one.
        if (object2 == null ? object3 != null : !object2.equals(object3)) {
            return false;
        }
        AbstractAuthenticationScheme object4 = this.getAuthenticationScheme();
        AbstractAuthenticationScheme abstractAuthenticationScheme = baseSignInTokenCommandParameters.getAuthenticationScheme();
        if (object4 == null ? abstractAuthenticationScheme != null : !object4.equals(abstractAuthenticationScheme)) {
            return false;
        }
        return true;
    }

    /**
     * Each concrete subclass decides which types it can equal.
     */
    @Override
    protected abstract boolean canEqual(Object object);

    /**
     * Reads the builder's fields when it is constructed, so later changes to the builder do not
     * affect this instance.
     */
    public BaseSignInTokenCommandParameters(Builder builder) {
        super(builder);
        this.scopes = Builder.scopesOf(builder);
        this.authenticationScheme = Builder.schemeOf(builder);
    }

    /**
     * Generic-free builder; self lets each concrete builder return its own type from the chained
     * setters.
     */
    public abstract static class Builder extends CommandParametersBase.Builder {
        public List scopes;
        public AbstractAuthenticationScheme authenticationScheme;

        /**
         * Copies only this level's two fields; fillFrom pairs it with the superclass copy.
         */
        public static void copyInto(BaseSignInTokenCommandParameters instance, Builder builder) {
            builder.scopes(instance.scopes);
            builder.authenticationScheme(BaseSignInTokenCommandParameters.authenticationSchemeOf(instance));
        }

        public static List scopesOf(Builder builder) {
            return builder.scopes;
        }

        public static AbstractAuthenticationScheme schemeOf(Builder builder) {
            return builder.authenticationScheme;
        }

        /**
         * Concrete builders return themselves here, so setters chain without losing the subclass
         * type.
         */
        protected abstract Builder self();

        public Builder scopes(List list) {
            this.scopes = list;
            return this.self();
        }

        public Builder authenticationScheme(AbstractAuthenticationScheme abstractAuthenticationScheme) {
            this.authenticationScheme = abstractAuthenticationScheme;
            return this.self();
        }

        @Override
        public String toString() {
            return "BaseSignInTokenCommandParameters.BaseSignInTokenCommandParametersBuilder(super=" + super.toString() + ", scopes=" + this.scopes + ", authenticationScheme=" + this.authenticationScheme + ")";
        }

        /**
         * Superclass fields are copied first, then scopes and scheme, and the concrete builder is
         * returned for further chaining.
         */
        protected Builder fillFrom(BaseSignInTokenCommandParameters baseSignInTokenCommandParameters) {
            super.copyFrom(baseSignInTokenCommandParameters);
            copyInto(baseSignInTokenCommandParameters, this);
            return this.self();
        }
    }
}
