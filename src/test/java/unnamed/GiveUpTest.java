package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gameserver.GameServer;
import org.junit.Test;

public class GiveUpTest {
  @Test
  public void giveUpEndsTheGameForBoth() throws Exception {
    GameServer server = Online.startServer();
    Process bob = Online.hostRatedGame(server);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 23;
      }
    });
    Phone.key(-7);
    Phone.choose("act");
    Phone.choose("give_up");
    String ratings = "\nBOB: 1016 (16)\nALICE: 984 (-16)";
    assertEquals(Localization.getString("loose") + ratings, Online.dialog(3).split("\n\n")[0]);
    // Bob's No leaves without asking alice for another game.
    Online.bobSaid("LEFT");
    Thread.sleep(500);
    assertEquals(3, ((ConfirmDialog) HostCanvas.current).type);
    // Alice's Yes asks bob, in his main menu; he declines and is back there, and she is told.
    Phone.key(-6);
    assertTrue(Online.dialog(9).startsWith("BOB "));
    assertEquals("true", Online.bobSaid("DECLINED "));
    // OK lists the tables; Back goes to the multiplayer menu, not to the finished game's menu.
    Phone.key(-7);
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() instanceof javax.microedition.lcdui.List;
      }
    });
    Online.command(Localization.getString("back"));
    Online.menu(2);
    // Her next table is listed for bob, though her last game is over, and he asks to join it.
    Phone.choose("new");
    assertTrue(Online.dialog(8).endsWith("BOB?"));
    // No party clock runs in her placement, though she was the last to move in the last game.
    assertEquals(Engine.timeLimit / 1000, Engine.instance.getPlayerOneCount());
    assertEquals("ALICE " + Localization.getString("enemy_give_up") + ratings, Online.bobsResult(bob));
  }
}
