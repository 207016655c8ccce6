package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen view drawn over its own background (paint). Opened by state 8,
 * it shows a section of the /moregames text as a list that up and down scroll
 * and a softkey or the back key closes.
 *
 * /moregames is ASCII text with lines ending in '\n'. A line "[name]" starts
 * the section open(name) shows: the lines after it, up to the next line
 * starting with '['.
 */
public abstract class Screen
{
	/**
	 * One font for every screen; paintOverlay and onKey both measure rows with its height.
	 */
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int width;
	private int height;
	private byte[] data;
	private String[] lines;
	/**
	 * The open section is lines[first..end); lines[top] is the top row shown
	 */
	private int first;
	private int end;
	private int top;
	private boolean ready;

	protected Screen(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Draw the background
	 */
	public abstract void paint(GraphicsContext g);

	/**
	 * The menu's fonts. The list is drawn with the phone's font, so they are
	 * not kept.
	 */
	public void setArgs(Object[] args)
	{
	}

	/**
	 * The text to show (the bytes of /moregames)
	 */
	public void setData(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Split the text into lines; true when there is at least one
	 */
	public boolean init()
	{
		Vector v = new Vector();
		StringBuffer sb = new StringBuffer();
		// Each byte becomes one char (0-255), so the text is read as ISO-8859-1. Text after the
		// last '\n' is never added as a line.
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == '\n')
			{
				v.addElement(sb.toString());
				sb.setLength(0);
			}
			else
				sb.append((char) (data[i] & 0xFF));
		}
		lines = new String[v.size()];
		v.copyInto(lines);
		return lines.length > 0;
	}

	/**
	 * Show section name from its first line
	 */
	public void open(String name)
	{
		String head = "[" + name + "]";
		first = 0;
		while (first < lines.length && !lines[first].equals(head))
			first++;
		// The ++ skips the "[name]" line itself. If no header matches, first, end and top all end
		// up at lines.length + 1, so nothing is drawn and the keys only close.
		end = ++first;
		while (end < lines.length && !lines[end].startsWith("["))
			end++;
		top = first;
		ready = true;
	}

	/**
	 * True while open
	 */
	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Per tick: the list only changes on keys
	 */
	public void update()
	{
	}

	/**
	 * Draw the background, then as many rows as fit, white and centred, from
	 * the top row
	 */
	public void paintOverlay(GraphicsContext g)
	{
		paint(g);
		Graphics gr = g.graphics;
		gr.setFont(FONT);
		gr.setColor(0xFFFFFF);
		int h = FONT.getHeight();
		// Only whole rows are drawn. A row that would cross the bottom edge is left out.
		for (int i = top, y = 0; i < end && y + h <= height; i++, y += h)
			gr.drawString(lines[i], width >> 1, y, Graphics.TOP
					| Graphics.HCENTER);
	}

	/**
	 * A raw key mask (GameCanvas): softkeys or back close, up and down
	 * (also '2' and '8') scroll by one row
	 */
	public void onKey(int keyMask)
	{
		// Closing wins over scrolling, and one call does at most one of the three.
		if ((keyMask & (32 | 64 | 0x80000)) != 0)
			ready = false;
		else if ((keyMask & (1 | 0x200)) != 0 && top > first)
			top--;
		else if ((keyMask & (2 | 0x8000)) != 0
				&& top < end - height / FONT.getHeight())
			top++;
	}
}
