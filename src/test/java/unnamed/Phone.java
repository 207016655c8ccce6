package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game once per JVM on MicroEmulator's headless device, as
 * org.microemu.app.Headless does (in-memory record store), and gives tests the phone's keys.
 * The emulator loads the game's classes again through its own instrumenting class loader, so the
 * running game's state is read by reflection on those classes, not through this class loader.
 */
final class Phone
{
	/**
	 * The loader of the running game's classes, null until start finds the MIDlet. Every read,
	 * write and call goes through it, since this class loader's copies of the same classes have
	 * their own statics.
	 */
	private static ClassLoader game;

	/** Starts the emulator and the MIDlet com.ea.sdk.SDKMIDlet, once. */
	static synchronized void start() throws Exception
	{
		// Later calls return at once, so every test class in the JVM shares the one running game.
		if (game != null)
			return;
		// Stands in for the jar's manifest, which does not exist before packaging.
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Name: " + System.getProperty("midlet.name") + "\nMIDlet-Version: "
				+ System.getProperty("midlet.version") + "\n");
		w.close();
		Headless.main(new String[] { "--logCallLocation", "false", "com.ea.sdk.SDKMIDlet",
				"--propertiesjad", jad.getPath() });
		// Up to 100 × 50 ms = 5 s for the MIDlet to appear; if it never does, getClass on null
		// throws NullPointerException on the next line.
		for (int i = 0; MIDletBridge.getCurrentMIDlet() == null && i < 100; i++)
			Thread.sleep(50);
		game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** A static field of a game class, as the running game sees it. */
	static Object get(String className, String field) throws Exception
	{
		Field f = game.loadClass(className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Sets a static field of a game class in the running game. */
	static void set(String className, String field, Object value) throws Exception
	{
		Field f = game.loadClass(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls a static method of a game class (found by name and argument count) in the running game. */
	static Object call(String className, String method, Object... args) throws Exception
	{
		// The first declared method with that name and argument count is taken; overloads with the
		// same count are not told apart.
		for (Method m : game.loadClass(className).getDeclaredMethods())
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				// A method handle: Method.invoke, called often, makes an accessor class that the
				// emulator's class loader cannot define.
				try
				{
					return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
				}
				catch (Throwable t)
				{
					// invokeWithArguments throws Throwable, so the game's own exceptions are
					// rethrown as they are rather than wrapped.
					if (t instanceof Error)
						throw (Error) t;
					throw (Exception) t;
				}
			}
		throw new NoSuchMethodException(method);
	}

	/** Waits up to 3 s for the game's screen (ScreenManager2.currentPos) to be want; returns the one shown. */
	static int screen(int want) throws Exception
	{
		int s;
		// 300 polls of 10 ms, about 3 s; on timeout the screen then shown is returned, so callers
		// assert on the result.
		for (int i = 0; (s = (Integer) get("unnamed.ScreenManager2", "currentPos")) != want && i < 300; i++)
			Thread.sleep(10);
		return s;
	}

	/** A first start to the game's main menu: English, sound off. */
	static void mainMenu() throws Exception
	{
		start();
		waitForState(10000, 1);
		screen(0);
		// Fire for the first language, then down to "no" for sound and fire.
		press(-5, -2, -5);
		waitForState(15000, 4);
		screen(0);
	}

	/** A first start, Play and the picker's first club: the hub once the day's messages are in and saved. */
	static void hub() throws Exception
	{
		mainMenu();
		press(-5, -5);
		screen(5);
		settled();
	}

	/** Waits for the days to stop and the autosave to be done (its popup closed); returns the screen then shown. */
	static int settled() throws Exception
	{
		// Up to 300 × 20 ms = 6 s for gameState 3 with needsRefresh cleared; the loop gives up
		// silently on timeout.
		for (int i = 0; (getInt("unnamed.LeagueManager", "gameState") != 3 || getInt("unnamed.LeagueManager", "needsRefresh") != 0) && i < 300; i++)
			Thread.sleep(20);
		int s = screen(5);
		// 200 ms more so the autosave's popup has closed before the next key.
		Thread.sleep(200);
		return s;
	}

	/** Stops or restarts the game loop, so that calls from a test do not race it. */
	static void pause(boolean on) throws Exception
	{
		Object midlet = get("com.ea.sdk.SDKMIDlet", "instance");
		// pause and resume are found by public name on the instance's runtime class, which the
		// emulator's loader defined.
		midlet.getClass().getMethod(on ? "pause" : "resume").invoke(midlet);
		// Gives the game loop time to stop before the test calls into the game.
		Thread.sleep(200);
	}

	/**
	 * With the game loop paused: the waiting match played through the game's own calls (kick-off
	 * as step 50, both halves, full time as step 126), else a day on (step 10 on the hub).
	 */
	static void day() throws Exception
	{
		String lm = "unnamed.LeagueManager", pd = "unnamed.PlayerDatabase";
		// With the loop paused nothing moves frameTime, so each step here sets it forward by hand.
		long t = (Long) get("unnamed.GameController", "frameTime");
		if ((Boolean) get(lm, "waitingForInput")) {
			call(lm, "setGameState", 1);
			for (int half = 0; half < 2; half++) {
				call(pd, "setMode", 1);
				// A half runs until playState is back to 0; every step moves the clock 250 ms.
				while ((Integer) get(pd, "playState") != 0) {
					set("unnamed.GameController", "frameTime", t += 250);
					call(pd, "playStep");
				}
			}
			call(lm, "setGameState", 6);
			return;
		}
		// Action 10 on screen 5 is the hub's continue; the tick 501 ms later lets the day run.
		call("unnamed.ScreenManager2", "handleCommand", 1, 5, 0, 10);
		set("unnamed.GameController", "frameTime", t += 501);
		call(lm, "updateTick", t);
	}

	/**
	 * Presses key until done (three times at most). The game reads one key a frame, so a key is
	 * pressed again when what it does has not happened (a busy machine can drop one).
	 */
	static void press(int key, Callable<Boolean> done) throws Exception
	{
		// At most three presses, each followed by up to 20 × 20 ms = 400 ms of polling; no press
		// at all if done already holds. The assertion fails if it still does not.
		for (int i = 0; i < 3 && !done.call(); i++) {
			press(key);
			for (int t = 0; t < 20 && !done.call(); t++)
				Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Presses key until screen want shows. */
	static void go(int key, int want) throws Exception
	{
		press(key, () -> getInt("unnamed.ScreenManager2", "currentPos") == want);
	}

	/** Moves the cursor of a list to row i, or of the hub to item i (left column 0-5, right 6-11). */
	static void select(int i) throws Exception
	{
		// Screen 5, the hub, moves focusIndex; any other screen moves a list's selectedIndex.
		String sm = "unnamed.ScreenManager2", cursorField = getInt(sm, "currentPos") == 5 ? "focusIndex" : "selectedIndex";
		// Right switches the hub's column when the cursor and the target are in different ones.
		if (cursorField.equals("focusIndex") && (i < 6) != (getInt(sm, cursorField) < 6))
			press(-4, () -> (getInt(sm, cursorField) < 6) == (i < 6));
		while (getInt(sm, cursorField) != i) {
			int was = getInt(sm, cursorField);
			// Down when below the target, else up. Each press must move the cursor, so a cursor
			// that cannot reach i fails press's assertion.
			press(was < i ? -2 : -1, () -> getInt(sm, cursorField) != was);
		}
	}

	/** A static int, byte, short or boolean (as 0/1) field of a game class in the running game. */
	static int getInt(String className, String field) throws Exception
	{
		Object v = get(className, field);
		// Any other field type fails with ClassCastException.
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	/** ScreenManager2.flags[n] of the running game. */
	static int flag(int n) throws Exception
	{
		return ((int[]) get("unnamed.ScreenManager2", "flags"))[n];
	}

	/** The text of pool-0 cell n of the running game. */
	static String cell(int n) throws Exception
	{
		return text(((Object[][]) get("unnamed.ScreenManager2", "cellGrid"))[0][n]);
	}

	/** The text of a GridCell of the running game. */
	static String text(Object cell) throws Exception
	{
		Field c = cell.getClass().getDeclaredField("chars"), o = cell.getClass().getDeclaredField("offset"),
				n = cell.getClass().getDeclaredField("length");
		c.setAccessible(true);
		o.setAccessible(true);
		n.setAccessible(true);
		// A cell's text is the slice of chars from offset, length characters long.
		return new String((char[]) c.get(cell), o.getInt(cell), n.getInt(cell));
	}

	/** Waits up to ms milliseconds for GameController's state to be one of states. */
	static int waitForState(long ms, int... states) throws Exception
	{
		// On timeout the last state seen is returned, not an error, so callers check the result.
		long end = System.currentTimeMillis() + ms;
		while (true)
		{
			int s = (Integer) get("unnamed.GameController", "state");
			for (int want : states)
				if (s == want)
					return s;
			if (System.currentTimeMillis() > end)
				return s;
			Thread.sleep(5);
		}
	}

	/** Presses and releases phone keys the way the emulator's keypad does: digits, '*', '#'. */
	static void type(String keys) throws Exception
	{
		// A char widens to its code, so '0' to '9', '*' and '#' go as MIDP's KEY_NUM0 to KEY_NUM9
		// (48 to 57), KEY_STAR (42) and KEY_POUND (35).
		for (char c : keys.toCharArray())
			press(c);
	}

	/** Presses and releases key codes: up -1, down -2, left -3, right -4, fire -5, softkeys -6, -7. */
	static void press(int... codes) throws Exception
	{
		for (int c : codes)
		{
			// Waits with no limit while the lock lasts.
			while ((Integer) get("unnamed.GameCanvas", "inputLockTicks") > 0)
				Thread.sleep(5); // the canvas ignores keys for a few ticks after a state change
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(c);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(c);
			Thread.sleep(100); // a couple of frames, so the canvas's 16-slot key queue drains
		}
	}
}
