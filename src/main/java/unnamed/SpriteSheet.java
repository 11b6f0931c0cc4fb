/*
 * Draws one cell of an image laid out as a grid, where columns are frames and rows are states.
 * draw clips to one cell and shifts the whole image so that the chosen cell lands at x, y, then
 * resets the clip to the shared size from setClipSize. For example, with 16×20 cells, frame 2 and
 * state 1, the image is drawn at x−32, y−20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

	/**
	 * Static and shared by every sheet. setClipSize must be called before draw, because until then
	 * both values are 0.
	 */
	private static int clipWidth, clipHeight;

	public int
	frameWidth,
	frameHeight,
	columns,
	rows,
	frameIndex,
	stateIndex;

	private Image image = null;

	public static void setClipSize(int width, int height){
		clipWidth = width;
		clipHeight = height;
	}


	public SpriteSheet(Image image, int columns, int rows) {
		this.image = image;
		init(columns, rows);
	}

	private void init(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		// Integer division drops remainder pixels. For example, a width of 100 over 3 columns
		// gives 33.
		frameWidth = image.getWidth() / columns;
		frameHeight = image.getHeight() / rows;

		resetFrame();
		setState(0);
	}

	/**
	 * The copy shares the same Image and starts at frame 0, state 0.
	 */
	public SpriteSheet copy() {
		return new SpriteSheet(image, columns, rows);
	}

	private void resetFrame() {
		frameIndex = 0;
	}

	public void setFrame(int frameIndex) throws NumberFormatException{
		// Valid frames are 0 to columns−1. An out-of-range index throws and leaves the current
		// frame unchanged.
		if (frameIndex < 0 || frameIndex > columns - 1){
			throw new NumberFormatException("Image number out of range: " +
					frameIndex);
		} else {
			this.frameIndex = frameIndex;
		}
	}

	public void setState(int stateIndex) throws NumberFormatException {
		if (stateIndex < 0 || stateIndex > rows - 1){
			throw new NumberFormatException("State number out of range: " +
					stateIndex);
		} else {
			this.stateIndex = stateIndex;
		}
	}

	public void draw(Graphics g, int x, int y) {
		// clipRect intersects with the existing clip rather than replacing it.
		g.clipRect(x, y, frameWidth, frameHeight);
		g.drawImage(image, x - frameWidth * frameIndex,
				y - frameHeight * stateIndex, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, clipWidth, clipHeight);
	}
}
