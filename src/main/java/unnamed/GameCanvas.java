package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas.java - defines an abstract GameCanvas
 */
public abstract class GameCanvas extends CanvasScreen implements Callback {

    /**
     * Set if the timer is running
     */
    public static boolean ticking = false;
    /**
     * Ticks left before a held key repeats, set to 2 on every handled key press
     */
    public static int repeatDelay;
    /**
     * Key press time
     */
    private static long lastKeyTime;
    /**
     * Queued cursor directions waiting to be handled.
     */
    private static int[] keyQueue;
    /**
     * Read position in the key queue
     */
    private static int queueHead;
    /**
     * Number of queued keys
     */
    public static int queueCount;
    /**
     * Frame generator
     */
    public static int animFrame;
    /**
     * Current move direction of the cursor
     */
    public static int pendingAction;
    /**
     * Double buffering
     */
    public static Image backBuffer = null;
    /**
     * Reference to the engine
     */
    public static Engine game = null;
    /**
     * Soft button images
     */
    public static SpriteSheet softImages = null;
    /**
     * Whether the user has pressed a key
     */
    public static boolean keyHeld;
    /**
     * Whether a soft key was used during this key press; a set flag stops the fire action.
     */
    private static boolean softKeyUsed = false;

    /**
     * Constructor: loads the soft key images, creates the back buffer if needed and the key queue.
     *
     * @param engine the engine
     */
    public GameCanvas(final Engine engine) {
        game = engine;
        softImages = game.resources.getSpriteSheet("soft");
        keyHeld = false;
        queueHead = 0;
        queueCount = 0;
        animFrame = 0;
        // Holds at most 15 directions; queueKey drops any beyond that.
        keyQueue = new int[15];

        if (!HostCanvas.canvas.isDoubleBuffered()) {
            // A 128 by 128 back buffer is made only when the canvas does not double buffer itself.
            backBuffer = Image.createImage(128, 128);
        }

        SoundManager.stopAll();
    }

    public abstract void render(Graphics g);

    public void onResume() {
    }

    /**
     * Cycle the frame for all animations.
     */
    public void tick() {
        if (ticking) {
            // animFrame cycles through 0 to 15.
            animFrame = (++animFrame) % 16;
        }

    }

    public abstract void update();

    /**
     * This routine handles keyboard input.
     *
     * @param keycode key code
     */
    public void onKeyPressed(int keycode) {

        // Show memory and state info on '*'
        if (keycode == Canvas.KEY_STAR) {
            // The info dialog runs on its own thread, and the '*' press then goes through the
            // normal key handling.
            new Thread() {
                public final void run() {
                    new LogDialog(HostCanvas.display, "\nfree memory = " + Runtime.getRuntime().freeMemory() + "\ngameState = " + game.gameState + "\n userState = " + game.userState, false);
                }
            }.start();
        }

        // Get and check time of this key press
        long curTime;
        // A press within 200 ms of the last accepted one is dropped without updating the time. For
        // example, of presses at 0, 150 and 250 ms, the ones at 0 and 250 are kept.
        if (((curTime = System.currentTimeMillis()) - lastKeyTime) < 200L) {
            return;
        } else {
            lastKeyTime = curTime;
        }

        // Hide popup on key press
        if (Popup.getState() != 4) {
            // While a popup is open, a key only starts closing it and does nothing else.
            Popup.beginClose();
            return;
        }

        softKeyUsed = false;
        repeatDelay = 2;
        // Soft keys are handled first. The flag they set stops a FIRE mapping for the same press
        // when the device also maps a soft key code to FIRE.
        handleSystemKey(keycode);
        if (keycode == Canvas.KEY_POUND) {
            if (Engine.playMode == 3) {
                game.performAction(19, game.getCommandTarget());
            }
            return;
        }

        // In user state 0, direction and fire keys are ignored.
        if (game.userState != 0) {
            switch (keycode) { // native keyboards
                case Canvas.KEY_NUM2:
                    queueKey(0, true);
                    keyHeld = true;
                    return;
                case Canvas.KEY_NUM4:
                    queueKey(3, true);
                    keyHeld = true;
                    return;
                case Canvas.KEY_NUM5:
                    // onFire runs on its own thread so the key handler returns at once.
                    Thread fire = new Thread() {
                        public final void run() {
                            onFire();
                        }
                    };
                    fire.start();
                    return;
                case Canvas.KEY_NUM6:
                    queueKey(1, true);
                    keyHeld = true;
                    return;
                case Canvas.KEY_NUM8:
                    queueKey(2, true);
                    keyHeld = true;
                    return;
            }

            // game keys - compatibility
            try {
                switch (HostCanvas.canvas.getGameAction(keycode)) {
                    case Canvas.UP:
                        queueKey(0, true);
                        keyHeld = true;
                        return;
                    case Canvas.DOWN:
                        queueKey(2, true);
                        keyHeld = true;
                        return;
                    case Canvas.LEFT:
                        queueKey(3, true);
                        keyHeld = true;
                        return;
                    case Canvas.RIGHT:
                        queueKey(1, true);
                        keyHeld = true;
                        return;
                    case Canvas.FIRE:
                        if (softKeyUsed) {
                            return;
                        }
                        Thread fire = new Thread() {
                            public final void run() {
                                onFire();
                            }
                        };
                        fire.start();
                        return;
                }
            } catch (IllegalArgumentException ex) {
                // getGameAction rejects some key codes; such a press is ignored.
                return;
            }
        }
    }

