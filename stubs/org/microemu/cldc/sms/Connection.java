// Stand-in for JSR-120 "sms://" connections (see SmsNetwork, the stand-in network they send to).
// MicroEmulator's Connector opens a scheme through org.microemu.cldc.<scheme>.Connection, so this
// class is what Connector.open("sms://<number>") reaches.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
  public javax.microedition.io.Connection open(String name) throws IOException {
    String address = name.startsWith("sms://") ? name.substring(6) : name;
    // An address of ":port" is refused here, whereas JSR-120 opens it as a server connection that
    // receives texts on that port.
    if (address.length() == 0 || address.startsWith(":")) {
      throw new IOException("sms stand-in: no receiving connections, only sending to a number");
    }
    return new Sms(address);
  }

  /** A client connection to one number. */
  static final class Sms implements MessageConnection {
    private final String address;
    private boolean closed = false;

    Sms(String address) {
      this.address = address;
    }

    public Message newMessage(String type) {
      // Only text messages are made here, while JSR-120 also creates binary ones, which this stub
      // rejects.
      if (!TEXT_MESSAGE.equals(type)) {
        throw new IllegalArgumentException("sms stand-in: text messages only");
      }
      Text message = new Text();
      message.setAddress("sms://" + address);
      return message;
    }

    public void send(Message message) throws IOException {
      if (closed) {
        throw new IOException("connection closed");
      }
      if (!(message instanceof TextMessage)) {
        throw new IllegalArgumentException("sms stand-in: text messages only");
      }
      String to = message.getAddress() != null ? message.getAddress() : address;
      if (to.startsWith("sms://")) {
        to = to.substring(6);
      }
      int port = to.indexOf(':');
      if (port >= 0) {
        to = to.substring(0, port);
      }
      String text = ((TextMessage) message).getPayloadText();
      SmsNetwork.send(to, text == null ? "" : text);
    }

    public void close() {
      closed = true;
    }
  }

  static final class Text implements TextMessage {
    private String address;
    private String text;

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getPayloadText() {
      return text;
    }

    public void setPayloadText(String text) {
      this.text = text;
    }
  }
}
