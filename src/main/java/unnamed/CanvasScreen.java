package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen drawn on the one host canvas (HostCanvas.canvas). The host forwards paint,
 * keys and pointer to the current screen; each hook here does nothing until a screen overrides it.
 * The background image is shared by all screens.
 */
public abstract class CanvasScreen {
   public static Image backgroundImage = null;

   /**
    * A null image means the plain background colour.
    */
   public static void setBackground(Image image) {
      backgroundImage = image;
   }

   /**
    * Fills the current clip with the background image, centred on the 128x128 area, or with the
    * background colour when there is no image.
    */
   public static void clearBackground(Graphics g) {
      if (backgroundImage != null) {
         g.drawImage(backgroundImage, Utils.halfDistance(128, backgroundImage.getWidth()), Utils.halfDistance(128, backgroundImage.getHeight()), Graphics.TOP | Graphics.LEFT);
      } else {
         g.setColor(Screen.backgroundColor);
         g.fillRect(0, 0, 128, 128);
      }
   }

   public void paint(Graphics g) {
      render(g);
   }

   public void render(Graphics g) {
   }

   public void keyPressed(int keyCode) {
      onKeyPressed(keyCode);
   }

   public void onKeyPressed(int keyCode) {
   }

   public void pointerPressed(int x, int y) {
      onPointerEvent(x, y);
   }

   public void onPointerEvent(int x, int y) {
   }

   public void handlePointer(int x, int y) {
   }

   public void onSizeChanged(int width, int height) {
   }

   public void onResume() {
   }

   public void tick() {
   }

   public void update() {
   }

   public void repaint() {
      HostCanvas.refresh();
   }
}
