package unnamed;

/**
 * The player database (records from /treedata.fmx, fixed tables from /misc.bin, nationality
 * names from /country_xx.bin) and the state the match engine shares with the screens. The live
 * match logic that moves the clock, the score and the events comes in a later change; until then
 * these members hold its state and do what their callers need around a match.
 */
public final class PlayerDatabase
{
	/** Bytes of one player record, in /treedata.fmx and at the start of every stats row */
	private static final int RECORD = 28;

	/** /treedata.fmx as read: a u16 count, then the records */
	private static byte[] tree;

	/** Changes the user made during play (addFlag), for the match logic */
	private static int changeFlags;

	/** Set to -1 (none) when the league data is loaded */
	public static int selectedTeam;

	/** Allocated with the league data; the match logic uses them */
	public static short[] teamNameIndex;
	public static short[] coachRecords;
	public static byte[][] rosterFlags;

	/**
	 * The match's events, 5 shorts each: type (0..4; 3 player on, 4 player off), the player id's
	 * high and low byte, side (0 = fixture side A) and minute. pendingCount events are held.
	 */
	public static short[] pendingSlots;
	public static int pendingCount;

	/**
	 * One row per user squad row: [0] match mark x 100 (600 at kick-off, -1 not playing), [1]
	 * rating for his place (-1 not yet computed), [2] fitness << 8, [5] a per-match count.
	 */
	public static short[][] matchRecords;

	/** Per side (0 = fixture side A) the ids holding the four set-piece roles for this match */
	public static short[][] teamRatings = new short[2][];

	/** The user's side in the match: 0 when the user's club is fixture side A (home), else 1 */
	public static int matchSide;

	/** Period of play: 0 first half, 1 second half, 2 and 3 the halves of extra time, 4 penalties */
	public static int gameMode;

	/** 0 while play is stopped at the end of a period; setMode(1) plays on */
	public static int dataFlags;

	/** Engine flag that, with play stopped, locks substitutions */
	public static boolean dataReady;

	/** Match clock: minute is the minute of play, extraTime the added time shown on top of it */
	public static int minute;
	public static int extraTime;

	/** Match state reset at every kick-off */
	public static int pendingOpponent;
	public static int kickOff;
	public static int homeGoals;
	public static int awayGoals;
	public static int penalties;

	/** Match screen: the ball's position in percent of the bar, and the side it belongs to */
	public static int scalePercent;
	public static int ourTeamList;

	/** Commentary: the side (0 = fixture side A) the current line is about */
	public static int currentSide;

	/** Commentary: the entry of the region's commentary file (LeagueManager.extraBytes) shown */
	public static int messageIndex;

	/** Match screen values: the commentary box's kind (0 normal) and a status value */
	public static int theme;
	public static int statusCode;

	/** Commentary: the words in a commentary line that stand for a player */
	public static int tokenCount;
	public static byte[][] tokens;

	/** Position code of each of the 20 squad places, per formation (from /misc.bin) */
	public static byte[][] skillIndex;

	/** Nationality names from /country_xx.bin; see indexOfCode */
	public static byte[] labelBytes;

	/** No match under way */
	public static void reset()
	{
		gameMode = 0;
		dataFlags = 0;
		dataReady = false;
		changeFlags = 0;
	}

	/** Drops the loaded player database before the league data is read again */
	public static void clearSlots()
	{
		tree = null;
	}

	/**
	 * Reads the player database and sizes LeagueManager.playerCount and playerFlags by it.
	 * /treedata.fmx, big-endian:
	 *   u16 n           number of players; the ids are 0..n-1
	 *   n x 28 bytes    the records in id order:
	 *                   [0..15] name, zero-padded (an initial may come first as "X.")
	 *                   [16..22] seven attributes, 0..99
	 *                   [23] 0
	 *                   [24] position code: 0 keeper, 1..3 defence, 4..7 midfield, 8..10 attack
	 *                   [25] nationality code: the entry in /country_xx.bin
	 *                   [26] age
	 *                   [27] value in units of 250,000, also the player's rating
	 */
	public static void loadTree(String name)
	{
		tree = ResourceLoader.loadBytes(name);
		LeagueManager.playerCount = TimeUtil.readShortAt(tree, 0);
		LeagueManager.playerFlags = new byte[LeagueManager.playerCount];
	}

