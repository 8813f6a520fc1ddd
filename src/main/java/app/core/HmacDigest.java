/*
 * Computes SSH packet MACs over a JCE Mac. init2 must run first because it creates the Mac. After
 * that, each packet's sequence number and data go through update, and doFinal writes the tag, cut
 * to macSize when that differs from blockSize.
 */
package app.core;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import net.schmizz.sshj.common.SSHRuntimeException;

public class HmacDigest implements MacAlgorithm {
    public final String algorithm;
    public final int macSize;
    public final int blockSize;
    public final boolean etm;
    /**
     * Scratch space for the 4-byte sequence number and for the untruncated tag, so it needs at
     * least 4 bytes and room for the full Mac output.
     */
    public final byte[] sequenceBuffer;

    public Mac mac;

    public HmacDigest(String algorithm, int macSize, int blockSize, boolean etm) {
        this.algorithm = algorithm;
        this.macSize = macSize;
        this.blockSize = blockSize;
        this.etm = etm;
        this.sequenceBuffer = new byte[blockSize];
    }

    @Override
    public void init2(byte[] key) {
        // Keys longer than blockSize are cut to their first blockSize bytes; shorter keys are used
        // as given.
        if (key.length > blockSize) {
            byte[] adjusted = new byte[blockSize];
            System.arraycopy(key, 0, adjusted, 0, blockSize);
            key = adjusted;
        }
        final SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        try {
            mac = net.schmizz.sshj.common.SecurityUtils.getMAC(algorithm);
            mac.init(keySpec);
        } catch (GeneralSecurityException e) {
            throw new SSHRuntimeException(e);
        }
    }


    @Override
    public int getMacSize() {
        return macSize;
    }

    @Override
    public void update(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    @Override
    public void updateSequenceNumber(long seq) {
        // Writes the low 32 bits big-endian; for seq 0x0102030405 the bytes are 02 03 04 05.
        sequenceBuffer[0] = (byte) (seq >>> 24);
        sequenceBuffer[1] = (byte) (seq >>> 16);
        sequenceBuffer[2] = (byte) (seq >>> 8);
        sequenceBuffer[3] = (byte) seq;
        update(sequenceBuffer, 0, 4);
    }

    @Override
    public boolean isEtm() {
        return etm;
    }

    @Override
    public void doFinal(byte[] output, int offset) {
        try {
            if (macSize != blockSize) {
                // With blockSize 32 and macSize 12, the full 32-byte tag lands in the buffer and
                // only its first 12 bytes are copied out.
                mac.doFinal(sequenceBuffer, 0);
                System.arraycopy(sequenceBuffer, 0, output, offset, macSize);
            } else {
                mac.doFinal(output, offset);
            }
        } catch (ShortBufferException e) {
            throw new SSHRuntimeException(e);
        }
    }

}
