/*
 * Two reflective proxies record the volume level: the Player hands out the VolumeControl, and the
 * VolumeControl stores each setLevel argument. Then each vendor and model pair is set on the
 * engine, the light is initialised again, and the light type it picks is checked. The static
 * fields of the maker classes show the calls made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class SoundLightTest {
  /**
   * Last level passed to setLevel; -1 until the first call.
   */
  private static int level = -1;

  @Test
  public void theSoundLevelIsSetInPercentAndTheLightFollowsThePhone() throws Exception {
    Phone.start();
    final VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {VolumeControl.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) {
        if (m.getName().equals("setLevel")) {
          level = ((Integer) args[0]).intValue();
        }
        // Any method returning int answers with the recorded level, so a read-back sees the last
        // value set.
        return m.getReturnType() == int.class ? Integer.valueOf(level) : null;
      }
    });
    Player player = (Player) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Player.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) {
        // Only getControl returns something; every other Player method returns null.
        return m.getName().equals("getControl") ? volume : null;
      }
    });
    SoundManager.setVolume(2, player);
    assertEquals(66, level);
    SoundManager.setVolume(0, player);
    assertEquals(0, level);

    // With the light setting on, the light is kept on through each maker's own call, until stopped.
    Settings.set("light", 1);
    assertEquals(0, light("Nokia", "6600"));
    assertEquals(5, light("Nokia", "6270"));
    assertEquals(1, light("Siemens", "S65"));
    assertTrue(com.siemens.mp.game.Light.on);
    assertEquals(4, light("Samsung", "E700"));
    assertTrue(com.samsung.util.LCDLight.on);
    assertEquals(2, light("Nokia", "N95"));
    // Type 2 drives DeviceControl at level 100, and stop brings that level to 0.
    assertEquals(100, com.nokia.mid.ui.DeviceControl.lightLevel);
    LightController.getInstance().stop();
    assertEquals(0, com.nokia.mid.ui.DeviceControl.lightLevel);
  }

  /**
   * Sets the vendor and model the engine reads, starts the light again, waits 600 ms, and returns
   * the light type chosen.
   */
  private static int light(String vendor, String model) throws InterruptedException {
    Engine.vendor = vendor;
    Engine.model = model;
    LightController.initLight();
    Thread.sleep(600);
    return LightController.lightType;
  }
}
