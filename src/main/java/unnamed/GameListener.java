package unnamed;

/**
 * What the canvas and the MIDlet's loop drive: the game controller.
 */
public interface GameListener
{
	/**
	 * Start the game (called once by GameCanvas.start)
	 */
	void startGame();

	/**
	 * Advance the game by one tick; currentTicks is the frame time
	 */
	void update(long currentTicks);

	/**
	 * Draw the current state
	 */
	void render(GraphicsContext gr);

	/**
	 * Draw the whole screen again on the next tick (the canvas is shown again)
	 */
	void requestRedraw();

	/**
	 * A key went down; keyMask is GameCanvas's raw key mask
	 */
	void onKeyPressed(int keyMask, long timestamp);

	/**
	 * A key went up; keyMask is GameCanvas's raw key mask
	 */
	void onKeyReleased(int keyMask, long timestamp);
}
