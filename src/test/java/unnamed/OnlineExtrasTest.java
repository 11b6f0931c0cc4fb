package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineExtrasTest {
  static GameServer server;

  @BeforeClass
  public static void logIn() throws Exception {
    server = Online.startServer();
    Online.login(server.port(), "alice", "pw");
    Phone.key(-7);
    Online.menu(2);
  }

  @Test
  public void a_pingIsShown() throws Exception {
    Phone.choose("check_ping");
    assertTrue(Online.dialog(15).matches(Localization.getString("check_ping") + ": \\d+ ms"));
    Phone.key(-7);
    Online.menu(2);
  }

  @Test
  public void b_trafficCountsWhatWasSentAndReceived() throws Exception {
    int before = Engine.instance.traffic;
    Phone.choose("check_ping");
    Online.dialog(15);
    // [4:825] out (11 bytes); [4:826] and the time as a long back (11 + 15 bytes)
    assertEquals(before + 37, Engine.instance.traffic);
    Phone.key(-7);
    Online.menu(2);
    Phone.choose("traffic");
    Online.dialog(GameDialog.TRAFFIC);
    Phone.key(-6);
    Online.dialog(4);
    Phone.key(-6);
    assertEquals(0, Engine.instance.traffic);
  }

  @Test
  public void bb_serverStatisticsShowTheRatingAndTheJmTotal() throws Exception {
    Online.dialog(GameDialog.TRAFFIC);
    Phone.key(-7);
    Online.menu(2);
    Phone.choose("stat");
    Online.dialog(GameDialog.STATISTICS);
    String rows = ((Screen) Display2.current).items.toString();
    assertTrue(rows, rows.indexOf(Localization.getString("s_rating") + "|1000") > 0);
    assertTrue(rows, rows.indexOf(Localization.getString("jm_total") + "|1000") > 0);
    Phone.key(-7);
    Online.menu(2);
  }

  @Test
  public void c_theLogIsStoredByTheServer() throws Exception {
    LogDialog.addMessage("c_theLog");
    Phone.key(42);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return "Debug".equals(Phone.shown().getTitle());
      }
    });
    Online.command("Send log to server");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return server.bugReports.size() == 1;
      }
    });
    assertTrue(server.bugReports.get(0).startsWith("ALICE: backend: seabattle\n"));
    assertTrue(server.bugReports.get(0).contains(" - c_theLog"));
    Online.command("OK");
  }

  @Test
  public void d_mailToAnAbsentPlayerIsDeliveredAtLogin() throws Exception {
    Engine.instance.connection.sendSessionInfo("bob", System.currentTimeMillis(), "hello bob");
    Engine.instance.connection.sendDisconnect();
    Online.login(server.port(), "bob", "pw");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return ContactList.messages.size() == 1;
      }
    });
    assertTrue(((String) ContactList.messages.elementAt(0)).startsWith("ALICE: hello bob ("));
    assertEquals("ALICE", ContactList.contacts.elementAt(0));
  }

  @Test
  public void e_aLostConnectionLeavesTheMenusWorking() throws Exception {
    server.drop("bob");
    assertEquals(Localization.getString("err_conn"), Online.dialog(17));
    Phone.key(-7);
    Online.menu(1);
    Online.openLogin();
    Phone.choose("enter");
    Online.menu(11);
  }

  @Test
  public void f_updatePromptsCanBeSkippedOrEndTheSession() throws Exception {
    server.latest = "2";
    Engine.instance.connection.sendDisconnect();
    Online.openLogin();
    Phone.choose("enter");
    Online.dialog(6);
    Phone.key(-7);
    Online.menu(11);
    server.required = "2";
    Engine.instance.connection.sendDisconnect();
    Online.openLogin();
    Phone.choose("enter");
    Online.dialog(7);
    Phone.key(-7);
    Online.menu(1);
    assertTrue(!Engine.instance.checkConnection(false));
  }
}
