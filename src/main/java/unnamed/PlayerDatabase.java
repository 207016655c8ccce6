package unnamed;

/**
 * The player database (records from /treedata.fmx, fixed tables from /misc.bin, nationality
 * names from /country_xx.bin) and the match engine: it plays the match LeagueManager.setGameState(1)
 * kicks off, minute by minute, from the players' and the clubs' ratings, and holds the state the
 * match screens show.
 */
public final class PlayerDatabase
{
	/** Bytes of one player record, in /treedata.fmx and at the start of every stats row */
	private static final int RECORD = 28;

	/** /treedata.fmx as read: a u16 count, then the records */
	private static byte[] tree;

	/** Changes the user made during play (noteChange); the engine's next minute mentions them */
	private static int changeFlags;

	/** Minute of play at which each period ends: the two halves, then the halves of extra time */
	private static final byte[] PERIOD_END = { 45, 90, 105, 120 };

	/** Milliseconds of GameController.frameTime a minute of play takes */
	private static final int MINUTE_MS = 250;

	/** Frame time of the engine's last step, the minutes added to this period, its end reached */
	private static long lastStep;
	private static int addedTime;
	private static boolean periodOver;

	/** Set to -1 (none) when the league data is loaded */
	public static int selectedTeam;

	/** Allocated with the league data; the match logic uses them */
	public static short[] teamNameIndex;
	public static short[] coachRecords;
	public static byte[][] rosterFlags;

	/**
	 * The match's events, 5 shorts each: type (0 goal, 1 booking, 2 sending off, 3 player off,
	 * 4 player on: step 91 records a substitution so), the player id's high and low byte, side
	 * (0 = fixture side A) and minute.
	 * eventCount events are held, at most 20.
	 */
	public static short[] matchEvents;
	public static int eventCount;

	/**
	 * One row per user squad row: [0] match mark x 100 (600 at kick-off, -1 not playing), [1]
	 * rating for his place (-1 not yet computed), [2] fitness << 8, [3] 1 + the matches a player
	 * hurt in this match will miss, [5] goals in this match.
	 */
	public static short[][] matchRecords;

	/** Per side (0 = fixture side A) the ids holding the four set-piece roles for this match */
	public static short[][] setPieceRoles = new short[2][];

	/** The user's side in the match: 0 when the user's club is fixture side A (home), else 1 */
	public static int matchSide;

	/** Period of play: 0 first half, 1 second half, 2 and 3 the halves of extra time, 4 shootoutKicks */
	public static int period;

	/** 0 while play is stopped at the end of a period, 1 when setMode(1) asks to play on, 2 playing */
	public static int playState;

	/** Set while play is stopped at the end of a second half or of the shoot-out: no substitutions */
	public static boolean dataReady;

	/** Match clock: minute of play up to the period's end, then the minutes added (shown on top) */
	public static int minute;
	public static int extraTime;

	/**
	 * Reset at every kick-off. penaltySide: the side given a penalty, taken at the engine's
	 * next step (-1 none); shootoutGoalsA, shootoutGoalsB, shootoutKicks: the shoot-out's goals and kicks.
	 */
	public static int penaltySide;
	public static int kickOff;
	public static int shootoutGoalsA;
	public static int shootoutGoalsB;
	public static int shootoutKicks;

	/** Match screen: the ball's position in percent of the bar, and the side it belongs to */
	public static int ballPosition;
	public static int ballSide;

	/** Commentary: the side (0 = fixture side A) the current line is about */
	public static int currentSide;

	/**
	 * Commentary: the entry of the region's commentary file (LeagueManager.extraBytes) shown.
	 * Entries: 0 kick-off, 1 goal, 2 shot saved, 3 shot wide, 4 foul, 5 booking, 6 sending off,
	 * 7 corner, 8 player hurt, 9 player on, 10 offside, 11 penalty, 12 half time, 13 second half,
	 * 14 extra time, 15 penalty shoot-out, 16 full time. The line is about side currentSide's
	 * player at place LeagueManager.firstSideVariant (side 0) or secondSideVariant (side 1).
	 */
	public static int commentaryEntry;

