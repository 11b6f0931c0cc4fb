package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class for handling the cursor on ship's board.
 */
public final class BoardCursor implements GameConstants {

    /**
     * Flag that indicates whether the cursor on ship's board now in motion.
     */
    public static boolean moving = false;
    /**
     * Cursor coordinates. startX, startY is the cell the cursor is on or moving to; curX, curY the
     * cell it is drawn at, which during a slide is the cell being left.
     */
    public static int startX, startY, curX, curY;
    /**
     * Cursor pause state.
     */
    private static boolean paused = false;
    /**
     * Cursor sprite sheet
     */
    private static SpriteSheet sprite = null;
    /**
     * Offset of the ship board on the screen (upper-left corner)
     */
    private static int originX, originY;
    /**
     * Radius of the cursor highlight zone
     */
    private static int stepX = 1, stepY = 1;
    /**
     * Current selected cells frame index
     */
    private static int frameIndex = 2;
    /**
     * cursor offset on the board, used for moving
     */
    private static int offsetX, offsetY;

    /**
     * This class can't be instantiated
     */
    private BoardCursor() {
    }

    /**
     * Cursor setup
     *
     * @param sX start X pos
     * @param sY start Y pos
     */
    public static void setup(final int sX, final int sY) {
        // The board is 10 by 10 cells, with indices 0 through 9 on both axes.
        sprite = Engine.instance.resources.getSpriteSheet("cells");
        originX = ShipBoard.columnToX(0);
        originY = ShipBoard.rowToY(0);
        startX = sX;
        startY = sY;
        curX = startX;
        curY = startY;
        offsetX = offsetY = 0;
        GameCanvas.pendingAction = -1;
        moving = false;
        paused = false;
    }

    /**
     * Setup cursor step
     *
     * @param x cursor highlight zone radius X
     * @param y cursor highlight zone radius Y
     */
    public static void setStep(final int x, final int y) {
        // Marks the area of the old radius before the radius changes, so cells it covered are
        // included.
        markCells(startX, startY);
        stepX = x;
        stepY = y;
    }

    /**
     * Setup starting place for cursor
     *
     * @param x start X pos
     * @param y start Y pos
     */
    public static void reset(final int x, final int y) {
        GameCanvas.pendingAction = -1;
        moving = false;
        // Marks the area around the old position before it moves.
        markCells(startX, startY);
        startX = x;
        startY = y;
        curX = startX;
        curY = startY;
        offsetY = offsetX = 0;
        // With moving cleared and direction -1, this only marks the cells around the new position.
        move(-1);
    }

    /**
     * Move cursor.
     *
     * @param direction 0 up, 1 right, 2 down, 3 left; -1 continues the current move
     */
    public static void move(final int direction) {
        if (direction != -1) { // -1 means do the further step
            GameCanvas.pendingAction = direction;
            moving = true;
        }
        // curX and curY keep the cell being left, while startX and startY take the target cell,
        // wrapping from 0 to 9 and from 9 to 0.
        switch (direction) {
            // Move cursor
            case 0: // up
                curY = startY;
                if (startY > 0) {
                    startY -= 1;
                } else {
                    startY = 9;
                }
                break;
            case 1: // right
                curX = startX;
                if (startX < 9) {
                    startX += 1;
                } else {
                    startX = 0;
                }
                break;
            case 2: // down
                curY = startY;
                if (startY < 9) {
                    startY += 1;
                } else {
                    startY = 0;
                }
                break;
            case 3: // left
                curX = startX;
                if (startX > 0) {
                    startX -= 1;
                } else {
                    startX = 9;
                }
                break;
            default:
                break;
        }

        // Do a small move
        if (moving) {
            // Each call slides 5 pixels. The second call reaches 10, which is at least 8, and
            // finishes, so a step takes two calls.
            switch (GameCanvas.pendingAction) {
                case 0:
                    if (curY > 0) {
                        offsetY -= 5;
                    } else {
                        // At the edge there is no slide; the cursor jumps straight to the opposite
                        // edge, which the first switch already chose as the target.
                        markCells(curX, 0);
                        curY = 9;
                        offsetX = 0;
                        offsetY = 0;
                        moving = false;
                    }
                    break;
                case 1:
                    if (curX < 9) {
                        offsetX += 5;
                    } else {
                        markCells(9, curY);
                        curX = 0;
                        offsetX = 0;
                        offsetY = 0;
                        moving = false;
                    }
                    break;
                case 2:
                    if (curY < 9) {
                        offsetY += 5;
                    } else {
                        markCells(curX, 9);
                        curY = 0;
                        offsetX = 0;
                        offsetY = 0;
                        moving = false;
                    }
                    break;
                case 3:
                    if (curX > 0) {
                        offsetX -= 5;
                    } else {
                        markCells(0, curY);
                        curX = 9;
                        offsetX = 0;
                        offsetY = 0;
                        moving = false;
                    }
                    break;
                default:
                    break;
            }

            // Finish move
            if (Math.abs(offsetX) >= 8 || Math.abs(offsetY) >= 8) {
                offsetX = 0;
                offsetY = 0;
                curY = startY;
                curX = startX;
                moving = false;
                // Reached only after a completed slide, not after a wrap.
                GameScreen.clearIdleFlag();
            }
        }
        markCells(curX, curY);
    }

    /**
     * Mark cells on ship's field that are highlighted now
     *
     * @param x center X
     * @param y center Y
     */
    public static void markCells(final int x, final int y) {
        // Marks a (2 * step + 1) square clipped to the board. With step 1 that is 9 cells, or 4 in
        // a corner.
        for (int j = y + stepY; j >= y - stepY; --j) {
            for (int i = x + stepX; i >= x - stepX; --i) {
                if ((i >= 0 && i < 10) && (j >= 0 && j < 10)) {
                    BattleshipGame.currentField.addPendingHit(i, j);
                }
            }
        }
    }

    /**
     * Hide cursor
     */
    public static void hide() {
        paused = true;
        // Marked so the cells under the cursor get refreshed when it hides, and again when it
        // shows.
        markCells(startX, startY);
    }

    /**
     * Show cursor
     */
    public static void show() {
        paused = false;
        markCells(startX, startY);
    }

    /**
     * Draw cursor on ship's field
     *
     * @param g graphics object used for drawing
     */
    public static void paint(final Graphics g) {
        if (paused) {
            return;
        }
        switch (Engine.instance.userState) {
            // While placing a ship, the ship itself is drawn in white if it fits here and in red
            // if not.
            case 11:
                if (BattleshipGame.currentField.fitsAt(curX, curY)) {
                    BattleshipGame.currentField.color = 0xffffff;
                } else {
                    BattleshipGame.currentField.color = 0xff0000;
                }
                // Pixel position is cell * 9 + slide offset + board origin, e.g. cell 3 with
                // offset 5 is 32 pixels past the origin.
                BattleshipGame.currentField.drawShip(g, curX * 9 + offsetX + originX, curY * 9 + offsetY + originY);
                break;

            default:
                sprite.setFrame(frameIndex);
                // The clip limits drawing to one frame of the sheet; it is not restored
                // afterwards.
                g.setClip(curX * 9 + offsetX + originX, curY * 9 + offsetY + originY, sprite.frameWidth, sprite.frameHeight);
                sprite.draw(g, curX * 9 + offsetX + originX, curY * 9 + offsetY + originY);
                break;
        }
    }
}
