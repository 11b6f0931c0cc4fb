/*
 * Hosts a play_jm table through Online.hostRatedGame and expects the joining player's result line
 * to read "300 300".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JoinerBuyInTest {
  @Test
  public void theJoinerOfAJmTableEntersItsBuyInBeforeTheGame() throws Exception {
    Online.tableType = "play_jm";
    Process bob = Online.hostRatedGame(Online.startServer());
    assertEquals("300 300", Online.bobsResult(bob));
  }
}
