package unnamed;

// ── display helpers ───────────────────────────────────────────────────────────

/**
 * Text cell building, record store chunk I/O and tinted match sprites.
 */

final class ScreenManager2 {

  /** per-digit widths, indexed by the last digit in digitWidth() */
  public static byte[] rawData;
  private static boolean stateFlag;
  /** when set, text bytes are decoded as UTF-8 */
  private static boolean utf8Text = false;
  private static TextLine[][] cellGrid;
  private static int[] bufferCounts;
  private static TextLine currentCell;
  private static int currentIndex;
  private static int currentLimit;
  private static short[] pairValues = new short[2];
  private static TextLine currentSprite;
  private static RenderTarget canvas;
  private static Sprite[] sprites;
  public static int[] counters;
  public static int[] flags;
  private static boolean extraFlag;
  private static int[] workValues = new int[8];
  private static Sprite[] colourBars = null;
  private static Sprite[] arrows = null;
  private static int pageSize;
  private static int baseIndex;
  private static int itemCount;

  /**
   * Digits are grouped in threes from the right and the sign is dropped. For example, 1234567 with
   * "," gives "1,234,567", and 0 gives "0".
   */
  private static String formatGrouped(int n, char[] s) {
    String cs = new String(s);
    String str = new String("");
    int c = 0;
    if (n < 0) n = -n;
    do {
      int r = n % 10;
      str = new String(new StringBuffer().append("").append(r).toString()).concat(str);
      n /= 10;
      c++;
      if (c == 3 && n > 0) {
        c = 0;
        str = cs.concat(str);
      }
    } while (n > 0);
    return str;
  } // End formatGrouped()

  /**
   * When ascii is true, a byte with the top bit set is read as a UTF-8 lead byte, and its
   * continuation bytes fold into one char. len counts bytes, so each extra byte shortens the final
   * length by one. A zero char ends the text.
   */
  private static void appendBytes(byte[] data, int pos, int len, int xp, int yp, boolean ascii) {
    int actualEnd = len;
    currentCell.setLength(len);
    for (int i = 0; i < len; i++) {
      char ch;
      if (ascii && (data[pos] & 0x80) != 0) {
        int bit = 1;
        while ((data[pos] & (1 << (7 - bit))) != 0 && bit < 7) bit++;
        // Minus binds tighter than &, so the mask is (1 << (7 - bit)) - 1. For 0xC3 that is 0x1F,
        // leaving 0x03 before the continuation byte is added.
        ch = (char) (data[pos] & (1 << (7 - bit)) - 1);
        while (bit > 1) {
          ch = (char) (ch << 6 | data[pos + 1] & 0x3F);
          actualEnd--;
          bit--;
          pos++;
        }
        pos++;
      }
      else ch = (char) (data[pos++] & 0xFF);
      currentCell.setCharAt(i, ch);
      if (ch == 0) {
        actualEnd = i;
        break;
      }
    }
    currentCell.setLength(actualEnd);
    commitLine(xp, yp);
  } // End appendBytes()

  /**
   * Always decodes UTF-8, whatever ascii says. When index maxLen is reached, chars maxLen-1 to
   * maxLen+1 become "..." and the length becomes maxLen + 2.
   */
  private static void appendTruncated(byte[] data, int pos, int len, int maxLen, int aa, int ab, boolean ascii) {
    int actualEnd = len;
    currentCell.setLength(len);
    for (int i = 0; i < len; i++) {
      char ch;
      if ((data[pos] & 0x80) != 0) {
        int bit = 1;
        while ((data[pos] & (1 << (7 - bit))) != 0 && bit < 7) bit++;
        ch = (char) (data[pos] & (1 << (7 - bit)) - 1);
        while (bit > 1) {
          ch = (char) (ch << 6 | data[pos + 1] & 0x3F);
          actualEnd--;
          bit--;
          pos++;
        }
        pos++;
      } else ch = (char) (data[pos++] & 0xFF);
      currentCell.setCharAt(i, ch);
      if (ch == 0) {
        actualEnd = i;
        break;
      }
      if (i < maxLen) continue;
      currentCell.setCharAt(i - 1, (char) 46);
      currentCell.setCharAt(i, (char) 46);
      currentCell.setCharAt(i + 1, (char) 46);
      actualEnd = i + 2;
      break;
    }
    currentCell.setLength(actualEnd);
    commitLine(0, -1);
  } // End appendTruncated()

