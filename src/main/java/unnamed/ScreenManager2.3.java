package unnamed;

final class ScreenManager2 {
    public static byte[] rawData;
    private static int[][] indexTable;
    private static boolean dirtyState;
    private static int counter;
    private static boolean dialog_active;
    private static boolean cancelled = false;
    private static GridCell[][] cellGrid;
    public static int preCalc;
    private static byte[] freemShip;
    private static int currentPtr;
    private static int dataPtr;
    private static int popupOffset;
    private static byte[] layoutData;
    private static int blockStart;
    private static short[] hudValues = new short[2];
    private static short[] altShorts = new short[2];
    private static GridCell currentSprite;
    private static char[] charBuffer;
    private static GraphicsContext g;
    private static Sprite[] sprites;
    public static int[] flags;
    private static byte[] attributes;
    private static boolean menuing;
    public static int currentPos;
    private static int animTimer;
    private static Sprite[] resultsBar = null;
    private static Sprite[] resultsArrows = null;
    private static int cursor;
    private static byte doorFlag3;
    private static byte frameHeightIndex;
    private static byte stateFlag;
    private static byte stateFlag2;
    private static short[] firstBarRect;
    private static short[] secondBarRect;
    private static int[][] panelRects;
    private static long lastStamp;
    private static int geniusAnimFrame;

    public static void render(GraphicsContext graphics) {
        g = graphics;
        preCalc = 1;
        // preCalc ends every frame at 0.
        preCalc = 1 - 1;
        // When dirty, the first pass allows the dialog only if currentPos equals animTimer, and
        // the dialog pass never allows it. A frame with only the dialog active returns before the
        // final full pass.
        if (dirtyState || dialog_active) {
            if (dirtyState) {
                switchState(2);
                synchState(0);
            }
            update(currentPos == animTimer, true);
            if (dialog_active) {
                switchState(0);
                synchState(1);
                update(false, true);
                synchState(0);
            }
            if (!dirtyState) {
                return;
            }
            synchState(2);
        }
        update(true, true);
    }

