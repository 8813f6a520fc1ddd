/*
 * Produces a KeyPair of the first value returned by KeyMath.generateSafePrimes and a generator
 * chosen from the first two returned values; the second value itself is not kept. init must be
 * called first, otherwise primeBits and certainty are 0 and random is null.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DhKeyPairGenerator {
    public int primeBits;
    public int certainty;
    public SecureRandom random;

    public KeyPair generateKeyPair() {
        BigInteger[] pq = KeyMath.generateSafePrimes(primeBits, certainty, random);
        BigInteger p = pq[0];
        BigInteger q = pq[1];
        BigInteger g = KeyMath.selectGenerator(p, q, random);
        return new KeyPair(p, g);
    }

    public void init(int primeBits, int certainty, SecureRandom random) {
        this.primeBits = primeBits;
        this.certainty = certainty;
        this.random = random;
    }
}
