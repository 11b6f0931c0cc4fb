package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Works the lcdui forms of the SMS jobs. Texts of the SMS stand-in go to target/sms-outbox.
 */
final class SmsPhone {
  private SmsPhone() {
  }

  static void start() throws Exception {
    Phone.start();
  }

  /** Waits until the game's menu is back on the host canvas. */
  static void waitMenu() throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() == HostCanvas.canvas && HostCanvas.current == Engine.instance.menu;
      }
    });
  }

  /** Waits until a Displayable of this class other than the one given is on screen. */
  static Displayable waitShown(final Class<?> type, final Displayable not) throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        Displayable d = Phone.shown();
        return type.isInstance(d) && d != not;
      }
    });
    return Phone.shown();
  }

  /** Waits until a Form with this title is on screen. */
  static Form waitForm(final String titleKey) throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        Displayable d = Phone.shown();
        return d instanceof Form && Localization.getString(titleKey).equals(d.getTitle());
      }
    });
    return (Form) Phone.shown();
  }

  /** The labels of the commands a Displayable shows (MicroEmulator keeps them package-private). */
  static Vector<String> labels(Displayable d) throws Exception {
    Vector<String> labels = new Vector<String>();
    for (Object c : commands(d)) {
      labels.add(((Command) c).getLabel());
    }
    return labels;
  }

  /** Fires the command with this label through the Displayable's own listener. */
  static void fire(Displayable d, String label) throws Exception {
    for (Object c : commands(d)) {
      if (((Command) c).getLabel().equals(label)) {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(d)).commandAction((Command) c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " in " + labels(d));
  }

  static String text(Form form) {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < form.size(); i++) {
      if (form.get(i) instanceof StringItem) {
        text.append(((StringItem) form.get(i)).getText());
      }
    }
    return text.toString();
  }

  private static Vector<?> commands(Displayable d) throws Exception {
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    return (Vector<?>) m.invoke(d);
  }
}