	/** Match screen values: the commentary box's kind (0 normal, 1 a goal) and a status value */
	public static int commentaryKind;
	public static int statusCode;

	/**
	 * Commentary: the words in a commentary line (/export_xx.fmx) that stand for a player: the one
	 * the line is about, and a side's keeper
	 */
	public static byte[][] tokens = { "PLAYER".getBytes(), "KEEPER".getBytes() };
	public static int tokenCount = 2;

	/** Position code of each of the 20 squad places, per formation (from /misc.bin) */
	public static byte[][] placePositions;

	/** Nationality names from /country_xx.bin; see indexOfCode */
	public static byte[] countryNames;

	/** No match under way */
	public static void reset()
	{
		period = 0;
		playState = 0;
		dataReady = false;
		changeFlags = 0;
	}

	/** Drops the loaded player database before the league data is read again */
	public static void clearTree()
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
		// The ids 0..playerCount-1 index both the records and playerFlags.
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
	 *   u8 r, r x s16   LeagueManager.roundDates: the date of each league round,
	 *                   day << 10 | month << 5 | year (from 2000; 11 and 12 for the first
	 *                   season); at least 2n - 2 for the largest league of n clubs
	 *   u8 c, c x 3     LeagueManager.teamColours: R, G, B of each kit colour index (at most 64)
	 *   u8 p, p bytes   LeagueManager.skillTable: band 0..3 of each position code
	 *   u8 f, f x 20    placePositions: position code of each squad place, for each formation
	 *   10 bytes        ScreenManager2.ordinalSuffixes: ordinal suffix (text id 336 + n) of each last digit
	 */
	public static void loadMisc(String name)
	{
		byte[] d = ResourceLoader.loadBytes(name);
		LeagueManager.salaryScale = slice(d, 0, 3);
		LeagueManager.transferScale = slice(d, 3, 3);
		LeagueManager.daysInMonth = slice(d, 6, 12);
		// The three fixed tables take 3 + 3 + 12 = 18 bytes.
		int at = 18;
		int n = d[at++] & 0xff;
		LeagueManager.roundDates = new short[n];
		for (int i = 0; i < n; i++, at += 2)
			LeagueManager.roundDates[i] = TimeUtil.readShortAt(d, at);
		n = d[at++] & 0xff;
		LeagueManager.teamColours = new int[n];
		for (int i = 0; i < n; i++, at += 3)
			LeagueManager.teamColours[i] = (d[at] & 0xff) << 16 | (d[at + 1] & 0xff) << 8 | d[at + 2] & 0xff;
		n = d[at++] & 0xff;
		LeagueManager.skillTable = slice(d, at, n);
		at += n;
		n = d[at++] & 0xff;
		placePositions = new byte[n][];
		for (int i = 0; i < n; i++, at += 20)
			placePositions[i] = slice(d, at, 20);
		// The ten suffix bytes follow the last formation directly.
		ScreenManager2.ordinalSuffixes = slice(d, at, 10);
		// A stats row is a player record followed by the six runtime bytes 28..33.
		LeagueManager.playerStats = new byte[20][RECORD + 6];
		LeagueManager.tempStats = new byte[20][RECORD + 6];
		LeagueManager.playerBuffer = new byte[RECORD + 6];
		LeagueManager.candidateIds = new short[400];
		LeagueManager.searchPage = new byte[20][20];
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
		countryNames = ResourceLoader.loadBytes(name);
	}

	/** Where the name of nationality code starts in countryNames: at its length byte */
	public static int indexOfCode(int code)
	{
		int at = 0;
		for (int i = 0; i < code; i++)
			at += 1 + (countryNames[at] & 0xff);
		return at;
	}

