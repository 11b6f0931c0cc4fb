// Stand-in for the JSR-120 messaging API (see Message).
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
  String TEXT_MESSAGE = "text";

  Message newMessage(String type);

  void send(Message message) throws IOException;
}
