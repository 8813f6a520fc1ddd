package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/** Calculates the DSA {@code K} value deterministically using an HMAC. */
public class HmacDsaKCalculator
    implements DSAKCalculator
{
    public final HMac hmac;
    public final byte[] valueV;
    public final byte[] keyK;
    public BigInteger order;

    /**
     * @param digest  digest used to generate the HMAC based on K.
     */
    public HmacDsaKCalculator(Digest digest)
    {
        this.hmac = new HMac(digest);

        this.valueV = new byte[ hmac.getMacSize() ];
        this.keyK = new byte[ hmac.getMacSize() ];
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }

    @Override
    public void init(BigInteger value, SecureRandom random)
    {
       // K comes only from the private key and the message, so the random-based init is refused.
       throw new IllegalStateException("Operation not supported");
    }

    @Override
    public void init(
        BigInteger order,
        BigInteger d,
        byte[] message)
    {
        // Must be set first, because bitsToInteger reads order.
        this.order = order;

        BigInteger m = bitsToInteger(message);

        // m is below 2^bitLength, which is at most twice order, so one subtraction brings it below
        // order.
        if (m.compareTo(order) >= 0)
        {
            m = m.subtract(order);
        }

        // x and m are left-padded to order's byte length. For example, a 256-bit order gives 32
        // bytes each.
        int size = BigIntegers.getUnsignedByteLength(order);

        byte[] x = BigIntegers.asUnsignedByteArray(size, d);
        byte[] mOctets = BigIntegers.asUnsignedByteArray(size, m);

        // K and V are reset on every init, so earlier calls leave no state behind.
        Arrays.fill(keyK, (byte)0x00);
        Arrays.fill(valueV, (byte)0x01);

        hmac.init(new KeyParameter(keyK));

        hmac.update(valueV, 0, valueV.length);
        // The two rounds differ only in this byte (0x00, then 0x01) and in the hook.
        hmac.update((byte)0x00);
        hmac.update(x, 0, x.length);
        hmac.update(mOctets, 0, mOctets.length);

        // Subclass hook. The default adds nothing.
        updateForKZero(hmac);

        hmac.doFinal(keyK, 0);

        hmac.init(new KeyParameter(keyK));

        hmac.update(valueV, 0, valueV.length);
        // V is refreshed under each new K before it is used.
        hmac.doFinal(valueV, 0);

        hmac.update(valueV, 0, valueV.length);
        hmac.update((byte)0x01);
        hmac.update(x, 0, x.length);
        hmac.update(mOctets, 0, mOctets.length);

        updateForKOne(hmac);

        hmac.doFinal(keyK, 0);

        hmac.init(new KeyParameter(keyK));

        hmac.update(valueV, 0, valueV.length);
        hmac.doFinal(valueV, 0);
    }

    @Override
    public BigInteger nextK()
    {
        // Attention: It assumed that all modifications made on order do not change the bitlength of it.

        int size = BigIntegers.getUnsignedByteLength(this.order);
        byte[] buf = new byte[size];
        for (;;)
        {
            int i = 0;
            while (i < size)
            {
                hmac.update(valueV, 0, valueV.length);
                hmac.doFinal(valueV, 0);
                // Fills buf with V blocks. For example, a 32-byte MAC and a 48-byte order copy 32
                // bytes, then 16.
                int len = Math.min((size - i), valueV.length);
                System.arraycopy(valueV, 0, buf, i, len);
                i += len;
            }
            BigInteger n = this.bitsToInteger(buf);
            // Accepts only 0 < k < order. Otherwise K and V are reseeded with 0x00 and the loop
            // retries, so the same inputs always give the same sequence.
            if (n.signum() > 0 && n.compareTo(this.order) < 0)
            {
                return n;
            }
            hmac.update(valueV, 0, valueV.length);
            hmac.update((byte)0x00);
            hmac.doFinal(keyK, 0);
            hmac.init(new KeyParameter(keyK));
            hmac.update(valueV, 0, valueV.length);
            hmac.doFinal(valueV, 0);
        }
    }

    private BigInteger bitsToInteger(byte[] bytes)
    {
        // If the leading octet has unused bits we need to cater for this
        // by calculating the number of bits we need to step back the array inorder to
        // construct it correctly.
        BigInteger n = BigIntegers.fromUnsignedByteArray(bytes);
        // Keeps only the leftmost order.bitLength() bits. For example, 32 bytes with a 255-bit
        // order shift right by 1.
        if (bytes.length * 8  > order.bitLength())
        {
            n = n.shiftRight(bytes.length * 8 - order.bitLength());
        }
        return n;
    }

    protected void updateForKZero(HMac hmac)
    {
        // - for use by sub-classes
    }

    protected void updateForKOne(HMac hmac)
    {
        // - for use by sub-classes
    }
}