	/**
	 * Puts the record of player id into buf and returns buf. A database record has no runtime
	 * values, so the bytes after it are zeroed.
	 */
	public static byte[] loadPlayer(int id, byte[] buf)
	{
		// The u16 count comes first, so id 3 starts at 2 + 3 * 28 = 86.
		System.arraycopy(tree, 2 + id * RECORD, buf, 0, RECORD);
		for (int i = RECORD; i < buf.length; i++)
			buf[i] = 0;
		return buf;
	}

	/**
	 * Copies the records of the 20 squad places of the club into stats[place][0..27]; an empty
	 * place (id 0xFFFF) gets a zeroed record. The runtime bytes from 28 on are left alone.
	 */
	public static void copySquadRecords(byte[][] stats, byte[][] teams, int league, int club)
	{
		// League data has an 18-byte header, then 72 bytes per club, and the squad ids sit at
		// record bytes 24..63. Club 2's squad starts at 18 + 144 + 24 = 186.
		int at = 18 + club * 72 + 24;
		for (int i = 0; i < 20; i++, at += 2) {
			short id = TimeUtil.readShortAt(teams[league], at);
			// 0xFFFF read as a signed short is -1.
			if (id == -1) {
				for (int b = 0; b < RECORD; b++)
					stats[i][b] = 0;
			} else
				System.arraycopy(tree, 2 + id * RECORD, stats[i], 0, RECORD);
		}
	}

	/** A new array of the club's four set-piece role ids (club record bytes 64..71) */
	public static short[] readSetPieceRoles(int league, int club)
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
			// Attributes are 0..99, so the sum fits, and the division truncates: (70 + 71 + 72) /
			// 3 = 71.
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

	/** Sets the engine's run state (playState); 1 starts or resumes play */
	public static void setMode(int mode)
	{
		playState = mode;
	}

