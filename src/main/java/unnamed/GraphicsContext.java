package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsContext
{
	/**
	 * Current graphics context for the canvas
	 */
	Graphics graphics;

	/**
	 * Assign the global graphics context
	 */
	public final void setGraphics(Object graphics)
	{
		// Throws ClassCastException unless the argument is a Graphics object.
		this.graphics = (Graphics) graphics;
	}

	/**
	 * Draw a line on the canvas
	 */
	public final void drawLine(int x0, int y0, int x1, int y1)
	{
		graphics.drawLine(x0, y0, x1, y1);
	}

	/**
	 * Draw a rectangle on the canvas
	 */
	public final void drawRect(int x, int y, int width, int height)
	{
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Draw an image region
	 */
	public final void drawRegion(Bitmap image, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor)
	{
		// The image is unwrapped to its platform image; a null bitmap throws.
		graphics
				.drawRegion(image.image, x_src,
						y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	/**
	 * Fill a rectangle on the canvas
	 */
	public final void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Fill a triangle on the canvas
	 */
	public final void fillTriangle(int x0, int y0, int x1, int y1, int x2,
			int y2)
	{
		graphics.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	/**
	 * Set the clipping region
	 */
	public final void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
	}

	/**
	 * Set the drawing color
	 */
	public final void setColor(int rgb)
	{
		graphics.setColor(rgb);
	}

	/**
	 * Draw an image
	 */
	public final void drawImage(Bitmap image, int x, int y, int anchor)
    {
		graphics.drawImage(image.image, x, y, anchor);
	}

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	GraphicsContext() {}
}