    /**
     * Handle soft keys
     *
     * @param keycode key code
     */
    private void handleSystemKey(final int keycode) {
        switch (keycode) {
            case -7:
                softKeyUsed = true;
                onMenu();
                return;

            case -6:
                softKeyUsed = true;
                onBack();
                return;

            default:
                return;
        }
    }

    /**
     * Clear the key held flag.
     */
    public final void releaseKey() {
        keyHeld = false;
    }

    /**
     * Handle a pointer event.
     *
     * @param x touchscreen event x
     * @param y touchscreen event y
     */
    public abstract void onPointerEvent(int x, int y);

    /**
     * Handle the fire action.
     */
    public abstract void onFire();

    /**
     * Queue a cursor direction for later processing; ignored when the queue is full.
     *
     * @param direction direction to queue
     * @param keyDown not used
     */
    public void queueKey(final int direction, final boolean keyDown) {
        if (queueCount < 15) {
            // Writes at queueCount, not after queueHead, so the limit is 15 keys since the last
            // reset, not 15 waiting keys.
            keyQueue[queueCount++] = direction;
        }
    }

    /**
     * Take the next queued direction; the queue is reset once all entries are read.
     *
     * @return the next queued direction
     */
    public static int nextKey() {
        // Callers must make sure a key is waiting (queueHead < queueCount) before calling.
        int direction = keyQueue[queueHead++];
        // Once everything queued has been read, both indexes go back to 0 so the space is reused.
        if (queueHead == queueCount) { // buffer consumed
            queueCount = 0;
            queueHead = 0;
        }
        return direction;
    }

    /**
     * Handle the back soft key.
     */
    public void onBack() {
        Player opponent = game.getOpponent();
        // In mode 4, back does nothing unless the opponent is in state 3.
        if (Engine.playMode == 4 && opponent.state != 3) {
            return;
        }

        if (game.hasPendingScreen) {
            HostCanvas.setCurrent(game.getPendingScreen());
        }

        // Restore previous screen
        if (Engine.playMode == 4) {
            HostCanvas.refresh();
        } else {
            ContactList.show();
        }

    }

    /**
     * Display a menu to the user on menu soft key press.
     */
    public void onMenu() {
        game.showMenu();
    }

    /**
     * Enable the ticker, to make animation happen.
     */
    public static void startTicking() {
        ticking = true;
    }

    /**
     * Disable the ticker. No animation will happen.
     */
    public static void stopTicking() {
        ticking = false;
    }

    /**
     * Release the shared resources.
     */
    public static void clearResources() {
        backBuffer = null;
        // Until a new GameCanvas is built, queueKey and nextKey throw on the null queue.
        keyQueue = null;
        softImages = null;
    }
}
