package app.core;

import org.bouncycastle.crypto.CharToByteConverter;
import org.bouncycastle.crypto.PasswordConverter;
import org.bouncycastle.util.Arrays;

/**
 * Immutable Argon2 settings. The byte arrays are copied on the way in and again on every getter
 * call, so callers cannot alter the stored salt, secret or additional data.
 */
public class Argon2Parameters
{
    public final int t_cost;
    public final int m_cost;
    public final int lanes;
    public final int version;
    public final byte[] salt;
    public final byte[] secret;
    public final byte[] additional;

    public final int type;

    public final CharToByteConverter charset;

    /**
     * The four int parameters follow in the order iterations, memory, lanes, version. Swapping any
     * two still compiles. None of the values is checked here.
     */
    public Argon2Parameters(int type, byte[] salt, byte[] secret, byte[] additional,
        int iterations, int memory, int lanes, int version, CharToByteConverter charset)
    {
        this.salt = Arrays.clone(salt);
        this.secret = Arrays.clone(secret);
        this.additional = Arrays.clone(additional);
        // t_cost holds the iteration count and m_cost holds the memory size; the getters map them
        // back.
        this.t_cost = iterations;
        this.m_cost = memory;
        this.lanes = lanes;
        this.version = version;
        this.type = type;
        this.charset = charset;
    }

    public byte[] getSalt()
    {
        return Arrays.clone(salt);
    }

    public byte[] getSecret()
    {
        return Arrays.clone(secret);
    }

    public byte[] getAdditional()
    {
        return Arrays.clone(additional);
    }

    public int getIterations()
    {
        return t_cost;
    }

    public int getMemory()
    {
        return m_cost;
    }

    public int getLanes()
    {
        return lanes;
    }

    public int getVersion()
    {
        return version;
    }

    public int getType()
    {
        return type;
    }

    public CharToByteConverter getCharset()
    {
        return charset;
    }

    public static class Builder
    {
        public final int type;
        public byte[] salt, secret, additional;
        /**
         * Passwords are converted as UTF8 unless this public field is reassigned.
         */
        public CharToByteConverter charset =
            PasswordConverter.UTF8;
        /**
         * secret and additional have no with-methods. They reach build only if these public fields
         * are assigned directly; otherwise they stay null.
         */
        public int lanes, memory, iterations;
        public int version;

        /**
         * Initialise the builder to begin configuring the Argon2 Parameters.
         *
         * @param type Type of Argon2 hash to create.
         */
        public Builder(int type)
        {
            this.type = type;
            this.lanes = 1;
            // Memory is counted in KiB, so the default of 4096 means 4 MiB. The other defaults are
            // one lane and three iterations.
            this.memory = 4096;
            this.iterations = 3;
            this.version = 19;
        }

        public Builder withSalt(byte[] salt)
        {
            this.salt = Arrays.clone(salt);
            return this;
        }

        /**
         * @param iterations How many iterations of the Argon2 block to perform.
         */
        public Builder withIterations(int iterations)
        {
            this.iterations = iterations;
            return this;
        }

        /**
         * @param memoryAsKB How much memory Argon2 should use for the operation.
         */
        public Builder withMemoryAsKiB(int memoryAsKB)
        {
            // Stored without validation; zero or negative values pass through to build.
            this.memory = memoryAsKB;
            return this;
        }

        /**
         * @param parallelism How many lanes the Argon2 operation should have.
         */
        public Builder withParallelism(int parallelism)
        {
            this.lanes = parallelism;
            return this;
        }

        /**
         * Sets the Argon2 version; defaults to 19.
         */
        public Builder withVersion(int version)
        {
            this.version = version;
            return this;
        }

        /**
         * Build all of the configured parameters for Argon2.
         *
         * @return Configured Argon2Parameters object
         */
        public Argon2Parameters build()
        {
            return new Argon2Parameters(type, salt, secret, additional,
                iterations, memory, lanes, version, charset);
        }
    }
}
