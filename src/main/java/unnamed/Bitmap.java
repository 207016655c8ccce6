package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image the game draws, or draws into when it is mutable.
 */
public final class Bitmap
{
	/**
	 * The platform image
	 */
	Image image;

	public Bitmap(Image image)
	{
		this.image = image;
	}

	/**
	 * A drawing context on this image (the image must be mutable)
	 */
	public final GraphicsContext getContext()
	{
		GraphicsContext gc = new GraphicsContext();
		// getGraphics throws IllegalStateException on an immutable image, such as one made from a
		// PNG file.
		gc.setGraphics(image.getGraphics());
		return gc;
	}
}
