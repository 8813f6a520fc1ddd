/*
 * Block padding whose final byte holds the pad length, with the other pad bytes zero or, after
 * init with a SecureRandom, random.
 */
package app.core;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class PaddingScheme
    implements BlockPadding
{
    public SecureRandom random = null;

    @Override
    public int addPadding(byte[] bytes, int offset)
    {
        // Example: a 16-byte block with offset 13 fills bytes 13 and 14, writes 3 into byte 15 and
        // returns 3.
        int code = (byte) (bytes.length - offset);

        while (offset < (bytes.length - 1))
        {
            if (random == null)
            {
                bytes[offset] = 0;
            }
            else
            {
                bytes[offset] = (byte) random.nextInt();
            }
            offset++;
        }

        bytes[offset] = (byte) code;

        return code;
    }

    @Override
    public int padCount(byte[] bytes) throws InvalidCipherTextException
    {
        int count = bytes[bytes.length - 1] & 0xff;
        int countMinusOne = count - 1;

        // The OR turns negative when the count is 0 or exceeds the block length, for example a
        // last byte of 0, or 17 in a 16-byte block.
        if ((countMinusOne | (bytes.length - count)) >> 31 != 0)
        {
            throw new InvalidCipherTextException("pad block corrupted");
        }

        return count;
    }

    @Override
    public void init(SecureRandom random)
    {
        this.random = random;
    }

}
