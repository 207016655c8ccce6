package unnamed;

/**
 * All state is static, so only one layout buffer, one canvas and one cached line table exist at a
 * time.
 */
final class ScreenManager {

    public static byte[] sharedData;

    private static boolean stateFlag;

    private static boolean secondaryActive;

    private static int dataPos;

    // layout command data interpreted by drawCommand
    private static byte[] buffer;

    // text used by the last text command
    private static GridCell currentSprite;

    // characters written by formatInt
    private static char[] charBuffer;

    // renderer target for all menu drawing
    private static GraphicsContext canvas;

    private static Sprite[] sprites;

    // line table of the cached scrolling text; entry 0 holds the line count
    private static short[] itemFlags;

    // first visible line of the scrolling text
    private static int frameIndex;

    // line count of the cached scrolling text
    private static int itemCount2;

    // number of lines that fit into one page
    private static int lastKey;

    // identifies the text whose line table is cached
    private static int cachedKey;

    public static int[] counters;

    public static int[] flags;

    private static boolean dirty;

    private static byte[] altPalette = null;

    // colour of the full screen fill item
    private static int bgColor = 0x487F19;

    private static int selectedIndex;

    private static int baseIndex;

    private static byte activeIndex;

    private static byte blinkState;

    private static byte[][] animFrames;

    private static byte[] animData;

