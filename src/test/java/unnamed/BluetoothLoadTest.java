package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A Bluetooth game saved by its creator loads on both phones, the fields swapped for the joiner;
 * one saved in the creator's own move goes on from there.
 */
public class BluetoothLoadTest {
  private static void inGameMenu(String item) throws Exception {
    // A key while a popup is up only closes it.
    for (int i = 0; i < 10 && !(HostCanvas.current == Engine.instance.menu && BaseMenu.menuState == 8); i++) {
      Phone.key(-7);
    }
    BtPhone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.menu && BaseMenu.menuState == 8;
      }
    });
    Phone.choose(item);
  }

  private static void slot(final int menuState, int slot) throws Exception {
    BtPhone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.menu && BaseMenu.menuState == menuState;
      }
    });
    ((BaseList) HostCanvas.current).select(slot, true);
    Phone.key(-5);
  }

  private static void saveAndLeave(int gameState, int userState) throws Exception {
    inGameMenu("save_game");
    slot(BaseMenu.GAME_SAVE, 0);
    BtPhone.waitForState(gameState, userState);
    inGameMenu("finish");
    BtPhone.waitForDialog(2);
    Phone.key(-6);
    BtPhone.waitForMainMenu();
  }

  private static void load(final int gameState) throws Exception {
    BtPhone.openBtMenu();
    Phone.choose("load_game");
    slot(BaseMenu.GAME_LOAD, 0);
    BtPhone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof GameScreen && Engine.instance.gameState == gameState;
      }
    });
  }

  @Test
  public void aSavedGameLoadsOnBothSidesSwappedForTheJoiner() throws Exception {
    BtPhone.emulator();
    BtPhone.start("HOST");
    BtPhone.openBtMenu();
    Phone.choose("create_game");
    BtPhone.Child guest = new BtPhone.Child("load");
    try {
      BtPhone.placeAndStart();
      String guestField = guest.await("PLACED");
      // One miss, then it is the guest's move; the creator saves and leaves.
      int water = guestField.indexOf('0');
      BtPhone.fire(water % 10, water / 10);
      BtPhone.waitForState(3, 0);
      String hostField = BtPhone.layout(BattleshipGame.userField);
      saveAndLeave(3, 0);
      assertEquals(Localization.getString("err_conn"), guest.await("LOST1"));

      guest.await("AGAIN1");
      load(3);
      assertEquals(1, Engine.instance.playerSide);
      assertEquals(hostField, BtPhone.layout(BattleshipGame.userField));
      assertEquals(guestField, BtPhone.layout(BattleshipGame.enemyField));
      assertTrue(!BattleshipGame.enemyField.canPlace(water % 10, water / 10, false));
      // The joiner sees the same game from its side: its own field, the creator's, its move.
      assertEquals("23 12", guest.await("STATE1"));
      assertEquals(guestField, guest.await("USER"));
      assertEquals(hostField, guest.await("ENEMY"));
      assertEquals("HOST", guest.await("OPPONENT"));
      // The joiner misses; the creator saves in its own move, leaves and loads: its move goes on.
      BtPhone.waitForState(23, 12);
      saveAndLeave(23, 12);
      guest.await("AGAIN2");
      load(23);
      assertEquals("3 0", guest.await("STATE2"));
      water = guestField.indexOf('0', water + 1);
      BtPhone.fire(water % 10, water / 10);
      assertEquals("ok", guest.await("DONE"));
    } finally {
      guest.stop();
    }
  }
}
