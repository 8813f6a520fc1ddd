/*
 * Binary search over a sorted int range, used to find which segment of an okio SegmentedByteString
 * holds a given byte position.
 */
package app.core;

import okio.SegmentedByteString;

public abstract class SegmentUtilKt {
    public static final int binarySearch(int[] array, int value, int fromIndex, int toIndex) {
        int low = fromIndex;
        int high = toIndex - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else {
                // Reached only when midVal equals value; a miss returns -(insertion point) - 1,
                // e.g. searching 5 in {3, 7} ends with low=1 and returns -2.
                if (midVal <= value) return mid;
                high = mid - 1;
            }
        }
        return -low - 1;
    }

    // index of the segment that holds the byte at pos
    public static final int segmentIndex(SegmentedByteString byteString, int pos) {
        int binarySearch = SegmentUtilKt.binarySearch(byteString.getDirectory$okio(), pos + 1, 0, byteString.getSegments$okio().length);
        if (binarySearch < 0) {
            // ~x equals -x - 1, so a miss such as -2 turns back into insertion point 1.
            return ~binarySearch;
        }
        return binarySearch;
    }
}
