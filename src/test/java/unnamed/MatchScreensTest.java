package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A match day as a player goes through it with the phone's keys: Continue on the hub up to the
 * preview, kick-off, a substitution at half time, full time and the round's results. The tests
 * share one running game, so they run in name order. The match plays in real time (a minute of
 * play every 250 ms).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchScreensTest
{
	private static final String LM = "unnamed.LeagueManager", SM = "unnamed.ScreenManager2", PD = "unnamed.PlayerDatabase";
	private static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	/** First start (English, sound off), then Play: a career at the first club, on the hub. */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.hub();
	}

	/** Waits until play stops (half or full time). */
	private static void stopped() throws Exception
	{
		// Gives play time to start before polling, then waits up to 40 s more.
		Thread.sleep(1000);
		for (int i = 0; Phone.getInt(PD, "playState") != 0 && i < 400; i++)
			Thread.sleep(100);
		assertEquals(0, Phone.getInt(PD, "playState"));
	}

	/** A name: the bytes up to a zero. */
	private static String name(byte[] record)
	{
		int n = 0;
		// Names hold up to 16 bytes and use the default charset.
		while (n < record.length && n < 16 && record[n] != 0)
			n++;
		return new String(record, 0, n);
	}

	/** Continue on the hub, day by day, stops on the match day; Continue again: the preview of the match. */
	@Test
	public void a_continueReachesPreview() throws Exception
	{
		while (Phone.getInt(LM, "waitingForInput") == 0) {
			Phone.press(FIRE);
			for (int i = 0; Phone.getInt(LM, "gameState") == 2 && i < 300; i++)
				Thread.sleep(100);
		}
		Phone.press(FIRE);
		assertEquals(50, Phone.screen(50));
		short[] setup = (short[]) Phone.get(LM, "matchSetup");
		byte[][] teams = (byte[][]) Phone.get(LM, "teamData");
		// matchSetup[6] and [3] are the home team and slot; [7] and [4] are the away ones.
		assertEquals(name(java.util.Arrays.copyOfRange(teams[setup[6]], 18 + 72 * setup[3], 26 + 72 * setup[3])), Phone.cell(Phone.flag(10)));
		assertEquals(name(java.util.Arrays.copyOfRange(teams[setup[7]], 18 + 72 * setup[4], 26 + 72 * setup[4])), Phone.cell(Phone.flag(11)));
	}

	/**
	 * Kick-off, half time; the menu's Subs: the fifth starter off, the first substitute on (confirmed
	 * in popup 35). The lineup and the menu's Events show it.
	 */
	@Test
	public void b_substitutionAtHalfTime() throws Exception
	{
		Phone.press(SOFT_L);
		assertEquals(21, Phone.screen(21));
		stopped();
		assertEquals(0, Phone.getInt(PD, "period"));
		byte[][] stats = (byte[][]) Phone.get(LM, "playerStats");
		// Row 5 goes off and row 11, the first substitute, comes on.
		String off = name(stats[5]), on = name(stats[11]);
		Phone.press(RIGHT, FIRE);
		assertEquals(28, Phone.screen(28));
		// Five DOWNs and FIRE pick row 5. Six more DOWNs and FIRE pick row 11.
		Phone.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(35, Phone.screen(35));
		assertEquals(off + "/" + on, Phone.cell(21) + "/" + Phone.cell(22)); // the popup's two names
		Phone.press(FIRE);
		assertEquals(28, Phone.screen(28));
		assertEquals(11, ((byte[][]) Phone.get(LM, "lineupOrder"))[0][5]);
		assertEquals(on, Phone.cell(Phone.flag(83 + 5))); // the list's sixth row
		Phone.press(SOFT_R, LEFT, FIRE); // back to the match, the menu's last entry: Events
		assertEquals(30, Phone.screen(30));
		int n = Phone.getInt(PD, "eventCount");
		// n - 1 presses reach the last event.
		for (int i = 1; i < n; i++)
			Phone.press(DOWN); // to the last event
		String events = "";
		for (int r = 0; Phone.getInt(SM, "baseIndex") + r < n; r++)
			events += Phone.flag(18 + 2 * r) + Phone.cell(Phone.flag(19 + 2 * r)) + ";";
		assertTrue(events, events.contains("3" + off + ";4" + on + ";"));
		Phone.press(SOFT_R);
		assertEquals(21, Phone.screen(21));
	}

	/**
	 * Play on from the half-time results; a menu screen left during play, then Resume; full time:
	 * the score shown and kept in the club's fixtures; the round's results list every fixture with
	 * a score.
	 */
	@Test
	public void c_fullTimeAndResults() throws Exception
	{
		Phone.press(FIRE); // the menu on Match: on to the half-time results
		assertEquals(15, Phone.screen(15));
		Phone.press(FIRE); // play on
		assertEquals(21, Phone.screen(21));
		Thread.sleep(1000);
		Phone.press(RIGHT, FIRE, SOFT_R); // Subs during play and back: the match waits for Resume
		int minute = Phone.getInt(PD, "minute");
		Thread.sleep(600);
		// 600 ms is more than two minutes of play at 250 ms each, so any progress would show.
		assertEquals(minute, Phone.getInt(PD, "minute"));
		Phone.press(FIRE);
		Thread.sleep(600);
		assertTrue(Phone.getInt(PD, "minute") > minute);
		stopped();
		assertEquals(1, Phone.getInt(PD, "period"));
		byte[] score = (byte[]) Phone.get(LM, "teamScores");
		// Cell 26 holds the score as "home - away".
		assertEquals(score[0] + " - " + score[1], Phone.cell(26));
		Phone.press(FIRE);
		assertEquals(15, Phone.screen(15));
		short[] fixture = ((short[][]) Phone.get(LM, "userFixtures"))[0];
		assertEquals(score[0] + " - " + score[1], fixture[3] + " - " + fixture[4]);
		int rows = Phone.getInt(SM, "itemCount");
		// One results row per fixture of the user's league.
		assertEquals(((byte[]) Phone.get(LM, "fixtureCount"))[Phone.getInt(LM, "userTeamId")], rows);
		for (int r = 0; r < rows; r++)
			assertTrue(Phone.cell(Phone.flag(6 * r + 2)).matches("\\d+") && Phone.cell(Phone.flag(6 * r + 3)).matches("\\d+"));
	}
}
