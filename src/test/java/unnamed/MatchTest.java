package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules of matchday and season that a match played through the screens (MatchScreensTest) does
 * not reach: the substitution limit, the balance before the hub is drawn again and the season's
 * end. Run through the game's own classes in the test JVM, driven as the menu actions drive them;
 * where an action would enter a screen, the test calls what the action calls. Time is
 * GameController.frameTime, moved on by hand.
 */
public class MatchTest
{
	private PrintStream err;

	@Before
	public void newCareer() throws Exception
	{
		// start returns the previous System.err, which restore puts back.
		err = OffScreen.start();
		LeagueManager.loadLeagueData();
		LeagueManager.previousTeam = 0;
		LeagueManager.previousSlot = 0; // the best club of league 0, not to be relegated
		LeagueManager.startSeason();
	}

	@After
	public void restore()
	{
		System.setErr(err);
	}

	/** Substitutions up to the limit go into the lineup and the events; one more is refused */
	@Test(timeout = 10000)
	public void substitutionOverLimitRefused() throws Exception
	{
		kickOff();
		playOn();
		OffScreen.set("listedOrder", LeagueManager.lineupOrder[0]); // as drawPanel lists screen 28
		// -1 means no row is chosen yet.
		OffScreen.set("activeIndex", (byte) -1);
		assertEquals(5, pick(5)); // step 60 picks a starter to take off...
		assertEquals(-1, pick(5)); // ...and on the same row lets him be
		for (int k = 0; k < LeagueManager.substitutionLimit; k++) {
			// Step 60 chose starter 8 + k and bench player 11 + k; popup 35 confirms with step 91.
			ScreenManager2.swapLower = 8 + k;
			ScreenManager2.swapUpper = 11 + k;
			ScreenManager2.handleCommand(1, 35, 0, 91);
			assertEquals(11 + k, LeagueManager.lineupOrder[0][8 + k]);
		}
		int on = 0;
		for (int i = 0; i < PlayerDatabase.eventCount; i++)
			on += PlayerDatabase.matchEvents[i * 5] == 4 ? 1 : 0;
		assertEquals(LeagueManager.substitutionLimit, on);
		// Once the limit is reached, step 60 no longer chooses a starter.
		assertEquals(-1, pick(5));
	}

	/** Playing every match, the season ends with its history row and the next one begins */
	@Test(timeout = 30000)
	public void seasonRollsOver()
	{
		// Each match day: kick-off, two halves, then state 6, repeated until seasonIndex leaves 0.
		for (toMatchDay(); LeagueManager.seasonIndex == 0; toMatchDay()) {
			LeagueManager.setGameState(1);
			playOn();
			playOn();
			LeagueManager.setGameState(6);
		}
		assertTrue(LeagueManager.managerHistory[0][0] >= 0);
		// The new season's standings start from zero.
		for (short[] row : LeagueManager.teamStandings[0])
			assertEquals(0, row[1]);
		// -1 marks a fixture not yet played.
		assertEquals(-1, LeagueManager.userFixtures[0][3]);
		// The next season's first fixture falls in year 12.
		assertEquals(12, LeagueManager.getYear(LeagueManager.userFixtures[0][2]));
	}

	/** A match's gate money and wages are in the balance that bids are checked against */
	@Test(timeout = 10000)
	public void matchFinancesReachTheBalance()
	{
		kickOff();
		playOn();
		playOn();
		LeagueManager.setGameState(6);
		assertTrue(LeagueManager.wagesPaid > 0);
		// The balance is all income less the costs and wages.
		assertEquals(LeagueManager.sponsorIncome + LeagueManager.gateIncome + LeagueManager.prizeIncome
				+ LeagueManager.transferIncome - LeagueManager.costsPaid - LeagueManager.wagesPaid, LeagueManager.bankBalance);
	}

	/** Continue on the hub (step 10), day by day, up to a match */
	private static void toMatchDay()
	{
		while (!LeagueManager.waitingForInput) {
			ScreenManager2.handleCommand(1, 5, 0, 10);
			// Moves time on 501 ms for each tick.
			GameController.frameTime += 501;
			LeagueManager.updateTick(GameController.frameTime);
		}
	}

	/** The first match: kick-off as step 50 does */
	private static void kickOff()
	{
		toMatchDay();
		LeagueManager.setGameState(1);
	}

	/** Plays on (setMode(1)) with the engine's steps, which updateTick makes while screen 21 shows */
	private static void playOn()
	{
		PlayerDatabase.setMode(1);
		while (PlayerDatabase.playState != 0) {
			// One minute of play every 250 ms, as on the phone.
			GameController.frameTime += 250;
			PlayerDatabase.playStep();
		}
	}

	/** Step 60 on row place of the substitutions screen; the row it then holds as chosen */
	private static int pick(int place) throws Exception
	{
		OffScreen.set("selectedIndex", place);
		ScreenManager2.handleCommand(1, 28, 0, 60);
		Field f = ScreenManager2.class.getDeclaredField("activeIndex");
		f.setAccessible(true);
		// activeIndex is a private Byte, so it is read by reflection.
		return (Byte) f.get(null);
	}
}
