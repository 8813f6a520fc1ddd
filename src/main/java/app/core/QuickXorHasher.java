/*
 * Works through the MessageDigest API: update() calls reach engineUpdate, and digest() reaches
 * engineDigest, which then resets the state. Three longs hold the 160-bit ring, and the last one
 * uses only its low 32 bits. shiftSoFar carries the ring position from one update to the next, and
 * lengthSoFar carries the byte count.
 */
package app.core;

import java.security.MessageDigest;

/**
 * QuickXorHash, the 160-bit content hash of OneDrive for Business: every byte is XORed into a
 * 160-bit ring at a position that moves 11 bits per byte, and the total length is XORed into the
 * last 8 bytes.
 */
public final class QuickXorHasher extends MessageDigest {
    private static final int WIDTH_IN_BITS = 160;
    private static final int SHIFT = 11;
    private long[] data = new long[(WIDTH_IN_BITS - 1) / 64 + 1];
    private long lengthSoFar;
    private int shiftSoFar;

    public QuickXorHasher() {
        super("QuickXorHash");
    }

    @Override
    protected void engineUpdate(byte input) {
        engineUpdate(new byte[]{input}, 0, 1);
    }

    @Override
    protected void engineUpdate(byte[] array, int start, int size) {
        int currentShift = shiftSoFar;
        int vectorArrayIndex = currentShift / 64;
        int vectorOffset = currentShift % 64;
        // 160 * 11 is a multiple of 160, so bytes 160 apart land on the same ring position. Only
        // the first 160 offsets are visited, and the inner loops fold in every later byte at that
        // offset.
        int iterations = Math.min(size, WIDTH_IN_BITS);
        for (int i = 0; i < iterations; i++) {
            boolean isLastCell = vectorArrayIndex == data.length - 1;
            int bitsInVectorCell = isLastCell ? WIDTH_IN_BITS % 64 : 64;
            // Takes the fast path when all 8 bits fit in the cell: an offset up to 56 in a full
            // cell, or up to 24 in the last cell.
            if (vectorOffset <= bitsInVectorCell - 8) {
                for (int j = start + i; j < size + start; j += WIDTH_IN_BITS) {
                    data[vectorArrayIndex] ^= (long) (array[j] & 0xff) << vectorOffset;
                }
            } else {
                int index1 = vectorArrayIndex;
                // Otherwise the byte is split, and its high bits spill into the next cell, or from
                // the last cell into cell 0. For example, ring position 154 is cell 2 at offset
                // 26: 6 bits go to bits 26 to 31 of cell 2, and the top 2 go to bits 0 and 1 of
                // cell 0. Bits above 31 in cell 2 are never read by engineDigest.
                int index2 = isLastCell ? 0 : vectorArrayIndex + 1;
                int low = bitsInVectorCell - vectorOffset;
                int xoredByte = 0;
                for (int j = start + i; j < size + start; j += WIDTH_IN_BITS) {
                    xoredByte ^= array[j] & 0xff;
                }
                data[index1] ^= (long) xoredByte << vectorOffset;
                data[index2] ^= (long) xoredByte >>> low;
            }
            vectorOffset += SHIFT;
            if (vectorOffset >= bitsInVectorCell) {
                vectorArrayIndex = isLastCell ? 0 : vectorArrayIndex + 1;
                vectorOffset -= bitsInVectorCell;
            }
        }
        // Advances the stored position by 11 per byte, modulo 160. After a 3-byte update, the next
        // update starts at 33.
        shiftSoFar = (int) ((shiftSoFar + (long) SHIFT * (size % WIDTH_IN_BITS)) % WIDTH_IN_BITS);
        lengthSoFar += size;
    }

    @Override
    protected byte[] engineDigest() {
        byte[] rgb = new byte[(WIDTH_IN_BITS - 1) / 8 + 1];
        for (int i = 0; i < data.length; i++) {
            for (int b = 0; b < 8 && i * 8 + b < rgb.length; b++) {
                rgb[i * 8 + b] = (byte) (data[i] >>> (8 * b));
            }
        }
        for (int b = 0; b < 8; b++) {
            // The length's bytes are XORed into the last 8 digest bytes, lowest byte first.
            rgb[rgb.length - 8 + b] ^= (byte) (lengthSoFar >>> (8 * b));
        }
        engineReset();
        return rgb;
    }

    @Override
    protected void engineReset() {
        data = new long[(WIDTH_IN_BITS - 1) / 64 + 1];
        lengthSoFar = 0;
        shiftSoFar = 0;
    }
}
