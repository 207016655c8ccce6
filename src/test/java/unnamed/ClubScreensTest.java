package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.go;
import static unnamed.Phone.press;
import static unnamed.Phone.select;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The club's screens of /menu01.bin as a player goes through them from the hub with the phone's
 * keys, on a new career at the first club. The tests share one running game and run in name
 * order; the last one plays on to the first match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClubScreensTest
{
	private static final String LM = "unnamed.LeagueManager", SM = "unnamed.ScreenManager2";
	/**
	 * Negative game-key codes. ZERO is the character code of '0'.
	 */
	private static final int DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7, ZERO = '0';
	/** Squad positions swapped in the squad test */
	private static final int A = 0, B = 12;
	private static short inA;

	/** First start (English, sound off), Play, the picker's first club: the hub. */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.hub();
	}

	/** Byte i of the user's club record. */
	private static byte club(int i) throws Exception
	{
		// A club record is 72 bytes, starting at byte 18 of its league's data.
		return ((byte[][]) Phone.get(LM, "teamData"))[Phone.getInt(LM, "userTeamId")][18 + 72 * Phone.getInt(LM, "userSlot") + i];
	}

	/** A static method of the running game (Phone.call). */
	private static Object call(String cls, String method, Object... args) throws Exception
	{
		// Exceptions and Errors pass through as they are. Any other Throwable is wrapped, so
		// callers only need to declare Exception.
		try {
			return Phone.call(cls, method, args);
		} catch (Exception | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

	private static short id(int place) throws Exception
	{
		return (Short) call(LM, "getPlayerId", Phone.getInt(LM, "userTeamId"), Phone.getInt(LM, "userSlot"), place);
	}

	/** The name of a club of the user's league (record bytes 0..7, zero-ended). */
	private static String clubName(int slot) throws Exception
	{
		byte[] t = ((byte[][]) Phone.get(LM, "teamData"))[Phone.getInt(LM, "userTeamId")];
		int n = 0;
		// Names hold up to 8 bytes and have no zero when all 8 are used.
		while (n < 8 && t[18 + 72 * slot + n] != 0)
			n++;
		return new String(t, 18 + 72 * slot, n, "ISO-8859-1");
	}

	/** The name in the record of a player. */
	private static String name(short id) throws Exception
	{
		// A player record is 34 bytes, with the name in its first 16.
		byte[] r = (byte[]) call("unnamed.PlayerDatabase", "loadPlayer", (int) id, new byte[34]);
		int n = 0;
		while (n < 16 && r[n] != 0)
			n++;
		return new String(r, 0, n, "ISO-8859-1");
	}

	/** Inbox: the newest message unread; opened, it shows its text and is read; back, back: the hub. */
	@Test
	public void a_inbox() throws Exception
	{
		select(1);
		go(FIRE, 6);
		assertEquals(1, Phone.flag(0)); // the selected row's mark: unread
		go(FIRE, 7);
		// The opened message's text is one of the cells 33-35 or 39.
		assertTrue(Phone.flag(12) == 39 || Phone.flag(12) >= 33 && Phone.flag(12) <= 35);
		go(BACK, 6);
		assertEquals(0, Phone.flag(0)); // read
		go(BACK, 5);
	}

	/**
	 * Squad: two players swapped (select, down, select); view 3, the first row's roles, captain;
	 * key 0 his profile. Back to the hub and in again: the swap and the role are kept.
	 */
	@Test
	public void b_squad() throws Exception
	{
		select(2);
		go(FIRE, 26);
		short a = id(A), b = id(B);
		// The first FIRE only marks place A. The swap happens on the second FIRE, at B.
		press(FIRE, () -> Phone.getInt(SM, "activeIndex") == A);
		select(B);
		press(FIRE, () -> id(A) == b);
		assertEquals(a, id(B));
		// Kept for g_nextMatch, which checks that this player starts and is captain.
		inA = b;
		for (int v = 1; v <= 3; v++) {
			// Copied into a final local for the lambda. Each RIGHT advances flag 16 by one view.
			int view = v;
			press(RIGHT, () -> Phone.flag(16) == view);
		}
		select(A);
		go(FIRE, 11);
		press(FIRE, () -> Phone.flag(57) == 1); // captain
		go(BACK, 26);
		assertEquals(1, Phone.flag(171)); // the first row's captain mark
		go(ZERO, 10);
		assertEquals(name(b), Phone.cell(Phone.flag(3)));
		go(BACK, 26);
		go(BACK, 5);
		select(2);
		go(FIRE, 26);
		assertEquals(b, id(A));
		// The captain's id is stored big-endian in club record bytes 64-65.
		assertEquals(b, (short) ((club(64) & 0xff) << 8 | club(65) & 0xff));
		go(BACK, 5);
	}

	/** The hub's Tactics (24): the next formation and style; leaving keeps them in the club record and counters[4], [5]. */
	@Test
	public void c_tactics() throws Exception
	{
		int formation = club(20), style = Phone.getInt(LM, "tacticOne");
		select(3);
		go(FIRE, 24);
		// Formations wrap modulo 6 and styles modulo 3.
		press(RIGHT, () -> Phone.flag(16) == (formation + 1) % 6);
		press(DOWN, () -> Phone.getInt(SM, "focusIndex") == 1);
		press(RIGHT, () -> Phone.flag(17) == (style + 1) % 3);
		go(BACK, 5);
		int[] counters = (int[]) Phone.get(SM, "counters");
		assertEquals((formation + 1) % 6, club(20));
		assertEquals((formation + 1) % 6, counters[4]);
		assertEquals((style + 1) % 3, Phone.getInt(LM, "tacticOne"));
		assertEquals((style + 1) % 3, counters[5]);
		select(3);
		go(FIRE, 24);
		assertEquals((formation + 1) % 6, Phone.flag(16));
		go(BACK, 5);
	}

	/**
	 * Finances: the season's money in and out, grouped in thousands; the balance is what is left,
	 * shown without its sign in the warning colour when it is negative.
	 */
	@Test
	public void d_finances() throws Exception
	{
		String[] fields = { "sponsorIncome", "gateIncome", "prizeIncome", "transferIncome", "wagesPaid", "costsPaid" };
		// 30,000,000 + 1,234,567 + 0 + 250,000 - 40,000,000 - 5,000,000 = -13,515,433. The balance
		// is shown as "13,515,433" in cell 30, followed by the five figures in cells 31-35.
		int[] figures = { 30000000, 1234567, 0, 250000, 40000000, 5000000 }, kept = new int[6];
		for (int i = 0; i < 6; i++) {
			kept[i] = Phone.getInt(LM, fields[i]);
			Phone.set(LM, fields[i], figures[i]);
		}
		select(7);
		go(FIRE, 13);
		String[] cells = { "13,515,433", "1,234,567", "0", "250,000", "40,000,000", "5,000,000" };
		for (int i = 0; i < 6; i++)
			assertEquals(cells[i], Phone.cell(30 + i));
		// 5 is the warning colour for a negative balance.
		assertEquals(5, Phone.flag(6));
		go(BACK, 5);
		// Restored so that later tests see the career's own money. This does not run if an
		// assertion above fails.
		for (int i = 0; i < 6; i++)
			Phone.set(LM, fields[i], kept[i]);
	}

	/** History: the first season, the club, its place still to come. */
	@Test
	public void e_history() throws Exception
	{
		select(8);
		go(FIRE, 14);
		assertEquals(0, Phone.flag(3));
		assertEquals(clubName(Phone.getInt(LM, "userSlot")), Phone.cell(Phone.flag(2)));
		// 24 stands for a place still to come.
		assertEquals(24, Phone.flag(4));
		go(BACK, 5);
	}

	/**
	 * The table lists every club of the league in order, stepped through row by row; the last
	 * club's squad; back to the league menu and the hub. Fixtures: the first opponent's squad.
	 */
	@Test
	public void f_league() throws Exception
	{
		select(5);
		go(FIRE, 18);
		short[][] table = ((short[][][]) Phone.get(LM, "teamStandings"))[Phone.getInt(LM, "userTeamId")];
		for (int i = 0; i < table.length; i++) {
			select(i);
			// Rows are counted from the scrolled window's first index. Per row, the place flags
			// are 7 apart and the name flags 2 apart.
			int row = i - Phone.getInt(SM, "baseIndex");
			assertEquals(i + 1, Phone.flag(102 + 7 * row));
			assertEquals(clubName(table[i][0]), Phone.cell(Phone.flag(1 + 2 * row)));
		}
		// FIRE on the last table row opens that club's squad (screen 25) and sets previousSlot.
		go(FIRE, 25);
		assertEquals(table[table.length - 1][0], Phone.getInt(LM, "previousSlot"));
		assertEquals(clubName(table[table.length - 1][0]), Phone.cell(Phone.flag(10)));
		go(BACK, 49);
		go(BACK, 5);
		select(4);
		go(FIRE, 16);
		short[] first = ((short[][]) Phone.get(LM, "userFixtures"))[0];
		// A fixture holds both clubs' slots; the opponent is the one that isn't the user's.
		int opponent = first[0] == Phone.getInt(LM, "userSlot") ? first[1] : first[0];
		assertEquals(clubName(opponent), Phone.cell(Phone.flag(0)));
		go(FIRE, 25);
		assertEquals(opponent, Phone.getInt(LM, "previousSlot"));
		go(BACK, 49);
		go(BACK, 5);
	}

	/** Continue up to the first match: at kick-off the swapped player starts, and he is captain. */
	@Test
	public void g_nextMatch() throws Exception
	{
		select(0);
		// Each FIRE moves on a day, then waits up to 30 s while gameState is 2.
		while (Phone.getInt(LM, "waitingForInput") == 0) {
			Phone.press(FIRE);
			for (int i = 0; Phone.getInt(LM, "gameState") == 2 && i < 300; i++)
				Thread.sleep(100);
		}
		// Goes straight to kick-off instead of opening the preview screen.
		call(LM, "setGameState", 1); // kick-off (action 50)
		int side = Phone.getInt("unnamed.PlayerDatabase", "matchSide");
		byte[][] rows = (byte[][]) call("unnamed.PlayerDatabase", "rowsFor", side);
		byte place0 = ((byte[][]) Phone.get(LM, "lineupOrder"))[0][0];
		// The starter's row at place 0 begins with his name.
		assertEquals(name(inA), new String(rows[place0], 0, name(inA).length(), "ISO-8859-1"));
		assertEquals(inA, ((short[][]) Phone.get("unnamed.PlayerDatabase", "setPieceRoles"))[side][0]);
	}
}