	/**
	 * The engine's step, called every frame while the match screen shows with the match menu
	 * closed (LeagueManager.updateTick, state 1). Every MINUTE_MS it plays a minute of the period
	 * (period), then the minutes added (extraTime), then stops play (playState 0) until
	 * setMode(1) starts the next period; in period 4 a step is half a penalty kick, until the
	 * shoot-out is decided. A league match gives the round's other fixtures their half-time and
	 * full-time scores.
	 */
	public static void playStep()
	{
		// At 250 ms a minute, the 90 minutes of a match take about 22.5 seconds plus added time.
		if (playState == 0 || TimeUtil.elapsedSince(GameController.frameTime, lastStep) < MINUTE_MS)
			return;
		lastStep = GameController.frameTime;
		// A step that starts play plays no minute itself.
		if (playState == 1) {
			playState = 2;
			dataReady = false;
			// Only the first kick-off clears the hurt and goal columns. The first half gets 1..3
			// added minutes and each later period 1..4.
			if (minute == 0 && period == 0) {
				for (int i = 0; i < 20; i++)
					matchRecords[i][3] = matchRecords[i][5] = 0;
				changeFlags = 0;
				// The names the commentary's player words stand for (pool-1 cells)
				ScreenManager2.addPlayerNames(rowsFor(0), rowsFor(1), 1);
				periodOver = false;
				addedTime = 1 + RandomSource.nextBounded(3);
				say(0, 0, 10, 0);
			} else if (periodOver) {
				periodOver = false;
				extraTime = 0;
				addedTime = 1 + RandomSource.nextBounded(4);
				period++;
				// After the increment: period 2 opens extra time, period 4 the shoot-out, and any
				// other period the second half.
				say(period == 2 ? 14 : period == 4 ? 15 : 13, 0, 10, 0);
			}
			return;
		}
		// A penalty given in a minute is taken at the next step, and nothing else happens in that
		// step.
		if (penaltySide >= 0) {
			// The penalty given the step before, or the shoot-out's kick, by the player named
			int s = penaltySide;
			shoot(s, s == 0 ? LeagueManager.firstSideVariant : LeagueManager.secondSideVariant, 6);
			// Five kicks each while one side can still catch up, then a kick each until one misses.
			if (period == 4 && (shootoutKicks < 10 ? shootoutGoalsA + 5 - (shootoutKicks + 1 >> 1) < shootoutGoalsB
					|| shootoutGoalsB + 5 - (shootoutKicks >> 1) < shootoutGoalsA : (shootoutKicks & 1) == 0 && shootoutGoalsA != shootoutGoalsB)) {
				playState = 0;
				dataReady = true;
				say(16, 0, 0, 0);
			}
			return;
		}
		if (period == 4) {
			// Side A kicks on even counts, side B on odd ones.
			penaltySide = shootoutKicks & 1;
			// The kicker's place runs 10, 9, .. 1 per pair of kicks, then starts again at 10: kick
			// 20 is place 10 again.
			say(11, penaltySide, 10 - (shootoutKicks >> 1) % 10, 0);
			return;
		}
		// minute is not reset between periods; the second half runs on from 45 to 90. extraTime is
		// cleared when the next period starts.
		if (minute < PERIOD_END[period])
			minute++;
		else if (extraTime < addedTime)
			extraTime++;
		else {
			playState = 0;
			periodOver = true;
			// Only the ends of periods 1 and 3 (full time and the end of extra time) block
			// substitutions.
			dataReady = (period & 1) != 0;
			// The round's other fixtures get their scores once at half time and once at full time,
			// never in extra time.
			if (LeagueManager.matchType == 1 && period < 2)
				LeagueManager.rollFixtureOutcomes(LeagueManager.userTeamId, period == 1);
			// A player hurt in the match (matchRecords [3]) misses [3] - 1 matches: status kind 1,
			// which setGameState(6) at once counts down by one.
			for (int row = 0; dataReady && row < 20; row++)
				if (matchRecords[row][3] > 0 && LeagueManager.playerStats[row][31] == 0)
					LeagueManager.playerStats[row][31] = (byte) (1 | matchRecords[row][3] << 3);
			say(dataReady ? 16 : 12, 0, 0, 0);
			return;
		}
		// The match screen's clock
		ScreenManager2.flags[7] = minute + extraTime;
		// Only a noted substitution scans the events, newest first, for the last player on.
		// changeFlags is cleared, so this happens once per change.
		int at = (changeFlags & 64) != 0 ? eventCount * 5 : 0;
		changeFlags = 0;
		while ((at -= 5) >= 0)
			if (matchEvents[at] == 4) {
				// After a substitution the last player on, in his place, is the minute's line.
				say(9, matchSide, LeagueManager.findPlayerPosition(LeagueManager.userTeamId, LeagueManager.userSlot,
						(matchEvents[at + 1] & 0xff) << 8 | matchEvents[at + 2] & 0xff), 0);
				return;
			}
		playMinute();
	}

