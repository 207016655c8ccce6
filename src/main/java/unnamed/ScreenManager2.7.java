package unnamed;

final class ScreenManager2 {

    public static byte[] rawData;
    private static int counter;
    private static boolean secondaryActive;
    private static int[] bufferCounts;
    /**
     * In step 10 and in step 121 after state 11, waiting for input leads to state 3 with screen
     * 50. Otherwise the state becomes 2.
     */
    private static MenuSlot currentCell;
    public static int delay;
    public static int screenMode;
    private static int dataPos;
    private static byte[] buffer;
    private static int animFrame2;
    private static short[] hudValues = new short[2];
    public static int[] counters;
    public static int[] flags;
    private static int cursor2;
    private static int dragStart;
    public static int currentPos;
    private static int animTimer;
    private static byte[] altPalette = null;
    public static int blinkTimer;
    private static int pageSize;
    private static int selectedIndex;
    private static int baseIndex;
    private static int itemCount;
    public static int lastSelected;
    public static int lastPageOffset;
    public static int lastMenuX;
    public static int lastCount;
    private static byte animPhase;
    private static byte lastTile;
    private static byte gridColumns;
    private static byte focusRow;
    private static byte statsReturnScreen;
    private static byte gridIndex;
    private static byte backScreen;
    /**
     * -1 means no swap source is picked. Steps 23, 60 and 112 all check for this value.
     */
    private static byte swapSource;
    private static byte substitutionDone;
    private static byte needsSwap;
    private static short lastCellIndex;
    private static short[] currentItem;
    private static int heroHp;
    private static byte[] playerOrder;
    private static int keyIndex;

