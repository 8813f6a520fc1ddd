package app.core;

/**
 Converts between primitive values and byte arrays in big-endian
 and little-endian byte order.
 */
abstract public class ByteConverters {


	/**
	 Returns the little-endian bytes of a long value.

	 @param value long value
	 @return an array of 8 bytes matching the long value passed
	 */
	public static byte[] longToBytes(long value) {
		// LE methods write the low byte first: 0x0102030405060708L becomes 08 07 06 05 04 03 02
		// 01. The BE methods give 01 up to 08. No method checks bounds; an out-of-range index
		// throws ArrayIndexOutOfBoundsException.
		byte[] bytes = new byte[8];
		writeLongLE(value, bytes, 0);
		return bytes;
	}

	/**
	 Returns the little-endian bytes of a long array.
	 <p>
	 A long uses 8 bytes, so the returned array has the length of
	 the long array times 8.

	 @param input long array
	 @return an array of bytes matching the long array passed
	 */
	public static byte[] longArrayToBytes(long[] input) {
		// The length overflows int when input has more than 268435455 elements.
		byte[] bytes = new byte[input.length * 8];
		writeLongArrayLE(input, bytes, 0);
		return bytes;
	}

	/**
	 Reads a number of little-endian int values from a byte array.

	 @param input   byte array
	 @param index   starting index in array for read
	 @param uLength the number of int values to read
	 @return an array of int
	 */
	public static int[] readIntArray(byte[] input, int index, int uLength) {
		// Reads 4 * uLength bytes, so input needs at least index + 4 * uLength bytes.
		int[] result = new int[uLength];
		int order = index;
		for (int i = 0; i < uLength; i++) {
			result[i] = readIntLE(input, order);
			order += 4;
		}
		return result;
	}

	/**
	 write a little-endian long value to an array at an offset

	 @param value  long value to write
	 @param input  byte array to write into
	 @param offset offset within the array
	 */
	public static void writeLongLE(long value, byte[] input, int offset) {
		// The low 32 bits go first, which makes the eight bytes little-endian overall.
		writeIntLE((int) (value & 0xFFFFFFFFL), input, offset);
		writeIntLE((int) (value >>> 32), input, offset + 4);
	}

	/**
	 write a big-endian long value to an array at an offset

	 @param value  long value to write
	 @param input  byte array to write into
	 @param offset offset within the array
	 */
	public static void writeLongBE(long value, byte[] input, int offset) {
		// The high 32 bits go first, which makes the eight bytes big-endian overall.
		writeIntBE((int) (value >>> 32), input, offset);
		writeIntBE((int) (value & 0xFFFFFFFFL), input, offset + 4);
	}

	/**
	 Returns the big-endian bytes of a long value.

	 @param value long value
	 @return an array of 8 bytes matching the long value passed
	 */
	public static byte[] longToBytesBE(long value) {
		byte[] bytes = new byte[8];
		writeLongBE(value, bytes, 0);
		return bytes;
	}

	/**
	 Write a range of a long array as big-endian at a specific offset
	 within a byte array.

	 @param value     the input long array
	 @param offset    offset within the long array to start reading at
	 @param uLongSize the number of long values to write
	 @param output    byte array for result
	 @param index     index of output array to start write
	 */
	public static void writeLongArrayRangeBE(long[] value, int offset, int uLongSize, byte[] output, int index) {
		int offsetcount = index;
		for (int i = 0; i < uLongSize; i++) {
			// Allocates a temporary 8-byte array per value before copying it into output.
			byte[] lresult = longToBytesBE(value[offset + i]);
			for (int j = 0; j < 8; j++) {
				output[offsetcount + j] = lresult[j];
			}
			offsetcount += 8;
		}
	}

	/**
	 Write a long array as big-endian at a specific offset within
	 an array.

	 @param input  the input long array
	 @param output byte array for result
	 @param index  index of output array to start write
	 */
	public static void writeLongArrayBE(long[] input, byte[] output, int index) {
		writeLongArrayRangeBE(input, 0, input.length, output, index);
	}

	/**
	 Write a range of a long array as little-endian at a specific offset
	 within a byte array.

	 @param value     the input long array
	 @param offset    offset within the long array to start reading at
	 @param uLongSize the number of long values to write
	 @param output    byte array for result
	 @param index     index of output array to start write
	 */
	public static void writeLongArrayRangeLE(long[] value, int offset, int uLongSize, byte[] output, int index) {
		// Output must hold index + 8 * uLongSize bytes, and value must hold offset + uLongSize
		// elements.
		int offsetcount = index;
		for (int i = 0; i < uLongSize; i++) {
			byte[] lresult = longToBytes(value[offset + i]);
			for (int j = 0; j < 8; j++) {
				output[offsetcount + j] = lresult[j];
			}
			offsetcount += 8;
		}
	}

