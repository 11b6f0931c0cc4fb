/*
 * Logs alice in with 1000 JM, then empties her account on the server by reflection, so that
 * opening a new play_jm table shows the type 18 dialog instead of the money form. With the amount
 * restored and a fresh login, the form is shown. A stake of 500 over a buy-in of 100 brings an
 * error form. A buy-in of 5000 over the 1000 total is cut to 1000 once the game starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;
import javax.microedition.lcdui.Form;
import org.junit.Test;

public class MoneyFormTest {
  @Test
  public void usedUpJmBringsTheBuyOfferAStakeAboveTheBuyInIsRefusedAndABuyInAboveTheTotalIsCapped() throws Exception {
    GameServer server = Online.startServer();
    Online.login(server.port(), "alice", "pw");
    assertEquals(1000, Engine.instance.getPlayer().totalJm);
    Online.listTables("play_jm");
    Phone.key(-7);
    Online.menu(2);
    // With the JM used up on the server, the JM form gives way to the buy offer.
    java.lang.reflect.Field accounts = GameServer.class.getDeclaredField("accounts");
    accounts.setAccessible(true);
    // The server keeps its accounts in a private map keyed by the upper-case name.
    Object account = ((java.util.Map) accounts.get(server)).get("ALICE");
    java.lang.reflect.Field jm = account.getClass().getDeclaredField("jm");
    jm.setAccessible(true);
    jm.setInt(account, 0);
    Phone.choose("new");
    Online.dialog(18);
    // The amount is put back before the disconnect and new login, so the form that follows works
    // from 1000.
    jm.setInt(account, 1000);
    Phone.key(-7);
    Engine.instance.connection.sendDisconnect();
    Online.login(server.port(), "alice", "pw");
    Online.listTables("play_jm");
    Phone.key(-7);
    Online.menu(2);
    Phone.choose("new");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() instanceof MoneyForms;
      }
    });
    final MoneyForms form = (MoneyForms) Phone.shown();
    // The key goes to the form as MicroEmulator hands it on, once the form's show has settled.
    Thread.sleep(500);
    java.lang.reflect.Method key = Form.class.getDeclaredMethod("keyPressed", int.class);
    key.setAccessible(true);
    key.invoke(form, HostCanvas.canvas.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
    form.buyInField.setString("100");
    form.stakeField.setString("500");
    // A stake above the buy-in is refused: a different Form titled with the error text replaces
    // the money form, and its OK returns to it.
    Online.command("OK");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() != form && Phone.shown() instanceof Form;
      }
    });
    assertEquals(Localization.getString("error"), Phone.shown().getTitle());
    Online.command("OK");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() == form;
      }
    });
    // The buy-in is above the 1000 total, so the game starts with it cut to 1000.
    form.buyInField.setString("5000");
    form.stakeField.setString("10");
    Online.command("OK");
    Online.waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.screen && Engine.instance.gameStarted;
      }
    });
    // The cap is written back into the form's field as well as the player's buyIn.
    assertEquals("1000", form.buyInField.getString());
    assertEquals(1000, Engine.instance.getPlayer().buyIn);
  }
}