	/**
	 * Reads the fixed tables and allocates the per-player rows of LeagueManager.
	 * /misc.bin, big-endian:
	 *   3 bytes         LeagueManager.salaryScale: sponsor money in millions for a club rated
	 *                   above 79, above 69, lower
	 *   3 bytes         LeagueManager.transferScale: prize money in millions, the same bands
	 *   12 bytes        LeagueManager.daysInMonth, January first
	 *   u8 r, r x s16   LeagueManager.skillPacks: the date of each league round,
	 *                   day << 10 | month << 5 | year (from 2000; 11 and 12 for the first
	 *                   season); at least 2n - 2 for the largest league of n clubs
	 *   u8 c, c x 3     LeagueManager.teamColours: R, G, B of each kit colour index (at most 64)
	 *   u8 p, p bytes   LeagueManager.skillTable: band 0..3 of each position code
	 *   u8 f, f x 20    skillIndex: position code of each squad place, for each formation
	 */
	public static void loadMisc(String name)
	{
		byte[] d = ResourceLoader.loadBytes(name);
		LeagueManager.salaryScale = slice(d, 0, 3);
		LeagueManager.transferScale = slice(d, 3, 3);
		LeagueManager.daysInMonth = slice(d, 6, 12);
		int at = 18;
		int n = d[at++] & 0xff;
		LeagueManager.skillPacks = new short[n];
		for (int i = 0; i < n; i++, at += 2)
			LeagueManager.skillPacks[i] = TimeUtil.readShortAt(d, at);
		n = d[at++] & 0xff;
		LeagueManager.teamColours = new int[n];
		for (int i = 0; i < n; i++, at += 3)
			LeagueManager.teamColours[i] = (d[at] & 0xff) << 16 | (d[at + 1] & 0xff) << 8 | d[at + 2] & 0xff;
		n = d[at++] & 0xff;
		LeagueManager.skillTable = slice(d, at, n);
		at += n;
		n = d[at++] & 0xff;
		skillIndex = new byte[n][];
		for (int i = 0; i < n; i++, at += 20)
			skillIndex[i] = slice(d, at, 20);
		// A stats row is a player record followed by the six runtime bytes 28..33.
		LeagueManager.playerStats = new byte[20][RECORD + 6];
		LeagueManager.tempStats = new byte[20][RECORD + 6];
		LeagueManager.playerBuffer = new byte[RECORD + 6];
		LeagueManager.candidateIds = new short[400];
		LeagueManager.managerInfo = new byte[20][20];
	}

	private static byte[] slice(byte[] d, int at, int n)
	{
		byte[] b = new byte[n];
		System.arraycopy(d, at, b, 0, n);
		return b;
	}

	/**
	 * Reads the nationality names of one region. /country_xx.bin: for each nationality code
	 * 0, 1, 2, ... in turn, a u8 length and then the name, one byte per character (ISO-8859-1).
	 */
	public static void loadCountry(String name)
	{
		labelBytes = ResourceLoader.loadBytes(name);
	}

	/** Where the name of nationality code starts in labelBytes: at its length byte */
	public static int indexOfCode(int code)
	{
		int at = 0;
		for (int i = 0; i < code; i++)
			at += 1 + (labelBytes[at] & 0xff);
		return at;
	}

	/**
	 * Puts the record of player id into buf and returns buf. A database record has no runtime
	 * values, so the bytes after it are zeroed.
	 */
	public static byte[] loadPlayer(int id, byte[] buf)
	{
		System.arraycopy(tree, 2 + id * RECORD, buf, 0, RECORD);
		for (int i = RECORD; i < buf.length; i++)
			buf[i] = 0;
		return buf;
	}

	/**
	 * Copies the records of the 20 squad places of the club into stats[place][0..27]; an empty
	 * place (id 0xFFFF) gets a zeroed record. The runtime bytes from 28 on are left alone.
	 */
	public static void setupMatch(byte[][] stats, byte[][] teams, int league, int club)
	{
		int at = 18 + club * 72 + 24;
		for (int i = 0; i < 20; i++, at += 2) {
			short id = TimeUtil.readShortAt(teams[league], at);
			if (id == -1) {
				for (int b = 0; b < RECORD; b++)
					stats[i][b] = 0;
			} else
				System.arraycopy(tree, 2 + id * RECORD, stats[i], 0, RECORD);
		}
	}

	/** A new array of the club's four set-piece role ids (club record bytes 64..71) */
	public static short[] teamRating(int league, int club)
	{
		short[] ids = new short[4];
		for (int k = 0; k < 4; k++)
			ids[k] = TimeUtil.readShortAt(LeagueManager.teamData[league], 18 + club * 72 + 64 + (k << 1));
		return ids;
	}

	/**
	 * The player's rating in band 0 (keeper) .. 3 (attack): the attribute, or the mean of the
	 * three attributes, that band is judged by, as the squad screens show it; 0 in other bands.
	 */
	public static int computeRating(byte[] player, int band)
	{
		switch (band) {
		case 0:
			return player[20];
		case 1:
			return (player[19] + player[22] + player[17]) / 3;
		case 2:
			return (player[18] + player[20] + player[21]) / 3;
		case 3:
			return (player[16] + player[22] + player[17]) / 3;
		}
		return 0;
	}

	/** The stats rows of a match side (0 = fixture side A): the user's or the opponent's */
	public static byte[][] rowsFor(int side)
	{
		return side == matchSide ? LeagueManager.playerStats : LeagueManager.tempStats;
	}

	/** Sets the engine's run state (dataFlags); 1 starts or resumes play */
	public static void setMode(int mode)
	{
		dataFlags = mode;
	}

	/**
	 * Called every frame while the match screen shows with the match menu closed
	 * (LeagueManager.updateTick, state 1). The live match logic goes here (later change).
	 */
	public static void endMatch()
	{
	}

	/** Adds an event to the match's event list (pendingSlots) */
	public static void updateRecord(int type, int id, int side, int time)
	{
		int at = pendingCount * 5;
		pendingSlots[at] = (short) type;
		pendingSlots[at + 1] = (short) (id >> 8 & 0xff);
		pendingSlots[at + 2] = (short) (id & 0xff);
		pendingSlots[at + 3] = (short) side;
		pendingSlots[at + 4] = (short) time;
		pendingCount++;
	}

	/** Records a change made during play: 64 substitution, 131072 tactics, 262144 formation */
	public static void addFlag(int flag)
	{
		changeFlags |= flag;
	}

	/**
	 * The row (0..19) in a side's list of the player a commentary token stands for; variant is
	 * the side's player the caller passes. Which player each token names is the match logic's.
	 */
	public static int tokenGlyph(int token, int side, int variant)
	{
		return variant;
	}
}
