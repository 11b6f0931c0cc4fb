package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BluetoothJoinTimeoutTest {
  @Test
  public void aJoinThatFindsNobodyEndsInErrConn() throws Exception {
    BtPhone.emulator();
    BtPhone.start("GUEST");
    BtPhone.openBtMenu();
    // A phone that offered a game, then searches, offers it no more.
    Phone.choose("create_game");
    assertEquals(1, BtPhone.search());
    Phone.choose("join_game");
    final WaitingForm wait = Engine.instance.waitScreen;
    assertSame(wait, HostCanvas.current);
    assertEquals(0, BtPhone.search());
    // The search has looked and found nobody: no device list, the wait screen stays.
    Thread.sleep(1500);
    assertSame(wait, HostCanvas.current);
    // NetActions gives the search 40 s; a shorter timer on the same wait screen ends it the same way.
    wait.setTimeout(100);
    assertTrue(BtPhone.pressOk().contains(Localization.getString("err_conn")));
    BtPhone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.menu && Phone.shown() == HostCanvas.canvas;
      }
    });
  }
}
