// Stand-in for the JSR-120 messaging API, which no package registry serves: the members the game
// calls, so that SmsSender compiles and runs against the stand-in SMS connection.
package javax.wireless.messaging;

public interface Message {
  String getAddress();

  void setAddress(String address);
}
