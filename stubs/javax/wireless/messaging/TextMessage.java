// Stand-in for the JSR-120 messaging API (see Message).
package javax.wireless.messaging;

public interface TextMessage extends Message {
  String getPayloadText();

  void setPayloadText(String text);
}
