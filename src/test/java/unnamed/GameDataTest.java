package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game data files, read by the game's loaders in the test JVM (no phone needed). */
public class GameDataTest
{
	/** Per region: the files loadRegion reads, then the boot's loadLeagueData; every squad place has its player. */
	@Test
	public void leagueLoadsInEachRegion()
	{
		String[] regions = { "_en", "_br", "_co" };
		for (int r = 0; r < 3; r++) {
			LeagueManager.extraBytes = ResourceLoader.loadBytes("/export" + regions[r] + ".fmx");
			PlayerDatabase.loadCountry("/country" + regions[r] + ".bin");
			assertEquals(0, LeagueManager.extraBytes[3]);
			int at = 4; // the commentary entries fill the file (drawPanel case 21 walks them)
			while (at < LeagueManager.extraBytes.length)
				at += TimeUtil.readIntAt(LeagueManager.extraBytes, at) + 4;
			assertEquals(LeagueManager.extraBytes.length, at);
			LeagueManager.loadLeagueData();
			assertTrue(LeagueManager.teamCount >= 2);
			for (int i = 0; i < 90; i += 2) // the challenge fixtures' clubs exist
				assertTrue(i % 6 == 4 || LeagueManager.startupData[i + 1] < LeagueManager.teamData[LeagueManager.startupData[i]][16]);
			boolean[] used = new boolean[LeagueManager.playerCount];
			for (int l = 0; l < LeagueManager.teamCount; l++) {
				assertTrue(LeagueManager.teamData[l][16] <= LeagueManager.teamData[0][16]);
				for (int c = 0; c < LeagueManager.teamData[l][16]; c++) {
					for (int i = 0; i < 14; i++) {
						short id = LeagueManager.getPlayerId(l, c, i);
						assertTrue(id >= 0 && !used[id]);
						used[id] = true;
						byte[] p = PlayerDatabase.loadPlayer(id, LeagueManager.playerBuffer);
						assertTrue(p[0] != 0 && p[24] >= 0 && p[24] <= 10 && p[27] > 0);
						int name = PlayerDatabase.indexOfCode(p[25]);
						assertTrue(PlayerDatabase.labelBytes[name] > 0
								&& name + 1 + PlayerDatabase.labelBytes[name] <= PlayerDatabase.labelBytes.length);
					}
					int rating = LeagueManager.teamData[l][18 + c * 72 + 21], above = 0;
					for (int o = 0; o < LeagueManager.teamData[0][16]; o++) // the scout's pick (pickScoutTarget) exists
						if (o != c || l != 0)
							above |= LeagueManager.teamData[0][18 + o * 72 + 21] + 5 > rating ? 1 : 0;
					assertEquals(1, above);
					short[] roles = PlayerDatabase.teamRating(l, c);
					for (int k = 0; k < 4; k++)
						assertTrue(LeagueManager.findPlayerPosition(l, c, roles[k]) >= 0);
				}
			}
		}
	}

	/** For every club: a new career builds a season in which it meets every other club home and away on the round dates. */
	@Test
	public void seasonBuild()
	{
		ScreenManager2.counters = new int[32];
		LeagueManager.loadLeagueData();
		for (int l = 0; l < LeagueManager.teamCount; l++) {
			int n = LeagueManager.teamData[l][16];
			for (int c = 0; c < n; c++) {
				LeagueManager.loadTeamData("/leagueandteamdata.bin");
				LeagueManager.resetMatchState();
				LeagueManager.previousTeam = (byte) l;
				LeagueManager.previousSlot = (byte) c;
				LeagueManager.startSeason();
				int[] home = new int[n], away = new int[n];
				for (int i = 0; i < 2 * n - 2; i++) {
					short[] f = LeagueManager.userFixtures[i];
					assertEquals(LeagueManager.skillPacks[i], f[2]);
					assertTrue(f[0] == c ^ f[1] == c);
					if (f[0] == c)
						home[f[1]]++;
					else
						away[f[0]]++;
				}
				for (int o = 0; o < n; o++)
					assertTrue(o == c ? home[o] + away[o] == 0 : home[o] == 1 && away[o] == 1);
			}
		}
	}
}
