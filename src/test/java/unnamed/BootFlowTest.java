package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start as a new player sees it, then later starts. The tests share one running game and its
 * record store, so they run in name order: each later start needs the settings of the one before.
 * A later start is the game's own start state 10 (GameController.startGame) run again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootFlowTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	private static String loadingCaption() throws Exception
	{
		// Cell 2 in the current language is the loading caption. The test uses it to tell which
		// language is active.
		return Phone.text(Phone.call("unnamed.ScreenManager", "loadCell", 2, null));
	}

	private static void restart() throws Exception
	{
		Phone.call("unnamed.GameController", "setState", 10);
		// Waits up to 2 s for state 0 after the restart.
		Phone.waitForState(2000, 0);
	}

	/** First start: language list, second language, sound off, logos, game menus (state 4). */
	@Test
	public void a_firstStartReachesMainMenu() throws Exception
	{
		assertEquals(1, Phone.waitForState(10000, 1));
		assertEquals(0, Phone.screen(0));
		Phone.press(-2, -5); // down to the second language, select
		assertEquals(1, Phone.screen(1));
		assertEquals(1, Phone.get("unnamed.ScreenManager2", "lastSelection"));
		Phone.press(-2, -5); // sound: no
		assertEquals(2, Phone.waitForState(2000, 2));
		assertEquals(false, Phone.call("unnamed.GameController", "isSoundManagerEnabled"));
		assertEquals(4, Phone.waitForState(15000, 4));
		assertEquals(0, Phone.screen(0));
		// The second language's caption shows that the choice was applied.
		assertEquals("Carregando...", loadingCaption());
	}

	/** A language the text store does not hold (3) brings the list back, in the default language. */
	@Test
	public void b_badLanguageFallsBackToList() throws Exception
	{
		byte[] rec = (byte[]) Phone.call("unnamed.ScreenManager", "readRecord", 0);
		// Byte 3 of record 0 is the language (see FrontEndTest).
		rec[3] = 3;
		Phone.call("unnamed.ScreenManager", "writeRecord", 0, rec);
		restart();
		assertEquals(1, Phone.waitForState(10000, 1));
		assertEquals(0, Phone.screen(0));
		// The default language's caption.
		assertEquals("Loading...", loadingCaption());
	}
}