	/** Plays a minute: who has the ball and where, then perhaps a shot, a corner or a foul */
	private static void playMinute()
	{
		byte[] st = LeagueManager.teamScores;
		int[] a = strength(0);
		int[] b = strength(1);
		// The home side's midfield counts a tenth more.
		int s = RandomSource.nextBounded(a[0] * 11 / 10 + b[0] + 1) < a[0] * 11 / 10 ? 0 : 1;
		int o = s ^ 1;
		// Attack against the other side's defence in percent, e.g. 60 / (60 + 40 + 1) = 59.
		int push = 100 * (s == 0 ? a : b)[1] / ((s == 0 ? a : b)[1] + (s == 0 ? b : a)[2] + 1);
		int r = RandomSource.nextBounded(100);
		// Zone 2 is the third in front of the other side's goal.
		int zone = r < push * 3 / 4 ? 2 : r < push * 3 / 4 + 40 ? 1 : 0;
		// pos runs 0..100 from the side's own end, mirrored for side B so the bar reads the same
		// way for both.
		int pos = zone * 33 + RandomSource.nextBounded(34);
		ballPosition = s == 0 ? pos : 100 - pos;
		ballSide = s;
		// ballPosition / 34 is the third 0..2, so counters 12..17 hold possession per third and
		// side.
		st[12 + 2 * (ballPosition / 34) + s]++;
		for (int place = 0; place < 11; place++) {
			short[] m = matchRecords[row(matchSide, place)];
			// Fitness is stored << 8, so a drop of 48..95 is about 0.2..0.4 of a point a minute,
			// never below 0. The other side's byte 28 drops by 1 one minute in four.
			m[2] = (short) TimeUtil.max(m[2] - 48 - RandomSource.nextBounded(48), 0);
			byte[] t = rowsFor(matchSide ^ 1)[row(matchSide ^ 1, place)];
			if (t[28] > 0 && RandomSource.nextBounded(4) == 0)
				t[28]--;
		}
		r = RandomSource.nextBounded(100);
		// In zone 2, r 0..49 is a shot, 50..59 offside, 60..69 a corner and 70 a penalty.
		// Elsewhere r < 30 is a foul; r 99 is a hurt player one time in four.
		if (zone == 2 && r < 50) {
			int p = pick(s, 3);
			st[2 + s]++;
			// On target push + 10 percent of the time, else the shot goes wide.
			if (RandomSource.nextBounded(100) < push + 10)
				shoot(s, p, 1);
			else
				say(3, s, p, 0);
		} else if (zone == 2 && r < 60) {
			st[18 + s]++;
			say(10, s, pick(s, 3), 0);
		} else if (zone == 2 && r < 70) {
			st[6 + s]++;
			say(7, s, taker(s, 3), 0);
		} else if (zone == 2 && r == 70) {
			// A foul in the area: the penalty is taken the next minute.
			st[8 + o]++;
			penaltySide = s;
			say(11, s, taker(s, 1), 0);
		} else if (zone < 2 && r < 30) {
			st[8 + o]++;
			int p = pick(o, 2);
			// One foul in eight or so (12%) is a card.
			if (RandomSource.nextBounded(100) < 12)
				card(o, p);
			else
				say(4, o, p, pick(s, 3));
		} else if (r == 99 && RandomSource.nextBounded(4) == 0) {
			int p = pick(s, 2);
			int row = row(s, p);
			// Hurt: the user's player is out for 1..3 matches after this one.
			if (s == matchSide) {
				// 2..4 here means out for 1..3 matches, and fitness is capped at 20 << 8.
				matchRecords[row][3] = (short) (2 + RandomSource.nextBounded(3));
				matchRecords[row][2] = (short) TimeUtil.min(matchRecords[row][2], 20 << 8);
			} else
				rowsFor(s)[row][28] = (byte) TimeUtil.min(rowsFor(s)[row][28], 20);
			say(8, s, p, 0);
		}
	}

	/**
	 * A shot on target by the player at place of side, a penalty with weight 6: against a keeper
	 * rated alike it goes in weight times in weight + 2. Shoot-out goals count only in
	 * shootoutGoalsA/shootoutGoalsB.
	 */
	private static void shoot(int side, int place, int weight)
	{
		int o = side ^ 1;
		int row = row(side, place);
		// Striker and keeper both rated 70: 420 against 140, so the shot goes in 420 times in 561,
		// about 75%.
		int shot = weight * computeRating(rowsFor(side)[row], 3);
		boolean in = RandomSource.nextBounded(shot + 2 * computeRating(rowsFor(o)[row(o, 0)], 0) + 1) < shot;
		// Cleared before anything else so the next step plays on, even when the shot misses.
		penaltySide = -1;
		say(in ? 1 : 2, side, place, 0);
		if (period == 4) {
			shootoutKicks++;
			if (in && side == 0)
				shootoutGoalsA++;
			else if (in)
				shootoutGoalsB++;
			return;
		}
		LeagueManager.teamScores[4 + side]++;
		// A penalty was not counted as a shot in playMinute, so it is counted here.
		if (weight > 1)
			LeagueManager.teamScores[2 + side]++;
		if (!in) {
			// Marks are x 100, so a save gives the keeper +0.1.
			mark(o, row(o, 0), 10);
			return;
		}
		LeagueManager.teamScores[side]++;
		addEvent(0, playerId(side, place), side, minute + extraTime);
		if (side == matchSide)
			matchRecords[row][5]++;
		// The scorer gains 1.0 and his side 0.1 each; the other side loses 0.1, and its keeper
		// 0.5.
		mark(side, row, 100);
		for (int q = 0; q < 11; q++) {
			mark(side, row(side, q), 10);
			mark(o, row(o, q), q == 0 ? -50 : -10);
		}
	}

