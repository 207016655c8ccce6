package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.ea.sdk.SDKMIDlet;

/**
 * Platform layer: display mode, graphics, the text store (/hdr) and its drawing with the
 * phone's font, and the record store.
 *
 * /hdr (big-endian): [0] language count, [1] default language, then one 32-bit offset per
 * language of its table. A table: 16-bit N, then N+1 16-bit offsets from the table start;
 * string id i is the UTF-16 chars between offsets i and i+1. String 0 is the language's name.
 */
final class ScreenManager
{
	private static byte[] hdr;
	private static int table;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static int colour;
	private static int stride;
	private static GraphicsContext target;

	private static RecordStore store;

	/**
	 * The display mode: 2 game menus, 3 boot menu, 4 overlay. Each mode's code paints the whole
	 * screen itself, so nothing here depends on it.
	 */
	static void setMode(int mode)
	{
	}

	/** Called before every paint: the whole 128x160 screen becomes the clip. */
	static void draw(GraphicsContext g)
	{
		g.setClip(0, 0, 128, 160);
	}

	static GraphicsContext createGraphics()
	{
		return new GraphicsContext();
	}

	/** An off-screen strip of the given width, 20 pixels high. */
	static Bitmap createSurface(int width)
	{
		return new Bitmap(Image.createImage(width, 20));
	}

	/* Text store */

	/** The unsigned big-endian 16-bit value at hdr[p]. */
	private static int unsignedShortAt(int p)
	{
		return (hdr[p] & 0xFF) << 8 | hdr[p + 1] & 0xFF;
	}

	static void setTextStore(byte[] data)
	{
		hdr = data;
	}

	/** The language if the file has it, else -1 - the default language. */
	static int languageOrDefault(int language)
	{
		return language >= 0 && language < hdr[0] ? language : -1 - hdr[1];
	}

	private static int tableOf(int language)
	{
		return unsignedShortAt(2 + language * 4) << 16 | unsignedShortAt(4 + language * 4);
	}

	/** Makes loadCell read the strings of this language. */
	static void setLanguage(int language)
	{
		table = tableOf(language);
	}

	/** Sets the font style (Font.STYLE_* bits, 1 = bold) of the text. */
	static void setFontStyle(int style)
	{
		font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
	}

	/** Reads string id of the language table at t into cell. */
	private static GridCell read(int t, int id, GridCell cell)
	{
		int p = t + unsignedShortAt(t + 2 + id * 2), n = (t + unsignedShortAt(t + 4 + id * 2) - p) >> 1;
		cell.setLength(n);
		for (int i = 0; i < n; i++)
			cell.setCharAt(i, (char) unsignedShortAt(p + i * 2));
		return cell;
	}

	/** Puts the name of a language into cell. */
	static void loadLanguageName(int language, GridCell cell)
	{
		read(tableOf(language), 0, cell);
	}

	/** String id of the current language, in reuse or (when null) in a new cell. */
	static GridCell loadCell(int id, GridCell reuse)
	{
		return read(table, id, reuse != null ? reuse : new GridCell((byte) 0));
	}

	/** The font sprite, palette and line height of the following text (from selectFont). */
	static void setFont(Sprite sprite, int palette, int height)
	{
		colour = sprite.colour(palette);
		stride = height;
	}

	static void setTarget(GraphicsContext g)
	{
		target = g;
	}

	/** Draws characters start .. end (exclusive); the anchor is applied here. */
	static void drawCell(GridCell text, int start, int end, int x, int y, int anchor)
	{
		int w = font.charsWidth(text.chars, text.offset + start, end - start);
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= font.getHeight() >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= font.getHeight();
		Graphics g = target.graphics;
		g.setFont(font);
		g.setColor(colour);
		g.drawChars(text.chars, text.offset + start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Word-wraps length chars from start to maxWidth pixels, at most maxLines lines: lines[0] is
	 * the line count, lines[1..count] the line starts and lines[count+1] the end of the last one.
	 */
	static short[] wrapLines(GridCell text, int start, int length, short[] lines, int maxWidth, short maxLines)
	{
		char[] c = text.chars;
		int o = text.offset, end = start + length, pos = start, n = 0;
		while (pos < end && n < maxLines)
		{
			lines[++n] = (short) pos;
			int i = pos, brk = -1, w = 0;
			for (; i < end && c[o + i] != '\n'; i++)
			{
				if (c[o + i] == ' ')
					brk = i;
				w += font.charWidth(c[o + i]);
				if (w > maxWidth && i > pos)
				{
					if (brk > pos)
						i = brk;
					break;
				}
			}
			pos = i < end && (c[o + i] == ' ' || c[o + i] == '\n') ? i + 1 : i;
		}
		lines[0] = (short) n;
		lines[n + 1] = (short) pos;
		return lines;
	}

	/** The line height in pixels. */
	static int getStride()
	{
		return stride;
	}

	/** Draws count lines of a line table from entry first on, one stride apart. */
	static void drawRun(GridCell text, short[] lines, int first, int count, int x, int y, int anchor)
	{
		for (int i = first; i < first + count; i++, y += stride)
		{
			int end = lines[i + 1];
			while (end > lines[i] && (text.chars[text.offset + end - 1] == ' ' || text.chars[text.offset + end - 1] == '\n'))
				end--;
			drawCell(text, lines[i], end, x, y, anchor);
		}
	}

	/** A build option: true when the application property "Option-n" is "1". */
	static boolean isOptionEnabled(int option)
	{
		return "1".equals(SDKMIDlet.getProperty("Option-" + option));
	}

	/* Record store: code record n is RMS record n + 1 */

	private static RecordStore store() throws RecordStoreException
	{
		if (store == null)
			store = RecordStore.openRecordStore("game", true);
		return store;
	}

	static boolean recordExists(int n) throws RecordStoreException
	{
		return n + 1 < store().getNextRecordID();
	}

	/** Adds empty records until record n exists. */
	static void createRecord(int n) throws RecordStoreException
	{
		while (!recordExists(n))
			store.addRecord(null, 0, 0);
	}

	/** The record's bytes (null when empty). */
	static byte[] readRecord(int n) throws RecordStoreException
	{
		return store().getRecord(n + 1);
	}

	static void writeRecord(int n, byte[] data) throws RecordStoreException
	{
		createRecord(n);
		store.setRecord(n + 1, data, 0, data.length);
	}
}