  /**
   * Scans to the end of each word, stopping at space, comma, period, '!', apostrophe, '?', a
   * non-breaking space (one byte, or C2 A0 in UTF-8 mode), NUL, LF or CR. A word that exactly
   * matches a token is replaced by a backslash plus a glyph code, and the rest of the word is
   * skipped.
   */
  private static void drawWrappedText(byte[] data, int pos, int len, int xp, int yp) {
    currentCell.setLength(0);
    for (int i = 0; i < len; i++) {
      int off = pos + i;
      int bit = 0;
      do {
        bit++;
      }
      while (off + bit - pos < len && (data[off + bit] & 0xFF) != 32 && (data[off + bit] & 0xFF) != 44 && (data[off + bit] & 0xFF) != 46 && (data[off + bit] & 0xFF) != 33 && (data[off + bit] & 0xFF) != 39 && (data[off + bit] & 0xFF) != 63 && (utf8Text || (data[off + bit] & 0xFF) != 160) && (!utf8Text || (data[off + bit] & 0xFF) != 194 || (data[off + bit + 1] & 0xFF) != 160) && (data[off + bit] & 0xFF) != 0 && (data[off + bit] & 0xFF) != 10 && (data[off + bit] & 0xFF) != 13);
      int opponent;
      int oBit;
      // a "<digit>-" prefix selects the side relative to the current one
      if (i + 1 < len && (data[pos + i] & 0xFF) >= 48 && (data[pos + i] & 0xFF) <= 57 && (data[pos + i + 1] & 0xFF) == 45) {
        // With digit '2' and currentSide 0 the side becomes (2 - 1) ^ 0 = 1, while '1' keeps the
        // current side. The two prefix bytes are left out of the token comparison.
        opponent = (data[off] - 48 - 1) ^ PlayerDatabase.currentSide;
        off += 2;
        oBit = bit - 2;
      } else {
        opponent = PlayerDatabase.currentSide;
        oBit = bit;
      }
      boolean skip = false;
      for (int a = 0; a < PlayerDatabase.tokenCount; a++) {
        byte[] byt1 = PlayerDatabase.tokens[a];
        int byt2 = PlayerDatabase.tokens[a].length;
        int i2;
        int off2 = off;
        byte[] byt2byt = byt1;
        byte[] source = data;
        if (oBit == byt2) {
          i2 = 0;
          for (int i23 = 0; i23 < oBit; i23++) {
            if (source[i23 + off2] != byt2byt[i23]) {
              i2 = -1;
              break;
            }
          }
        }
        else i2 = -1;
        if (i2 == 0) {
          skip = true;
          if (a == 41 || a == 44) opponent = PlayerDatabase.currentSide ^ 1;
          else if (a == 48 || a == 49) opponent = GameState.activeTeam == GameState.userTeam && GameState.activeLeague == GameState.userLeague ? 0 : 1;
          currentCell.appendText("\\");
          int pause = PlayerDatabase.tokenGlyph(a, opponent, (opponent == 0 ? (int) GameState.firstSideVariant : (int) GameState.secondSideVariant));
          // The glyph character is 48 + side * 20 + glyph index, so side 1 codes start 20 above
          // side 0.
          currentCell.appendText(new StringBuffer().append("").append((char) (48 + opponent * 20 + pause)).toString());
          i += bit - 1;
        }
      }
      if (!skip) {
        char ch = (char) (data[pos + i] & 0xFF);
        // A literal backslash becomes '|' so it cannot be read as the token escape written above.
        if (ch == 92) ch = 124;
        if (utf8Text && (data[pos + i] & 0x80) != 0) {
          int runIdx = 1;
          while ((data[pos + i] & (1 << (7 - runIdx))) != 0 && runIdx < 7) runIdx++;
          ch = (char) (data[pos + i] & (1 << (7 - runIdx)) - 1);
          while (runIdx > 1) {
            i++;
            ch = (char) (ch << 6 | data[pos + i] & 0x3F);
            runIdx--;
          }
        }
        // Both the single-byte code and the Unicode code point of the right quote and the ellipsis
        // map to plain ASCII.
        if (ch == 146 || ch == 8217) currentCell.appendText("'");
        else if (ch == 133 || ch == 8230) currentCell.appendText("...");
        else currentCell.appendText(new StringBuffer().append("").append(ch).toString());
      }
    }
    int index = bufferCounts[0];
    bufferCounts[0]++;
    cellGrid[0][index] = null;
    cellGrid[0][index] = currentCell.snapshotWrapped(cellGrid[1]);
  }// End drawWrappedText()

