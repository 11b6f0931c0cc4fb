package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import org.junit.Test;

public class OnlineGameTest {
  @Test
  public void twoPlayersPlayARatedGameToItsEnd() throws Exception {
    final GameServer server = Online.startServer();
    Process bob = Online.hostRatedGame(server);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return server.field("bob") != null;
      }
    });
    // '#' writes to the opponent during the game.
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Popup.getState() == 4;
      }
    });
    Phone.key('#');
    Phone.type("hello");
    String mine = Online.playToEnd(server.field("bob")).split("\n\n")[0];
    assertEquals("ALICE " + Localization.getString("winp1") + "\nALICE: 1016 (16)\nBOB: 984 (-16)", mine);
    assertEquals(mine, Online.bobsResult(bob));
    String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/bob.log")));
    assertTrue(log, log.indexOf("MESSAGES [ALICE: hello (") > 0);
  }
}
