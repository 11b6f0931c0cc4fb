package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it makes the game and hands pause, resume and exit to it.
 */
public final class SeaBattleMIDlet extends MIDlet {
  private Engine game = null;

  protected void startApp() {
    if (game == null) {
      game = new BattleshipGame(this);
      game.start();
    } else {
      HostCanvas.setMinimized(false);
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    if (Engine.midlet != null) {
      game.exit();
    }
  }
}
