package unnamed;

// Interprets the screen script bytecode, draws from the decoded commands and
// keeps save slots of the interpreter state.
final class ScreenManager2 {

    public static byte[] rawData;

    public static int screenMode;

    private static byte[] codeBytes;
    private static int scriptPos;
    private static int dataPos;
    private static int bankOffset;
    private static int copyStart;
    private static int copyEnd;
    private static int blockStart;
    private static byte[] buffer;

    private static int animFrame2;
    private static int endTick;

    private static int pendingCount;
    private static short[] hudValues = new short[2];
    private static short[] altShorts = new short[2];
    private static Renderer canvas;
    private static Sprite[] sprites;
    private static int frameIndex;
    private static int itemCount2;
    private static int lastKey;
    private static int cachedKey;
    public static int[] counters;
    public static int[] flags;
    private static byte[] attributes;
    private static int cursor2;
    private static int loopDepth;
    private static boolean dirty;
    private static int commandCount;
    public static int currentPos;

    private static int[] animState = new int[10];
    private static int[] coordinates = new int[8];

    private static int cursor;
    private static int baseIndex;
    private static int itemCount;
    private static int columns;

    private static byte flagA2;
    private static byte flagB;
    private static byte fadeActive;
    private static short[] cursorXs;
    private static short[] cursorYs;

    private static int[] historyBuffer;

