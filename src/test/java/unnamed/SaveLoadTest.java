package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.day;
import static unnamed.Phone.pause;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A career kept in the phone's record store and brought back by Continue. The tests share one
 * running game and its record store, so they run in name order: no save, a save and its load, the
 * save discarded. Match days and the transfer run through the game's own calls (as MatchTest)
 * while the game loop is paused; menus are gone through with the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest
{
	private static final String LM = "unnamed.LeagueManager", SM = "unnamed.ScreenManager2", PD = "unnamed.PlayerDatabase";
	private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;
	/** The user's club in league 0 */
	private static final int CLUB = 6;

	/** First start: English, sound off, to the main menu. */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.mainMenu();
	}

	/** No save yet: Play opens the new-career picker. */
	@Test
	public void a_noSaveNoContinue() throws Exception
	{
		Phone.press(FIRE);
		assertEquals(3, Phone.screen(3));
		Phone.press(BACK);
		assertEquals(0, Phone.screen(0));
	}

	/**
	 * A career after a match and a bought player is saved, the phone starts again and Continue
	 * brings back its date, squad, balance, fixtures, table and inbox; the bought player is not on
	 * the transfer list, nor is any player of a squad.
	 */
	@Test(timeout = 60000)
	public void b_careerComesBack() throws Exception
	{
		Phone.press(FIRE, DOWN); // Play, the club row of the picker
		// One right press per club, from the picker's first club to CLUB.
		for (int i = 0; i < CLUB; i++)
			Phone.press(RIGHT);
		Phone.press(FIRE);
		assertEquals(5, Phone.screen(5));
		saved(); // the autosave of the season start
		pause(true);
		// Days run until a match waits; the next day() plays it.
		while (!(Boolean) Phone.get(LM, "waitingForInput"))
			day();
		day(); // the first match
		byte[][] teams = (byte[][]) Phone.get(LM, "teamData");
		// 18 + 72 × 7 + 24 + 10 = 556 in league 0's data.
		int seller = 18 + 72 * (CLUB + 1) + 24 + 10; // the next club's sixth player, a starter
		// A big-endian 16-bit id; & 0xff keeps each byte unsigned, e.g. bytes 0x01, 0x9c give 412.
		int bought = (teams[0][seller] & 0xff) << 8 | teams[0][seller + 1] & 0xff;
		int fee = ((byte[]) Phone.call(PD, "loadPlayer", bought, new byte[34]))[27] + 3;
		Phone.call(LM, "makeTransferBid", bought, 0, CLUB, 0, fee); // step 22
		// CLUB's location is CLUB << 8 = 1536; the bid must go through within 28 days.
		for (int i = 0; ((Number) Phone.call(LM, "findPlayerLocation", bought)).intValue() != CLUB << 8; i++) {
			assertTrue("bought within 4 weeks", i < 28);
			day();
		}
		// Set to 3, the state Phone.settled also waits for, before the loop resumes.
		if ((Integer) Phone.get(LM, "gameState") == 2)
			Phone.call(LM, "setGameState", 3);
		assertEquals(true, Phone.get(LM, "needsRefresh")); // the autosave after each match
		pause(false);
		saved();
		listedInNoSquad();
		Object[] before = career();
		// Zeroed after before was taken, so the balance compared after the restart can only come
		// from the record store.
		for (String f : new String[] { "sponsorIncome", "gateIncome", "prizeIncome", "transferIncome", "wagesPaid", "costsPaid" })
			Phone.set(LM, f, 0); // none of it is in a new phone's memory
		// A new start: only the sound question is asked this time, hence down and fire below.
		Phone.call("unnamed.GameController", "setState", 10);
		Phone.waitForState(10000, 1);
		Phone.press(DOWN, FIRE); // sound: no
		Phone.waitForState(15000, 4);
		assertEquals(0, Phone.screen(0));
		Phone.press(FIRE);
		assertEquals(4, Phone.screen(4));
		Phone.press(FIRE); // Continue
		assertEquals(5, Phone.screen(5));
		Object[] after = career();
		assertEquals("date", before[0], after[0]);
		assertArrayEquals("squad", (byte[]) before[1], (byte[]) after[1]);
		assertEquals("balance", before[2], after[2]);
		// deepEquals compares row contents; before holds copies, so play since then cannot have
		// changed them.
		assertTrue("fixtures", java.util.Arrays.deepEquals((Object[]) before[3], (Object[]) after[3]));
		assertTrue("table", java.util.Arrays.deepEquals((Object[]) before[4], (Object[]) after[4]));
		assertTrue("inbox", java.util.Arrays.deepEquals((Object[]) before[5], (Object[]) after[5]));
		assertEquals(CLUB << 8, ((Number) Phone.call(LM, "findPlayerLocation", bought)).intValue());
		listedInNoSquad();
	}

	/** Discarding the save (action 82 on screen 4) clears the marker in record 0: Play opens the picker. */
	@Test
	public void c_discardedSaveNoContinue() throws Exception
	{
		Phone.press(RIGHT, UP, FIRE); // the hub's last item on the right: main menu
		assertEquals(0, Phone.screen(0));
		Phone.press(FIRE);
		assertEquals(4, Phone.screen(4));
		Phone.press(DOWN, DOWN, FIRE); // Delete save
		assertEquals(0, Phone.screen(0));
		assertEquals(0, ((byte[]) Phone.call("unnamed.ScreenManager", "readRecord", 0))[83]);
		Phone.press(FIRE);
		assertEquals(3, Phone.screen(3));
	}

	/** Waits for the autosave: popup 33 shown, the career saved, the popup gone. */
	private static void saved() throws Exception
	{
		// Up to 3 s while the save is pending or popup 33 is up; the assertion then fails if the
		// save never finished.
		for (int i = 0; ((Boolean) Phone.get(LM, "needsRefresh") || (Integer) Phone.get(SM, "currentPos") == 33) && i < 300; i++)
			Thread.sleep(10);
		assertEquals(false, Phone.get(LM, "needsRefresh"));
	}

	/** Date, the user's club record, balance, user fixtures, the league's table, inbox. */
	private static Object[] career() throws Exception
	{
		int league = ((Number) Phone.get(LM, "userTeamId")).intValue(), club = ((Number) Phone.get(LM, "userSlot")).intValue();
		byte[] record = new byte[72];
		// The 72-byte record of the user's club, which follows an 18-byte header in its league's
		// data.
		System.arraycopy(((byte[][]) Phone.get(LM, "teamData"))[league], 18 + 72 * club, record, 0, 72);
		int balance = 0;
		for (String f : new String[] { "sponsorIncome", "gateIncome", "prizeIncome", "transferIncome" })
			balance += (Integer) Phone.get(LM, f);
		balance -= (Integer) Phone.get(LM, "wagesPaid") + (Integer) Phone.get(LM, "costsPaid");
		// The arrays are copied because the game changes them in place.
		return new Object[] { Phone.get(LM, "currentDate"), record, balance, copy((short[][]) Phone.get(LM, "userFixtures")),
				copy(((short[][][]) Phone.get(LM, "teamStandings"))[league]), copy((short[][]) Phone.get(LM, "recentEvents")) };
	}

	/**
	 * Row by row: cloning only the outer array would share rows with the running game.
	 */
	private static short[][] copy(short[][] a)
	{
		short[][] c = new short[a.length][];
		for (int i = 0; i < a.length; i++)
			c[i] = a[i].clone();
		return c;
	}

	/** No player on the transfer list is in a squad. */
	private static void listedInNoSquad() throws Exception
	{
		String found = "";
		for (short[] e : (short[][]) Phone.get(LM, "transferList"))
			if (e[0] != -1 && ((Number) Phone.call(LM, "findPlayerLocation", (int) e[0])).intValue() != -1)
				found += " " + e[0];
		assertEquals("listed players in a squad", "", found);
	}
}
