package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * Test helper for the game's classes run in the plain test JVM, with no phone: the menu state a
 * career needs before anything is drawn.
 */
final class OffScreen
{
	/**
	 * The registers, flags and text-cell counts that the phone's init allocates; System.err is
	 * silenced, since without a display drawPanel fails on its text cells and prints each time.
	 * Returns the System.err to put back.
	 */
	static PrintStream start() throws Exception
	{
		// Kept so the test can put it back; the replacement stream drops every byte written to it.
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b)
			{
			}
		}));
		// The game code indexes these arrays directly, so they must exist before any screen is
		// entered.
		ScreenManager2.counters = new int[32];
		ScreenManager2.flags = new int[256];
		set("bufferCounts", new int[2]);
		set("currentCell", new GridCell()); // kick-off writes the players' names into text cells
		return err;
	}

	/** Sets a private static field of ScreenManager2. */
	static void set(String field, Object value) throws Exception
	{
		Field f = ScreenManager2.class.getDeclaredField(field);
		// The field is private, so access is opened first; the target is null because the field is
		// static.
		f.setAccessible(true);
		f.set(null, value);
	}
}
