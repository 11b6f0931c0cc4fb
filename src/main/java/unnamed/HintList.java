/*
 * A scrolling list of text entries with a box under it that shows the hint lines of the focused
 * entry. Adding an item resets focus and scroll to the top and calls layoutItems, which works out
 * row height, how many rows fit above the hint box, and clamps the focus. paintItems draws the
 * backdrop, title, the visible rows from cursor onward, a scrollbar when rows are hidden, the hint
 * box, soft key icons and a lock icon, into an off-screen buffer when one is set and then onto the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class HintList extends BaseList {
   /**
    * Fill and outline colors of the hint box, as RGB values.
    */
   public int boxColor = 7507299;
   public int boxBorderColor = 16777215;

   public HintList(String title) {
      super(title);
   }

   /**
    * Every add puts focus and scroll back on the first row, so the focused row is not kept across
    * adds.
    */
   public final void addItem(String text, String[] hints) {
      HintItem item = new HintItem(text, hints, 1, selectorSprite, Screen.fontB);
      this.items.addElement(item);
      this.focusIndex = 0;
      this.cursor = 0;
      this.layoutItems();
   }

   public final void addItemWithData(String text, String[] hints, Object data) {
      // A null text adds nothing and leaves focus and layout as they were.
      if(text != null) {
         HintItem item = new HintItem(text, hints, 1, selectorSprite, Screen.fontB);
         item.data = data;
         this.items.addElement(item);
         this.focusIndex = 0;
         this.cursor = 0;
         this.layoutItems();
      }
   }

   /**
    * Does nothing until selectorSprite is set.
    */
   public final void layoutItems() {
      if(selectorSprite != null) {
         // With a title, rows start below it by the row spacing, taken as positive, plus
         // Screen.widthA.
         this.titleHeight = this.title != null?Math.abs(rowSpacing) + Screen.widthA:0;
         this.rowHeight = selectorSprite.frameHeight + rowSpacing;
         this.bottomMargin = Screen.softKeySprite.frameHeight + 1;
         // height of the hint box below the list
         int boxHeight = (2 * (Screen.widthB + 2) + 10) - 2;
         int space = (Screen.screenHeight - this.top - this.titleHeight - this.bottomMargin - this.rowHeight - boxHeight) - 5;
         // Rounds up, so a row that fits only in part still counts; example: 50 pixels of space
         // and rows of 16 give 3 plus 1, so 4 rows.
         this.maxItems = space / this.rowHeight;
         this.maxItems += space % this.rowHeight > 0?1:0;
         this.visibleCount = this.maxItems < this.items.size()?this.maxItems:this.items.size();
         // On an empty list the focus becomes -1, which paintItems treats as having no hints.
         if(this.focusIndex > this.items.size() - 1) {
            this.focusIndex = this.items.size() - 1;
         }

         HostCanvas.canvas.repaint();
      }
   }

   public final void paintItems(Graphics g) {
      try {
         Graphics screen = null;
         // With a buffer, everything is drawn off screen and copied in one step at the end.
         if(buffer != null) {
            screen = g;
            g = buffer.getGraphics();
         }

         if(CanvasScreen.backgroundImage != null) {
            int imageWidth = CanvasScreen.backgroundImage.getWidth();
            int imageHeight = CanvasScreen.backgroundImage.getHeight();
            g.drawImage(CanvasScreen.backgroundImage, Utils.halfDistance(Screen.screenWidth, imageWidth), Utils.halfDistance(Screen.screenHeight, imageHeight), Graphics.TOP | Graphics.LEFT);
         } else {
            g.setColor(Screen.backgroundColor);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
         }

         if(this.title != null) {
            Screen.titleRenderer.drawTitle(g, this.titleOffsetX, this.top, this.title);
         }

         if(this.items.size() > 0) {
            for(int row = 0; row < this.visibleCount && row + this.cursor < this.items.size(); ++row) {
               TextEntry entry = (TextEntry)this.items.elementAt(row + this.cursor);
               g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
               // Sprite state 1 marks focus, 2 a disabled entry, and 0 any other.
               if(row + this.cursor == this.focusIndex) {
                  selectorSprite.setState(1);
               } else if(entry.disabled) {
                  selectorSprite.setState(2);
               } else {
                  selectorSprite.setState(0);
               }

               selectorSprite.draw(g, listX, this.top + this.titleHeight + row * this.rowHeight);
               // The focused row's text is centered over the selector sprite; other rows use the
               // entry's own offset.
               if(row + this.cursor == this.focusIndex) {
                  int textX = 0;
                  textX += Utils.halfDistance(selectorSprite.frameWidth, Screen.fontB.stringWidth(entry.key));
                  Screen.fontD.draw(g, listX + textX, this.top + this.titleHeight + row * this.rowHeight + textOffsetY, entry.key);
               } else {
                  Screen.fontB.draw(g, listX + entry.textOffsetX, this.top + this.titleHeight + row * this.rowHeight + textOffsetY, entry.key);
               }
            }
         }

         int lineHeight = Screen.widthB + 2;
         int boxHeight = (2 * lineHeight + 10) - 2;
         // The scrollbar appears only when some items lie outside the visible rows.
         if(this.items.size() - this.visibleCount > 0) {
            int shown = this.visibleCount < this.items.size()?this.visibleCount:this.items.size();
            int barHeight = shown * this.rowHeight + 10 - rowSpacing - this.bottomMargin;
            // The 15-pixel thumb moves over barHeight - 15 in proportion to the scroll; example:
            // 10 items, 4 visible, barHeight 75 and cursor 3 put it 3 * 60 / 6 = 30 pixels below
            // the list top.
            this.selectedIndex = this.cursor * (barHeight - 15) / (this.items.size() - this.visibleCount) + this.top + this.titleHeight;
            g.setColor(Screen.panelColor);
            g.fillRect(Screen.screenWidth - Screen.scrollbarWidth, this.top + this.titleHeight, Screen.scrollbarWidth, barHeight);
            g.setColor(Screen.accentColor);
            g.fillRect(Screen.screenWidth - Screen.scrollbarWidth, this.selectedIndex, Screen.scrollbarWidth, 15);
         }

         g.setColor(this.boxColor);
         // The box sits 5 pixels above the bottom margin, the same gap layoutItems leaves for it.
         int y = Screen.screenHeight - this.bottomMargin - boxHeight - 5;
         g.fillRect(listX, y, selectorSprite.frameWidth, boxHeight);
         g.setColor(this.boxBorderColor);
         g.drawRect(listX, y, selectorSprite.frameWidth, boxHeight);
         // Items that are not HintItem, and an empty list, show an empty box.
         String[] hints = this.focusIndex >= 0 && this.items.elementAt(this.focusIndex) instanceof HintItem?((HintItem)this.items.elementAt(this.focusIndex)).hints:new String[0];
         y += 5;

         for(int line = 0; line < hints.length; ++line) {
            Screen.fontC.draw(g, listX + 5, y, hints[line]);
            y += lineHeight;
         }

         // Each soft key icon is drawn only when its command is set.
         if(softKeysVisible) {
            if(leftCommand != null) {
               Screen.softKeySprite.setFrame(leftIconFrame);
               Screen.softKeySprite.draw(g, Screen.leftSoftKeyX, Screen.softKeyY);
            }

            if(rightCommand != null) {
               Screen.softKeySprite.setFrame(rightIconFrame);
               Screen.softKeySprite.draw(g, Screen.rightSoftKeyX, Screen.softKeyY);
            }
         }

         if(Screen.paused) {
            Screen.softKeySprite.setFrame(Screen.lockIconFrame);
            Screen.softKeySprite.draw(g, Screen.lockIconX, Screen.lockIconY);
         }

         if(screen != null) {
            screen.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception ex) {
         // A failure is logged and the frame stays as drawn so far.
         LogDialog.addMessage("HintList.paint() failed:\n" + ex.toString());
      }

   }
}
