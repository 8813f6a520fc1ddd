/*
 * Supplies signers with random nonces from [1, n). init must store n and the SecureRandom before
 * nextK is called, and the message-based init always throws.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.util.BigIntegers;

public class RandomKCalculator implements DSAKCalculator {
	public BigInteger modulus;
	public SecureRandom random;
	public static final BigInteger ZERO = BigInteger.valueOf(0);

	@Override
	public void init(BigInteger n, SecureRandom random) {
		this.modulus = n;
		this.random = random;
	}

	/** Draws a random value in the range [1, modulus). */
	@Override
	public BigInteger nextK() {
		int length = modulus.bitLength();
		BigInteger indiscriminate;
		do {
			indiscriminate = BigIntegers.createRandomBigInteger(length, random);
		} while (indiscriminate.equals(ZERO) || (indiscriminate.compareTo(modulus) >= 0));
		return indiscriminate;
	}

	@Override
	public boolean isDeterministic() {
		return false;
	}

	@Override
	public void init(BigInteger b, BigInteger bigInteger, byte[] message) {
		throw new IllegalStateException("Operation not supported");
	}
}
