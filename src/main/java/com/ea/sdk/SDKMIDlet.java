package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: shows the game canvas and runs the game loop on its own thread
 */
public class SDKMIDlet extends MIDlet implements Runnable
{

	/**
	 * Milliseconds per frame of the game loop
	 */
	private static final int FRAME_DELAY = 50;

	public static SDKMIDlet instance;
	/**
	 * Game time is the clock minus this offset; it starts at the launch and grows by the time spent
	 * paused, so game time stands still while paused.
	 */
	public long timeOffset;
	public boolean paused;
	private long pauseTime;
	private boolean running;
	private GameCanvas canvas;

	protected void startApp()
	{
		// Called again when the phone resumes a paused MIDlet.
		if (canvas != null)
		{
			// The phone calls startApp again on resume, so a second start only restarts the clock
			// and never builds a second canvas or loop thread.
			resume();
			return;
		}
		instance = this;
		// Game time is the clock minus this offset, so the first update sees about 0.
		timeOffset = System.currentTimeMillis();
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
		running = true;
		new Thread(this).start();
	}

	protected void pauseApp()
	{
		pause();
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}

	/**
	 * Game loop: input, update, paint, then wait out the rest of the frame
	 */
	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			if (!paused)
			{
				canvas.processInput();
				canvas.handler.update(start - timeOffset);
				canvas.repaint();
				canvas.serviceRepaints();
			}
			// What is left of the 50 ms frame, e.g. a frame that took 20 ms waits 30.
			long wait = FRAME_DELAY - (System.currentTimeMillis() - start);
			try
			{
				// An overlong frame still sleeps 1 ms, so the loop always gives other threads a
				// turn.
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Stop the game clock and the loop (the canvas is hidden or the MIDlet paused)
	 */
	public void pause()
	{
		// A second pause would move pauseTime on and lose the paused time already spent.
		if (paused)
			return;
		paused = true;
		pauseTime = System.currentTimeMillis();
	}

	/**
	 * Restart the game clock where it stopped and drop stale keys
	 */
	public void resume()
	{
		if (!paused)
			return;
		// Paused at 10,000 and resumed at 12,500, the offset grows by 2,500, so game time goes on
		// from where it stopped.
		timeOffset += System.currentTimeMillis() - pauseTime;
		GameCanvas.resetInput();
		paused = false;
	}

	/**
	 * Application property (from the jar manifest or JAD)
	 */
	public static String getProperty(String key)
	{
		return instance.getAppProperty(key);
	}

	/**
	 * Leave the game
	 */
	public static void exit()
	{
		// instance is set only by startApp; calling this earlier throws.
		instance.running = false;
		instance.notifyDestroyed();
	}
}