    private static void update(boolean allowDialog, boolean drawCursors) {
        cursor = 0;
        frameHeightIndex = 0;
        // setOrigin runs only on passes that allow the dialog, and only when hudValues differ from
        // altShorts.
        if (allowDialog && (altShorts[0] != hudValues[0] || altShorts[1] != hudValues[1])) {
            setOrigin(hudValues[0], hudValues[1]);
        }
        if (popupOffset >= 0) {
            // Header bytes are read in a fixed order from popupOffset. Skipped fields must still
            // be consumed so the later fields stay aligned. A negative popupOffset draws nothing.
            currentPtr = popupOffset;
            int cursorStyle = loadPopupChunkBytes();
            int cursorMode = loadPopupChunkBytes();
            loadPopupChunkBytes();
            loadPopupChunkBytes();
            loadPopupChunkBytes();
            loadPopupChunkBytes();
            int backImage = loadPopupChunkBytes();
            // low nibble: horizontal inset, high nibble: distance from the bottom edge
            int cursorPos = loadPopupChunkBytes();
            loadPopupChunkBytes();
            int firstSkip = loadPopupChunkBytes();
            // Three length-prefixed blocks follow, and the first has two extra bytes after it.
            // currentPtr ends just past the third block.
            currentPtr = (currentPtr += firstSkip) + 2;
            int secondSkip = loadPopupChunkBytes();
            currentPtr += secondSkip;
            int thirdSkip = loadPopupChunkBytes();
            currentPtr += thirdSkip;
            getFrameOffsets();
            drawingOperation(0, 0, 0, 0, true, false);
            if (allowDialog) {
                // 255 means no background image
                if (backImage != 255) {
                    getFrameOffsets();
                    int imageId;
                    // The image id is a little-endian 16-bit entry at 2*backImage in layoutData.
                    // The image's bottom meets the 160-pixel screen bottom, so a height of 40
                    // draws at y 120.
                    int imageHeight = measureHeight(imageId = layoutData[backImage << 1] & 0xFF | (layoutData[(backImage << 1) + 1] & 0xFF) << 8);
                    drawCommand(imageId, true, 0, 160 - imageHeight, 128, imageHeight, 0);
                }
                g.setClip(0, 0, 128, 160);
                currentSprite = getSprite(hudValues[0], 0);
                int currentIndex = currentSprite.frameIndex();
                // The left cursor is inset from x 0 and the right one is mirrored from x 128. With
                // cursorPos 0x35 they land at x 5 and 123, both at y 157.
                drawFrames(cursorPos & 15, 160 - (cursorPos >> 4), cursorStyle, currentSprite, currentIndex, cursorMode, 36);
                currentSprite = getSprite(hudValues[1], 0);
                currentIndex = currentSprite.frameIndex();
                drawFrames(128 - (cursorPos & 15), 160 - (cursorPos >> 4), cursorStyle, currentSprite, currentIndex, cursorMode, 40);
            }
            GraphicsContext graphics = g;
            int pos = currentPos;
            long now = GameClock.currentTime;
            int[] slots = {0, 0, 0, 0, 0, 0};
            if (pos == 20 || pos == 21 || pos == 22 || pos == 23 || pos == 28 || pos == 30 || pos == 29
                    || pos == -117 || pos == -118) {
                graphics.setClip(0, 0, 128, 160);
                int offset = Integer.parseInt("0");
                drawSegmentedBar(firstBarRect[0] + 2, firstBarRect[1] + 1 + offset, firstBarRect[2] - 4, resultsBar[0], 0, 1, 2);
                drawSegmentedBar(secondBarRect[0] + 2, secondBarRect[1] + 1 + offset, secondBarRect[2] - 4, resultsBar[1], 0, 1, 2);
            }
            if (doorFlag3 == 1) {
                // The flag is cleared at once, so this overlay is drawn only on the update that
                // finds it set.
                doorFlag3 = 0;
                int x = panelRects[0][4];
                int y = panelRects[0][5];
                int width = panelRects[0][6];
                int height = panelRects[0][7];
                int offset = Integer.parseInt("0");
                int barX = x + 8 + offset;
                int barY = y + height - 11 + Integer.parseInt("1");
                int barWidth;
                // The fill is truncated to whole pixels. With width 80, barWidth is 64, and
                // scalePercent 25 gives 16.
                int filled = (barWidth = width - 16 - (offset << 1)) * PlayerDatabase.scalePercent / 100;
                graphics.setClip(0, 0, 128, 160);
                if (currentPos == 21) {
                    // Team 0 fills from the left. Otherwise the clip shows only the part right of
                    // the fill point, so the bar grows from the right.
                    if (PlayerDatabase.ourTeamList == 0) {
                        graphics.setClip(barX, barY, filled, 160 - barY);
                        drawSegmentedBar(barX, barY, barWidth, resultsBar[0], 0, 1, 2);
                    } else {
                        graphics.setClip(barX + filled, barY, barWidth - filled, 160 - barY);
                        drawSegmentedBar(barX, barY, barWidth, resultsBar[1], 0, 1, 2);
                    }
                    graphics.setClip(0, 0, 128, 160);
                    sprites[5].draw(g, barX + filled, barY + (resultsBar[0].frameHeight(1) >> 1), 0, 0, 3);
                } else if (stateFlag != 0) {
                    drawSpriteOn(graphics, x + (width >> 1), y + (height >> 1) - 1, 0, 215, 0, 3);
                }
            }
            if (pos == 22) {
                int x = panelRects[1][4];
                int y = panelRects[1][5];
                int width = panelRects[1][6];
                int height = panelRects[1][7];
                int column = width / 3;
                int margin = width / 6;
                graphics.setClip(0, 0, 128, 160);
                int total = 0;
                int shown = 0;
                for (int i = 0; i < 6; i++) {
                    total += LeagueManager.teamScores[i + 12];
                }
                for (int col = 0; col < 3; col++) {
                    if (col == 0) {
                        resultsArrows[0].draw(graphics, margin + col * column + x - 3, y + (height >> 2), 0, 0, 3);
                        resultsArrows[0].draw(graphics, margin + col * column + x + 3, y + (height >> 1), 0, 0, 3);
                    } else if (col == 2) {
                        resultsArrows[1].draw(graphics, margin + col * column + x + 3, y + (height >> 2), 1, 0, 3);
                        resultsArrows[1].draw(graphics, margin + col * column + x - 3, y + (height >> 1), 1, 0, 3);
                    }
                    // the last column takes the remainder so the percentages add up to 100
                    if (col == 2 && total > 0) {
                        flags[187] = 100 - shown;
                    } else {
                        // Since + binds tighter than <<, this is (col + 6) * 2. It reads the score
                        // pair at 12+2*col and 13+2*col, the same six entries summed into total.
                        flags[187] = LeagueManager.teamScores[col + 6 << 1] + LeagueManager.teamScores[(col + 6 << 1) + 1];
                        flags[187] *= 100;
                        // Integer percentages truncate, and a zero total divides by 1 instead of
                        // 0. With scores 1,0,1,0,1,0 the columns get 33 and 33, and the last gets
                        // 34.
                        flags[187] /= total == 0 ? 1 : total;
                        shown += flags[187];
                    }
                    showValue(flags[187], 30);
                    // Column centres sit at the panel middle shifted by -(column+1), 0 and
                    // +(column+1).
                    drawSpriteOn(graphics, x + width / 2 - (1 - col) * (column + 1), y + height - (height >> 4) - 2, 0, 203, 0, 33);
                }
            }
            if (pos == 26 || pos == 25 || pos == 28) {
                int frame = 5;
                if (stateFlag2 == 1) {
                    frame = 0;
                }
                if (pos == 26) {
                    drawSpriteOn(graphics, 4, 0, frame, 375, 0, 20);
                }
            }
            if (pos == 5 && LeagueManager.gameState == 2) {
                // The animation advances at most one frame per 200 units of elapsed time and wraps
                // at the sprite's frame count.
                if (TimeUtil.elapsedSince(now, lastStamp) > 200) {
                    geniusAnimFrame = (geniusAnimFrame + 1) % sprites[0].frameCount();
                    lastStamp = now;
                }
                sprites[0].draw(g, 64, 80, geniusAnimFrame, 0, 3);
            }
        }
    }

