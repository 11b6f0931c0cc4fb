/*
 * With partyTime set to 1500 before alice hosts a rated game, the time runs out; both alice's
 * result dialog 3 and bob's printed result must show t_exp and bob winning 16 rating points.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import org.junit.Test;

public class PartyTimeTest {
  @Test
  public void thePlayerWhoseTimeRunsOutLoses() throws Exception {
    GameServer server = Online.startServer();
    Online.partyTime = 1500;
    Process bob = Online.hostRatedGame(server);
    String result = Localization.getString("t_exp") + "\nBOB " + Localization.getString("winp1") + "\nBOB: 1016 (16)\nALICE: 984 (-16)";
    assertEquals(result, Online.dialog(3).split("\n\n")[0]);
    assertEquals(result, Online.bobsResult(bob));
  }
}
