package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.cldc.sms.SmsNetwork;

public class SmsBuyTest {
  @Test
  public void unpaidBuyOrderEndsOnTheFailureForm() throws Exception {
    SmsPhone.start();
    // The JM forms call onJmExhausted when the player's JM total reaches 0.
    Engine.instance.onJmExhausted();
    Phone.key(-7); // OK: back to the main menu, no game runs
    SmsPhone.waitMenu();
    Engine.instance.onJmExhausted();
    Phone.key(-6); // buy
    ReferralForm form = (ReferralForm) SmsPhone.waitShown(ReferralForm.class, null);
    // Number and message come from the JAD (SmsNumber, SmsMessage).
    assertTrue(SmsPhone.text(form).contains("SEABATTLE " + Localization.getString("game_buy_3") + " 1171."));
    SmsPhone.fire(form, Localization.getString("buy"));
    SmsPhone.fire(SmsPhone.waitForm("order_warn_title"), "OK");
    Form failed = SmsPhone.waitForm("order_failed_title");
    assertEquals(0, SmsNetwork.outbox().size());
    assertEquals(1, SmsNetwork.refused().size());
    assertEquals("1171", SmsNetwork.refused().get(0).to);
    assertEquals("SEABATTLE", SmsNetwork.refused().get(0).text);
    SmsPhone.fire(failed, Localization.getString("back"));
    SmsPhone.waitMenu();
  }
}
