package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Two phones over BlueCove's emulator: this JVM creates the game, a child JVM joins it.
 */
public class BluetoothGameTest {
  @Test
  public void twoPhonesCreateAndJoinAndPlayToAResult() throws Exception {
    BtPhone.emulator();
    BtPhone.start("HOST");
    assertTrue(Engine.bluetoothSupported);
    BtPhone.openBtMenu();
    Phone.choose("create_game");
    BtPhone.Child guest = new BtPhone.Child("play");
    try {
      BtPhone.placeAndStart();
      assertEquals(4, Engine.playMode);
      assertEquals(1, Engine.instance.playerSide);
      assertEquals("GUEST", Engine.instance.getOpponentName());
      String guestField = guest.await("PLACED");
      // The creator moves first; it fires at every ship cell of the field the guest sent.
      BtPhone.waitForState(23, 12);
      assertEquals(guestField, BtPhone.layout(BattleshipGame.enemyField));
      for (int i = 0; i < 100; i++) {
        if (guestField.charAt(i) != '0') {
          BtPhone.fire(i % 10, i / 10);
        }
      }
      ConfirmDialog result = BtPhone.waitForDialog(3);
      assertTrue(BtPhone.text(result).startsWith(Localization.getString("win")));
      assertEquals(1, StatsStorage.values[1]);
      // The guest lost, saw the winner's field, and has its result dialog.
      assertEquals("2", guest.await("SIDE"));
      assertEquals(BtPhone.layout(BattleshipGame.userField), guest.await("REVEALED"));
      assertTrue(guest.await("RESULT").startsWith(Localization.getString("loose")));
      assertEquals("1 0 1", guest.await("STATS"));
      assertEquals("ok", guest.await("DONE"));
      Phone.key(-7);
      BtPhone.waitForMainMenu();
      assertFalse(Engine.instance.gameStarted);
      assertNull(Connection.session);

      // In the next game the moves wait for the guest's new field, which it lays after the host's.
      BtPhone.openBtMenu();
      Phone.choose("create_game");
      BtPhone.placeAndStart();
      assertEquals(22, Engine.instance.gameState);
      String second = guest.await("PLACED2");
      BtPhone.waitForState(23, 12);
      assertEquals(second, BtPhone.layout(BattleshipGame.enemyField));
    } finally {
      guest.stop();
    }
  }
}
