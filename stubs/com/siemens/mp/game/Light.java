// Stand-in for the phone maker's light API, which no package registry serves. It only keeps what
// was asked, so the game's light control runs off the phone.
package com.siemens.mp.game;

public class Light {
  public static boolean on;

  public static void setLightOn() {
    on = true;
  }

  public static void setLightOff() {
    on = false;
  }
}
