/*
 * Holds a Diffie-Hellman public value y with its group parameters and rejects y at construction
 * when it is out of range or outside the expected subgroup. The constructor hands the parameters
 * to DHKeyParameters and stores y only after validateY accepts it. validateY relies on jacobi when
 * p = 2q + 1 and on modular exponentiation otherwise.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.DHKeyParameters;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.math.raw.Nat;

public class DhPublicKey
    extends DHKeyParameters
{
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    /**
     * Calculate the Jacobi symbol for an odd modulus
     */
    public static int jacobi(BigInteger a, BigInteger p)
    {
        // Requires p odd and a below 2^bitLength(p); both become word arrays, low word first, that
        // the loop changes in place. Bit 1 of s carries the sign, and the answer is 1 - (s & 2).
        int bitLength = p.bitLength();
        int[] a1 = Nat.fromBigInteger(bitLength, a);
        int[] p1 = Nat.fromBigInteger(bitLength, p);

        int len = p1.length;
        int s = 0;

        for (;;)
        {
            // A zero low word means 32 factors of two; an even count never changes the sign, so
            // the word is dropped without touching s.
            if (a1[0] == 0)
            {
                Nat.shiftDownWord(len, a1, 0);
            }
            else
            {
                int eTwos = BitOps.trailingZeros(a1[0]);
                if (eTwos > 0)
                {
                    Nat.shiftDownBits(len, a1, eTwos, 0);
                    int pp = p1[0];
                    // Bit 1 of s flips when the count of twos is odd and p mod 8 is 3 or 5; for
                    // jacobi(2, 5) this sets it, later steps leave it, and the result is 1 - 2 =
                    // -1.
                    s ^= (eTwos << 1) & (pp ^ (pp >>> 1));
                }

                int c = Nat.compare(len, a1, p1);
                // Reaching a equal to p ends the loop: if p is not 1 they share a factor and the
                // symbol is 0.
                if (c == 0)
                {
                    if (!Nat.isOne(len, p1))
                    {
                        return 0;
                    }
                    return 1 - (s & 2);
                }

                // Reciprocity step: with a < p, both odd, they are swapped and the sign flips when
                // both are 3 mod 4.
                if (c < 0)
                {
                    s ^= a1[0] & p1[0];

                    int[] t = a1;
                    a1 = p1;
                    p1 = t;
                }

                // Drops high zero words so the subtraction covers only the used length; a1 now
                // holds the larger value.
                while (a1[len - 1] == 0)
                {
                    --len;
                }

                // a - p leaves the symbol unchanged and is even, so the next pass strips twos
                // again.
                Nat.sub(len, a1, p1, a1);
            }
        }
    }

    public BigInteger y;

    private BigInteger validateY(BigInteger y, DHParameters dhSpec)
    {
        if (y == null)
        {
            throw new NullPointerException("y value cannot be null");
        }

        BigInteger p = dhSpec.getP();

        // Values below 2 or above p - 2 are rejected, which excludes 0, 1 and p - 1.
        if (y.compareTo(TWO) < 0 || y.compareTo(p.subtract(TWO)) > 0)
        {
            throw new IllegalArgumentException("invalid DH public key");
        }

        BigInteger q = dhSpec.getQ();
        if (q != null)
        {
            // For odd p with q = (p - 1) / 2, being in the order-q subgroup is the same as being a
            // square mod p, which jacobi decides without a full exponentiation; any other q is
            // checked by requiring y^q mod p to be 1.
            if (p.testBit(0) && p.bitLength() - 1 == q.bitLength() && p.shiftRight(1).equals(q))
            {
                // Check for a square mod p
                if (1 != jacobi(y, p))
                {
                    throw new IllegalArgumentException("Y value does not appear to be in correct group");
                }
            }
            else if (!ONE.equals(y.modPow(q, p)))
            {
                throw new IllegalArgumentException("Y value does not appear to be in correct group");
            }
        }

        return y;
    }

    public DhPublicKey(BigInteger y, DHParameters dhSpec)
    {
        super(false, dhSpec);

        this.y = validateY(y, dhSpec);
    }

    public BigInteger getY()
    {
        return y;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof DhPublicKey))
        {
            return false;
        }

        DhPublicKey other = (DhPublicKey)o;

        // Keys are equal only when y matches and the superclass comparison of the parameters also
        // holds.
        return other.getY().equals(y) && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return y.hashCode() ^ super.hashCode();
    }
}
