/*
 * Fills a byte array of the requested size from an entropy source, with one call when that
 * supplies enough bits and repeated calls otherwise.
 */
package app.core;

import org.bouncycastle.crypto.prng.EntropySource;

public abstract class EntropyUtil {
    public static byte[] generateBytes(EntropySource entropySource, int size) {
        byte[] rv = new byte[size];

        // entropySize() counts bits, hence size * 8.
        if (size * 8 <= entropySource.entropySize()) {
            System.arraycopy(entropySource.getEntropy(), 0, rv, 0, size);
        } else {
            // Example: 128 bits gives 16 bytes per call; for size 20, i=0 copies 16 bytes and i=16
            // copies the last 4.
            int entropySize = entropySource.entropySize() / 8;

            for (int i = 0; i < size; i += entropySize) {
                byte[] entropy = entropySource.getEntropy();
                int entLen = entropy.length;

                if (entLen <= (size - i)) {
                    System.arraycopy(entropy, 0, rv, i, entLen);
                } else {
                    System.arraycopy(entropy, 0, rv, i, size - i);
                }
            }
        }

        return rv;
    }
}
