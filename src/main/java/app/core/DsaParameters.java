/*
 * Holds DSA domain values p, q and g, with optional validation data, as cipher parameters;
 * equality and hashing use only the three numbers.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAValidationParameters;

public class DsaParameters
    implements CipherParameters
{
    public BigInteger      g;
    public BigInteger      p;
    public BigInteger      q;
    /**
     * Stays null when the three-argument constructor is used.
     */
    public DSAValidationParameters validationParameters;

    public DsaParameters(
        BigInteger  p,
        BigInteger  q,
        BigInteger  g)
    {
        this.g = g;
        this.p = p;
        this.q = q;
    }

    public DsaParameters(
        BigInteger  p,
        BigInteger  q,
        BigInteger  g,
        DSAValidationParameters validationParameters)
    {
        this.g = g;
        this.p = p;
        this.q = q;
        this.validationParameters = validationParameters;
    }

    public BigInteger getG()
    {
        return g;
    }

    public BigInteger getP()
    {
        return p;
    }

    public BigInteger getQ()
    {
        return q;
    }

    public boolean equals(
        Object  o)
    {
        if (!(o instanceof DsaParameters))
        {
            return false;
        }

        DsaParameters    pm = (DsaParameters)o;

        // Two instances with the same p, q and g are equal even when their validation data differ.
        return pm.getP().equals(p) && pm.getQ().equals(q) && pm.getG().equals(g);
    }

    public int hashCode()
    {
        // XOR of the three hashes, consistent with equals.
        return p.hashCode() ^ q.hashCode() ^ g.hashCode();
    }
}
