package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game data files, read by the game's loaders in the test JVM (no phone needed): what the jobs need of them. */
public class GameDataTest
{
	private static final String[] REGIONS = { "_en", "_br", "_co" };

	/** Match commentary: each region's file is one byte a character, and its entries fill it (drawPanel case 21 walks them). */
	@Test
	public void commentaryOfEachRegion()
	{
		for (String region : REGIONS) {
			byte[] lines = ResourceLoader.loadBytes("/export" + region + ".fmx");
			// After 4 header bytes (byte 3 is zero), entries are a 4-byte length followed by that
			// many bytes. The walk must end exactly at the file's end.
			assertEquals(0, lines[3]);
			int at = 4;
			while (at < lines.length)
				at += TimeUtil.readIntAt(lines, at) + 4;
			assertEquals(region, lines.length, at);
		}
	}

	/**
	 * Clubs: league 0 is the largest; each squad place holds a player of its own, whose nationality
	 * every region names; the role holders are in the squad; and league 0 has a buyer for the
	 * club's players (pickScoutTarget looks for a club rated above the club's rating - 5).
	 */
	@Test
	public void clubs()
	{
		byte[][] countries = new byte[REGIONS.length][];
		for (int r = 0; r < REGIONS.length; r++) {
			PlayerDatabase.loadCountry("/country" + REGIONS[r] + ".bin");
			// Each region's name table is kept, then swapped back in for the checks below.
			countries[r] = PlayerDatabase.countryNames;
		}
		LeagueManager.loadLeagueData();
		byte[][] teams = LeagueManager.teamData;
		boolean[] used = new boolean[LeagueManager.playerCount];
		for (int l = 0; l < LeagueManager.teamCount; l++) {
			// teams[l][16] is the league's club count.
			assertTrue(teams[l][16] <= teams[0][16]);
			for (int c = 0; c < teams[l][16]; c++) {
				for (int i = 0; i < 14; i++) {
					short id = LeagueManager.getPlayerId(l, c, i);
					// Every player id is used only once, across all leagues.
					assertTrue(id >= 0 && !used[id]);
					used[id] = true;
					// Byte 25 of a player record is the nationality code.
					byte code = PlayerDatabase.loadPlayer(id, LeagueManager.playerBuffer)[25];
					for (byte[] names : countries) {
						PlayerDatabase.countryNames = names;
						int name = PlayerDatabase.indexOfCode(code);
						// names[name] is a length byte, and the name must fit inside the table.
						assertTrue(names[name] > 0 && name + 1 + names[name] <= names.length);
					}
				}
				short[] roles = PlayerDatabase.readSetPieceRoles(l, c);
				for (int k = 0; k < 4; k++)
					assertTrue(LeagueManager.findPlayerPosition(l, c, roles[k]) >= 0);
				// Byte 21 of a club record is its rating. Buyers are counted in league 0, leaving
				// out the club itself.
				int rating = teams[l][18 + c * 72 + 21], buyers = 0;
				for (int o = 0; o < teams[0][16]; o++)
					if (o != c || l != 0)
						buyers += teams[0][18 + o * 72 + 21] + 5 > rating ? 1 : 0;
				assertTrue(buyers > 0);
			}
		}
	}

	/** A new career's season: the club meets every other club home and away, on the round dates of /misc.bin. */
	@Test
	public void seasonBuild()
	{
		// A new counters array, since no phone has set one up in this JVM.
		ScreenManager2.counters = new int[32];
		LeagueManager.loadLeagueData();
		LeagueManager.previousTeam = 0;
		LeagueManager.previousSlot = 0;
		LeagueManager.startSeason();
		int n = LeagueManager.teamData[0][16];
		int[] home = new int[n], away = new int[n];
		// With n clubs the user's club plays 2n - 2 fixtures. It is slot 0 in the new career.
		for (int i = 0; i < 2 * n - 2; i++) {
			short[] f = LeagueManager.userFixtures[i];
			assertEquals(LeagueManager.roundDates[i], f[2]);
			// Exactly one side of each fixture is the user's club.
			assertTrue(f[0] == 0 ^ f[1] == 0);
			if (f[0] == 0)
				home[f[1]]++;
			else
				away[f[0]]++;
		}
		for (int o = 1; o < n; o++)
			assertTrue(home[o] == 1 && away[o] == 1);
	}
}
