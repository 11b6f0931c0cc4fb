/*
 * Plays a rated online game against bob, a second player in another process, and postpones it
 * while a miss is on screen. It then asks to resume the game from the saved-games list; bob
 * declines once and accepts the second request. Finally it checks that the shot made before
 * postponing still stands and that both players get the same result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class AdjournTest {
  @Test
  public void anAdjournedGameGoesOnWhereItStood() throws Exception {
    final GameServer server = Online.startServer();
    Process bob = Online.hostRatedGame(server);
    Phone.Check myMove = new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23 && Engine.instance.userState == 12 && HostCanvas.current == Engine.instance.screen;
      }
    };
    Online.waitFor(myMove);
    int[] bobs = server.field("bob");
    int water = 0;
    // Takes the first cell of bob's field whose 0xe bits are all clear, so the shot misses; for
    // example, index 23 puts the cursor at column 3, row 2.
    while ((bobs[water] & 0xe) != 0) {
      water++;
    }
    BoardCursor.startX = water % 10;
    BoardCursor.startY = water / 10;
    // Postponed while the miss is on screen (held there as on a slow phone).
    synchronized (Engine.instance) {
      Engine.instance.screen.onFire();
      Online.waitFor(new Phone.Check() {
        public boolean ok() {
          return Engine.instance.gameState == 24;
        }
      });
      Phone.key(-7);
      Phone.choose("postpone");
      Online.dialog(2);
      Phone.key(-6);
    }
    Online.menu(1);
    Phone.choose("game");
    Phone.choose("mult_game");
    Online.menu(11);
    Phone.key(-7);
    Online.menu(2);
    Online.listTables("saved_game");
    // Bob declines the first request: OK lists the saved games again, and he accepts the next.
    Online.dialog(9);
    Phone.key(-7);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() instanceof List && ((List) Phone.shown()).size() == 1;
      }
    });
    assertEquals("ALICE - BOB", ((List) Phone.shown()).getString(0));
    ((GameList) Engine.instance.gameActions).commandAction(List.SELECT_COMMAND, Phone.shown());
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.screen && Engine.instance.running;
      }
    });
    // The 0x80 bit on the cell shot before postponing shows that the miss came back with the
    // loaded game.
    assertEquals(0x80, BattleshipGame.enemyField.cells[water / 10][water % 10] & 0x80);
    // Only the part before the first blank line is compared, and bob's process must report exactly
    // that text too.
    String mine = Online.playToEnd(bobs).split("\n\n")[0];
    assertEquals("ALICE " + Localization.getString("winp1") + "\nALICE: 1016 (16)\nBOB: 984 (-16)", mine);
    assertEquals(mine, Online.bobsResult(bob));
  }
}
