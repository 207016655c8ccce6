package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's files from the jar. Every resource is a file of its own.
 */
public final class ResourceLoader
{
	/**
	 * The resource index read from DataStream(0) at start-up, and half its
	 * number of entries. With one file per resource it holds nothing.
	 */
	public static int[] table;
	public static int halfSize;

	/**
	 * The whole of resource name, or null if it is missing or unreadable
	 */
	public static byte[] loadBytes(String name)
	{
		try
		{
			// Names begin with '/' so they resolve from the jar's root rather than from this
			// class's package.
			InputStream in = ResourceLoader.class.getResourceAsStream(name);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(chunk)) > 0;)
				out.write(chunk, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The bytes that hold resource name, which starts in them at
	 * getResourceOffset(name)
	 */
	public static byte[] loadResource(String name)
	{
		return loadBytes(name);
	}

	/**
	 * Where resource name starts in the bytes loadResource(name) gives: at 0,
	 * since every resource is its own file
	 */
	public static int getResourceOffset(String name)
	{
		// Always 0, matching loadResource, which gives the whole file.
		return 0;
	}

	/**
	 * The bytes of resource name; the callers pass no buffer (null) and no
	 * offset (0), and the whole file comes back as a new array
	 */
	public static byte[] openResource(String name, byte[] buffer, int offset)
	{
		return loadBytes(name);
	}

	/**
	 * Image resource name (a PNG), or null if it is missing or unreadable
	 */
	public static Bitmap loadImage(String name)
	{
		try
		{
			// A missing or undecodable image throws IOException here, which gives null.
			return new Bitmap(Image.createImage(name));
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
