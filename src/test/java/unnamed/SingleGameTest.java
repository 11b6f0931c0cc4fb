/*
 * Plays one whole game against the phone: it starts a new game, confirms the placement, and taps
 * every enemy ship cell in turn until the result dialog appears. It then checks the win text, the
 * stored statistics and the return to the main menu. The two helpers wait on engine state, not on
 * a fixed time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleGameTest {
  private static void newGame() throws Exception {
    Phone.choose("game");
    Phone.choose("single_game");
    Phone.choose("new");
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof GameScreen && Engine.instance.gameState == 21;
      }
    });
  }

  /**
   * Also returns once any ConfirmDialog is up, so a wait made after the last ship has sunk does
   * not time out.
   */
  private static void waitForMyMove() throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23 && Engine.instance.userState == 12 || HostCanvas.current instanceof ConfirmDialog;
      }
    });
  }

  @Test
  public void aWholeGameAgainstThePhoneEndsWithTheResultAndIsCounted() throws Exception {
    Phone.start();
    newGame();
    // State 10 is placement, the only state in which key '1' and confirming with -6 are meant to
    // apply.
    assertEquals(10, Engine.instance.userState);
    Phone.key('1');
    Phone.key(-6);
    waitForMyMove();
    // Easy: the player shoots first. Every ship cell of the enemy field, in turn.
    for (int r = 0; r < 10; r++) {
      for (int c = 0; c < 10; c++) {
        if (BattleshipGame.enemyField.getLength(c, r) != 0) {
          waitForMyMove();
          // While the player's own field is on screen, one extra tap is made before the tap that
          // fires.
          if (BattleshipGame.currentField == BattleshipGame.userField) {
            Phone.tap(c, r);
          }
          Phone.tap(c, r);
          final int column = c, row = r;
          // Moves to the next cell only after canPlace turns false at the cell just tapped, so
          // shots are never sent ahead of the game.
          Phone.waitFor(new Phone.Check() {
            public boolean ok() {
              return !BattleshipGame.enemyField.canPlace(column, row, false);
            }
          });
        }
      }
    }
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof ConfirmDialog && ((ConfirmDialog) HostCanvas.current).type == 3;
      }
    });
    // All enemy ship cells have been hit when the result dialog (type 3) appears.
    assertEquals(0, BattleshipGame.enemyField.remaining);
    assertTrue(((String) ((ConfirmDialog) HostCanvas.current).items.elementAt(0)).startsWith(Localization.getString("win")));
    // Games, wins, losses, points: a win on easy earns 1 point.
    assertEquals(1, StatsStorage.values[0]);
    assertEquals(1, StatsStorage.values[1]);
    assertEquals(1, StatsStorage.values[3]);
    // No: back to the main menu.
    Phone.key(-7);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.menu && BaseMenu.menuState == 1;
      }
    });
    // Leaving through the result dialog also clears gameStarted.
    assertFalse(Engine.instance.gameStarted);
  }
}
