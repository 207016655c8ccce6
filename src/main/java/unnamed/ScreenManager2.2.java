package unnamed;

import com.ea.sdk.SDKMIDlet;

final class ScreenManager2 {

    // ==================== ATRIBUTOS ====================

    public static byte[] rawData;
    private static int[][] indexTable;
    private static int counter;
    private static boolean secondaryActive;
    private static boolean active = false;
    private static boolean scrollHandled;
    private static MenuSlot[][] cellGrid;
    private static MenuSlot currentCell;
    public static int delay;
    public static int screenMode;
    private static StringBuffer logBuffer;
    private static StringBuffer textBuffer;
    private static byte[] codeBytes;
    private static int scriptPos;
    private static int dataPos;
    private static int animFrame2;
    private static int endTick;
    private static short[] hudValues = new short[2];
    private static short[] altShorts = new short[2];
    private static int frameIndex;
    private static int itemCount2;
    private static int lastKey;
    public static int[] counters;
    public static int[] flags;
    private static byte[] attributes;
    private static int cursor2;
    private static int loopDepth;
    private static int commandCount;
    private static int dragStart;
    public static int currentPos;
    private static int[] animState = new int[10];
    private static int[] coordinates = new int[8];
    private static MenuSlot defaultCell = new MenuSlot((byte) 0);
    public static long elapsedTime;
    public static long pressTimeB;
    public static int blinkTimer;
    private static int pageSize;
    private static int selectedIndex;
    private static int baseIndex;
    private static int itemCount;
    private static int musicVolume;
    private static byte animPhase;
    private static byte focusRow;
    private static byte gridIndex;
    private static byte activeIndex;
    private static byte flagB;
    private static byte fadeActive;
    private static byte holdFlags;
    private static byte blinkState;
    private static long lastBlinkTime;
    private static short lastCellIndex;
    private static byte menuSlot;
    private static int keyIndex;
    private static int pendingSlot;
    private static int scrollTimer;
    private static int countdown;
    private static long lastSlideTime;

    // ==================== MÉTODOS ====================

