package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/** Init (state 10) runs and the boot menu starts loading (state 0; 1 once it is loaded). */
	@Test
	public void startsIntoBootMenu() throws Exception
	{
		int s = Phone.waitForState(10000, 0, 1);
		assertTrue("state " + s, s == 0 || s == 1);
	}

	/** #3608*01 on the keypad marks the first cheat. */
	@Test
	public void cheatCode() throws Exception
	{
		Phone.waitForState(10000, 1); // the boot menu shown: no state change drops keys while typing
		Phone.type("#3608*01");
		assertEquals(Boolean.TRUE, ((boolean[]) Phone.get("unnamed.LeagueManager", "cheatsActivated"))[0]);
	}
}
