package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The front end of /menu01.bin as a player goes through it with the phone's keys. The tests share
 * one running game, so they run in name order: a career, then its options, then quit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest
{
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	/** First start: English, sound off, to the main menu of the game menus (state 4). */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.mainMenu();
	}

	private static int get(String cls, String field) throws Exception
	{
		// Reads any numeric field as an int.
		return ((Number) Phone.get("unnamed." + cls, field)).intValue();
	}

	/** Back on the picker starts nothing; then league 1, its third club, start: the hub of that club on 26 July 2011. */
	@Test
	public void a_newCareerAtChosenClub() throws Exception
	{
		Phone.press(FIRE); // Play: no saved career, so the picker
		assertEquals(3, Phone.screen(3));
		// RIGHT then BACK leaves the picker without starting a career, so needsRefresh stays
		// false.
		Phone.press(RIGHT, BACK);
		assertEquals(0, Phone.screen(0));
		assertEquals(false, Phone.get("unnamed.LeagueManager", "needsRefresh"));
		Phone.press(FIRE);
		assertEquals(3, Phone.screen(3));
		assertEquals(0, get("LeagueManager", "previousTeam")); // Play reset the picker
		// This sequence ends on league 1 and its third club, which is slot 2.
		Phone.press(RIGHT, DOWN, RIGHT, RIGHT, LEFT, RIGHT, FIRE);
		assertEquals(5, Phone.screen(5));
		assertEquals(1, get("LeagueManager", "userTeamId"));
		assertEquals(2, get("LeagueManager", "userSlot"));
		int[] flags = (int[]) Phone.get("unnamed.ScreenManager2", "flags");
		assertEquals(26, flags[230]);
		assertEquals(6, flags[248]); // July, counted from 0
		assertEquals(2011, flags[231]);
	}

	/** Options from the hub: sound on, language Portuguese, done; both are in record 0 and come back at the next start. */
	@Test
	public void b_optionsSavedAndReadBack() throws Exception
	{
		Phone.screen(5);
		// Picks the fifth item of the right column, Options.
		Phone.press(RIGHT, DOWN, DOWN, DOWN, DOWN, FIRE); // the right column's fifth item: Options
		assertEquals(36, Phone.screen(36));
		// counters[1] = 1 means sound off.
		assertEquals(1, ((int[]) Phone.get("unnamed.ScreenManager2", "counters"))[1]); // off since the start
		Phone.press(RIGHT, DOWN, FIRE); // sound on, then the language list
		assertEquals(41, Phone.screen(41));
		Phone.press(DOWN, FIRE);
		assertEquals(36, Phone.screen(36));
		// flags[241] = 0 still shows sound on after the language list.
		assertEquals(0, ((int[]) Phone.get("unnamed.ScreenManager2", "flags"))[241]); // still shows sound on
		Phone.press(DOWN, DOWN, FIRE); // done
		assertEquals(5, Phone.screen(5));
		byte[] rec = (byte[]) Phone.call("unnamed.ScreenManager", "readRecord", 0);
		assertEquals(1, rec[3]); // counters[0], the language
		// Bytes 3 and 7 of record 0 hold counters[0] and counters[1].
		assertEquals(0, rec[7]); // counters[1], sound off: no
		Phone.call("unnamed.GameController", "setState", 10);
		Phone.waitForState(10000, 1);
		// A saved language makes the start skip the language list and go straight to the sound
		// prompt.
		assertEquals(1, Phone.screen(1)); // the sound prompt: the language list is skipped
		assertEquals(1, get("ScreenManager2", "lastSelection"));
		assertEquals(0, ((int[]) Phone.get("unnamed.ScreenManager2", "counters"))[1]);
	}

	/** Main menu, Quit, Yes: the MIDlet ends. */
	@Test
	public void c_quit() throws Exception
	{
		// Answers the sound prompt left open by b_optionsSavedAndReadBack.
		Phone.press(FIRE);
		Phone.waitForState(15000, 4);
		assertEquals(0, Phone.screen(0));
		// UP from the first item wraps to the last one, Quit.
		Phone.press(UP, FIRE, FIRE); // Quit (the last item), Yes
		Object midlet = Phone.get("com.ea.sdk.SDKMIDlet", "instance");
		// running is private, so it is read by reflection.
		java.lang.reflect.Field running = midlet.getClass().getDeclaredField("running");
		running.setAccessible(true);
		assertEquals(false, running.getBoolean(midlet));
	}
}