	/** A booking for the player at place of side; a second one, or one in forty, sends him off */
	private static void card(int side, int place)
	{
		int row = row(side, place);
		byte[] p = rowsFor(side)[row];
		// Runtime byte 30: bit 0 booked, bit 1 sent off for a second booking, bit 2 sent off.
		if ((p[30] & 1) != 0)
			p[30] |= 6;
		else if (RandomSource.nextBounded(40) == 0)
			p[30] |= 4;
		else
			p[30] |= 1;
		// A straight sending off alone is not counted as a booking; a second booking is.
		if ((p[30] & 6) != 4)
			LeagueManager.teamScores[10 + side]++;
		int kind = (p[30] & 4) != 0 ? 2 : 1;
		addEvent(kind, playerId(side, place), side, minute + extraTime);
		// -0.5 for a booking, -2.0 for a sending off.
		mark(side, row, kind == 1 ? -50 : -200);
		say(4 + kind, side, place, 0);
	}

	/**
	 * A side's strength from its players on the pitch: [0] midfield, [1] attack, [2] defence. Each
	 * counts his rating for his place and the club's rating, less for lost fitness; the user's
	 * tactic (tacticOne: 0 defend, 1 balanced, 2 attack) moves a tenth between attack and defence.
	 */
	private static int[] strength(int side)
	{
		int[] s = new int[3];
		byte[] c = club(side);
		int at = record(side);
		for (int place = 0; place < 11; place++) {
			int row = row(side, place);
			int band = LeagueManager.getSkillBand(c[at + 20], place);
			byte[] p = rowsFor(side)[row];
			if ((p[30] & 4) != 0)
				continue;
			// Rating 70 and club rating 80 at fitness 100 give 150 * 200 / 400 = 75.
			int r = (computeRating(p, band) + c[at + 21]) * (100 + (side == matchSide ? matchRecords[row][2] >> 8 : p[28])) / 400;
			// A midfielder counts fully in midfield and half in attack; a keeper counts double in
			// defence.
			if (band == 2) {
				s[0] += r;
				s[1] += r >> 1;
			} else
				s[band == 3 ? 1 : 2] += band == 0 ? r << 1 : r;
		}
		if (side == matchSide) {
			// tacticOne - 1 is -1..1: attacking turns attack 100 into 110 and defence 100 into 90.
			int t = LeagueManager.tacticOne - 1;
			s[1] += s[1] * t / 10;
			s[2] -= s[2] * t / 10;
		}
		return s;
	}

	/** A place 1..10 of a side's players still on the pitch, mostly one in band (1 defence .. 3 attack) */
	private static int pick(int side, int band)
	{
		int place = 10;
		// After 30 tries the last place drawn stands, even if that player was sent off.
		for (int i = 0; i < 30; i++) {
			place = 1 + RandomSource.nextBounded(10);
			if ((rowsFor(side)[row(side, place)][30] & 4) == 0
					&& (LeagueManager.getSkillBand(club(side)[record(side) + 20], place) == band || RandomSource.nextBounded(3) == 0))
				break;
		}
		return place;
	}

