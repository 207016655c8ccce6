package unnamed;

/**
 * Reads big-endian numbers from a numbered data file, /dataN.bin.
 */
public final class DataStream
{
	private byte[] data;
	private int pos;

	/**
	 * Open data file number n (/data0.bin is the resource index)
	 */
	public DataStream(int n)
	{
		// A missing file leaves data null; length and readInt then throw.
		data = ResourceLoader.loadBytes("/data" + n + ".bin");
	}

	/**
	 * Number of bytes in the file
	 */
	public int length()
	{
		return data.length;
	}

	/**
	 * The next big-endian 32-bit value
	 */
	public int readInt()
	{
		int v = TimeUtil.readIntAt(data, pos);
		// Each value takes four bytes, so the Nth read starts at byte 4 * N.
		pos += 4;
		return v;
	}

	/**
	 * The bytes of resource name, as ResourceLoader.openResource gives them
	 */
	public static byte[] readResource(String name, byte[] buffer, int offset)
	{
		return ResourceLoader.openResource(name, buffer, offset);
	}
}
