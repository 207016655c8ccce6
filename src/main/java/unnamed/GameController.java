package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The core game controller: state handling, key input and sound.
 */
public final class GameController implements SoundSource, GameListener
{

	/**
	 * Only used when the parsed count is above 0, which "0" never is.
	 */
	private static boolean   soundsUnloaded = false; // sounds have been unloaded

	/**
	 * Game canvas used to capture key input events
	 */
	private static GameCanvas canvas;
	public static boolean	redraw;
	public static boolean	keyHeld;
	private static int		state;
	private static Bitmap	image;
	private static int		logoIndex;
	private static int		logoStartTime;
	public static long		frameTime;
	/**
	 * Game state
	 */
	private static int              stateTimer;
	private static int		stateDuration;
	private static int		nextState;
	private static int		screenId;
	public static int              selection = -1;
	public static int		loading;
	private static boolean	menuReady;
	/**
	 * Input keys
	 */
	private static int		heldKeys;
	private static int		pressedKeys;
	private static int		releasedKeys;
	/**
	 * Sound state
	 */
   private static SoundManager soundManager;
	private static boolean soundOn;
	
   private static boolean[] channels = new boolean[6];
	private static int pressedActions = 0;
	private static Screen	currentScreen;

	/**
	 * Runs only for its side effect; the result is discarded.
	 */
	static
	{
		System.currentTimeMillis();
	}
	
	/**
	 * Game controller handles key input, events and updating the game and game
	 * screens
	 * 
	 * @param canvas
	 *            Drawing canvas for the game
	 */
	public GameController(GameCanvas canvas)
	{
		// The canvas is a static field, so the last controller built wins.
		GameController.canvas = canvas;
	}

	public final void startGame()
	{
		// Set the initial state
		setState(10);
	}

