package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread. finished is set when it is done, succeeded when the
 * message went out.
 */
public final class SmsSender extends Thread {
  public boolean finished = false;
  public boolean succeeded = false;
  private final String number;
  private final String text;

  public SmsSender(String number, String text) {
    this.number = number;
    this.text = text;
  }

  public final void send() {
    start();
  }

  public final void run() {
    MessageConnection connection = null;
    try {
      connection = (MessageConnection) Connector.open("sms://" + number);
      TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
      message.setPayloadText(text);
      connection.send(message);
      // Reached only when send returns, so a failure at any earlier step leaves this false.
      succeeded = true;
    } catch (Exception e) {
      LogDialog.addMessage("sms: " + e.toString());
    }
    // Close failures are ignored so that finished is still set.
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
    }
    // Set after the close, whether or not the message went out.
    finished = true;
  }
}