    /**
     * Draws one layout command starting at buffer[pos]. Byte 0 is the type and, for most types,
     * byte 1 is a visibility flag, so a zero there draws nothing. The clip is first set to the
     * command rectangle; some types reopen it to the full 128 by 160 screen. When stored is true,
     * a rectangle keeps the caller's size instead of the one in the command data.
     */
    private static void drawCommand(final int pos, final boolean stored, int x, int y,
                                    int width, int height, final int anchorIn)
    {
        final int anchor;

        // set the draw rectangle
        canvas.setClip(x, y, width, height);

        // translate the anchor
        switch (anchorIn)
        {
            case 1:

                // Anchor 1 places content against the right edge of the box, for example x 10 and
                // width 50 give 60. Anchor 2 uses the centre, giving 35 for the same box. Every
                // other value keeps the left edge with anchor 4.
                x += width;
                anchor = 8;
                break;

            case 2:

                x += width / 2;
                anchor = 1;
                break;

            default:

                anchor = 4;
        }

        // switch on element type
        switch ((int)buffer[pos] & 0xFF)
        {
            // ---------------------------------------------------------------------
            // Sprite frame over the whole screen
            // ---------------------------------------------------------------------
            case 1:
            {
                // Bytes 3 and 4 are passed as unsigned values 0 to 255. The clip is reopened so
                // the frame is not cut to the command rectangle.
                if ((int)buffer[pos + 1] != 0)
                {
                    // get sprite
                    final Sprite sprite = sprites[(int)buffer[pos + 2] & 0xFF];

                    // open the clip to the whole screen
                    canvas.setClip(0, 0, 128, 160);

                    // draw the frame
                    sprite.drawFrame(canvas, x, y, (int)buffer[pos + 3] & 0xFF, (int)buffer[pos + 4] & 0xFF, anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // Sprite frame
            // ---------------------------------------------------------------------
            case 3:
            {
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the sprite
                    final Sprite sprite = sprites[(int)buffer[pos + 2] & 0xFF];

                    // draw the frame
                    sprite.drawFrame(canvas, x, y, 0, (int)buffer[pos + 3] & 0xFF, anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // Grid
            // ---------------------------------------------------------------------
            case 4:

                if ((int)buffer[pos + 1] != 0)
                {
                    drawGrid(pos, x, y, width, height, 3, 3);
                }
                break;

            // ---------------------------------------------------------------------
            // Rectangle
            // ---------------------------------------------------------------------
            case 5:

                // Bit 1 of byte 1 shows the rectangle, bit 2 leaves out the fill so only the
                // border is drawn, and bit 4 asks for a one pixel inset.
                if (((int)buffer[pos + 1] & 1) != 0)
                {
                    // take the size from the command data?
                    if (!stored)
                    {
                        // get the width and height
                        width = (int)buffer[pos + 2] & 0xFF;
                        // Sizes from the command data are unsigned, 0 to 255.
                        height = (int)buffer[pos + 3] & 0xFF;
                    }

                    // open the clip to the whole screen
                    canvas.setClip(0, 0, 128, 160);

                    // horizontal centre?
                    if ((anchor & 1) != 0)
                    {
                        // This runs after the anchor translation. With anchorIn 2, x first moves
                        // to the centre of the box and then back by half the rectangle's own
                        // width, for example 40 wide moves left by 20.
                        x -= width >> 1;
                    }

                    // is a shadow set?
                    if ((int)buffer[pos + 13] < 0)
                    {
                        // set the colour
                        canvas.setColor(ScreenManager.packRgb((int)buffer[pos + 10],
                                                              (int)buffer[pos + 11],
                                                              (int)buffer[pos + 12]));

                        // draw shadow
                        canvas.fillRect(x + 1, y + 1, width, height);
                    }

                    // inset?
                    if (((int)buffer[pos + 1] & 4) != 0 &&
                        width > 32)
                    {
                        // adjust size
                        x++;
                        // The shadow was already drawn at full size before this step, so only the
                        // fill and the border shrink. The inset is skipped for widths of 32 or
                        // less.
                        y++;
                        width -= 2;
                        height -= 2;
                    }

                    // do we need to fill the rectangle?
                    if (((int)buffer[pos + 1] & 2) == 0)
                    {
                        // set the colour
                        canvas.setColor(ScreenManager.packRgb((int)buffer[pos + 4],
                                                              (int)buffer[pos + 5],
                                                              (int)buffer[pos + 6]));

                        // fill the rectangle
                        canvas.fillRect(x, y, width, height);
                    }

                    // set the colour
                    canvas.setColor(ScreenManager.packRgb((int)buffer[pos + 7],
                                                          (int)buffer[pos + 8],
                                                          (int)buffer[pos + 9]));

                    // draw rectangle border
                    canvas.drawRect(x, y, width - 1, height - 1);
                }
                break;

            // ---------------------------------------------------------------------
            // Repeated sprite bar
            // ---------------------------------------------------------------------
            case 6:

                // The 32 bit value in bytes 5 to 8 is compared with the signed maximum in byte 4.
                // Below the maximum the bar width becomes value * width / max, for example 3 of 10
                // over 60 pixels gives 18. The multiply comes first so small values keep their
                // precision. The clip that follows cuts the repeated frames at that width instead
                // of shrinking them.
                if ((int)buffer[pos + 1] != 0)
                {
                    // value below the maximum?
                    if ((((((int)buffer[pos + 5] & 0xFF) << 24) |
                         (((int)buffer[pos + 6] & 0xFF) << 16) |
                         (((int)buffer[pos + 7] & 0xFF) << 8) |
                         ((int)buffer[pos + 8] & 0xFF)) <
                         buffer[pos + 4]))
                    {
                        // scale the width by the value
                        width = ((((((int)buffer[pos + 5] & 0xFF) << 24) |
                                   (((int)buffer[pos + 6] & 0xFF) << 16) |
                                   (((int)buffer[pos + 7] & 0xFF) << 8) |
                                   ((int)buffer[pos + 8] & 0xFF)) * width)) / buffer[pos + 4];
                    }

                    // clip to the visible part
                    canvas.setClip(x, y, width, height);

                    // loop for repetitions
                    for (int i = (int)buffer[pos + 3] & 0xFF; i > 0; i--)
                    {
                        // draw the frame
                        sprites[(int)buffer[pos + 2] & 0xFF].drawFrame(canvas,
                                                                       x,
                                                                       y,
                                                                       0,
                                                                       (int)buffer[pos + 9] & 0xFF,
                                                                       anchor);

                        // increment X
                        x += sprites[(int)buffer[pos + 2] & 0xFF].getFrameWidth(((int)buffer[pos + 3] & 0xFF));
                    }
                }
                break;

            // ---------------------------------------------------------------------
            // Text
            // ---------------------------------------------------------------------
            case 7:

                // The text id is the 16 bit word in bytes 4 and 5. currentSprite keeps the last
                // text drawn by a text command.
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the text
                    currentSprite = getSprite(
                            (((int)buffer[pos + 4] & 0xFF) << 8) | ((int)buffer[pos + 5] & 0xFF),
                            (int)buffer[pos + 6] & 0xFF);

                    // draw the text
                    drawSprite(
                            x, y,
                            (int)buffer[pos + 7] & 0xFF,
                            currentSprite,
                            currentSprite.getLength(),
                            (int)buffer[pos + 8] & 0xFF,
                            0x10 | anchor);
                }
                break;

            // ---------------------------------------------------------------------
            // Scrolling Text
            // ---------------------------------------------------------------------
            case 8:
            {
                // The line table is rebuilt only when cachedKey changes. The key packs the text id
                // into bits 0 to 15, byte 6 into bits 16 to 23 and pos into bits 24 and up, so
                // only the low 8 bits of pos count. A change of width or height alone keeps the
                // old line breaks.
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the text string
                    currentSprite = getSprite(
                            (((int)buffer[pos + 4] & 0xFF) << 8) | ((int)buffer[pos + 5] & 0xFF),
                            (int)buffer[pos + 6] & 0xFF);

                    // get text length
                    final int length = currentSprite.getLength();

                    // has the text string changed?
                    if (cachedKey != ((pos << 24) |
                                            ((((int)buffer[pos + 4] & 0xFF) << 8) |
                                             ((int)buffer[pos + 5] & 0xFF)) |
                                            (((int)buffer[pos + 6] & 0xFF) << 16)))
                    {
                        // set the identifier
                        cachedKey = ((pos << 24) |
                                           ((((int)buffer[pos + 4] & 0xFF) << 8) |
                                            ((int)buffer[pos + 5] & 0xFF)) |
                                           (((int)buffer[pos + 6] & 0xFF) << 16));

                        // select the font before breaking the lines
                        selectFont((int)buffer[pos + 7] & 0xFF, 0);

                        // break the text into lines
                        itemFlags = PixelRenderer.decodeSprite(
                                currentSprite,
                                0,
                                length,
                                itemFlags,
                                width,
                                (short)124);

                        // setup line details
                        itemCount2 = itemFlags[0];
                        // Lines per page, for example a height of 60 with a stride of 12 gives 5.
                        // It is computed only together with the line table, so it follows the same
                        // cache key.
                        lastKey = height / PixelRenderer.getStride();
                    }

                    // get the first visible line
                    final int frameIndex = ScreenManager.frameIndex;

                    PixelRenderer.setTarget(canvas);
                    // The font is selected again after setTarget because the cache branch above
                    // may be skipped. Byte 8 is passed here where the line break pass passed 0.
                    selectFont((int)buffer[pos + 7] & 0xFF, (int)buffer[pos + 8] & 0xFF);

                    // draw the current page
                    PixelRenderer.drawRun(currentSprite,
                                            itemFlags,
                                            frameIndex + 1,
                                            (lastKey <= (itemCount2 - frameIndex)) ? lastKey : itemCount2 - frameIndex,
                                            x,
                                            y,
                                            0x10 | anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // Grid, 3 by 1
            // ---------------------------------------------------------------------
            case 10:

                if ((int)buffer[pos + 1] != 0)
                {
                    drawGrid(pos, x, y, width, height, 3, 1);
                }
                break;

            // ---------------------------------------------------------------------
            // Grid, 1 by 3
            // ---------------------------------------------------------------------
            case 11:

                if ((int)buffer[pos + 1] != 0)
                {
                    drawGrid(pos, x, y, width, height, 1, 3);
                }
                break;

            // ---------------------------------------------------------------------
            // Number
            // ---------------------------------------------------------------------
            case 12:
            {
                // The 32 bit value comes from bytes 6 to 9, and bytes 2 and 3 are passed signed as
                // the format arguments. The characters live in the shared charBuffer, so they stay
                // valid only until the next formatInt call.
                if ((int)buffer[pos + 1] != 0)
                {
                    // format the value
                    final int length = formatInt(
                            (((int)buffer[pos + 6] & 0xFF) << 24) |
                            (((int)buffer[pos + 7] & 0xFF) << 16) |
                            (((int)buffer[pos + 8] & 0xFF) << 8) |
                            ((int)buffer[pos + 9] & 0xFF),
                            (int)buffer[pos + 2],
                            (int)buffer[pos + 3]);

                    // draw the string
                    drawSprite(x, y, (int)buffer[pos + 4] & 0xFF,
                                 new GridCell(charBuffer, 0, length), length,
                                 (int)buffer[pos + 5] & 0xFF,
                                 0x10 | anchor);
                }
                break;
            }

            // ---------------------------------------------------------------------
            // Menu Item
            // ---------------------------------------------------------------------
            case 16:
            {
                // item visible?
                if ((int)buffer[pos + 1] != 0)
                {
                    // get the item size
                    int boxWidth = (int)buffer[pos + 2] & 0xFF;
                    // Item layout: byte 2 width, byte 3 height, byte 4 type, then value, slot,
                    // font and variant as big-endian 32 bit words in bytes 5 to 8, 9 to 12, 13 to
                    // 16 and 17 to 20.
                    final int boxHeight = (int)buffer[pos + 3] & 0xFF;

                    // get the item type
                    final int type = (int)buffer[pos + 4] & 0xFF;

                    // get the item parameters
                    final int value = (((int)buffer[pos + 5] & 0xFF) << 24) |
                                      (((int)buffer[pos + 6] & 0xFF) << 16) |
                                      (((int)buffer[pos + 7] & 0xFF) << 8) |
                                      ((int)buffer[pos + 8] & 0xFF);

                    final int slot = (((int)buffer[pos + 9] & 0xFF) << 24) |
                                     (((int)buffer[pos + 10] & 0xFF) << 16) |
                                     (((int)buffer[pos + 11] & 0xFF) << 8) |
                                     ((int)buffer[pos + 12] & 0xFF);

                    final int font = (((int)buffer[pos + 13] & 0xFF) << 24) |
                                     (((int)buffer[pos + 14] & 0xFF) << 16) |
                                     (((int)buffer[pos + 15] & 0xFF) << 8) |
                                     ((int)buffer[pos + 16] & 0xFF);

                    final int variant = (((int)buffer[pos + 17] & 0xFF) << 24) |
                                        (((int)buffer[pos + 18] & 0xFF) << 16) |
                                        (((int)buffer[pos + 19] & 0xFF) << 8) |
                                        ((int)buffer[pos + 20] & 0xFF);

                    // render depending on item type
                    switch (type)
                    {
                        case 1:

                            // Type 1 items draw nothing.
                            return;

                        // ---------------------------------------------------------------------
                        // Two-layer progress bar
                        // ---------------------------------------------------------------------
                        case 4:
                        {
                            final byte[] values;

                            if (activeIndex != -1 && altPalette != null)
                            {
                                values = altPalette;
                            }
                            else
                            {
                                values = Resources.basePalette;
                            }

                            // The palette entry is a percentage of the box width, for example 80 *
                            // 45 / 100 = 36 pixels. The alternative palette is used only while
                            // activeIndex is not -1 and it exists.
                            final int percent = boxWidth * values[value + 16] / 100;

                            canvas.setClip(x, y + 2, percent, boxHeight);
                            sprites[26].drawFrame(canvas, x, y + 2, 1, 0, 20);

                            // When the alternative palette is shown for an entry other than
                            // selectedIndex, the base level is drawn on top with frame 0 at y, so
                            // both levels are visible.
                            if (altPalette != null && activeIndex != selectedIndex)
                            {
                                final int basePercent = boxWidth * Resources.basePalette[value + 16] / 100;

                                canvas.setClip(x, y, basePercent, boxHeight);
                                sprites[26].drawFrame(canvas, x, y, 0, 0, 20);
                                return;
                            }
                            break;
                        }

                        // ---------------------------------------------------------------------
                        // Category Bar
                        // ---------------------------------------------------------------------
                        case 5:
                        {
                            // keep the item on the screen
                            if (x + boxWidth + 2 > 128)
                            {
                                // This keeps the item's right edge 2 pixels inside the 128 wide
                                // screen, for example x 100 with width 40 becomes width 26.
                                boxWidth = 128 - x - 2;
                            }

                            int curX = x;
                            // Text rows start 5 pixels above the item's vertical centre.
                            final int textY = y + boxHeight / 2 - 5;

                            switch (value)
                            {
                                case 0:
                                {
                                    // The number is drawn only when either of the low two bits of
                                    // this flag is set. Otherwise frame 4 plus twice the variant
                                    // is drawn.
                                    if ((flags[slot + 72] & 3) != 0)
                                    {
                                        sprites[28].drawFrame(canvas, x, y + boxHeight / 2, 2, 0, 6);

                                        final int textX = x + (sprites[28].getFrameWidth(2) + 1);
                                        final int length = ScreenManager.formatInt(Resources.getLabelValue(flags[slot + 72]), 2, 0);

                                        drawSprite(
                                                textX, textY,
                                                0,
                                                new GridCell(charBuffer, 0, length), length,
                                                font,
                                                20);
                                    }
                                    else
                                    {
                                        sprites[28].drawFrame(canvas, x, y + boxHeight / 2, 4 + (variant << 1), 0, 6);
                                    }

                                    // The three icons sit at x, x + w / 3 and x + 2w / 3, for
                                    // example 10, 40 and 70 for a width of 90.
                                    final int secondX = x + boxWidth / 3;

                                    if (flags[slot + 193] > 0)
                                    {
                                        sprites[28].drawFrame(canvas, secondX, y + boxHeight / 2, 0, 0, 6);

                                        final int textX = secondX + (sprites[28].getFrameWidth(0) + 1);
                                        final int length = ScreenManager.formatInt(flags[slot + 193], 2, 0);

                                        drawSprite(
                                                textX, textY,
                                                0,
                                                new GridCell(charBuffer, 0, length), length,
                                                font,
                                                20);
                                    }
                                    else
                                    {
                                        sprites[28].drawFrame(canvas, secondX, y + boxHeight / 2, 3 + (variant << 1), 0, 6);
                                    }

                                    final int thirdX = x + (boxWidth << 1) / 3;

                                    if (flags[slot + 94] != 0)
                                    {
                                        sprites[28].drawFrame(canvas, thirdX, y + boxHeight / 2, 1, 0, 6);
                                        return;
                                    }

                                    sprites[28].drawFrame(canvas, thirdX, y + boxHeight / 2, 3 + (variant << 1), 0, 6);
                                    return;
                                }

                                case 1:
                                {
                                    final byte statusIndex = animData[slot + baseIndex];
                                    // animData, offset by baseIndex, selects the status record;
                                    // bytes 32 and 33 of that record drive the icon and the ticks.
                                    final byte[] status = animFrames[statusIndex];

                                    // pick the icon by the value at index 32
                                    int icon = 14;

                                    // Values from 40 to 60 inclusive keep icon 14.
                                    if (status[32] < 40)
                                    {
                                        icon = 13;
                                    }
                                    else if (status[32] > 60)
                                    {
                                        icon = 12;
                                    }

                                    sprites[28].drawFrame(canvas, x, y + boxHeight / 2, icon, 0, 6);

                                    // draw the bar frame at the right
                                    final int barX = x + boxWidth - sprites[27].getFrameWidth(1);

                                    sprites[27].drawFrame(canvas, barX, y + boxHeight / 2, 1, variant, 6);

                                    // work out the tick marks
                                    final int barW = sprites[27].getFrameWidth(1) - 4;
                                    final int barH = sprites[27].getFrameHeight(1) - 4;
                                    // The inner width is split into ten ticks, and rem keeps the
                                    // leftover pixels. For example barW 59 gives tickW 5 and rem
                                    // 1, so right ticks start at midX + 1 and left ticks end at
                                    // midX.
                                    final int tickW = (barW - 9) / 10;
                                    final int rem = barW - 8 - tickW * 10;
                                    final int midX = barX + (2 + barW / 2);
                                    final int barY = y + (boxHeight / 2 - barH / 2);
                                    // Integer division truncates toward zero. Byte 33 at 72 gives
                                    // 3 ticks right of the centre, 18 gives -3, which means 3
                                    // ticks left, and 45 to 53 give 0, which takes the right
                                    // branch and draws nothing.
                                    final int ticks = status[33] / 9 - 5;

                                    // ticks right of the centre
                                    if (ticks >= 0)
                                    {
                                        canvas.setColor(4109637);

                                        int tickX = midX + (rem + 1) / 2;

                                        for (int i = 1; i <= ticks; i++)
                                        {
                                            canvas.fillRect(tickX, barY, tickW, barH);
                                            tickX += tickW + 1;
                                        }
                                        return;
                                    }

                                    // ticks left of the centre
                                    canvas.setColor(14492455);

                                    int tickX = midX - rem / 2;

                                    for (int i = 0; i > ticks; i--)
                                    {
                                        tickX -= tickW;
                                        canvas.fillRect(tickX, barY, tickW, barH);
                                        tickX--;
                                    }
                                    return;
                                }

                                case 2:
                                {
                                    sprites[27].drawFrame(canvas, x, y + boxHeight / 2, 0, variant, 6);

                                    // find the bar level
                                    final int level = flags[slot + 206];

                                    final int barX = x + 2;
                                    int barH = sprites[27].getFrameHeight(0);
                                    // barY uses the full frame height before the 4 pixel reduction
                                    // below, so the fill sits 2 pixels inside the frame.
                                    final int barY = y + boxHeight / 2 - barH / 2 + 2;
                                    final int barW = sprites[27].getFrameWidth(0) - 4;

                                    barH -= 4;

                                    // set the colour by level
                                    canvas.setColor(4109637);

                                    // The colour checks run from highest to lowest, so the lowest
                                    // matching band sets the final colour. The fill width treats
                                    // level as a percentage times 256: a level of 17920 fills 70
                                    // percent of barW and 10240 fills 40 percent.
                                    if (level < 17920)
                                    {
                                        canvas.setColor(14588180);
                                    }
                                    if (level < 10240)
                                    {
                                        canvas.setColor(14492455);
                                    }

                                    // fill the bar
                                    canvas.fillRect(barX, barY,
                                                   (barW * level / 100) >> 8,
                                                   barH);
                                    return;
                                }

                                case 3:
                                {
                                    // Each of up to four parts is a quarter of the width minus
                                    // one, for example 19 for a width of 80. Parts with a zero
                                    // flag are skipped and the following ones move left to close
                                    // the gap.
                                    final int partW = boxWidth / 4 - 1;

                                    if (flags[slot + 138] > 0)
                                    {
                                        canvas.setColor(15478582);
                                        canvas.fillRect(x, y, partW, boxHeight);
                                        drawSpriteOn(canvas, x + partW / 2, textY, 0, 359, 0, 17);
                                        curX = x + partW;
                                    }

                                    if (flags[slot + 149] > 0)
                                    {
                                        canvas.setColor(12355349);
                                        canvas.fillRect(curX, y, partW, boxHeight);
                                        drawSpriteOn(canvas, curX + partW / 2, textY, 0, 359, 2, 17);
                                        curX += partW;
                                    }

                                    if (flags[slot + 160] > 0)
                                    {
                                        canvas.setColor(1094478);
                                        canvas.fillRect(curX, y, partW, boxHeight);
                                        drawSpriteOn(canvas, curX + partW / 2, textY, 0, 359, 1, 17);
                                        curX += partW;
                                    }

                                    if (flags[slot + 171] > 0)
                                    {
                                        canvas.setColor(2663930);
                                        canvas.fillRect(curX, y, partW, boxHeight);
                                        drawSpriteOn(canvas, curX + partW / 2, textY, 0, 359, 3, 17);
                                        return;
                                    }
                                    break;
                                }

                                case 4:
                                {
                                    // The record is looked up by baseIndex + slot, and bit 0 of
                                    // its flags shows the marker sprite.
                                    final short record =
                                        Resources.lookupRecord(
                                            Resources.recordKeys,
                                            Resources.recordValues,
                                            baseIndex + slot);

                                    if ((Resources.recordFlags[record] & 1) != 0)
                                    {
                                        sprites[11].drawFrame(canvas, x + 3, y + boxHeight / 2, 0, 0, 6);
                                        return;
                                    }
                                    break;
                                }

                                case 5:
                                {
                                    // draw label value
                                    final int length = formatInt(flags[slot + 182], 3, 0);

                                    drawSprite(
                                            x, textY,
                                            0,
                                            new GridCell(charBuffer, 0, length), length,
                                            font,
                                            20);

                                    int meterColour = 0;

                                    // A colour index outside 0 to 3 leaves the line at colour 0.
                                    switch (Resources.colourIndex[flags[slot + 17]])
                                    {
                                        case 0: meterColour = 12355349; break;
                                        case 1: meterColour = 1094478; break;
                                        case 2: meterColour = 2663930; break;
                                        case 3: meterColour = 15478582; break;
                                        default: break;
                                    }

                                    // draw colour line at the right
                                    canvas.setColor(meterColour);

                                    int lineX = x + boxWidth - 2;

                                    canvas.fillRect(lineX, y + 1,
                                                   2,
                                                   boxHeight - 2);

                                    // give the text some padding at the right
                                    lineX -= 4;

                                    ScreenManager.drawSpriteOn(
                                            canvas,
                                            lineX, textY,
                                            font,
                                            226,
                                            flags[slot + 17],
                                            24);
                                    break;
                                }

                                default:
                                    break;
                            }
                            // The return and break statements in this switch end the method in the
                            // same way, since nothing follows the outer switch.
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // Rotating row of three entries
                        // ---------------------------------------------------------------------
                        case 6:
                        {
                            int entry = 221;
                            int index = counters[19];

                            final int textW = sprites[4].getFrameWidth(0);

                            // The clip spans the full screen width over the item's height, because
                            // the side entries sit a full frame width left and right of x 64.
                            canvas.setClip(0, y, 128, boxHeight);
                            sprites[4].drawFrame(canvas, 64, y, 0, 1, 17);
                            sprites[4].drawFrame(canvas, textW + 64, y + 3, 0, 0, 17);
                            sprites[4].drawFrame(canvas, 64 - textW, y + 3, 0, 0, 17);

                            // The entry before counters[19] is drawn first, so the current index
                            // lands in the middle slot. For example 0 gives 5, 0, 1. Both wraps
                            // keep the index in 0 to 5.
                            if (--index < 0)
                            {
                                index = 5;
                            }

                            int curX = 64 - textW;

                            for (int n = 0; n < 3; n++)
                            {
                                switch (index)
                                {
                                    case 0: entry = 189; break;
                                    case 1: entry = 221; break;
                                    case 2: entry = 371; break;
                                    case 3: entry = 220; break;
                                    case 4: entry = 187; break;
                                    case 5: entry = 384; break;
                                    default: break;
                                }

                                final int curY;

                                // the middle entry sits higher
                                if (n == 1)
                                {
                                    curY = y;
                                }
                                else
                                {
                                    curY = y + 3;
                                }

                                ScreenManager.drawSpriteOn(canvas,
                                                             curX, curY,
                                                             4,
                                                             entry,
                                                             0,
                                                             17);

                                // move to next entry
                                if (++index >= 6)
                                {
                                    index = 0;
                                }

                                curX += textW;
                            }
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // Sprite with label
                        // ---------------------------------------------------------------------
                        case 7:
                        {
                            final int spriteX = x + boxWidth / 2;

                            sprites[-82].drawFrame(canvas, spriteX, y + 2, value, 0, 17);

                            ScreenManager.drawSpriteOn(canvas,
                                                         spriteX, y,
                                                         0, 359, slot,
                                                         17);
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // Progress Bar
                        // ---------------------------------------------------------------------
                        case 8:
                        {
                            // get allowed percentage
                            final int percent = (boxWidth * value) / 100;

                            canvas.setClip(x, y + 2,
                                           percent,
                                           boxHeight);

                            // draw progress bar
                            sprites[26].drawFrame(canvas,
                                                x, y + 2,
                                                1, 0,
                                                20);
                            return;
                        }

                        case 9:
                        {
                            // keep the item on the screen
                            if (x + boxWidth + 2 > 128)
                            {
                                boxWidth = 128 - x - 2;
                            }

                            final int textY = y + boxHeight / 2 - 5;

                            switch (value)
                            {
                                case 0:
                                {
                                    sprites[28].drawFrame(canvas, x, y + boxHeight / 2, 2, 0, 6);

                                    final int secondX = x + boxWidth / 3;

                                    sprites[28].drawFrame(canvas, secondX, y + boxHeight / 2, 0, 0, 6);

                                    // The third icon is placed at two rounded thirds from x. With
                                    // a width of 80 it lands at x + 52, where the category bar of
                                    // type 5 puts it at x + 53.
                                    final int thirdX = secondX + boxWidth / 3;

                                    sprites[28].drawFrame(canvas, thirdX, y + boxHeight / 2, 1, 0, 6);
                                    return;
                                }

                                case 1:
                                    drawSpriteOn(canvas, x, textY, 4, 477, 0, 20);
                                    drawSpriteOn(canvas, x + boxWidth, textY, 4, 447, 6, 24);
                                    return;

                                case 5:
                                    drawSpriteOn(canvas, x, textY, 4, 426, 14, 20);
                                    return;

                                // Value 6 draws nothing.
                                case 6:
                                    return;

                                // Any other value is used directly as the entry number.
                                default:
                                    drawSpriteOn(canvas, x, textY, 4, 447, value, 20);
                                    return;
                            }
                        }

                        // ---------------------------------------------------------------------
                        // Full screen background
                        // ---------------------------------------------------------------------
                        case 10:

                            // This fill ignores the item's own position and size.
                            canvas.setColor(bgColor);
                            canvas.fillRect(0, 0, 128, 160);
                            return;

                        // ---------------------------------------------------------------------
                        // Highlight by value
                        // ---------------------------------------------------------------------
                        case 11:

                            // A value of 0 selects the first highlight colour and any other value
                            // the second.
                            if (value == 0)
                            {
                                canvas.setColor(Resources.frameImages[Resources.highlightA]);
                            }
                            else
                            {
                                canvas.setColor(Resources.frameImages[Resources.highlightB]);
                            }

                            canvas.fillRect(x, y,
                                           boxWidth,
                                           boxHeight);
                            return;

                        // ---------------------------------------------------------------------
                        // Right aligned entry
                        // ---------------------------------------------------------------------
                        case 12:
                        {
                            final int textY = y + boxHeight / 2 - 5;

                            int entryIndex = value;

                            // Variant 1 takes the entry number from slot; every other variant uses
                            // value.
                            if (variant == 1)
                            {
                                entryIndex = slot;
                            }

                            ScreenManager.drawSpriteOn(canvas,
                                                         x + boxWidth - 1, textY,
                                                         font,
                                                         32768,
                                                         entryIndex,
                                                         24);
                            return;
                        }

                        // ---------------------------------------------------------------------
                        // First highlight colour
                        // ---------------------------------------------------------------------
                        case 14:

                            canvas.setColor(Resources.frameImages[Resources.highlightA]);
                            canvas.fillRect(x, y,
                                           boxWidth,
                                           boxHeight);
                            return;

                        // ---------------------------------------------------------------------
                        // Second highlight colour
                        // ---------------------------------------------------------------------
                        case 15:

                            canvas.setColor(Resources.frameImages[Resources.highlightB]);
                            canvas.fillRect(x, y,
                                           boxWidth,
                                           boxHeight);
                            return;

                        case 20:
                        {
                            canvas.setClip(x, y,
                                           boxWidth,
                                           boxHeight);

                            int frame = 5;

                            // A blinkState of 1 selects 0 instead of 5 for the third argument,
                            // which other calls use for the font.
                            if (blinkState == 1)
                            {
                                frame = 0;
                            }

                            drawSpriteOn(canvas,
                                           x + 4, y,
                                           frame,
                                           375,
                                           0,
                                           20);
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

}