	/**
	 Write a long array as little-endian at a specific offset within
	 an array.

	 @param input  the input long array
	 @param output byte array for result
	 @param index  offset of output array to start write
	 */
	public static void writeLongArrayLE(long[] input, byte[] output, int index) {
		writeLongArrayRangeLE(input, 0, input.length, output, index);
	}

	/**
	 Read an array of little-endian long values; fills the whole
	 output array.

	 @param input  byte array
	 @param index  starting index in array for read
	 @param output output array for long
	 */
	public static void readLongArrayLE(byte[] input, int index, long[] output) {
		// Reads output.length * 8 bytes starting at index.
		int length = output.length;
		int order = index;
		for (int i = 0; i < length; i++) {
			output[i] = ByteConverters.readLongLE(input, order);
			order += 8;
		}
	}


	/**
	 Read a little-endian long value from a byte array at
	 a specified index.

	 @param input byte array
	 @param index index of array to start read
	 @return a long value
	 */
	public static long readLongLE(byte[] input, int index) {
		// The mask stops the low int from sign-extending into the upper half. Without it, low
		// bytes FF FF FF FF would set all 64 bits.
		long l = (readIntLE(input, index) & 0x00000000FFFFFFFFL) | (((long) readIntLE(input, index + 4)) << 32);
		return l;
	}

	/**
	 Read a big-endian long value from a byte array at
	 a specified index.

	 @param input byte array
	 @param index index of array to start read
	 @return a long value
	 */
	public static long readLongBE(byte[] input, int index) {
		// The upper half needs no real mask because shifting left by 32 discards its sign
		// extension. The lower half must be masked as a long.
		long l = ((long) (readIntBE(input, index) & 0xFFFFFFFF) << 32) | (readIntBE(input, index + 4) & 0xFFFFFFFFL);
		return l;
	}

	/**
	 Read an array of long values (big-endian)

	 @param input  byte arrar
	 @param index  offset of input array to start read
	 @param output output long array
	 */
	public static void readLongArrayBE(byte[] input, int index, long[] output) {
		int length = output.length;
		int order = index;
		for (int i = 0; i < length; i++) {
			output[i] = ByteConverters.readLongBE(input, order);
			order += 8;
		}
	}

	/**
	 Read a number of long values (big-endian)

	 @param input     byte arrar
	 @param offset    offset of input array to start read
	 @param output    output long array
	 @param outOffset index of output array to start writing
	 @param size      number of long values to read from the array
	 */
	public static void readLongArrayRangeBE(byte[] input, int offset, long[] output, int outOffset, int size) {
		int order = offset;
		for (int i = 0; i < size; i++) {
			output[outOffset + i] = readLongBE(input, order);
			order += 8;
		}
	}

	/**
	 Read a little-endian int value from a byte array.

	 @param in    byte array
	 @param index index within the array where the int value starts
	 @return the int value
	 */
	public static int readIntLE(byte[] in, int index) {
		// The top byte is left unmasked because shifting it by 24 pushes its sign-extension bits
		// out of the int.
		return (in[index] & 0xff) | ((in[index + 1] & 0xff) << 8) | ((in[index + 2] & 0xff) << 16) |
			((in[index + 3]) << 24);
	}

	/**
	 Read little-endian int values into the whole output array.

	 @param in    byte array
	 @param index index within the byte array to start read
	 @param out   output array
	 */
	public static void readIntArrayLE(byte[] in, int index, int[] out) {
		int order = index;
		for (int i = 0; i < out.length; i++) {
			out[i] = readIntLE(in, order);
			order += 4;
		}
	}

	/**
	 Read a number of little-endian int values.

	 @param in        byte array
	 @param offset    index within the byte array to start read
	 @param out       output array
	 @param outOffset offset within the output array to start writing at
	 @param size      the number of int values to read
	 */
	public static void readIntArrayRangeLE(byte[] in, int offset, int[] out, int outOffset, int size) {
		int order = offset;
		for (int i = 0; i < size; i++) {
			out[outOffset + i] = readIntLE(in, order);
			order += 4;
		}
	}

	/**
	 Read a number of big-endian int values.

	 @param in        byte array
	 @param offset    index within the byte array to start read
	 @param out       output array
	 @param outOffset offset within the output array to start writing at
	 @param size      the number of int values to read
	 */
	public static void readIntArrayRangeBE(byte[] in, int offset, int[] out, int outOffset, int size) {
		int order = offset;
		for (int i = 0; i < size; i++) {
			out[outOffset + i] = readIntBE(in, order);
			order += 4;
		}
	}

