package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import org.junit.Test;

public class JoinerBuyInTest {
  @Test
  public void theJoinerOfAJmTableEntersItsBuyInBeforeTheGame() throws Exception {
    GameServer server = Online.startServer();
    Online.login(server.port(), "alice", "pw");
    Online.listTables("play_jm");
    Connection.role = 2;
    // The table data the server sends the joiner (17): kind, stake, party time, buy-in, game type.
    Engine.instance.onDataReceived(new byte[] {2, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 100, 0});
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() instanceof MoneyForms && ((MoneyForms) Phone.shown()).stakeField == null;
      }
    });
    ((MoneyForms) Phone.shown()).buyInField.setString("300");
    Online.command("OK");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 21 && Display2.current == Engine.instance.screen;
      }
    });
    assertEquals(300, Engine.instance.getPlayer().buyIn);
    assertEquals(300, MoneyDefaults.getBuyIn());
  }
}
