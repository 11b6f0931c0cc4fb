package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the MIDlet once in MicroEmulator without a window and presses its keys.
 */
public final class Phone {
  private static boolean started = false;

  public interface Check {
    boolean ok() throws Exception;
  }

  /**
   * Starts the game and answers the sound question with yes, up to the main menu.
   */
  public static synchronized void start() throws Exception {
    if (!started) {
      started = true;
      System.setProperty("java.awt.headless", "true");
      org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.SeaBattleMIDlet"});
      waitFor(new Check() {
        public boolean ok() {
          return LoadingThread.state == 2 && Display2.current instanceof ConfirmDialog;
        }
      });
      key(-6);
      waitFor(new Check() {
        public boolean ok() {
          return LoadingThread.state == 6 && Display2.current == Engine.instance.menu;
        }
      });
    }
  }

  public static void waitFor(Check check) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      Thread.sleep(20);
    }
  }

  public static void key(int code) {
    Display2.canvas.keyPressed(code);
  }

  /**
   * Moves the menu focus to the item with this label's text and fires it.
   */
  public static void choose(String key) throws Exception {
    final BaseList list = (BaseList) Display2.current;
    int i = list.indexOf(Localization.getString(key));
    if (i < 0) {
      throw new AssertionError("no item " + key);
    }
    list.select(i, true);
    key(-5);
  }

  public static Displayable shown() {
    return Display2.display.getCurrent();
  }
}
