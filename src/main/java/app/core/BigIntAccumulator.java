/*
 * Accumulates a large unsigned integer in 32-bit words, stored most significant first, through add
 * and multiplyAdd steps, and then converts it to a BigInteger. Both steps update firstNonZero, the
 * highest word in use, and multiplyAdd uses it to skip the zero words above.
 */
package app.core;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class BigIntAccumulator {
    public final int[] words;
    public final int length;
    public int firstNonZero;

    public BigIntAccumulator(long maxNumBits) {
        if (maxNumBits <= 0 || maxNumBits >= Integer.MAX_VALUE) {
            throw new IllegalArgumentException("numBits=" + maxNumBits);
        }

        // Example: maxNumBits 100 gives (100+63)>>>6 = 2, plus one is 3, doubled to 6 words.
        int numWords = (int)((maxNumBits + 63) >>> 6) + 1;
        length = numWords * 2;
        words = new int[length];
        firstNonZero = length;
    }

    private int getWord(int idx) {
        return words[idx];
    }

    private void setWord(int idx, int value) {
        words[idx] = value;
    }

    public void add(final int increment) {
        if (increment == 0) return;

        long carry = increment & 0xffffffffL;
        int idx = length - 1;
        // The carry moves toward index 0 and stops at the first word that doesn't overflow.
        while (carry != 0) {
            final long sum = (getWord(idx) & 0xffffffffL) + carry;
            setWord(idx, (int) sum);
            carry = sum >>> 32;
            idx--;
        }

        firstNonZero = Math.min(firstNonZero, idx + 1);
    }

    public void multiplyAdd(final int multiplier, final int increment) {
        long sk;
        long mlong = multiplier & 0xffffffffL;

        long kLong = increment & 0xffffffffL;

        int idx;
        for (idx = length - 1; idx >= firstNonZero; idx--) {
            sk = (getWord(idx) & 0xffffffffL) * mlong + kLong;
            setWord(idx, (int) sk);
            kLong = sk >>> 32;
        }

        // A leftover carry goes into the next higher word, which becomes the new firstNonZero.
        if (kLong != 0) {
            setWord(idx, (int) kLong);
            firstNonZero = idx;
        }
    }

    public BigInteger toBigInteger() {
        // Each word becomes four big-endian bytes, words[0] first, which is the order BigInteger's
        // byte constructor reads.
        byte[] input = new byte[words.length << 2];
        ByteBuffer bb = ByteBuffer.wrap(input);
        IntBuffer ib = bb.asIntBuffer();

        for (int i = 0; i < words.length; i++) {
            ib.put(i, words[i]);
        }

        return new BigInteger(input);
    }
}
