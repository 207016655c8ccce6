package unnamed;

final class ScreenManager2
{
    public static byte[] rawData;
    private static int animFrame2, dataPos, scriptPos, copyEnd, langDataSize, endTick;
    private static short[] deliveredRange = new short[2];

    private static Sprite[] sprites;
    
    private static int lastRow, lastCol;
    public static int[] counters;

    private static int lastSelection = -1;
    
    
    private static char[] charBuffer;
    private static int pageSize;
    public static int delay;
    private static boolean dirty;
    private static GridCell currentSprite, defaultCell = new GridCell((byte) 0);
    private static GraphicsContext canvas;
    private static StringBuffer logBuffer, textBuffer;
    private static GraphicsContext backBuffer;
    private static char[] charLabel;
    private static int pendingAction;
    private static byte[] codeBytes;

    /** Selector state: [index, value, max, ?, table offset] per entry block. */
    private static int[] animState = new int[10];
    private static Bitmap menuBackground;


    /** Moves the selector at animState[mask2] down/up by the key bits and reloads its 16-bit value. */
    private static void stepAnimation(int keys, int mask1, int mask2)
    {
        // A max of 0 or less leaves the block frozen, so neither index nor value changes.
        if (animState[mask2 + 2] > 0)
        {
            if ((keys & mask1) != 0)
            {
                animState[mask2]--;
                if (animState[mask2] < 0)
                {
                    animState[mask2] = 0;
                }
            }

            // Operator precedence makes this test the bit at mask1 + mask1, so mask1 moves down
            // and the next bit up moves up; e.g. mask1 = 4 tests 8.
            if ((keys & mask1 + mask1) != 0)
            {
                animState[mask2]++;
                if (animState[mask2] > animState[mask2 + 2])
                {
                    animState[mask2] = animState[mask2 + 2];
                }
            }

            // Table entries are 16-bit little-endian at the block's table offset plus index * 2;
            // e.g. index 3 reads bytes offset+6 (low) and offset+7 (high).
            animState[mask2 + 1] = codeBytes[animState[mask2 + 4]
                    + (animState[mask2] << 1)] & 0xFF
                    | (codeBytes[animState[mask2 + 4] + (animState[mask2] << 1) + 1] & 0xFF) << 8;
        }
    }

    /** Reads 32 big-endian ints from record 0 into counters. */
    private static boolean loadSettings()
    {
    	boolean ok=true;
        try
        {
            byte[] rec = Storage.readRecord(0);
            if (rec != null)
            {
                int pos = 0;
                for (int i = 0; i < 32; i++)
                {
                    // A record shorter than 128 bytes throws here and makes this return false.
                    counters[i] = (rec[pos] & 0xFF) << 24
                            | (rec[pos + 1] & 0xFF) << 16
                            | (rec[pos + 2] & 0xFF) << 8
                            | rec[pos + 3] & 0xFF;
                    pos += 4;
                }
                lastSelection = counters[0];
                StringBuffer sb = new StringBuffer();
                sb.append("Loaded language ");
                sb.append(lastSelection);
                sb.toString();
                // Sound flags are stored inverted: 0 means enabled.
                SoundManager.setSoundEnabled(counters[1] == 0);
                SoundManager.setSoundOn(counters[2] == 0);
            }
            else
            {
            	ok=false;
            }
        }
        catch (Exception e)
        {
            ok=false;
        }
       return ok;
    }

    /** Writes counters as 32 big-endian ints to record 0. */
    public static boolean saveSettings()
    {
    	boolean ok=true;
        byte[] data = new byte[128];
        // The first three slots are refreshed from live state before serializing.
        counters[0] = lastSelection;
        counters[1] = SoundManager.isSoundManagerEnabled() ? 0 : 1;
        counters[2] = SoundManager.isSoundOn() ? 0 : 1;
        int pos = 0;
        for (int i = 0; i < 32; i++)
        {
            int val = counters[i];
            data[pos] = (byte) (val >> 24);
            data[pos + 1] = (byte) (val >> 16);
            data[pos + 2] = (byte) (val >> 8);
            data[pos + 3] = (byte) val;
            pos += 4;
        }
        try
        {
            Storage.writeRecord(0, data);
        }
        catch (Exception e)
        {
        	ok=false;
        }
        return ok;
    }

