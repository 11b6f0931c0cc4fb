package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the MIDlet once in MicroEmulator without a window, with its JAD, and presses its keys.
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
      System.setProperty("sms.outbox", "target/sms-outbox");
      org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.SeaBattleMIDlet",
          "--propertiesjad", "src/main/jad/SeaBattle.jad"});
      waitFor(new Check() {
        public boolean ok() {
          return LoadingThread.state == 2 && HostCanvas.current instanceof ConfirmDialog;
        }
      });
      key(-6);
      waitFor(new Check() {
        public boolean ok() {
          return LoadingThread.state == 6 && HostCanvas.current == Engine.instance.menu;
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

  /**
   * Presses a key and waits out the game screen's 200 ms guard against repeats.
   */
  public static void key(int code) throws InterruptedException {
    HostCanvas.canvas.keyPressed(code);
    Thread.sleep(250);
  }

  /**
   * Taps a cell of the field on the game screen.
   */
  public static void tap(int column, int row) {
    int left = (HostCanvas.canvas.getWidth() - 128) / 2;
    int top = (HostCanvas.canvas.getHeight() - 128) / 2;
    HostCanvas.canvas.pointerPressed(left + 22 + 9 * column, top + 17 + 9 * row);
  }

  /**
   * Moves the menu focus to the item with this label's text and fires it.
   */
  public static void choose(String key) throws Exception {
    final BaseList list = (BaseList) HostCanvas.current;
    int i = list.indexOf(Localization.getString(key));
    if (i < 0) {
      throw new AssertionError("no item " + key);
    }
    list.select(i, true);
    key(-5);
  }

  /**
   * Gives the command with this label to the listener of the form on screen.
   */
  public static void command(String label) throws Exception {
    Displayable d = shown();
    java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
    java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    java.util.Vector v = (java.util.Vector) commands.invoke(d);
    for (int i = 0; i < v.size(); i++) {
      Command c = (Command) v.elementAt(i);
      if (c.getLabel().equals(label)) {
        ((javax.microedition.lcdui.CommandListener) listener.invoke(d)).commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }

  /**
   * Answers the text box on screen with this text.
   */
  public static void type(final String text) throws Exception {
    waitFor(new Check() {
      public boolean ok() {
        return shown() instanceof javax.microedition.lcdui.TextBox;
      }
    });
    ((javax.microedition.lcdui.TextBox) shown()).setString(text);
    command("OK");
  }

  public static Displayable shown() {
    return HostCanvas.display.getCurrent();
  }
}
