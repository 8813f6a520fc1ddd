/*
 * Mutable holder of three BigInteger values, where equality and hashing cover all three.
 */
package app.core;

import java.math.BigInteger;

public class BigTriple {
    public BigInteger first;
    public BigInteger second;
    public BigInteger third;

    public BigTriple(BigInteger first, BigInteger second, BigInteger third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public BigInteger getThird() { return third; }
    public BigInteger getFirst() { return first; }
    public BigInteger getSecond() { return second; }

    @Override
    public boolean equals(Object other) {
        if (other instanceof BigTriple) {
            BigTriple o = (BigTriple) other;
            // All three fields must be non-null here, since equals is called on this object's
            // values.
            return third.equals(o.third) && first.equals(o.first) && second.equals(o.second);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XOR is order-insensitive, so swapping values between fields leaves the hash unchanged.
        return third.hashCode() ^ first.hashCode() ^ second.hashCode();
    }
}
