/*
 * Runs three steps against one SMS network. First, a recommendation without a known number asks
 * for the user's own number and sends nothing. Then a recommendation with that number reaches the
 * friend. Last, a buy order goes to the JAD's number and is refused, leaving the outbox unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.cldc.sms.SmsNetwork;

public class SmsRecommendTest {
  @Test
  public void recommendationLandsInTheOutbox() throws Exception {
    SmsPhone.start();
    // Not registered yet: send asks for the user's own number first.
    Phone.choose("recommend");
    ReferralForm form = (ReferralForm) SmsPhone.waitShown(ReferralForm.class, null);
    ReferralForm.friendField.setString("+15550100200");
    SmsPhone.fire(form, Localization.getString("send"));
    // OK on the sms_sending form brings up the text box that takes the user's own number.
    SmsPhone.fire(SmsPhone.waitForm("sms_sending"), "OK");
    TextBox box = (TextBox) SmsPhone.waitShown(TextBox.class, null);
    box.setString("+15550100100");
    SmsPhone.fire(box, "OK");
    SmsPhone.waitMenu();
    // The number is kept both in the engine and in the stored setting "phone".
    assertEquals("+15550100100", Engine.phoneNumber);
    assertEquals("+15550100100", Settings.get("phone", ""));
    // Registering sends no message, so the friend's number has not been used yet.
    assertEquals(0, SmsNetwork.outbox().size());

    // Registered: the friend gets sms_text with the user's number.
    Phone.choose("recommend");
    // Passing the earlier form makes the wait hold until a new ReferralForm instance is shown.
    form = (ReferralForm) SmsPhone.waitShown(ReferralForm.class, form);
    ReferralForm.friendField.setString("+15550100200");
    SmsPhone.fire(form, Localization.getString("send"));
    SmsPhone.fire(SmsPhone.waitForm("order_sended_title"), Localization.getString("back"));
    // The outbox accumulates over the test, so exactly one entry means only the recommendation was
    // sent.
    List<SmsNetwork.Sms> sent = SmsNetwork.outbox();
    assertEquals(1, sent.size());
    assertEquals("+15550100200", sent.get(0).to);
    assertEquals(Localization.getString("sms_text") + " +15550100100", sent.get(0).text);
    SmsPhone.waitMenu();

    // A buy order afterwards still goes to the JAD's number with its text, not to the friend.
    Engine.instance.onJmExhausted();
    Phone.key(-6);
    form = (ReferralForm) SmsPhone.waitShown(ReferralForm.class, form);
    SmsPhone.fire(form, Localization.getString("buy"));
    SmsPhone.fire(SmsPhone.waitForm("order_warn_title"), "OK");
    SmsPhone.waitForm("order_failed_title");
    // The refused buy order leaves the outbox at the single recommendation.
    assertEquals(1, SmsNetwork.outbox().size());
    assertEquals("1171", SmsNetwork.refused().get(0).to);
    assertEquals("SEABATTLE", SmsNetwork.refused().get(0).text);
  }
}
