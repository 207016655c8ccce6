/*
 * Screen sized 128 by 160 whose paint clips to that area and fills it black.
 */
package unnamed;

final class BackgroundScreen extends Screen {
	BackgroundScreen() {
		super(128, 160);
	}

	public final void paint(GraphicsContext g) {
		g.setClip(0, 0, 128, 160);
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
	}
}
