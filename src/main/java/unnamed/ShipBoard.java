/*
 * Holds one 10x10 Battleship grid in which each cell is an int of packed bit fields, and handles
 * placing, removing and rotating ships, applying shots, animating cells and drawing them. A ship
 * being placed lives in the pending array: makePendingShip builds it or removeShipAt fills it,
 * rotatePendingShip turns it, fitsAt checks it and placeShip copies it into cells. Every cell
 * change queues its coordinates through addPendingHit, and paintPending later redraws just those
 * cells with drawCell and empties the queue, while paint redraws the whole board. update advances
 * per-cell animations on a timer, and toBytes, fromBytes and applyUpdate move cell words in and
 * out as bytes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShipBoard implements GameConstants
{
    /**
     * Flips for every miss or hit animation cell that update processes, shared across all cells
     * and ticks, so with a single animating cell its frame advances only every second tick.
     */
    private boolean parity       = false;
    /**
     * Set by addPendingHit and cleared by paintPending, so it tells whether queued cells still
     * wait to be redrawn.
     */
    public  boolean changed      = false;
    /**
     * Aim marker cell; an aimX of -1, set by both constructors, means no aim marker is animated or
     * drawn.
     */
    public  int     aimX;
    public  int     aimY;
    /**
     * Counts 0..9 in update; drawCell shows sprite frame 4 for values below 5 and frame 0
     * otherwise, which makes the marker blink.
     */
    public  int     aimFrame;
    /**
     * Indexed [row][column]; each int packs the bit fields listed above isMarked.
     */
    public  int     cells[][];
    /**
     * Up to four cell words for the ship being placed, one per segment from head to tail; null
     * when no ship is pending, as after a successful placeShip.
     */
    public  int     pending[]    = null;
    /**
     * Ships still afloat; countSunkShip decrements it.
     */
    public  int     remaining;
    /**
     * Blink counter for the target marker, 0..9, reset to 0 whenever the target moves.
     */
    private int     blinkFrame   = 0;
    /**
     * Outline colour used by drawShip.
     */
    public  int     color        = 0xFFFFFF;
    /**
     * These three are static and so shared by every board; each constructor reassigns both sprite
     * sheets.
     */
    private static SpriteSheet cellSprites  = null;
    private static SpriteSheet shipSprites  = null;
    private static Label       nameLabel    = null;
    /**
     * Cell whose miss animation finished most recently in update; drawCell gives it a blinking
     * marker.
     */
    public  BoardPoint         target;
    public  String             title;
    private BattleshipGame     game;
    /**
     * Queue of BoardPoint cells to redraw on the next paintPending.
     */
    public  Vector             pendingHits = null;
    
    /**
     * Builds a board and fills it through loadLayout; remaining starts at 10, which matches the
     * ten ships that layout 0 places.
     */
    public ShipBoard(int layout, String title, BattleshipGame game)
    {
        this.game = game;
        this.title       = title;
        this.pendingHits = new Vector();
        
        this.cells       = new int[10][10];
        this.remaining   = 10;
        this.aimY        = -1;
        this.aimX        = -1;
        this.aimFrame    = 0;
        
        this.shipSprites = this.game.resources.getSpriteSheet("ships");
        this.cellSprites = this.game.resources.getSpriteSheet("cells");
        
        // The label is fetched only while it is null, so later boards reuse it.
        if (this.nameLabel == null)
            this.nameLabel = this.game.resources.getLabel("f_small");

        this.loadLayout(layout);
    }

    /**
     * Builds an empty board with no ships and with remaining left at 0; its cells are filled
     * later, for example by placeShip or fromBytes.
     */
    public ShipBoard(String title, BattleshipGame game)
    {
        this.game        = game;
        this.title       = title;
        this.pendingHits = new Vector();
        
        this.cells       = new int[10][10];
        this.aimY        = -1;
        this.aimX        = -1;
        this.aimFrame    = 0;
        
        this.shipSprites = this.game.resources.getSpriteSheet("ships");
        this.cellSprites = this.game.resources.getSpriteSheet("cells");

        if (this.nameLabel == null)
            this.nameLabel = this.game.resources.getLabel("f_small");
    }
        
    /**
     * Clamps each queued point into 0..9 before drawing, so a bad point cannot index outside the
     * grid. It then empties the queue, clears changed and leaves the clip at 0,0,54,128. When the
     * queue is empty nothing is drawn and the clip is left alone.
     */
    public final void paintPending(Graphics g)
    {
        if (!this.pendingHits.isEmpty())
        {
            for (int i = 0; i < this.pendingHits.size(); i++)
            {
                BoardPoint p = (BoardPoint)this.pendingHits.elementAt(i);

                p.x = p.x < 0 ? 0 : p.x;
                p.y = p.y < 0 ? 0 : p.y;
                p.x = p.x >= 10 ? 9 : p.x;
                p.y = p.y >= 10 ? 9 : p.y;

                this.drawCell(g, p.x, p.y);
            }

            this.pendingHits.removeAllElements();
            
            this.changed = false;
            
            g.setClip(0, 0, 54, 128);
        }
    }

    /**
     * Queues a cell for redraw and raises changed; the method is synchronized, so callers on other
     * threads share this board's lock.
     */
    public final synchronized void addPendingHit(int x, int y)
    {
        BoardPoint pt = BoardPoint.of(x, y);

        this.pendingHits.addElement(pt);

        this.changed = true;
    }
    
    /**
     * Runs only when Engine reports that the animation period has elapsed, and it queues every
     * cell whose look changes on this tick.
     */
    public final void update()
    {        
        if (!Engine.instance.isDue(this.game.animationPeriod))
            return;

        if (this.target != null)
        {
            // Wraps at 10; for example 9 goes back to 0.
            this.blinkFrame = ++this.blinkFrame % 10;
            this.addPendingHit(this.target.x, this.target.y);
        }

        if (this.aimX > -1)
        {
            this.aimFrame   = ++this.aimFrame % 10;
            this.addPendingHit(this.aimX, this.aimY);
        }
        
        for (int y = 0; y < 10; y++)
        {
            for (int x = 0; x < 10; x++)
            {
                // State 1 is a looping six-frame animation, state 2 a one-shot animation for a
                // shot with no ship, and state 3 a one-shot animation for a shot on a ship. State
                // 0 cells reach continue and are not queued.
                switch (this.getState(x, y))
                {
                    case 1:

                        // Example: frame 5 becomes (5+1)%6 = 0.
                        this.setFrame(x, y, (this.getFrame(x, y) + 1) % 6);
                        break;

                    case 2:

                        int tmp = this.getFrame(x, y);

                        this.parity = !this.parity;
                        tmp = tmp + (this.parity ? 1 : 0);

                        // Reaching the sprite sheet's column count means the last frame has been
                        // shown. The cell goes back to state 0 and becomes the new target, and the
                        // old target cell is queued so its marker is erased.
                        if (tmp == cellSprites.columns)
                        {
                            this.setOccupied(x, y, 1);
                            this.setState(x, y, 0);

                            if (this.target == null)
                            {
                                this.target = BoardPoint.of(x, y);
                            }
                            else
                            {
                                int px = this.target.x, py = this.target.y;

                                // The existing BoardPoint is reused, not replaced.
                                this.target.x = x;
                                this.target.y = y;

                                this.addPendingHit(px, py);
                            }

                            this.blinkFrame = 0;
                        }
                        else
                        {
                            this.setFrame(x, y, tmp);
                        }
                        break;

                    case 3:

                        tmp = this.getFrame(x, y);

                        this.parity = !this.parity;
                        tmp = tmp + (this.parity ? 1 : 0);

                        // When the hit animation ends, the cell switches to the looping state 1,
                        // starting again from frame 0.
                        if (tmp == cellSprites.columns)
                        {
                            this.setOccupied(x, y, 1);
                            this.setState(x, y, 1);
                            this.setFrame(x, y, 0);
                        }
                        else
                        {
                            this.setFrame(x, y, tmp);
                        }
                        break;

                    default: continue;
                }

                // Only cases 1 to 3 reach this line.
                this.addPendingHit(x, y);
            }
        }
    }
    
    /**
     * Only layout 0 does anything. It places one ship of 4 cells, two of 3, three of 2 and four of
     * 1, ten in all, each with an orientation from one random bit and a random head cell whose
     * range keeps the whole ship on the board. For example, a vertical 4-long ship uses y up to 6,
     * since 6+3 = 9. Any exception leaves the ships placed so far.
     */
    public final void loadLayout(int layout)
    {
        try
        {
            switch(layout)
            {
                case 0:

                    int x, y;

                    switch (Utils.nextBits(1))
                    {
                        /** 4x1 vertical **/
                        case 1:

                            x = Utils.nextIntInclusive(9);
                            y = Utils.nextIntInclusive(6);

                            // Bit 0 of each segment is 0 when gameState is 20, so drawCell shows
                            // the ships, and 1 otherwise, which hides them.
                            this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 4, 1);

                            break;

                        /** 4x1 horizontal **/
                        default:

                            x = Utils.nextIntInclusive(6);
                            y = Utils.nextIntInclusive(9);

                            this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 4, 0);
                    }

                    // The 4-long ship goes first and its result is not checked, unlike the retried
                    // ships below, which rebuild pending on every try until placeShip accepts
                    // them.
                    this.placeShip(x, y);

                    for (int i = 1; i <= 2; i++)
                    {
                        switch (Utils.nextBits(1))
                        {
                            /** 3x1 vertical **/
                            case 1:

                                do
                                {
                                    x = Utils.nextIntInclusive(9);
                                    y = Utils.nextIntInclusive(7);

                                    this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 3, 1);
                                }
                                while (!this.placeShip(x, y));

                                break;

                            /** 3x1 horizontal **/
                            default:

                                do
                                {
                                    x = Utils.nextIntInclusive(7);
                                    y = Utils.nextIntInclusive(9);

                                    this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 3, 0);
                                }
                                while (!this.placeShip(x, y));
                        }
                    }

                    for (int i = 1; i <= 3; i++)
                    {
                        switch (Utils.nextBits(1))
                        {
                            case 1:

                                do
                                {
                                    x = Utils.nextIntInclusive(9);
                                    y = Utils.nextIntInclusive(8);

                                    this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 2, 1);
                                }
                                while (!this.placeShip(x, y));

                                break;

                            default:

                                do
                                {
                                    x = Utils.nextIntInclusive(8);
                                    y = Utils.nextIntInclusive(9);

                                    this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 2, 0);
                                }
                                while (!this.placeShip(x, y));
                        }
                    }

                    // Single-cell ships have no orientation choice, so x and y both range over the
                    // whole board.
                    for (int i = 1; i <= 4; i++)
                    {
                        do
                        {
                            x = Utils.nextIntInclusive(9);
                            y = Utils.nextIntInclusive(9);

                            this.makePendingShip((this.game.gameState == 20) ? 0 : 1, 1, -1);
                        }
                        while (!this.placeShip(x, y));
                    }
                    
                    break;

                default:
            }
        }
        catch (Exception e)
        {
            // a failed layout is left as generated so far
        }
    }

    /**
     * Zeroes every cell word, which removes ships, shots and marks; nothing is queued, so only a
     * full paint shows the change.
     */
    public final void clearGrid()
    {
        for (int y = 0; y < 10; y++)
        {
            for (int x = 0; x < 10; x++)
            {
                this.cells[y][x] = 0;
            }
        }
    }

    /**
     * Every segment gets the type in bit 0 and the length in bits 1-3, then an orientation code in
     * bits 4-6 that also selects its sprite frame. Horizontal codes run 0 (head), 1 (middle) and 2
     * (tail), vertical codes run 5, 4 and 3, and a single cell gets 6. A length-4 ship becomes
     * 0,1,1,2 horizontally and 5,4,4,3 vertically, and words past the length stay 0.
     */
    private void makePendingShip(int type, int length, int rotation)
    {
        this.pending = new int[4];

        for (int i = 0; i < length; i++)
        {
            this.pending[i] |= (type & 0x1);
            // Example: length 3 gives (3<<1)&0xe = 6 in bits 1-3.
            this.pending[i] |= (length << 1) & 0xe;
        }

        switch(length)
        {
            case 4:
                switch(rotation)
                {
                    /** horizontal **/
                    case 0:
                        for (int i = 0; i < length/2; i++)
                        {
                            this.pending[i] |=       (0x07 & i) << 4;
                        }
                        for (int i = length/2; i < length; i++)
                        {
                            // For i = 2 and 3 this yields codes 1 and 2, so both middle cells use
                            // code 1.
                            this.pending[i] |= (0x07 & (i-1)) << 4;
                        }
                        break;
                    /** vertical **/
                    case 1:
                        for (int i = 0; i < length/2; i++)
                        {
                            this.pending[i] |= (0x07 & (5-i)) << 4;
                        }
                        for (int i = length/2; i < length; i++)
                        {
                            // For i = 2 and 3 this yields codes 4 and 3.
                            this.pending[i] |= (0x07 & (5-i+1)) << 4;
                        }
                        break;
                    default:
                }
                break;

            case 3:
                switch(rotation)
                {
                    /** horizontal **/
                    case 0:
                        for (int i = 0; i < length; i++)
                            this.pending[i] |=       (0x07 & (i)) << 4;
                        
                        break;
                    /** vertical **/
                    case 1:
                        for (int i = 0; i < length; i++)
                            this.pending[i] |= (0x07 & (5-i)) << 4;
                        break;
                    default:
                }
                break;

            case 2:
                /** horizontal for rotation 0, vertical otherwise **/
                this.pending[0] |= (rotation == 0) ? 0 : (5 << 4);
                this.pending[1] |= (rotation == 0) ? (2 << 4) : (3 << 4);
                break;

            case 1:
                // 0x03 << 5 is 0x60, orientation code 6, which counts as neither horizontal (0-2)
                // nor a vertical head (5).
                this.pending[0] |= (0x03 << 5);
                break;
                
            default:
        }
    }

    /**
     * Returns true only when the given cell holds a shot ship segment and every segment of that
     * ship is shot. It walks left or up to the head, code 0 or 5, stopping at the edge, then
     * checks length cells from there. A single-cell ship counts as sunk as soon as its cell is
     * shot.
     */
    public final boolean isSunkAt(int x, int y)
    {
        int length = 0;
        
        if ((length = this.getLength(x, y)) == 0)
            return false;
        
        if (this.isOccupied(x, y) != 1)
            return false;
        
        if (length == 1)
            return true;
        
        if (this.isHorizontal(x, y))
        {
            int x1 = x;
            
            while (this.getOrientation(x1, y) != 0 && x1 > 0)
                x1--;
            
            for (x = x1; x < x1+length; x++)
                if (this.isOccupied(x, y) != 1)
                    return false;
        }
        else
        {
            int y1 = y;
            while (this.getOrientation(x, y1) != 5 && y1 > 0)
                y1--;
            
            for (y = y1; y < y1+length; y++)
                if (this.isOccupied(x, y) != 1)
                    return false;
        }

        return true;
    }
    
    /**
     * A shot at a cell is allowed only if the cell is on the board, not already shot and not
     * blocked. With orthogonal set and gameType 0, a sunk ship in any of the eight neighbours also
     * rules the cell out. The bounds tests before each isSunkAt keep the lookup inside the grid.
     */
    public final boolean canPlace(int x, int y, boolean orthogonal)
    {
        boolean valid = true;

        valid =
        (
            valid &&
            x >= 0 && x <= 9 &&
            y >= 0 && y <= 9 &&
            this.isOccupied(x, y) != 1 &&
            this.isBlocked(x, y)  != 1
        );

        /* in game type 0 a cell next to a sunk ship is not allowed */
        if (valid && orthogonal && BattleshipGame.gameType == 0 && (
        	   (x >  0 && isSunkAt(x-1, y))
               || (x >  0 && y >  0 && isSunkAt(x-1, y-1))
               || (y >  0 && isSunkAt(x, y-1))
               || (x <  9 && y >  0 && isSunkAt(x+1, y-1))
               || (x <  9 && isSunkAt(x+1, y))
               || (x <  9 && y <  9 && isSunkAt(x+1, y+1))
               || (y <  9 && isSunkAt(x, y+1))
               || (x >  0 && y <  9 && isSunkAt(x-1, y+1))
        ))
            valid = false;

        return valid;
    }
    
    /**
     * Drops the target marker and queues its old cell so the marker is erased.
     */
    public final void clearTarget()
    {
        if (this.target != null)
        {
            int px = this.target.x, py = this.target.y;

            this.target = null;
            this.addPendingHit(px, py);
        }
    }

    /**
     * Applies one shot given as column and row bytes, optionally followed by four little-endian
     * bytes that first replace the cell word. Returns 0 for a malformed or off-board update or a
     * shot with no ship, 1 for a hit on a ship not yet sunk, and 2 when that ship is sunk. A sunk
     * ship's cells get bit 0 cleared and bit 15 set, so the ship is shown and showSunkShips keeps
     * it visible. Example: {3,4} on a lone ship at column 3, row 4 returns 2.
     */
    public final int applyUpdate(byte[] update)
    {
        // Only lengths of exactly 2, or 6 and more, are accepted; 3 to 5 bytes are rejected.
        if (update == null || update.length < 2 || (update.length > 2 && update.length < 6))
            return 0;

        // Java bytes are signed, so values of 128 and up read as negative and fail the range check
        // below.
        int x = update[0];
        int y = update[1];

        if (x < 0 || x >= 10 || y < 0 || y >= 10)
            return 0;

        if (update.length > 2)
            this.cells[y][x] = ((update[2] & 0xff) | ((update[3] & 0xff) << 8) | ((update[4] & 0xff) << 16) | ((update[5] & 0xff) << 24));
        
        int length = 0;
        
        // No ship here: the cell is marked shot and starts the state-2 animation.
        if ((length = this.getLength(x, y)) == 0)
        {
            this.setOccupied(x, y, 1);
            this.setState(x, y, 2);
            this.setFrame(x, y, 0);
        }
        else
        {
            // A ship segment: the cell is marked shot and revealed, and the state-3 animation
            // starts.
            this.setOccupied(x, y, 1);
            this.setState(x, y, 3);
            this.setFrame(x, y, 0);
            this.setRevealed(x, y, 1);

            if (length == 1)
            {
                this.setMarked(x, y, 0);
                this.setHighlighted(x, y, 1);

                return 2;
            }
            else
            {
                int orientation = 0;
                if ((orientation = this.getOrientation(x, y)) >= 0 && orientation <= 2)
                {
                    int x1 = x;
                    
                    while (this.getOrientation(x1, y) != 0 && x1 > 0)
                        x1--;
                    
                    // Any unshot segment means the ship still floats, so the sunk flags below are
                    // not set.
                    for (x = x1; x < x1+length && x < 10; x++)
                    {
                        if (this.isOccupied(x, y) != 1)
                        {
                            return 1;
                        }
                    }
                    
                    for (x = x1; x < x1+length && x < 10; x++)
                    {
                        this.setMarked(x, y, 0);
                        this.setHighlighted(x, y, 1);
                    }
                }
                else
                {
                    int y1 = y;
                    // The upward walk is also capped at length-1 steps, so the head is sought no
                    // farther than the ship can reach.
                    for (int rejected = 0; this.getOrientation(x, y1) != 5 && y1 > 0 && rejected < length-1; rejected++)
                        y1--;
                    
                    for (y = y1; y < y1+length && y < 10; y++)
                    {
                        if (this.isOccupied(x, y) != 1)
                        {
                            return 1;
                        }
                    }
                    
                    for (y = y1; y < y1+length && y < 10; y++)
                    {
                        this.setMarked(x, y, 0);
                        this.setHighlighted(x, y, 1);
                    }
                }
                
                return 2;
            }
        }
        
        return 0;
    }
    
    /**
     * Lifts the ship covering a cell off the board into pending, after zeroing pending, and
     * returns its head cell, the leftmost or topmost one. Returns null when the cell has no ship
     * or an exception occurs. Each cleared cell is queued for redraw, and the copied words keep
     * every bit, so placeShip can put the ship back as it was.
     */
    public final BoardPoint removeShipAt(int x, int y)
    {
        try
        {
            BoardPoint one = null;

            if (this.pending == null)
                this.pending = new int[4];
            
            /* Get length of ship to remove */
            int length = this.getLength(x, y), tempCells = 0;
            
            // Pending is cleared even when the cell turns out to hold no ship.
            for (tempCells = 0; tempCells < this.pending.length; tempCells++)
                this.pending[tempCells] = 0;
            
            if (length == 0)
                return null;
            
            switch (length)
            {
                case 1:

                    this.pending[0] = this.cells[y][x];
                    this.cells[y][x] = 0;

                    one = BoardPoint.of(x, y);

                    this.addPendingHit(x, y);

                    break;

                case 4:
                case 3:
                case 2:

                    int orientation = 0;
                    if ((orientation = this.getOrientation(x, y)) >= 0 && orientation <= 2)
                    {
                        int x1 = x;
                        
                        // Walks left to the head cell, code 0; if the walk runs past the edge, the
                        // catch below returns null.
                        while (this.getOrientation(x1, y) != 0)
                            x1--;
                        
                        one = BoardPoint.of(x1, y);
                        
                        for (tempCells = 0; tempCells < length; tempCells++)
                        {
                            // Segments are copied head first, the same order in which placeShip
                            // writes them.
                            this.pending[tempCells] = this.cells[y][x1+tempCells];
                            this.cells[y][x1+tempCells] = 0;

                            this.addPendingHit(x1+tempCells, y);
                        }
                    }
                    else
                    {
                        int y1 = y;
                        while (this.getOrientation(x, y1) != 5)
                            y1--;
                        
                        one = BoardPoint.of(x, y1);
                        
                        for (tempCells = 0; tempCells < length; tempCells++)
                        {
                            this.pending[tempCells] = this.cells[y1+tempCells][x];
                            this.cells[y1+tempCells][x] = 0;

                            this.addPendingHit(x, y1+tempCells);
                        }
                    }
            }
            
            return one;
        }
        catch (Exception e)
        {
            return null;
        }
    }


    /**
     * Turns the pending ship between horizontal and vertical and returns the head cell to use
     * next: codes 0,1,2 become 5,4,3, and the reverse. For ships longer than 2, the head moves one
     * column right and one row up, or back, clamped to the board, so the second segment stays put.
     * For example, a 3-long horizontal ship with its head at (2,5) becomes vertical with its head
     * at (3,4), covering (3,4) to (3,6). Single-cell ships, code 6, are unchanged.
     */
    public final BoardPoint rotatePendingShip(int x, int y)
    {
        if (this.pending == null)
            return null;

        /* Turns the pending ship between horizontal and vertical */
        BoardPoint one = BoardPoint.of(x, y);

        if (((this.pending[0] & 0x70) >> 4) == 0)
        {
            int length = (this.pending[0] & 0xe) >> 1;
            
            for (int i = 0; i < length; i++)
            {
                switch ((this.pending[i] & 0x70) >> 4)
                {
                    case 0:

                        this.pending[i] = (this.pending[i] & ~0x70);
                        this.pending[i] |= (5 << 4);

                        break;

                    case 1:

                        this.pending[i] = (this.pending[i] & ~0x70);
                        this.pending[i] |= (4 << 4);

                        break;

                    case 2:

                        this.pending[i] = (this.pending[i] & ~0x70);
                        this.pending[i] |= (3 << 4);
                }
            }

            // A two-cell ship keeps the same head cell.
            if (length > 2)
            {
                one.y = y - 1;

                one.x = x + 1;

                one.x = one.x < 0                       ? 0 : one.x;
                one.y = one.y < 0                       ? 0 : one.y;
                one.x = one.x >= (byte)10 ? 9 : one.x;
                one.y = one.y >= (byte)10 ? 9 : one.y;
            }
        }
        else if (((this.pending[0] & 0x70) >> 4) == 5)
        {
            int length = (this.pending[0] & 0xe) >> 1;
            
            for (int i = 0; i < length; i++)
            {
                switch ((this.pending[i] & 0x70) >> 4)
                {
                    case 3:

                        this.pending[i] = (this.pending[i] & ~0x70);
                        this.pending[i] |= (2 << 4);

                        break;

                    case 4:

                        this.pending[i] = (this.pending[i] & ~0x70);
                        this.pending[i] |= (1 << 4);

                        break;

                    case 5:

                        this.pending[i] = (this.pending[i] & ~0x70);
                        this.pending[i] |= (0 << 4);
                }
            }
            if (length > 2)
            {
                one.y = y + 1;

                one.x = x - 1;

                one.x = one.x < 0                       ? 0 : one.x;
                one.y = one.y < 0                       ? 0 : one.y;
                one.x = one.x >= (byte)10 ? 9 : one.x;
                one.y = one.y >= (byte)10 ? 9 : one.y;
            }
        }
        
        return one;
    }
    
    /**
     * Checks whether the pending ship fits with its head at a cell: it must not run past column or
     * row 9, and no cell in the checked area may hold a ship. In gameType 0 that area is the ship
     * grown by one cell on every side and clamped to the board, so ships cannot touch even
     * diagonally; in gameType 1 it is the ship's own cells. Example: a horizontal 3-long ship at x
     * = 8 fails because 8+2 = 10. Pending must not be null.
     */
    public final boolean fitsAt(int x, int y)
    {
        int tx1 = 0, ty1 = 0, tx2 = 0, ty2 = 0;
        int length = (this.pending[0] & 0xe) >> 1;
        
        if (((this.pending[0] & 0x70) >> 4) == 0)
        {
            if (x+length-1 >= 10)
                return false;
            
            int x1 = x, x2 = x+length-1, y1 = y, y2 = y;
            
            /* Area that must be free of ships */
            switch (BattleshipGame.gameType)
            {
                case 0:
                    /* Include the surrounding cells so ships cannot touch */
                    tx1 = x1 - 1;
                    ty1 = y2 - 1;
                    tx2 = x2 + 1;
                    ty2 = y1 + 1;
                    tx1 = tx1 < 0                       ? 0 : tx1;
                    ty1 = ty1 < 0                       ? 0 : ty1;
                    tx2 = tx2 >= (byte)10 ? 9 : tx2;
                    ty2 = ty2 >= (byte)10 ? 9 : ty2;
                    break;

                case 1:
                    /* Ships can be next to each other */
                    tx1 = x1;
                    ty1 = y2;
                    tx2 = x2;
                    ty2 = y1;
                    break;
            }
            
        }
        else
        {
            int x1 = x, x2 = x, y1 = y, y2 = y+length-1;
            if (y+length-1 >= 10)
                return false;
            
            /* Area that must be free of ships */
            
            switch (BattleshipGame.gameType)
            {
                case 0:
                    
					/* Include the surrounding cells so ships cannot touch */
                    tx1 = x2 - 1;
                    ty1 = y1 - 1;
                    tx2 = x1 + 1;
                    ty2 = y2 + 1;
                    tx1 = tx1 < 0                       ? 0 : tx1;
                    ty1 = ty1 < 0                       ? 0 : ty1;
                    tx2 = tx2 >= (byte)10 ? 9 : tx2;
                    ty2 = ty2 >= (byte)10 ? 9 : ty2;
                    
                    break;

                case 1:
                    
                    /* Ships can be next to each other */
                    tx1 = x2;
                    ty1 = y1;
                    tx2 = x1;
                    ty2 = y2;
                    
                    break;
            }
        }
        
        /* Any ship in the area prevents placement */
        
        for (int cy = ty1; cy <= ty2; cy++)
        {
            for (int cx = tx1; cx <= tx2; cx++)
            {
                if (this.getLength(cx, cy) != 0)
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Copies pending into the grid and clears pending, so the next placement needs a fresh
     * makePendingShip call. On failure pending is kept.
     */
    public final boolean placeShip(int x, int y)
    {
        int tempCells;
        
        if (!this.fitsAt(x, y))
            return false;

        try
        {
            int length = (this.pending[0] & 0xe) >> 1;
            int x1, x2;
            int y1, y2;
            
            if (((this.pending[0] & 0x70) >> 4) == 0)
                { x1 = x; x2 = x+length-1; y1 = y; y2 = y;   }
            else
                { x1 = x; x2 = x;          y1 = y; y2 = y+length-1; }
            
            // Only one of the two loops spans more than one cell, so tempCells counts the segments
            // from head to tail along the ship.
            for (x = x1, tempCells = 0; x <= x2; x++)
            {
                for (y = y1; y <= y2; y++, tempCells++)
                {
                	this.cells[y][x] = pending[tempCells];            
                    this.addPendingHit(x, y);
                }
            }

            this.pending = null;
            
            return true;
        }
        catch (Exception e)
        {
            // An exception, such as an index outside the grid, makes placeShip report failure.
            return false;
        }
    }
    

    /**
     * Serialises the board into 401 bytes: a leading 100, then each cell word as four
     * little-endian bytes, row by row. fromBytes reads the same order from a given start, so a
     * start of 1 reads this array back.
     */
    public final byte[] toBytes()
    {
        byte[] data;
        int    index = 1;
        byte   shift = 0;
        
        data = new byte[401];
        
        data[0]  = 100;
        
        for (int y = 0; y < 10; y++)
        {
            for (int x = 0; x < 10; x++)
            {
                // shift takes the values 0, 8, 16 and 24, one byte per step, low byte first.
                for (shift = 0; shift <= 24; shift = (byte)(shift + 8))
                {
                    data[index++] = (byte)((this.cells[y][x] & (0xFF << shift)) >>> shift);
                }
            }
        }
        
        return data;
    }

    /**
     * Loads 100 cell words from 400 bytes beginning at start. With visible set it also sets bit 0
     * on every cell, which keeps drawCell from drawing ship sprites. Nothing is queued for redraw.
     */
    public final void fromBytes(byte[] data, int start, boolean visible)
    {
        int index = start;

        for (int y = 0; y < 10; y++)
        {
    	    for (int x = 0; x < 10; x++)
    	    {
        		this.cells[y][x] = ((data[index] & 0xff) |
                                   ((data[index+1] & 0xff) << 8) |
                                   ((data[index+2] & 0xff) << 16) |
                                   ((data[index+3] & 0xff) << 24));
                
                if (visible)
                    this.setMarked(x, y, 1);
                
                index = index + 4;
    	    }
        }
    }

    /**
     * Returns true only when this decrement lands exactly on zero.
     */
    public final boolean countSunkShip() { return --this.remaining == 0; }

    /**
     * Flips the blocked bit only on cells that are not revealed; a revealed cell is neither
     * changed nor queued.
     */
    public final void toggleBlocked(int x, int y)
    {
        int value = (this.isBlocked(x, y) == 0 ? 1 : 0);

        if (this.isRevealed(x, y) == 0)
        {
            this.setBlocked(x, y, value);
            this.addPendingHit(x, y);
        }
    }

    /**
     * Clears bit 0 on every cell so drawCell draws all ships; nothing is queued, so only a full
     * paint shows the change.
     */
    public final void showAllShips()
    {
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 10; x++)
                this.setMarked(x, y, 0);
    }

    /**
     * Clears bit 0 only on cells that applyUpdate flagged as part of a sunk ship.
     */
    public final void showSunkShips()
    {
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 10; x++)
                if (this.isHighlighted(x, y) == 1)
                    this.setMarked(x, y, 0);
    }
    
    /**
     * Codes 0 to 2 count as horizontal; codes 3 to 5 and the single-cell code 6 do not.
     */
    public final boolean isHorizontal(int x, int y)
    {
        int orientation;
        if ((orientation = this.getOrientation(x, y)) >= 0 && orientation <= 2)
        {
            return true;
        }
        
        return false;
    }

    /*
     * Cell bits: 0 marked, 1-3 ship length, 4-6 segment orientation, 7 occupied,
     * 8 revealed, 9-10 animation state, 11-13 animation frame, 14 blocked, 15 highlighted
     */
    private int isMarked(int x, int y)    { return this.cells[y][x] & 0x0001; }
    public final int getLength(int x, int y)    { return (this.cells[y][x] & 0x000e) >> 1; }
    private int getOrientation(int x, int y)    { return (this.cells[y][x] & 0x0070) >> 4; }
    private int isOccupied(int x, int y)    { return (this.cells[y][x] & 0x0080) >> 7; }
    private int isRevealed(int x, int y)    { return (this.cells[y][x] & 0x0100) >> 8; }
    private int getState(int x, int y)     { return (this.cells[y][x] & 0x0600) >> 9; }
    private int getFrame(int x, int y)     { return (this.cells[y][x] & 0x3800) >> 11; }
    private int isBlocked(int x, int y)    { return (this.cells[y][x] & 0x4000) >> 14; }
    private int isHighlighted(int x, int y) { return (this.cells[y][x] & 0x8000) >> 15; }
    
    /**
     * A head code of 0 means horizontal; any other code, including the single-cell 6, gives width
     * 1 and a height equal to the length.
     */
    public final int getPendingWidth()
    {
        int length = (this.pending[0] & 0xe) >> 1;

        if (((this.pending[0] & 0x70) >> 4) == 0)
            { return length;   }

        return 1;
    }

    public final int getPendingHeight()
    {
        int length = (this.pending[0] & 0xe) >> 1;

        if (((this.pending[0] & 0x70) >> 4) == 0)
            { return 1;        }

        return length;
    }
    /**
     * Each setter clears its field and ORs in the masked value, so bits beyond the field's width
     * are dropped; for example, setState with 5 stores (5<<9)&0x600, which is state 1.
     */
    private void setMarked(int x, int y, int value)    { this.cells[y][x] = this.cells[y][x] & ~0x0001; this.cells[y][x] |=  (value       & 0x0001); }
	private void setOccupied(int x, int y, int value)    { this.cells[y][x] = this.cells[y][x] & ~0x0080; this.cells[y][x] |=  ((value << 7)  & 0x0080); }
	private void setRevealed(int x, int y, int value)    { this.cells[y][x] = this.cells[y][x] & ~0x0100; this.cells[y][x] |=  ((value << 8)  & 0x0100); }
	private void setState(int x, int y, int value)     { this.cells[y][x] = this.cells[y][x] & ~0x0600; this.cells[y][x] |=  ((value << 9)  & 0x0600); }
	private void setFrame(int x, int y, int value)     { this.cells[y][x] = this.cells[y][x] & ~0x3800; this.cells[y][x] |=  ((value << 11) & 0x3800); }
	public final void setBlocked(int x, int y, int value)    { this.cells[y][x] = this.cells[y][x] & ~0x4000; this.cells[y][x] |=  ((value << 14) & 0x4000); }
    private void setHighlighted(int x, int y, int value) { this.cells[y][x] = this.cells[y][x] & ~0x8000; this.cells[y][x] |=  ((value << 15) & 0x8000); }

    /**
     * Cells are 9 pixels apart; column 0 starts at x 18 and column 9 at 99, and rows likewise
     * start at y 13.
     */
    public static int columnToX(int column) { return 19 + column * 9 - 1; }
    public static int rowToY(int row) { return 14 + row * 9 - 1; }

    /**
     * Inverse of columnToX, clamped to 0..9; for example, x 40 gives (40-19)/9 = 2. Integer
     * division truncates toward zero, so pixels left of the grid down to x 11 also give 0 before
     * clamping.
     */
    public static int xToColumn(int x)
    {
        int column = (x - 19) / 9;
        column = (column < 0 ?  0 : column);
        column = (column >= (byte)10 ? 9 : column);

        return column;
    }

    public static int yToRow(int y)
    {
        int row = (y - 14) / 9;
        row = (row < 0  ?  0 : row);
        row = (row >= (byte)10 ?  9 : row);

        return row;
    }
    
    /**
     * Drops the board's references, so methods that read cells or paint cannot be used afterwards.
     * The sprite sheets and the label are static, so this clears them for every board until a
     * constructor loads them again.
     */
    public final void release()
    {
        this.cellSprites = null;
        this.shipSprites = null;
        
        this.cells       = null;
        this.pending     = null;

        this.target      = null;
        
        this.nameLabel   = null;
        
        this.pendingHits = null;
    }

    /**
     * Redraws one cell inside a clip of its own 9-pixel square, one pixel larger on column 9 and
     * row 9. It layers the ship segment, then a marker for a shot without a ship or for a blocked
     * cell, then the animation frame for the cell's state, then the target and aim markers.
     * Returns at once when g is null.
     */
    private void drawCell(Graphics g, int x, int y)
    {
        if (g == null)
            return;

        int padX        = 0;
        int padY        = 0;
        int x1          = columnToX(x);
        // x2 holds the row's pixel y, not a second x.
        int x2          = rowToY(y);

        /* the last row and column get one extra pixel */
        if (x == 9)  { padX = 1;    }
        if (y == 9)  { padY = 1;    }

        g.setClip(x1, x2, 9 + padX, 9 + padY);

        CanvasScreen.clearBackground(g);

        if (this.isMarked(x, y) != 1 && this.getLength(x, y) != 0)
        {
            int orientation = this.getOrientation(x, y);

            // Vertical codes, above 2, shift the clip one pixel right, and this clip stays in
            // force for the layers drawn after it.
            g.setClip((orientation > 2) ? ( x1 + 1 ) : x1, x2, 9, 9);

            shipSprites.setFrame(orientation);
            shipSprites.draw(g, x1, x2);
        }

        // && binds tighter than ||, so this reads as shot with no ship, or blocked.
        if (this.isOccupied(x, y) == 1 && this.getLength(x, y) == 0 || this.isBlocked(x, y) == 1)
        {
            ShipBoard.cellSprites.setState(0);
            ShipBoard.cellSprites.setFrame(1);

            ShipBoard.cellSprites.draw(g, x1, x2);
        }

        switch (this.getState(x, y))
        {
            case 1:

                ShipBoard.cellSprites.setState(1);

                ShipBoard.cellSprites.setFrame(this.getFrame(x, y));

                ShipBoard.cellSprites.draw(g, x1, x2);

                break;

            case 2:

                ShipBoard.cellSprites.setState(2);

                ShipBoard.cellSprites.setFrame(this.getFrame(x, y));

                ShipBoard.cellSprites.draw(g, x1, x2);

                break;

            case 3:

                ShipBoard.cellSprites.setState(3);

                ShipBoard.cellSprites.setFrame(this.getFrame(x, y));

                ShipBoard.cellSprites.draw(g, x1, x2);
        }

        if (this.target != null && this.target.x == x && this.target.y == y)
        {
            // The target marker is clipped to the inner 8x8 pixels; frames 0 and 1 alternate every
            // five ticks of blinkFrame.
            g.setClip(x1+1, x2+1, 8, 8);

            ShipBoard.cellSprites.setState(0);
            ShipBoard.cellSprites.setFrame((this.blinkFrame < 5) ? 0 : 1);

            ShipBoard.cellSprites.draw(g, x1, x2);
        }

        if (this.aimX > -1 && this.aimX == x && this.aimY == y)
        {
            ShipBoard.cellSprites.setState(0);
            ShipBoard.cellSprites.setFrame((this.aimFrame < 5) ? 4 : 0);

            ShipBoard.cellSprites.draw(g, x1, x2);
        }
	    
    }

    /**
     * Redraws all 100 cells, then the title inside a 51-pixel box at (6,2), offset by
     * Utils.halfDistance from its text width, then the status panel. With fullRedraw the clip is
     * first set to 128x120; otherwise the caller's clip is kept.
     */
    public final void paint(Graphics g, boolean fullRedraw)
    {
        if (fullRedraw)
            g.setClip(0, 0, 128, 120);
        
        CanvasScreen.clearBackground(g);

        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 10; x++)
                this.drawCell(g, x, y);
        
        if (this.nameLabel != null)
        {
            g.setClip(6, 2, 51, 8);
            CanvasScreen.clearBackground(g);
            this.nameLabel.draw(g, 6 + Utils.halfDistance(this.nameLabel.stringWidth(this.title), 51), 2, this.title);
            
            g.setClip(0, 0, 128, 128);
        }
        
        StatusPanel.paint(g);
	    
    }

    /**
     * Draws the pending ship at pixel x,y with an outline in color. Each segment is clipped to the
     * board area, 91 pixels square from cell 0,0 (ten 9-pixel cells plus one), and to its own 9x9
     * square, so a ship dragged over the edge shows only its on-board part. The clip ends at
     * 0,0,128,128, and pending must not be null.
     */
    public final void drawShip(Graphics g, int x, int y)
    {
        int length = (this.pending[0] & 0xe) >> 1;

        g.setColor(this.color);

        if (((this.pending[0] & 0x70) >> 4) == 0)
        {
            for (int i = 0; i < length; i++)
            {
                this.shipSprites.setFrame((this.pending[i] & 0x70) >> 4);

                g.setClip(columnToX(0), rowToY(0), 91, 91);
                g.clipRect(x+9*i, y, 9, 9);

                this.shipSprites.draw(g, x+9*i, y);

                g.setClip(columnToX(0), rowToY(0), 91, 91);
            }

            g.drawRect(x+1, y+1, 9*length-2, 7);
        }
        else
        {
            for (int i = 0; i < length; i++)
            {
                this.shipSprites.setFrame((this.pending[i] & 0x70) >> 4);

                g.setClip(columnToX(0), rowToY(0), 91, 91);
                g.clipRect(x+1, y+9*i, 9, 9);

                this.shipSprites.draw(g, x, y+9*i);


                g.setClip(columnToX(0), rowToY(0), 91, 91);
            }

            g.drawRect(x+1, y+1, 7, 9*length-2);
        }

        g.setClip(0, 0, 128, 128);
    }
}
