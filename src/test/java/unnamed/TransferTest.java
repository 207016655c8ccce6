package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Transfers through the game's own classes in the test JVM, with the screens of /menu01.bin (loaded
 * as enterState does; nothing is drawn): the search 12, its results 19, a player 9, the bid 8, and
 * the days that follow as the hub's "continue" runs them. An offer for a listed player, taken in
 * the inbox, is TransferOfferTest.
 */
public class TransferTest
{
	/** The user's club: league 0, club 6 (rated 79, balance 26,860,000); its location and squad-size byte */
	private static final int CLUB = 6, HOME = CLUB << 8, SQUAD = 18 + CLUB * 72 + 19;

	private PrintStream err;
	/**
	 * Static, so the season cap in day() counts across a test; newCareer resets it.
	 */
	private static int days;

	/** A career at CLUB; the game's random numbers from a fixed seed */
	@Before
	public void newCareer() throws Exception
	{
		err = OffScreen.start();
		OffScreen.set("cellGrid", new GridCell[2][100]);
		OffScreen.set("attributes", new byte[256]);
		OffScreen.set("indexTable", new int[3][27]);
		OffScreen.set("screenMode", 1);
		// The menu screens, so handleCommand and enterScreen find each screen's actions without a
		// phone.
		OffScreen.set("codeBytes", ResourceLoader.loadBytes("/menu01.bin"));
		LeagueManager.scoutCriteria = new byte[11];
		LeagueManager.loadLeagueData();
		ScreenManager2.savedSecondaryIndex = LeagueManager.teamData[0][16]; // the search's first choice: all of league 0
		ScreenManager2.savedSecondSetting = 9;
		LeagueManager.previousTeam = 0;
		LeagueManager.previousSlot = CLUB;
		LeagueManager.startSeason();
		// Set last, so every test starts its draws from seed 1.
		RandomSource.seed = 1;
		days = 0;
	}

	@After
	public void restore()
	{
		System.setErr(err);
	}

	/** Midfielders up to 10,000,000: none (popup 38); up to 20,000,000: a sorted list, paged */
	@Test(timeout = 10000)
	public void searchWithAndWithoutResults() throws Exception
	{
		// flags[10] = 9 allows up to 10,000,000 and 19 up to 20,000,000.
		assertEquals(0, search(2, 9));
		assertEquals(38, ScreenManager2.currentPos);
		ScreenManager2.handleCommand(1, 38, 0, 5); // OK: the criteria again
		assertEquals(12, ScreenManager2.currentPos);
		assertEquals(9, ScreenManager2.flags[10]);
		int n = search(2, 19);
		assertEquals(19, ScreenManager2.currentPos);
		assertTrue(n > 7);
		for (int i = 0; i < n; i++) {
			byte[] p = PlayerDatabase.loadPlayer(LeagueManager.candidateIds[i], LeagueManager.playerBuffer);
			assertEquals(2, LeagueManager.getBandForPlayer(p));
			// Sorted by value, highest first, and capped at 80 × 250,000 = 20,000,000.
			assertTrue(p[27] <= 80 && (i == 0 || p[27] <= PlayerDatabase.loadPlayer(LeagueManager.candidateIds[i - 1], new byte[34])[27]));
			// The user's own players never appear among the results.
			assertTrue(LeagueManager.findPlayerLocation(LeagueManager.candidateIds[i]) != HOME);
		}
		// Action 31 turns the page; its first row is result 7.
		ScreenManager2.handleCommand(1, 19, 0, 31); // next page
		byte[] p = PlayerDatabase.loadPlayer(LeagueManager.candidateIds[7], LeagueManager.playerBuffer);
		// Only the first 10 bytes of the record and of the page row are compared.
		assertEquals(new String(p, 0, 10), new String(LeagueManager.searchPage[0], 0, 10));
	}

