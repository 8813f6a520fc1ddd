/*
 * Implements cipher feedback mode over a block cipher, turning it into a byte-at-a-time stream
 * cipher whose feedback segment may be smaller than the cipher block. Bytes enter through the
 * StreamBlockCipher base, which calls calculateByte to pick encryptByte or decryptByte. Each of
 * these encrypts the shift register once per segment and XORs the keystream with every byte. When
 * a segment fills, the register shifts left by the segment length and that segment's ciphertext is
 * appended. init must run first, since it loads the IV, resets state and keys the underlying
 * cipher.
 */
package app.core;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.StreamBlockCipher;
import org.bouncycastle.crypto.modes.CFBModeCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

public class CfbBlockCipher
    extends StreamBlockCipher
    implements CFBModeCipher
{
    public byte[]                  iv;
    public byte[]                  shiftRegister;
    public BlockCipher                  cipher = null;
    public boolean                 encrypt;
    /**
     * Segment length in bytes, from 1 up to the cipher's block size.
     */
    public int                     blockSize;
    /**
     * Index of the next byte within the current segment; 0 means a fresh keystream block must be
     * computed.
     */
    public int                     pos;
    public byte[]                  outBlock;
    public byte[]                  keyStream;

    /**
     * Basic constructor.
     *
     * @param cipher the block cipher to be used as the basis of the feedback
     *               mode.
     * @param bitBlockSize the block size in bits (note: a multiple of 8)
     */
    public CfbBlockCipher(
        BlockCipher cipher,
        int                     bitBlockSize)
    {
        super(cipher);

        // With a 16-byte cipher, sizes 8 to 128 in steps of 8 are accepted: 8 gives one-byte
        // segments, and 12 is rejected.
        if (bitBlockSize > cipher.getBlockSize() * 8
            || bitBlockSize < 8 || bitBlockSize % 8 != 0)
        {
            throw new IllegalArgumentException("CFB" + bitBlockSize
                    + " not supported");
        }

        this.cipher = cipher;
        this.blockSize = bitBlockSize / 8;
        this.iv = new byte[cipher.getBlockSize()];
        this.shiftRegister = new byte[cipher.getBlockSize()];
        this.keyStream = new byte[cipher.getBlockSize()];
        this.outBlock = new byte[blockSize];
    }

    private byte decryptByte(byte data)
    {
        if (pos == 0)
        {
            this.cipher.processBlock(shiftRegister, 0, keyStream, 0);
        }

        // The incoming byte is the ciphertext, so it is saved for feedback before the XOR.
        outBlock[pos] = data;

        pos += 1;

        byte res = (byte)(data ^ keyStream[pos - 1]);

        if (pos == blockSize)
        {
            pos = 0;

            // For a 16-byte register and a 1-byte segment, bytes 1 to 15 move to 0 to 14 and the
            // saved ciphertext byte goes into position 15.
            System.arraycopy(shiftRegister,blockSize, shiftRegister, 0,shiftRegister.length - blockSize);
            System.arraycopy(outBlock, 0, shiftRegister,shiftRegister.length - blockSize, blockSize);
        }

        return res;
    }
    /**
     * return an instance of the CFB in terms of the CfbModeCipher interface
     * @param cipher the underlying cipher to use
     * @param bitBlockSize cipher block size
     */
    public static CFBModeCipher newInstance(BlockCipher cipher, int bitBlockSize)
    {
        return new CfbBlockCipher(cipher, bitBlockSize);
    }

    @Override
    public int getBlockSize()
    {
        return this.blockSize;
    }


    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
    {

        // Runs blockSize bytes through the same per-byte path, so it shares position state with
        // streaming calls.
        processBytes(in, inOff, blockSize, out, outOff);

        return this.blockSize;
    }


    @Override
    protected byte calculateByte(byte in)
    {
        return encrypt ? encryptByte(in) : decryptByte(in);
    }

    private byte encryptByte(byte data)
    {
        if (pos == 0)
        {
            this.cipher.processBlock(shiftRegister, 0, keyStream, 0);
        }

        byte res = (byte)(keyStream[pos] ^ data);
        outBlock[pos] = res;

        pos += 1;

        if (pos == blockSize)
        {
            pos = 0;

            System.arraycopy(shiftRegister,blockSize, shiftRegister, 0,shiftRegister.length - blockSize);
            System.arraycopy(outBlock, 0, shiftRegister,shiftRegister.length - blockSize, blockSize);
        }

        return res;
    }

    /**
     * Get the algorithm name
     *
     * @return the underlying cipher's name followed by "/CFB" and the block size in bits
     */
    @Override
    public String getAlgorithmName()
    {
        return this.cipher.getAlgorithmName() + "/CFB" + (this.blockSize * 8);
    }

    public byte[] getShiftRegister()
    {
        // Returns a copy, so callers cannot alter the live register.
        return Arrays.clone(shiftRegister);
    }

    @Override
    public void init(boolean encrypting, CipherParameters params)
    {
        this.encrypt = encrypting;

        if (params instanceof ParametersWithIV)
        {
            ParametersWithIV slaskParams = (ParametersWithIV)params;

            byte[] iv = slaskParams.getIV();

            // A short IV is right-aligned behind zeros, so 12 bytes fill positions 4 to 15 of a
            // 16-byte IV. A longer IV is cut to the block size.
            if (iv.length < this.iv.length)
            {
                System.arraycopy(iv, 0, this.iv, this.iv.length - iv.length, iv.length);
                for (int i =0;i< this.iv.length - iv.length;i++){
                    this.iv[i] = 0;
                }
            }
            else
            {
                System.arraycopy(iv, 0, this.iv, 0, this.iv.length);
            }

            reset();

            if (slaskParams.getParameters() != null)
            {
                // The underlying cipher is always set to encrypt, because this mode uses only its
                // forward direction for both encrypting and decrypting.
                cipher.init(true, slaskParams.getParameters());
            }
        }
        else
        {
            reset();

            // With null parameters the cipher keeps its previous key, and only the register and
            // position restart.
            if (params != null)
            {
                cipher.init(true, params);
            }
        }
    }

    @Override
    public void reset()
    {
        // Restores the register from the last loaded IV, so the stream restarts without rekeying.
        System.arraycopy(iv, 0,this.shiftRegister, 0, iv.length);
        Arrays.fill(this.outBlock, (byte)0);

        this.pos = 0;

        this.cipher.reset();
    }
}