    private static void drawSpriteOn(GraphicsContext graphics, int x, int y, int extraX, int cellId, int setId, int flag) {
        g = graphics;
        currentSprite = getSprite(cellId, setId);
        int currentIndex = currentSprite.frameIndex();
        drawFrames(x, y, 0, currentSprite, currentIndex, extraX, flag);
    }

    private static String readString(StringBuffer strBuf) {
        strBuf.setLength(0);
        int i = 0;
        char curChr;
        // Bytes are read from currentPtr up to a zero byte, which is consumed but not stored. The
        // data must contain that terminator. Inserting at i appends.
        while ((curChr = (char) loadPopupChunkBytes()) != '\0') {
            strBuf.insert(i, curChr);
            i++;
        }
        return strBuf.toString();
    }

    private static int loadPopupDataInt() {
        int ret = freemShip[dataPtr] & 0xFF;
        dataPtr++;
        return ret;
    }

    private static int loadPopupChunkInt() {
        // This reads a little-endian 32-bit value from dataPtr, a cursor separate from currentPtr.
        // Bytes 01 02 00 00 give 513.
        int ret = freemShip[dataPtr] & 0xFF
                | (freemShip[dataPtr + 1] & 0xFF) << 8
                | (freemShip[dataPtr + 2] & 0xFF) << 16
                | (freemShip[dataPtr + 3] & 0xFF) << 24;
        dataPtr += 4;
        return ret;
    }