    public static void initMenu(int screenIndex, int param2)
    {
        if (pendingAction == 0)
        {
            (canvas = backBuffer).setClip(0, 0, 128, 20);
            canvas.setColor(0);
            canvas.fillRect(0, 0, 128, 20);
            currentSprite = getSprite(2, 0);
            int w = currentSprite.size();
            drawSprite(64, 0, screenIndex, currentSprite, w, 0, 17);
            // Byte 1 is unsigned but byte 4 is signed, so this offset can come out negative. It
            // also shifts the progress bar in drawProgress.
            pendingAction = (codeBytes[copyEnd + screenIndex * 6 + 1] & 0xFF)
                    + codeBytes[copyEnd + screenIndex * 6 + 4];
        }
    }

    public static void drawProgress(GraphicsContext gc, int current, int total)
    {
        gc.setClip(0, 0, 128, 160);
        gc.setColor(16777215);
        if (pendingAction > 0)
        {
            gc.drawImage(menuBackground, 0, 140, 20);
        }
        gc.drawRect(30, 142 + pendingAction, 67, 5);
        if (current > 0)
        {
            if (current > total)
            {
                current = total;
            }
            // The track is 64 px wide; e.g. 30 of 60 fills 32 px.
            int fillW = (current << 6) / total;
            gc.fillRect(32, 144 + pendingAction, fillW, 2);
        }
    }

    /** Selects the language; returns true when the stored choice was missing or out of range. */
    private static boolean loadLanguage(int index)
    {
        boolean defaulted=false;
        try
        {
            Storage.open(ResourceLoader.openResource("/hdr", null, 0));
            int sel = Storage.findRecord(index);
            
            if (sel < 0)
            {
                // A negative result encodes a fallback as -1 - n; e.g. -3 selects 2.
                sel = -1 - sel;
                defaulted = true;
            }
            else if (sel > 4)
            {
                sel = 0;
                defaulted = true;
            }
            // This also sets counters[0], so a later saveSettings persists the choice.
            counters[0] = lastSelection = sel;
            Storage.setLanguage(sel);
            StringBuffer s=new StringBuffer();
            s.append("Lang ");
            s.append(sel);
            s.append(" sel ");
            s.append(defaulted);
            s.toString();
            Storage.select(1);
            
            Storage.saveDefault(sel, defaultCell);
        }
        catch (Exception e)
        {}
        return defaulted;
    }
    
    private static void setCursor(int row, int col) {
        // The cache starts at (0, 0), so a first call with (0, 0) sets no frame.
        if ((row != lastRow) || (col != lastCol)) {
            sprites[(codeBytes[copyEnd + row * 6] & 0xff)].frame(col);
            lastRow = row;
            lastCol = col;
        }
    }
    

    public static Object[] buildItems()
    {
        // This must run before initMenu or setCursor, since both index the 6-byte table from
        // copyEnd.
        copyEnd = codeBytes[8] & 0xFF | (codeBytes[9] & 0xFF) << 8;
        Object[] items = new Object[5];
        items[0] = sprites[codeBytes[copyEnd] & 0xFF].frame(0);
        items[1] = items[0];
        items[2] = sprites[codeBytes[copyEnd] & 0xFF].frame(1);
        items[3] = items[0];
        items[4] = items[1];
        return items;
    }
    
    private static void loadCharLabel()
    {
        currentSprite = getSprite(308, 0);
        charLabel = new char[1];
        if (currentSprite.size() == 0)
        {
            // An empty string falls back to a space.
            charLabel[0] = ' ';
        }
        else
        {
            charLabel[0] = currentSprite.charAt(0);
        }
    }
    
    private static void computePageSize() {
    	if (animState[7] == -1) {
			pageSize = endTick - animFrame2;
		} else {
			// The second block (animState[5..9]) keeps its max at [7] and its table offset at [9];
			// a max of -1 falls back to the tick span.
			int scrollAmt = codeBytes[animState[9] + 2] & 0xFF | (codeBytes[animState[9] + 2 + 1] & 0xFF) << 8;
			// For example, value 20, [8] = 4 and scroll 8 give 1 + 24 / 8 = 4.
			pageSize = 1 + (animState[6] + animState[8]) / scrollAmt;
		}
    }
    

}
