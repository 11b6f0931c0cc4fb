/*
 * Each test drives the started phone by taps and key codes and asserts engine state. The tests run
 * in name order and share that state: a starts the phone and a single game, b ends it and starts
 * another after choosing easy, and c ends that one and calls GameAi directly on a prepared user
 * field. newGame is the common entry into a fresh game, and near finds empty cells that touch a
 * ship.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {
  /**
   * Chooses the new item and blocks until the game screen is current with gameState 21, the same
   * state Online.placeShips waits for before laying ships.
   */
  private static void newGame() throws Exception {
    Phone.choose("new");
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof GameScreen && Engine.instance.gameState == 21;
      }
    });
  }

  /**
   * Checks the 3x3 block around c,r, clipped to the 10x10 board and skipping skipC,skipR, for any
   * cell with a nonzero length. For example, 0,0 checks only 0..1 on each axis, so the three cells
   * other than the corner itself.
   */
  private static boolean near(ShipBoard field, int c, int r, int skipC, int skipR) {
    for (int y = r - 1; y <= r + 1; y++) {
      for (int x = c - 1; x <= c + 1; x++) {
        if (x >= 0 && x < 10 && y >= 0 && y < 10 && !(x == skipC && y == skipR) && field.getLength(x, y) != 0) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void a_classicPlacementRefusesTouchingShips() throws Exception {
    Phone.start();
    Phone.choose("game");
    Phone.choose("single_game");
    newGame();
    ShipBoard field = BattleshipGame.userField;
    for (int r = 0; r < 10; r++) {
      for (int c = 0; c < 10; c++) {
        // Takes the first length-1 ship in row-major order and the first empty cell that touches
        // it; at most one such pair is tried before the test returns.
        if (field.getLength(c, r) == 1) {
          for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
              if (field.getLength(x, y) == 0 && near(field, x, y, c, r)) {
                // The first tap sets userState 11, and a tap on a touching empty cell keeps it at
                // 11 with field.color set to 0xFF0000. A second tap on the ship's own cell brings
                // userState back to 10.
                Phone.tap(c, r);
                assertEquals(11, Engine.instance.userState);
                Phone.tap(x, y);
                assertEquals(11, Engine.instance.userState);
                assertEquals(0xFF0000, field.color);
                Phone.tap(c, r);
                assertEquals(10, Engine.instance.userState);
                return;
              }
            }
          }
        }
      }
    }
    // Reached only when the random layout has no length-1 ship with a touching empty cell.
    throw new AssertionError("no single ship");
  }

  @Test
  public void b_hardLetsThePhoneShootFirstAndAShotCellIsNotShotAgain() throws Exception {
    Engine.instance.endGame(false);
    Phone.choose("game");
    Phone.choose("single_game");
    Phone.choose("easy");
    // Choosing easy must leave the stored diff setting at 1 before the game starts.
    assertEquals(1, Settings.getInt("diff", 0));
    newGame();
    Phone.key(-6);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23 && Engine.instance.userState == 12;
      }
    });
    int shot = 0;
    for (int r = 0; r < 10; r++) {
      for (int c = 0; c < 10; c++) {
        // Counts user-field cells where canPlace(c, r, false) is false; after the phone's opening
        // move at least one such cell is expected.
        shot += BattleshipGame.userField.canPlace(c, r, false) ? 0 : 1;
      }
    }
    assertTrue(shot > 0);
    if (BattleshipGame.currentField == BattleshipGame.userField) {
      Phone.tap(0, 0);
    }
    int c = 0;
    // Scans row 0 for the first enemy cell of length 0; the loop has no bound, so row 0 is assumed
    // to hold one.
    while (BattleshipGame.enemyField.getLength(c, 0) != 0) {
      c++;
    }
    Phone.tap(c, 0);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23 && Engine.instance.userState == 12;
      }
    });
    if (BattleshipGame.currentField == BattleshipGame.userField) {
      Phone.tap(0, 9);
    }
    // Firing again at the cell already shot must not change the states: after 300 ms gameState is
    // still 23 and userState still 12.
    Phone.tap(c, 0);
    Thread.sleep(300);
    assertEquals(23, Engine.instance.gameState);
    assertEquals(12, Engine.instance.userState);
  }

  @Test
  public void c_thePhoneShootsElsewhereWhenNoCellBesideItsFirstHitIsLeft() throws Exception {
    Engine.instance.endGame(false);
    BattleshipGame.gameType = 1;
    BattleshipGame.userField = new ShipBoard("", (BattleshipGame) Engine.instance);
    // Its first hit is the corner 0,0, and both cells beside it on the field are shot already.
    BattleshipGame.userField.cells[0][1] |= 0x80;
    BattleshipGame.userField.cells[1][0] |= 0x80;
    final GameAi ai = new GameAi();
    // Not active, heading east from anchor 0,0 with first anchor 0,0; no diagonal sweep.
    GameAi.loadParameters(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0x39, 0, 0, 0, -1})));
    // chooseMove runs on its own daemon thread, so a call that never returns fails the assertion
    // after 5 s instead of hanging the JVM.
    Thread move = new Thread() {
      public void run() {
        ai.chooseMove();
      }
    };
    move.setDaemon(true);
    move.start();
    move.join(5000);
    assertFalse(move.isAlive());
    // The chosen target must be a cell for which canPlace(x, y, false) is true.
    assertTrue(BattleshipGame.userField.canPlace(GameAi.targetX, GameAi.targetY, false));
  }
}
