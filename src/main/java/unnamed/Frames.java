package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The engine's resource manager: images from /img/&lt;name&gt;.png (cached until released), sprite
 * sheets, and the labels made by the font loaders.
 */
public final class Frames {
   // Loading-screen images, one per LoadingScreen step.
   public String[] loadingImageNames = new String[]{"logo", "intro"};

   // Sheet name, columns and rows; the image is /img/<name>.png.
   private static final String[] SHEET_NAMES = new String[]{"cells", "ships", "soft", "selector"};
   private static final int[] SHEET_COLUMNS = new int[]{6, 7, 10, 1};
   private static final int[] SHEET_ROWS = new int[]{4, 1, 1, 3};

   private static final int BACKGROUND_COLOR = 0x102040;
   private static final int TEXT_COLOR = 0xFFFFFF;
   private static final int ITEM_COLOR = 0xD8E0F0;
   private static final int FOCUS_COLOR = 0xFFE040;
   private static final int TITLE_COLOR = 0xFFD040;

   private Hashtable images = new Hashtable();
   private Hashtable sheets = new Hashtable();
   private Hashtable labels = new Hashtable();

   public Frames() {
      // SpriteSheet.draw resets the clip to this size after every sprite.
      SpriteSheet.setClipSize(128, 128);
   }

   public static String resolvePath(String file) {
      return "/lang/" + file;
   }

   /**
    * A missing image is logged and replaced by a blank 1x1 image.
    */
   public Image getImage(String name) {
      Image image = (Image)images.get(name);
      if (image == null) {
         try {
            image = Image.createImage("/img/" + name + ".png");
         } catch (IOException e) {
            LogDialog.addMessage("Can't load image " + name);
            image = Image.createImage(1, 1);
         }

         images.put(name, image);
      }

      return image;
   }

   public void releaseImage(String name) {
      images.remove(name);
   }

   public Image loadImage(ResourcePack pack, String name) throws IOException {
      DataInputStream input = pack.open(name);
      byte[] data = new byte[pack.sizeOf(pack.indexOf(name))];
      input.readFully(data);
      input.close();
      return Image.createImage(data, 0, data.length);
   }

   /**
    * Each call returns a fresh copy, since sheets keep their frame and state. An unknown name
    * gives null.
    */
   public SpriteSheet getSpriteSheet(String name) {
      SpriteSheet sheet = (SpriteSheet)sheets.get(name);
      if (sheet == null) {
         for (int i = 0; i < SHEET_NAMES.length; ++i) {
            if (SHEET_NAMES[i].equals(name)) {
               sheet = new SpriteSheet(getImage(name), SHEET_COLUMNS[i], SHEET_ROWS[i]);
               sheets.put(name, sheet);
               break;
            }
         }

         if (sheet == null) {
            LogDialog.addMessage("Unknown sprite sheet " + name);
            return null;
         }
      }

      return sheet.copy();
   }

   /**
    * A name no loader made gets a small white label.
    */
   public Label getLabel(String name) {
      Label label = (Label)labels.get(name);
      if (label == null) {
         label = makeLabel(name, Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, TEXT_COLOR);
      }

      return label;
   }

   private Label makeLabel(String name, int face, int style, int size, int color) {
      Label label = new Label(Font.getFont(face, style, size), color);
      labels.put(name, label);
      return label;
   }

   // The loaders run in this order, before any menu is built.

   public void loadFonts() {
      Label label = makeLabel("f_popup", Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, TEXT_COLOR);
      Popup.setup(label, 128, 128, TEXT_COLOR, BACKGROUND_COLOR);
   }

   public void loadMenuFont() {
      makeLabel("f_menu", Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, ITEM_COLOR);
      makeLabel("f_focus", Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, FOCUS_COLOR);
      BaseList.selectorSprite = getSpriteSheet("selector");
   }

   public void loadTitleFont() {
      Screen.titleRenderer = makeLabel("f_title", Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, TITLE_COLOR);
   }

   /**
    * Configures Screen with the title, menu, text and focus labels; the soft keys sit at
    * (2, 120) and (111, 120), the scrollbar is 3 pixels wide.
    */
   public void loadTextFont() {
      Label text = makeLabel("f_text", Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, TEXT_COLOR);
      Screen.configure(HostCanvas.display, getSpriteSheet("soft"), getLabel("f_title"), getLabel("f_menu"), text,
            getLabel("f_focus"), 128, 128, 2, 111, 120, -6, -7, -5, 3, BACKGROUND_COLOR, 0x304870, FOCUS_COLOR);
   }

   public void loadSmallFont() {
      makeLabel("f_small", Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, TEXT_COLOR);
      StatusPanel.loadFont();
   }

   public void loadDigitFont() {
   }
}
