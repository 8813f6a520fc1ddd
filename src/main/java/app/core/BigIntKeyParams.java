/*
 * Wraps one BigInteger with its DSA domain parameters as a BouncyCastle key parameter object,
 * always flagged as private.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;

/**
 * Holds one BigInteger value together with its DSAParameters.
 */
public class BigIntKeyParams
    extends DSAKeyParameters
{
    /**
     * Public and not final, so callers can replace the value after construction.
     */
    public BigInteger      value;

    public BigIntKeyParams(
        BigInteger              value,
        DSAParameters     params)
    {
        // The true argument marks these as private key parameters.
        super(true, params);

        this.value = value;
    }

    public BigInteger getValue()
    {
        return value;
    }
}