    // Runs menu action "step"; only kind 1 carries menu actions.
    public static void handleCommand(int kind, int command, int arg1, int step) {
        // The loop runs once for nearly every step. Only step 114 uses continue, after changing
        // step to 126, so that one dispatch can run a second action. Every other path leaves
        // through a return or the return after the switch.
        while (true) {
            switch (kind) {

            case 1:
                switch (step) {
                case 2:
                    beginScene(32);
                    // These commands are remembered in blinkTimer so that step 6 can re-enter the
                    // same screen later. Other commands only begin the scene.
                    if ((command == 22) || (command == 21) ||
                            (command == 30) || (command == 29) ||
                            (command == 28) || (command == 23) ||
                            (command == 20) || (command == -118)) {
                        blinkTimer = command;
                        return;
                    }
                    break;
                case 3:
                    // flags[7] cycles through 0 to 119, wrapping at both ends.
                    flags[7]--;
                    if (flags[7] < 0) {
                        flags[7] = 119;
                    }
                    drawPanel(currentPos, 0);
                    delay = 2;
                    break;
                case 4:
                    flags[7]++;
                    if (flags[7] >= 120) {
                        flags[7] = 0;
                    }
                    drawPanel(currentPos, 0);
                    delay = 2;
                    break;
                case 5:
                    endScene();
                    enterScreen(currentPos, false);
                    break;
                case 6:
                    enterScreen(blinkTimer, false);
                    break;
                case 7:
                    LeagueManager.pendingMode = 2;
                    beginScene(34);
                    LeagueManager.setGameState(9);
                    break;
                case 8:
                    drawPanel(currentPos, 0);
                    delay = 2;
                    break;
                case 9:
                    break;
                case 10:
                    if (LeagueManager.gameState == 3) {
                        if (LeagueManager.waitingForInput) {
                            enterScreen(50, false);
                        } else {
                            LeagueManager.setGameState(2);
                        }
                        if (LeagueManager.waitingForInput) {
                            flags[18] = 0;
                        } else {
                            flags[18] = 14;
                        }
                    }
                    break;
                case 11:
                    LeagueManager.setGameState(3);
                    LeagueManager.waitingForInput = false;
                    handleCommand(kind, command, arg1, 18);
                    handleCommand(kind, command, arg1, 70);
                    enterScreen(5, false);
                    break;
                case 14:
                case 15:
                    break;
                case 16:
                    if (baseIndex > 0) {
                        baseIndex = baseIndex - 1;
                        baseIndex = baseIndex < 0 ? 0 : baseIndex;
                    }
                    flags[253] = 0;
                    flags[254] = 0;
                    // The up and down arrow flags are set only when the list doesn't fit on one
                    // page. Each is set only if there is something to scroll to in that direction.
                    if ((itemCount > pageSize)) {
                        if(baseIndex > 0){
                            flags[253] = 1;
                        }
                        if (baseIndex + pageSize < itemCount) {
                            flags[254] = 1;
                        }
                    }
                    drawPanel(currentPos, 0);
                    break;
                case 17:
                    // Moves down one row, never past the point where the last item sits at the
                    // bottom of the page.
                    if (baseIndex + pageSize < itemCount) {
                        baseIndex++;
                    }
                    flags[253] = 0;
                    flags[254] = 0;
                    if ((itemCount > pageSize)) {
                        if (baseIndex > 0) {
                            flags[253] = 1;
                        }
                        if ((baseIndex + pageSize) < itemCount) {
                            flags[254] = 1;
                        }
                    }
                    drawPanel(currentPos, 0);
                    break;
                case 18:
                    break;
                case 19:
                    beginScene(36);
                    break;
                case 20:
                    transferRegisters(true);
                    if(command == 36)
                        saveSettings();
                    break;
                case 21:
                    LeagueManager.playerBuffer = PlayerDatabase.loadPlayerRecord(lastCellIndex = LeagueManager.candidateIds[selectedIndex], LeagueManager.playerBuffer);
                    lastSelected = selectedIndex;
                    lastPageOffset = baseIndex;
                    gridIndex = (byte) currentPos;
                    break;
                case 22:
                    LeagueManager.makeTransferBid(lastCellIndex, LeagueManager.userTeamId, LeagueManager.userSlot, flags[21], animPhase);
                    break;
                case 23:
                    // Entries with any of the low three bits set in byte 31 of their stat row
                    // can't be picked for any action here.
                    if((LeagueManager.playerStats[selectedIndex][31] & 7) != 0)
                        break;
                    if(flags[16] == 3){
                        if(selectedIndex < 11)
                            beginScene(11);
                        break;
                    }
                    if(flags[16] == 4){
                        LeagueManager.playerFlags[lastCellIndex] ^= 1;
                        drawPanel(currentPos, 0);
                        break;
                    } else {
                        // The first press stores the source, and hudValues[0] becomes 18. A second
                        // press on the same entry cancels. A press on a different entry performs
                        // the swap, and swapSource goes back to -1.
                        if(swapSource == -1){
                            swapSource = (byte)selectedIndex;
                            hudValues[0] = 18;
                            if(secondaryActive){
                                secondaryActive = false;
                                replayScene(40);
                                animTimer = currentPos;
                            }
                            flags[8] = 1;
                            flags[9] = 0;
                            // This keeps a 34-byte copy of the current player buffer while a swap
                            // is pending. The copy is dropped again on the second press.
                            altPalette = new byte[34];
                            System.arraycopy(LeagueManager.playerBuffer, 0, altPalette, 0, 34);
                        } else {
                            altPalette = null;
                            if(swapSource == selectedIndex) {
                                swapSource = -1;
                            } else {
                                int i = swapSource;
                                int j = selectedIndex;
                                // After this swap, i is always the lower index and j the higher,
                                // which the boundary test below depends on.
                                if(i > j) {
                                    int k = i;
                                    i = j;
                                    j = k;
                                }
                                // This runs only when the swap crosses the boundary at index 11,
                                // with one entry below 11 and one at 11 or above. Any of the four
                                // ids stored at offsets 64, 66, 68 and 70 that named the player at
                                // the lower index is changed to the player at the higher index.
                                // Swaps on the same side leave them alone.
                                if(i < 11 && j >= 11){
                                    // Each slot's record is 72 bytes long and starts 18 bytes into
                                    // the team's data. For example, slot 2 starts at 18 + 2 * 72 =
                                    // 162.
                                    int di = 18 + LeagueManager.userSlot * 72;
                                    // The ids are stored big-endian in two bytes. For example,
                                    // bytes 0x01 and 0x2C read as 300.
                                    int li = ((LeagueManager.teamData[LeagueManager.userTeamId][di + 64] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][di + 64 + 1] & 0xff);
                                    int lj = ((LeagueManager.teamData[LeagueManager.userTeamId][di + 68] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][di + 68 + 1] & 0xff);
                                    int lk = ((LeagueManager.teamData[LeagueManager.userTeamId][di + 66] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][di + 66 + 1] & 0xff);
                                    int ll = ((LeagueManager.teamData[LeagueManager.userTeamId][di + 70] & 0xff) << 8) | (LeagueManager.teamData[LeagueManager.userTeamId][di + 70 + 1] & 0xff);
                                    short word1 = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, i);
                                    short word2 = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, j);
                                    if(word1 == li) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 64]     = (byte) (word2 >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 64 + 1] = (byte) (word2 & 0xff);
                                    }
                                    if(word1 == lj) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 68]     = (byte) (word2 >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 68 + 1] = (byte) (word2 & 0xff);
                                    }
                                    if(word1 == lk) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 66] = (byte) (word2 >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 66 + 1] = (byte) (word2 & 0xff);
                                    }
                                    if(word1 == ll) {
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 70] = (byte) (word2 >> 8);
                                        LeagueManager.teamData[LeagueManager.userTeamId][di + 70 + 1] = (byte) (word2 & 0xff);
                                    }
                                }
                                // Each position has a two-byte entry starting 24 bytes into the
                                // slot record. For example, index 3 uses bytes 30 and 31. Both
                                // bytes are swapped so the entries stay whole.
                                int l1 = 18 + 72 * LeagueManager.userSlot;
                                byte b1 = LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (i << 1)];
                                LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (i << 1)] = LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (j << 1)];
                                LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (j << 1)] = b1;
                                byte b2 = LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (i << 1) + 1];
                                LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (i << 1) + 1] = LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (j << 1) + 1];
                                LeagueManager.teamData[LeagueManager.userTeamId][l1 + 24 + (j << 1) + 1] = b2;
                                // The stat rows are swapped as well, so playerStats[n] keeps
                                // describing the entry at position n in the team data.
                                byte[] arr = LeagueManager.playerStats[i];
                                LeagueManager.playerStats[i] = LeagueManager.playerStats[j];
                                LeagueManager.playerStats[j] = arr;
                                swapSource = -1;
                            }
                            // If the secondary view was open, the buffer is reloaded for the entry
                            // now at selectedIndex, because the swap may have moved a different
                            // player there.
                            if(secondaryActive){
                                LeagueManager.playerBuffer = PlayerDatabase.loadPlayerRecord(lastCellIndex = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, selectedIndex), LeagueManager.playerBuffer);
                                secondaryActive = false;
                                replayScene(39);
                                animTimer = currentPos;
                            }
                            flags[8] = 0;
                            flags[9] = 1;
                            hudValues[0] = 202;
                        }
                        drawPanel(currentPos, 0);
                        break;
                    }
                case 24:
                case 25:
                    break;
                case 26: {
                    boolean flag = !ScreenManager.isOptionEnabled(1);
                    // counters[20] is compared with 10 in the low byte and teamCount in the next.
                    // For example, 20 teams gives 0x140A = 5130. Step 82 resets it to 0.
                    if(flag && counters[20] == (0xa | LeagueManager.teamCount << 8)){
                        enterScreen(4, false);
                    } else {
                        enterScreen(3, false);
                    }
                    break;
                }
                case 27:
                    LeagueManager.saveSaveGame();
                    break;
                case 28:
                    GameController.setState(5);
                    break;
                case 29:
                    LeagueManager.needsRefresh = true;
                    break;
                case 30:
                    // The assignment inside the argument runs first, and then the clamped result
                    // overwrites baseIndex. The selection moves to the top of the new page.
                    selectedIndex = baseIndex = TimeUtil.clampLower(baseIndex -= pageSize, 0);
                    refreshVisibleItems();
                    delay = 1;
                    cursor2 = animFrame2;
                    drawPanel(currentPos, 0);
                    break;
                case 31:
                    if((itemCount > pageSize)){
                        // This runs only when the list is longer than one page. The upper limit
                        // keeps the last page full, at itemCount - pageSize.
                        selectedIndex = baseIndex = TimeUtil.clampRange(baseIndex += pageSize, itemCount - pageSize);
                        cursor2 = animFrame2;
                        refreshVisibleItems();
                        delay = 1;
                        drawPanel(currentPos, 0);
                    }
                    break;
                case 32:
                    selectedIndex = baseIndex = TimeUtil.clampLower(baseIndex -= pageSize, 0);
                    delay = 1;
                    cursor2 = animFrame2;
                    drawPanel(currentPos, 0);
                    break;
                case 33:
                    if((itemCount > pageSize)){
                        selectedIndex = baseIndex = TimeUtil.clampRange(baseIndex += pageSize, itemCount - pageSize);
                        cursor2 = animFrame2;
                        delay = 1;
                        drawPanel(currentPos, 0);
                    }
                    break;
                case 35:
                    if (gridIndex == 7 && command == 10) {
                        int location;
                        // findPlayerLocation packs the team into the low byte and the slot into
                        // the next byte. Both must match the user's team and slot, and byte 19 of
                        // the slot record must exceed 14.
                        if ((byte) (location = LeagueManager.findPlayerLocation(lastCellIndex)) == LeagueManager.userTeamId
                                && (byte) (location >> 8) == LeagueManager.userSlot
                                && LeagueManager.teamData[LeagueManager.userTeamId][18 + LeagueManager.userSlot * 72 + 19] > 14) {
                            if (LeagueManager.transferPlayerOut(LeagueManager.pendingTransferPlayer, LeagueManager.pendingTransferTeam, LeagueManager.pendingTransferSlot) == 0) {
                                // The fee is credited in units of 250000. For example, a fee of 3
                                // adds 750000 to clubFunds, but only when transferPlayerOut
                                // returns 0.
                                LeagueManager.clubFunds += LeagueManager.pendingTransferFee * 250000;
                            }
                            // The pending transfer is cleared whether or not the transfer
                            // succeeded.
                            LeagueManager.pendingTransferPlayer = 0;
                            LeagueManager.pendingTransferTeam = 0;
                            LeagueManager.pendingTransferSlot = 0;
                            LeagueManager.pendingTransferFee = 0;
                            enterScreen(5, false);
                        }
                        return;
                    }
                    break;
                case 37:
                    // When counter is 28, steps 37 to 40 write into teamRatings columns 0 to 3.
                    // Otherwise they write the id big-endian at slot-record offsets 64, 66, 68 and
                    // 70, in that order.
                    if (counter == 28) {
                        PlayerDatabase.teamRatings[PlayerDatabase.currentTeam][0] = lastCellIndex;
                    } else {
                        int l = 18 + (LeagueManager.userSlot * 72);
                        int offset = l + 64;
                        short word = lastCellIndex;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (word >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (word & 255);
                    }
                    delay = 1;
                    flags[57] = 1;
                    break;
                case 38:
                    if (counter == 28) {
                        PlayerDatabase.teamRatings[PlayerDatabase.currentTeam][1] = lastCellIndex;
                    } else {
                        int l = 18 + (LeagueManager.userSlot * 72);
                        int offset = l + 66;
                        short word = lastCellIndex;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (word >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (word & 255);
                    }
                    delay = 1;
                    flags[58] = 1;
                    break;
                case 39:
                    if (counter == 28) {
                        PlayerDatabase.teamRatings[PlayerDatabase.currentTeam][2] = lastCellIndex;
                    } else {
                        int l = 18 + (LeagueManager.userSlot * 72);
                        int offset = l + 68;
                        short word = lastCellIndex;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (word >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (word & 255);
                    }
                    delay = 1;
                    flags[59] = 1;
                    break;
                case 40:
                    if (counter == 28) {
                        PlayerDatabase.teamRatings[PlayerDatabase.currentTeam][3] = lastCellIndex;
                    } else {
                        int l = 18 + (LeagueManager.userSlot * 72);
                        int offset = l + 70;
                        short word = lastCellIndex;
                        LeagueManager.teamData[LeagueManager.userTeamId][offset] = (byte) (word >> 8);
                        LeagueManager.teamData[LeagueManager.userTeamId][offset + 1] = (byte) (word & 255);
                    }
                    delay = 1;
                    flags[60] = 1;
                    break;
                case 42:
                    endScene();
                    drawPanel(currentPos, 0);
                    break;
                case 43:
                    LeagueManager.previousTeam = LeagueManager.userTeamId;
                    LeagueManager.previousSlot = LeagueManager.userSlot;
                    break;
                case 44:
                    enterScreen(gridColumns, false);
                    break;
                case 45:
                    enterScreen(focusRow, false);
                    break;
                case 46:
                    // Item kind 2 opens the screen in the low byte of currentItem[10], and only if
                    // that byte isn't zero. Kind 8 also records the screen it came from in
                    // dragStart.
                    if (currentItem[11] == 2 && (currentItem[10] & 0xff) != 0) {
                        gridIndex = 0;
                        enterScreen((currentItem[10] & 0xff), false);
                        break;
                    } else {
                        if(currentItem[11] != 8) {
                            break;
                        }
                        gridIndex = 0;
                        dragStart = currentPos;
                        enterScreen((currentItem[10] & 0xff), false);
                        // Screen 26 opens in view mode 4, the only screen where steps 112 and 113
                        // allow that mode.
                        if((currentItem[10] & 0xff) == 26){
                            flags[16] = 4;
                            break;
                        }
                        break;
                    }
                case 48: {
                    short fixture[];
                    // Fields 0 and 6 are one side's slot and team, and fields 1 and 7 are the
                    // other side's. The side that isn't the user's is stored as previousTeam and
                    // previousSlot.
                    if((fixture = LeagueManager.userFixtures[selectedIndex])[0] == LeagueManager.userSlot && fixture[6] == LeagueManager.userTeamId){
                        LeagueManager.previousTeam = (byte) fixture[7];
                        LeagueManager.previousSlot = (byte) fixture[1];
                    } else {
                        LeagueManager.previousTeam = (byte) fixture[6];
                        LeagueManager.previousSlot = (byte) fixture[0];
                    }
                    break;
                }
                case 49:
                    enterScreen(statsReturnScreen, false);
                    break;
                case 50:
                    counters[11] = counters[4];
                    counters[12] = counters[5];
                    LeagueManager.setGameState(1);
                    enterScreen(21, false);
                    break;
                case 54:
                    enterScreen(backScreen, false);
                    break;
                case 58:
                    if (hudValues[0] != 4) {
                        if (PlayerDatabase.gameMode != 1 && LeagueManager.gameState == 1) {
                            enterScreen(21, false);
                            PlayerDatabase.setMode(1);
                            return;
                        }
                        enterScreen(5, false);
                        return;
                    }
                    break;
                case 60: {
                    int queued = 0;
                    // Here the stat row is looked up through playerOrder, not through
                    // selectedIndex directly.
                    if ((LeagueManager.playerStats[playerOrder[selectedIndex]][31] & 7) != 0) {
                        break;
                    }
                    short word = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, selectedIndex);
                    if (flags[16] == 3) {
                        if (selectedIndex < 11) {
                            lastCellIndex = word;
                            beginScene(11);
                            break;
                        }
                        break;
                    }

                    // queued becomes 1 if this player's id is already in any of the first
                    // slotLimit entries of activeSlots.
                    for (int lk = 0; lk < LeagueManager.slotLimit; lk++) {
                        if (word == LeagueManager.activeSlots[lk]) {
                            queued = 1;
                        }
                    }
                    if (swapSource == -1) {
                        // A new swap source can be picked only outside the locked state (dataFlags
                        // 0 with data ready, or game mode 4). The player must not already be in
                        // activeSlots, and queuedCount must be below slotLimit.
                        if (!((PlayerDatabase.dataFlags == 0 && PlayerDatabase.dataReady) || PlayerDatabase.gameMode == 4)
                                && queued == 0
                                && LeagueManager.queuedCount < LeagueManager.slotLimit) {
                            swapSource = (byte) selectedIndex;
                            hudValues[0] = 18;
                        }
                    } else {
                        if (selectedIndex == swapSource) {
                            swapSource = -1;
                            hudValues[0] = 202;
                        } else if (queued == 0) {
                            lastMenuX = swapSource;
                            lastCount = selectedIndex;
                            hudValues[0] = 202;
                            // After this exchange, lastMenuX holds the higher index and lastCount
                            // the lower.
                            if (lastMenuX < lastCount) {
                                int temp = lastMenuX;
                                lastMenuX = lastCount;
                                lastCount = temp;
                            }
                            // A swap that crosses index 11 opens scene 35 and doesn't swap here.
                            // That happens only while queuedCount is below slotLimit. A swap on
                            // the same side swaps lineupOrder[0] directly and sets needsSwap.
                            if (lastMenuX >= 11 && lastCount < 11) {
                                if (LeagueManager.queuedCount < LeagueManager.slotLimit) {
                                    swapSource = -1;
                                    beginScene(35);
                                }
                            } else {
                                byte temp = LeagueManager.lineupOrder[0][lastMenuX];
                                LeagueManager.lineupOrder[0][lastMenuX] = LeagueManager.lineupOrder[0][lastCount];
                                LeagueManager.lineupOrder[0][lastCount] = temp;
                                swapSource = -1;
                                needsSwap = 1;
                            }
                        }
                    }
                    drawPanel(currentPos, 0);
                    break;
                }
                case 68:
                    LeagueManager.previousTeam = LeagueManager.userTeamId;
                    LeagueManager.previousSlot = LeagueManager.userSlot;
                    heroHp = LeagueManager.getCurrentPosition() - 1;
                    break;
                case 69:
                    LeagueManager.needsRefresh = true;
                    break;
                case 70:
                    keyIndex = 0;
                    LeagueManager.gameState = 3;
                    LeagueManager.loadTeamData("/leagueandteamdata.bin");
                    LeagueManager.resetMatchState();
                    LeagueManager.loadSaveGame();
                    // loadPlayers takes userTeamId and userSlot as they stand after loadSaveGame,
                    // so it must stay after the load.
                    PlayerDatabase.loadPlayers(LeagueManager.playerStats, LeagueManager.teamData, LeagueManager.userTeamId, LeagueManager.userSlot);
                    // fall through
                case 71:
                    // Step 70 falls into this step, so every full reload ends with a collection
                    // request.
                    System.gc();
                    break;
                case 72:
                    lastTile = (byte) cursor2;
                    break;
                case 75:
                    if(LeagueManager.gameState == 1){
                        int finished = 0;
                        switch(PlayerDatabase.gameMode){
                        case 1:
                        case 3:
                            // In game modes 1 and 3 a match counts as finished only when the
                            // scores differ. In mode 4 it is always finished. Any other mode goes
                            // back to screen 21 in mode 1.
                            if(LeagueManager.teamScores[0] != LeagueManager.teamScores[1])
                                finished = 1;
                            break;

                        case 4:
                            finished = 1;
                            break;

                        default:
                            break;
                        }
                        if(finished == 1){
                            LeagueManager.setGameState(6);
                            enterScreen(5, false);
                        }else{
                            enterScreen(21, false);
                            PlayerDatabase.setMode(1);
                        }
                    }
                    break;
                case 76:
                    if (LeagueManager.gameState == 1) {
                        break;
                    }
                    enterScreen(49, false);
                    break;
                case 77:
                    keyIndex = 0;
                    LeagueManager.previousTeam = 0;
                    LeagueManager.previousSlot = 0;
                    LeagueManager.loadTeamData("/leagueandteamdata.bin");
                    LeagueManager.resetMatchState();
                    break;
                case 78:
                    enterScreen(5, false);
                    break;
                case 80:
                    if (cursor2 == 0) {
                        enterScreen(5, false);
                    } else if (cursor2 == 1) {
                        enterScreen(5, false);
                    }
                    break;
                case 81:
                    enterScreen(26, false);
                    break;
                case 82:
                    counters[20] = 0;
                    saveSettings();
                    break;
                case 83:
                    GameController.playSound(1);
                    break;
                case 84:
                    GameController.playSound(2);
                    break;
                case 85:
                    GameController.playSound(3);
                    break;
                case 86:
                    GameController.playSound(4);
                    break;
                case 87:
                    GameController.playSound(5);
                    break;
                case 88:
                    break;
                case 89:
                    GameController.playSound(0);
                    break;
                case 91: {
                    int freeSlot;
                    // The first negative entry is taken as the free slot. One must exist, because
                    // this scan has no upper bound.
                    for (freeSlot = 0; LeagueManager.activeSlots[freeSlot] >= 0; freeSlot++) {}
                    // lastCount holds the lower of the two indices picked in step 60 and lastMenuX
                    // the higher. They are set there and are read here unchanged.
                    LeagueManager.activeSlots[freeSlot] = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, lastCount);
                    LeagueManager.queuedCount++;
                    short incomingId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, lastCount);
                    short outgoingId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, lastMenuX);
                    int side;
                    if (LeagueManager.fixtureSlotA == LeagueManager.userSlot && LeagueManager.fixtureTeamA == LeagueManager.userTeamId) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    PlayerDatabase.updateRecord(3, incomingId, side, PlayerDatabase.recordOffset + PlayerDatabase.recordBase);
                    PlayerDatabase.updateRecord(4, outgoingId, side, PlayerDatabase.recordOffset + PlayerDatabase.recordBase);
                    byte outIndex = LeagueManager.lineupOrder[0][lastMenuX];
                    byte inIndex = LeagueManager.lineupOrder[0][lastCount];
                    // A negative rating in column 1 means it hasn't been computed yet. It is
                    // filled in once from the stats and the skill band, with column 0 set to 600.
                    if (PlayerDatabase.playerRatings[outIndex][1] < 0) {
                        int offset = 18 + LeagueManager.previousSlot * 72 + 20;
                        byte skill = LeagueManager.teamData[LeagueManager.previousTeam][offset];
                        PlayerDatabase.playerRatings[outIndex][1] = (short) PlayerDatabase.computeRating(LeagueManager.playerStats[outIndex], LeagueManager.getSkillBand(skill, lastCount));
                        PlayerDatabase.playerRatings[outIndex][0] = 600;
                    }
                    short rating0 = PlayerDatabase.teamRatings[side][0];
                    short rating2 = PlayerDatabase.teamRatings[side][2];
                    short rating1 = PlayerDatabase.teamRatings[side][1];
                    short rating3 = PlayerDatabase.teamRatings[side][3];
                    short benchId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, lastCount);
                    short fieldId = LeagueManager.getPlayerId(LeagueManager.userTeamId, LeagueManager.userSlot, lastMenuX);
                    // Every slot among the four team ratings that held the player at lastCount is
                    // given the id at lastMenuX instead.
                    if (benchId == rating0) {
                        PlayerDatabase.teamRatings[side][0] = fieldId;
                    }
                    if (benchId == rating2) {
                        PlayerDatabase.teamRatings[side][2] = fieldId;
                    }
                    if (benchId == rating1) {
                        PlayerDatabase.teamRatings[side][1] = fieldId;
                    }
                    if (benchId == rating3) {
                        PlayerDatabase.teamRatings[side][3] = fieldId;
                    }
                    substitutionDone = 1;
                    // The lineup order is swapped only after all ids have been read through
                    // getPlayerId. Swapping it earlier would change which ids those calls return.
                    LeagueManager.lineupOrder[0][lastMenuX] = inIndex;
                    LeagueManager.lineupOrder[0][lastCount] = outIndex;
                    break;
                }
                case 92:
                    break;
                case 93:
                    (new StringBuffer()).append("go back from player details  menu ").append(gridIndex).toString();
                    enterScreen(gridIndex, false);
                    gridIndex = 0;
                    break;
                case 94:
                    if (LeagueManager.findPlayerLocation(lastCellIndex) != -1) {
                        enterScreen(8, false);
                    }
                    break;
                case 95:
                    if (hudValues[1] == 409) {
                        if (PlayerDatabase.gameMode == 1) {
                            handleCommand(kind, command, arg1, 68);
                            enterScreen(18, false);
                            break;
                        }
                    } else if (hudValues[1] == 5) {
                        enterScreen(counters[17], false);
                    }
                    break;
                case 96:
                    if (dragStart != 15) {
                        heroHp = selectedIndex;
                        LeagueManager.previousSlot = (byte) LeagueManager.teamStandings[LeagueManager.previousTeam][selectedIndex][0];
                        statsReturnScreen = 18;
                        enterScreen(25, false);
                    }
                    break;
                case 97:
                    if (dragStart == 15) {
                        enterScreen(15, false);
                        break;
                    }
                    enterScreen(49, false);
                    break;
                case 98:
                    if(LeagueManager.gameState != 1 && LeagueManager.gameState != 6 && LeagueManager.gameState != 10){
                        enterScreen(0, false);
                    }else{
                        enterScreen(21, false);
                        beginScene(32);
                    }
                    break;
                case 99:
                    beginScene(37);
                    break;
                case 100:
                case 101:
                case 108:
                    break;
                case 102:
                    endScene();
                    break;
                case 103:
                    enterScreen(5, false);
                    break;
                case 104:
                    counters[17] = 49;
                    break;
                case 105:
                    if(LeagueManager.gameState == 3)
                        enterScreen(45, false);
                    break;
                case 106:
                    if (PlayerDatabase.dataFlags == 0) {
                        if (PlayerDatabase.gameMode != 0 && PlayerDatabase.gameMode != 2) {
                            enterScreen(20, false);
                        } else {
                            enterScreen(28, false);
                        }
                    } else {
                        enterScreen(28, false);
                    }
                    break;
                case 107:
                    if (PlayerDatabase.dataFlags == 0) {
                        if (PlayerDatabase.gameMode != 0 && PlayerDatabase.gameMode != 2){
                            enterScreen(21, false);
                        } else {
                            enterScreen(23, false);
                        }
                    } else {
                        enterScreen(23, false);
                    }
                    break;
                case 109:
                    break;
                case 111:
                    GameController.setState(8);
                    break;
                case 112:
                case 113: {
                    // Steps the view mode, skipping the modes not allowed on this screen.
                    boolean allowed;
                    // Step 112 moves the mode forward and 113 moves it back. Both wrap within 0 to
                    // 5, and modes that aren't allowed are skipped over.
                    do {
                        allowed = true;
                        if (step == 112) {
                            flags[16]++;
                            if (flags[16] >= 6) {
                                flags[16] = 0;
                            }
                        } else {
                            flags[16]--;
                            if (flags[16] < 0) {
                                flags[16] = 5;
                            }
                        }
                        // Mode 4 is allowed only when command is 26. Command 25 also rules out
                        // modes 0 to 2. Mode 3 passes for every command, so the loop always ends.
                        if (command != 26 && flags[16] == 4
                                || command == 25 && (flags[16] == 0 || flags[16] == 1 || flags[16] == 2)) {
                            allowed = false;
                        }
                    } while (!allowed);
                    // For every command except 25, the new mode decides hudValues[0] and the
                    // method returns here. 455 marks a lineup entry (index below 11) in mode 3, or
                    // any entry in mode 4. 18 means a swap source is picked. 202 means none is
                    // picked.
                    if (command != 25) {
                        switch (flags[16]) {
                        case 3:
                            if (selectedIndex < 11) {
                                hudValues[0] = 455;
                                return;
                            }
                            hudValues[0] = 4;
                            return;
                        case 4:
                            hudValues[0] = 455;
                            return;
                        default:
                            if (command == 28 && (PlayerDatabase.dataFlags == 0 && PlayerDatabase.dataReady || PlayerDatabase.gameMode == 4)) {
                                hudValues[0] = 4;
                                return;
                            }
                            if (swapSource == -1) {
                                hudValues[0] = 202;
                                return;
                            }
                            hudValues[0] = 18;
                            return;
                        }
                    }
                    break;
                }
                case 114:
                    switch (counters[19]) {
                    case 0:
                        if (PlayerDatabase.dataFlags == 2) {
                            if (LeagueManager.matchStarted) {
                                LeagueManager.matchStarted = false;
                                return;
                            }
                            break;
                        }
                        if (PlayerDatabase.dataFlags == 0) {
                            LeagueManager.matchStarted = false;
                            // With counters[19] at 0 and dataFlags 0, the loop re-dispatches as
                            // step 126 with the same arguments.
                            step = 126;
                            continue;
                        }
                        break;
                    case 1:
                        enterScreen(28, false);
                        break;
                    case 2:
                        enterScreen(29, false);
                        break;
                    case 3:
                        enterScreen(23, false);
                        break;
                    case 4:
                        enterScreen(20, false);
                        break;
                    case 5:
                        enterScreen(30, false);
                        break;
                    default:
                        break;
                    }
                    break;
                case 115:
                    // counters[19] cycles through 0 to 5. Any nonzero value sets matchStarted, and
                    // only step 114 clears it.
                    counters[19]--;
                    if(counters[19] < 0){
                        counters[19] = 5;
                    }
                    if(counters[19] != 0){
                        LeagueManager.matchStarted = true;
                    }
                    break;
                case 116:
                    counters[19]++;
                    if (counters[19] >= 6) {
                        counters[19] = 0;
                    }
                    if (counters[19] != 0) {
                        LeagueManager.matchStarted = true;
                    }
                    break;
                case 117:
                case 118:
                case 119:
                    break;
                case 120:
                    if (LeagueManager.pendingEvents[0] == 3) {
                        beginScene(-120);
                    } else {
                        endScene();
                    }
                    break;
                case 121:
                    LeagueManager.markSpecialEvent();
                    endScene();
                    if (LeagueManager.gameState == 11) {
                        if (LeagueManager.waitingForInput) {
                            LeagueManager.setGameState(3);
                            enterScreen(50, false);
                            break;
                        }
                        LeagueManager.setGameState(2);
                    }
                    break;
                case 122:
                case 123:
                case 124:
                case 125:
                    break;
                case 126: {
                    int i = 15;
                    // The screen defaults to 15. It becomes 21 in game mode 0 when matchSetup[5]
                    // is 0 or 4, and 5 in mode 1 when it is 0.
                    short savSlot = LeagueManager.matchSetup[5];
                    switch(PlayerDatabase.gameMode){
                    case 0:
                        if(savSlot == 0 || savSlot == 4)
                            i = 21;
                        break;

                    case 1:
                        if(savSlot == 0){
                            i = 5;
                        }
                        break;

                    default:
                        break;
                    }
                    // Value 1 sets the return screen and, in mode 1, state 6. Values 0 and 4 move
                    // mode 0 to mode 1, or in mode 1 set state 6 for 0 and 3 for 4.
                    if(savSlot == 1){
                        counters[17] = 5;
                        if(PlayerDatabase.gameMode == 1){
                            LeagueManager.setGameState(6);
                        }
                    }else
                    if(savSlot == 4 || savSlot == 0){
                        if(PlayerDatabase.gameMode == 0){
                            PlayerDatabase.setMode(1);
                        }else
                        if(PlayerDatabase.gameMode == 1){
                            LeagueManager.setGameState(savSlot == 0 ? 6 : 3);
                        }
                    }
                    enterScreen(i, false);
                    break;
                }
                case 127:
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return;
        }
    }

    public static void refreshDateDisplay() {
        drawPanel(currentPos, 0);
        flags[248] = LeagueManager.getMonth(LeagueManager.currentDate) - 1;
        flags[230] = LeagueManager.getDay(LeagueManager.currentDate);
        // getYear counts from 2000. For example, 7 is shown as 2007. The month is stored
        // zero-based.
        flags[231] = LeagueManager.getYear(LeagueManager.currentDate) + 2000;
        delay = 1;
    }

    public static void updateEventFlag() {
        boolean found = false;
        // Only the first 20 scheduled events are scanned. flags[249] is 1 if any of them has field
        // 7 equal to 1.
        for (int index = 0; index < 20; index++) {
            if (LeagueManager.scheduledEvents[index][7] == 1) {
                found = true;
                break;
            }
        }
        if (found) {
            flags[249] = 1;
            return;
        }
        flags[249] = 0;
    }

    public static void addPlayerNames(byte[][] firstList, byte[][] secondList, int option) {
        // The count is reset even when teamData is null, so nothing is then added.
        bufferCounts[1] = 0;
        if (LeagueManager.teamData != null) {
            for (int row = 0; row < 20; row++) {
                int index;
                // When a list is playerStats itself (the same array), rows are shown in lineup
                // order. Any other list is shown in stored order.
                if (firstList == LeagueManager.playerStats) {
                    index = LeagueManager.lineupOrder[0][row];
                } else {
                    index = row;
                }
                if (firstList[index] != null) {
                    int length = nameLength(firstList[index], 0, 16);
                    // A name starting with an initial and a dot skips that prefix.
                    if (firstList[index][1] == 46) {
                        addByteLabel(firstList[index], 2, length - 2, 1, -1, true);
                    } else {
                        addByteLabel(firstList[index], 0, length, 1, -1, true);
                    }
                } else {
                    // A blank label keeps each list at exactly 20 entries, so rows stay aligned.
                    addLabel(" ", 1, -1);
                }
            }
            for (int row = 0; row < 20; row++) {
                int index;
                if (secondList == LeagueManager.playerStats) {
                    index = LeagueManager.lineupOrder[0][row];
                } else {
                    index = row;
                }
                if (secondList[index] != null) {
                    int length = nameLength(secondList[index], 0, 16);
                    if (secondList[index][1] == 46) {
                        addByteLabel(secondList[index], 2, length - 2, 1, -1, true);
                    } else {
                        addByteLabel(secondList[index], 0, length, 1, -1, true);
                    }
                } else {
                    addLabel(" ", 1, -1);
                }
            }
        }
    }

    // Length of a zero-terminated name, at most maxLength bytes.
    private static int nameLength(byte[] data, int offset, int maxLength) {
        int length;
        // data must hold offset + maxLength bytes, unless a zero byte comes earlier.
        for (length = 0; length < maxLength && data[offset + length] != 0; length++) {}
        return length;
    }
}
