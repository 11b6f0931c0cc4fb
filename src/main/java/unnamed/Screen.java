/*
 * Abstract base for canvas screens that share static configuration. configure stores the display,
 * sprite sheet, four labels, screen size, soft-key codes, positions and colours, and the
 * constructor reads the screenWidth and screenHeight set there. Key presses become
 * handleCommandSlot calls for the two soft-key commands or fire, and handleAction calls for
 * directions; subclasses implement both. Each screen keeps a left and a right command with sprite
 * frames for their icons, plus a list of String or Image items. Most changes call repaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen extends CanvasScreen {
   public static boolean paused = false;
   public static int leftSoftKeyCode = -6;
   public static int rightSoftKeyCode = -7;
   public static int fireKeyCode = -5;
   public static int screenWidth;
   public static int screenHeight;
   public static int widthA;
   public static int widthB;
   public static int widthC;
   public int leftIconFrame;
   public int rightIconFrame;
   public static int lockIconX = 4;
   public static int lockIconY = 4;
   public static int leftSoftKeyX;
   public static int rightSoftKeyX;
   public static int softKeyY;
   public static int lockIconFrame;
   public static int backgroundColor;
   public static int panelColor;
   public static int accentColor;
   public int selectedIndex;
   public String title;
   public int titleHeight;
   public int rowHeight;
   public int bottomMargin;
   public int titleOffsetX;
   public int cursor = 0;
   public int maxItems;
   public static int scrollbarWidth;
   public static SpriteSheet softKeySprite = null;
   public static Display display = null;
   public static Label fontA = null;
   public static Label fontB = null;
   public static Label fontC = null;
   public static Label fontD = null;
   public static Label titleRenderer = null;
   public Image buffer = null;
   public Vector items = new Vector();
   public Command leftCommand = null;
   public Command rightCommand = null;

   /**
    * Positional arguments map onto the statics as written, for example newOffsetX becomes
    * leftSoftKeyX and newMarginLeft becomes backgroundColor. fontA to fontC are read for their
    * line heights, so they need to be non-null.
    */
   public static void configure(Display newDisplay, SpriteSheet sprites, Label labelA, Label labelB, Label labelC, Label labelD, int width, int height, int newOffsetX, int newOffsetY, int newItemHeight, int leftKey, int rightKey, int fireKey, int newGap, int newMarginLeft, int newMarginTop, int newMarginRight) {
      display = newDisplay;
      softKeySprite = sprites;
      fontA = labelA;
      fontB = labelB;
      fontC = labelC;
      fontD = labelD;
      screenWidth = width;
      screenHeight = height;
      leftSoftKeyCode = leftKey;
      rightSoftKeyCode = rightKey;
      fireKeyCode = fireKey;
      widthA = fontA.getLineHeight();
      widthB = fontB.getLineHeight();
      widthC = fontC.getLineHeight();
      leftSoftKeyX = newOffsetX;
      rightSoftKeyX = newOffsetY;
      softKeyY = newItemHeight;
      scrollbarWidth = newGap;
      backgroundColor = newMarginLeft;
      panelColor = newMarginTop;
      accentColor = newMarginRight;
   }

   public Screen(String title) {
      // An off-screen image the size of the screen is made only when the canvas does not
      // double-buffer itself.
      if (!HostCanvas.canvas.isDoubleBuffered()) {
         this.buffer = Image.createImage(screenWidth, screenHeight);
      }

      this.setTitle(title);
   }

   public abstract void handleCommand(Command command);

   public abstract void handleAction(int action);

   public abstract void handleCommandSlot(Command command);

   public void keyPressed(int keyCode) {
      // '*' shows the debug log together with the free memory
      if (keyCode == Canvas.KEY_STAR) {
         (new Thread() {
            // The log dialog blocks until OK is pressed, so it runs on a new thread rather than
            // inside the key handler.
            public final void run() {
               new LogDialog(Screen.display, "\nfree memory = " + Runtime.getRuntime().freeMemory(), false);
            }
         }).start();
      }

      // The star key is not exclusive and also goes through the checks below. Fire and '5' both
      // pass null instead of a command.
      if (keyCode == leftSoftKeyCode) {
         this.handleCommandSlot(this.leftCommand);
      } else if (keyCode == rightSoftKeyCode) {
         this.handleCommandSlot(this.rightCommand);
      } else if (keyCode == fireKeyCode) {
         this.handleCommandSlot(null);
      } else {
         // Digits '2', '4', '6', '8' map to Canvas UP, LEFT, RIGHT, DOWN; '5' acts like fire.
         switch(keyCode) {
         case Canvas.KEY_NUM2:
            this.handleAction(Canvas.UP);
            break;
         case Canvas.KEY_NUM4:
            this.handleAction(Canvas.LEFT);
            break;
         case Canvas.KEY_NUM5:
            this.handleCommandSlot(null);
            break;
         case Canvas.KEY_NUM6:
            this.handleAction(Canvas.RIGHT);
            break;
         case Canvas.KEY_NUM8:
            this.handleAction(Canvas.DOWN);
            break;
         default:
            try {
               // Only the UP, DOWN and FIRE game actions are mapped here; LEFT and RIGHT come only
               // from '4' and '6'. getGameAction throws IllegalArgumentException for invalid key
               // codes, and that is ignored.
               switch(HostCanvas.canvas.getGameAction(keyCode)) {
               case Canvas.UP:
                  this.handleAction(Canvas.UP);
                  break;
               case Canvas.DOWN:
                  this.handleAction(Canvas.DOWN);
                  break;
               case Canvas.FIRE:
                  this.handleCommandSlot(null);
                  break;
               default:
                  break;
               }
            } catch (IllegalArgumentException e) {
            }
         }

      }
   }

   public final void keyReleased(int keyCode) {
      // Releases go through the same mapping as presses.
      this.keyPressed(keyCode);
   }

   public abstract void repaint();

   public final void pointerPressed(int x, int y) {
      // Taps count only in a strip scrollbarWidth pixels wide at the right edge, above bottomMargin.
      if (y < screenHeight - bottomMargin && x > screenWidth - scrollbarWidth) {
         // With screenWidth 240 and scrollbarWidth 8, only x from 233 to 239 reaches
         // handlePointer.
         this.handlePointer(x, y);
      }

   }

   public final void addCommand(Command command, int slot) {
      // An EXIT command always takes the right slot and replaces any command there. Other commands
      // fill the right slot first, then the left, and are dropped when both are taken. The slot
      // number is kept as the sprite frame for the icon.
      if (command.getCommandType() == Command.EXIT) {
         this.rightCommand = command;
         this.rightIconFrame = slot;
         this.repaint();
      } else {
         if (this.rightCommand == null) {
            this.rightIconFrame = slot;
            this.rightCommand = command;
         } else if (this.leftCommand == null) {
            this.leftIconFrame = slot;
            this.leftCommand = command;
         }

         this.repaint();
      }
   }

   public final void removeCommand(Command command) {
      // Matching is by reference, and only the first slot holding the command is cleared.
      if (this.rightCommand == command) {
         this.rightCommand = null;
      } else if (this.leftCommand == command) {
         this.leftCommand = null;
      }

      this.repaint();
   }

   public int itemType(int index) {
      String className;
      // Classifies by class name: 1 when it contains "Image", 0 when it contains "String",
      // otherwise -1. The index must be in range or elementAt throws.
      return (className = this.items.elementAt(index).getClass().getName()).indexOf("Image") >= 0 ? 1 : (className.indexOf("String") >= 0 ? 0 : -1);
   }

   public void setTitle(String title) {
      if (title != null) {
         this.title = title;
      }

      this.repaint();
   }

   public void addItem(Object item) {
      String className = item.getClass().getName();
      // Items of any other class are ignored without error.
      if (className.indexOf("Image") >= 0 || className.indexOf("String") >= 0) {
         this.items.addElement(item);
         this.repaint();
      }

   }

   public void addNamedItem(String text, Object data) {
      // A null text adds nothing.
      if (text != null) {
         this.items.addElement(text);
         this.repaint();
      }

   }

   public final void removeItem(int index) {
      // Out-of-range indexes are ignored.
      if (index >= 0 && index < this.items.size()) {
         this.items.removeElementAt(index);
         this.repaint();
      }

   }

   public final void clearItems() {
      if (this.items != null) {
         this.items.removeAllElements();
      }

      this.repaint();
   }

   public final int getItemCount() {
      return this.items.size();
   }

   public void setItem(int index, String text, Image image) {
      if (index >= 0 && index < this.items.size()) {
         if (text != null) {
            this.items.setElementAt(text, index);
            this.repaint();
         }

         // If both text and image are given, the image overwrites the text at that index.
         if (image != null) {
            this.items.setElementAt(image, index);
            this.repaint();
         }
      }

   }

   /**
    * Draws the icons of the soft keys that have a command.
    */
   public final void paintSoftKeys(Graphics g) {
      if (this.leftCommand != null) {
         softKeySprite.setFrame(this.leftIconFrame);
         softKeySprite.draw(g, leftSoftKeyX, softKeyY);
      }

      if (this.rightCommand != null) {
         softKeySprite.setFrame(this.rightIconFrame);
         softKeySprite.draw(g, rightSoftKeyX, softKeyY);
      }
   }

   public static void lock(int unused, int offset, int x, int y) {
      // Records the lock icon frame and position; unlock clears only the flag and leaves these
      // values.
      paused = true;
      lockIconFrame = offset;
      lockIconX = x;
      lockIconY = y;
   }

   public static void unlock() {
      paused = false;
   }
}