  /* End Write functions */

  /* Render functions */

  private static void showNumber(int num, int destBuf, int yp) {
    currentSprite = getSprite(num, destBuf);
    currentCell.setLength(0);
    currentCell.appendLine(currentSprite);
    commitLine(0, yp);
  }// End showNumber()

  private static void showText(String str, int destBuf, int aa) {
    currentCell.setLength(0);
    currentCell.appendText(str);
    commitLine(destBuf, aa);
  } // End showText()

  private static void showTime() {
    currentSprite = getSprite(20 + 240, 0);
    currentCell.setLength(0);
    currentCell.appendNumber(flags[164]);
    currentCell.appendLine(currentSprite);
    currentCell.appendNumber(flags[165]);
    currentCell.appendLine(currentSprite);
    // The third field is padded to two digits, so 5 shows as "05".
    if (flags[166] < 10) currentCell.appendNumber(0);
    currentCell.appendNumber(flags[166]);
    commitLine(0, -1);
  } // End showTime()

  public static void showCounter(int destBuf) {
    currentSprite = getSprite(225, 0);
    currentCell.setLength(0);
    currentCell.appendNumber(flags[228]);
    currentCell.appendLine(currentSprite);
    currentCell.appendNumber(flags[229]);
    commitLine(0, destBuf);
  }// End showCounter()

  public static void showValue(int val, int destBuf) {
    currentCell.setLength(0);
    currentCell.appendNumber(val);
    commitLine(0, destBuf);
  }// End showValue()

  /** store a snapshot of the current cell in the given buffer row **/
  private static int commitLine(int destBuf, int idx) {
    int y = idx;
    if (idx == -1) {
      y = bufferCounts[destBuf];
      bufferCounts[destBuf]++;
    } else if (idx >= bufferCounts[destBuf]) bufferCounts[destBuf] = idx + 1;
    try {
      cellGrid[destBuf][y] = null;
      cellGrid[destBuf][y] = currentCell.snapshot();
    } catch (Exception e) {
      new StringBuffer().append("*** Blam: ").append(y).toString();
    }
    return y;
  }// End commitLine()

  private static void refreshVisibleItems() {
    // Requires baseIndex + pageSize within listItems. flags[252] marks items below the page and
    // flags[251] items above it.
    for (int i = 0; i < pageSize; i++) GameState.getPlayerId(PlayerDatabase.lookup(GameState.listItems[baseIndex + i], GameState.dataPos), GameState.listItems[baseIndex + i], i);
    flags[252] = 0;
    if (itemCount > baseIndex + pageSize) flags[252] = 1;
    flags[251] = 0;
    if (baseIndex > 0) flags[251] = 1;
  }// End refreshVisibleItems()

  public static void ensureSlotsLoaded() {
    // Creates only the records 1 to 4 that are missing. The first exception stops the remaining
    // ones.
    try { for (int i = 0; i < 4; i++) if (ScreenManager.recordExists(1 + i)) ;else ScreenManager.createRecord(1 + i); }
    catch (Exception ioe) {}
  }// End ensureSlotsLoaded()

  public static void loadNextChunk() {
    try {
      // Record ids start at 1. chunkIndex advances only after a successful read, so a failure
      // retries the same chunk.
      byte[] data = ScreenManager.readRecord(1 + GameState.chunkIndex);
      System.arraycopy(data, 0, GameState.chunkBuffer, 0, data.length);
      GameState.chunkLength = 0;
      GameState.chunkIndex++;
    } catch (Exception ioe) {
      new StringBuffer().append("Can't load RMS Chunk ").append(GameState.chunkIndex).toString();
    }
  }// End loadNextChunk()

