package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A list drawn on the canvas: a title, one row per TextEntry on a selector frame, a scrollbar when
 * the rows overflow, and the soft-key icons. A disabled entry (disableItem) is drawn in selector
 * state 2, skipped by up and down, and never fired. selectedIndex always equals focusIndex.
 */
public abstract class BaseList extends Screen {
   /**
    * Row background, one frame per state: 0 normal, 1 focused, 2 disabled. Set by the resource
    * loader; until then nothing is laid out and no items can be added.
    */
   public static SpriteSheet selectorSprite = null;
   /**
    * Always null: a SCREEN command on a soft key already arrives as List.SELECT_COMMAND.
    */
   public Command actionCommand = null;
   public int focusIndex = 0;
   public int top = 0;
   public int visibleCount = 0;
   public int listX = 0;
   public int textOffsetY = 0;
   public int rowSpacing = 0;
   public boolean softKeysVisible = true;

   public BaseList(String title) {
      super(title);
      this.layoutItems();
   }

   /**
    * Appends an entry carrying data; focus and scroll go back to the top. A null text adds nothing.
    */
   public void giveCommand(String text, Object data) {
      if (text != null) {
         TextEntry entry = new TextEntry(text, 1, selectorSprite, Screen.fontB);
         entry.data = data;
         this.items.addElement(entry);
         this.focusIndex = 0;
         this.selectedIndex = 0;
         this.cursor = 0;
         this.layoutItems();
      }
   }

   /**
    * The type is not used.
    */
   public void addItem(String text, int type) {
      this.giveCommand(text, null);
   }

   public void clear() {
      this.clearItems();
      this.focusIndex = 0;
      this.selectedIndex = 0;
      this.cursor = 0;
      this.layoutItems();
   }

   /**
    * Disables the item and keeps every index; -1 or any other bad index is ignored.
    */
   public void disableItem(int index) {
      if (index >= 0 && index < this.items.size()) {
         ((TextEntry)this.items.elementAt(index)).disabled = true;
         this.repaint();
      }
   }

