/*
 * Five tests share one server and one logged-in session for alice, and they run in name order.
 * Each test leaves the screen where the next one starts: b_ ends on the traffic dialog that bb_
 * waits for. c_ needs the session still up when it sends the log. f_ logs in again after e_'s
 * dropped connection. The server's public fields are the test's controls: latest and required ask
 * for the update prompts, and bugReports collects the uploaded logs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required, because every test starts from the screen and session state the previous
 * one left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineExtrasTest {
  static GameServer server;

  /**
   * Runs once before all tests, so a single login serves every test until e_ drops the connection.
   */
  @BeforeClass
  public static void logIn() throws Exception {
    server = Online.startServer();
    Online.login(server.port(), "alice", "pw");
    Phone.key(-7);
    Online.menu(2);
  }

  @Test
  public void b_trafficCountsWhatWasSentAndReceived() throws Exception {
    // The counter accumulates from login onward, so the test checks the difference from this
    // reading rather than an absolute value.
    int before = Engine.instance.traffic;
    Phone.choose("check_ping");
    // The reply is the localized check_ping label, a colon, a number of digits and " ms", so the
    // measured time itself is not checked.
    assertTrue(Online.dialog(15).matches(Localization.getString("check_ping") + ": \\d+ ms"));
    // [4:825] out (11 bytes); [4:826] and the time as a long back (11 + 15 bytes)
    assertEquals(before + 37, Engine.instance.traffic);
    Phone.key(-7);
    Online.menu(2);
    Phone.choose("traffic");
    Online.dialog(GameDialog.TRAFFIC);
    Phone.key(-6);
    // Answering yes on the traffic dialog leads to dialog 4, and a second yes there clears the
    // counter to exactly 0, not just the 37 bytes counted above.
    Online.dialog(4);
    Phone.key(-6);
    assertEquals(0, Engine.instance.traffic);
  }

  @Test
  public void bb_serverStatisticsShowTheRatingAndTheJmTotal() throws Exception {
    // Picks up on the traffic dialog that b_'s reset leaves on screen, so this test fails if run
    // without b_ first.
    Online.dialog(GameDialog.TRAFFIC);
    Phone.key(-7);
    Online.menu(2);
    Phone.choose("stat");
    Online.dialog(GameDialog.STATISTICS);
    // The statistics rows are read through the list's items as one string; each label must appear
    // followed by "|", after the start of that string.
    String rows = ((Screen) HostCanvas.current).items.toString();
    assertTrue(rows, rows.indexOf(Localization.getString("s_rating") + "|") > 0);
    assertTrue(rows, rows.indexOf(Localization.getString("jm_total") + "|") > 0);
    // Returns to menu 2, the state c_ expects.
    Phone.key(-7);
    Online.menu(2);
  }

  @Test
  public void c_theLogIsStoredByTheServer() throws Exception {
    // A marker line put into the log so it can be found in the uploaded report.
    LogDialog.addMessage("c_theLog");
    // Key 42, the '*' character, brings up the screen titled Debug that the wait below checks for.
    Phone.key(42);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return "Debug".equals(Phone.shown().getTitle());
      }
    });
    Online.command("Send log to server");
    // The server appends each uploaded log to bugReports; waiting for size 1 also shows that only
    // one upload arrived.
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return server.bugReports.size() == 1;
      }
    });
    // The report starts with the user name in capitals and the backend line, and the marker
    // appears later as " - c_theLog".
    assertTrue(server.bugReports.get(0).startsWith("ALICE: backend: seabattle\n"));
    assertTrue(server.bugReports.get(0).contains(" - c_theLog"));
    Online.command("OK");
  }

  @Test
  public void e_aLostConnectionLeavesTheMenusWorking() throws Exception {
    // The server cuts alice's connection; the client must notice on its own and show err_conn in
    // dialog 17.
    server.drop("alice");
    assertEquals(Localization.getString("err_conn"), Online.dialog(17));
    Phone.key(-7);
    Online.menu(1);
    // Reopening login and choosing enter after the drop proves the menus still lead to a new
    // session.
    Online.openLogin();
    Phone.choose("enter");
    Online.menu(11);
  }

  @Test
  public void f_updatePromptsCanBeSkippedOrEndTheSession() throws Exception {
    // A newer latest version brings dialog 6, where no (-7) skips the prompt and the session
    // continues.
    server.latest = "2";
    Engine.instance.connection.sendDisconnect();
    Online.openLogin();
    Phone.choose("enter");
    Online.dialog(6);
    Phone.key(-7);
    Online.menu(11);
    // A newer required version brings dialog 7 instead, where no (-7) ends the session at menu 1,
    // so the connection check below must be false.
    server.required = "2";
    // Disconnecting first forces a fresh login, and the version is checked during that login.
    Engine.instance.connection.sendDisconnect();
    Online.openLogin();
    Phone.choose("enter");
    Online.dialog(7);
    Phone.key(-7);
    Online.menu(1);
    assertTrue(!Engine.instance.checkConnection(false));
  }
}
