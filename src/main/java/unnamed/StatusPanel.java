/*
 * Draws status texts and two counters at fixed places on a 128 by 128 layout: a top text in a
 * 57-pixel slot, left and right texts in 54-pixel slots at y 108, and the two players' counts at y
 * 116 when counters are visible. Each setter stores its text and refreshes the canvas; loadFont
 * must run before paint draws anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusPanel implements GameConstants {
   private static String topText = null;
   private static String leftText = null;
   private static String rightText = null;
   private static Label font = null;

   private StatusPanel() {
   }

   public static void loadFont() {
      font = Engine.instance.resources.getLabel("f_small");
   }

   public static void setTopText(String text) {
      topText = text;
      HostCanvas.refresh();
   }

   public static void setLeftText(String text) {
      leftText = text;
      HostCanvas.refresh();
   }

   public static void setRightText(String text) {
      rightText = text;
      HostCanvas.refresh();
   }

   private static void paintCounters(Graphics g) {
      int fontHeight = font.getHeight();
      // Each area is clipped and its background cleared before drawing, so a shorter value does
      // not leave old digits behind.
      g.setClip(22, 116, 37, fontHeight);
      CanvasScreen.clearBackground(g);
      font.draw(g, 22, 116, String.valueOf(Engine.instance.getPlayerOneCount()));
      g.setClip(80, 116, 37, fontHeight);
      CanvasScreen.clearBackground(g);
      font.draw(g, 80, 116, String.valueOf(Engine.instance.getPlayerTwoCount()));
      g.setClip(0, 0, 128, 128);
   }

   public static void paint(Graphics g) {
      if(font != null) {
         if(topText != null) {
            g.setClip(64, 2, 57, 8);
            CanvasScreen.clearBackground(g);
            font.draw(g, 64 + Utils.halfDistance(font.stringWidth(topText), 57), 2, topText);
         }

         // The counters are read from Engine.instance on every paint, not kept as stored text.
         if(Engine.instance.countersVisible) {
            paintCounters(g);
         }

         if(leftText != null) {
            g.setClip(7, 108, 54, 8);
            CanvasScreen.clearBackground(g);
            font.draw(g, 7 + Utils.halfDistance(font.stringWidth(leftText), 54), 108, leftText);
         }

         if(rightText != null) {
            g.setClip(69, 108, 54, 8);
            CanvasScreen.clearBackground(g);
            font.draw(g, 69 + Utils.halfDistance(font.stringWidth(rightText), 54), 108, rightText);
         }

      }
   }
}
