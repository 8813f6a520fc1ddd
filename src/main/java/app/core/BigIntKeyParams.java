package app.core;

import java.math.BigInteger;

/**
 * Holds one BigInteger value together with its DsaParameters.
 */
public class BigIntKeyParams
    extends AsymmetricKeyParams
{
    public BigInteger      value;

    public BigIntKeyParams(
        BigInteger              value,
        DsaParameters     params)
    {
        super(true, params);

        this.value = value;
    }

    public BigInteger getValue()
    {
        return value;
    }
}
