/*
 * Holds the career state of a league management game in static tables and moves it on one day at a
 * time. loadTeamData unpacks a league file into teamData, where each entry keeps a name, a side
 * count at index 16 and that many 72-byte side records. loadLeagueData then sizes the fixture,
 * table and queue arrays from those counts. startSeason and buildSchedule draw a double
 * round-robin and fill eventQueue with dated events; updateTick, given the current time, runs the
 * events whose date equals currentDate and advances the date after a wait. saveGame and
 * loadSaveGame stream the same fields in the same order through saveBuffer, paged in 6144-byte
 * chunks by ScreenManager2.
 */
package unnamed;

final class LeagueManager
{
    /**
     * One row per squad position of the user's side. Bytes 28 to 33 are condition values kept and
     * saved here. Rows are swapped whenever two squad ids swap, so row i stays with the id at
     * squad position i.
     */
    public static byte[][] playerStats;
    /**
     * Rows for the opposing side, filled by copySquadRecords when a match is set up. Bytes 28 to
     * 33 are reset first, with 28 set to 100 and 32 to 50.
     */
    public static byte[][] tempStats;
    /**
     * Scratch array handed to PlayerDatabase.loadPlayer. Code here reads byte 24 as the position,
     * byte 27 as the value used in prices and filters, and bytes 16 to 22 in the search filter.
     */
    public static byte[] playerBuffer;
    /**
     * One byte per player id, up to playerCount. Value 1 makes a squad member a candidate in
     * pickScoutTarget. Value 2 marks a bid in progress, set by makeTransferBid and cleared when
     * the bid is resolved. Value 4 marks a player moved from his loaded place, whom saveGame
     * records with his location.
     */
    public static byte[] playerFlags;
    /**
     * Row 0 maps a displayed squad position to a squad index for the user's side during a match
     * (see getPlayerId). Both rows are reset to the identity order 0 to 19.
     */
    public static byte[][] lineupOrder;
    /**
     * 1024 slots of dated events, where null is a free slot. Element 0 is the type and 1 the
     * packed date. Element 2 decides in updateTick whether processing goes on (1) or stops (any
     * other value) after the event runs.
     */
    private static short[][] eventQueue;
    /**
     * Copy of the type-2 match event being played. Elements 3 and 4 are the home and away slots, 5
     * the match type, and 6 and 7 the team index of each.
     */
    public static short[] matchSetup;
    public static int gameState;
    public static short currentDate;
    /**
     * When set, idle state 3 shows scene 33 and saves on a later tick while it is shown, then
     * clears the flag.
     */
    public static boolean needsRefresh;
    public static boolean waitingForInput;
    /**
     * Five rows, one per season, of three bytes each, with -1 marking an unused entry. At season
     * end byte 0 gets the final table position minus one.
     */
    public static byte[][] managerHistory;
    /**
     * Per team, the fixtures of the round most recently built, as fixtureCount rows of nine
     * shorts. Elements 0 and 1 are the home and away slot, 2 the date, and 3 and 4 the scores,
     * with -1 meaning unplayed. Element 5 is a value derived for the user's matches, and 6 and 7
     * the team index.
     */
    public static short[][][] teamFixtures;
    public static byte[] fixtureCount;
    /**
     * Per team, one row per round: element 0 is a signed round code for buildFixturePair and 1 the
     * packed date of that round. There are pairCount rows, twice the number of opponents each side
     * meets.
     */
    private static short[][][] opponentPairs;
    public static byte[] pairCount;
    /**
     * Per team and table row: 0 side slot, 1 played, 2 wins, 3 draws, 4 losses, 5 goal difference.
     * updateStandings reorders the rows, so the row index is the table position.
     */
    public static short[][][] teamStandings;
    /**
     * Per team, the rating at 70% and at 30% of the way from the lowest to the highest side
     * rating. buildSchedule compares the user's rating with them to choose the season message.
     */
    private static byte[][] ratingThresholds;
    private static byte moodA;
    private static byte moodB;
    private static byte moodC;
    /**
     * 0 before any match, then 1 for a draw, 2 for a win and 3 for a loss by the user's side.
     */
    private static byte lastMatchResult;
    /**
     * Ring of the last 20 message events, twelve shorts each. eventIndex is the next row to write.
     */
    public static short[][] recentEvents;
    public static byte eventIndex;
    public static byte userTeamId;
    public static byte userSlot;
    public static byte spareByteD;
    public static byte spareByteE;
    public static byte spareByteF;
    public static byte spareByteG;
    public static byte firstSideVariant;
    public static byte secondSideVariant;
    /**
     * One row per round for the user's side, in the teamFixtures layout with element 8 set to 1.
     * The rows are built at season start and given scores after matches of type 1.
     */
    public static short[][] userFixtures;
    /**
     * The side chosen on screen. startSeason makes it the user's side, and state 9 searches it, or
     * its whole team when the slot is past the side count.
     */
    public static byte previousTeam;
    public static byte previousSlot;
    /**
     * Packed date of the next season-end event. It moves one year on each time that event runs.
     */
    private static short seasonEndDate;
    /**
     * Frame time at which the date last moved. updateTick waits more than maxWaitTicks from it
     * before moving to the next day.
     */
    private static long lastTickTime;
    /**
     * Number of completed seasons, which is also the row index in managerHistory.
     * getSeasonEndStatus refuses a new season once this would reach 5.
     */
    public static byte seasonIndex;
    /**
     * Ids of players already substituted in the current match, with -1 in free entries.
     * substitutionLimit entries are in use.
     */
    public static short[] substitutedIds;
    public static byte substitutionCount = 0;
    public static byte substitutionLimit = 0;
    public static boolean matchStarted;
    /**
     * Career finances, with bankBalance as the running total. On load the balance is rebuilt as
     * sponsorIncome + gateIncome + prizeIncome + transferIncome - costsPaid - wagesPaid.
     */
    public static int bankBalance;
    public static int sponsorIncome;
    public static int gateIncome;
    public static int prizeIncome;
    public static int transferIncome;
    public static int wagesPaid;
    public static int costsPaid;
    public static short offerPlayerId = 0;
    public static byte offerTeam = 0;
    public static byte offerSide = 0;
    public static int offerFee = 0;
    /**
     * Three entries each, chosen by the user's side rating: above 79 uses index 0, 70 to 79 index
     * 1, and lower index 2. The entry is multiplied by 1,000,000.
     */
    public static byte[] salaryScale;
    public static byte[] transferScale;
    /**
     * Month lengths with January first and February without its leap day, which advanceDate adds.
     */
    public static byte[] daysInMonth;
    /**
     * Per round, a date in packDate's layout whose year field is added to seasonIndex.
     */
    public static short[] roundDates;
    public static byte[] startupData;
    public static byte spareByteO;
    public static byte spareByteP;
    public static byte fixtureSlotA;
    public static byte fixtureTeamA;
    public static byte fixtureSlotB;
    public static byte fixtureTeamB;
    public static int matchType;
    public static short playerCount;
    /**
     * teamCount * 24 * 3 entries, which is three for each of up to 24 sides per team.
     */
    private static int transferListSize;
    public static byte teamCount;
    public static byte homeColour;
    public static byte awayColour;
    public static short candidateCount;
    public static byte tacticOne;
    public static byte tacticTwo;
    public static byte tacticThree;
    private static byte savedTacticTwo;
    private static byte savedTacticThree;
    /**
     * Cursor into saveBuffer for the read and write helpers. Reaching 6144 makes the helpers ask
     * ScreenManager2 to load or save a chunk.
     */
    public static int byteOffset;
    public static byte saveBlockCount;
    /**
     * Minimum elapsed time, as measured by TimeUtil.elapsedSince, before state 2 moves the date on
     * by a day.
     */
    private static int maxWaitTicks = 500;
    /**
     * Pairs of player id and home key (team << 8 | slot). An id of -1 (0xFFFF) marks a free entry.
     */
    private static short[][] transferList;
    /**
     * Per team, bytes 0 to 15 hold the name, 16 the side count and 17 one more file byte, then one
     * 72-byte record per side from offset 18. A row of 1746 bytes fits 18 + 24 * 72, so up to 24
     * sides.
     */
    public static byte[][] teamData;
    /**
     * Elements 0 and 1 hold the home and away goals of the current match. The array is cleared
     * when each match is set up.
     */
    public static byte[] teamScores;
    public static int[] teamColours;
    /**
     * Search filter filled in state 9. Element 2 is the band and 3 the rating cap in steps of
     * four. Elements 4 to 10 are minimum values for player bytes 16 to 22, ignored when zero.
     */
    public static byte[] scoutCriteria;
    public static short[] candidateIds;
    public static byte[][] searchPage;
    public static byte[] extraBytes;
    public static byte[] skillTable;
    public static byte[][] extraRosters;
    public static byte[] saveBuffer;
    /**
     * Ring of the last ten codes passed to updateCheatCodes.
     */
    private static int[] cheatHistory;
    /**
     * Next ring slot to write. A value of -1 makes the next call clear the ring and every
     * activation flag.
     */
    private static int cheatCursor;
    /**
     * Number of code rows, counted on the first call and -1 until then.
     */
    private static int cheatCount;
    public static boolean[] cheatsActivated;
    private static int[][] cheatCodes;
    /**
     * Ticks left in state 9 before the player search runs.
     */
    public static int countdown;
    /**
     * Six saved values. markSpecialEvent sets value 2 in entry 3.
     */
    public static int[] specialFlags;

