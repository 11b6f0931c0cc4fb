/*
 * Three tests run in name order on one emulated phone. a_ saves a battle in progress to slot 1,
 * finishes the game, and loads it back. b_ first ends that loaded game, then saves a ship layout
 * during placement to slot 2 and restores it. c_ builds an old-format save and a layout record
 * byte by byte and feeds them to restore and loadCollocation directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
  /**
   * Waits for the game screen with the given game and user states and popup state 4, so the next
   * key press lands on a settled screen.
   */
  private static void at(final int gameState, final int userState) throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof GameScreen && Engine.instance.gameState == gameState && Engine.instance.userState == userState && Popup.getState() == 4;
      }
    });
  }

  /**
   * Selects a row in the slot list on screen and fires it with key -5.
   */
  private static void slot(int i) throws Exception {
    ((BaseList) HostCanvas.current).select(i, true);
    Phone.key(-5);
  }

  /**
   * The cells without their animation bits: ship, orientation, shot, hidden and revealed.
   */
  private static int[] ships(ShipBoard field) {
    // Flattens the board row by row: entry i is row i / 10, column i % 10. The mask keeps the low
    // 9 bits, so a cell 0x3A5 compares as 0x1A5.
    int[] cells = new int[100];
    for (int i = 0; i < 100; i++) {
      cells[i] = field.cells[i / 10][i % 10] & 0x1FF;
    }
    return cells;
  }

  @Test
  public void a_aGameSavedMidBattleLoadsWithTheSameState() throws Exception {
    Phone.start();
    Phone.choose("game");
    Phone.choose("single_game");
    Phone.choose("new");
    at(21, 10);
    Phone.key(-6);
    at(23, 12);
    // A hit keeps the turn.
    int c = 0;
    // Finds the first enemy cell with a ship, reading row by row; for example, c = 23 puts the
    // cursor at column 3, row 2.
    while (BattleshipGame.enemyField.getLength(c % 10, c / 10) == 0) {
      c++;
    }
    BoardCursor.startX = c % 10;
    BoardCursor.startY = c / 10;
    // Key '5' fires at the cursor; because the cell holds a ship, the state stays at 23/12.
    Phone.key('5');
    at(23, 12);
    Phone.key(-7);
    Phone.choose("save_game");
    slot(1);
    at(23, 12);
    // The snapshots are taken after the save returns to the game, so they describe exactly what
    // slot 1 holds.
    int[] user = ships(BattleshipGame.userField);
    int[] enemy = ships(BattleshipGame.enemyField);
    // Finish keeps the game in the autosave slot too.
    Phone.key(-7);
    Phone.choose("finish");
    // Confirming finish returns to the main menu, state 1.
    Phone.key(-6);
    assertEquals(1, BaseMenu.menuState);
    Phone.choose("game");
    Phone.choose("single_game");
    Phone.choose("load_game");
    BaseList slots = (BaseList) HostCanvas.current;
    // Slot 0 was never written, so it is disabled; slot 5 became usable when the game was
    // finished.
    assertTrue(((TextEntry) slots.items.elementAt(0)).disabled);
    assertFalse(((TextEntry) slots.items.elementAt(5)).disabled);
    // An empty slot can't be chosen.
    slot(0);
    // Choosing the disabled slot leaves the same list on screen.
    assertTrue(HostCanvas.current == slots);
    slot(1);
    at(23, 12);
    assertArrayEquals(user, ships(BattleshipGame.userField));
    assertArrayEquals(enemy, ships(BattleshipGame.enemyField));
    // After loading, the enemy field is shown again, as it was at the moment of saving mid-turn.
    assertTrue(BattleshipGame.currentField == BattleshipGame.enemyField);
  }

  @Test
  public void b_aLayoutSavedDuringPlacementLoadsBack() throws Exception {
    // Ends the game that a_ loaded, so the menus lead to a new game.
    Engine.instance.endGame(false);
    Phone.choose("game");
    Phone.choose("single_game");
    Phone.choose("new");
    at(21, 10);
    byte[] layout = BattleshipGame.userField.toBytes();
    Phone.key(-7);
    // Without a saved layout the menu has no load_col.
    assertEquals(-1, ((BaseList) HostCanvas.current).indexOf(Localization.getString("load_col")));
    Phone.choose("save_col");
    slot(2);
    // Answers the name prompt with an empty text.
    Phone.type("");
    at(21, 10);
    // Key '1' changes the placement, and the next assertion proves that it did, so the load below
    // has something to undo.
    Phone.key('1');
    assertFalse(java.util.Arrays.equals(layout, BattleshipGame.userField.toBytes()));
    Phone.key(-7);
    Phone.choose("load_col");
    BaseList slots = (BaseList) HostCanvas.current;
    // Slot 2 is labelled with the save time; only the first 8 characters of the formatted date are
    // compared.
    assertEquals(Utils.formatDateTime(System.currentTimeMillis()).substring(0, 8), slots.getItemText(2).substring(0, 8));
    slot(2);
    at(21, 10);
    assertArrayEquals(layout, BattleshipGame.userField.toBytes());
  }

  @Test
  public void c_anOldSaveIsRenumberedAndATouchingLayoutIsRefusedInClassic() throws Exception {
    // Old save: the version "1.2.0", two zero bytes, the old phase pair 4/3, two fields, then
    // three trailer bytes and the AI parameters. restore must map 4/3 to 23/12.
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
    Utils.writeString(out, "1.2.0");
    out.writeByte(0);
    out.writeByte(0);
    // Old phase 4 (own move) and sub-phase 3 (may fire).
    out.writeByte(4);
    out.writeByte(3);
    // 401 bytes hold one leading byte and then 4 per cell, so cell k starts at 1 + 4k; cells 0 and
    // 1 sit side by side at indices 1 and 5.
    byte[] field = new byte[401];
    field[1 + 4 * 0] = 2 | 6 << 4;
    field[1 + 4 * 1] = 2 | 6 << 4;
    for (int i = 0; i < 2; i++) {
      out.writeInt(field.length);
      out.write(field);
    }
    out.writeByte(-1);
    out.writeByte(-1);
    out.writeByte(0x11);
    GameAi.saveParameters(out);
    Engine.playMode = 1;
    Engine.instance.storage.restore(Engine.instance, bytes.toByteArray());
    assertEquals(23, Engine.instance.gameState);
    assertEquals(12, Engine.instance.userState);
    assertNotNull(BattleshipGame.enemyField);

    // Two single ships side by side, and 18 more ship cells apart: 20 in all.
    java.io.ByteArrayOutputStream col = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream c = new java.io.DataOutputStream(col);
    Utils.writeString(c, "1.3.0");
    Utils.writeString(c, "X");
    for (int i = 0; i < 18; i++) {
      // Reuses the same array, so cells 0 and 1 stay set. The 18 added cells are every other cell
      // of rows 2, 4 and 6 (5 each) and 80, 82 and 84; for example, i = 5 gives 20 + 10 + 10 = 40.
      field[1 + 4 * (20 + 2 * i + (i / 5) * 10)] = 2 | 6 << 4;
    }
    c.writeInt(field.length);
    c.write(field);
    BattleshipGame.gameType = 0;
    // With gameType 0 the touching pair makes loadCollocation return false; with gameType 1 the
    // same bytes load.
    assertFalse(CollocationStorage.loadCollocation(col.toByteArray()));
    BattleshipGame.gameType = 1;
    assertTrue(CollocationStorage.loadCollocation(col.toByteArray()));
  }
}