   /**
    * @return the first index whose text equals text, or -1
    */
   public int indexOf(String text) {
      for(int i = 0; i < this.items.size(); ++i) {
         if (((TextEntry)this.items.elementAt(i)).key.equals(text)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Focuses the item and scrolls it into view; selected false does nothing.
    */
   public void select(int index, boolean selected) {
      if (selected && index >= 0 && index < this.items.size()) {
         this.focusIndex = index;
         this.selectedIndex = index;
         this.scrollToFocus();
         this.repaint();
      }
   }

   public String getItemText(int index) {
      return ((TextEntry)this.items.elementAt(index)).key;
   }

   /**
    * Replaces the item's text; the image is not used.
    */
   public void setItem(int index, String text, Image image) {
      if (index >= 0 && index < this.items.size() && text != null) {
         ((TextEntry)this.items.elementAt(index)).setKey(text);
         this.repaint();
      }
   }

   /**
    * Sets the y of the list's top (the title) and lays out again.
    */
   public void setTop(int y) {
      this.top = y;
      this.layoutItems();
   }

   /**
    * Sets rowSpacing, the pixels added between rows (negative overlaps them), and lays out again.
    */
   public void setRowSpacing(int spacing) {
      this.rowSpacing = spacing;
      this.layoutItems();
   }

   /**
    * Does nothing until selectorSprite is set. Only rows that fit whole above the soft keys are
    * shown.
    */
   public void layoutItems() {
      if (selectorSprite != null) {
         this.titleHeight = this.title != null ? Math.abs(this.rowSpacing) + Screen.widthA : 0;
         this.rowHeight = selectorSprite.frameHeight + this.rowSpacing;
         this.bottomMargin = Screen.softKeySprite.frameHeight + 1;
         this.maxItems = (Screen.screenHeight - this.top - this.titleHeight - this.bottomMargin) / this.rowHeight;
         if (this.maxItems < 1) {
            this.maxItems = 1;
         }

         this.visibleCount = this.maxItems < this.items.size() ? this.maxItems : this.items.size();
         // Keeps focus on an existing item. An empty list leaves it at -1.
         if (this.focusIndex > this.items.size() - 1) {
            this.focusIndex = this.items.size() - 1;
         }

         this.selectedIndex = this.focusIndex;
         this.scrollToFocus();
         this.repaint();
      }
   }

   private void scrollToFocus() {
      if (this.focusIndex < this.cursor) {
         this.cursor = this.focusIndex < 0 ? 0 : this.focusIndex;
      } else if (this.maxItems > 0 && this.focusIndex >= this.cursor + this.maxItems) {
         this.cursor = this.focusIndex - this.maxItems + 1;
      }
   }

   /**
    * Rows are centred across the screen and their text vertically in the row.
    */
   public void paint(Graphics g) {
      if (selectorSprite == null) {
         CanvasScreen.clearBackground(g);
      } else {
         this.listX = Utils.halfDistance(Screen.screenWidth, selectorSprite.frameWidth);
         this.textOffsetY = Utils.halfDistance(selectorSprite.frameHeight, Screen.widthB);
         this.paintItems(g);
      }
   }

   public void paintItems(Graphics g) {
      try {
         Graphics screen = null;
         // With a buffer, drawing goes off-screen and is copied to the screen at the end.
         if (this.buffer != null) {
            screen = g;
            g = this.buffer.getGraphics();
         }

         CanvasScreen.clearBackground(g);
         if (this.title != null && Screen.titleRenderer != null) {
            Screen.titleRenderer.drawTitle(g, this.titleOffsetX, this.top, this.title);
         }

         for(int row = 0; row < this.visibleCount && row + this.cursor < this.items.size(); ++row) {
            TextEntry entry = (TextEntry)this.items.elementAt(row + this.cursor);
            int y = this.top + this.titleHeight + row * this.rowHeight;
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            // Sprite state 1 marks focus, 2 a disabled entry, and 0 any other.
            if (row + this.cursor == this.focusIndex) {
               selectorSprite.setState(1);
            } else if (entry.disabled) {
               selectorSprite.setState(2);
            } else {
               selectorSprite.setState(0);
            }

            selectorSprite.draw(g, this.listX, y);
            // The focused entry is centred using the fontB width but drawn with fontD.
            if (row + this.cursor == this.focusIndex) {
               Screen.fontD.draw(g, this.listX + Utils.halfDistance(selectorSprite.frameWidth, Screen.fontB.stringWidth(entry.key)), y + this.textOffsetY, entry.key);
            } else {
               Screen.fontB.draw(g, this.listX + entry.textOffsetX, y + this.textOffsetY, entry.key);
            }
         }

         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         // The 15-pixel thumb moves from the bar's top, at cursor 0, to its bottom, at the last
         // scroll position.
         if (this.items.size() - this.visibleCount > 0) {
            int barHeight = this.visibleCount * this.rowHeight - this.rowSpacing;
            int thumbY = this.cursor * (barHeight - 15) / (this.items.size() - this.visibleCount) + this.top + this.titleHeight;
            g.setColor(Screen.panelColor);
            g.fillRect(Screen.screenWidth - Screen.scrollbarWidth, this.top + this.titleHeight, Screen.scrollbarWidth, barHeight);
            g.setColor(Screen.accentColor);
            g.fillRect(Screen.screenWidth - Screen.scrollbarWidth, thumbY, Screen.scrollbarWidth, 15);
         }

         if (this.softKeysVisible) {
            this.paintSoftKeys(g);
         }

         if (Screen.paused) {
            Screen.softKeySprite.setFrame(Screen.lockIconFrame);
            Screen.softKeySprite.draw(g, Screen.lockIconX, Screen.lockIconY);
         }

         if (screen != null) {
            screen.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      } catch (Exception ex) {
         LogDialog.addMessage("BaseList.paint() failed:\n" + ex.toString());
      }
   }

   /**
    * UP moves focus up, DOWN down, to the next enabled item; there is no wrap.
    */
   public void handleAction(int action) {
      int step = action == Canvas.UP ? -1 : (action == Canvas.DOWN ? 1 : 0);
      if (step != 0) {
         for(int i = this.focusIndex + step; i >= 0 && i < this.items.size(); i += step) {
            if (!((TextEntry)this.items.elementAt(i)).disabled) {
               this.select(i, true);
               break;
            }
         }
      }
   }

   /**
    * The fire key (null) and SCREEN commands fire the focused item as List.SELECT_COMMAND, unless
    * it is disabled; other commands go to handleCommand as they are.
    */
   public void handleCommandSlot(Command command) {
      this.selectedIndex = this.focusIndex;
      if (command == null || command.getCommandType() == Command.SCREEN) {
         if (this.focusIndex >= 0 && this.focusIndex < this.items.size() && !((TextEntry)this.items.elementAt(this.focusIndex)).disabled) {
            this.handleCommand(List.SELECT_COMMAND);
         }
      } else {
         this.handleCommand(command);
      }
   }

   public void handleCommand(Command command) {
      this.onCommand(command);
   }

   public void onCommand(Command command) {
   }

   /**
    * A removed item can leave the focus past the end: it moves to the last item.
    */
   public void repaint() {
      if (this.focusIndex >= this.items.size()) {
         this.select(this.items.size() - 1, true);
      }
      HostCanvas.refresh();
   }
}