    static {
	startupData = (new byte[] {
	    0, 1, 0, 7, 0, 1, 0, 18, 0, 4, 
	    0, 1, 0, 5, 0, 9, 1, 1, 0, 2, 
	    0, 4, 0, 2, 0, 14, 0, 3, 1, 2, 
	    0, 9, 0, 12, 0, 2, 0, 9, 0, 8, 
	    1, 1, 0, 10, 0, 12, 0, 1, 0, 14, 
	    0, 5, 1, 1, 0, 5, 0, 14, 0, 1, 
	    0, 12, 0, 10, 0, 1, 0, 8, 0, 9, 
	    1, 1, 0, 0, 0, 15, 0, 1, 0, 19, 
	    0, 13, 0, 1, 0, 17, 0, 6, 1, 1
	});
	cheatHistory = new int[10];
	cheatCursor = -1;
	cheatCount = -1;
	cheatsActivated = null;
	// Each row is a sequence ending with -1, and a row that starts with -1 ends the list. The 14
	// rows match the 14 flags that resetCheats allocates.
	cheatCodes = new int[][] {
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 256, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 512, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 1024, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 2048, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 4096, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 8192, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 16384, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 32768, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 128, 65536, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 256, 128, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 256, 256, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 256, 512, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 256, 1024, -1},
	    {262144, 1024, 8192, 128, 32768, 131072, 256, 2048, -1},
	    {-1}
	};
	countdown = 0;
    }

    /**
     * Records one input code and sets the flag of any row whose entries equal the most recent
     * inputs, in order. The first call counts the rows and allocates the flags. Codes of zero or
     * below only trigger that setup.
     */
    public static void updateCheatCodes(int code)
    {
	if (cheatCount == -1) {
	    cheatCount = 0;
	    while (cheatCodes[cheatCount][0] != -1)
		cheatCount++;
	    cheatsActivated = new boolean[cheatCount];
	}
	// The cursor is -1 only before the first recorded code, so history and flags are cleared once.
	// A match sets it to -1, but the increment at the end brings it back to 0 in the same call.
	if (cheatCursor == -1) {
	    cheatCursor = 0;
	    for (int c = 0; c < 10; c++)
		cheatHistory[c] = -1;
	    for (int c = 0; c < cheatCount; c++)
		cheatsActivated[c] = false;
	}
	// After setup, non-positive codes leave the ring unchanged.
	if (code <= 0)
	    return;
	cheatHistory[cheatCursor] = code;
	for (int cheat = 0; cheat < cheatCount; cheat++) {
	    int length;
	    // Length of the row, not counting its -1 end.
	    for (length = 0; cheatCodes[cheat][length] != -1; length++)
		;
	    // Ring index of the oldest of the last length inputs. Example: length 8 with the cursor at
	    // 3 gives (3 - 8 + 1 + 10) % 10 = 6, so slots 6 to 9 and then 0 to 3 are compared.
	    int pos = (cheatCursor - length + 1 + 10) % 10;
	    int k;
	    for (k = 0; cheatCodes[cheat][k] != -1 && cheatCodes[cheat][k] == cheatHistory[pos]; k++) {
		if (++pos >= 10)
		    pos = 0;
	    }
	    // Reaching the row's -1 means every entry matched. A row longer than the ten-slot ring
	    // could never match.
	    if (cheatCodes[cheat][k] == -1) {
		cheatsActivated[cheat] = true;
		new StringBuffer().append("Activated Cheat index: ").append(cheat).toString();
		// After the increment below, writing restarts at slot 0. Older codes stay in the ring
		// until they are overwritten.
		cheatCursor = -1;
	    }
	}
	if (++cheatCursor >= 10)
	    cheatCursor = 0;
    }

    /**
     * Starts a fresh set of 14 flags without clearing the input ring, and resets the database and
     * matchStarted.
     */
    public static void resetCheats()
    {
	PlayerDatabase.reset();
	matchStarted = false;
	cheatsActivated = new boolean[14];
    }

    /**
     * Loads the league, tree and misc files, then allocates the season tables. loadTeamData must
     * run first, because teamCount and each side count at teamData[team][16] size everything after
     * it.
     */
    public static void loadLeagueData()
    {
	PlayerDatabase.selectedTeam = -1;
	PlayerDatabase.clearTree();
	loadTeamData("/leagueandteamdata.bin");
	PlayerDatabase.loadTree("/treedata.fmx");
	PlayerDatabase.loadMisc("/misc.bin");
	substitutedIds = new short[5];
	PlayerDatabase.matchEvents = new short[100];
	currentDate = getStartDate();
	PlayerDatabase.teamNameIndex = new short[571];
	PlayerDatabase.coachRecords = new short[125];
	PlayerDatabase.rosterFlags = new byte[2][50];
	PlayerDatabase.eventCount = 0;
	teamScores = new byte[20];
	eventQueue = new short[1024][];
	recentEvents = new short[20][12];
	matchSetup = new short[8];
	lineupOrder = new byte[2][20];
	PlayerDatabase.matchRecords = new short[20][8];
	saveBuffer = new byte[6144];
	byteOffset = 0;
	saveBlockCount = 0;
	for (int slot = 0; slot < 20; slot++) {
	    lineupOrder[0][slot] = (byte) slot;
	    lineupOrder[1][slot] = (byte) slot;
	}
	managerHistory = new byte[5][3];
	pairCount = new byte[teamCount];
	opponentPairs = new short[teamCount][][];
	for (int team = 0; team < teamCount; team++) {
	    // Each side meets every other side twice, so a team of 20 sides has (20 << 1) - 2 = 38
	    // rounds.
	    pairCount[team] = (byte) ((teamData[team][16] << 1) - 2);
	    opponentPairs[team] = new short[pairCount[team]][2];
	}
	teamStandings = new short[teamCount][][];
	for (int team = 0; team < teamCount; team++)
	    teamStandings[team] = new short[teamData[team][16]][6];
	fixtureCount = new byte[teamCount];
	teamFixtures = new short[teamCount][][];
	for (int team = 0; team < teamCount; team++) {
	    // Half the side count, since each side plays once per round: 10 matches per round for 20
	    // sides.
	    fixtureCount[team] = (byte) (teamData[team][16] >> 1);
	    teamFixtures[team] = new short[fixtureCount[team]][9];
	}
	// Sized from team 0's side count, with one row per round for the user's side.
	userFixtures = new short[(teamData[0][16] << 1) - 2][9];
	(specialFlags = new int[6])[0] = 0;
	specialFlags[1] = 0;
	specialFlags[2] = 0;
	specialFlags[3] = 0;
	// playerFlags and playerCount must already be set, since resetMatchState clears the flags.
	resetMatchState();
    }

    /**
     * Puts the career back to its start: tactics, moods, flags, message ring, date and queue. It
     * ends in idle state 3 with an empty queue.
     */
    public static void resetMatchState()
    {
	matchStarted = false;
	seasonIndex = 0;
	tacticOne = 1;
	tacticTwo = 1;
	tacticThree = 2;
	moodA = 70;
	moodB = 70;
	moodC = 70;
	lastMatchResult = 0;
	for (int i = 0; i < playerCount; i++)
	    playerFlags[i] = 0;
	for (int i = 0; i < 20; i++) {
	    for (int j = 0; j < 12; j++)
		recentEvents[i][j] = -1;
	}
	eventIndex = 0;
	// The wait for the first day counts from now.
	lastTickTime = GameController.frameTime;
	currentDate = getStartDate();
	// A packed date: day 24, month 6, year 12 in packDate's layout. It is the date
	// of the end-of-season event queued by buildSchedule.
	seasonEndDate = packDate(24, 6, 12);
	waitingForInput = false;
	// The start date 25/7/11 becomes 26/7/11 here.
	currentDate = advanceDate(currentDate, 1);
	setGameState(3);
	for (int i = 0; i < 5; i++) {
	    for (int j = 0; j < 3; j++)
		managerHistory[i][j] = -1;
	}
	// Drops every queued event.
	for (int i = 0; i < 1024; i++)
	    eventQueue[i] = null;
	System.gc();
    }

    // Each entry holds its count at [16]; 72-byte records follow from offset 18.
    public static void loadTeamData(String fileName)
    {
	// The first file byte is the team count, and reading resumes after it.
	int offset = 0;
	byte[] data = ResourceLoader.loadResource(fileName);
	offset++;
	teamCount = data[0];
	// Allocated only once; later calls zero and reuse the same rows.
	if (teamData == null)
	    teamData = new byte[teamCount][1746];
	for (int team = 0; team < teamCount; team++) {
	    for (int i = 0; i < 1746; i++)
		teamData[team][i] = 0;
	}
	transferListSize = teamCount * 24 * 3;
	if (transferList == null)
	    transferList = new short[transferListSize][2];
	for (int i = 0; i < transferListSize; i++) {
	    transferList[i][0] = -1;
	    transferList[i][1] = -1;
	}
	for (int team = 0; team < teamCount; team++) {
	    // Per team the file holds a name length and name, the side count, one more byte, and then
	    // the side records.
	    byte nameLength = data[offset++];
	    System.arraycopy(data, offset, teamData[team], 0, nameLength);
	    offset += nameLength;
	    teamData[team][16] = data[offset++];
	    teamData[team][17] = data[offset++];
	    int slot = 18;
	    // Layout of one side record, relative to its start: 0..7 name, 8..12 and 13..17 are two
	    // groups split from packed bytes, 18..23 are single bytes (19 is the squad size, 20 the
	    // formation, 21 the rating), 24..63 are twenty 16-bit player ids, and 64..71 are
	    // four ids copied from squad positions.
	    for (int player = 0; player < teamData[team][16]; player++) {
		int length;
		// Lengths above 128 are reduced modulo 128, so 0x85 (133) gives 5. The slot still advances
		// by the fixed 8 name bytes.
		if ((length = data[offset++] & 0xff) > 128)
		    length %= 128;
		System.arraycopy(data, offset, teamData[team], slot, length);
		slot += 8;
		offset += length;
		// The low six bits go to record offset 8 and the top two bits to offset 12, so 0xC5 gives
		// 5 and 3. The next packed byte is split the same way into 13 and 17.
		byte packed = data[offset++];
		teamData[team][slot++] = (byte) (packed & 0x3f);
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = (byte) (packed >> 6 & 3);
		byte packed2 = data[offset++];
		teamData[team][slot++] = (byte) (packed2 & 0x3f);
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = (byte) (packed2 >> 6 & 3);
		teamData[team][slot++] = data[offset++];
		// Offset 19, the squad size, starts at 14 to match the fourteen ids copied below.
		teamData[team][slot++] = 14;
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		teamData[team][slot++] = data[offset++];
		byte extraCount = data[offset++];
		// Fourteen 16-bit ids fill squad positions 0 to 13, at offsets 24 to 51.
		System.arraycopy(data, offset, teamData[team], slot, 28);
		offset += 28;
		slot += 28;
		// Positions 14 to 19 start empty, as 0xFFFF.
		for (int pad = 14; pad < 20; pad++) {
		    teamData[team][slot++] = -1;
		    teamData[team][slot++] = -1;
		}
		// Ids beyond the fourteenth go to the transfer list, keyed by team and side, where
		// transferPlayerIn picks replacements.
		for (int extra = 14; extra < extraCount; extra++)
		    addToTransferList((short) ((data[offset++] & 0xff) << 8 | data[offset++] & 0xff),
				      (short) ((team & 0xff) << 8 | player & 0xff));
		// Each of the next four file bytes is a squad position, and the id already stored there is
		// copied into offsets 64 to 71. This must follow the id copy above. A position from 14 up
		// copies an empty id.
		int refA = 18 + player * 72 + 24 + (data[offset++] << 1);
		short valA = (short) ((teamData[team][refA] & 0xff) << 8 | teamData[team][refA + 1] & 0xff);
		teamData[team][slot++] = (byte) (valA >> 8);
		teamData[team][slot++] = (byte) valA;
		int refB = 18 + player * 72 + 24 + (data[offset++] << 1);
		short valB = (short) ((teamData[team][refB] & 0xff) << 8 | teamData[team][refB + 1] & 0xff);
		teamData[team][slot++] = (byte) (valB >> 8);
		teamData[team][slot++] = (byte) valB;
		int refC = 18 + player * 72 + 24 + (data[offset++] << 1);
		short valC = (short) ((teamData[team][refC] & 0xff) << 8 | teamData[team][refC + 1] & 0xff);
		teamData[team][slot++] = (byte) (valC >> 8);
		teamData[team][slot++] = (byte) valC;
		int refD = 18 + player * 72 + 24 + (data[offset++] << 1);
		short valD = (short) ((teamData[team][refD] & 0xff) << 8 | teamData[team][refD + 1] & 0xff);
		teamData[team][slot++] = (byte) (valD >> 8);
		teamData[team][slot++] = (byte) valD;
	    }
	}
	ratingThresholds = new byte[teamCount][2];
	for (int team = 0; team < teamCount; team++) {
	    // Starting with best 0 and low 100 lets the first side set both.
	    byte best = 0;
	    byte low = 100;
	    for (int p = 0; p < teamData[team][16]; p++) {
		byte rating;
		if ((rating = teamData[team][18 + p * 72 + 21]) > best)
		    best = rating;
		if (rating < low)
		    low = rating;
	    }
	    int spread;
	    // Shifting by 16 and back gives the truncated product. Example: best 85, low 60, spread
	    // 25: (25 << 16) * 70 / 100 >> 16 = 17, so index 0 gets 77. The 30% step is 7, so index 1
	    // gets 67.
	    int high = ((spread = best - low) << 16) * 70 / 100 >> 16;
	    ratingThresholds[team][0] = (byte) (low + high);
	    int mid = (spread << 16) * 30 / 100 >> 16;
	    ratingThresholds[team][1] = (byte) (low + mid);
	}
	System.gc();
    }

    /**
     * Makes the chosen side the user's, gives every squad row its starting condition, and builds
     * the first season.
     */
    public static void startSeason()
    {
	userTeamId = previousTeam;
	userSlot = previousSlot;
	PlayerDatabase.copySquadRecords(playerStats, teamData, userTeamId, userSlot);
	for (int i = 0; i < 20; i++) {
	    lineupOrder[0][i] = (byte) i;
	    lineupOrder[1][i] = (byte) i;
	    // The starting match values are 600 and 25600 (100 << 8), so bytes 28 and 29 become 100
	    // and 6.
	    PlayerDatabase.matchRecords[i][0] = 600;
	    PlayerDatabase.matchRecords[i][2] = 25600;
	    playerStats[i][28] = (byte) (PlayerDatabase.matchRecords[i][2] >> 8);
	    playerStats[i][29] = (byte) (PlayerDatabase.matchRecords[i][0] / 100);
	    playerStats[i][30] = 0;
	    playerStats[i][31] = 0;
	    playerStats[i][32] = 70;
	    playerStats[i][33] = (byte) RandomSource.nextBounded(99);
	}
	for (int i = 0; i < playerCount; i++)
	    playerFlags[i] = 0;
	int slotBase = 18 + 72 * userSlot;
	// Counters 4 and 5 hold the formation and first tactic while the season runs. State 6 copies
	// them back after each match.
	ScreenManager2.counters[4] = teamData[userTeamId][slotBase + 20];
	ScreenManager2.counters[5] = 1;
	// enqueueEvent notifies, so state 2 starts at once and message 39 runs on the current date.
	enqueueEvent(8, 0, 39, 0, currentDate, (short) 0, (short) 0, (short) 0, (short) 0);
	buildSchedule(getStartDate(), true);
	needsRefresh = true;
    }

    /**
     * Draws a new season. It clears the tables, orders each team's rounds at random, queues the
     * user's matches and round rebuilds, the season end and a scout event, and then sets the
     * season's money. With newSeason false the bank balance carries over.
     */
    private static void buildSchedule(short startDate, boolean newSeason)
    {
	int ratingIndex = 18 + userSlot * 72 + 21;
	byte rating = teamData[userTeamId][ratingIndex];
	for (int team = 0; team < teamCount; team++) {
	    for (int p = 0; p < teamData[team][16]; p++) {
		// Row order resets to slot order, with zero counts.
		teamStandings[team][p][0] = (short) p;
		teamStandings[team][p][1] = 0;
		teamStandings[team][p][2] = 0;
		teamStandings[team][p][4] = 0;
		teamStandings[team][p][3] = 0;
		teamStandings[team][p][5] = 0;
	    }
	}
	previousTeam = userTeamId;
	// Clears the three-bit counter in byte 30 (bits 3 to 5) that state 6 steps after each match.
	for (int i = 0; i < 20; i++)
	    playerStats[i][30] = (byte) (playerStats[i][30] & ~0x38);
	for (int team = 0; team < teamCount; team++) {
	    int half = pairCount[team] >> 1;
	    short[][] pairs = opponentPairs[team];
	    for (int p = 0; p < pairCount[team]; p++)
		pairs[p][0] = -1;
	    // Draws a random permutation of 0 to pairCount - 1, redrawing each pick until it differs
	    // from the earlier ones.
	    for (int p = 0; p < pairCount[team]; p++) {
		int pick;
		int clash;
		do {
		    pick = (RandomSource.next() & 0xff) % pairCount[team];
		    clash = 0;
		    for (int q = 0; q < p; q++) {
			if (pick == pairs[q][0])
			    clash = 1;
		    }
		} while (clash != 0);
		if (clash == 0)
		    pairs[p][0] = (short) pick;
	    }
	    // Shifts the drawn values to 1 to pairCount.
	    for (int p = 0; p < pairCount[team]; p++)
		pairs[p][0]++;
	    for (int p = 0; p < pairCount[team]; p++) {
		// The round date comes from a roundDates entry in packDate's layout, with the year field
		// shifted by the number of completed seasons.
		short packed = packDate((byte) (roundDates[p] >> 10 & 0x1f), (byte) (roundDates[p] >> 5 & 0x1f),
					(byte) ((roundDates[p] & 0x1f) + seasonIndex));
		// Values above half fold into negative codes. With 20 sides half is 19, so 5 becomes code
		// 4. A value of 24 gives -(24 % 19) - 1 = -6, which buildFixturePair reads as side 5 with
		// home and away swapped, and 38 gives -1, side 0 reversed. Each code from 0 to 18 thus
		// appears once each way.
		if (pairs[p][0] >= half + 1)
		    pairs[p][0] = (short) -(pairs[p][0] % half);
		pairs[p][0]--;
		pairs[p][1] = packed;
	    }
	}
	// Every round of the user's side is reset to unplayed.
	for (int i = 0; i < pairCount[userTeamId]; i++) {
	    userFixtures[i][3] = -1;
	    userFixtures[i][4] = -1;
	}
	// Each call also fills the matching userFixtures row. teamFixtures is left holding the last
	// round built, and the type-5 events rebuild it on each round's date.
	for (int i = 0; i < pairCount[userTeamId]; i++)
	    buildFixturePair((short) userTeamId, opponentPairs[userTeamId][i][0], teamData[userTeamId][16],
			     opponentPairs[userTeamId][i][1], i);
	for (int i = 0; i < pairCount[userTeamId]; i++) {
	    short[] fixture = userFixtures[i];
	    // Type-2 match event: elements 3 and 4 are the slots, 5 is match type 1, and 6 and 7 the
	    // team. Element 2 stays 0, so reaching the match ends that day's processing.
	    short[] queued;
	    (queued = new short[8])[0] = 2;
	    queued[1] = fixture[2];
	    queued[3] = fixture[0];
	    queued[4] = fixture[1];
	    queued[5] = 1;
	    queued[6] = fixture[6];
	    queued[7] = fixture[7];
	    addToQueue(queued, false);
	    // Type-5 event that rebuilds the round dated ev[4]. The first one fires the day after the
	    // start rather than on its round date. Its element 2 of 1 lets processing go on.
	    short[] ev;
	    (ev = new short[6])[0] = 5;
	    if (i == 0)
		ev[1] = advanceDate(startDate, 1);
	    else
		ev[1] = opponentPairs[userTeamId][i][1];
	    ev[2] = 1;
	    ev[3] = opponentPairs[userTeamId][i][0];
	    ev[4] = opponentPairs[userTeamId][i][1];
	    ev[5] = (short) userTeamId;
	    addToQueue(ev, false);
	}
	// Type-7 season end at seasonEndDate. Its element 2 of 0 stops the day's processing.
	short[] seasonEndEvent;
	(seasonEndEvent = new short[3])[0] = 7;
	seasonEndEvent[1] = seasonEndDate;
	seasonEndEvent[2] = 0;
	addToQueue(seasonEndEvent, false);
	int baseIncome;
	// Example: with rating 75 and transferScale[1] = 3, prizeIncome is 3,000,000 * 75 / 100 =
	// 2,250,000.
	if (rating > 79)
	    baseIncome = transferScale[0] * 1000000;
	else if (rating > 69)
	    baseIncome = transferScale[1] * 1000000;
	else
	    baseIncome = transferScale[2] * 1000000;
	gateIncome = 0;
	prizeIncome = baseIncome * rating / 100;
	transferIncome = 0;
	wagesPaid = 0;
	costsPaid = 0;
	if (newSeason) {
	    int salary;
	    if (rating > 79)
		salary = salaryScale[0] * 1000000;
	    else if (rating > 69)
		salary = salaryScale[1] * 1000000;
	    else
		salary = salaryScale[2] * 1000000;
	    sponsorIncome = salary * rating / 100;
	} else
	    sponsorIncome = bankBalance;
	// On a later season sponsorIncome holds the carried balance, so this adds prizeIncome to it.
	bankBalance = sponsorIncome + prizeIncome;
	short messageDate = advanceDate(startDate, 1);
	// Status is 0 when the rating is above the 70% threshold, 1 between the two thresholds, and 2
	// at or below the 30% one. It is sent as the outcome of message 33.
	int status = 0;
	if (teamData[userTeamId][ratingIndex] <= ratingThresholds[userTeamId][0]) {
	    if (teamData[userTeamId][ratingIndex] > ratingThresholds[userTeamId][1])
		status++;
	    else
		status += 2;
	}
	enqueueEvent(0, 0, 33, status, messageDate, (short) 0, (short) 0, (short) 0, (short) 0);
	// The first scout event falls 1 to 14 days after the start; each one queues the next when it
	// runs.
	short scoutDate = advanceDate(startDate, (RandomSource.next() & 0xff) % 14 + 1);
	short[] scoutEvent;
	(scoutEvent = new short[3])[0] = 8;
	scoutEvent[1] = scoutDate;
	scoutEvent[2] = 0;
	addToQueue(scoutEvent, false);
    }

    /**
     * Builds a 12-short type-1 message event, with extraA at element 11 and extraB to extraD at 8
     * to 10. Element 2 is 0, so showing the message ends the day's processing. Queuing with notify
     * switches to state 2 at once.
     */
    private static void enqueueEvent(int subject, int reserved, int code, int outcome, short date, short extraA,
				     short extraB, short extraC, short extraD)
    {
	short[] ev;
	(ev = new short[12])[0] = 1;
	ev[1] = date;
	ev[3] = (short) subject;
	ev[4] = 0;
	ev[5] = (short) code;
	ev[6] = (short) outcome;
	ev[7] = 1;
	ev[11] = extraA;
	ev[8] = extraB;
	ev[9] = extraC;
	ev[10] = extraD;
	addToQueue(ev, true);
    }

    /**
     * Stores the new state and runs the entry work for states 1 and 6. The other states only
     * change gameState and are handled in updateTick.
     */
    public static void setGameState(int newState)
    {
	gameState = newState;
	switch (newState) {
	    case 1:
		long seedTime;
		// Seeds the random source from the clock, so each match plays differently.
		RandomSource.seed = seedTime = System.currentTimeMillis();
		new StringBuffer().append("Match seed = ").append(seedTime).toString();
		matchStarted = false;
		ScreenManager2.counters[19] = 0;
		PlayerDatabase.penaltySide = -1;
		PlayerDatabase.kickOff = 0;
		PlayerDatabase.period = 0;
		PlayerDatabase.minute = 0;
		PlayerDatabase.shootoutGoalsA = 0;
		PlayerDatabase.shootoutGoalsB = 0;
		PlayerDatabase.eventCount = 0;
		PlayerDatabase.extraTime = 0;
		matchType = matchSetup[5];
		PlayerDatabase.shootoutKicks = 0;
		savedTacticTwo = tacticTwo;
		savedTacticThree = tacticThree;
		substitutionLimit = 3;
		// Match types 0 and 4 allow five entries in substitutedIds; all others allow three.
		if (matchType == 0 || matchType == 4)
		    substitutionLimit = 5;
		substitutionCount = 0;
		for (int i = 0; i < 20; i++)
		    teamScores[i] = 0;
		for (int i = 0; i < substitutionLimit; i++)
		    substitutedIds[i] = -1;
		// Starters (positions 0 to 10) get a rating for their band and 600 as the first match
		// value, while reserves get -1 in both. Element 2 carries byte 28 in its high byte, so 100
		// becomes 25600.
		int formationOffset = 18 + userSlot * 72 + 20;
		byte formation = teamData[userTeamId][formationOffset];
		for (int i = 0; i < 20; i++) {
		    lineupOrder[0][i] = (byte) i;
		    lineupOrder[1][i] = (byte) i;
		    if (i < 11) {
			PlayerDatabase.matchRecords[i][1] =
			    (short) PlayerDatabase.computeRating(playerStats[i], getSkillBand((int) formation, i));
			PlayerDatabase.matchRecords[i][0] = 600;
		    } else {
			PlayerDatabase.matchRecords[i][1] = -1;
			PlayerDatabase.matchRecords[i][0] = -1;
		    }
		    PlayerDatabase.matchRecords[i][2] = (short) (playerStats[i][28] << 8);
		}
		// The home side comes from matchSetup 6 and 3, the away side from 7 and 4.
		fixtureTeamA = (byte) matchSetup[6];
		fixtureSlotA = (byte) matchSetup[3];
		fixtureTeamB = (byte) matchSetup[7];
		fixtureSlotB = (byte) matchSetup[4];
		PlayerDatabase.setPieceRoles[0] = PlayerDatabase.readSetPieceRoles((short) fixtureTeamA, (short) fixtureSlotA);
		PlayerDatabase.setPieceRoles[1] = PlayerDatabase.readSetPieceRoles((short) fixtureTeamB, (short) fixtureSlotB);
		for (int i = 0; i < 20; i++) {
		    for (int j = 28; j < 34; j++)
			tempStats[i][j] = 0;
		    tempStats[i][32] = 50;
		    tempStats[i][28] = 100;
		}
		// matchSide 0 means the user plays at home. The other side is copied into tempStats.
		if (fixtureSlotA == userSlot && fixtureTeamA == userTeamId) {
		    PlayerDatabase.matchSide = 0;
		    PlayerDatabase.copySquadRecords(tempStats, teamData, fixtureTeamB, fixtureSlotB);
		} else {
		    PlayerDatabase.matchSide = 1;
		    PlayerDatabase.copySquadRecords(tempStats, teamData, fixtureTeamA, fixtureSlotA);
		}
		PlayerDatabase.setMode(1);
		break;
	    case 2:
	    case 4:
	    case 5:
	    case 7:
	    case 8:
	    default:
		break;
	    case 6:
		// Post-match work: record the result, update the condition and status of each squad row,
		// replace unavailable starters, and restore tactics.
		int userSide;
		int otherSide;
		if (matchSetup[3] == userSlot && matchSetup[6] == userTeamId) {
		    userSide = 0;
		    otherSide = 1;
		} else {
		    userSide = 1;
		    otherSide = 0;
		}
		// Positive means the user won. This drives both lastMatchResult and the morale change
		// below.
		short scoreDiff = (short) ((short) teamScores[userSide] - (short) teamScores[otherSide]);
		lastMatchResult = 1;
		if (scoreDiff > 0)
		    lastMatchResult = 2;
		else if (scoreDiff < 0)
		    lastMatchResult = 3;
		for (int i = 0; i < 20; i++)
		    lineupOrder[0][i] = (byte) i;
		// Byte 28 takes the high byte of the match value. For players who played, byte 29 becomes
		// the mean of its old value and the rounded value / 100, so 6 and 720 give (6 + 7) / 2 =
		// 6. Byte 33 moves a quarter of the way to (value + 50) / 10, so 40 rises toward 65 by 6.
		for (int i = 0; i < 20; i++) {
		    playerStats[i][28] = (byte) (PlayerDatabase.matchRecords[i][2] >> 8);
		    if (PlayerDatabase.matchRecords[i][0] > 0) {
			playerStats[i][29] += (byte) ((PlayerDatabase.matchRecords[i][0] + 50) / 100);
			playerStats[i][29] /= 2;
			playerStats[i][33] += (byte) ((PlayerDatabase.matchRecords[i][0] + 50) / 10 -
						      playerStats[i][33] >> 2);
		    }
		    // Byte 32 moves by 3 per goal of margin, +6 after a 2-0 win, and is clamped to 0 to
		    // 100.
		    playerStats[i][32] += scoreDiff * 3;
		    if (playerStats[i][32] > 100)
			playerStats[i][32] = 100;
		    else if (playerStats[i][32] < 0)
			playerStats[i][32] = 0;
		}
		// gameState is already 3 when this call returns; the steps below still run.
		setGameState(3);
		// Only type-1 matches write the user's score to the round dated today and update the
		// table.
		if (matchSetup[5] == 1) {
		    for (int i = 0; i < pairCount[userTeamId]; i++) {
			if (userFixtures[i][2] == currentDate) {
			    short[] fixture;
			    (fixture = userFixtures[i])[3] = (short) teamScores[0];
			    fixture[4] = (short) teamScores[1];
			    break;
			}
		    }
		    updateStandings((short) userTeamId);
		}
		applyMatchFinances();
		waitingForInput = false;
		// Byte 31 holds a kind (1 or 2) in its low three bits and a match count in bits 3 to 5.
		// Each match lowers the count and clears the kind at zero. When kind 2 expires, byte 30 is
		// cleared too.
		int countIndex = 18 + 72 * userSlot + 19;
		for (int i = 0; i < teamData[userTeamId][countIndex]; i++) {
		    if ((playerStats[i][31] & 7) == 1) {
			int t = playerStats[i][31] >> 3 & 7;
			if (--t <= 0)
			    playerStats[i][31] = 0;
			else
			    playerStats[i][31] = (byte) ((t & 7) << 3 | 1);
		    } else if ((playerStats[i][31] & 7) == 2) {
			int t = (byte) (playerStats[i][31] >> 3 & 7);
			if (--t <= 0) {
			    playerStats[i][31] = 0;
			    playerStats[i][30] = 0;
			} else
			    playerStats[i][31] = (byte) ((t & 7) << 3 | 2);
		    }
		    // Outside kind 2, byte 30 can start a kind-2 spell. With value 4 set it lasts one
		    // match if value 2 is also set, otherwise three (0x18). With value 1 set, the counter
		    // in bits 3 to 5 rises: past 5 it starts a one-match spell, otherwise byte 30 keeps
		    // only the counter. Example: 0x29 gives 6, so byte 31 becomes 0x0A.
		    if ((playerStats[i][31] & 7) != 2) {
			if ((playerStats[i][30] & 4) != 0) {
			    if ((playerStats[i][30] & 2) != 0) {
				playerStats[i][31] = 2;
				playerStats[i][31] |= 8;
			    } else {
				playerStats[i][31] = 2;
				playerStats[i][31] |= 0x18;
			    }
			} else if ((playerStats[i][30] & 1) != 0) {
			    int t = playerStats[i][30] >> 3 & 7;
			    if (++t > 5) {
				playerStats[i][31] = 2;
				playerStats[i][31] |= 8;
			    } else
				playerStats[i][30] = (byte) ((t & 7) << 3);
			}
		    }
		}
		// The four ids kept at offsets 64 to 71 of the user's record: keyA at 64, keyC at 66, keyB
		// at 68, keyD at 70.
		int base = 18 + 72 * userSlot;
		int keyA = (teamData[userTeamId][base + 64] & 0xff) << 8 | teamData[userTeamId][base + 65] & 0xff;
		int keyB = (teamData[userTeamId][base + 68] & 0xff) << 8 | teamData[userTeamId][base + 69] & 0xff;
		int keyC = (teamData[userTeamId][base + 66] & 0xff) << 8 | teamData[userTeamId][base + 67] & 0xff;
		int keyD = (teamData[userTeamId][base + 70] & 0xff) << 8 | teamData[userTeamId][base + 71] & 0xff;
		// unavailable starters swap places with the first fit reserve
		for (int starter = 0; starter < 11; starter++) {
		    // The reserve search stops at the first fit reserve with a non-zero byte 24. If none
		    // is found, no later starter can be swapped either.
		    if ((playerStats[starter][31] & 7) != 0) {
			int sub = 11;
			int found = 0;
			do {
			    if ((playerStats[sub][31] & 7) == 0 && playerStats[sub][24] != 0)
				found = 1;
			    else
				sub++;
			} while (found == 0 && sub < 20);
			if (found == 0)
			    break;
			int starterId = (teamData[userTeamId][base + 24 + (starter << 1)] & 0xff) << 8 |
			    teamData[userTeamId][base + 25 + (starter << 1)] & 0xff;
			int subId = (teamData[userTeamId][base + 24 + (sub << 1)] & 0xff) << 8 |
			    teamData[userTeamId][base + 25 + (sub << 1)] & 0xff;
			// A starter holding one of the four ids passes it to the reserve who replaces him.
			if (starterId == keyA) {
			    teamData[userTeamId][base + 64] = (byte) (subId >> 8);
			    teamData[userTeamId][base + 65] = (byte) subId;
			    keyA = subId;
			}
			if (starterId == keyB) {
			    teamData[userTeamId][base + 68] = (byte) (subId >> 8);
			    teamData[userTeamId][base + 69] = (byte) subId;
			    keyB = subId;
			}
			if (starterId == keyC) {
			    teamData[userTeamId][base + 66] = (byte) (subId >> 8);
			    teamData[userTeamId][base + 67] = (byte) subId;
			    keyC = subId;
			}
			if (starterId == keyD) {
			    teamData[userTeamId][base + 70] = (byte) (subId >> 8);
			    teamData[userTeamId][base + 71] = (byte) subId;
			    keyD = subId;
			}
			// Ids and stat rows swap together, so playerStats stays aligned with the squad.
			byte swapA = teamData[userTeamId][base + 24 + (starter << 1)];
			teamData[userTeamId][base + 24 + (starter << 1)] = teamData[userTeamId][base + 24 + (sub << 1)];
			teamData[userTeamId][base + 24 + (sub << 1)] = swapA;
			byte swapB = teamData[userTeamId][base + 24 + (starter << 1) + 1];
			teamData[userTeamId][base + 24 + (starter << 1) + 1] =
			    teamData[userTeamId][base + 24 + (sub << 1) + 1];
			teamData[userTeamId][base + 24 + (sub << 1) + 1] = swapB;
			byte[] swap = playerStats[starter];
			playerStats[starter] = playerStats[sub];
			playerStats[sub] = swap;
		    }
		}
		// Restores the formation and tactics kept during the match.
		tacticOne = (byte) ScreenManager2.counters[5];
		int formationIndex = 18 + userSlot * 72 + 20;
		teamData[userTeamId][formationIndex] = (byte) ScreenManager2.counters[4];
		tacticTwo = savedTacticTwo;
		tacticThree = savedTacticThree;
		needsRefresh = true;
		break;
	    case 9:
		break;
	}
    }

    /**
     * Called with the current time. What it does depends on gameState: state 1 steps the match, 2
     * runs today's events and moves the date, 3 saves when needed, and 9 runs a delayed player
     * search.
     */
    public static void updateTick(long now)
    {
	switch (gameState) {
	    default:
		break;
	    case 1:
		// The engine plays on while the match screen shows and the match menu is closed.
		if (ScreenManager2.currentPos == 21 && !matchStarted)
		    PlayerDatabase.playStep();
		// Publishes the score for display.
		ScreenManager2.flags[228] = teamScores[0];
		ScreenManager2.flags[229] = teamScores[1];
		ScreenManager2.showCounter(26);
		return;
	    case 2:
		// Scans all 1024 slots for events dated today. A handler result of 0 leaves the event in
		// place, 2 removes it and keeps scanning, and 1 removes it and ends processing in state 3.
		// After a full pass that removed anything, the scan repeats to pick up events queued for
		// today.
		while (true) {
		    int advanced = 0;
		    int idx = 0;
		    while (true) {
			int done;
			if (idx < 1024) {
			    if (eventQueue[idx] == null || eventQueue[idx][1] != currentDate) {
				idx++;
				continue;
			    }
			    short[] ev;
			    int result;
			    switch ((ev = eventQueue[idx])[0]) {
				// A message is stored in the ring of recent events; eventIndex wraps before the
				// write.
				case 1:
				    ScreenManager2.elapsedTime = ScreenManager2.lastFlashTime = GameController.frameTime;
				    GameController.playSound(5);
				    eventIndex %= 20;
				    for (int j = 0; j < 12; j++)
					recentEvents[eventIndex][j] = ev[j];
				    eventIndex++;
				    ScreenManager2.updateEventFlag();
				    result = ev[2] == 1 ? 2 : 1;
				    break;
				// A match copies its fields into matchSetup, and the game waits for the user to
				// play it.
				case 2:
				    waitingForInput = true;
				    for (int j = 0; j < 8; j++)
					matchSetup[j] = ev[j];
				    result = ev[2] == 1 ? 2 : 1;
				    break;
				case 3:
				    {
					int location;
					byte diff;
					// diff is the rating of the side holding the player minus that of the side in
					// ev[5] and ev[4]. It is 0 when he is in no squad.
					if ((location = findPlayerLocation(ev[3])) != -1)
					    diff = (byte) (teamData[location & 0xff][18 + (location >> 8 & 0xff) * 72 + 21] -
							   teamData[ev[5]][18 + ev[4] * 72 + 21]);
					else
					    diff = 0;
					new StringBuffer().append("Team diff ").append(diff).toString();
					PlayerDatabase.loadPlayer(ev[3], playerBuffer);
					int askingPrice;
					// Asking price: player byte 27 plus diff plus a random amount, at least 1.
					if ((askingPrice = playerBuffer[27] + diff + RandomSource.next() % 4) < 1)
					    askingPrice = 1;
					int outcome;
					// The outcome is 4 when the user has no empty squad position and 1 when the
					// offer ev[6] is below the price. It is 2 when the fee, ev[6] units of
					// 250,000, exceeds the balance; otherwise it is 0 and the player moves in. An
					// offer of 12 costs 3,000,000.
					if (!isSquadSlotFree((short) userTeamId, (short) userSlot))
					    outcome = 4;
					else if (ev[6] >= askingPrice) {
					    if (ev[6] * 250000 <= bankBalance) {
						outcome = 0;
						transferPlayerIn(ev[3]);
						costsPaid += ev[6] * 250000;
						bankBalance -= ev[6] * 250000;
					    } else
						outcome = 2;
					} else
					    outcome = 1;
					enqueueEvent(1, 0, 342, outcome, currentDate, (short) 1, ev[3],
						     (short) ((ev[5] & 0xff) << 8 | ev[4] & 0xff), (short) (ev[6] << 8));
					// Clears the bid-in-progress flag set by makeTransferBid, whatever the
					// outcome.
					playerFlags[ev[3]] &= ~2;
					result = ev[2] == 1 ? 2 : 1;
					break;
				    }
				case 5:
				    {
					rescheduleFixture(ev[5], ev[4]);
					result = ev[2] == 1 ? 2 : 1;
					break;
				    }
				case 7:
				    {
					waitingForInput = false;
					// Stores the final league position for this season. seasonIndex indexes one of
					// the five history rows, which limits a career to five seasons.
					managerHistory[seasonIndex][0] = (byte) (getCurrentPosition() - 1);
					// The next season starts on 25/7 of the current year field, and the following
					// season end is 24/6 a year on.
					short nextSeasonStart = packDate(25, 7, currentDate & 0x1f);
					seasonEndDate = packDate(24, 6, (currentDate & 0x1f) + 1);
					short[] queued;
					(queued = new short[3])[0] = 10;
					queued[1] = nextSeasonStart;
					addToQueue(queued, false);
					result = ev[2] == 1 ? 2 : 1;
					break;
				    }
				case 8:
				    {
					// pickScoutTarget returns 0 after queuing an offer, which then ends
					// processing, and 1 when none was made. Either way a new scout event is queued
					// 1 to 14 days ahead.
					ev[2] = pickScoutTarget();
					int days = (RandomSource.next() & 0xff) % 14;
					short target = advanceDate(currentDate, days + 1);
					short[] queued;
					(queued = new short[3])[0] = 8;
					queued[1] = target;
					queued[2] = 0;
					addToQueue(queued, false);
					result = ev[2] == 1 ? 2 : 1;
					break;
				    }
				case 10:
				    // A new season is built only when getSeasonEndStatus returns 2. Otherwise
				    // screen 31 is shown and processing stops.
				    if (getSeasonEndStatus() != 2) {
					ScreenManager2.enterScreen(31, false);
					result = 1;
					break;
				    }
				    // The next season starts on 25/7 of year 11 + seasonIndex, and false keeps the
				    // balance.
				    seasonIndex++;
				    buildSchedule(packDate(25, 7, (byte) (11 + seasonIndex)), false);
				    result = 2;
				    break;
				default:
				    result = 0;
				    break;
			    }
			    if (result != 1) {
				if (result == 2) {
				    eventQueue[idx] = null;
				    advanced = 1;
				}
				idx++;
				continue;
			    }
			    eventQueue[idx] = null;
			    done = 1;
			} else {
			    // The scan repeats only if this pass removed events; otherwise the date may move.
			    if (advanced != 0)
				break;
			    done = 0;
			}
			if (done == 1) {
			    setGameState(3);
			    break;
			}
			// At most one day passes per call. Each squad row's byte 28 recovers by 4, or by 3
			// when byte 26 is above 30, capped at 100.
			if (gameState == 2 && TimeUtil.elapsedSince(now, lastTickTime) > maxWaitTicks) {
			    currentDate = advanceDate(currentDate, 1);
			    lastTickTime = GameController.frameTime;
			    ScreenManager2.refreshDateDisplay();
			    for (int row = 0; row < teamData[userTeamId][18 + userSlot * 72 + 19]; row++) {
				int delta = 4;
				if (playerStats[row][26] > 30)
				    delta--;
				playerStats[row][28] += delta;
				if (playerStats[row][28] > 100)
				    playerStats[row][28] = 100;
				else if (playerStats[row][28] < 0)
				    playerStats[row][28] = 0;
			    }
			    return;
			}
			return;
		    }
		}
	    case 3:
		// Scene 33 is shown on one tick, and the save runs on a later tick while it is up. After
		// the flag clears, the next tick closes the scene.
		if (needsRefresh) {
		    if (ScreenManager2.currentPos != 33) {
			ScreenManager2.beginScene(33);
			return;
		    }
		    saveGame();
		    needsRefresh = false;
		    return;
		}
		if (ScreenManager2.currentPos == 33) {
		    ScreenManager2.endScene();
		    return;
		}
		break;
	    case 6:
		if (matchType != 1)
		    setGameState(3);
		break;
	    case 9:
		// When the countdown passes zero, the filter is read from the screen flags, and players
		// outside the user's squad that pass isPlayerEligible are collected.
		if (--countdown < 0) {
		    scoutCriteria[0] = (byte) ScreenManager2.flags[87];
		    scoutCriteria[1] = (byte) ScreenManager2.flags[88];
		    scoutCriteria[2] = (byte) ScreenManager2.flags[9];
		    // The setting is stored plus one. isPlayerEligible caps byte 27 at four times the
		    // stored value, so setting 3 allows up to 16.
		    scoutCriteria[3] = (byte) (ScreenManager2.flags[10] + 1);
		    ScreenManager2.savedPrimaryIndex = previousTeam;
		    ScreenManager2.savedSecondaryIndex = previousSlot;
		    ScreenManager2.savedFirstSetting = (byte) ScreenManager2.flags[9];
		    ScreenManager2.savedSecondSetting = (byte) ScreenManager2.flags[10];
		    ScreenManager2.lastSelected = 0;
		    ScreenManager2.lastPageOffset = 0;
		    byte[] criteria = scoutCriteria;
		    candidateCount = 0;
		    byte[] ratings = null;
		    // A valid previousSlot searches that one side's 20 positions. A slot past the side
		    // count searches every side of the team.
		    if (previousTeam < teamCount) {
			short sideCount = (short) teamData[previousTeam][16];
			if (previousSlot < sideCount) {
			    ratings = new byte[20];
			    int squadBase = 18 + 72 * previousSlot + 24;
			    for (int p = 0; p < 20; p++) {
				short candidate;
				if (!isInSquad
				    (candidate = (short) ((teamData[previousTeam][squadBase + (p << 1)] & 0xff) << 8 |
						   teamData[previousTeam][squadBase + (p << 1) + 1] & 0xff)) &&
				    isPlayerEligible(criteria, candidate)) {
				    candidateIds[candidateCount] = candidate;
				    ratings[candidateCount] = PlayerDatabase.loadPlayer(candidate, playerBuffer)[27];
				    candidateCount++;
				}
			    }
			} else {
			    ratings = new byte[400];
			    for (int entry = 0; entry < sideCount; entry++) {
				int squadBase = 18 + entry * 72 + 24;
				for (int p = 0; p < 20; p++) {
				    short candidate;
				    if (!isInSquad
					(candidate = (short) ((teamData[previousTeam][squadBase + (p << 1)] & 0xff) << 8 |
						       teamData[previousTeam][squadBase + (p << 1) + 1] & 0xff)) &&
					isPlayerEligible(criteria, candidate) && candidate != -1) {
					candidateIds[candidateCount] = candidate;
					ratings[candidateCount] = PlayerDatabase.loadPlayer(candidate, playerBuffer)[27];
					candidateCount++;
				    }
				}
			    }
			}
		    }
		    // Puts the highest byte-27 values first.
		    if (candidateIds != null && ratings != null && candidateCount > 0)
			sortByKey(candidateIds, ratings, 0, candidateCount - 1);
		    // With results screen 19 is shown; with none, screen 12 with scene 38.
		    if (candidateCount > 0) {
			ScreenManager2.endScene();
			ScreenManager2.enterScreen(19, false);
		    } else {
			ScreenManager2.enterScreen(12, false);
			ScreenManager2.beginScene(38);
		    }
		    setGameState(3);
		    return;
		}
		break;
	}
    }

    /**
     * Puts the event in the first free slot and returns 1. When all 1024 slots are used it returns
     * 0 and the event is dropped. With notify set it switches to state 2 so the event gets
     * processed.
     */
    private static int addToQueue(short[] ev, boolean notify)
    {
	for (int slot = 0; slot < 1024; slot++) {
	    if (eventQueue[slot] == null) {
		eventQueue[slot] = ev;
		if (notify)
		    setGameState(2);
		return 1;
	    }
	}
	return 0;
    }

    /**
     * Returns 0 after the fifth season, 1 when the user's side finishes in the last three, and 2
     * otherwise. Only 2 lets updateTick build another season.
     */
    public static byte getSeasonEndStatus()
    {
	if (seasonIndex + 1 >= 5)
	    return 0;
	if (getCurrentPosition() > teamData[userTeamId][16] - 3)
	    return 1;
	return 2;
    }

    /**
     * Looks for a side of team 0 to take one of the user's flagged players and queues an offer
     * message. Returns 1 when no offer is made and 0 after one.
     */
    private static short pickScoutTarget()
    {
	byte rating = teamData[userTeamId][18 + userSlot * 72 + 21];
	short team;
	byte squadSize;
	int tries = 0;
	do {
	    // With no such side (none in range, or all of them with 20 players) no offer is made.
	    if (++tries > 100)
		return 1;
	    // An accepted side rates above the user's rating minus 5, is not the user's own side, and
	    // has fewer than 20 players. A user rated 75 accepts sides rated 71 or more.
	    team = (short) ((RandomSource.next() & 0xff) % teamData[0][16]);
	    squadSize = teamData[0][18 + team * 72 + 19];
	} while (rating >= teamData[0][18 + team * 72 + 21] + 5 ||
		 (userTeamId == 0 && team == userSlot) || squadSize == 20);
	short[] candidates = new short[20];
	int count = 0;
	int base = 18 + userSlot * 72 + 24;
	// Candidates are squad members whose flag holds value 1.
	for (int p = 0; p < 20; p++) {
	    int offset = 18 + userSlot * 72 + 24 + (p << 1);
	    short found;
	    if (((found = (short) ((teamData[userTeamId][offset] & 0xff) << 8 |
				   teamData[userTeamId][offset + 1] & 0xff)) & 0xffff) != 65535 &&
		(playerFlags[found] & 1) == 1) {
		candidates[count] = TimeUtil.readShortAt(teamData[userTeamId], base + (p << 1));
		count++;
	    }
	}
	// No offer is made when nobody is flagged or the user's squad has 14 or fewer players.
	if (count == 0 || teamData[userTeamId][18 + 72 * userSlot + 19] <= 14)
	    return 1;
	short pick;
	playerBuffer = PlayerDatabase.loadPlayer(pick = candidates[(RandomSource.next() & 0xffff) % count], playerBuffer);
	int bonus = (RandomSource.next() & 0xff) % 60;
	// The fee is byte 27 raised by 0 to 59 percent, so 20 with a bonus of 30 gives 26. The message
	// carries the side, and the fee in the high byte with 10 in the low byte.
	int fee = (playerBuffer[27] * (bonus + 100) << 16) / 100 >> 16;
	enqueueEvent(2, 0, 363, 0, currentDate, (short) 2, pick, (short) (0 | team & 0xff),
		     (short) ((fee & 0xff) << 8 | 0xa));
	return 0;
    }

    /**
     * Table position of the user's side, counting from 1, found by scanning the sorted rows.
     * Returns 1 when the tables are not loaded or the side is missing.
     */
    public static int getCurrentPosition()
    {
	if (teamData != null && teamData[userTeamId] != null && teamStandings != null) {
	    for (int i = 0; i < teamData[userTeamId][16]; i++) {
		if (teamStandings[userTeamId][i][0] == userSlot)
		    return i + 1;
	    }
	}
	return 1;
    }

    /**
     * Adds days to a packed date, carrying into months and years. A year divisible by 4 gets the
     * extra day only when the starting month is February. day + days must stay below 128 because
     * newDay is a byte. Example: 30/7 plus 5 is 35, over 31, giving 4/8.
     */
    private static short advanceDate(short date, int days)
    {
	byte day = (byte) (date >> 10 & 0x1f);
	byte month = (byte) (date >> 5 & 0x1f);
	byte year = (byte) (date & 0x1f);
	byte newDay = (byte) (day + days);
	byte monthLength = daysInMonth[month - 1];
	if (month == 2 && year % 4 == 0)
	    monthLength++;
	for (; newDay > monthLength; monthLength = daysInMonth[month - 1]) {
	    newDay -= monthLength;
	    if (++month > 12) {
		month = 1;
		year++;
	    }
	}
	return packDate(newDay, month, year);
    }

    /**
     * True once the first fixture of the user's team's current round has a score.
     */
    public static boolean hasPendingMatch()
    {
	if (teamFixtures[userTeamId][0][3] != -1)
	    return true;
	return false;
    }

    /**
     * Quicksort into descending key order, moving values with their keys. Recursion handles the
     * left part and the loop continues on the right. Keys 3, 9, 5 end as 9, 5, 3.
     */
    private static void sortByKey(short[] values, byte[] keys, int lo, int hi)
    {
	while (true) {
	    int i = lo;
	    int j = hi;
	    byte pivot = keys[(lo + hi) / 2];
	    while (true) {
		if (keys[i] > pivot) {
		    i++;
		    continue;
		}
		for (; keys[j] < pivot; j--)
		    ;
		if (i <= j) {
		    byte swapKey = keys[i];
		    keys[i] = keys[j];
		    keys[j] = swapKey;
		    short swapValue = values[i];
		    values[i] = values[j];
		    values[j] = swapValue;
		    i++;
		    j--;
		}
		if (i > j) {
		    if (lo < j)
			sortByKey(values, keys, lo, j);
		    if (i < hi) {
			lo = i;
			break;
		    }
		    return;
		}
	    }
	}
    }

    /**
     * The same descending sort, swapping whole rows with their keys.
     */
    private static void sortRows(short[][] rows, short[] keys, int lo, int hi)
    {
	while (true) {
	    int i = lo;
	    int j = hi;
	    short pivot = keys[(lo + hi) / 2];
	    while (true) {
		if (keys[i] > pivot) {
		    i++;
		    continue;
		}
		for (; keys[j] < pivot; j--)
		    ;
		if (i <= j) {
		    short tmpKey = keys[i];
		    keys[i] = keys[j];
		    keys[j] = tmpKey;
		    short[] tmpRow = rows[i];
		    rows[i] = rows[j];
		    rows[j] = tmpRow;
		    i++;
		    j--;
		}
		if (i > j) {
		    if (lo < j)
			sortRows(rows, keys, lo, j);
		    if (i < hi) {
			lo = i;
			break;
		    }
		    return;
		}
	    }
	}
    }

    /**
     * Rebuilds a team's current-round fixtures for the round on that date, clearing scores first.
     * Returns 0 if no round has that date.
     */
    private static int rescheduleFixture(short team, short date)
    {
	// Scores are cleared even when no round has that date.
	for (int f = 0; f < fixtureCount[team]; f++) {
	    teamFixtures[team][f][3] = -1;
	    teamFixtures[team][f][4] = -1;
	}
	for (int p = 0; p < pairCount[team]; p++) {
	    if (opponentPairs[team][p][1] == date) {
		buildFixturePair(team, opponentPairs[team][p][0], teamData[team][16], date, -1);
		return 1;
	    }
	}
	return 0;
    }

    /**
     * Adds every fixture of the team's current round to the table, then sorts by points and,
     * within equal points, by goal difference.
     */
    private static void updateStandings(short team)
    {
	for (int f = 0; f < fixtureCount[team]; f++) {
	    short[] fixture;
	    int homeKind;
	    int awayKind;
	    // Scores are taken as they stand, so a fixture still at -1 against -1 counts as a draw
	    // with no goal difference.
	    if ((fixture = teamFixtures[team][f])[3] > fixture[4]) {
		homeKind = 3;
		awayKind = 0;
	    } else if (fixture[3] < fixture[4]) {
		homeKind = 0;
		awayKind = 3;
	    } else {
		homeKind = 1;
		awayKind = 1;
	    }
	    short diffA = (short) (fixture[3] - fixture[4]);
	    short diffB = (short) (fixture[4] - fixture[3]);
	    recordStat(team, fixture[0], (short) homeKind, diffA);
	    recordStat(team, fixture[1], (short) awayKind, diffB);
	}
	short count = (short) teamData[team][16];
	short[][] rows = teamStandings[team];
	short[] keys = new short[count];
	for (int i = 0; i < count; i++) {
	    short[] row = rows[i];
	    // Three points per win plus one per draw.
	    keys[i] = (short) (row[2] * 3 + row[3]);
	}
	sortRows(rows, keys, 0, count - 1);
	// rows level on points are ordered by goal difference
	for (int i = 0; i < count; i++)
	    keys[i] = rows[i][5];
	// Walks runs of equal points: end grows while the points match, and each finished run is
	// sorted by goal difference. Points 10, 7, 7, 4 sort rows 1 and 2 together.
	int start = 0;
	int end = 1;
	do {
	    if (rows[start][2] * 3 + rows[start][3] != rows[end][2] * 3 + rows[end][3]) {
		end--;
		sortRows(rows, keys, start, end);
		end = (start = end + 1) + 1;
	    } else if (end == count - 1) {
		sortRows(rows, keys, start, end);
		end = (start = end + 1) + 1;
	    } else
		end++;
	} while (end < count);
    }

    /**
     * Updates the table row for the given side. A side missing from the table is ignored.
     */
    private static void recordStat(short team, short side, short kind, short goalDiff)
    {
	for (int i = 0; i < teamData[team][16]; i++) {
	    if (side == teamStandings[team][i][0]) {
		teamStandings[team][i][1]++;
		// Kind 3 adds a win, 1 a draw and 0 a loss. Any other value only counts the match and goal
		// difference.
		switch (kind) {
		    case 0:
			teamStandings[team][i][4]++;
			break;
		    case 1:
			teamStandings[team][i][3]++;
			break;
		    case 3:
			teamStandings[team][i][2]++;
			break;
		}
		teamStandings[team][i][5] += goalDiff;
		return;
	    }
	}
    }

    /**
     * Random goals for two sides: each scores 0 or 1, or up to 2 when clearly stronger. A needs a
     * lead of 3 rating points and B a lead of 4; 80 against 77 gives (3 + 1) / 4 = 1 for A.
     */
    private static byte[] rollRandomGoals(byte teamA, byte slotA, byte teamB, byte slotB)
    {
	byte[] result = new byte[2];
	byte ratingA = teamData[teamA][18 + slotA * 72 + 21];
	byte ratingB = teamData[teamB][18 + slotB * 72 + 21];
	byte rangeA = (byte) ((ratingA - ratingB + 1) / 4);
	byte rangeB = (byte) ((ratingB - ratingA) / 4);
	int optionsA;
	if (rangeA > 0)
	    optionsA = 3;
	else
	    optionsA = 2;
	int optionsB;
	if (rangeB > 0)
	    optionsB = 3;
	else
	    optionsB = 2;
	result[0] = (byte) ((RandomSource.next() & 0xff) % optionsA);
	result[1] = (byte) ((RandomSource.next() & 0xff) % optionsB);
	return result;
    }

    /**
     * With addResults false each fixture of the current round gets fresh random goals; with true
     * they are added to the existing scores. Either way the user's fixture takes the real
     * teamScores.
     */
    public static void rollFixtureOutcomes(short team, boolean addResults)
    {
	if (!addResults) {
	    for (int i = 0; i < fixtureCount[team]; i++) {
		byte[] results = rollRandomGoals
		    ((byte) team, (byte) teamFixtures[team][i][0], (byte) team, (byte) teamFixtures[team][i][1]);
		teamFixtures[team][i][3] = (short) results[0];
		teamFixtures[team][i][4] = (short) results[1];
		if (team == userTeamId && (userSlot == teamFixtures[team][i][0] || userSlot == teamFixtures[team][i][1])) {
		    teamFixtures[team][i][3] = (short) teamScores[0];
		    teamFixtures[team][i][4] = (short) teamScores[1];
		}
	    }
	    return;
	}
	for (int i = 0; i < fixtureCount[team]; i++) {
	    byte[] results = rollRandomGoals
		((byte) team, (byte) teamFixtures[team][i][0], (byte) team, (byte) teamFixtures[team][i][1]);
	    teamFixtures[team][i][3] += (short) results[0];
	    teamFixtures[team][i][4] += (short) results[1];
	    if (team == userTeamId && (userSlot == teamFixtures[team][i][0] || userSlot == teamFixtures[team][i][1])) {
		teamFixtures[team][i][3] = (short) teamScores[0];
		teamFixtures[team][i][4] = (short) teamScores[1];
	    }
	}
    }

    // round-robin pairing; a negative index swaps home and away
    private static void buildFixturePair(short team, int pairIndex, int teamSize, short date, int userRound)
    {
	// Circle method with slot teamSize - 1 fixed and the others rotating; an even side count is
	// expected. With 4 slots, side 0 gives 0 v 3 and 1 v 2, side 1 gives 3 v 2 and 0 v 1, and side
	// 2 gives 1 v 3 and 2 v 0, covering all six pairs.
	int side;
	if (pairIndex < 0)
	    side = -pairIndex - 1;
	else
	    side = pairIndex;
	int fixtureIdx = 0;
	int base;
	if ((side & 1) == 0)
	    base = side / 2;
	else
	    base = (teamSize - 1) / 2 + side / 2 + 1;
	for (int pos = 0; pos < teamSize / 2; pos++) {
	    int slotA = (base + pos) % (teamSize - 1);
	    int slotB;
	    if (pos == 0) {
		if ((side & 1) != 0) {
		    slotB = slotA;
		    slotA = teamSize - 1;
		} else
		    slotB = teamSize - 1;
	    } else
		slotB = (teamSize - 1 - pos + base) % (teamSize - 1);
	    if (pairIndex < 0) {
		teamFixtures[team][fixtureIdx][0] = (short) slotB;
		teamFixtures[team][fixtureIdx][1] = (short) slotA;
	    } else {
		teamFixtures[team][fixtureIdx][0] = (short) slotA;
		teamFixtures[team][fixtureIdx][1] = (short) slotB;
	    }
	    teamFixtures[team][fixtureIdx][2] = date;
	    teamFixtures[team][fixtureIdx][6] = team;
	    teamFixtures[team][fixtureIdx][7] = team;
	    // For the user's fixtures, element 5 is byte 18 of the home side's record scaled by 80 to
	    // 99 percent. A byte of 40 with noise 10 gives 36.
	    if (team == userTeamId &&
		(teamFixtures[team][fixtureIdx][0] == userSlot || teamFixtures[team][fixtureIdx][1] == userSlot)) {
		int refIndex = 18 + teamFixtures[team][fixtureIdx][0] * 72 + 18;
		int noise = (RandomSource.next() & 0xffff) % 20;
		int scaled = (teamData[team][refIndex] * (noise + 80) << 16) / 100 >> 16;
		teamFixtures[team][fixtureIdx][5] = (short) scaled;
	    }
	    // userRound -1 is used when rescheduling during the season, so userFixtures is left as built
	    // at season start.
	    if (userRound != -1 && team == userTeamId && (userSlot == slotA || userSlot == slotB)) {
		userFixtures[userRound][0] = teamFixtures[team][fixtureIdx][0];
		userFixtures[userRound][1] = teamFixtures[team][fixtureIdx][1];
		userFixtures[userRound][6] = (short) userTeamId;
		userFixtures[userRound][7] = (short) userTeamId;
		userFixtures[userRound][8] = 1;
		userFixtures[userRound][2] = date;
	    }
	    fixtureIdx++;
	}
    }

    /**
     * A player passes when he is a real id, has no bid in progress, has byte 27 at most
     * criteria[3] * 4, and matches band criteria[2]. He must also meet every non-zero minimum in
     * criteria 4 to 10 for bytes 16 to 22.
     */
    private static boolean isPlayerEligible(byte[] criteria, short playerId)
    {
	boolean eligible = true;
	if (playerId == -1)
	    return false;
	byte[] player = PlayerDatabase.loadPlayer(playerId, playerBuffer);
	if ((playerFlags[playerId] & 2) != 0)
	    eligible = false;
	if (player[27] > criteria[3] << 2)
	    eligible = false;
	if (getBandForPlayer(player) != criteria[2])
	    eligible = false;
	for (int i = 16; i <= 22; i++) {
	    if (player[i] < criteria[i + 4 - 16] && criteria[i + 4 - 16] > 0)
		eligible = false;
	}
	return eligible;
    }

    /**
     * Row layout: bytes 0 to 15 copied from the player record, 16 his byte 27, 17 the id's high
     * byte, and 18 and 19 the location.
     */
    public static void storeSearchRow(byte[] info, int playerId, int index)
    {
	System.arraycopy(info, 0, searchPage[index], 0, 16);
	searchPage[index][16] = info[27];
	searchPage[index][17] = (byte) (playerId >> 8);
	searchPage[index][18] = (byte) playerId;
	// Byte 18 is overwritten by the location's high byte, so this entry keeps the side and team,
	// not the low half of the id.
	int location = findPlayerLocation(playerId);
	searchPage[index][18] = (byte) (location >> 8);
	searchPage[index][19] = (byte) location;
    }

    /**
     * Looks only at the first squad-size positions of the user's side.
     */
    private static boolean isInSquad(short playerId)
    {
	int base = 18 + userSlot * 72;
	for (int idx = 0; idx < teamData[userTeamId][base + 19]; idx++) {
	    if ((short) ((teamData[userTeamId][base + 24 + (idx << 1)] & 0xff) << 8 |
			 teamData[userTeamId][base + 24 + (idx << 1) + 1] & 0xff) == playerId)
		return true;
	}
	return false;
    }

    /**
     * Returns slot << 8 | team for the first squad holding the id, so team 2 side 5 gives 0x0502.
     * Returns -1 when no squad holds it. Empty positions are scanned as well.
     */
    public static int findPlayerLocation(int playerId)
    {
	for (int team = 0; team < teamCount; team++) {
	    for (int slot = 0; slot < teamData[team][16]; slot++) {
		int base = 18 + slot * 72 + 24;
		for (int k = 0; k < 20; k++) {
		    if (((teamData[team][base] & 0xff) << 8 | teamData[team][base + 1] & 0xff) == playerId)
			return (slot & 0xff) << 8 | team & 0xff;
		    base += 2;
		}
	    }
	}
	return -1;
    }

    /**
     * Gate money comes only from home matches: byte 18 * 1000 * rating * 60 / 100, so 40 and 75
     * give 1,800,000. Wages are byte 27 * 1250 per squad row (25000 * 5 / 100), so 20 gives
     * 25,000.
     */
    private static void applyMatchFinances()
    {
	int receipts = 0;
	if (matchSetup[3] == userSlot && matchSetup[6] == userTeamId) {
	    receipts = teamData[userTeamId][18 + userSlot * 72 + 18] * 1000 *
		teamData[userTeamId][18 + userSlot * 72 + 21] * 60 / 100;
	    gateIncome += receipts;
	}
	new StringBuffer().append("Gate receipts: ").append(receipts).toString();
	int wages = 0;
	int base = 18 + userSlot * 72;
	for (int p = 0; p < teamData[userTeamId][base + 19]; p++)
	    wages += playerStats[p][27] * 25000 * 5 / 100;
	wagesPaid += wages;
	bankBalance += receipts - wages;
	new StringBuffer().append("Wages: ").append(wages).toString();
    }

    /**
     * Places a bid. With a free squad position and the fee covered, it marks the player and queues
     * a type-3 event seven days later; otherwise it only queues a refusal message. Affordability
     * is checked again when the event runs.
     */
    public static void makeTransferBid(int playerId, int teamId, int slotId, int extra, int fee)
    {
	int messageCode;
	short outcome;
	if (!isSquadSlotFree((short) userTeamId, (short) userSlot)) {
	    messageCode = 342;
	    outcome = 4;
	} else if (fee * 250000 <= bankBalance) {
	    messageCode = 38;
	    outcome = 0;
	    playerFlags[playerId] |= 2;
	    short target = advanceDate(currentDate, 7);
	    // Element 2 is 1, so the resolution itself does not stop the day's processing; its message
	    // does.
	    short[] ev;
	    (ev = new short[9])[0] = 3;
	    ev[1] = target;
	    ev[2] = 1;
	    ev[3] = (short) playerId;
	    ev[4] = (short) slotId;
	    ev[5] = (short) teamId;
	    ev[6] = (short) fee;
	    ev[7] = (short) extra;
	    ev[8] = 0;
	    addToQueue(ev, false);
	} else {
	    // A bid the balance cannot cover reports outcome 2 or 3 at random.
	    short coin = (short) (RandomSource.next() & 1);
	    messageCode = 342;
	    outcome = (short) (coin + 2);
	}
	enqueueEvent(1, 0, messageCode, outcome, currentDate, (short) 1, (short) playerId,
		     (short) ((teamId & 0xff) << 8 | slotId & 0xff), (short) (fee << 8));
    }

    /**
     * Returns the position 0 to 19 of the id in that side, or -1. An id of -1 never matches.
     */
    private static int findSquadIndex(byte team, byte slot, short playerId)
    {
	for (int idx = 0; idx < 20; idx++) {
	    int pos = 18 + slot * 72 + 24 + (idx << 1);
	    short found;
	    if ((found = (short) ((teamData[team][pos] & 0xff) << 8 | teamData[team][pos + 1] & 0xff)) ==
		playerId && found != -1)
		return idx;
	}
	return -1;
    }

    /**
     * Moves a player into the user's squad and refills his old side from the transfer list.
     * Returns -1 when he is in no squad, otherwise 0.
     */
    private static int transferPlayerIn(short playerId)
    {
	int location;
	// The location packs the slot in the high byte and the team in the low byte.
	byte team = (byte) (location = findPlayerLocation(playerId));
	byte slot = (byte) (location >> 8);
	if (location == -1)
	    return -1;
	int squadIdx = findSquadIndex(team, slot, playerId);
	byte position = PlayerDatabase.loadPlayer(playerId, playerBuffer)[24];
	// A starter first swaps with the first reserve of the same position, so the place left behind
	// is among the reserves.
	if (squadIdx < 11) {
	    for (int reserve = 11; reserve < 20; reserve++) {
		int reserveOffset = 18 + slot * 72 + 24 + (reserve << 1);
		short reserveId;
		if ((reserveId = (short) ((teamData[team][reserveOffset] & 0xff) << 8 |
				   teamData[team][reserveOffset + 1] & 0xff)) != -1 &&
		    position == PlayerDatabase.loadPlayer(reserveId, playerBuffer)[24]) {
		    teamData[team][reserveOffset] = (byte) (playerId >> 8);
		    teamData[team][reserveOffset + 1] = (byte) playerId;
		    int squadOffset = 18 + slot * 72 + 24 + (squadIdx << 1);
		    teamData[team][squadOffset] = (byte) (reserveId >> 8);
		    teamData[team][squadOffset + 1] = (byte) reserveId;
		    playerFlags[reserveId] |= 4;
		    squadIdx = reserve;
		    break;
		}
	    }
	}
	short firstMatchId = -1;
	int firstMatch = 0;
	short firstListedId = -1;
	int firstListed = 0;
	short slotKey = (short) ((team & 0xff) << 8 | slot & 0xff);
	byte targetPosition = PlayerDatabase.loadPlayer(playerId, playerBuffer)[24];
	int mapIdx = 0;
	short picked;
	// replacement: same club and position, else same club, else same position, else anyone listed
	search: while (true) {
	    // One pass notes the first listed entry and the first entry from the same side, and stops
	    // early on an entry from the same side and position. A taken entry has its id cleared and
	    // flag 4 set.
	    if (mapIdx < transferListSize) {
		if ((transferList[mapIdx][0] & 0xffff) != 65535) {
		    short listed = transferList[mapIdx][0];
		    if (firstListedId < 0) {
			firstListedId = listed;
			firstListed = mapIdx;
		    }
		    if (transferList[mapIdx][1] == slotKey) {
			if (firstMatchId < 0) {
			    firstMatchId = listed;
			    firstMatch = mapIdx;
			}
			PlayerDatabase.loadPlayer(listed, playerBuffer);
			if (playerBuffer[24] == targetPosition) {
			    playerFlags[listed] |= 4;
			    transferList[mapIdx][0] = -1;
			    picked = listed;
			    break;
			}
		    }
		}
		mapIdx++;
		continue;
	    }
	    if (firstMatchId >= 0) {
		playerFlags[firstMatchId] |= 4;
		transferList[firstMatch][0] = -1;
		picked = firstMatchId;
	    } else {
		for (int other = 0; other < transferListSize; other++) {
		    if ((transferList[other][0] & 0xffff) != 65535) {
			PlayerDatabase.loadPlayer(transferList[other][0], playerBuffer);
			if (playerBuffer[24] == targetPosition) {
			    short listed = transferList[other][0];
			    playerFlags[listed] |= 4;
			    transferList[other][0] = -1;
			    picked = listed;
			    break search;
			}
		    }
		}
		if (firstListedId >= 0) {
		    playerFlags[firstListedId] |= 4;
		    transferList[firstListed][0] = -1;
		    picked = firstListedId;
		} else
		    picked = -1;
	    }
	    break;
	}
	short replacement = picked;
	if (picked != -1) {
	    int squadOffset = 18 + slot * 72 + 24 + (squadIdx << 1);
	    teamData[team][squadOffset] = (byte) (replacement >> 8);
	    teamData[team][squadOffset + 1] = (byte) replacement;
	}
	// Any of the four key ids held by the player passes to the replacement.
	int keyA = 18 + slot * 72 + 64;
	if ((short) ((teamData[team][keyA] & 0xff) << 8 | teamData[team][keyA + 1] & 0xff) == playerId) {
	    teamData[team][keyA] = (byte) (replacement >> 8);
	    teamData[team][keyA + 1] = (byte) replacement;
	}
	int keyB = 18 + slot * 72 + 66;
	if ((short) ((teamData[team][keyB] & 0xff) << 8 | teamData[team][keyB + 1] & 0xff) == playerId) {
	    teamData[team][keyB] = (byte) (replacement >> 8);
	    teamData[team][keyB + 1] = (byte) replacement;
	}
	int keyC = 18 + slot * 72 + 68;
	if ((short) ((teamData[team][keyC] & 0xff) << 8 | teamData[team][keyC + 1] & 0xff) == playerId) {
	    teamData[team][keyC] = (byte) (replacement >> 8);
	    teamData[team][keyC + 1] = (byte) replacement;
	}
	int keyD = 18 + slot * 72 + 70;
	if ((short) ((teamData[team][keyD] & 0xff) << 8 | teamData[team][keyD + 1] & 0xff) == playerId) {
	    teamData[team][keyD] = (byte) (replacement >> 8);
	    teamData[team][keyD + 1] = (byte) replacement;
	}
	int fillIdx = 0;
	// The player joins the user's squad at the first empty position. That position's stat row is
	// reset, and copySquadRecords is run again to refresh the match data.
	while (fillIdx < 20) {
	    int fillOffset = 18 + 72 * userSlot + 24 + (fillIdx << 1);
	    if (((short) ((teamData[userTeamId][fillOffset] & 0xff) << 8 |
			  teamData[userTeamId][fillOffset + 1] & 0xff) & 0xffff) != 65535) {
		fillIdx++;
		continue;
	    }
	    teamData[userTeamId][fillOffset] = (byte) (playerId >> 8);
	    teamData[userTeamId][fillOffset + 1] = (byte) playerId;
	    teamData[userTeamId][18 + 72 * userSlot + 19]++;
	    playerFlags[playerId] |= 4;
	    new StringBuffer().append("add player fatigue : ").append(fillIdx).toString();
	    playerStats[fillIdx][28] = 100;
	    playerStats[fillIdx][29] = 6;
	    playerStats[fillIdx][30] = 0;
	    playerStats[fillIdx][31] = 0;
	    playerStats[fillIdx][32] = 70;
	    playerStats[fillIdx][33] = (byte) RandomSource.nextBounded(100);
	    PlayerDatabase.copySquadRecords(playerStats, teamData, userTeamId, userSlot);
	    break;
	}
	return 0;
    }

    /**
     * Moves a user's player to side newSlot of newTeam. Returns 2 without change when the squad
     * has fewer than 14 players, otherwise 0.
     */
    public static int transferPlayerOut(short playerId, byte newTeam, byte newSlot)
    {
	byte team = userTeamId;
	byte slot = userSlot;
	short found = -1;
	int moved = 0;
	byte squadSize;
	if ((squadSize = teamData[team][18 + slot * 72 + 19]) < 14)
	    return 2;
	int squadPos = findSquadIndex(team, slot, playerId);
	for (int idx = 0; idx < 20; idx++) {
	    int offset = 18 + slot * 72 + 24 + (idx << 1);
	    if ((found = (short) ((teamData[team][offset] & 0xff) << 8 |
				  teamData[team][offset + 1] & 0xff)) == playerId) {
		teamData[team][offset] = -1;
		teamData[team][offset + 1] = -1;
		break;
	    }
	}
	// A departing starter is replaced by the first fit reserve of his position, one whose loaded
	// byte 31 is 0. Failing that he is replaced by the last fit reserve seen, or else by the last
	// squad member.
	if (squadPos < 11) {
	    int lastSlot = 0;
	    for (int reserve = 11; reserve < squadSize; reserve++) {
		int reserveOffset = 18 + slot * 72 + 24 + (reserve << 1);
		found = (short) ((teamData[team][reserveOffset] & 0xff) << 8 |
				 teamData[team][reserveOffset + 1] & 0xff);
		byte position = PlayerDatabase.loadPlayer(playerId, playerBuffer)[24];
		byte[] candidate;
		if (found != -1 && (candidate = PlayerDatabase.loadPlayer(found, playerBuffer))[31] == 0) {
		    lastSlot = reserve;
		    if (position == candidate[24]) {
			teamData[team][reserveOffset] = -1;
			teamData[team][reserveOffset + 1] = -1;
			int squadOffset = 18 + slot * 72 + 24 + (squadPos << 1);
			teamData[team][squadOffset] = (byte) (found >> 8);
			teamData[team][squadOffset + 1] = (byte) found;
			moved = 1;
			byte[] swap = playerStats[reserve];
			playerStats[reserve] = playerStats[squadPos];
			playerStats[squadPos] = swap;
			squadPos = reserve;
			break;
		    }
		}
	    }
	    if (moved == 0) {
		if (lastSlot == 0)
		    lastSlot = squadSize - 1;
		int lastOffset = 18 + slot * 72 + 24 + (lastSlot << 1);
		found = (short) ((teamData[team][lastOffset] & 0xff) << 8 |
				 teamData[team][lastOffset + 1] & 0xff);
		teamData[team][lastOffset] = -1;
		teamData[team][lastOffset + 1] = -1;
		int squadOffset = 18 + slot * 72 + 24 + (squadPos << 1);
		teamData[team][squadOffset] = (byte) (found >> 8);
		teamData[team][squadOffset + 1] = (byte) found;
		byte[] swap = playerStats[lastSlot];
		playerStats[lastSlot] = playerStats[squadPos];
		playerStats[squadPos] = swap;
		squadPos = lastSlot;
	    }
	    int keyA = 18 + slot * 72 + 64;
	    if ((short) ((teamData[team][keyA] & 0xff) << 8 | teamData[team][keyA + 1] & 0xff) ==
		playerId) {
		teamData[team][keyA] = (byte) (found >> 8);
		teamData[team][keyA + 1] = (byte) found;
	    }
	    int keyB = 18 + slot * 72 + 66;
	    if ((short) ((teamData[team][keyB] & 0xff) << 8 | teamData[team][keyB + 1] & 0xff) ==
		playerId) {
		teamData[team][keyB] = (byte) (found >> 8);
		teamData[team][keyB + 1] = (byte) found;
	    }
	    int keyC = 18 + slot * 72 + 68;
	    if ((short) ((teamData[team][keyC] & 0xff) << 8 | teamData[team][keyC + 1] & 0xff) ==
		playerId) {
		teamData[team][keyC] = (byte) (found >> 8);
		teamData[team][keyC + 1] = (byte) found;
	    }
	    int keyD = 18 + slot * 72 + 70;
	    if ((short) ((teamData[team][keyD] & 0xff) << 8 | teamData[team][keyD + 1] & 0xff) ==
		playerId) {
		teamData[team][keyD] = (byte) (found >> 8);
		teamData[team][keyD + 1] = (byte) found;
	    }
	}
	// The count drops and the hole moves to the end. With 16 players and the hole at 12, positions
	// 13 to 15 shift to 12 to 14 and 15 is emptied, with the stat rows rotating along.
	teamData[team][18 + slot * 72 + 19]--;
	int shiftOffset = 18 + slot * 72 + 24 + (squadPos << 1);
	while (squadPos < squadSize - 1) {
	    teamData[team][shiftOffset] = teamData[team][shiftOffset + 2];
	    teamData[team][shiftOffset + 1] = teamData[team][shiftOffset + 3];
	    teamData[team][shiftOffset + 2] = -1;
	    teamData[team][shiftOffset + 3] = -1;
	    byte[] swap = playerStats[squadPos + 1];
	    playerStats[squadPos + 1] = playerStats[squadPos];
	    playerStats[squadPos] = swap;
	    squadPos++;
	    shiftOffset += 2;
	}
	byte targetPos = PlayerDatabase.loadPlayer(playerId, playerBuffer)[24];
	short replacement = playerId;
	int idx = 0;
	// At the buyer, the incoming player takes the place of the first player of his position. The
	// displaced player is then re-added at the first empty position. With no such player he joins
	// there himself.
	while (idx < teamData[newTeam][18 + newSlot * 72 + 19]) {
	    int offset = 18 + newSlot * 72 + 24 + (idx << 1);
	    short other;
	    if (PlayerDatabase.loadPlayer
		(other = (short) ((teamData[newTeam][offset] & 0xff) << 8 |
			       teamData[newTeam][offset + 1] & 0xff), playerBuffer)[24] != targetPos) {
		idx++;
	    } else {
		replacement = other;
		teamData[newTeam][offset] = (byte) (playerId >> 8);
		teamData[newTeam][offset + 1] = (byte) playerId;
		// Flag 4 records the move for saving, and clearing value 1 stops him being offered.
		playerFlags[playerId] |= 4;
		playerFlags[playerId] &= ~1;
		break;
	    }
	}
	int freeIdx = 0;
	while (freeIdx < 20) {
	    int offset = 18 + newSlot * 72 + 24 + (freeIdx << 1);
	    if (((short) ((teamData[newTeam][offset] & 0xff) << 8 |
			  teamData[newTeam][offset + 1] & 0xff) & 0xffff) != 65535) {
		freeIdx++;
	    } else {
		teamData[newTeam][offset] = (byte) (replacement >> 8);
		teamData[newTeam][offset + 1] = (byte) replacement;
		teamData[newTeam][18 + newSlot * 72 + 19]++;
		playerFlags[replacement] |= 4;
		playerFlags[replacement] &= ~1;
		break;
	    }
	}
	return 0;
    }

    /**
     * Bands by squad position: 0 for position 0, 1 for 1 to 3, 2 for 4 to 7, 3 for 8 to 10, and 4
     * from 11.
     */
    public static int getSkillBand(int formation, int position)
    {
	if (position <= 0)
	    return 0;
	if (position > 0 && position < 4)
	    return 1;
	if (position >= 4 && position < 8)
	    return 2;
	if (position >= 8 && position < 11)
	    return 3;
	if (position >= 11)
	    return 4;
	return skillTable[PlayerDatabase.placePositions[formation][position]];
    }

    /**
     * The same bands from the player's byte 24. A null player gives 4, as do values of 11 and
     * above.
     */
    public static int getBandForPlayer(byte[] player)
    {
	if (player != null) {
	    byte position;
	    if ((position = player[24]) <= 0)
		return 0;
	    if (position > 0 && position < 4)
		return 1;
	    if (position >= 4 && position < 8)
		return 2;
	    if (position >= 8 && position < 11)
		return 3;
	}
	return 4;
    }

    /**
     * Big-endian: four bytes read in order.
     */
    private static int readInt()
    {
	return (readByte() & 0xff) << 24 | (readByte() & 0xff) << 16 |
	    (readByte() & 0xff) << 8 | readByte() & 0xff;
    }

    private static short readShort()
    {
	return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff);
    }

    private static void readShorts(short[] values, int count)
    {
	for (int i = 0; i < count; i++)
	    values[i] = readShort();
    }

    private static void readBytes(byte[] values, int count)
    {
	for (int i = 0; i < count; i++)
	    values[i] = readByte();
    }

    /**
     * At 6144 it asks ScreenManager2 for the next chunk before reading.
     */
    private static byte readByte()
    {
	if (byteOffset < 6144)
	    return saveBuffer[byteOffset++];
	ScreenManager2.loadNextChunk();
	return saveBuffer[byteOffset++];
    }

    /**
     * Reads back what saveGame wrote, field by field in the same order, so the two must change
     * together. loadLeagueData must already have allocated the tables from the same league file.
     */
    public static void loadSaveGame()
    {
	byteOffset = 0;
	saveBlockCount = 0;
	// Loads the first chunk here, since readByte only pages on overflow.
	ScreenManager2.loadNextChunk();
	for (int i = 0; i < 5; i++)
	    readBytes(managerHistory[i], 3);
	for (int team = 0; team < teamCount; team++) {
	    for (int p = 0; p < pairCount[team]; p++)
		readShorts(opponentPairs[team][p], 2);
	}
	// pairCount is read after the pair rows, which were read using the counts already in memory.
	readBytes(pairCount, (int) teamCount);
	for (int i = 0; i < 20; i++)
	    readShorts(recentEvents[i], 12);
	eventIndex = readByte();
	previousTeam = userTeamId = readByte();
	previousSlot = userSlot = readByte();
	seasonEndDate = readShort();
	for (int i = 0; i < pairCount[userTeamId]; i++)
	    readShorts(userFixtures[i], 9);
	for (int team = 0; team < teamCount; team++) {
	    for (int i = 0; i < fixtureCount[team]; i++)
		readShorts(teamFixtures[team][i], 9);
	}
	for (int team = 0; team < teamCount; team++) {
	    for (int p = 0; p < teamData[team][16]; p++) {
		for (int k = 0; k < 6; k++)
		    teamStandings[team][p][k] = (short) readByte();
	    }
	}
	seasonIndex = readByte();
	sponsorIncome = readInt();
	gateIncome = readInt();
	prizeIncome = readInt();
	transferIncome = readInt();
	wagesPaid = readInt();
	costsPaid = readInt();
	// The balance is not saved; it is rebuilt from the six totals.
	bankBalance = sponsorIncome + gateIncome + prizeIncome + transferIncome - costsPaid - wagesPaid;
	moodA = readByte();
	moodB = readByte();
	moodC = readByte();
	lastMatchResult = readByte();
	currentDate = readShort();
	int base = 18 + userSlot * 72;
	teamData[userTeamId][base + 19] = readByte();
	for (int i = 0; i < 20; i++) {
	    byte hi = readByte();
	    byte lo = readByte();
	    short id = (short) ((hi & 0xff) << 8 | lo & 0xff);
	    teamData[userTeamId][base + 24 + (i << 1)] = hi;
	    teamData[userTeamId][base + 24 + (i << 1) + 1] = lo;
	    // A flag byte follows only non-empty ids, matching how they were written.
	    if ((id & 0xffff) != 65535)
		playerFlags[id] = readByte();
	}
	ScreenManager2.counters[4] = readByte();
	teamData[userTeamId][base + 20] = (byte) ScreenManager2.counters[4];
	tacticOne = readByte();
	ScreenManager2.counters[5] = tacticOne;
	tacticTwo = readByte();
	tacticThree = readByte();
	teamData[userTeamId][base + 21] = readByte();
	teamData[userTeamId][base + 64] = readByte();
	teamData[userTeamId][base + 65] = readByte();
	teamData[userTeamId][base + 66] = readByte();
	teamData[userTeamId][base + 67] = readByte();
	teamData[userTeamId][base + 68] = readByte();
	teamData[userTeamId][base + 69] = readByte();
	teamData[userTeamId][base + 70] = readByte();
	teamData[userTeamId][base + 71] = readByte();
	if (readByte() == 1)
	    waitingForInput = true;
	else
	    waitingForInput = false;
	readShorts(matchSetup, 8);
	short queueCount = readShort();
	// Each event is its type followed by getEventLength - 1 shorts.
	for (int q = 0; q < queueCount; q++) {
	    short eventType;
	    byte eventSize;
	    short[] ev;
	    (ev = new short[eventSize = getEventLength(eventType = readShort())])[0] = eventType;
	    for (int field = 1; field < eventSize; field++)
		ev[field] = readShort();
	    addToQueue(ev, false);
	}
	short playerRecords = readShort();
	int sideBase = 0;
	for (int rec = 0; rec < playerRecords; rec++) {
	    short playerId = readShort();
	    byte team = readByte();
	    byte slot = readByte();
	    byte pos = readByte();
	    new StringBuffer().append("Player ").append(rec).append(": ").append(playerId)
		.append(" of +").append(team).append(".").append(slot)
		.append(" pos ").append(pos).toString();
	    // Moved players are put back at their saved position, and off the transfer list. An id
	    // already there goes to the list unless it is already listed or moved itself (put back by
	    // its own entry, or, in the user's squad, by the squad above).
	    if (pos >= 0 && team != -1 && slot != -1) {
		sideBase = 18 + slot * 72;
		short displaced;
		if ((displaced = (short) ((teamData[team][sideBase + 24 + (pos << 1)] & 0xff) << 8 |
				   teamData[team][sideBase + 24 + (pos << 1) + 1] & 0xff)) != -1 &&
		    !isInTransferList(displaced) && (playerFlags[displaced] & 4) == 0) {
		    short slotKey = (short) ((team & 0xff) << 8 | slot & 0xff);
		    playerFlags[displaced] |= 4;
		    addToTransferList(displaced, slotKey);
		}
		teamData[team][sideBase + 24 + (pos << 1)] = (byte) (playerId >> 8);
		teamData[team][sideBase + 24 + (pos << 1) + 1] = (byte) playerId;
		playerFlags[playerId] |= 4;
		for (int i = 0; i < transferListSize; i++)
		    if (transferList[i][0] == playerId)
			transferList[i][0] = -1;
	    }
	    // Positions from 14 up go beyond the fourteen ids loaded from the file, so the counts of
	    // other sides grow. The user's count was read directly.
	    if (pos >= 14 && (userTeamId != team || userSlot != slot))
		teamData[team][sideBase + 19]++;
	}
	int userBase = 18 + userSlot * 72;
	for (int p = 0; p < teamData[userTeamId][userBase + 19]; p++) {
	    playerStats[p][28] = readByte();
	    playerStats[p][29] = readByte();
	    playerStats[p][30] = readByte();
	    playerStats[p][31] = readByte();
	    playerStats[p][32] = readByte();
	    playerStats[p][33] = readByte();
	}
	for (int i = 0; i < 6; i++)
	    specialFlags[i] = readShort();
    }

    private static void writeShorts(short[] values, int count)
    {
	for (int i = 0; i < count; i++)
	    writeShort(values[i]);
    }

    private static void writeInt(int value)
    {
	writeByte((byte) (value >> 24));
	writeByte((byte) (value >> 16));
	writeByte((byte) (value >> 8));
	writeByte((byte) value);
    }

    private static void writeShort(short value)
    {
	writeByte((byte) (value >> 8));
	writeByte((byte) value);
    }

    /**
     * At 6144 the full buffer goes to ScreenManager2 before the byte is stored.
     */
    private static void writeByte(byte value)
    {
	if (byteOffset < 6144) {
	    saveBuffer[byteOffset++] = value;
	    return;
	}
	ScreenManager2.saveNextChunk();
	saveBuffer[byteOffset++] = value;
    }

    /**
     * Writes the career state in a fixed order that loadSaveGame mirrors. The order is history,
     * fixtures, messages, user side, tables, money, squad, queue, moved players, stats and special
     * flags.
     */
    public static void saveGame()
    {
	byteOffset = 0;
	saveBlockCount = 0;
	// Puts 10 in the low byte and the team count in the next byte, so 4 teams give 0x40A.
	ScreenManager2.counters[20] = 0xa | teamCount << 8;
	ScreenManager2.saveSettings();
	ScreenManager2.ensureSlotsLoaded();
	for (int i = 0; i < 5; i++) {
	    byte[] history = managerHistory[i];
	    for (int j = 0; j < 3; j++)
		writeByte(history[j]);
	}
	new StringBuffer().append("A (Manager name/history): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	for (int team = 0; team < teamCount; team++) {
	    for (int p = 0; p < pairCount[team]; p++)
		writeShorts(opponentPairs[team][p], 2);
	}
	for (int team = 0; team < teamCount; team++)
	    writeByte(pairCount[team]);
	new StringBuffer().append("B (Master season fixtures): ").append(saveBlockCount).append(",")
	    .append(byteOffset).toString();
	for (int i = 0; i < 20; i++)
	    writeShorts(recentEvents[i], 12);
	writeByte(eventIndex);
	new StringBuffer().append("C (SMS): ").append(saveBlockCount).append(",").append(byteOffset).toString();
	writeByte(userTeamId);
	writeByte(userSlot);
	writeShort(seasonEndDate);
	for (int i = 0; i < pairCount[userTeamId]; i++)
	    writeShorts(userFixtures[i], 9);
	new StringBuffer().append("D (Team season fixtures): ").append(saveBlockCount).append(",")
	    .append(byteOffset).toString();
	for (int team = 0; team < teamCount; team++) {
	    for (int i = 0; i < fixtureCount[team]; i++)
		writeShorts(teamFixtures[team][i], 9);
	}
	new StringBuffer().append("E (Week fixtures): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	for (int team = 0; team < teamCount; team++) {
	    for (int p = 0; p < teamData[team][16]; p++) {
		for (int k = 0; k < 6; k++)
		    writeByte((byte) teamStandings[team][p][k]);
	    }
	}
	writeByte(seasonIndex);
	new StringBuffer().append("F (League table): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	writeInt(sponsorIncome);
	writeInt(gateIncome);
	writeInt(prizeIncome);
	writeInt(transferIncome);
	writeInt(wagesPaid);
	writeInt(costsPaid);
	writeByte(moodA);
	writeByte(moodB);
	writeByte(moodC);
	writeByte(lastMatchResult);
	writeShort(currentDate);
	new StringBuffer().append("G (misc): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	int base = 18 + userSlot * 72;
	writeByte(teamData[userTeamId][base + 19]);
	for (int i = 0; i < 20; i++) {
	    short playerId;
	    writeShort(playerId = (short) ((teamData[userTeamId][base + 24 + (i << 1)] & 0xff) << 8 |
		teamData[userTeamId][base + 24 + (i << 1) + 1] & 0xff));
	    if ((playerId & 0xffff) != 65535)
		writeByte(playerFlags[playerId]);
	}
	new StringBuffer().append("H (Your team players): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	writeByte(teamData[userTeamId][base + 20]);
	writeByte(tacticOne);
	writeByte(tacticTwo);
	writeByte(tacticThree);
	writeByte(teamData[userTeamId][base + 21]);
	writeByte(teamData[userTeamId][base + 64]);
	writeByte(teamData[userTeamId][base + 65]);
	writeByte(teamData[userTeamId][base + 66]);
	writeByte(teamData[userTeamId][base + 67]);
	writeByte(teamData[userTeamId][base + 68]);
	writeByte(teamData[userTeamId][base + 69]);
	writeByte(teamData[userTeamId][base + 70]);
	writeByte(teamData[userTeamId][base + 71]);
	new StringBuffer().append("I (Your team info): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	if (waitingForInput)
	    writeByte((byte) 1);
	else
	    writeByte((byte) 0);
	writeShorts(matchSetup, 8);
	// The count comes first, so loadSaveGame knows how many events follow.
	writeShort(countQueuedEvents());
	for (int i = 0; i < 1024; i++) {
	    if (eventQueue[i] != null) {
		byte eventSize = getEventLength(eventQueue[i][0]);
		writeShorts(eventQueue[i], eventSize);
	    }
	}
	new StringBuffer().append("J (queue): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	new StringBuffer().append("K (dom cup): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	new StringBuffer().append("L (euro cup): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	// Moved players (flag 4) are saved as id, team, slot and squad position. The position is -1
	// when he is not found within the squad count.
	int flagged = 0;
	for (int i = 0; i < playerCount; i++) {
	    if ((playerFlags[i] & 4) != 0)
		flagged++;
	}
	writeShort((short) flagged);
	new StringBuffer().append("Players not in original team: ").append(flagged).toString();
	for (int i = 0; i < playerCount; i++) {
	    if ((playerFlags[i] & 4) != 0) {
		int location;
		byte team = (byte) (location = findPlayerLocation(i));
		byte slot = (byte) (location >> 8);
		byte pos = -1;
		writeShort((short) i);
		writeByte(team);
		writeByte(slot);
		new StringBuffer().append("playerID : ").append(i).append(" @ ").append(team).append(".")
		    .append(slot).toString();
		if (slot != -1 && team != -1) {
		    int slotBase = 18 + slot * 72;
		    for (int p = 0; p < teamData[team][slotBase + 19]; p++) {
			if ((short) ((teamData[team][slotBase + 24 + (p << 1)] & 0xff) << 8 |
				     teamData[team][slotBase + 24 + (p << 1) + 1] & 0xff) == i) {
			    new StringBuffer().append("position : ").append(p).toString();
			    pos = (byte) p;
			    break;
			}
		    }
		}
		writeByte(pos);
	    }
	}
	int statBase = 18 + userSlot * 72;
	for (int i = 0; i < teamData[userTeamId][statBase + 19]; i++) {
	    writeByte(playerStats[i][28]);
	    writeByte(playerStats[i][29]);
	    writeByte(playerStats[i][30]);
	    writeByte(playerStats[i][31]);
	    writeByte(playerStats[i][32]);
	    writeByte(playerStats[i][33]);
	}
	new StringBuffer().append("N (Your player stats): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	new StringBuffer().append("O (relegations/promotions): ").append(saveBlockCount).append(",")
	    .append(byteOffset).toString();
	// Each value passes through a byte cast before being written as a short, so 2 stays 2 while
	// 200 is stored as -56.
	for (int i = 0; i < 6; i++)
	    writeShort((byte) specialFlags[i]);
	new StringBuffer().append("P (special event): ").append(saveBlockCount).append(",").append(byteOffset)
	    .toString();
	new StringBuffer().append("(total ").append(saveBlockCount * 6144 + byteOffset).append(")").toString();
	// The last, partly filled buffer is handed over as well.
	ScreenManager2.saveNextChunk();
    }

    /**
     * Array length of each event type as built here: message 1 is 12, match 2 is 8, bid 3 is 9,
     * rebuild 5 is 6, and types 7, 8 and 10 are 3. Types without a length give -1, which the array
     * allocation in loadSaveGame cannot take.
     */
    private static byte getEventLength(short eventType)
    {
	switch (eventType) {
	    case 0:
		return -1;
	    case 1:
		return 12;
	    case 2:
		return 8;
	    case 3:
		return 9;
	    case 4:
		return 5;
	    case 5:
		return 6;
	    case 6:
		return 5;
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	    case 13:
		return 3;
	    default:
		return -1;
	}
    }

    private static short countQueuedEvents()
    {
	short count = 0;
	for (int i = 0; i < 1024; i++) {
	    if (eventQueue[i] != null)
		count++;
	}
	return count;
    }

    /**
     * During a match the user's own side is read through lineupOrder[0], so index is a displayed
     * position.
     */
    public static short getPlayerId(int teamId, int slot, int index)
    {
	int base = 18 + slot * 72 + 24;
	if (teamId == userTeamId && slot == userSlot && gameState == 1)
	    index = lineupOrder[0][index];
	return TimeUtil.readShortAt(teamData[teamId], base + (index << 1));
    }

    /**
     * Returns the displayed position of the id during a match, or the squad position otherwise.
     * Returns -1 when the id is not within the squad count.
     */
    public static int findPlayerPosition(int teamId, int slot, int playerId)
    {
	int base = 18 + slot * 72;
	if (teamId == userTeamId && slot == userSlot && gameState == 1) {
	    for (int p = 0; p < teamData[teamId][base + 19]; p++) {
		byte index = lineupOrder[0][p];
		if (TimeUtil.readShortAt(teamData[teamId], base + 24 + (index << 1)) == playerId)
		    return p;
	    }
	} else {
	    for (int p = 0; p < teamData[teamId][base + 19]; p++) {
		if (TimeUtil.readShortAt(teamData[teamId], base + 24 + (p << 1)) == playerId)
		    return p;
	    }
	}
	return -1;
    }

    /**
     * Bits 3 to 5, so 0x1A gives 3.
     */
    public static int getStatusCounter(int status)
    {
	return (status >> 3) & 0x7;
    }

    public static int getStatusDuration(int status)
    {
	return status >> 3 & 7;
    }

    public static int getDay(short date)
    {
	return date >> 10 & 0x1f;
    }

    public static int getMonth(short date)
    {
	return date >> 5 & 0x1f;
    }

    public static int getYear(short date)
    {
	return date & 0x1f;
    }

    // day in bits 10-14, month in bits 5-9, year in bits 0-4
    private static short packDate(int day, int month, int year)
    {
	// 25/7/11 packs to 25 * 1024 + 7 * 32 + 11 = 25835. The day stays below 32, so the result is
	// positive.
	return (short) ((day << 10) + (month << 5) + year);
    }

    public static int getLowByte(int value)
    {
	return value & 0xff;
    }

    public static int getHighByte(int value)
    {
	return value >> 8 & 0xff;
    }

    private static short getStartDate()
    {
	return packDate(25, 7, 11);
    }

    public static void markSpecialEvent()
    {
	specialFlags[3] |= 2;
    }

    /**
     * Picks contrasting kits. It tries home first with away first, home first with away second,
     * home second with away first, then both seconds. The first pair that differs and is not in
     * the same colour family wins. Failing all four, away gets the lowest index that contrasts
     * with the home first colour.
     */
    public static void selectKitColours()
    {
	byte homeTeam = (byte) matchSetup[6];
	byte homeSlot = (byte) matchSetup[3];
	byte awayTeam = (byte) matchSetup[7];
	byte awaySlot = (byte) matchSetup[4];
	byte homeColour1 = teamData[homeTeam][18 + homeSlot * 72 + 8];
	byte homeColour2 = teamData[homeTeam][18 + homeSlot * 72 + 13];
	byte awayColour1 = teamData[awayTeam][18 + awaySlot * 72 + 8];
	byte awayColour2 = teamData[awayTeam][18 + awaySlot * 72 + 13];
	if (homeColour1 != awayColour1 &&
	    !ScreenManager2.sameColourFamily(teamColours[homeColour1], teamColours[awayColour1])) {
	    homeColour = homeColour1;
	    awayColour = awayColour1;
	} else if (homeColour1 != awayColour2 &&
		   !ScreenManager2.sameColourFamily(teamColours[homeColour1], teamColours[awayColour2])) {
	    homeColour = homeColour1;
	    awayColour = awayColour2;
	} else if (homeColour2 != awayColour1 &&
		   !ScreenManager2.sameColourFamily(teamColours[homeColour2], teamColours[awayColour1])) {
	    homeColour = homeColour2;
	    awayColour = awayColour1;
	} else if (homeColour2 != awayColour2 &&
		   !ScreenManager2.sameColourFamily(teamColours[homeColour2], teamColours[awayColour2])) {
	    homeColour = homeColour2;
	    awayColour = awayColour2;
	} else {
	    homeColour = homeColour1;
	    int candidate;
	    for (candidate = 0;
		 homeColour == candidate || ScreenManager2.sameColourFamily(teamColours[homeColour1], teamColours[candidate]);
		 candidate++)
		;
	    awayColour = (byte) candidate;
	}
	ScreenManager2.loadMatchSprites(teamColours[homeColour], teamColours[awayColour]);
    }

    private static boolean isInTransferList(short playerId)
    {
	for (int i = 0; i < transferListSize; i++) {
	    if (playerId == transferList[i][0])
		return true;
	}
	return false;
    }

    /**
     * Returns the index used, or -1 when the list is full.
     */
    private static int addToTransferList(short playerId, short slotKey)
    {
	for (int i = 0; i < transferListSize; i++) {
	    if ((transferList[i][0] & 0xffff) == 65535) {
		transferList[i][0] = playerId;
		transferList[i][1] = slotKey;
		return i;
	    }
	}
	return -1;
    }

    /**
     * True when any of the 20 positions is empty, whatever the squad count says.
     */
    private static boolean isSquadSlotFree(short team, short slot)
    {
	int base = 18 + slot * 72 + 24;
	int idx = 0;
	while (idx < 20) {
	    if (((short) ((teamData[team][base] & 0xff) << 8 | teamData[team][base + 1] & 0xff) & 0xffff) == 65535)
		return true;
	    idx++;
	    base += 2;
	}
	return false;
    }
}
