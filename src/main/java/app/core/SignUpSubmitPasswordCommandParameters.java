/*
 * Command parameters for the sign-up step that submits a password, adding a char-array password to
 * the fields inherited from tm0. Instances are created only through a builder: builder() returns
 * the private Impl, password() sets the value, and buildParameters() calls the constructor, which
 * reads the password back from the builder. toBuilder() goes the other way, with h() copying the
 * parent fields and then the password. The text forms a() and toString() report only authority and
 * challenge types.
 */
package app.core;

import com.google.firebase.internal.kyo.LJLklUFEjvGrZ;
import com.microsoft.identity.common.java.commands.parameters.CommandParameters;

import java.util.Arrays;

import org.bouncycastle.pqc.jcajce.provider.sphincsplus.messages.BiGs;

public class SignUpSubmitPasswordCommandParameters extends tm0 {
    /**
     * Holds the same array the builder held; the constructor makes no copy.
     */
    public final char[] password;

    /**
     * The builder must have a non-null password by this point, or construction fails with a
     * NullPointerException.
     */
    public SignUpSubmitPasswordCommandParameters(SignUpSubmitPasswordCommandParametersBuilder builder) {
        super(builder);
        password = SignUpSubmitPasswordCommandParametersBuilder.passwordOf(builder);
        if (password == null) {
            throw new NullPointerException(BiGs.WTktSnKLJmifROW);
        }
    }

    public static SignUpSubmitPasswordCommandParametersBuilder builder() {
        return new SignUpSubmitPasswordCommandParametersBuilderImpl();
    }

    // Summary without the password.
    @Override
    public String a() {
        // Built from the inherited a_3 and b_3 fields only, so the password never appears in this
        // text.
        return "SignUpSubmitPasswordCommandParameters(authority=" + a_3 + ", challengeTypes=" + b_3 + ")";
    }

    @Override
    protected boolean canEqual(Object o) {
        return o instanceof SignUpSubmitPasswordCommandParameters;
    }

    @Override
    public boolean e() {
        // Because toString returns a() in this class, this yields false unless a subclass
        // overrides toString.
        return !toString().equals(a());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignUpSubmitPasswordCommandParameters)) {
            return false;
        }
        SignUpSubmitPasswordCommandParameters other = (SignUpSubmitPasswordCommandParameters) o;
        // The reverse canEqual check keeps equals symmetric when a subclass narrows what it
        // accepts.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (!Arrays.equals(getPassword(), other.getPassword())) {
            return false;
        }
        return true;
    }

    public char[] getPassword() {
        return password;
    }

    @Override
    public SignUpSubmitPasswordCommandParametersBuilder toBuilder() {
        return new SignUpSubmitPasswordCommandParametersBuilderImpl().fillValuesFrom(this);
    }

    @Override
    public int hashCode() {
        // The password's contents feed the hash, not its identity; with super.hashCode() = h and
        // password {'a'}, Arrays.hashCode gives 31 + 97 = 128, so the result is h * 59 + 128.
        return super.hashCode() * 59 + Arrays.hashCode(getPassword());
    }

    @Override
    public String toString() {
        return a();
    }

    /**
     * Concrete builder; each self-typed hook returns this, so chained setters keep the most
     * specific builder type.
     */
    private static final class SignUpSubmitPasswordCommandParametersBuilderImpl extends SignUpSubmitPasswordCommandParametersBuilder {
        public SignUpSubmitPasswordCommandParametersBuilderImpl() {
        }

        @Override
        public CommandParameters build() {
            return buildParameters();
        }

        @Override
        protected tm0.a l() {
            return g();
        }

        @Override
        public SignUpSubmitPasswordCommandParameters buildParameters() {
            return new SignUpSubmitPasswordCommandParameters(this);
        }

        @Override
        protected SignUpSubmitPasswordCommandParametersBuilder selfBuilder() {
            return g();
        }

        @Override
        protected SignUpSubmitPasswordCommandParametersBuilderImpl g() {
            return this;
        }

        @Override
        protected CommandParameters.CommandParametersBuilder self() {
            return g();
        }
    }

    /**
     * Abstract builder that carries the password until build time and copies it from an existing
     * instance when toBuilder is used.
     */
    public abstract static class SignUpSubmitPasswordCommandParametersBuilder extends tm0.a {
        public char[] password;

        public static void fillValuesFromInstanceIntoBuilder(SignUpSubmitPasswordCommandParameters instance, SignUpSubmitPasswordCommandParametersBuilder builder) {
            builder.password(instance.password);
        }

        public static char[] passwordOf(SignUpSubmitPasswordCommandParametersBuilder builder) {
            return builder.password;
        }

        @Override
        protected CommandParameters.CommandParametersBuilder $fillValuesFrom(CommandParameters parameters) {
            return fillValuesFrom((SignUpSubmitPasswordCommandParameters) parameters);
        }

        /**
         * Copies the parent fields before the password, then returns the builder so calls can be
         * chained.
         */
        protected SignUpSubmitPasswordCommandParametersBuilder fillValuesFrom(SignUpSubmitPasswordCommandParameters instance) {
            super.h(instance);
            fillValuesFromInstanceIntoBuilder(instance, this);
            return selfBuilder();
        }

        public abstract SignUpSubmitPasswordCommandParameters buildParameters();

        /**
         * Rejects null at the moment it is set, so a bad value fails here rather than only at
         * build time.
         */
        public SignUpSubmitPasswordCommandParametersBuilder password(char[] password) {
            if (password == null) {
                throw new NullPointerException(LJLklUFEjvGrZ.RYlpJTJMwJ);
            }
            this.password = password;
            return selfBuilder();
        }

        protected abstract SignUpSubmitPasswordCommandParametersBuilder selfBuilder();

        @Override
        public String toString() {
            return "SignUpSubmitPasswordCommandParameters.SignUpSubmitPasswordCommandParametersBuilder(super="
                    + super.toString() + ", password=" + Arrays.toString(password) + ")";
        }
    }
}
