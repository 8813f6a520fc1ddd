/*
 * Produces Diffie-Hellman private values from DHParameters and turns one into the matching public
 * value g^y mod p. generateRandomValue uses an exact bit length when the parameters give L.
 * Otherwise it draws from a range bounded by m below and by q or p above. Both paths retry until
 * the candidate's NAF weight reaches a quarter of its size. computeModPow reads only g and p.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.util.BigIntegers;

public class DhValueGenerator
{
    public static final DhValueGenerator INSTANCE = new DhValueGenerator();

    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    BigInteger generateRandomValue(DHParameters params, SecureRandom random)
    {
        BigInteger excl;

        int privateValueSize = params.getL();
        // With L set, each candidate has its top bit forced on, so its length is exactly L. For
        // example, L = 256 gives minWeight 64, and draws with fewer than 64 nonzero NAF digits are
        // discarded and redrawn.
        if (privateValueSize != 0)
        {
            int minWeight = privateValueSize >>> 2;

            for (;;)
            {
                BigInteger x = BigIntegers.createRandomBigInteger(privateValueSize, random);
                x = x.setBit(privateValueSize - 1);

                if (WNafUtil.getNafWeight(x) >= minWeight)
                {
                    return x;
                }
            }
        }

        // Without L, the lower bound is 2, or 2^(m-1) when m is nonzero; m = 160 gives 2^159.
        BigInteger min = TWO;
        int m = params.getM();
        if (m != 0)
        {
            min = ONE.shiftLeft(m - 1);
        }

        BigInteger max = params.getQ();
        if (max == null)
        {
            max = params.getP();
        }

        // The upper bound is q − 2, or p − 2 when q is absent, and minWeight is a quarter of that
        // bound's bit length.
        excl = max.subtract(TWO);
        int minWeight = excl.bitLength() >>> 2;

        for (;;)
        {
            BigInteger x = BigIntegers.createRandomInRange(min, excl, random);
            if (WNafUtil.getNafWeight(x) >= minWeight)
            {
                return x;
            }
        }
    }

    BigInteger computeModPow(DHParameters params, BigInteger y)
    {
        // Raises g to y modulo p; with y from generateRandomValue this gives the public value.
        return params.getG().modPow(y, params.getP());
    }
}