    private static int loadPopupChunkBytes() {
        int ret = freemShip[currentPtr] & 0xFF;
        currentPtr++;
        return ret;
    }

    // Helper to get sprites from I.D. and state.
    private static GridCell getSprite(int cellIndex, int frameIndex) {
        GridCell currentSprite;
        // Bit 15 selects a cellGrid entry by the low 15 bits, taken at its current animation
        // state. Otherwise the cell is loaded by cellIndex + frameIndex.
        if ((cellIndex & 0x8000) != 0) {
            int index = cellIndex & 0x7FFF;
            int curAnimState = cellGrid[index][frameIndex].frameIndex();
            currentSprite = cellGrid[index][frameIndex].getAnimationNode(0, curAnimState);
        } else {
            currentSprite = ScreenManager.loadCell(cellIndex + frameIndex, null);
        }
        // Both kinds are resolved against cellGrid[0].
        return currentSprite.resolve(cellGrid[0]);
    }

    // Draws a cell frame at (x, y) with the given cursor settings and anchor.
    private static void drawFrames(int x, int y, int cursorType, GridCell cell, int frame, int cursorMode, int anchor) {
        ScreenManager.setTarget(g);
        setCursor(cursorType, cursorMode);
        ScreenManager.drawCell(cell, 0, frame, x, y, anchor);
    }

    // Writes the decimal digits of num into charBuffer and returns how many chars were written.
    private static int formatInt(int num, int exp, int arg2) {
        int counter = 0;
        if (num < 0) {
            charBuffer[0] = '-';
            num = -num;
            counter = 1;
        }
        int div = 1;
        // div becomes 10^(exp-1), so only the low exp digits are printed: 12345 with exp 3 gives
        // "345".
        for (int i = exp - 1; i > 0; i--) {
            div *= 10;
        }
        for (int i = exp; i > 0; i--) {
            int digit = num / div % 10;
            // Leading zeros are dropped until the first nonzero digit, but the last digit is
            // always written, and a nonzero arg2 keeps all zeros. 42 with exp 4 gives "42" and
            // returns 2, or "0042" when arg2 is set. A negative number gets a leading '-' that is
            // counted.
            if (i == 1 || arg2 != 0 || digit != 0) {
                charBuffer[counter] = (char) (digit + 48);
                arg2 = 1;
                counter++;
            }
            div /= 10;
        }
        return counter;
    }

