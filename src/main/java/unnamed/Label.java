package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font and a colour. Text is drawn top-left anchored, and '\n' starts a new line one line height
 * lower.
 */
public final class Label {
   public Font font;
   public int color;

   public Label(Font font, int color) {
      this.font = font;
      this.color = color;
   }

   public void draw(Graphics g, int x, int y, String s) {
      g.setFont(this.font);
      g.setColor(this.color);
      int start = 0;
      int end;
      while((end = s.indexOf('\n', start)) >= 0) {
         g.drawString(s.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
         y += this.font.getHeight();
         start = end + 1;
      }

      g.drawString(s.substring(start), x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws s centred on the 128-pixel width, shifted by x.
    */
   public void drawTitle(Graphics g, int x, int y, String s) {
      this.draw(g, x + Utils.halfDistance(128, this.stringWidth(s)), y, s);
   }

   /**
    * Width of the widest line.
    */
   public int stringWidth(String s) {
      int widest = 0;
      int start = 0;
      int end;
      while((end = s.indexOf('\n', start)) >= 0) {
         widest = Math.max(widest, this.font.stringWidth(s.substring(start, end)));
         start = end + 1;
      }

      return Math.max(widest, this.font.stringWidth(s.substring(start)));
   }

   /**
    * Height of all lines.
    */
   public int stringHeight(String s) {
      int lines = 1;
      for(int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
         ++lines;
      }

      return lines * this.font.getHeight();
   }

   public int getHeight() {
      return this.font.getHeight();
   }

   /**
    * The line height, like getHeight: Screen.configure stores it as widthA to widthC.
    */
   public int getLineHeight() {
      return this.font.getHeight();
   }
}