	/**
	 * Perform controller logic: sound reloading and state handling
	 */
	public final void update(long currentTicks)
	{
		System.currentTimeMillis();
		// Reload a sound after all sounds were unloaded (inactive while the count is "0")
		if (Integer.parseInt("0") > 0 && soundsUnloaded)
		{
			System.gc();
			try
			{
				channels[(Integer.parseInt("0") - 1)] = false;
				soundManager.load(Integer.parseInt("0") - 1);
			}
			catch( Exception e ) {}
			soundsUnloaded = false;
		}

		try
		{
			frameTime = currentTicks;
			int keys = pressedActions;
			// A pending key press takes priority; otherwise the released keys are mapped.
			if (keys == 0)
				keys = mapKeyMask(pressedKeys & releasedKeys);

			// Release input is consumed once per update.
			releasedKeys = 0;
			pressedKeys = 0;

			switch (state)
			{
			case 0:
			case 3:
			case 5:
				// Timers start at -2, so the first tick takes them to -1 and the second to 0,
				// which runs the reset.
				if (++stateTimer == 0)
				{
					switch (state)
					{
					case 0:
					case 3:
						ScreenManager2.release();
						currentScreen = null;
						break;
					}
					loading = 0;
				}
				// While loading is nonzero, the timer is pinned at -1 and the state never
				// advances.
				if (loading != 0)
				{
					// Prevent the timer from continuing if we are loading
					// something
					stateTimer = -1;
					break;
				}
				// With a duration of 4, the transition fires on tick 6, two ticks after the stage
				// ends.
				if (stateTimer == stateDuration + 2)
				{
					switch (state)
					{
					case 5:
						ScreenManager2.handleCommand(
								ScreenManager2.screenMode, ScreenManager2.lastSelected, 0, 50);
						break;
					}

					selection = -1;
					// Proceed to next state
					setState(nextState);
					break;
				}

				if (stateTimer >= 0 && stateTimer < stateDuration)
				{
					// Only timer values 0 to 3 pass the shift test.
					if (stateTimer >> 2 == 0)
						switch (state)
						{
						case 3:
							// The menu screen is built once, on the second staged tick.
							if (stateTimer == 1)
							{
								LeagueManager.loadLeagueData();
								currentScreen = new BackgroundScreen();
								Object[] menuFonts = ScreenManager2.buildItems();
								currentScreen.setArgs(menuFonts);
								byte[] moreGamesText = DataStream.readResource("/moregames", null, 0);
								currentScreen.setData(moreGamesText);
								menuReady = currentScreen.init();
							}
							ScreenManager2.enterState(
									screenId, stateTimer & 0x3, selection);
							break;
						case 0:
							ScreenManager2.enterState(
									screenId, stateTimer & 0x3, selection);
							break;
						}
				}
				break;

			case 1:
			case 4:
			case 7:
				ScreenManager2.handleKeys(keys, redraw);
				redraw = false;
				resetKeyState();
				break;

			// Logo screen
			case 2:
				int result = -1;
				// Truncating to int keeps the difference valid within int range.
				int diff = (int) currentTicks - logoStartTime;
				if (logoIndex < 0)
				{
					ScreenManager2.initMenu(1, 2);
				}

				// logoIndex of -1 forces the first logo to load at once; after that each logo
				// shows for 2000 ms.
				if (diff > 2000 || logoIndex < 0)
				{
					// Advance logo
					logoIndex++;
					image = null;
					if (logoIndex >= 2)
					{
						// Proceed to next screen
						result = 3;
					}
					else
					{
						// Load next logo
						image = ResourceLoader.loadImage("/logo"
								+ logoIndex + ".png");
					}
					logoStartTime = (int) currentTicks;
				}

				// Completed?
				if (result >= 0)
				{
					setState(3);
					break;
				}
				break;

			// Overlay screen: update while it is ready
			case 8:
				// When the overlay is no longer ready, the state falls back to 4 in mode 2.
				if (!currentScreen.isReady())
				{
					ScreenManager.setMode(2);
					setState(4);
					break;
				}
				currentScreen.update();
				break;

			case 9:
				break;
			case 10:
				// Initialize sound
				soundManager = SoundManager.getInstance();
				soundManager.setLoader(this);
				soundManager.setVolume(60);
				try
				{
					DataStream ds = new DataStream(0);
					// Each entry is 4 bytes; halfSize is half the number of entries.
					int size = ds.length() >> 2;
					ResourceLoader.halfSize = size >> 1;
					ResourceLoader.table = new int[size];
					for (int i = 0; i < size; ++i)
					{
						ResourceLoader.table[i] = ds.readInt();
					}
				}
				catch (Exception e)
				{
				}
				byte[] sinTable = ResourceLoader.loadBytes("/sintab.bin");
				if (sinTable != null)
				{
					int[] cosTable = new int[512];

					// Build a 512 entry table: 16-bit values read forward then
					// backward, with 0x10000 at the middle; second half negated
					int k = 0;
					for (int i = 0; i < 2; ++i)
					{
						int sign = 2;
						// The offset steps by 2 bytes per 16-bit value and reverses direction
						// after entry 128.
						for (int j = 0, offset = 0; j < 256; ++j, offset += sign)
						{
							if (j == 128)
							{
								sign = -sign;
								k = 0x10000;
							}
							else
							{
								k = 0;
								for (int b = 0; b < 2; ++b)
								{
									// Big-endian: the first byte is shifted by 8, the second by 0.
									k |= (sinTable[offset + b] & 0xFF) << (((2
											- b - 1) << 3));
								}
							}
							if (i == 1)
							{
								k = -k;
							}
							// The first pass fills 0 to 255, the negated second pass fills 256 to
							// 511.
							cosTable[j + (i << 8)] = k;
						}
					}
				}
				
				// Expand the delta-coded atan table: each row has a start value
				// and a step, and bits from byte 16 tell when to add the step
				byte[] atan = ResourceLoader.loadBytes("/atan.bin");
				// Eight rows of 64 entries, 512 in all, plus 8 trailing bytes copied from offset
				// 24.
				byte[] atanTable = new byte[520];
				int rowStart = 0;
				
				for (int i = 0; i < 16; i += 2)
				{
					byte value = atan[i];
					byte step = atan[i + 1];
					
					for (int k = 0, x = 16, c = 7; k < 64; ++k)
					{
						atanTable[k + rowStart] = value;
						// Each row reads 64 flag bits from byte 16 onward, highest bit first; x is
						// reset to 16 for every row.
						if ((atan[x] & (1 << c)) != 0)
						{
							value += step;
						}
						
						if (--c < 0)
						{
							c = 8 - 1;
							++x;
						}
					}
					
					rowStart += 64;
				}
				
				System.arraycopy(atan, 24, atanTable, 512, 8);
				
				// Seed the random generator
				RandomSource.seed = -739132197L;
				// Skips 0 to 65535 random values based on the low 16 bits of the clock.
				int skipCount = ((int) System.currentTimeMillis() & 0xFFFF);
				while (skipCount-- > 0)
				{
					RandomSource.next();
				}
				// Set up the screen manager
				ScreenManager2.init(canvas);
				LeagueManager.resetCheats();
				// Moves to state 0 before the sounds load, so a load failure still leaves state 0
				// set.
				setState(0);
				// Load sounds
				soundManager.load(1);
				soundManager.load(2);
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.currentTimeMillis();
	}

	/**
	 * Handle rendering of the current state
	 */
	public final void render(GraphicsContext gr)
	{
		try
		{
			switch (state)
			{
			case 0:
				gr.setColor(0x00);
				gr.setClip(0, 0, 128, 160);
				gr.fillRect(0, 0, 128, 160);
				ScreenManager2.drawProgress(gr,
						stateTimer, stateDuration);
				break;

			case 1:
			case 4:
			case 7:
				ScreenManager2.render(gr);
				break;

			// Logo
			case 2:
				gr.setColor(0xFFFFFF);
				gr.fillRect(0, 0, 128, 160);
				if (image != null)
					gr.drawImage(image, (128 >> 1),
							(160 >> 1),
							Graphics.HCENTER
									| Graphics.VCENTER);
				break;

			case 3:
				if (redraw)
				{
					redraw = false;
					gr.setColor(0xFFFFFF);
					gr.setClip(0, 0, 128, 160);
					gr.fillRect(0, 0, 128, 160);
					image = ResourceLoader.loadImage("/logo2.png");
					gr.drawImage(image, (128 >> 1),
							(160 >> 1),
							Graphics.HCENTER
									| Graphics.VCENTER);
				}

				ScreenManager2.drawProgress(gr, stateTimer, stateDuration);
				break;

			case 5:
				ScreenManager2.render(gr);
				ScreenManager2.drawProgress(gr, stateTimer, stateDuration);
				break;

			// Overlay screen
			case 8:
				if (!currentScreen.isReady()) break;
				ScreenManager.draw(gr);
				currentScreen.paintOverlay(gr);
				break;

			case 9:
				break;

			// Loading
			case 10:
				gr.setColor(0x00);
				gr.setClip(0, 0, 128, 160);
				gr.fillRect(0, 0, 128, 160);
				break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Set the current game state
	 */
	public static void setState(int state)
	{
		// Reset some stuff whenever the state is changed
		resetKeyState();
		// Every state change clears pending key state and the redraw flag.
		redraw = false;
		GameController.state = state;
		switch (state)
		{
	case 0:
		stateTimer = -2;
		screenId = 2;
		stateDuration = 4;
		nextState = 1;
		break;

	// Logo
	case 2:
		logoIndex = -1;
		image = null;
		break;

	case 3:
		stateTimer = -2;
		screenId = 1;
		stateDuration = 4;
		nextState = 4;
		break;

	case 5:
		stateTimer = -2;
		screenId = 3;
		stateDuration = 4;
		nextState = 4;
		break;

	case 8:
		ScreenManager.setMode(4);
		// Requires currentScreen, which only state 3 creates.
		currentScreen.open("mnu");
		break;

	case 9:
		System.currentTimeMillis();
		break;

		}
	}

	public static boolean isMenuReady() {
	return menuReady;
	}

	public final void requestRedraw()
	{
		redraw = true;
	}

	public final void forceRedraw()
	{
		redraw = true;
	}

	/**
	 * Reset key state
	 */
	private static void resetKeyState()
	{
		heldKeys = 0;
		pressedActions = 0;
	}

	/**
	 * Map a key mask to game action bits
	 */
	private static int mapKeyMask(int keyMask)
	{
		int actions = 0;
		if (((keyMask & 0x1) != 0))
		{
			actions = 4;
		}

		if (((keyMask & 0x2) != 0))
		{
			actions |= 8;
		}

		if (((keyMask & 0x4) != 0))
		{
			actions |= 1;
		}

		if (((keyMask & 0x8) != 0))
		{
			actions |= 2;
		}

		if (((keyMask & 0x10) != 0))
		{
			actions |= 16;
		}

		if ((keyMask & 0x20) != 0)
			actions |= 64;
		if ((keyMask & 0x40) != 0)
			actions |= 32;
		if ((keyMask & 0x100000) != 0)
			actions |= 128;
		if ((keyMask & 0x80000) != 0)
			actions |= 512;
		if ((keyMask & 0x200) != 0)
			actions |= 4;
		if ((keyMask & 0x8000) != 0)
			actions |= 8;
		if ((keyMask & 0x800) != 0)
			actions |= 1;
		if ((keyMask & 0x2000) != 0)
			actions |= 2;
		if ((keyMask & 0x1000) != 0)
			actions |= 16;
		if ((keyMask & 0x80) != 0)
			actions |= 256;
		return actions;
	}

	/**
	 * Event listener -- Input
	 */
	public final void onKeyPressed(int keyMask, long timestamp)
	{
		heldKeys |= keyMask;
		GameController.pressedKeys |= keyMask;
		// The raw mask is mapped as if it were a key mask.
		pressedActions = mapKeyMask(keyMask);
		if (state == 8)
		{
			currentScreen.onKey(keyMask);
			return;
		}
		LeagueManager.updateCheatCodes(keyMask);
	}

	public final void onKeyReleased(int keyMask, long timestamp)
	{
		GameController.heldKeys &= ~keyMask;
		GameController.releasedKeys |= keyMask;
		GameController.pressedActions = 0;
	}

	/**
	 * Set the sound-on option flag
	 */
	public static void setSoundOn(boolean soundOn)
	{
		GameController.soundOn = soundOn;
	}

	/**
	 * Check the sound-on option flag
	 */
	public static boolean isSoundOn()
	{
		return soundOn;
	}

	/**
	 * Play a sound
	 */
	public static void playSound(int soundId)
	{
         // Id 3 plays as 1; only ids 1 and 2 are played, all others are ignored.
         if (soundId == 3)
         {
   		      soundId = 1;
   	   }
   	   else if (soundId != 1
   		   	&& soundId != 2)
   	   {
   		      return;
   	   }

   	   try
   	   {
   		      soundManager.play(soundId);
   	   }
   	   catch (Exception exception)
   	   {
            new StringBuffer().append("Sound error on ").append(soundId).toString();
         }
      }

   	/**
   	 * Stop all sounds
   	 */
	public static void stopAllSounds()
	{
		// Stop sound, and unload all when the count is above "0"
		if (Integer.parseInt("0") <= 0)
		{
			soundManager.stop();
		} else
		{
			soundManager.stop();
			if (!soundsUnloaded)
			{
				for (int i = 0; i < channels.length; ++i)
				{
					soundManager.unload(i);
				}
				System.gc();
				soundsUnloaded = true;
			}
		}
	}

		/**
		 * Enable or disable the sound manager
		 */
		public static void setSoundEnabled(boolean enabled)
		{
			soundManager.setEnabled(enabled);
		}

		/**
		 * Check if sound is enabled in the sound manager
		 */
		public static boolean isSoundManagerEnabled()
		{
			return soundManager.isEnabled();
		}

		/**
		 * Load sound data for sound identifier
		 */
		public final byte[] getSoundData(int soundId)
		{
			byte[] soundData = null;
			// Only ids below 6 are considered; anything other than 1 or 2 returns null.
			if (soundId < channels.length)
			{
				switch (soundId)
				{
				case 1:
					soundData = ResourceLoader.loadBytes("/whistle1.mid");
					break;
				case 2:
					soundData = ResourceLoader.loadBytes("/whistle2.mid");
					break;
				}
			}
			return soundData;
		}
	}
