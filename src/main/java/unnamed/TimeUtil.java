package unnamed;

/**
 * Small helpers for times, limits and big-endian numbers in byte arrays.
 */
public final class TimeUtil
{
	/**
	 * Time passed from then to now
	 */
	public static long elapsedSince(long now, long then)
	{
		return now - then;
	}

	/**
	 * The smaller of a and b (also used to cap a value at an upper limit)
	 */
	public static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	/**
	 * The larger of a and b (also used to keep a value at or above a lower limit)
	 */
	public static int max(int a, int b)
	{
		return a > b ? a : b;
	}

	/**
	 * The big-endian 16-bit value at data[offset]
	 */
	public static short readShortAt(byte[] data, int offset)
	{
		// Cast to signed: bytes 0xFF 0xFE give -2.
		return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
	}

	/**
	 * The big-endian 32-bit value at data[offset]
	 */
	public static int readIntAt(byte[] data, int offset)
	{
		// The first byte is not masked. Its sign bits are shifted out past bit 31, so the result
		// is the same.
		return data[offset] << 24 | (data[offset + 1] & 0xFF) << 16
				| (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
	}
}
