package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import org.junit.Test;

public class AdjournTest {
  @Test
  public void anAdjournedGameGoesOnWhereItStood() throws Exception {
    final GameServer server = Online.startServer();
    Process bob = Online.hostRatedGame(server);
    Phone.Check myMove = new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23 && Engine.instance.userState == 12 && Display2.current == Engine.instance.screen;
      }
    };
    Online.waitFor(myMove);
    int[] bobs = server.field("bob").clone();
    int hit = 0;
    while ((bobs[hit] & 0xe) == 0) {
      hit++;
    }
    BoardCursor.startX = hit % 10;
    BoardCursor.startY = hit / 10;
    Engine.instance.screen.onFire();
    Thread.sleep(500);
    Online.waitFor(myMove);
    Phone.key(-7);
    Phone.choose("postpone");
    Online.dialog(2);
    Phone.key(-6);
    Online.menu(1);
    Phone.choose("game");
    Phone.choose("mult_game");
    Online.menu(11);
    Phone.key(-7);
    Online.menu(2);
    Online.listTables("saved_game");
    Online.waitFor(myMove);
    assertEquals(0x80, BattleshipGame.enemyField.cells[hit / 10][hit % 10] & 0x80);
    bobs[hit] = 0;
    String mine = Online.playToEnd(bobs).split("\n\n")[0];
    assertEquals("ALICE " + Localization.getString("winp1") + "\nALICE: 1016 (16)\nBOB: 984 (-16)", mine);
    assertEquals(mine, Online.bobsResult(bob));
  }
}
