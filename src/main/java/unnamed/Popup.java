/*
 * One centered message box, with all state static. setup must run first to give the font, area
 * size and colors; show draws the text into an off-screen image and starts the opening. update,
 * called once per tick, moves through state 1 (opening), 2 (shown), 3 (closing) and 4 (hidden),
 * and paint draws the image through a square clip that grows from the box center while opening and
 * shrinks while closing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Popup {
   private static boolean autoClose = false;
   private static int state = 4;
   private static int countdown = 0;
   private static int animOffset = 0;
   private static int x = 0;
   private static int y = 0;
   private static int width = 0;
   private static int height = 0;
   private static int screenWidth = 0;
   private static int screenHeight = 0;
   private static int borderColor = 0;
   private static int fillColor = 0;
   private static Image image = null;
   private static Label font = null;

   private Popup() {
   }

   public static void setup(Label label, int areaWidth, int areaHeight, int border, int fill) {
      font = label;
      screenWidth = areaWidth;
      screenHeight = areaHeight;
      borderColor = border;
      fillColor = fill;
   }

   public static void show(String text, boolean close) {
      autoClose = close;
      countdown = 10;
      state = 0;
      // Text is drawn at (3, 3) inside a 2-pixel border; example: text 40 pixels wide gives a box
      // 46 wide.
      width = font.stringWidth(text) + 4 + 2;
      height = font.stringHeight(text) + 4 + 2 + 1;
      x = Utils.halfDistance(screenWidth, width);
      y = Utils.halfDistance(screenHeight, height);
      image = Image.createImage(width, height);
      Graphics g = image.getGraphics();
      g.setColor(fillColor);
      g.fillRect(0, 0, width, height);
      g.setClip(0, 0, width, height);
      font.draw(g, 3, 3, text);
      g.setClip(0, 0, width, height);
      g.setColor(borderColor);

      // Two rectangles, each one pixel further in, make the 2-pixel border.
      for(int i = 0; i < 2; ++i) {
         g.drawRect(i, i, width - i * 2 - 1, height - i * 2 - 1);
      }

      animOffset = 0;
      state = 1;
   }

   public static void beginClose() {
      // Only a fully shown popup starts closing, from half its larger side, so the close mirrors
      // the open.
      if(state == 2) {
         animOffset = width > height?width:height;
         animOffset /= 2;
         state = 3;
      }

   }

   public static void hide() {
      state = 4;
      image = null;
   }

   public static void update() {
      switch(state) {
      case 1:
         // The square grows 8 pixels each way per tick until it reaches half the larger side;
         // example: width 46 is reached on the third tick, at 24.
         animOffset += 8;
         if(width > height) {
            if(animOffset >= width / 2) {
               state = 2;
            }
         } else if(animOffset >= height / 2) {
            state = 2;
         }

         GameScreen.requestFullRedraw();
         break;
      case 2:
         if(autoClose) {
            // The count is tested before it drops, so starting from 10 the close begins on the
            // eleventh tick in state 2.
            if(countdown-- <= 0) {
               beginClose();
            }
         }
      default:
         break;
      case 3:
         animOffset -= 8;
         if(animOffset <= 0) {
            state = 4;
            image = null;
         }

         GameScreen.requestFullRedraw();
      }

   }

   public static int getState() {
      return state;
   }

   public static void paint(Graphics g) {
      switch(state) {
      case 1:
      case 3:
         // Example: animOffset 8 clips to a 16 by 16 square centered on the box.
         g.setClip(x + width / 2 - animOffset, y + height / 2 - animOffset, 2 * animOffset, 2 * animOffset);
         g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, screenWidth, screenHeight);
         break;
      case 2:
         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }
}
