package unnamed;

/**
 * A mutable text cell: the characters chars[offset .. offset+length).
 * A backslash followed by the char (48 + n) is a placeholder for the text of cell n of a pool
 * (see resolve); a literal backslash never appears in cell text.
 */
final class GridCell
{
	char[] chars;
	int offset;
	int length;

	/** An empty working cell. */
	GridCell()
	{
		// Working cells start with room for 32 chars and grow as text is added.
		this((byte) 32);
	}

	/** An empty cell with room for the given number of chars. */
	GridCell(byte capacity)
	{
		chars = new char[capacity];
	}

	/** Wraps chars[offset .. offset+length) without copying. */
	GridCell(char[] chars, int offset, int length)
	{
		this.chars = chars;
		this.offset = offset;
		this.length = length;
	}

	/** The number of characters. */
	int getLength()
	{
		return length;
	}

	char charAt(int i)
	{
		return chars[offset + i];
	}

	void setCharAt(int i, char c)
	{
		chars[offset + i] = c;
	}

	/** Sets the number of characters, growing the array when needed. */
	void setLength(int n)
	{
		// Growing doubles the needed size, e.g. 40 chars in a 32-char array gives 80. The cell
		// then owns a new array at offset 0 and no longer shares characters with subCell views of
		// the old one.
		if (offset + n > chars.length)
		{
			char[] c = new char[n * 2];
			System.arraycopy(chars, offset, c, 0, length);
			chars = c;
			offset = 0;
		}
		length = n;
	}

	void appendText(String s)
	{
		int n = length;
		setLength(n + s.length());
		s.getChars(0, s.length(), chars, offset + n);
	}

	/** Appends the decimal digits of n, with a leading '-' when negative. */
	void appendNumber(int n)
	{
		appendText(String.valueOf(n));
	}

	/** Appends the characters of another cell. */
	void appendCell(GridCell cell)
	{
		int n = length;
		setLength(n + cell.length);
		System.arraycopy(cell.chars, cell.offset, chars, offset + n, cell.length);
	}

	/** A copy of this cell that owns its characters. */
	GridCell snapshot()
	{
		char[] c = new char[length];
		System.arraycopy(chars, offset, c, 0, length);
		return new GridCell(c, 0, length);
	}

	/** A copy of this cell with its placeholders expanded from the given pool. */
	GridCell resolvedCopy(GridCell[] pool)
	{
		return resolve(pool);
	}

	/** A view of characters start .. end (exclusive), sharing this cell's array. */
	GridCell subCell(int start, int end)
	{
		// The view and this cell share one array, so setCharAt on either changes both until one of
		// them grows.
		return new GridCell(chars, offset + start, end - start);
	}

	/** A new cell with each placeholder "\\" + (char) (48 + n) replaced by the text of pool[n]. */
	GridCell resolve(GridCell[] pool)
	{
		GridCell r = new GridCell();
		for (int i = 0; i < length; i++)
		{
			if (chars[offset + i] == '\\')
				r.appendCell(pool[chars[offset + ++i] - 48]);
			else
			{
				// One char at a time, growing through setLength; the result always owns its array.
				r.setLength(r.length + 1);
				r.chars[r.length - 1] = chars[offset + i];
			}
		}
		return r;
	}
}