    /**
     * Trata as teclas pressionadas na tela atual e atualiza os estados
     * temporizados (piscar, troca de destaques e cores de seleção).
     */
    public static void handleKeys(int keys, boolean reset) {
        // On a reset from screen 21 or -118, that screen is kept in blinkTimer before screen 32 is
        // pushed.
        if (reset) {
            if (currentPos == 21 || currentPos == -118) {
                blinkTimer = currentPos;
                pushScreen(32);
            }
            delay = 4;
            Engine.keyHeld = false;
        }
        // In mode 1, key 0x200 toggles screens 0 and 2 with screen 46. When no toggle applies, the
        // key is turned into 0x20 instead.
        if ((keys & 0x200) != 0) {
            int target = -1;
            switch (screenMode) {
                case 1:
                    switch (currentPos) {
                        case 0:
                        case 2:
                            target = 46;
                            break;
                        case 46:
                            target = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            int switched;
            if (target == -1) {
                switched = 0;
            } else {
                showScreen(target, false);
                switched = 1;
            }
            if (switched == 0) {
                keys |= 0x20;
            }
            keys &= ~0x200;
        }
        // Key 0x10 also counts as key 0x40, so both kinds of entry react to it.
        if ((keys & 0x10) != 0) {
            keys |= 0x40;
        }
        // Handling works on a copy of the keys. keys itself is only used afterwards to test
        // whether anything was pressed.
        int pending = keys;
        int[] actions = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        int actionCount = 0;
        input: {
            if (commandCount > 0) {
                // Reading the screen's command record starts at commandCount; zero means the
                // screen has none.
                dataPos = commandCount;
                int exitRequested = 0;
                int exitCode = 0;
                int nextScreen = -1;
                int consumed = 0;
                int moveData;
                // O byte alto identifica o tratador especial da tela; os demais trazem os deslocamentos por direção
                int handlerId = (moveData = readInt()) >>> 24;
                // The byte count covers the key entries that follow. A plain entry is two bytes,
                // the conditional bit adds two more and commands 7-9 add one. For example, a
                // conditional command 7 entry takes 5 bytes. The count must match the data or
                // reading runs into the next record.
                for (int remaining = readByte(); remaining > 0; remaining -= 2) {
                    int opcode = readByte();
                    int value = readByte();
                    int extra = 0;
                    // With the high opcode bit set, the entry carries a flag index and an
                    // alternate value, and the alternate replaces value when that flag is zero.
                    // For commands 7-9, extra is then read again as the counter index, so the
                    // alternate value does not survive as extra.
                    if ((opcode & 0x80) != 0) {
                        int condition = readByte();
                        extra = readByte();
                        remaining -= 2;
                        if (flags[condition] == 0) {
                            value = extra;
                        }
                    }
                    int command = opcode & 0xf;
                    // Bits 4-6 select which bit of the pending key mask triggers this entry, and
                    // bits 0-3 are the command.
                    int keyBit = opcode >> 4 & 7;
                    if (command == 7 || command == 9 || command == 8) {
                        extra = readByte();
                        remaining--;
                    }
                    if ((pending & 1 << keyBit) != 0) {
                        switch (command) {
                            // Case 0 falls through on purpose: it leaves the screen and then
                            // records the current screen in dragStart as the return point before
                            // jumping to value.
                            case 0:
                                leaveScreen(true);
                            case 1:
                                dragStart = currentPos;
                                nextScreen = value;
                                break;
                            // Case 2 falls through on purpose: it leaves the screen and then
                            // returns to the screen saved by case 0 or 1.
                            case 2:
                                leaveScreen(true);
                            case 3:
                                nextScreen = dragStart;
                                break;
                            case 4:
                                // The attribute's low 6 bits are the number of states and bit 7
                                // selects wrapping. With 5 states and the flag at 4, an increment
                                // gives 0 when wrapping and stays at 4 otherwise.
                                flags[value]++;
                                if (flags[value] >= (attributes[value] & 0x3f)) {
                                    if ((attributes[value] & 0x80) == 0) {
                                        flags[value] = (attributes[value] & 0x3f) - 1;
                                    } else {
                                        flags[value] -= attributes[value] & 0x3f;
                                    }
                                }
                                refreshScreen(currentPos, 0);
                                break;
                            case 5:
                                // This mirrors case 4. Going below 0 clamps to 0, or wraps to
                                // states-1 (4 when there are 5 states) when bit 7 of the attribute
                                // is set.
                                flags[value]--;
                                if (flags[value] < 0) {
                                    if ((attributes[value] & 0x80) == 0) {
                                        flags[value] = 0;
                                    } else {
                                        flags[value] = (attributes[value] & 0x3f) - 1;
                                    }
                                }
                                refreshScreen(currentPos, 0);
                                break;
                            case 6:
                                exitRequested = 1;
                                exitCode = value;
                                leaveScreen(true);
                                break;
                            case 7:
                            case 8:
                            case 9:
                                counters[extra] = value;
                                break;
                            case 10:
                                // The actions array holds up to nine queued actions per call. They
                                // run after all entries are read, so they all see the same pending
                                // mask.
                                actions[actionCount++] = value;
                                break;
                            default:
                                break;
                        }
                        // Keys matched by any entry are removed from pending only after the
                        // special handler below, so that handler still sees them.
                        consumed |= 1 << keyBit;
                    }
                }
                if (actionCount > 0) {
                    int screen = currentPos;
                    for (int idx = 0; idx < actionCount; idx++) {
                        runAction(screenMode, screen, pending, actions[idx]);
                    }
                }
                // The handler receives the mask before consumed keys are removed. Its cases act on
                // screenMode 1 only.
                if (handlerId != 255) {
                    int mode = screenMode;
                    int screen = currentPos;
                    int handler = handlerId;
                    int mask = pending;
                    int current = screen;
                    switch (mode) {
                        case 1:
                            switch (handler) {
                                case 27:
                                    if ((mask & 3) != 0) {
                                        applySetting(counters[24], flags[50]);
                                        refreshScreen(current, 0);
                                    }
                                    break;
                                case 30:
                                    if ((mask & 1) != 0) {
                                        short groupSize = (short) GameData.groupTable[GameData.groupIndex][16];
                                        // Decrementing wraps from 0 to groupSize-1. The modulo
                                        // then keeps the index in range even if it started out of
                                        // range.
                                        if (--GameData.teamIndex < 0) {
                                            GameData.teamIndex = (byte) (groupSize - 1);
                                        }
                                        GameData.teamIndex = (byte) ((GameData.teamIndex & 0xff) % groupSize);
                                        refreshScreen(current, 0);
                                        break;
                                    }
                                    if ((mask & 2) != 0) {
                                        short groupSize = (short) GameData.groupTable[GameData.groupIndex][16];
                                        // The & 0xff reads teamIndex as unsigned before the
                                        // modulo. With groupSize 6, stepping up from 5 gives 6 % 6
                                        // = 0.
                                        GameData.teamIndex = (byte) ((++GameData.teamIndex & 0xff) % groupSize);
                                        refreshScreen(current, 0);
                                    }
                                    break;
                                case 32:
                                    // This handler always works on group 0. Its team index ranges
                                    // over 0..groupSize, one more entry than the other team
                                    // pickers.
                                    GameData.groupIndex = 0;
                                    if ((mask & 1) != 0) {
                                        short groupSize = (short) GameData.groupTable[GameData.groupIndex][16];
                                        GameData.teamIndex--;
                                        // Pula o time do próprio jogador
                                        if (GameData.playerGroup == GameData.groupIndex
                                                && GameData.playerTeam == GameData.teamIndex) {
                                            GameData.teamIndex--;
                                        }
                                        // With groupSize 8, stepping down from 0 gives -1, which
                                        // wraps to 8, the extra last entry.
                                        if (GameData.teamIndex < 0) {
                                            GameData.teamIndex = (byte) groupSize;
                                        }
                                        refreshScreen(current, 0);
                                        break;
                                    }
                                    if ((mask & 2) != 0) {
                                        short groupSize = (short) GameData.groupTable[GameData.groupIndex][16];
                                        // The modulo uses groupSize + 1 to keep the extra entry.
                                        // The player's own team is stepped over afterwards.
                                        GameData.teamIndex = (byte) ((++GameData.teamIndex & 0xff) % (groupSize + 1));
                                        if (GameData.playerGroup == GameData.groupIndex
                                                && GameData.playerTeam == GameData.teamIndex) {
                                            GameData.teamIndex++;
                                        }
                                        refreshScreen(current, 0);
                                    }
                                    break;
                                case 34:
                                    // Key 0x100 selects on any screen, and on screen 25 keys 0x10
                                    // and 0x40 also select. In gameMode 1, or on the player's own
                                    // team, the record is loaded from the player's group and team
                                    // and screen 10 opens. Any other team opens screen 9.
                                    if ((mask & 0x100) != 0 || current == 25 && (mask & 0x50) != 0) {
                                        if (GameData.gameMode == 1) {
                                            gridIndex = (byte) currentPos;
                                            GameData.teamRecord = Resources.loadTeam(
                                                    lastCellIndex = GameData.teamId(GameData.playerGroup,
                                                            GameData.playerTeam, selectedIndex),
                                                    GameData.teamRecord);
                                            showScreen(10, false);
                                        } else if (GameData.groupIndex == GameData.playerGroup
                                                && GameData.teamIndex == GameData.playerTeam) {
                                            gridIndex = (byte) currentPos;
                                            GameData.teamRecord = Resources.loadTeam(
                                                    lastCellIndex = GameData.teamId(GameData.playerGroup,
                                                            GameData.playerTeam, selectedIndex),
                                                    GameData.teamRecord);
                                            showScreen(10, false);
                                        } else {
                                            gridIndex = (byte) currentPos;
                                            GameData.teamRecord = Resources.loadTeam(
                                                    lastCellIndex = GameData.teamId(GameData.groupIndex,
                                                            GameData.teamIndex, selectedIndex),
                                                    GameData.teamRecord);
                                            showScreen(9, false);
                                        }
                                    }
                                    // Only the HUD value depends on the would-be index here;
                                    // selectedIndex itself is not changed by this handler.
                                    if (current != 25 && (mask & 0xc) != 0) {
                                        int newIndex = selectedIndex;
                                        if ((mask & 8) != 0) {
                                            newIndex++;
                                        } else {
                                            newIndex--;
                                        }
                                        if (flags[16] == 3) {
                                            if (newIndex < 11) {
                                                hudValues[0] = 455;
                                            } else {
                                                hudValues[0] = 4;
                                            }
                                        }
                                    }
                                    break;
                                case 39:
                                    // menuSlot stays within 0..min(availableCount, 4). The up and
                                    // down arrow flags turn off at the respective ends.
                                    if ((mask & 4) != 0) {
                                        menuSlot--;
                                        flags[253] = 1;
                                        if (menuSlot <= 0) {
                                            flags[253] = 0;
                                            menuSlot = 0;
                                        }
                                        if (GameData.availableCount > 0) {
                                            flags[254] = 1;
                                        }
                                        refreshScreen(current, 0);
                                        break;
                                    }
                                    if ((mask & 8) != 0) {
                                        menuSlot++;
                                        flags[254] = 1;
                                        if (menuSlot >= GameData.availableCount) {
                                            flags[254] = 0;
                                            menuSlot = GameData.availableCount;
                                        } else if (menuSlot >= 4) {
                                            flags[254] = 0;
                                            menuSlot = 4;
                                        }
                                        if (GameData.availableCount > 0) {
                                            flags[253] = 1;
                                        }
                                        refreshScreen(current, 0);
                                    }
                                    break;
                                case 55:
                                    if ((mask & 3) != 0) {
                                        if (flags[241] == 0) {
                                            Engine.setSoundEnabled(true);
                                            Engine.playSound(1);
                                        } else {
                                            Engine.stopSound();
                                            Engine.setSoundEnabled(false);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    pending = mask;
                }
                pending &= ~consumed;
                if (nextScreen >= 0) {
                    showScreen(nextScreen, false);
                }
                // An exit request skips the rest of the input block, including cursor movement and
                // both navigation passes.
                if (exitRequested != 0) {
                    int mode = screenMode;
                    int code = exitCode;
                    switch (mode) {
                        case 1:
                            switch (code) {
                                case 1:
                                    SDKMIDlet.c();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (code) {
                                case 0:
                                    {
                                        // The sound state follows counters[1]: zero enables sound,
                                        // any other value disables it. The softkeys and HUD are
                                        // then reset before the state change and game start.
                                        if (counters[1] == 0) {
                                            Engine.setSoundEnabled(true);
                                        } else {
                                            Engine.setSoundEnabled(false);
                                        }
                                        hudValues[0] = 4;
                                        hudValues[1] = 4;
                                        setSoftkeys(4, 4);
                                        Engine.changeState(2);
                                        startGame();
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break input;
                }
                if (loopDepth != 0) {
                    int previous = cursor2;
                    int direction = 0;
                    // Cada direção tem um deslocamento de 6 bits com sinal
                    if ((pending & 4) != 0) {
                        // Shifting left and then arithmetically right sign-extends one 6-bit
                        // field. If bits 0-5 hold 0x3F, the cursor moves by -1.
                        cursor2 += moveData << 26 >> 26;
                        direction = 4;
                    } else if ((pending & 8) != 0) {
                        cursor2 += moveData << 20 >> 26;
                        direction = 8;
                    } else if ((pending & 1) != 0) {
                        cursor2 += moveData << 14 >> 26;
                        direction = 1;
                    } else if ((pending & 2) != 0) {
                        cursor2 += moveData << 8 >> 26;
                        direction = 2;
                    }
                    scrollHandled = false;
                    int mode = screenMode;
                    int screen = currentPos;
                    int moved = cursor2;
                    int dir = direction;
                    int target = moved;
                    int from = previous;
                    int current = screen;
                    // On screen 5 in gameMode 2 the cursor keeps its previous position for any
                    // direction.
                    if (dir != 0 && mode == 1 && current == 5 && GameData.gameMode == 2) {
                        target = from;
                    }
                    if (current == -114 || current == -113 || current == 15) {
                        scrollHandled = true;
                    }
                    // Telas com lista rolável
                    if (current == 19 || current == 6 || current == 16 || current == 18 || current == 25
                            || current == 26 || current == 29 || current == 30 || current == 28 || current == -117) {
                        if ((dir & 0xc) != 0) {
                            new StringBuffer().append("UpDown ").append(target).append(" ").append(from)
                                    .append(" scr:").append(animFrame2).append("-").append(endTick).toString();
                            // Vertical keys only scroll while the cursor was on a list row, that
                            // is between animFrame2 inclusive and endTick exclusive.
                            if (from >= animFrame2 && from < endTick) {
                                if ((dir & 8) != 0) {
                                    new StringBuffer().append("Sel:").append(selectedIndex).append(" max:")
                                            .append(itemCount).toString();
                                    if (selectedIndex + 1 < itemCount) {
                                        // When musicVolume is 1 the list scrolls a page at a time;
                                        // otherwise it scrolls one line. With pageSize 5 and
                                        // baseIndex 0, moving to item 5 gives baseIndex min(5,
                                        // itemCount-5) in page mode, or baseIndex 1 with the
                                        // cursor on the last row in line mode.
                                        if (++selectedIndex >= baseIndex + pageSize) {
                                            if (musicVolume == 1) {
                                                baseIndex = MathUtil.min(baseIndex += pageSize, itemCount - pageSize);
                                                cursor2 = target = animFrame2 + (selectedIndex - baseIndex);
                                                if (current == 19) {
                                                    updateList();
                                                }
                                            } else {
                                                baseIndex = selectedIndex - pageSize + 1;
                                                target = pageSize + animFrame2 - 1;
                                            }
                                        }
                                    } else {
                                        // At the last item the cursor follows the down link stored
                                        // in bits 6-11 of the last row's entry, leaving the list.
                                        // A zero link keeps it on the last filled row. A link that
                                        // lands back inside the list keeps the previous row.
                                        int offset = offsetOf(cursor2 = endTick - 1);
                                        // The entry is a 32-bit little-endian word, in the same
                                        // layout as moveData.
                                        int entry = codeBytes[offset] & 0xff | (codeBytes[offset + 1] & 0xff) << 8
                                                | (codeBytes[offset + 2] & 0xff) << 16
                                                | (codeBytes[offset + 3] & 0xff) << 24;
                                        target = cursor2 += entry << 20 >> 26;
                                        if (entry << 20 >> 26 == 0) {
                                            target = animFrame2 + (itemCount - baseIndex) - 1;
                                        } else if (target >= animFrame2 && target <= endTick) {
                                            target = from;
                                        }
                                        delay = 1;
                                    }
                                } else if ((dir & 4) != 0 && selectedIndex > 0) {
                                    if (--selectedIndex < baseIndex) {
                                        if (musicVolume == 1) {
                                            // Page-up can overshoot the top. With pageSize 5 and
                                            // baseIndex 3, baseIndex becomes -2, row becomes 2,
                                            // baseIndex is clamped to 0 and selectedIndex becomes
                                            // 2.
                                            int row = pageSize - 1;
                                            if ((baseIndex -= pageSize) < 0) {
                                                row = pageSize - 1 + baseIndex;
                                            }
                                            baseIndex = MathUtil.max(baseIndex, 0);
                                            cursor2 = row;
                                            target = row;
                                            selectedIndex = baseIndex + target;
                                            updateList();
                                        } else {
                                            baseIndex = MathUtil.max(--baseIndex, 0);
                                        }
                                    }
                                    // Moving above the first item follows the first row's up link
                                    // (bits 0-5). The resulting target is 0, or the previous row
                                    // if the link stays within the list.
                                    if (selectedIndex < 0) {
                                        selectedIndex = 0;
                                        baseIndex = 0;
                                        int offset = offsetOf(cursor2 = animFrame2);
                                        int entry = codeBytes[offset] & 0xff | (codeBytes[offset + 1] & 0xff) << 8
                                                | (codeBytes[offset + 2] & 0xff) << 16
                                                | (codeBytes[offset + 3] & 0xff) << 24;
                                        cursor2 += entry << 26 >> 26;
                                        target = 0;
                                        if (cursor2 >= animFrame2 && cursor2 <= endTick) {
                                            target = from;
                                        }
                                        delay = 1;
                                    }
                                }
                            } else if (target >= animFrame2 && target < endTick) {
                                new StringBuffer().append("Sel ").append(target).append(" scroll:").append(animFrame2)
                                        .append("-").append(endTick).toString();
                                selectedIndex = baseIndex + (target - animFrame2);
                            }
                            // Screen 26 reloads the team record on every move so that it always
                            // matches the selected item.
                            if (current == 26) {
                                GameData.teamRecord = Resources.loadTeam(
                                        lastCellIndex = GameData.teamId(GameData.playerGroup, GameData.playerTeam,
                                                selectedIndex),
                                        GameData.teamRecord);
                            }
                            // Setas de rolagem para cima (253) e para baixo (254)
                            if (itemCount > pageSize) {
                                if (selectedIndex == 0) {
                                    flags[253] = 0;
                                } else {
                                    flags[253] = 1;
                                }
                                if (selectedIndex == itemCount - 1) {
                                    flags[254] = 0;
                                } else {
                                    flags[254] = 1;
                                }
                                if (itemCount == 0) {
                                    flags[253] = 0;
                                    flags[254] = 0;
                                }
                            } else {
                                flags[253] = 0;
                                flags[254] = 0;
                            }
                            refreshScreen(currentPos, 0);
                        }
                        scrollHandled = true;
                    }
                    // On screen 30 with an empty list, row 1 is redirected to row 0.
                    if (current == 30 && itemCount == 0 && target == 1) {
                        target = 0;
                    }
                    cursor2 = target;
                    // A positive animState[7] enables smooth scrolling. animState[9] is the offset
                    // of a table of 16-bit little-endian row positions, animState[5] is the top
                    // row index, animState[6] is its position, animState[8] is the visible height
                    // and animState[7] is the largest top index. The loops scroll until the cursor
                    // row is in view.
                    if (!scrollHandled && animState[7] > 0) {
                        if (cursor2 >= animFrame2 && cursor2 < endTick) {
                            int rowPos = codeBytes[animState[9] + (cursor2 - animFrame2 << 1)] & 0xff
                                    | (codeBytes[animState[9] + (cursor2 - animFrame2 << 1) + 1] & 0xff) << 8;
                            while (rowPos < animState[6] && animState[5] > 0) {
                                animState[5]--;
                                animState[6] = codeBytes[animState[9] + (animState[5] << 1)] & 0xff
                                        | (codeBytes[animState[9] + (animState[5] << 1) + 1] & 0xff) << 8;
                            }
                            while (rowPos > animState[6] + animState[8] && animState[5] < animState[7]) {
                                animState[5]++;
                                animState[6] = codeBytes[animState[9] + (animState[5] << 1)] & 0xff
                                        | (codeBytes[animState[9] + (animState[5] << 1) + 1] & 0xff) << 8;
                            }
                        }
                        if (animState[5] > 0) {
                            flags[253] = 1;
                        } else {
                            flags[253] = 0;
                        }
                        if (animState[5] < animState[7]) {
                            flags[254] = 1;
                        } else {
                            flags[254] = 0;
                        }
                    }
                }
            }
            // A negative animState[7] switches to paging by frames. frameIndex steps by lastKey
            // and stays within 0 and itemCount2.
            if (animState[7] < 0) {
                if ((pending & 4) != 0 && (frameIndex -= lastKey) < 0) {
                    frameIndex = 0;
                }
                if ((pending & 8) != 0 && frameIndex + lastKey < itemCount2) {
                    frameIndex += lastKey;
                }
                if (itemCount2 > 1) {
                    if (frameIndex > 0) {
                        flags[253] = 1;
                    } else {
                        flags[253] = 0;
                    }
                    if (frameIndex + lastKey < itemCount2) {
                        flags[254] = 1;
                    } else {
                        flags[254] = 0;
                    }
                }
            }
            handleNavigation(pending, 1, 0);
            // The second navigation pass runs only outside list mode and not on screens 30, -113,
            // -114 or 15.
            if (loopDepth == 0 && currentPos != 30 && currentPos != -113 && currentPos != -114 && currentPos != 15) {
                handleNavigation(pending, 4, 5);
                if (animState[7] > 0) {
                    if (animState[5] > 0) {
                        flags[253] = 1;
                    } else {
                        flags[253] = 0;
                    }
                    if (animState[5] < animState[7]) {
                        flags[254] = 1;
                    } else {
                        flags[254] = 0;
                    }
                }
            }
        }
        // Any key press, including the ones added above, sets delay to 1, the same as every timed
        // change below.
        if (keys != 0) {
            delay = 1;
        }
        int screenNow = currentPos;
        long now;
        GameData.update(now = Engine.currentTime);
        // On these list screens blinkState flips at most once per 1000 ms.
        if ((screenNow == 26 || screenNow == 28 || screenNow == 25 || screenNow == 39 || screenNow == 40)
                && MathUtil.elapsed(now, lastBlinkTime) > 1000) {
            lastBlinkTime = now;
            blinkState ^= 1;
            delay = 1;
        }
        if (screenNow == 5) {
            if (!GameData.unlocked) {
                flags[18] = 14;
            } else {
                flags[18] = 0;
            }
        }
        // This fade is one-shot per call. For 10000 ms after elapsedTime, flags[239] toggles once
        // per second, and after that it is cleared.
        if (fadeActive == 1) {
            fadeActive = 0;
            if (MathUtil.elapsed(now, elapsedTime) < 10000) {
                if (MathUtil.elapsed(now, pressTimeB) > 1000) {
                    pressTimeB = now;
                    flags[239] = flags[239] ^ 1;
                    delay = 1;
                }
            } else {
                flags[239] = 0;
                delay = 1;
            }
        }
        if (currentPos == 21) {
            if (counters[19] == 0) {
                if (Resources.savedCount == 0) {
                    hudValues[0] = 398;
                } else if (GameData.inProgress) {
                    hudValues[0] = 216;
                } else {
                    hudValues[0] = 4;
                }
            } else {
                hudValues[0] = 202;
            }
            if (GameData.inProgress) {
                flags[19] = 215;
            } else {
                flags[19] = 190;
            }
            holdFlags = 1;
            flags[17] = Resources.theme == 0 ? 4 : 3;
            flags[18] = Resources.theme == 0 ? 2708765 : 5259296;
            delay = 1;
        }
        // Troca periódica do item em destaque, com esmaecimento de saída e entrada
        if (flagB == 1) {
            switch (countdown) {
                case 0:
                    {
                        if (MathUtil.elapsed(now, lastSlideTime) <= 3000 && GameData.gameMode != 2) {
                            break;
                        }
                        int next;
                        // In gameMode 2 the next slot is always 0. Once keyIndex is 0, each call
                        // only resets lastSlideTime.
                        if (GameData.gameMode == 2) {
                            next = 0;
                        } else {
                            int candidate = keyIndex + 1;
                            pendingSlot = candidate;
                            next = candidate > 4 ? 0 : candidate;
                        }
                        pendingSlot = next;
                        if (keyIndex == pendingSlot) {
                            lastSlideTime = now;
                            break;
                        }
                        countdown = 1;
                        break;
                    }
                case 1:
                    scrollTimer -= 10;
                    delay = 1;
                    if (scrollTimer <= 0) {
                        scrollTimer = 0;
                        countdown = 2;
                        keyIndex = pendingSlot;
                        lastSlideTime = now;
                    }
                    break;
                case 2:
                    scrollTimer += 10;
                    delay = 1;
                    if (scrollTimer >= 100) {
                        scrollTimer = 100;
                        countdown = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        if (currentPos == 26 || currentPos == 28 || currentPos == 25 || currentPos == -117) {
            // The row whose index equals activeIndex gets a different pair of flags[204] and
            // flags[205] values from the other rows.
            if (selectedIndex == activeIndex) {
                flags[204] = 2;
                flags[205] = 16711680;
            } else {
                flags[204] = 3;
                flags[205] = 16776960;
            }
        }
        if (currentPos == 18) {
            // Each visible row on screen 18 has its state flag at index 2 + 2*row. With row 3 that
            // is flags[8].
            int row = selectedIndex - baseIndex;
            if (flags[1 + (row << 1) + 1] == 1) {
                flags[204] = 2;
                return;
            }
            flags[204] = 3;
        }
    }
}
