// Stand-in for the phone maker's light API, which no package registry serves. It only keeps what
// was asked, so the game's light control runs off the phone.
package com.samsung.util;

public class LCDLight {
  public static boolean on;

  public static void on(int time) {
    on = true;
  }

  public static void off() {
    on = false;
  }
}
