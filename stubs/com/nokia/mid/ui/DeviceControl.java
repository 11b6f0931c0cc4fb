// Stand-in for the phone maker's light API, which no package registry serves. It only keeps what
// was asked, so the game's light control runs off the phone.
package com.nokia.mid.ui;

public class DeviceControl {
  public static int lightLevel;

  public static void setLights(int num, int level) {
    lightLevel = level;
  }
}