	/** The place of the side's holder of role k (setPieceRoles: 1 shootoutKicks, 3 corners) if he is on the pitch */
	private static int taker(int side, int k)
	{
		// Place 0, the keeper, is never chosen; with no holder on the pitch an attacker is picked.
		for (int place = 1; place < 11; place++)
			if (playerId(side, place) == setPieceRoles[side][k] && (rowsFor(side)[row(side, place)][30] & 4) == 0)
				return place;
		return pick(side, 3);
	}

	/** Moves the match mark of the user's player in stats row row by delta, within 1.0..10.0 */
	private static void mark(int side, int row, int delta)
	{
		if (side == matchSide && matchRecords[row][0] > 0)
			matchRecords[row][0] = (short) TimeUtil.min(TimeUtil.max(matchRecords[row][0] + delta, 100), 1000);
	}

	/** The stats row of the player at place (0..10 on the pitch) of a side */
	private static int row(int side, int place)
	{
		return LeagueManager.lineupOrder[side == matchSide ? 0 : 1][place];
	}

	/** The id of the player at place of a side */
	private static short playerId(int side, int place)
	{
		return LeagueManager.getPlayerId(side == 0 ? LeagueManager.fixtureTeamA : LeagueManager.fixtureTeamB,
				side == 0 ? LeagueManager.fixtureSlotA : LeagueManager.fixtureSlotB, place);
	}

	/** The league data holding a side's club record, which starts at record(side) */
	private static byte[] club(int side)
	{
		return LeagueManager.teamData[side == 0 ? LeagueManager.fixtureTeamA : LeagueManager.fixtureTeamB];
	}

	private static int record(int side)
	{
		return 18 + 72 * (side == 0 ? LeagueManager.fixtureSlotA : LeagueManager.fixtureSlotB);
	}

	/**
	 * Shows commentary entry msg (see commentaryEntry) about the player at place of side; other is
	 * the place of the other side's player the line names.
	 */
	private static void say(int msg, int side, int place, int other)
	{
		commentaryEntry = msg;
		currentSide = side;
		commentaryKind = msg == 1 ? 1 : 0;
		// firstSideVariant always holds side A's player and secondSideVariant side B's.
		LeagueManager.firstSideVariant = (byte) (side == 0 ? place : other);
		LeagueManager.secondSideVariant = (byte) (side == 0 ? other : place);
		// The period the match screen shows, as its entry sets it (5 half time, 6 full time)
		ScreenManager2.flags[6] = playState != 0 ? period : period == 0 || period == 2 ? 5 : 6;
		// Rebuilds the match screen's panel, and with it the commentary line.
		ScreenManager2.refreshDateDisplay();
	}

	/** Adds an event to the match's event list (matchEvents), unless it is full */
	public static void addEvent(int type, int id, int side, int time)
	{
		// Once matchEvents.length / 5 events are held, later ones are dropped.
		if (eventCount * 5 >= matchEvents.length)
			return;
		int at = eventCount * 5;
		matchEvents[at] = (short) type;
		// The id is split into two bytes, read back as high << 8 | low, so ids up to 65535 fit.
		matchEvents[at + 1] = (short) (id >> 8 & 0xff);
		matchEvents[at + 2] = (short) (id & 0xff);
		matchEvents[at + 3] = (short) side;
		matchEvents[at + 4] = (short) time;
		eventCount++;
	}

	/** Records a change made during play: 64 substitution, 131072 tactics, 262144 formation */
	public static void noteChange(int flag)
	{
		changeFlags |= flag;
	}

	/**
	 * The row (0..19) in a side's list of the player a commentary token stands for: the keeper,
	 * or the side's player in the current line (variant, LeagueManager.firstSideVariant or
	 * secondSideVariant).
	 */
	public static int tokenRow(int token, int side, int variant)
	{
		// Token 1 (the keeper) is always row 0.
		return token == 1 ? 0 : variant;
	}
}
