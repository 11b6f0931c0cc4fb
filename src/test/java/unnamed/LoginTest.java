package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import org.junit.Test;

public class LoginTest {
  @Test
  public void aWrongPasswordOrABadNameIsRefusedAndTheLoginMenuStays() throws Exception {
    GameServer server = Online.startServer();
    Online.login(server.port(), "alice", "secret");
    Engine.instance.connection.sendDisconnect();
    Settings.set("pswd", "guess");
    Online.openLogin();
    Phone.choose("enter");
    assertEquals("wrong password", Online.dialog(15));
    Phone.key(-7);
    Online.menu(4);
    // After a wrong password the next try asks for it; a name the server can't use is refused.
    Settings.set("uname", "a b");
    Phone.choose("register");
    Phone.type("secret");
    assertEquals(Localization.getString("badname"), Online.dialog(15));
    Phone.key(-7);
    Online.menu(4);
    Settings.set("uname", "alice");
    Phone.choose("enter");
    Online.menu(11);
  }
}
