package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/** #3608*01 on the keypad marks the first cheat. */
	@Test
	public void cheatCode() throws Exception
	{
		Phone.waitForState(10000, 1); // the boot menu shown: no state change drops keys while typing
		Phone.type("#3608*01");
		// Read through the emulator's class loader, whose copy the running game changed; element 0
		// is the first cheat.
		assertEquals(Boolean.TRUE, ((boolean[]) Phone.get("unnamed.LeagueManager", "cheatsActivated"))[0]);
	}
}
