package unnamed;

final class ScreenManager2 {
    public static byte[] rawData;
    private static int[][] indexTable;
    private static boolean xOverrideFullScreen;
    private static int transitioningToScreen;
    private static boolean transitioning;
    private static Grid[][] gridBanks;
    private static int[] cellPageWidthInPixels;
    private static Grid activeGrid;
    public static int delay;
    public static int screenMode;
    private static StringBuffer debugString;
    private static StringBuffer textBuffer;
    // Screen script: header offsets at bytes 2..9, followed by one entry per screen.
    private static byte[] youtubedCodeSoWhat;
    private static int scriptIndex;
    private static int scriptCursor;
    private static int positionOfFirstEncodedByteOfCurrentBlock;
    private static int dataLength;
    private static int positionOfEncodedSizeByteOfCurrentBlock;
    private static int screenOffset;
    private static byte[] decoderArray;
    private static int cursor;
    private static int cursorLimit;
    private static short[] decoderSomething = new short[2];
    private static short[] cellHorizontalFramerateDividenArray = new short[2];
    private static GraphicsContext flushWorkRectangleToRGBBuffer;
    private static int itemCount;
    private static int callCount;
    private static int previousCallCount;
    private static int recentPreviousCallCount;
    /**
     * These values persist across screen changes. Entries 14..16 hold a saved list position, entry
     * 13 holds the screen 5 depth, and entry 0 holds the grid index.
     */
    public static int[] registers;
    /**
     * Per-screen values, cleared on entry unless leaving. Indexes run up to 255, and 253/254 hold
     * the scroll-arrow flags.
     */
    public static int[] screens;
    private static byte[] hadRefresh;
    private static int commandDepth;
    private static int itemOffset;
    private static boolean refreshPending;
    private static int sceneCount;
    private static int currentOffset;
    public static int shiftX;
    private static int framesLeftToNextCell;
    /**
     * Two 5-int slots, one per block read in enterScreen.
     */
    private static int[] cellHorizontalFrameNext = new int[10];
    private static int[] cellHorizontalFrameDivisor = new int[8];
    private static GraphicsContext NEWgraphics;
    /**
     * -1 means no grid is loaded yet, so screen 41 loads on first entry unless registers[0] is
     * also -1.
     */
    private static int loadedGridIndex = -1;
    private static Grid sharedGrid = new Grid((byte) 0);
    private static Sprite[] starSprites = null;
    private static Sprite[] yellowArrowSprites = null;
    private static byte[] rgbBufferWithBackGround = null;
    private static int flashPhase;
    public static int coolTimer;
    private static int pageHeightInPixels;
    private static int minY;
    private static int maxY;
    private static int listLength;
    private static int listStep;
    private static int listFlag;
    public static int selectedIndex;
    public static int scrollOffset;
    public static int auxValue;
    private static byte savedPageNumber;
    private static byte modeSelector;
    private static byte backTarget;
    private static byte exitTarget;
    private static byte entryScreen;
    private static byte returnMenu;
    private static byte detailScreen;
    private static byte selectionState;
    private static byte activeCount;
    public static byte savedPrimaryIndex;
    public static byte savedSecondaryIndex;
    public static byte savedFirstSetting;
    public static byte savedSecondSetting;
    private static byte pendingReload;
    private static byte pendingRefresh;
    private static byte firstVisibleRow;
    private static short selectedId;
    private static short[][] entries;
    private static short[] currentEntry;
    private static int listScrollStart;
    private static byte pageFlag;
    private static int[] pairTable;
    private static int pairIndex;
    private static int displayMode;

