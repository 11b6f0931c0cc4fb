package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import org.junit.Test;

public class OnlineGameTest {
  @Test
  public void twoPlayersPlayARatedGameToItsEnd() throws Exception {
    final GameServer server = Online.startServer();
    Online.shipAtCorner = true;
    Process bob = Online.hostRatedGame(server);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return server.field("bob") != null;
      }
    });
    // Alice made the table: her status bar names bob, the player who joined it.
    java.lang.reflect.Field right = StatusPanel.class.getDeclaredField("rightText");
    right.setAccessible(true);
    assertEquals("BOB: 0", right.get(null));
    // '#' writes to the opponent during the game.
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Popup.getState() == 4;
      }
    });
    Phone.key('#');
    Phone.type("hello");
    // Alice misses; bob's first shot (at 0,0) hits, and it and his next come while her miss is
    // still on screen, held there as on a slow phone, and are handled once it ends.
    int[] bobs = server.field("bob");
    int water = 0;
    while ((bobs[water] & 0xe) != 0) {
      water++;
    }
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23 && BattleshipGame.currentField == BattleshipGame.enemyField;
      }
    });
    BoardCursor.startX = water % 10;
    BoardCursor.startY = water / 10;
    synchronized (Engine.instance) {
      Engine.instance.screen.onFire();
      Thread.sleep(3000);
      assertEquals(24, Engine.instance.gameState);
    }
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return (BattleshipGame.userField.cells[0][0] & BattleshipGame.userField.cells[0][1] & 0x80) != 0;
      }
    });
    String mine = Online.playToEnd(bobs).split("\n\n")[0];
    assertEquals("ALICE " + Localization.getString("winp1") + "\nALICE: 1016 (16)\nBOB: 984 (-16)", mine);
    assertEquals(mine, Online.bobsResult(bob));
    String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/bob.log")));
    assertTrue(log, log.indexOf("MESSAGES [ALICE: hello (") > 0);
  }
}