	/**
	 * Two bids the same day that the balance covers one at a time: seven days later one player is
	 * in the squad and his fee paid, the other bid is refused for money (message 342 + 2). A bid over
	 * the balance is refused at once.
	 */
	@Test(timeout = 10000)
	public void bidWonAndOneRefusedForMoney() throws Exception
	{
		search(2, 19);
		short a = bid(0, 14), b = bid(1, 14); // 14 over the value: more than any club asks
		// Bit 1 of playerFlags marks a pending bid; days run until both bids are answered.
		while (((LeagueManager.playerFlags[a] | LeagueManager.playerFlags[b]) & 2) != 0)
			day();
		short won = LeagueManager.findPlayerLocation(a) == HOME ? a : b, lost = won == a ? b : a;
		assertEquals(HOME, LeagueManager.findPlayerLocation(won));
		// Only one of the two players joined.
		assertEquals(15, LeagueManager.teamData[0][SQUAD]);
		// Value plus the 14 steps, at 250,000 each, e.g. 70 + 14 = 84 gives 21,000,000.
		assertEquals((PlayerDatabase.loadPlayer(won, LeagueManager.playerBuffer)[27] + 14) * 250000, LeagueManager.costsPaid);
		assertTrue(LeagueManager.findPlayerLocation(lost) != HOME);
		assertEquals(2, message(342)[6]); // the later answer: the money went on the first
		int events = LeagueManager.eventIndex;
		bid(2, 119); // 30,000,000
		// Exactly one new message, with no day passed: the refusal came at once.
		assertEquals(events + 1, LeagueManager.eventIndex);
		assertTrue(message(342)[6] == 2 || message(342)[6] == 3);
		// No bid is left pending for the refused player.
		assertEquals(0, LeagueManager.playerFlags[LeagueManager.candidateIds[2]] & 2);
	}

	/** A club rated 5 above every other club: the scouting days (1 to 14 days in) pass with no offer */
	@Test(timeout = 10000)
	public void noScoutingOfferWithNoBuyerInRange()
	{
		// Byte 21 of CLUB's record set to 127, the largest signed byte.
		LeagueManager.teamData[0][18 + CLUB * 72 + 21] = 127;
		// 15 days cover the whole 1-to-14-day scouting window.
		for (int d = 0; d < 15; d++)
			day();
		assertNull(message(363));
	}

	/** Search (action 7) for band and maximum value flags[10] over all of league 0; the results found */
	private static int search(int band, int value) throws Exception
	{
		ScreenManager2.enterScreen(12, false);
		ScreenManager2.flags[9] = band;
		ScreenManager2.flags[10] = value;
		ScreenManager2.handleCommand(1, 12, 0, 7);
		// The search runs over ticks while gameState is 9, 50 ms apart.
		while (LeagueManager.gameState == 9)
			LeagueManager.updateTick(GameController.frameTime += 50);
		return LeagueManager.candidateCount;
	}

	/** Result i opened (action 21, screen 9), a bid (action 94) raised up steps (action 4) and made (22), then the hub */
	private static short bid(int i, int up) throws Exception
	{
		ScreenManager2.enterScreen(19, false);
		// selectedIndex is private, so it is set by reflection before action 21 reads it.
		OffScreen.set("selectedIndex", i);
		ScreenManager2.handleCommand(1, 19, 0, 21);
		ScreenManager2.enterScreen(9, false);
		ScreenManager2.handleCommand(1, 9, 0, 94);
		assertEquals(8, ScreenManager2.currentPos);
		for (int k = 0; k < up; k++)
			ScreenManager2.handleCommand(1, 8, 0, 4);
		ScreenManager2.handleCommand(1, 8, 0, 22);
		ScreenManager2.enterScreen(5, false);
		LeagueManager.updateTick(GameController.frameTime += 50); // the bid's message
		return LeagueManager.candidateIds[i];
	}

	/** The newest message of text id code, or null */
	private static short[] message(int code)
	{
		// k starts at 1, so slot eventIndex - 1 is read first; + 20 keeps the index non-negative.
		for (int k = 1; k <= 20; k++) {
			short[] m = LeagueManager.recentEvents[(LeagueManager.eventIndex - k + 20) % 20];
			if (m[5] == code)
				return m;
		}
		return null;
	}

	/** Continue on the hub (action 10) for a day, a match (kick-off, both halves, full time) when one waits */
	private static void day()
	{
		// Caps a loop that waits on a flag, so a stuck bid fails here instead of at the timeout.
		assertTrue("within a season", ++days < 320);
		if (LeagueManager.waitingForInput) {
			LeagueManager.setGameState(1);
			RandomSource.seed = 1; // kick-off seeds from the clock
			for (int half = 0; half < 2; half++) {
				PlayerDatabase.setMode(1);
				while (PlayerDatabase.playState != 0) {
					GameController.frameTime += 250;
					PlayerDatabase.playStep();
				}
			}
			LeagueManager.setGameState(6);
		}
		ScreenManager2.handleCommand(1, 5, 0, 10);
		LeagueManager.updateTick(GameController.frameTime += 501);
	}
}