    /**
     * Each channel keeps its low 8 bits, for example (1, 2, 3) gives 0x010203.
     */
    private static int packColor(int red, int green, int blue) {
        return (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    /**
     * Byte size of the node type at pos; unlisted types measure 0.
     */
    private static int measureNode(int pos) {
        int i = 0;
        int n = buffer[pos] & 0xFF;
        switch (n) {
            case 1:
                i = 5;
                break;
            case 3:
                i = 4;
                break;
            case 5:
                i = 15;
                break;
            case 6:
                i = 10;
                break;
            case 7:
                i = 9;
                break;
            case 8:
                i = 13;
                break;
            case 16:
                i = 21;
                break;
            case 4:
                pos += 2;
                i += 2;
                for (int j = 0; j < 9; j++) {
                    i += measureNode(pos);
                }
                break;
            case 10:
            case 11:
                pos += 2;
                i += 2;
                for (int j = 0; j < 3; j++) {
                    i += measureNode(pos);
                }
                break;
        }
        return i;
    }

    private static void copyScriptChunk() {
        // buffer must hold at least copyEnd - copyStart bytes.
        int length = copyEnd - copyStart;
        System.arraycopy(codeBytes, copyStart, buffer, 0, length);
    }

    /**
     * Each entry gives a 16-bit base at buffer[index * 2], an offset byte (plus 1) and a flags
     * byte whose low 3 bits count the bytes written. Values are read even when write is false;
     * only the store is skipped.
     */
    private static void readBlocks(boolean write) {
        int count = readCodeByte();
        for (int i = 0; i < count; i++) {
            int index = readCodeByte();
            int start = readCodeByte() + 1;
            start += (buffer[index << 1] & 255) | ((buffer[(index << 1) + 1] & 255) << 8);
            int flagsByte = readCodeByte();
            int packed = 0;
            if ((flagsByte & 128) != 0) {
                packed = readCodeByte();
            }
            for (int j = 0; j < (flagsByte & 7); j++) {
                int packedValue = 0;
                if ((flagsByte & 128) != 0) {
                    // Take the bytes of a stored value, highest first
                    packedValue = (flags[packed] >> ((((flagsByte & 7) - 1) - j) << 3)) & 255;
                } else {
                    packedValue = readCodeByte();
                }
                if (write) {
                    buffer[start] = (byte) packedValue;
                }
                start++;
            }
        }
    }

    /**
     * Returns the data position of the target-th counted block call, numbered from 0, or -1 when
     * there is no block or no match. The header is 9 bytes, a length-prefixed field, 2 bytes and
     * two more length-prefixed fields.
     */
    private static int findOffset(int target) {
        pendingCount = -1;
        if (blockStart >= 0) {
            dataPos = blockStart;
            dataPos += 8 + 1;
            int i = readUnsignedByte();
            dataPos += i;
            dataPos += 2;
            i = readUnsignedByte();
            dataPos += i;
            int n = readUnsignedByte();
            dataPos += n;
            findOffsetInTree(target, 0);
        }
        return pendingCount;
    }

    /**
     * Skips one node with the same layout executeCommand reads, without drawing. Only type 3 nodes
     * with flag bit 7 are counted, in script order, and the returned count lets siblings continue
     * the numbering.
     */
    private static int findOffsetInTree(int target, int count) {
        int n;
        int flags = readUnsignedByte();
        dataPos += 8;
        if ((flags & 3) < 2) {
            n = readUnsignedByte();
            if ((flags & 128) != 0) {
                dataPos += 1;
            }
            if ((flags & 64) != 0) {
                dataPos += 1;
            }
            if ((flags & 32) != 0) {
                dataPos += 1;
            }
        } else {
            if ((flags & 3) == 3) {
                dataPos += 1;
                int entries = readUnsignedByte();
                for (int i = 0; i < entries; i++) {
                    dataPos += 2;
                    int j;
                    if (((j = readUnsignedByte()) & 128) != 0) {
                        dataPos += 1;
                    } else if ((j & 128) == 0) {
                        dataPos += j & 7;
                    }
                }
                if ((flags & 128) != 0) {
                    if (target == count) {
                        // Records the position of the four bytes that executeCommand skips after a
                        // counted call.
                        pendingCount = dataPos;
                    }
                    count++;
                    dataPos += 4;
                    int skip = readUnsignedByte();
                    dataPos += skip;
                }
                return count;
            }
            dataPos += 2;
            n = 0;
        }
        for (int i = 0; i < n; i++) {
            count = findOffsetInTree(target, count);
        }
        return count;
    }

    /**
     * Runs one command node and, recursively, its children. Each node starts with a flags byte and
     * four 16-bit little-endian words; flags & 3 picks the type: 0 or 1 draws an optional sprite
     * and has children, 2 draws a sprite with an op byte, 3 calls a block. Returns depth, which
     * block calls with bit 7 raise by one.
     */
    private static int executeCommand(int depth, int index, int x, int y, boolean drawFlag, boolean force) {
        int[] pos = coordinates;
        int flagsByte = readCodeByte();
        for (int i = 0; i < 4; i++) {
            int value = (codeBytes[scriptPos] & 255) | ((codeBytes[scriptPos + 1] & 255) << 8);
            scriptPos += 2;
            pos[i] = value;
        }
        // Bit 0 makes the words relative to the scroll position in animState[1] and animState[6].
        // index is then reset to 0, or to 2 when the row falls outside 0..animState[8]-1, so
        // children, which receive the already shifted realX/realY, are not shifted again. Bit 1
        // suppresses this node's sprite but not its children.
        if ((index & 1) != 0) {
            index = 0;
            pos[0] = pos[0] - animState[1];
            pos[1] = pos[1] - animState[6];
            if (animState[7] > 0 && (pos[1] < 0 || pos[1] >= animState[8])) {
                index = 2;
            }
        }
        pos[0] = pos[0] + x;
        pos[1] = pos[1] + y;
        int realX = pos[0];
        int realY = pos[1];
        int spriteIndex = 255;
        int subCount = 0;
        int op;
        if ((flagsByte & 3) < 2) {
            int subIndex = 255;
            subCount = readCodeByte();
            if ((flagsByte & 128) != 0) {
                subIndex = readCodeByte();
            }
            if ((flagsByte & 64) != 0) {
                spriteIndex = readCodeByte();
            }
            if (dirty && spriteIndex != 255) {
                subIndex = spriteIndex;
            }
            if ((flagsByte & 32) != 0) {
                readCodeByte();
                index = 1;
            }
            if ((flagsByte & 16) != 0) {
                realX -= animState[1];
            }
            op = 0;
            // Keeps the unmodified words in pos[4..7] for opcode 10. coordinates is shared, so a
            // type 2 node sees the copy left by the last type 0/1 node.
            System.arraycopy(pos, 0, pos, 4, 4);
            spriteIndex = subIndex;
        } else {
            if ((flagsByte & 3) == 3) {
                int blockRef = readCodeByte();
                // The buffer is reset from code and patched before the call, then reset again
                // after it, so patches made for one call never leak into the next.
                copyScriptChunk();
                readBlocks(true);
                if ((flagsByte & 128) != 0) {
                    // Nested calls mark the state dirty only at loop depth 0 or when cursor2
                    // matches the current depth. While dirty, the callee's own patches are applied
                    // and a sprite byte from flag bit 6 replaces the bit 7 one.
                    if (loopDepth == 0 || cursor2 == depth) {
                        dirty = true;
                        if (currentPos == animTimer) {
                            commandCount = scriptPos;
                        }
                    }
                    scriptPos += 4;
                    int localCount = readCodeByte();
                    scriptPos += localCount;
                    depth++;
                }
                // Run the referenced block, then return to the current position
                int retPos = scriptPos;
                // Block addresses are 16-bit little-endian entries at bankOffset + blockRef * 2,
                // for example blockRef 3 reads bytes bankOffset+6 and bankOffset+7.
                scriptPos = (codeBytes[bankOffset + (blockRef << 1)] & 255) | ((codeBytes[bankOffset + (blockRef << 1) + 1] & 255) << 8);
                readCodeByte();
                readBlocks(dirty);
                if (drawFlag) {
                    executeCommand(depth, index, realX, realY, drawFlag, dirty);
                }
                dirty = false;
                copyScriptChunk();
                scriptPos = retPos;
                return depth;
            }
            spriteIndex = readCodeByte();
            op = readCodeByte();
        }
        if (spriteIndex != 255 && (index & 2) == 0) {
            int spriteRef = (buffer[spriteIndex << 1] & 255) | ((buffer[(spriteIndex << 1) + 1] & 255) << 8);
            int opcode = op >> 2;
            boolean apply;
            draw: {
                switch (screenMode) {
                    case 1:
                        switch (opcode) {
                            case 6:
                                for (int i = 0; i < 8; i++) {
                                    cursorXs[i] = (short) pos[i];
                                }
                                break;
                            case 7:
                                for (int i = 0; i < 8; i++) {
                                    cursorYs[i] = (short) pos[i];
                                }
                                break;
                            case 9:
                                if (pendingOffset > 0) {
                                    pos[0] = pos[0] + pendingOffset;
                                    pendingOffset = 0;
                                }
                                break;
                            case 8:
                                if (force) {
                                    pendingOffset = 8;
                                }
                                break;
                            case 10:
                                for (int i = 0; i < 4; i++) {
                                    pos[i] = pos[i + 4];
                                }
                                pos[1] = pos[1] + 1;
                                break;
                            case 12:
                                flags[246] = keyMap[keyIndex << 1];
                                flags[247] = keyMap[(keyIndex << 1) + 1];
                                switch (countdown) {
                                    case 1:
                                        // Slide by (100 - scrollTimer) * 128 / 100 pixels, for
                                        // example scrollTimer 75 gives 32, 100 gives 0 and 0 gives
                                        // 128.
                                        pos[0] = pos[0] - (((100 - scrollTimer) * 128) / 100);
                                        break;
                                    case 2:
                                        pos[0] = pos[0] + (((100 - scrollTimer) * 128) / 100);
                                        break;
                                }
                                pos[0] = pos[0] - 1;
                                flagB = 1;
                                pos[1] = pos[1];
                                break;
                            case 13:
                                pos[0] = pos[0] + 1;
                                pos[1] = pos[1] + 1;
                                break;
                            case 14:
                                pos[1] = pos[1] - 1;
                                break;
                            case 22:
                                System.arraycopy(pos, 0, layers[0], 0, 8);
                                flagA2 = 1;
                                break;
                            case 23:
                                System.arraycopy(pos, 0, layers[1], 0, 8);
                                break;
                            case 24:
                                if (!force) {
                                    pos[1] = pos[1] + 4;
                                }
                                break;
                            case 29:
                                // Cells past itemCount * columns draw nothing, but cursor still
                                // advances.
                                if (cursor >= itemCount * columns) {
                                    apply = false;
                                    cursor++;
                                    break draw;
                                } else {
                                    cursor++;
                                    // Each item spans columns consecutive cursor values, for
                                    // example with columns 3, cursors 0..2 use baseIndex and 3..5
                                    // use baseIndex + 1. Kinds other than 0..4 draw no icon.
                                    int cellIndex = baseIndex + ((cursor - 1) / columns);
                                    short kind = GameData.spriteCodes[cellIndex * 5];
                                    canvas.setClip(0, 0, 128, 160);
                                    if (kind == 1) {
                                        sprites[28].draw(canvas, pos[0] + 1, pos[1] + 1, 0, 0, 20);
                                    } else if (kind == 2) {
                                        sprites[28].draw(canvas, pos[0] + 1, pos[1] + 1, 1, 0, 20);
                                    } else if (kind == 0) {
                                        sprites[28].draw(canvas, pos[0] + 1, pos[1] + 1, 7, 0, 20);
                                    } else if (kind == 3) {
                                        sprites[28].draw(canvas, pos[0] + 1, pos[1] + 1, 10, 0, 20);
                                    } else if (kind == 4) {
                                        sprites[28].draw(canvas, pos[0] + 1, pos[1] + 1, 11, 0, 20);
                                    }
                                    break;
                                }
                            case 41:
                                // Four words per cursor value, so historyBuffer needs 4 * (cursor
                                // + 1) entries.
                                historyBuffer[cursor << 2] = pos[0];
                                historyBuffer[(cursor << 2) + 1] = pos[1];
                                historyBuffer[(cursor << 2) + 2] = pos[2];
                                historyBuffer[(cursor << 2) + 3] = pos[3];
                                cursor++;
                                break;
                            case 42:
                                if (cursor >= itemCount * columns) {
                                    apply = false;
                                    cursor++;
                                    break draw;
                                } else {
                                    cursor++;
                                    break;
                                }
                            case 54:
                                fadeActive = 1;
                                break;
                        }
                        break;
                    case 2:
                        switch (opcode) {
                            case 2:
                                if (pendingOffset > 0) {
                                    pos[0] = pos[0] + pendingOffset;
                                    pendingOffset = 0;
                                }
                                break;
                            case 1:
                                if (force) {
                                    pendingOffset = 8;
                                }
                                break;
                        }
                        break;
                }
                // Once opcode 8 (mode 1) or 1 (mode 2) arms pendingOffset, every following drawn
                // command shifts 8 pixels right until opcode 9 or 2 consumes it. The consuming
                // command is shifted once.
                if (pendingOffset > 0) {
                    pos[0] = pos[0] + pendingOffset;
                }
                apply = true;
            }
            if (apply && drawFlag) {
                drawCommand(spriteRef, op != 2, pos[0], pos[1], pos[2], pos[3], op & 3);
            }
        }
        // Children are always consumed from the script, even when this node drew nothing, so the
        // read position stays on the next sibling.
        for (int i = 0; i < subCount; i++) {
            depth = executeCommand(depth, index, realX, realY, drawFlag, force);
        }
        return depth;
    }

    private static void transferRegisters(boolean write) {
        if (blockStart >= 0) {
            int savedK = dataPos;
            dataPos = blockStart;
            dataPos += 8 + 1;
            // Entries are 6 bytes: register, attribute byte and a four-byte value, so a length of
            // 18 gives 3 entries.
            int i = readUnsignedByte() / 6;
            for (int j = 0; j < i; j++) {
                int n = readUnsignedByte();
                int k = readUnsignedByte();
                attributes[n] = (byte) k;
                int flagsByte = readInt();
                // With attribute bit 6 the value indexes counters and registers move in both
                // directions; otherwise it is a literal that only loading applies. attributes is
                // updated either way.
                if ((k & 64) != 0) {
                    if (write) {
                        counters[flagsByte] = flags[n];
                    } else {
                        flags[n] = counters[flagsByte];
                    }
                } else if (!write) {
                    flags[n] = flagsByte;
                }
            }
            dataPos = savedK;
        }
    }

    private static void setOrigin(int x, int y) {
        // Values are truncated to short in both arrays.
        altShorts[0] = (hudValues[0] = (short) x);
        altShorts[1] = (hudValues[1] = (short) y);
    }

    public static void beginScene(int index) {
        // Only the first call saves slot 0, so nested scenes return to the state before the
        // outermost one.
        if (!flagA) {
            saveState(0);
            counter = currentPos;
            flagA = true;
        }
        enterScreen(index, true);
    }

    public static void endScene() {
        if (flagA) {
            restoreState(0);
            flagA = false;
            // currentPos here is the value restored from slot 0.
            animTimer = currentPos;
        }
    }

    private static void replayScene(int index) {
        // Slot 0 is overwritten here; the screen's resulting state goes to slot 1 and the live
        // state returns to the one saved on entry.
        saveState(0);
        secondaryActive = true;
        enterScreen(index, true);
        saveState(1);
        restoreState(0);
    }

    private static int pendingOffset;

    private static int[][] layers;

    private static int[][] indexTable;

    private static int countdown;

    private static int counter;

    private static boolean secondaryActive;

    private static boolean active = false;

    private static Cell[][] cellGrid;

    private static int[] bufferCounts;

    private static Cell currentCell;

    private static int scrollTimer;

    private static int[] keyMap;

    private static int keyIndex;

    private static boolean flagA;

    private static int animTimer;

    /**
     * Each slot holds 27 ints: 17 scalars, then animState in 17..26. scriptPos, cursor,
     * pendingOffset, altShorts and buffer contents are not saved.
     */
    private static void saveState(int slot) {
        indexTable[slot][0] = frameIndex;
        indexTable[slot][1] = lastKey;
        indexTable[slot][2] = cursor2;
        if (dirty) {
            indexTable[slot][3] = 1;
        } else {
            indexTable[slot][3] = 0;
        }
        indexTable[slot][4] = commandCount;
        indexTable[slot][5] = currentPos;
        indexTable[slot][6] = bankOffset;
        indexTable[slot][7] = copyStart;
        indexTable[slot][8] = copyEnd;
        indexTable[slot][9] = dataPos;
        indexTable[slot][10] = blockStart;
        indexTable[slot][11] = loopDepth;
        indexTable[slot][12] = itemCount2;
        indexTable[slot][13] = hudValues[0];
        indexTable[slot][14] = hudValues[1];
        indexTable[slot][15] = animFrame2;
        indexTable[slot][16] = endTick;
        for (int i = 0; i < 10; i++) {
            indexTable[slot][i + 17] = animState[i];
        }
    }

    private static void restoreState(int slot) {
        frameIndex = indexTable[slot][0];
        lastKey = indexTable[slot][1];
        cursor2 = indexTable[slot][2];
        if (indexTable[slot][3] == 1) {
            dirty = true;
        } else {
            dirty = false;
        }
        commandCount = indexTable[slot][4];
        currentPos = indexTable[slot][5];
        bankOffset = indexTable[slot][6];
        copyStart = indexTable[slot][7];
        copyEnd = indexTable[slot][8];
        dataPos = indexTable[slot][9];
        blockStart = indexTable[slot][10];
        loopDepth = indexTable[slot][11];
        itemCount2 = indexTable[slot][12];
        hudValues[0] = (short) indexTable[slot][13];
        hudValues[1] = (short) indexTable[slot][14];
        animFrame2 = indexTable[slot][15];
        endTick = indexTable[slot][16];
        for (int i = 0; i < 10; i++) {
            animState[i] = indexTable[slot][i + 17];
        }
        // cachedKey is not saved; every restore resets it to -1.
        cachedKey = -1;
    }
}