    /**
     * When leave is false, state from the screen being left (shiftX) is written back, and
     * screens[] and hadRefresh are cleared. Only screenMode 1 runs the per-screen setup and
     * script.
     */
    public static void enterScreen(int screen, boolean leave) {
        // This holds the requested screen. It changes again for the suspended redirect and on
        // screen 26.
        framesLeftToNextCell = screen;
        if (!leave) {
            // Store the state of the screen being left.
            xOverrideFullScreen = false;
            transitioning = false;
            int mode = screenMode;
            int current = shiftX;
            switch (mode) {
                case 1:
                    switch (current) {
                        case 5:
                            selectedIndex = 0;
                            scrollOffset = 0;
                            // The value is truncated to a byte when stored.
                            registers[13] = (byte) commandDepth;
                            break;
                        case 6:
                        case 15:
                        case 49:
                            currentOffset = shiftX;
                            break;
                        case 8:
                            // This reverses the minus 1 applied to record byte 27 when screen 8 is
                            // entered.
                            savedPageNumber = (byte) (screens[7] + 1);
                            break;
                        case 11:
                            if (GameState.gameMode == 1) {
                                select(GameSession.toIndex(0), GameSession.toIndex(1), 1);
                            }
                            break;
                        case 23:
                            {
                                int base = 18 + GameState.teamIndex * 72 + 20;
                                if (GameSession.editMode != 0) {
                                    if (GameState.optionX != screens[17] || GameState.optionY != screens[18] || GameState.optionZ != screens[19]) {
                                        GameSession.addFlag(131072);
                                    }
                                    if ((GameState.leagueData[GameState.leagueIndex][base] & 0xff) != screens[16]) {
                                        GameSession.addFlag(262144);
                                    }
                                }
                                GameState.optionX = (byte) screens[17];
                                GameState.leagueData[GameState.leagueIndex][base] = (byte) screens[16];
                                GameState.optionY = (byte) screens[18];
                                GameState.optionZ = (byte) screens[19];
                                break;
                            }
                        case 24:
                            {
                                GameState.optionX = (byte) screens[17];
                                int base = 18 + GameState.teamIndex * 72 + 20;
                                GameState.leagueData[GameState.leagueIndex][base] = (byte) screens[16];
                                GameState.optionY = (byte) screens[18];
                                GameState.optionZ = (byte) screens[19];
                                break;
                            }
                        // The list position is saved as bytes into registers 14..16. Only the team
                        // list and screen 25 restore it, and only when returning from screen 9 or
                        // 10. A value above 127 wraps on the byte cast, for example 200 is stored
                        // as -56.
                        case 25:
                        case 26:
                            registers[14] = (byte) minY;
                            registers[15] = (byte) maxY;
                            registers[16] = (byte) commandDepth;
                            rgbBufferWithBackGround = null;
                            break;
                        case 28:
                            // pendingReload takes precedence over pendingRefresh. Each is cleared
                            // when used, so a pending select runs once.
                            if (pendingReload == 1) {
                                pendingReload = 0;
                                select(GameSession.toIndex(0), GameSession.toIndex(1), 1);
                                GameSession.addFlag(64);
                            } else if (pendingRefresh == 1) {
                                pendingRefresh = 0;
                                select(GameSession.toIndex(0), GameSession.toIndex(1), 1);
                            }
                            registers[14] = (byte) minY;
                            registers[15] = (byte) maxY;
                            registers[16] = (byte) commandDepth;
                            break;
                        case 41:
                            {
                                // The grid is reloaded only when registers[0] differs from the
                                // cached index. The assignment inside the call argument updates
                                // the cache before the fetch. refreshTeam runs either way.
                                if (loadedGridIndex != registers[0]) {
                                    GridStore.apply(GridStore.fetch(loadedGridIndex = registers[0]));
                                    GridStore.loadInto(loadedGridIndex, sharedGrid);
                                    resetGrids();
                                    reloadGraphics();
                                }
                                refreshTeam();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (current == 0) {
                        // In mode 2, screen 0 always reloads without checking the cache, but it
                        // still updates loadedGridIndex for the check at screen 41.
                        GridStore.apply(GridStore.fetch(loadedGridIndex = registers[0]));
                        GridStore.loadInto(loadedGridIndex, sharedGrid);
                    }
                    break;
                default:
                    break;
            }
        }
        // A request for screen 0 while the platform is suspended goes to screen 2 instead.
        // framesLeftToNextCell is changed to match.
        if (screenMode == 1 && screen == 0 && Platform.isSuspended()) {
            screen = 2;
            framesLeftToNextCell = 2;
        }
        // Counters are reset before the entry is parsed. sceneCount and recentPreviousCallCount
        // start at -1 and the rest start at 0.
        callCount = 0;
        itemCount = 0;
        previousCallCount = 0;
        commandDepth = 0;
        refreshPending = false;
        sceneCount = -1;
        recentPreviousCallCount = -1;
        shiftX = screen;
        delay = 1;
        // Header fields are 16-bit little-endian, so bytes 0x34 and 0x12 give 0x1234.
        positionOfFirstEncodedByteOfCurrentBlock = youtubedCodeSoWhat[4] & 0xff | (youtubedCodeSoWhat[5] & 0xff) << 8;
        dataLength = youtubedCodeSoWhat[6] & 0xff | (youtubedCodeSoWhat[7] & 0xff) << 8;
        positionOfEncodedSizeByteOfCurrentBlock = youtubedCodeSoWhat[8] & 0xff | (youtubedCodeSoWhat[9] & 0xff) << 8;
        scriptCursor = youtubedCodeSoWhat[2] & 0xff | (youtubedCodeSoWhat[3] & 0xff) << 8;
        // The byte at the table start is the screen count, followed by 16-bit little-endian entry offsets.
        if (shiftX < (youtubedCodeSoWhat[scriptCursor] & 0xff)) {
            scriptCursor++;
            // Each table entry is two bytes, so the index is shiftX << 1. With the count byte
            // skipped, screen 3 reads its low byte at cursor + 6 and its high byte at cursor + 7.
            int entryOffset = youtubedCodeSoWhat[scriptCursor + (shiftX << 1)] & 0xff
                    | (youtubedCodeSoWhat[scriptCursor + (shiftX << 1) + 1] & 0xff) << 8;
            screenOffset = entryOffset;
            // The first 8 bytes of an entry form its header, and the values read next start after
            // it.
            scriptCursor = entryOffset + 8;
            // These readValue calls take itemOffset, a skip length, cursor and cursorLimit, in
            // that order. The skip length is added to scriptCursor before cursor is read.
            itemOffset = readValue();
            int skipLength = readValue();
            scriptCursor += skipLength;
            cursor = readValue();
            cursorLimit = readValue();
            // These two shorts are big-endian, unlike the little-endian header offsets. For
            // example, bytes 0x01 and 0x6D give 365. Several screen cases below overwrite them
            // after this default is set.
            decoderSomething[0] = (short) ((youtubedCodeSoWhat[screenOffset + 2] & 0xff) << 8 | youtubedCodeSoWhat[screenOffset + 3] & 0xff);
            decoderSomething[1] = (short) ((youtubedCodeSoWhat[screenOffset + 4] & 0xff) << 8 | youtubedCodeSoWhat[screenOffset + 5] & 0xff);
            int block = 0;
            int slot = 0;
            // The loop fills two 5-int slots in cellHorizontalFrameNext (slots 0 and 5). Each slot
            // holds [0] and [1] cleared, [2] the read value or -1 when the block length is 0, [3]
            // a 16-bit little-endian value, and [4] the position of the block data.
            while (block < 2) {
                cellHorizontalFrameNext[slot] = 0;
                cellHorizontalFrameNext[slot + 1] = 0;
                cellHorizontalFrameNext[slot + 2] = -1;
                int blockLength;
                if ((blockLength = readValue()) > 0) {
                    cellHorizontalFrameNext[slot + 2] = readValue();
                    int value = youtubedCodeSoWhat[scriptCursor] & 0xff | (youtubedCodeSoWhat[scriptCursor + 1] & 0xff) << 8;
                    scriptCursor += 2;
                    cellHorizontalFrameNext[slot + 3] = value;
                    cellHorizontalFrameNext[slot + 4] = scriptCursor;
                    // The cursor is advanced past the rest of the block. With blockLength 10, it
                    // moves 7 bytes beyond the end of the 2-byte value read above.
                    scriptCursor += blockLength - 3;
                }
                block++;
                slot += 5;
            }
        } else {
            screenOffset = -1;
        }
        // Clearing is skipped when leave is true, so screens[] carries values over. Both arrays
        // must hold at least 256 entries.
        if (!leave) {
            for (int index = 0; index < 256; index++) {
                screens[index] = 0;
                hadRefresh[index] = 0;
            }
        }
        resetState(false);
        int mode = screenMode;
        int current = shiftX;
        int showStatus = 0;
        int updateArrows = 0;
        listFlag = 0;
        switch (mode) {
            case 1:
                // Control flow runs through two labels. `break match` jumps to the match setup
                // (screens -123 and 50). A plain `break` leaves the switch and runs the team list
                // code (screens -117, 26, 28 and 29). `break done` skips both. Every path then
                // reaches the status/arrow code and runScript.
                done: {
                    match: {
                        switch (current) {
                            case -123:
                                break match;
                            case -117:
                            case 29:
                                break;
                            case -116:
                                openEntry(registers[24], registers[25]);
                                break done;
                            case -104:
                                backTarget = 5;
                                screens[0] = -74;
                                screens[1] = registers[24];
                                break done;
                            case 5:
                                updateArrows = 1;
                                displayMode = 2;
                                backTarget = 5;
                                if (!GameState.isAlternate) {
                                    screens[18] = 14;
                                } else {
                                    screens[18] = 0;
                                }
                                fillList();
                                GameSession.matchState = 0;
                                break done;
                            case 6:
                                {
                                    updateArrows = 1;
                                    computePageSize();
                                    activeCount = 0;
                                    // Only the first 20 slot rows are counted, and a row is active
                                    // when its first byte is 1.
                                    for (int row = 0; row < 20; row++) {
                                        if (GameState.slots[row][0] == 1) {
                                            activeCount++;
                                        }
                                    }
                                    listLength = activeCount;
                                    new StringBuffer().append("Max ").append(listLength).toString();
                                    minY = 0;
                                    maxY = 0;
                                    listStep = 4;
                                    // Rows 36..44 mark which of the 9 visible rows exist. With
                                    // listLength 4, screens[36..39] are 1 and screens[40..44] are
                                    // 0.
                                    for (int row = 0; row < 9; row++) {
                                        screens[row + 36] = 1;
                                        if (maxY + row >= listLength) {
                                            screens[row + 36] = 0;
                                        }
                                    }
                                    fillList();
                                    if (listLength > maxY + pageHeightInPixels) {
                                        screens[253] = 0;
                                        screens[254] = 1;
                                    }
                                    break done;
                                }
                            case 7:
                                updateArrows = 1;
                                // The first entry in the window is taken as the current entry.
                                // Only kinds 2, 1 and 6 go on to load a record, and the record
                                // load also sets selectedId.
                                if ((currentEntry = entries[minY])[11] == 2 && (currentEntry[10] & 0xff) != 0 || currentEntry[11] == 8) {
                                    decoderSomething[0] = 364;
                                    decoderSomething[1] = 5;
                                } else {
                                    decoderSomething[0] = 4;
                                    decoderSomething[1] = 5;
                                }
                                currentEntry[7] = 0;
                                screens[12] = currentEntry[5];
                                screens[13] = currentEntry[6];
                                if (currentEntry[11] != 2 && currentEntry[11] != 1 && currentEntry[11] != 6) {
                                    break done;
                                }
                                GameState.currentId = currentEntry[8];
                                GameState.idHigh = (byte) (currentEntry[9] >> 8);
                                GameState.idLow = (byte) currentEntry[9];
                                GameState.extraValue = currentEntry[10] >> 8 & 0xff;
                                GameState.record = GameSession.loadRecord(selectedId = GameState.currentId, GameState.record);
                                break done;
                            case 8:
                                {
                                    byte kind = GameState.record[24];
                                    updateArrows = 1;
                                    screens[20] = kind;
                                    screens[232] = GameState.record[26];
                                    screens[19] = GameState.record[25];
                                    // screens[7] holds record byte 27 minus 1. The leave code for
                                    // screen 8 stores screens[7] + 1 into savedPageNumber.
                                    screens[7] = GameState.record[27] - 1;
                                    if (GameState.balance < 0) {
                                        screens[33] = 5;
                                        break done;
                                    }
                                    screens[33] = 0;
                                    break done;
                                }
                            case 9:
                            case 10:
                                {
                                    updateArrows = 1;
                                    if (current == 10) {
                                        // returnMenu is chosen only while it is 0. Coming from
                                        // screen 6 or 7 returns to 7. Otherwise the return is to
                                        // 28 in game mode 1 and to 26 in other modes.
                                        if (returnMenu == 0) {
                                            if (currentOffset != 6 && currentOffset != 7) {
                                                if (GameState.gameMode == 1) {
                                                    returnMenu = 28;
                                                } else {
                                                    returnMenu = 26;
                                                }
                                            } else {
                                                returnMenu = 7;
                                            }
                                        }
                                        decoderSomething[0] = 4;
                                        int located;
                                        // locate packs the league in its low byte and the team in
                                        // the next byte. Screen 365 is chosen only for a player on
                                        // the current team whose roster count (offset +19) exceeds
                                        // 14.
                                        if (returnMenu == 7 && ((byte) (located = GameState.locate(selectedId)) == GameState.leagueIndex
                                                && (byte) (located >> 8) == GameState.teamIndex
                                                && GameState.leagueData[GameState.leagueIndex][18 + GameState.teamIndex * 72 + 19] > 14)) {
                                            decoderSomething[0] = 365;
                                        }
                                        decoderSomething[1] = 5;
                                    } else if (returnMenu == 0) {
                                        new StringBuffer().append("Set up return menu as ").append(currentOffset).toString();
                                        returnMenu = (byte) currentOffset;
                                    }
                                    detailScreen = 9;
                                    screens[22] = 10;
                                    byte kind = GameState.record[24];
                                    screens[20] = kind;
                                    screens[232] = GameState.record[26];
                                    int base = 18 + GameState.teamIndex * 72;
                                    // The roster count is at block offset +19. Player ids are
                                    // big-endian shorts from offset +24, so slot 3 reads bytes
                                    // base + 30 and base + 31.
                                    for (int slot = 0; slot < GameState.leagueData[GameState.leagueIndex][base + 19]; slot++) {
                                        if ((short) ((GameState.leagueData[GameState.leagueIndex][base + 24 + (slot << 1)] & 0xff) << 8
                                                | GameState.leagueData[GameState.leagueIndex][base + 24 + (slot << 1) + 1] & 0xff) == selectedId) {
                                            screens[218] = GameState.players[slot][29];
                                            screens[219] = GameState.players[slot][28];
                                        }
                                    }
                                    // Kind 0 uses labels 11..17 and any other kind uses 4..10.
                                    // screens[210..216] take record bytes 16..22 alongside them.
                                    int firstLabel = kind != 0 ? 4 : 11;
                                    screens[222] = valueFor(GameState.record, kind);
                                    for (int index = 0; index < 7; index++) {
                                        screens[index + 10] = index + firstLabel;
                                        screens[index + 210] = GameState.record[index + 16];
                                    }
                                    screens[9] = GameState.playerFlags[selectedId] & 1;
                                    break done;
                                }
                            case 11:
                                {
                                    short[] slots;
                                    // The four slots come from the current schedule when the
                                    // target screen is 28, and from the team's slots otherwise.
                                    if (transitioningToScreen == 28) {
                                        slots = GameSession.schedules[GameSession.scheduleIndex];
                                    } else {
                                        slots = GameSession.teamSlots((short) GameState.leagueIndex, (short) GameState.teamIndex);
                                    }
                                    if (selectedId == slots[0]) {
                                        screens[57] = 1;
                                    } else {
                                        screens[57] = 0;
                                    }
                                    if (selectedId == slots[1]) {
                                        screens[58] = 1;
                                    } else {
                                        screens[58] = 0;
                                    }
                                    if (selectedId == slots[2]) {
                                        screens[59] = 1;
                                    } else {
                                        screens[59] = 0;
                                    }
                                    if (selectedId == slots[3]) {
                                        screens[60] = 1;
                                        break done;
                                    }
                                    screens[60] = 0;
                                    break done;
                                }
                            case 12:
                                updateArrows = 1;
                                GameState.viewLeague = savedPrimaryIndex;
                                GameState.viewTeam = savedSecondaryIndex;
                                screens[9] = savedFirstSetting;
                                screens[10] = savedSecondSetting;
                                if (GameState.balance < 0) {
                                    screens[33] = 5;
                                    break done;
                                }
                                screens[33] = 0;
                                break done;
                            case 13:
                                updateArrows = 1;
                                // The balance is recomputed and stored in GameState before its
                                // sign picks the screens[6] value.
                                if ((GameState.balance = GameState.creditOne + GameState.creditTwo + GameState.creditThree
                                        + GameState.creditFour - GameState.debitOne - GameState.debitTwo) < 0) {
                                    screens[6] = 5;
                                } else {
                                    screens[6] = 0;
                                }
                                fillList();
                                break done;
                            case 14:
                                updateArrows = 1;
                                pageFlag = 0;
                                pageFlag = 0;
                                screens[253] = 0;
                                if (GameState.extraPages == 0) {
                                    screens[254] = 0;
                                    break done;
                                }
                                screens[254] = 1;
                                break done;
                            case 15:
                                updateArrows = 1;
                                // Outside game modes 1 and 6, the flag depends on canContinue. In
                                // those modes a matchState other than 0 or 1 leaves screens[84]
                                // unchanged.
                                if (GameState.gameMode != 1 && GameState.gameMode != 6) {
                                    if (GameState.canContinue()) {
                                        screens[84] = 1;
                                    } else {
                                        screens[84] = 0;
                                    }
                                } else if (GameSession.matchState == 0) {
                                    screens[84] = 2;
                                } else if (GameSession.matchState == 1) {
                                    screens[84] = 3;
                                }
                                // Page sizes of 0 fall back to 12 here and to 9 on screen 30.
                                computePageSize();
                                if (pageHeightInPixels == 0) {
                                    pageHeightInPixels = 12;
                                }
                                listLength = GameState.teamCounts[GameState.leagueIndex];
                                minY = 0;
                                maxY = 0;
                                listStep = 5;
                                fillList();
                                if (maxY > 0) {
                                    screens[253] = 1;
                                }
                                if (maxY + pageHeightInPixels < listLength) {
                                    screens[254] = 1;
                                }
                                if (GameSession.matchState == 1) {
                                    decoderSomething[1] = 409;
                                    break done;
                                }
                                if (GameSession.matchState == 0 && GameState.gameMode == 1) {
                                    decoderSomething[1] = 4;
                                    break done;
                                }
                                decoderSomething[0] = 4;
                                decoderSomething[1] = 5;
                                break done;
                            case 16:
                                updateArrows = 1;
                                entryScreen = 16;
                                exitTarget = 25;
                                computePageSize();
                                listLength = GameState.fixtureCounts[GameState.leagueIndex];
                                // The first visible row is clamped so the window ends at the list
                                // end. For example, 20 rows with a page of 8 allow a start of at
                                // most 12.
                                if (firstVisibleRow > listLength - pageHeightInPixels) {
                                    firstVisibleRow = (byte) (listLength - pageHeightInPixels);
                                }
                                maxY = firstVisibleRow;
                                minY = firstVisibleRow;
                                listStep = 12;
                                fillList();
                                screens[253] = 0;
                                screens[254] = 1;
                                break done;
                            case 18:
                                updateArrows = 1;
                                if (GameSession.matchState == 1) {
                                    decoderSomething[0] = 4;
                                }
                                backTarget = 18;
                                exitTarget = 25;
                                computePageSize();
                                commandDepth = 0;
                                if (GameState.viewLeague == GameState.noLeague) {
                                    GameState.viewLeague = GameState.leagueIndex;
                                }
                                listLength = GameState.leagueData[GameState.viewLeague][16];
                                // The scroll start is clamped the same way. A view league equal to
                                // noLeague falls back to the current league first.
                                if (listScrollStart > listLength - pageHeightInPixels) {
                                    listScrollStart = listLength - pageHeightInPixels;
                                }
                                minY = listScrollStart;
                                maxY = listScrollStart;
                                listStep = 12;
                                fillList();
                                screens[253] = 0;
                                screens[254] = 0;
                                // screens[253] flags rows above the window and screens[254] flags
                                // rows below it.
                                if (maxY > 0) {
                                    screens[253] = 1;
                                }
                                if (maxY + pageHeightInPixels < listLength) {
                                    screens[254] = 1;
                                }
                                break done;
                            case 19:
                                updateArrows = 1;
                                exitTarget = 19;
                                detailScreen = 19;
                                computePageSize();
                                listLength = GameState.resultCount;
                                // The selection resets to the top when the stored window no longer
                                // fits or the selection is negative. commandDepth then holds the
                                // selection's row within the window.
                                if (scrollOffset > listLength - pageHeightInPixels || selectedIndex < 0) {
                                    selectedIndex = 0;
                                    scrollOffset = 0;
                                }
                                minY = selectedIndex;
                                maxY = scrollOffset;
                                commandDepth = minY - maxY;
                                listStep = 2;
                                listFlag = 1;
                                fillResults();
                                if (commandDepth > 0) {
                                    screens[253] = 1;
                                } else {
                                    screens[253] = 0;
                                }
                                if (minY < listLength - 1) {
                                    screens[254] = 1;
                                }
                                break done;
                            case 20:
                                {
                                    showStatus = 1;
                                    // stats[2] and [3] are raised to at least stats[4] and [5].
                                    // This keeps the differences stored in screens[172] and [173]
                                    // from going negative.
                                    if (GameState.stats[2] < GameState.stats[4]) {
                                        GameState.stats[2] = GameState.stats[4];
                                    }
                                    if (GameState.stats[3] < GameState.stats[5]) {
                                        GameState.stats[3] = GameState.stats[5];
                                    }
                                    screens[168] = GameState.stats[2];
                                    screens[169] = GameState.stats[3];
                                    screens[170] = GameState.stats[4];
                                    screens[171] = GameState.stats[5];
                                    screens[172] = GameState.stats[2] - GameState.stats[4];
                                    screens[173] = GameState.stats[3] - GameState.stats[5];
                                    screens[174] = GameState.stats[6];
                                    screens[175] = GameState.stats[7];
                                    screens[176] = GameState.stats[18];
                                    screens[177] = GameState.stats[19];
                                    screens[178] = GameState.stats[8];
                                    screens[179] = GameState.stats[9];
                                    screens[182] = GameState.stats[10];
                                    screens[183] = GameState.stats[11];
                                    int firstTotal = GameState.stats[12] + GameState.stats[14] + GameState.stats[16];
                                    int secondTotal = GameState.stats[13] + GameState.stats[15] + GameState.stats[17];
                                    // Split evenly when nothing has been recorded yet.
                                    if (firstTotal == 0 && secondTotal == 0) {
                                        secondTotal = 50;
                                        firstTotal = 50;
                                    }
                                    // The first share is computed with integer division, and the
                                    // second is 100 minus the first, so the pair always sums to
                                    // 100. For example, totals 30 and 10 give 75 and 25, and 1 and
                                    // 2 give 33 and 67.
                                    screens[180] = firstTotal * 100 / (firstTotal + secondTotal);
                                    screens[181] = 100 - screens[180];
                                    screens[253] = 0;
                                    screens[254] = 1;
                                    break done;
                                }
                            case 21:
                                showStatus = 1;
                                if (GameState.wideScreen) {
                                    screens[19] = 215;
                                } else {
                                    screens[19] = 190;
                                }
                                screens[18] = 2708765;
                                screens[16] = GameSession.statusCode;
                                break done;
                            case 22:
                                showStatus = 1;
                                break done;
                            // Screen 24 sets the arrow flag and falls through into 23, so both
                            // load the same four option values. Only 23 shows the status. The
                            // leave code writes these values back from screens[16..19].
                            case 24:
                                updateArrows = 1;
                            case 23:
                                {
                                    if (current == 23) {
                                        showStatus = 1;
                                    }
                                    int base = 18 + GameState.teamIndex * 72 + 20;
                                    screens[16] = GameState.leagueData[GameState.leagueIndex][base];
                                    screens[17] = GameState.optionX;
                                    screens[18] = GameState.optionY;
                                    screens[19] = GameState.optionZ;
                                    break done;
                                }
                            case 25:
                                updateArrows = 1;
                                screens[16] = 5;
                                computePageSize();
                                listLength = GameState.leagueData[GameState.viewLeague][18 + GameState.viewTeam * 72 + 19];
                                if (currentOffset != 10 && currentOffset != 9) {
                                    minY = 0;
                                    maxY = 0;
                                } else {
                                    minY = registers[14];
                                    maxY = registers[15];
                                    commandDepth = registers[16];
                                }
                                listStep = 12;
                                fillList();
                                screens[253] = 0;
                                screens[254] = 1;
                                screens[8] = 0;
                                screens[9] = 1;
                                break done;
                            // Screen 26 falls through into case 28. framesLeftToNextCell is set
                            // back to this screen after pushScreen(39). Both cases record shiftX
                            // in currentOffset and then break into the team list code.
                            case 26:
                                pushScreen(39);
                                framesLeftToNextCell = shiftX;
                                updateArrows = 1;
                            case 28:
                                currentOffset = shiftX;
                                break;
                            case 27:
                                screens[15] = 394;
                                screens[16] = 0;
                                break done;
                            case 30:
                                showStatus = 1;
                                computePageSize();
                                if (pageHeightInPixels == 0) {
                                    pageHeightInPixels = 9;
                                }
                                listLength = GameSession.entryCount;
                                minY = 0;
                                maxY = 0;
                                screens[253] = 0;
                                screens[254] = 0;
                                if (listLength > pageHeightInPixels) {
                                    if (maxY > 0) {
                                        screens[253] = 1;
                                    }
                                    if (maxY + pageHeightInPixels < listLength) {
                                        screens[254] = 1;
                                    }
                                }
                                listStep = 5;
                                break done;
                            case 31:
                                // Only phases 0 and 1 set screens[58].
                                switch (GameState.currentPhase()) {
                                    case 0:
                                        screens[58] = 31;
                                        break;
                                    case 1:
                                        screens[58] = 32;
                                        break;
                                    default:
                                        break;
                                }
                                break done;
                            case 42:
                                updateArrows = 1;
                                GameState.currentId = selectedId;
                                break done;
                            case 48:
                                // Only selector values 0..2 set screens[8] and [10]. Other values
                                // keep the previous contents.
                                switch (modeSelector) {
                                    case 0:
                                        screens[8] = 20;
                                        screens[10] = 24;
                                        break;
                                    case 1:
                                        screens[8] = 21;
                                        screens[10] = 25;
                                        break;
                                    case 2:
                                        screens[8] = 22;
                                        screens[10] = 26;
                                        break;
                                    default:
                                        break;
                                }
                                break done;
                            case 49:
                                updateArrows = 1;
                                if (GameState.canContinue()) {
                                    screens[0] = 3;
                                } else {
                                    screens[0] = 0;
                                }
                                fillList();
                                break done;
                            case 50:
                                updateArrows = 1;
                                break match;
                            default:
                                break done;
                        }
                        // Team list screens (-117, 26, 28 and 29).
                        if (current != 26) {
                            showStatus = 1;
                        }
                        selectionState = -1;
                        pendingReload = 0;
                        if (current == 28) {
                            screens[16] = 5;
                            // In screen 28, decoderSomething[0] is forced to 4 in auto mode
                            // outside edit mode, or whenever matchState is 4.
                            if (GameSession.editMode == 0 && GameSession.autoMode || GameSession.matchState == 4) {
                                decoderSomething[0] = 4;
                            }
                        }
                        computePageSize();
                        listLength = GameState.leagueData[GameState.leagueIndex][18 + GameState.teamIndex * 72 + 19];
                        // Scroll state is restored only when coming back from screen 9 or 10,
                        // matching the save in the leave code. Any other source starts at the top
                        // of the list.
                        if (currentOffset != 10 && currentOffset != 9) {
                            minY = 0;
                            maxY = 0;
                        } else {
                            minY = registers[14];
                            maxY = registers[15];
                            commandDepth = registers[16];
                        }
                        listStep = 8;
                        fillList();
                        GameState.viewTeam = GameState.teamIndex;
                        GameState.viewLeague = GameState.leagueIndex;
                        // In the team list, the arrow flags follow the selected row rather than
                        // the window. 253 is set once past the first row, and 254 is set until the
                        // last row.
                        screens[253] = minY == 0 ? 0 : 1;
                        screens[254] = minY < listLength - 1 ? 1 : 0;
                        screens[251] = 1;
                        screens[252] = 1;
                        screens[8] = 0;
                        screens[9] = 1;
                        // Screen 26 loads the record of the player in the selected row and sets
                        // selectedId from it.
                        if (current == 26) {
                            GameState.record = GameSession.loadRecord(selectedId = GameState.idAt(GameState.leagueIndex, GameState.teamIndex, minY), GameState.record);
                        }
                        break done;
                    }
                    // Match screens (-123 and 50).
                    GameState.prepareMatch();
                    byte firstLeague = (byte) GameState.matchInfo[6];
                    byte secondLeague = (byte) GameState.matchInfo[7];
                    byte firstTeam = (byte) GameState.matchInfo[3];
                    int firstBase = 18 + GameState.matchInfo[3] * 72;
                    int secondBase = 18 + GameState.matchInfo[4] * 72;
                    // The two labels swap depending on whether the first team in matchInfo is the
                    // current team.
                    if (firstLeague == GameState.leagueIndex && firstTeam == GameState.teamIndex) {
                        screens[53] = -94;
                        screens[56] = -95;
                    } else {
                        screens[53] = -95;
                        screens[56] = -94;
                    }
                    screens[2] = GameState.leagueData[firstLeague][firstBase + 23];
                    screens[5] = GameState.leagueData[secondLeague][secondBase + 23];
                    new StringBuffer().append("matchType ").append(GameState.matchInfo[5]).toString();
                    // For match type 1, the first fixture row that matches either side sets
                    // flashPhase to column 5 times 1000, so 3 becomes 3000.
                    switch (GameState.matchInfo[5]) {
                        case 1:
                            {
                                int row = 0;
                                while (true) {
                                    if (row >= GameState.teamCounts[GameState.leagueIndex]) {
                                        break;
                                    }
                                    if (GameState.matchInfo[3] == GameState.fixtures[GameState.matchInfo[6]][row][0] && GameState.matchInfo[6] == GameState.fixtures[GameState.matchInfo[6]][row][6]
                                            || GameState.matchInfo[4] == GameState.fixtures[GameState.matchInfo[7]][row][1] && GameState.matchInfo[7] == GameState.fixtures[GameState.matchInfo[7]][row][7]) {
                                        flashPhase = GameState.fixtures[GameState.leagueIndex][row][5] * 1000;
                                        break;
                                    }
                                    row++;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
                if (showStatus != 0) {
                    // The total shown excludes extraTotal when matchState is 4. Outside edit mode,
                    // screens[6] collapses to 5 for states 0 and 2, and to 6 for any other state.
                    if (GameSession.matchState == 4) {
                        screens[7] = GameSession.baseTotal;
                    } else {
                        screens[7] = GameSession.baseTotal + GameSession.extraTotal;
                    }
                    screens[6] = GameSession.matchState;
                    if (GameSession.editMode == 0) {
                        if (GameSession.matchState != 0 && GameSession.matchState != 2) {
                            screens[6] = 6;
                        } else {
                            screens[6] = 5;
                        }
                    }
                } else {
                    // Entries 2 * pairIndex and 2 * pairIndex + 1 of pairTable are used, so
                    // pairIndex 3 reads entries 6 and 7.
                    screens[246] = pairTable[pairIndex << 1];
                    screens[247] = pairTable[(pairIndex << 1) + 1];
                    // Arrows are refreshed only on screens that set updateArrows, and only when no
                    // status is shown.
                    if (updateArrows != 0) {
                        updateScrollArrows();
                    }
                }
                // The script runs for every screen in mode 1, including those with no setup case.
                runScript(current, 0);
                break;
            default:
                break;
        }
    }
}
