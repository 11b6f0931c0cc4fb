package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A text form drawn on the canvas: title, optional image, then the text lines in fontC from cursor
 * on, and the soft-key icons. Items are String lines; a line "label|value" shows the label on the
 * left and the value right-aligned.
 */
public abstract class BaseForm extends Screen {
   public boolean framed = false;
   public boolean scrollable = false;
   public boolean centered = false;
   public Image image = null;
   private int leftInset = 0;
   private int topInset = 0;
   private int rightInset = 0;
   // The last text wrapped, so a size change can wrap it again.
   private String styledText = null;

   /**
    * overlay is not used.
    */
   public BaseForm(String title, boolean overlay) {
      super(title);
   }

   /**
    * Text insets in pixels; they apply to text wrapped afterwards.
    */
   public void setMargins(int left, int top, int right) {
      this.leftInset = left;
      this.topInset = top;
      this.rightInset = right;
      this.repaint();
   }

   public void setText(String text) {
      this.clearItems();
      this.addStyledText(text, null);
   }

   public void setImage(Image image) {
      this.image = image;
      this.repaint();
   }

   /**
    * Appends text word-wrapped in fontC to the width between the insets; '\n' starts a new line. The
    * styles are not used.
    */
   public void addStyledText(String text, int[] styles) {
      this.styledText = text;
      int width = Screen.screenWidth - this.leftInset - this.rightInset;
      int start = 0;
      while(start <= text.length()) {
         int end = text.indexOf('\n', start);
         if (end < 0) {
            end = text.length();
         }

         // One paragraph: words are added while the line fits; a word wider than the line gets a
         // line of its own.
         String line = "";
         int word = start;
         while(word < end) {
            int space = text.indexOf(' ', word);
            if (space < 0 || space > end) {
               space = end;
            }

            String next = line.length() == 0 ? text.substring(word, space) : line + " " + text.substring(word, space);
            if (line.length() > 0 && Screen.fontC.stringWidth(next) > width) {
               this.items.addElement(line);
               line = text.substring(word, space);
            } else {
               line = next;
            }

            word = space + 1;
         }

         this.items.addElement(line);
         start = end + 1;
      }

      this.repaint();
   }

   public void keyPressed(int keyCode) {
      this.handleKey(keyCode);
   }

   public void handleKey(int keyCode) {
      super.keyPressed(keyCode);
   }

   public void onSizeChanged(int width, int height) {
      if (this.styledText != null) {
         this.setText(this.styledText);
      }
   }

   /**
    * UP scrolls up and DOWN down by one line, when scrollable.
    */
   public void handleAction(int action) {
      if (this.scrollable) {
         if (action == Canvas.UP && this.cursor > 0) {
            --this.cursor;
         } else if (action == Canvas.DOWN && this.cursor + this.maxItems < this.items.size()) {
            ++this.cursor;
         }

         this.repaint();
      }
   }

   public void handleCommandSlot(Command command) {
      this.handleCommand(command == null ? List.SELECT_COMMAND : command);
   }

   public void handleCommand(Command command) {
      this.onCommand(command);
   }

   public void onCommand(Command command) {
   }

   public void repaint() {
      HostCanvas.refresh();
   }

   /**
    * maxItems is set to the number of lines drawn, which handleAction uses to stop scrolling.
    */
   public void paint(Graphics g) {
      try {
         Graphics screen = null;
         // With a buffer, drawing goes off-screen and is copied to the screen at the end.
         if (this.buffer != null) {
            screen = g;
            g = this.buffer.getGraphics();
         }

         CanvasScreen.clearBackground(g);
         this.bottomMargin = Screen.softKeySprite != null ? Screen.softKeySprite.frameHeight + 1 : 0;
         int bottom = Screen.screenHeight - this.bottomMargin;
         int width = Screen.screenWidth - this.leftInset - this.rightInset;
         if (this.framed) {
            g.setColor(Screen.panelColor);
            g.fillRect(this.leftInset - 4, this.topInset - 4, width + 8, bottom - this.topInset);
            g.setColor(Screen.accentColor);
            g.drawRect(this.leftInset - 4, this.topInset - 4, width + 8, bottom - this.topInset);
         }

         int y = this.topInset;
         if (this.title != null && Screen.titleRenderer != null) {
            Screen.titleRenderer.drawTitle(g, this.titleOffsetX, y, this.title);
            y += Screen.widthA + 2;
         }

         if (this.image != null) {
            g.drawImage(this.image, Utils.halfDistance(Screen.screenWidth, this.image.getWidth()), y, Graphics.TOP | Graphics.LEFT);
            y += this.image.getHeight() + 2;
         }

         int i;
         for(i = this.cursor; i < this.items.size(); ++i) {
            if (!(this.items.elementAt(i) instanceof String)) {
               continue;
            }

            String line = (String)this.items.elementAt(i);
            int height = Screen.fontC.stringHeight(line);
            if (y + height > bottom) {
               break;
            }

            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            int bar = line.indexOf('|');
            if (bar >= 0) {
               String value = line.substring(bar + 1);
               Screen.fontC.draw(g, this.leftInset, y, line.substring(0, bar));
               Screen.fontC.draw(g, Screen.screenWidth - this.rightInset - Screen.fontC.stringWidth(value), y, value);
            } else if (this.centered) {
               Screen.fontC.draw(g, this.leftInset + Utils.halfDistance(width, Screen.fontC.stringWidth(line)), y, line);
            } else {
               Screen.fontC.draw(g, this.leftInset, y, line);
            }

            y += height;
         }

         this.maxItems = i - this.cursor;
         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         if (Screen.softKeySprite != null) {
            this.paintSoftKeys(g);
         }

         if (screen != null) {
            screen.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception ex) {
         LogDialog.addMessage("BaseForm.paint() failed:\n" + ex.toString());
      }
   }
}
