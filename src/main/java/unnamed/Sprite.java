package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from an 8-bit palette PNG, in one or more palettes.
 * "/x.spr" describes the frames of "/x.png": a count byte, then per frame the big-endian
 * 16-bit x, y, width and height of its rectangle in the PNG.
 * A palette file: 8-byte header (bytes 4-5 little-endian = P, bytes per palette; the rest 0),
 * then palettes of P/3 RGB triples, each replacing the first P/3 entries of the PNG's PLTE.
 * Entry 0 of a palette is the background, entry 1 the ink: a font's text colour.
 */
final class Sprite
{
	private short[] rects;
	private Bitmap[] images;
	private int[] colours;

	private Sprite(String name, int palettes)
	{
		byte[] d = ResourceLoader.loadBytes(name);
		rects = new short[(d[0] & 0xFF) * 4];
		for (int i = 0; i < rects.length; i++)
			rects[i] = (short) ((d[1 + i * 2] & 0xFF) << 8 | d[2 + i * 2] & 0xFF);
		images = new Bitmap[palettes];
		colours = new int[palettes];
	}

	/** Builds palette i from the PNG at png[off ..]. */
	private void setPalette(int i, byte[] png, int off)
	{
		int p = paletteOffset(png, off);
		// Entry 1 (bytes 3-5 of the PLTE data) is the ink colour.
		colours[i] = (png[p + 3] & 0xFF) << 16 | (png[p + 4] & 0xFF) << 8 | png[p + 5] & 0xFF;
		// The image is decoded at this call. That lets create() overwrite the same png bytes for
		// the next palette.
		images[i] = new Bitmap(Image.createImage(png, off, png.length - off));
	}

	private static String pngName(String name)
	{
		// Drops the last four characters: "/a.spr" becomes "/a.png".
		return name.substring(0, name.length() - 4) + ".png";
	}

	/** A sprite in the one palette of its PNG. */
	static Sprite load(String name)
	{
		return create(ResourceLoader.loadBytes(pngName(name)), 0, name);
	}

	/**
	 * A sprite with one palette per palette of the palette file pal (count palettes of colours
	 * entries, from byte offset on). The flag is always true in the code and has no effect.
	 */
	static Sprite create(String name, byte[] pal, int offset, int colours, int count, boolean flag)
	{
		Sprite s = new Sprite(name, count);
		byte[] png = ResourceLoader.loadBytes(pngName(name));
		// Palette i is read from offset + i * colours * 3 and replaces the first colours entries.
		// colours * 3 must not exceed the PLTE length.
		int p = paletteOffset(png, 0);
		for (int i = 0; i < count; i++)
		{
			System.arraycopy(pal, offset + i * colours * 3, png, p, colours * 3);
			// The chunk CRC must match the changed palette, or the PNG decoder may reject the
			// image.
			updatePalette(png, p);
			s.setPalette(i, png, 0);
		}
		return s;
	}

	/** A sprite over the PNG that starts at png[off], in its own palette; frames from sprName. */
	static Sprite create(byte[] png, int off, String sprName)
	{
		Sprite s = new Sprite(sprName, 1);
		s.setPalette(0, png, off);
		return s;
	}

	/** The big-endian 32-bit value at d[p]. */
	private static int intAt(byte[] d, int p)
	{
		return (d[p] & 0xFF) << 24 | (d[p + 1] & 0xFF) << 16 | (d[p + 2] & 0xFF) << 8 | d[p + 3] & 0xFF;
	}

	/** The offset of the PLTE chunk data of the PNG that starts at data[off]. */
	static int paletteOffset(byte[] data, int off)
	{
		// Skips the 8-byte PNG signature. Each chunk is length (4), type (4), data and CRC (4),
		// hence 12 + length. 0x504C5445 is the type "PLTE". With no PLTE chunk the loop runs off
		// the array.
		int p = off + 8;
		while (intAt(data, p + 4) != 0x504C5445)
			p += 12 + intAt(data, p);
		return p + 8;
	}

	/** Rewrites the CRC of the PLTE chunk whose data starts at data[p], after it was changed. */
	static void updatePalette(byte[] data, int p)
	{
		// The chunk length sits 8 bytes before the data. The CRC-32 covers the type and the data,
		// so it starts at p - 4 and is stored big-endian right after the data.
		int end = p + intAt(data, p - 8);
		int c = -1;
		for (int i = p - 4; i < end; i++)
		{
			c ^= data[i] & 0xFF;
			for (int k = 0; k < 8; k++)
				c = c >>> 1 ^ 0xEDB88320 & -(c & 1);
		}
		c = ~c;
		for (int k = 0; k < 4; k++)
			data[end + k] = (byte) (c >> 24 - k * 8);
	}

	/** Frees the images. */
	void dispose()
	{
		images = null;
	}

	/** The image of the given palette. */
	Object paletteImage(int palette)
	{
		return images[palette];
	}

	/** The ink colour (entry 1, 0xRRGGBB) of the given palette. */
	int colour(int palette)
	{
		return colours[palette];
	}

	int frameCount()
	{
		return rects.length >> 2;
	}

	int frameWidth(int frame)
	{
		return rects[frame * 4 + 2];
	}

	int frameHeight(int frame)
	{
		return rects[frame * 4 + 3];
	}

	/** Draws a frame in a palette; the anchor is applied here (no vertical bit means top). */
	void drawFrame(GraphicsContext g, int x, int y, int frame, int palette, int anchor)
	{
		// The anchor is resolved here and the region is drawn TOP|LEFT. For example, HCENTER with
		// w = 20 and x = 50 draws from x = 40.
		int f = frame * 4, w = rects[f + 2], h = rects[f + 3];
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= h >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;
		g.drawRegion(images[palette], rects[f], rects[f + 1], w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