    // Draws a frame made of column x row pieces; the middle piece is repeated to fill width and height.
    private static void drawGrid(int pos, int x, int y, int width, int height, int columns, int rows) {
        // At most three columns and rows fit these arrays; only column 1 and row 1 are stretched.
        int[] colWidths = {0, 0, 0};
        int[] lineHeights = {0, 0, 0};
        // This skips the two-byte node header, and the children follow it.
        pos += 2;
        int startOffset = pos;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Widths come only from the first row and heights only from the first column, so
                // each column and row is taken to have one size.
                if (row == 0) {
                    colWidths[col] = measureWidth(pos);
                }
                if (col == 0) {
                    lineHeights[row] = measureHeight(pos);
                }
                pos += measureNode(pos);
            }
        }
        int node = startOffset;
        int drawY = y;
        for (int row = 0; row < rows; row++) {
            int repeatY = 1;
            int overlapY = 0;
            if (row == 1) {
                // The middle row is tiled enough times to cover the inner height. overlapY then
                // shortens the first step so the last tile ends exactly where the bottom row
                // starts.
                repeatY = (height - (lineHeights[0] + lineHeights[2])) / lineHeights[1] + 1;
                overlapY = drawY + repeatY * lineHeights[row] - (y + height - lineHeights[2]);
            }
            int rowStart = node;
            for (; repeatY > 0; repeatY--) {
                int drawX = x;
                node = rowStart;
                for (int col = 0; col < columns; col++) {
                    int repeatX = 1;
                    int overlapX = 0;
                    if (col == 1) {
                        // The middle column works the same way. With width 30, 4-wide edge pieces
                        // and a 5-wide middle, 22/5+1 = 5 tiles are drawn. The overlap is 4+25-26
                        // = 3, so the first step advances only 2 and the fifth tile ends at x+26.
                        // A middle piece of width 0 would divide by zero.
                        repeatX = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                        overlapX = drawX + repeatX * colWidths[col] - (x + width - colWidths[2]);
                    }
                    for (; repeatX > 0; repeatX--) {
                        drawCommand(node, false, drawX, drawY, colWidths[col], lineHeights[row], 0);
                        drawX += colWidths[col] - overlapX;
                        overlapX = 0;
                    }
                    if (col == 1) {
                        drawX = x + width - colWidths[2];
                    }
                    node += measureNode(node);
                }
                drawY += lineHeights[row] - overlapY;
                overlapY = 0;
            }
            if (row == 1) {
                drawY = y + height - lineHeights[2];
            }
        }
    }

    private static int measureWidth(int pos) {
        int w = 0;
        // The type byte is at pos and the node data starts at pos+2. Unknown types measure 0.
        switch (layoutData[pos] & 0xFF) {
            case 1:
                w = sprites[layoutData[pos + 2] & 0xFF].frameWidth(layoutData[pos + 3] & 0xFF);
                break;
            case 3:
                w = sprites[layoutData[pos + 2] & 0xFF].frameWidth(0);
                break;
            case 4:
            // Types 4 and 10 sum three children side by side, while 11 takes only its first child.
            case 10:
                pos += 2;
                for (int i = 0; i < 3; i++) {
                    w += measureWidth(pos);
                    pos += measureNode(pos);
                }
                break;
            case 5:
                w = layoutData[pos + 2] & 0xFF;
                break;
            case 6:
                w = sprites[layoutData[pos + 2] & 0xFF].frameWidth(0) * (layoutData[pos + 3] & 0xFF);
                break;
            case 7:
            case 8:
            case 12:
                w = layoutData[pos + 2] & 0xFF;
                break;
            case 11:
                pos += 2;
                w = 0 + measureWidth(pos);
                break;
            case 16:
                w = layoutData[pos + 3] & 0xFF;
                break;
            default:
                break;
        }
        return w;
    }

    private static int measureHeight(int pos) {
        int h = 0;
        switch (layoutData[pos] & 0xFF) {
            case 1:
                h = sprites[layoutData[pos + 2] & 0xFF].frameHeight(layoutData[pos + 3] & 0xFF);
                break;
            case 3:
                h = sprites[layoutData[pos + 2] & 0xFF].frameHeight(0);
                break;
            // Type 4 is read as three rows of three nodes, summing the height of each row's first
            // node.
            case 4:
                pos += 2;
                for (int i = 0; i < 3; i++) {
                    h += measureHeight(pos);
                    for (int j = 0; j < 3; j++) {
                        pos += measureNode(pos);
                    }
                }
                break;
            case 5:
                h = layoutData[pos + 3] & 0xFF;
                break;
            case 6:
                h = sprites[layoutData[pos + 2] & 0xFF].frameHeight(0);
                break;
            case 7:
            case 8:
            case 12:
                h = layoutData[pos + 3] & 0xFF;
                break;
            case 10:
                pos += 2;
                h = 0 + measureHeight(pos);
                break;
            // Type 11 stacks three children, while 10 takes its first.
            case 11:
                pos += 2;
                for (int i = 0; i < 3; i++) {
                    h += measureHeight(pos);
                    pos += measureNode(pos);
                }
                break;
            case 16:
                h = layoutData[pos + 5] & 0xFF;
                break;
            default:
                break;
        }
        return h;
    }
}