  public static void saveNextChunk() {
    // A failed create is ignored and the write is still attempted.
    try { ScreenManager.createRecord(1 + GameState.chunkIndex); } catch (Exception r) {}
    try {
      byte[] data = new byte[GameState.chunkLength];
      System.arraycopy(GameState.chunkBuffer, 0, data, 0, GameState.chunkLength);
      ScreenManager.writeRecord(1 + GameState.chunkIndex, data);
      GameState.chunkLength = 0;
      GameState.chunkIndex++;
    } catch (Exception ioe) {}
  }// End saveNextChunk()

  /**
   * Numbers above 10 are cut down to at most their leading digits (1234 becomes 12), and a result
   * of 11, 12 or 13 forces width 3.
   */
  private static int digitWidth(int num) {
    if (num < 0) num = -num;
    byte b = rawData[num % 10];
    if (num > 10) {
      for (; num > 100; num /= 10) ;
      if (num == 11) b = 3;
      else if (num == 12) b = 3;
      else if (num == 13) b = 3;
    }
    return b;
  } // End digitWidth()

  /**
   * Recolours the sprite's PNG palette in place before building the sprite. The rgb value is split
   * big-endian into colour_data, so 0xRRGGBB gives {RR, GG, BB}.
   */
  private static Sprite loadTintedSprite(String name, int rgb, int width) {
    int colour = rgb;
    int resourceOffset = ResourceLoader.getResourceOffset(new StringBuffer().append(name).append(".png").toString());
    byte[] colour_data = new byte[3];
    byte[] data = ResourceLoader.loadResource(new StringBuffer().append(name).append(".png").toString());
    int offset = Sprite.paletteOffset(data, resourceOffset);
    int length = 256;
    for (int b = 2; b >= 0; b--) {
      colour_data[b] = (byte) colour;
      colour >>= 8;
    }
    // The two bytes six and five before the palette start are the low half of the PNG chunk
    // length. At three bytes per entry, a 768-byte palette gives 256 entries, and larger counts
    // are capped at 256.
    int rgb_length = (data[offset - 6] & 255) << 8 | (data[offset - 5] & 255);
    if ((rgb_length /= 3) < 256) length = rgb_length;
    int i = 0;
    for (int j = offset; i < length; j += 3) {
      // Brightness is the mean of the red and blue bytes only.
      int total = (data[j] & 255) + (data[j + 2] & 255);
      total >>= 1;
      // Up to the midpoint, the entry is scaled from black toward the tint: total 0 gives black
      // and total 128 gives the tint itself.
      if (total <= 128) {
        for (int k = 0; k < 3; k++) {
          int mult = colour_data[k] & 255;
          data[j + k] = (byte) (mult * total / 128);
        }

      } else {
        for (int k = 0; k < 3; k++) {
          // Shift binds looser than minus, so this is ((255 - c) << 8) / 128. Above the midpoint
          // the entry blends toward white: with c = 0 and total = 255, mult is 510 and the result
          // is 127 * 510 >> 8 = 253.
          int mult = (255 - (colour_data[k] & 255) << 8) / 128;
          data[j + k] = (byte) ((total - 128) * mult >> 8);
          data[j + k] += colour_data[k];
        }

      }
      i++;
    }

    Sprite.updatePalette(data, offset);
    return Sprite.create(data, resourceOffset, new StringBuffer().append(name).append(".spr").toString());
  } // End loadTintedSprite()

