package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game canvas: queues key input and renders the game
 */
public final class GameCanvas extends Canvas
{

	/**
	 * Static instance of the canvas
	 */
	private static GameCanvas instance = null;

	/**
	 * Rendering wrapper
	 */
	private GraphicsContext graphics;
	/**
	 * Game handler to track events, rendering, etc
	 */
	public GameListener handler;
	/**
	 * Input event queue
	 */
	private int[] eventTypes=new int[16];
	/**
	 * Ring buffer of 16 events; parallel arrays share the head and tail indexes.
	 */
	private int[] keyCodes=new int[16];
	private long[] eventTimes=new long[16];
	/**
	 * Head is the next write slot, tail the next read slot; equal means empty.
	 */
	private int queueHead=0;
	private int queueTail=0;
	
	/**
	 * Input keys
	 */
	private static int heldKeys;
	private static int pressedKeys;
	private static int repeatedKeys;
	private static int releasedKeys;
	/**
	 * While positive, key callbacks are ignored; decremented once per tick.
	 */
	private static int inputLockTicks;

	private boolean started=false;

	/**
	 * Fixed logical size; callers always get 128x160 whatever the device reports.
	 */
	final public int getWidth() {
		return 128;
	}

	final public int getHeight() {
		return 160;
	}

	/**
	 * Assign static instance
	 */
	public GameCanvas()
	{
		// The last canvas built becomes the static instance used by resetInput.
		instance = this;
	}

	/**
	 * Process keys for this tick
	 */
	public final void processInput()
	{
		if (inputLockTicks > 0)
			inputLockTicks--;
		// A key held last tick stays held unless released, and any key pressed this tick is added.
		heldKeys = (heldKeys & ~releasedKeys) | pressedKeys;
		// Keep release bits only for keys also pressed this tick
		releasedKeys &= pressedKeys;
		pressedKeys = 0;
		repeatedKeys = 0;

		// Notify handler of all queued events
		while (queueHead != queueTail)
		{
			// Reading the slot before advancing the tail is required, since the slot may be
			// overwritten afterwards.
			int evt = eventTypes[queueTail];
			// Event types 3 and 4 keep the raw key code, others are mapped to a key mask
			int keyCode = (eventTypes[queueTail] == 3
					|| eventTypes[queueTail] == 4 ? keyCodes[queueTail]
					: keyToMask(keyCodes[queueTail]));
			long time = eventTimes[queueTail];
			if (++queueTail == eventTypes.length)
				queueTail = 0;
			// 1 = key pressed
			if (evt == 1)
			{
				handler.onKeyPressed(keyCode, time);
			}
			// 2 = key released
			if (evt == 2)
			{
				handler.onKeyReleased(keyCode, time);
			}
		}
	}

	/**
	 * Map a device key code to a key mask bit
	 */
	private static int keyToMask(int keyCode)
	{
		// The six -1024 checks all compare the same value, so only the first can ever match.
		if (keyCode == -1024)
			return 67108864;
		if (keyCode == -1024)
			return 134217728;
		if (keyCode == -1024)
			return 268435456;
		if (keyCode == -1024)
			return 536870912;
		if (keyCode == -1024)
			return 1073741824;
		if (keyCode == -1024)
			return Integer.MIN_VALUE;
		if (keyCode == -1)
			return 1;
		if (keyCode == -2)
			return 2;
		if (keyCode == -3)
			return 4;
		if (keyCode == -4)
			return 8;
		if (keyCode == -5)
			return 16;
		if (keyCode == -6)
			return 32;
		if (keyCode == -8)
			return 8388608;
		if (keyCode == -7)
			return 64;
		if (keyCode == -13)
			return 2097152;
		if (keyCode == -14)
			return 4194304;
		if (keyCode == -11)
			return 524288;
		// Digit keys map to consecutive bits: '0' gives 128 and '9' gives 128 << 9, which is
		// 65536.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return 128 << (keyCode - Canvas.KEY_NUM0);
		if (keyCode == Canvas.KEY_STAR)
			return 131072;
		if (keyCode == Canvas.KEY_POUND)
			return 262144;

		// Unknown key codes give 0 and so set no bits in the masks.
		return 0;
	}

	/**
	 * Reset input state
	 */
	public static void resetInput()
	{
		inputLockTicks = 0;
		heldKeys = 0;
		pressedKeys = 0;
		repeatedKeys = 0;
		releasedKeys = 0;
		// Drops all queued events by making the queue empty; this throws if no canvas was
		// constructed.
		instance.queueHead = instance.queueTail;
	}

	/**
	 * Key event handlers, add to queue and update key masks
	 */
	protected final void keyPressed(int keyCode)
	{
		if (inputLockTicks > 0)
			return;
		// The timestamp is relative to the MIDlet's time offset, not the wall clock.
		enqueueEvent(1, keyCode, System.currentTimeMillis()
				- SDKMIDlet.instance.timeOffset);
		pressedKeys |= keyToMask(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		if (inputLockTicks > 0)
			return;
		// The release bit is set before queueing, while keyPressed sets its bit after queueing.
		releasedKeys |= keyToMask(keyCode);
		enqueueEvent(2, keyCode, System.currentTimeMillis()
				- SDKMIDlet.instance.timeOffset);
	}

	protected final void keyRepeated(int keyCode)
	{
		if (inputLockTicks > 0)
			return;
		repeatedKeys |= keyToMask(keyCode);
	}

	/**
	 * Add event to the queue
	 */
	private void enqueueEvent(int evt, int keyCode, long time)
	{
		eventTypes[queueHead] = evt;
		keyCodes[queueHead] = keyCode;
		eventTimes[queueHead] = time;
		// When the buffer is full, the tail moves too, so the oldest event is dropped, never the
		// new one.
		if (++queueHead == eventTypes.length)
			queueHead = 0;
		if (queueHead == queueTail)
			if (++queueTail == eventTypes.length)
				queueTail = 0;
	}

	/**
	 * Render
	 */
	protected final void paint(Graphics g)
	{
		// Nothing is drawn until start() has created the handler and graphics.
		if (handler == null || graphics == null)
			return;
		if (SDKMIDlet.instance.paused)
			return;
		graphics.setGraphics(g);
		try
		{
			// Any exception while drawing is swallowed so a paint never fails.
			ScreenManager.draw(graphics);
			handler.render(graphics);
		}
		catch (Exception e)
		{
		}
		return;
	}

	/**
	 * Create and start the game handler and set up the screen
	 */
	public final void start()
	{
		// A second call does nothing, so only one GameController is ever created.
		if (started)
			return;
		handler = new GameController(this);
		handler.startGame();
		setFullScreenMode(true);
		graphics = ScreenManager.createGraphics();
		started = true;
	}

	/**
	 * Stop sound and pause when the canvas is hidden
	 */
	protected final void hideNotify()
	{
		// Sound stops before the MIDlet pauses whenever the canvas is hidden.
		SoundManager.getInstance().stop();
		SDKMIDlet.instance.pause();
	}

	/**
	 * Go on where it was, with the screen drawn again in full (a match pauses)
	 */
	protected final void showNotify()
	{
		SDKMIDlet.instance.resume();
		if (handler != null)
			handler.requestRedraw();
	}
}
