package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import org.junit.Test;

public class LoginTest {
  @Test
  public void aWrongPasswordIsRefusedAndTheLoginMenuStays() throws Exception {
    GameServer server = Online.startServer();
    Online.login(server.port(), "alice", "secret");
    Engine.instance.connection.sendDisconnect();
    Settings.set("pswd", "guess");
    Online.openLogin();
    Phone.choose("enter");
    assertEquals("wrong password", Online.dialog(15));
    Phone.key(-7);
    Online.menu(4);
    Settings.set("pswd", "secret");
    Phone.choose("enter");
    Online.menu(11);
  }
}
