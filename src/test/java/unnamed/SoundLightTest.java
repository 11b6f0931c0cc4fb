package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class SoundLightTest {
  private static int level = -1;

  @Test
  public void theSoundLevelIsSetInPercentAndTheLightFollowsThePhone() throws Exception {
    Phone.start();
    final VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {VolumeControl.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) {
        if (m.getName().equals("setLevel")) {
          level = ((Integer) args[0]).intValue();
        }
        return m.getReturnType() == int.class ? Integer.valueOf(level) : null;
      }
    });
    Player player = (Player) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Player.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) {
        return m.getName().equals("getControl") ? volume : null;
      }
    });
    SoundManager.setVolume(2, player);
    assertEquals(66, level);
    SoundManager.setVolume(0, player);
    assertEquals(0, level);

    String[][] phones = {{"Nokia", "6600", "0"}, {"Nokia", "6270", "5"}, {"Nokia", "N95", "2"}, {"Siemens", "S65", "1"},
        {"Samsung", "E700", "4"}, {"SonyEricsson", "K750", "5"}, {"Motorola", "V3", "5"}, {"Acme", "1", "0"}};
    for (int i = 0; i < phones.length; i++) {
      Engine.vendor = phones[i][0];
      Engine.model = phones[i][1];
      LightController.initLight();
      assertEquals(phones[i][0] + phones[i][1], Integer.parseInt(phones[i][2]), LightController.lightType);
    }
    // With the light setting on, a Nokia's light is kept on until it is stopped.
    Settings.set("light", 1);
    Engine.vendor = "Nokia";
    Engine.model = "N95";
    LightController.initLight();
    Thread.sleep(100);
    assertEquals(100, com.nokia.mid.ui.DeviceControl.lightLevel);
    LightController.getInstance().stop();
    assertEquals(0, com.nokia.mid.ui.DeviceControl.lightLevel);
  }
}
