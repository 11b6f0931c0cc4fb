/*
 * Shows advertising pages for other games one at a time, reading their numeric ids from the
 * "indexes" entry of a games resource pack. Each page loads a title, image and text keyed by the
 * current id. The next command steps through the ids, and after the last one it restores the
 * splash background and returns to the owner's menu. The link command opens either a WAP link
 * named in the application properties or the current game's localized link, and exits the
 * application when the platform asks for that.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;

public final class GamesScreen extends BaseForm {
   private int index;
   private int total;
   private static String wapLink = null;
   private byte[] gameIndexes;
   private Command nextCommand = null;
   private Command linkCommand = null;
   private static ResourcePack gamesFile;
   private Engine owner;

   public GamesScreen(Engine owner) {
      super(Localization.getString("game_0"), false);
      this.owner = owner;
      this.index = 0;
      this.scrollable = true;
      gamesFile = new ResourcePack("/data/m_games.irf");
      int entry = gamesFile.indexOf("indexes");
      // The entry's size in bytes is the number of games, one id byte each; with an empty entry
      // showGame below throws ArrayIndexOutOfBoundsException on gameIndexes[0].
      this.total = gamesFile.sizeOf(entry);
      (new StringBuffer()).append("tatalGames: ").append(this.total).toString();
      this.gameIndexes = new byte[this.total];
      DataInputStream input = gamesFile.open(entry);

      try {
         // If reading stops early, the exception is swallowed and the remaining ids stay 0.
         for(int i = 0; i < this.total; ++i) {
            this.gameIndexes[i] = input.readByte();
         }
      } catch (Exception e) {
      }

      checkWapLink();
      this.setMargins(5, 5, 5);
      CanvasScreen.setBackground(null);
      this.centered = true;
      this.showGame();
      this.nextCommand = new Command("", Command.SCREEN, 1);
      this.linkCommand = new Command("", Command.SCREEN, 2);
      this.addCommand(this.nextCommand, 8);
      this.addCommand(this.linkCommand, 5);
   }

   // The application property "WapLinkName" names another property holding the link.
   private static void checkWapLink() {
      try {
         String propertyName;
         if ((propertyName = Engine.midlet.getAppProperty("WapLinkName")) != null) {
            wapLink = Engine.midlet.getAppProperty(propertyName);
            if (wapLink == null) {
               LogDialog.addMessage("Can't retrieve mmska wap-link!");
            }
         }
      } catch (Exception e) {
         LogDialog.addMessage("checkAnotherLink():\n" + e.toString());
      }

   }

   private void showGame() {
      // Keys are built from the id, so id 7 uses "game_7" for the title and image and "adv_g_7"
      // for the text.
      byte game = this.gameIndexes[this.index];
      this.setTitle(Localization.getString("game_" + game));
      this.clearItems();
      this.cursor = 0;

      try {
         this.setImage(this.owner.resources.loadImage(gamesFile, "game_" + game));
      } catch (IOException e) {
         LogDialog.addMessage("Can't load games advertising image: " + game);
      }

      this.addStyledText(Localization.getString("adv_g_" + game) + Localization.getString("add_t"), null);
   }

   public final void handleCommand(Command command) {
      if (command == this.nextCommand) {
         // With total 3 the pages are indexes 0, 1 and 2; pressing next on index 2 leaves for the
         // menu.
         if (this.index < this.total - 1) {
            ++this.index;
            this.showGame();
         } else {
            this.image = null;
            CanvasScreen.setBackground(this.owner.getSplashImage());
            HostCanvas.setCurrent(this.owner.menu);
         }
      } else {
         if (command == this.linkCommand) {
            try {
               // The property link takes precedence over the per-game "w_link_" string.
               // platformRequest returns true when the MIDlet has to exit before the request can
               // be served, so the app exits only then. Any exception is ignored and the page
               // stays.
               if (wapLink != null) {
                  if (Engine.midlet.platformRequest(wapLink)) {
                     this.owner.exit();
                  }
               } else if (Engine.midlet.platformRequest(Localization.getString("w_link_" + this.gameIndexes[this.index]))) {
                  this.owner.exit();
               }
            } catch (Exception e) {
            }
         }

      }
   }
}
