/*
 * Holds three BigInteger values and optional DSA validation parameters as a Bouncy Castle
 * CipherParameters object. Equality and hashing use only the three numbers.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAValidationParameters;

public class BigIntegerTriple implements CipherParameters {
    public BigInteger first;
    public BigInteger second;
    public BigInteger third;
    public DSAValidationParameters extra;

    /**
     * Arguments arrive in the order second, third, first: new BigIntegerTriple(a, b, c) gives
     * first = c, second = a, third = b.
     */
    public BigIntegerTriple(BigInteger second, BigInteger third, BigInteger first) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Same argument order as the three-value constructor, plus the validation parameters, which
     * are left null otherwise.
     */
    public BigIntegerTriple(BigInteger second, BigInteger third, BigInteger first, DSAValidationParameters extra) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.extra = extra;
    }

    public BigInteger getFirst() {
        return this.first;
    }

    public BigInteger getSecond() {
        return this.second;
    }

    public BigInteger getThird() {
        return this.third;
    }

    public DSAValidationParameters getExtra() {
        return this.extra;
    }

    /**
     * Compares the three numbers by value and ignores extra, so two triples that differ only in
     * validation parameters are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BigIntegerTriple)) {
            return false;
        } else {
            BigIntegerTriple other = (BigIntegerTriple) obj;
            return other.getSecond().equals(this.second) && other.getThird().equals(this.third) && other.getFirst().equals(this.first);
        }
    }


    @Override
    public int hashCode() {
        // XOR of the three hashes agrees with equals, which also ignores extra.
        return this.getSecond().hashCode() ^ this.getThird().hashCode() ^ this.getFirst().hashCode();
    }
}
