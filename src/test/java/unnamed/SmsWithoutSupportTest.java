/*
 * With smsEnabled turned off, the recommendation form and the shop form both offer only the back
 * command, and the shop text leaves out the game_buy_press line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class SmsWithoutSupportTest {
  @Test
  public void formsWithoutSmsShowNoSendOrBuy() throws Exception {
    SmsPhone.start();
    ReferralForm.smsEnabled = false;
    Engine.instance.recommend(2);
    ReferralForm friend = (ReferralForm) SmsPhone.waitShown(ReferralForm.class, null);
    assertEquals(Arrays.asList(Localization.getString("back")), SmsPhone.labels(friend));
    Engine.instance.openShop();
    // Passing the recommendation form makes the wait hold until the shop's own form replaces it.
    ReferralForm buy = (ReferralForm) SmsPhone.waitShown(ReferralForm.class, friend);
    assertEquals(Arrays.asList(Localization.getString("back")), SmsPhone.labels(buy));
    assertFalse(SmsPhone.text(buy).contains(Localization.getString("game_buy_press")));
  }
}