  /**
   * Frames 0 and 2 are the end caps and frame 1 is tiled between them. The first middle tile is
   * pulled back by the overhang, so the last one ends exactly at the right cap. With widths 4/10/4
   * and total 30 there are 3 tiles, the overhang is 8, and the tiles start at x+4, x+6 and x+16.
   */
  private static void drawSegmentedBar(int x, int y, int total, Sprite name, int width, int i1, int i2) {
    int[] seg_width = {0, 0, 0};
    int[] seg_order = {0, 0, 0};
    seg_order[0] = 0;
    seg_order[1] = 1;
    seg_order[2] = 2;
    for (int i = 0; i < 3; i++) seg_width[i] = name.frameWidth(seg_order[i]);
    int gap = x;
    for (int part = 0; part < 3; part++) {
      int repeat = 1;
      int off = 0;
      if (part == 1) {
        repeat = (total - (seg_width[0] + seg_width[2])) / seg_width[1] + 1;
        off = gap + repeat * seg_width[part] - (x + total - seg_width[2]);
      }
      for (; repeat > 0; repeat--) {
        name.drawFrame(canvas, gap, y, seg_order[part], 0, 20);
        gap += (seg_width[part] - off);
        off = 0;
      }

      if (part == 1) gap = x + total - seg_width[2];

    }

  } // End drawSegmentedBar()

  public static void loadMatchSprites(int firstColour, int secondColour) {
    colourBars[0] = null;
    colourBars[0] = loadTintedSprite("/match_colour_bar", firstColour, 0);
    arrows[0] = null;
    arrows[0] = loadTintedSprite("/match_arrow", firstColour, 0);
    colourBars[1] = null;
    colourBars[1] = loadTintedSprite("/match_colour_bar", secondColour, 0);
    arrows[1] = null;
    arrows[1] = loadTintedSprite("/match_arrow", secondColour, 0);
  } // End loadMatchSprites()

  private static void setupFixture(int round, int slot) {
    // six bytes per fixture, three fixtures per round
    int base = (round * 3 + slot) * 6;
    GameState.homeLeague = GameState.fixtureTable[base];
    GameState.homeTeam = GameState.fixtureTable[base + 1];
    GameState.awayLeague = GameState.fixtureTable[base + 2];
    GameState.awayTeam = GameState.fixtureTable[base + 3];
    // Team records are 72 bytes each, after 18 leading bytes.
    int homeOffset = 18 + 72 * GameState.homeTeam;
    flags[2] = GameState.teamData[GameState.homeLeague][homeOffset + 23];
    int awayOffset = 18 + 72 * GameState.awayTeam;
    flags[5] = GameState.teamData[GameState.awayLeague][awayOffset + 23];
    // A zero in byte 4 makes the home team the user's, and the paired flags are mirrored for the
    // away case.
    if (GameState.fixtureTable[base + 4] == 0) {
      GameState.userLeague = GameState.homeLeague;
      GameState.userTeam = GameState.homeTeam;
      flags[51] = 3;
      flags[54] = 0;
      flags[52] = 1;
      flags[55] = 0;
      flags[53] = -94;
      flags[56] = -95;
    } else {
      GameState.userLeague = GameState.awayLeague;
      GameState.userTeam = GameState.awayTeam;
      flags[51] = 0;
      flags[54] = 3;
      flags[52] = 0;
      flags[55] = 1;
      flags[53] = -95;
      flags[56] = -94;
    }
    flags[57] = 0;
    // Bit "round" of counters[21 + slot] sets flags[57].
    if ((counters[slot + 21] & 1 << round) != 0) flags[57] = 1;
  } // End setupFixture()

  public static boolean sameColourFamily(int ca, int cb) {
    // 12632256 is 0xC0C0C0, which keeps the top two bits of each channel, so 0xFF0000 and 0xC01010
    // count as the same family.
    if ((ca & 12632256) == (cb & 12632256)) return true;
    return false;
  } // End sameColourFamily()

  private static int lightestComponent(byte[] pal, int idx) {
    int i = 0;
    // An index of 10 or more is redirected through pal[24]. Positions other than 0 to 3 return 0.
    if (idx >= 10) idx = pal[24];
    switch (GameState.playerPositions[idx]) {
      case 0:
        i = pal[20];
        break;

      case 1:
        i = pal[19] + pal[22] + pal[17];
        i /= 3;
        break;

      case 2:
        i = pal[18] + pal[20] + pal[21];
        i /= 3;
        break;

      case 3:
        i = pal[16] + pal[22] + pal[17];
        i /= 3;
        break;
    }

    return i;
  } // End lightestComponent()

}// End ScreenManager2
