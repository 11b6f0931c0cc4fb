package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one host canvas and the display switch. A CanvasScreen is drawn on this canvas in a
 * 128x128 area centred on the screen; any other Displayable is shown by the MIDlet's Display.
 */
public final class HostCanvas extends Canvas implements Runnable {
   public static HostCanvas canvas = null;
   public static Display display = null;
   public static CanvasScreen current = null;
   public static boolean minimized = false;
   /**
    * What was shown when the game was minimized; resume shows it again.
    */
   public static Displayable hidden = null;
   /**
    * The Displayable last asked for, which MicroEmulator takes on later: asked for again, a Form
    * loses its focus there and its next key throws, so show asks once.
    */
   private static Displayable asked = null;

   private final Image area = Image.createImage(128, 128);

   private HostCanvas() {
      setFullScreenMode(true);
   }

   public static void init(Display d) {
      display = d;
      canvas = new HostCanvas();
   }

   /**
    * Shows a CanvasScreen on the host canvas, or any other Displayable directly.
    */
   public static void setCurrent(Object screen) {
      if (screen instanceof CanvasScreen) {
         current = (CanvasScreen) screen;
         current.onResume();
         if (!minimized && display.getCurrent() != canvas) {
            display.setCurrent(canvas);
         }
         asked = null;
         refresh();
      } else if (screen instanceof Displayable) {
         show((Displayable) screen);
      }
   }

   /**
    * Shows a Displayable; the canvas keeps its current screen for when it comes back.
    */
   public static void show(Displayable d) {
      if (minimized) {
         hidden = d;
      } else if (d != asked) {
         asked = d;
         display.setCurrent(d);
      }
   }

   /**
    * Hides the game (the phone shows its idle screen) or shows again what was hidden, when the
    * phone starts the MIDlet again.
    */
   public static void setMinimized(boolean hide) {
      if (hide) {
         Displayable shown = display.getCurrent();
         if (shown != null) {
            hidden = shown;
         }
         minimized = true;
         display.setCurrent(null);
         // Paused, the game waits for the phone to start it again.
         Engine.midlet.notifyPaused();
         // A host that keeps showing the game (MicroEmulator) lets the user go on at once.
         if (shown != null && shown.isShown()) {
            setMinimized(false);
         }
      } else {
         minimized = false;
         if (hidden != null) {
            display.setCurrent(hidden);
         }
         hidden = null;
      }
   }

   public static void refresh() {
      if (canvas != null) {
         // The event thread asks for the repaint (run): MicroEmulator's repaint can throw in a
         // thread that asks while the event thread takes the last one, such as the server reader.
         display.callSerially(canvas);
      }
   }

   public void run() {
      repaint();
   }

   private int left() {
      return (getWidth() - 128) / 2;
   }

   private int top() {
      return (getHeight() - 128) / 2;
   }

   /**
    * Screens draw into one lasting 128x128 image, so a screen may redraw only what changed.
    */
   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      if (current != null) {
         Graphics ag = area.getGraphics();
         ag.setClip(0, 0, 128, 128);
         current.paint(ag);
      }
      g.drawImage(area, left(), top(), Graphics.TOP | Graphics.LEFT);
   }

   protected void keyPressed(int keyCode) {
      if (current != null) {
         current.keyPressed(keyCode);
      }
   }

   protected void keyReleased(int keyCode) {
      if (current instanceof GameCanvas) {
         ((GameCanvas) current).releaseKey();
      }
   }

   protected void pointerPressed(int x, int y) {
      if (current != null) {
         current.pointerPressed(x - left(), y - top());
      }
   }

   protected void sizeChanged(int w, int h) {
      if (current != null) {
         current.onSizeChanged(w, h);
      }
   }

   protected void showNotify() {
      if (current != null) {
         current.onResume();
      }
   }
}
