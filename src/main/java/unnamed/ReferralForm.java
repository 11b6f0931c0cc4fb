/*
 * Shows one of two forms that lead to sending an SMS. Type 1 explains a purchase using smsMessage
 * and smsNumber; type 2 asks for a friend's phone number. In commandAction, buy opens a warning
 * whose OK starts the order, while send first builds a referral text on a new thread. startOrder
 * shows progress while SmsSender runs, then shows the sent or the failed form. The SMS fields are
 * static, so a send replaces what later buy forms show.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

public final class ReferralForm extends Form implements CommandListener {
  private final String backLabel = Localization.getString("back");
  private final String buyLabel = Localization.getString("buy");
  private final String sendLabel = Localization.getString("send");
  public Engine game;
  public static String smsMessage = "xxx";
  public static String smsNumber = "yyy";
  public static String loadingText = "...";
  public static boolean smsEnabled = true;

  private int formType;

  public static TextField friendField;

  public ReferralForm(Engine game, int formType, String title) {
    super(title);
    this.game = game;
    this.formType = formType;

    // Order commands appear only when SMS is enabled and the messaging API loads; any formType but
    // 1 or 2 leaves an empty form.
    boolean smsAvailable = smsEnabled && isSmsAvailable();

    switch (this.formType) {
      case 1:
        buildBuyForm(smsAvailable);
        break;

      case 2:
        buildFriendForm(smsAvailable);
        break;
    }

    setCommandListener(this);
  }

  private void buildBuyForm(boolean smsAvailable) {
    StringBuffer sbuf = new StringBuffer();

    // Order of the text: game_buy_1, game_buy_press (only with SMS), game_buy_2, message,
    // game_buy_3, number, then a full stop.
    sbuf.append(Localization.getString("game_buy_1"));

    if (smsAvailable) {
      sbuf.append(' ');
      sbuf.append(Localization.getString("game_buy_press"));
    }

    sbuf.append(' ');
    sbuf.append(Localization.getString("game_buy_2"));
    sbuf.append(' ');
    sbuf.append(smsMessage);
    sbuf.append(' ');
    sbuf.append(Localization.getString("game_buy_3"));
    sbuf.append(' ');
    sbuf.append(smsNumber);
    sbuf.append(".\n");

    append(sbuf.toString());
    append(loadingText);

    if (smsAvailable) {
      addCommand(new Command(buyLabel, Command.OK, 1));
    }

    addCommand(new Command(backLabel, Command.BACK, 1));
  }

  private void buildFriendForm(boolean smsAvailable) {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(Localization.getString("friend_text"));

    // Static so the send thread can read it; it holds up to 12 phone-number characters.
    friendField = new TextField(Localization.getString("friend_label"), "", 12, TextField.PHONENUMBER);

    append(sbuf.toString());
    append(friendField);

    if (smsAvailable)
      addCommand(new Command(sendLabel, Command.OK, 1));

    addCommand(new Command(backLabel, Command.BACK, 1));
  }

  private void showWarning() {
    Form warnForm = new Form(Localization.getString("order_warn_title"));
    warnForm.append(Localization.getString("order_warn"));
    warnForm.addCommand(new Command("OK", Command.OK, 1));
    // This form is the listener, so OK starts the order and back returns to the menu.
    warnForm.addCommand(new Command(backLabel, Command.BACK, 2));
    warnForm.setCommandListener(this);

    HostCanvas.setCurrent(warnForm);
  }

  public final void showSent() {
    String message = "";

    switch (formType) {
      case 1:
        message = Localization.getString("order_sended");
        break;

      case 2:
        message = Localization.getString("order_sended1");
        break;
    }

    Form sentForm = new Form(Localization.getString("order_sended_title"));
    sentForm.append(message);
    sentForm.addCommand(new Command(backLabel, Command.BACK, 1));
    sentForm.setCommandListener(this);

    HostCanvas.setCurrent(sentForm);
  }

  public final void showFailed() {
    Form sentForm = new Form(Localization.getString("order_failed_title"));
    sentForm.append(Localization.getString("order_failed"));
    sentForm.addCommand(new Command(backLabel, Command.BACK, 1));
    sentForm.setCommandListener(this);

    HostCanvas.setCurrent(sentForm);
  }

  public final void startOrder() {
    new Thread() {
        private final ReferralForm form = ReferralForm.this;

        public final void run() {
          Form progressForm = new Form(Localization.getString("order_progress"));
          Gauge progressBar = new Gauge("", false, 60, 0);
          progressForm.append(progressBar);

          HostCanvas.setCurrent(progressForm);

          SmsSender smsSender = new SmsSender(smsNumber, smsMessage);
          smsSender.send();

          int count = 0;
          int maxTime = 60;

          // Waits up to 60 one-second steps, moving the gauge from 1 to 60. It stops early on
          // interrupt or once the sender is no longer alive and has finished. After that, only
          // succeeded decides the result.
          while (count++ < maxTime) {
            try {
              synchronized (this) {
                wait(1000L);
              }
            } catch (InterruptedException e) {
              break;
            }

            progressBar.setValue(count);

            if (!smsSender.isAlive() && smsSender.finished)
              break;
          }

          if (smsSender.succeeded) {
            form.showSent();
          } else {
            form.showFailed();
          }
        }
    }.start();
  }

  /**
   * Any failure to load the Message class gives false.
   */
  private static boolean isSmsAvailable() {
    try {
      Class.forName("javax.wireless.messaging.Message");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // Commands are told apart by label object: the label fields they were built from, or the
    // warning form's literal "OK".
    if (c.getLabel() == backLabel) {
      HostCanvas.setCurrent(game.menu);
    } else if (c.getLabel() == buyLabel) {
      showWarning();
    } else if (c.getLabel() == "OK") {
      startOrder();
    } else if (c.getLabel() == sendLabel) {
      Thread t = new Thread() {
          private final ReferralForm form = ReferralForm.this;

          public final void run() {
            // Without a registered number, nothing is sent and the registration prompt is shown.
            if (Engine.phoneNumber.equals("")) {
              new LogDialog(HostCanvas.display, Localization.getString("sms_sending"), Localization.getString("referal_not_register"));
              form.game.showRegistrationPrompt();
              return;
            }

            // The text carries the player's own number and goes to the trimmed number typed in
            // friendField.
            smsMessage = (new StringBuffer()).append(Localization.getString("sms_text")).append(" ").append(Engine.phoneNumber).toString();
            (new StringBuffer()).append("sms text: ").append(smsMessage).toString();
            smsNumber = friendField.getString().trim();
            form.startOrder();
          }
      };
      t.start();
    }
  }

}