	/**
	 write a little-endian int value to an array at an offset

	 @param value  int value to write
	 @param in     byte array to write into
	 @param offset offset within the array
	 */
	public static void writeIntLE(int value, byte[] in, int offset) {
		// Each cast keeps only the low 8 bits of the shifted value.
		in[offset + 0] = (byte) value;
		in[offset + 1] = (byte) (value >>> 8);
		in[offset + 2] = (byte) (value >>> 16);
		in[offset + 3] = (byte) (value >>> 24);
	}

	/**
	 Write an array of ints as little-endian into a byte array offset

	 @param value  int values to write
	 @param in     byte array to write into
	 @param offset offset within the array
	 */
	public static void writeIntArrayLE(int[] value, byte[] in, int offset) {
		int index = offset;
		for (int i = 0; i < value.length; i++) {
			writeIntLE(value[i], in, index);
			index += 4;
		}
	}

	/**
	 write a range of int values as little-endian to an array at an offset

	 @param value  int values to write
	 @param offset offset within the value array
	 @param size   The number of int values from value array to write
	 @param in     byte array to write into
	 @param index  offset within the array
	 */
	public static void writeIntArrayRangeLE(int[] value, int offset, int size, byte[] in, int index) {
		int saveindex = index;
		for (int i = 0; i < size; i++) {
			writeIntLE(value[offset + i], in, saveindex);
			saveindex += 4;
		}
	}

	/**
	 Return a little-endian short value from a byte array at a specific offset

	 @param bytes byte array
	 @param index offset within array to start read
	 @return short value
	 */
	public static short readShortLE(byte[] bytes, int index) {
		// The cast to short makes bytes FF FF read as -1.
		return (short) ((bytes[index] & 0xff) | ((bytes[index + 1] & 0xff) << 8));
	}

	/**
	 Write a little-endian short value into an array at the offset specified

	 @param value  short value to write
	 @param bytes  byte array
	 @param offset offset within the array to start writing
	 */
	public static void putShortLE(short value, byte[] bytes, int offset) {
		bytes[offset + 0] = (byte) value;
		bytes[offset + 1] = (byte) (value >>> 8);
	}

	/**
	 Write a big-endian short value into an array at the offset specified

	 @param value  short value to write
	 @param bytes  byte array
	 @param offset offset within the array to start writing
	 */
	public static void putShortBE(short value, byte[] bytes, int offset) {
		bytes[offset + 0] = (byte) (value >>> 8);
		bytes[offset + 1] = (byte) value;
	}

	/**
	 Return a big-endian short value from a byte array at a specific offset

	 @param in    byte array
	 @param index offset within array to start read
	 @return short value
	 */
	public static short readShortBE(byte[] in, int index) {
		return (short) (((in[index] & 0xFF) << 8) | (in[index + 1] & 0xFF));
	}

	/**
	 Read a big-endian int value from a byte array.

	 @param in    byte array
	 @param index index within the array where the int value starts
	 @return the int value
	 */
	public static int readIntBE(byte[] in, int index) {
		// The first byte is left unmasked for the same reason as in readIntLE: the shift by 24
		// discards its sign bits.
		return (in[index] << 24) | ((in[index + 1] & 0xff) << 16) | ((in[index + 2] & 0xff) << 8) | (in[index + 3] & 0xff);
	}

	/**
	 write a big-endian int value to an array at an offset

	 @param value  int value to write
	 @param in     byte array to write into
	 @param offset offset within the array
	 */
	public static void writeIntBE(int value, byte[] in, int offset) {
		in[offset + 0] = (byte) (value >>> 24);
		in[offset + 1] = (byte) (value >>> 16);
		in[offset + 2] = (byte) (value >>> 8);
		in[offset + 3] = (byte) value;
	}

	/**
	 Write an array of ints as big-endian into a byte array offset

	 @param value  int values to write
	 @param in     byte array to write into
	 @param offset offset within the array
	 */
	public static void writeIntArrayBE(int[] value, byte[] in, int offset) {
		int index = offset;
		for (int i = 0; i < value.length; i++) {
			writeIntBE(value[i], in, index);
			index += 4;
		}
	}

	/**
	 Returns the big-endian bytes of an int value.

	 @param value value to convert
	 @return an array of 4 bytes matching the int value passed
	 */
	public static byte[] intToBytes(int value) {
		// Big-endian, unlike longToBytes, which is little-endian. Use longToBytesBE when both must
		// share a byte order.
		byte[] bytes = new byte[4];
		writeIntBE(value, bytes, 0);
		return bytes;
	}

}
