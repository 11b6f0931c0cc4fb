/*
 * Keeps a static debug log of timestamped lines and shows text in a modal form with OK, Clear and
 * Send commands. showDialog blocks its calling thread until OK is pressed, then restores the
 * screen that was current before. Screen runs it on a new thread.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LogDialog {
   public Displayable previous = null;
   public static String log = "";

   /**
    * With timestamped true the message is added to the log permanently; otherwise it is only shown
    * after the log, and the log itself is unchanged.
    */
   public LogDialog(Display display, String message, boolean timestamped) {
      if (timestamped) {
         addMessage(message);
         this.showDialog(display, "Debug", log);
      } else {
         this.showDialog(display, "Debug", log + message);
      }

   }

   public LogDialog(Display display, String title, String text) {
      this.showDialog(display, title, text);
   }

   // Shows the form and blocks the calling thread until OK is pressed.
   private void showDialog(Display display, String title, String text) {
      // Saved before the form replaces it, so the same screen comes back after OK.
      this.previous = display.getCurrent();
      final Form form = new Form(title);
      form.append(text);
      final Command okCommand = new Command("OK", Command.OK, 1);
      final Command clearCommand = new Command("Clear", Command.SCREEN, 2);
      final Command sendCommand = new Command("Send log to server", Command.SCREEN, 3);
      form.addCommand(okCommand);
      form.addCommand(clearCommand);
      form.addCommand(sendCommand);
      form.setCommandListener(new CommandListener() {
         public final void commandAction(Command command, Displayable displayable) {
            if (command == okCommand) {
               synchronized(LogDialog.this) {
                  LogDialog.this.notifyAll();
               }
            } else if (command == clearCommand) {
               // Clear empties both the log and the form but keeps the dialog open.
               LogDialog.log = "";
               form.deleteAll();
            } else if (command == sendCommand && ((ServerConnection)Engine.instance.connection).sendBugReport(LogDialog.log)) {
               form.append("log has been sent to server");
            }

         }
      });
      display.setCurrent(form);

      try {
         synchronized(this) {
            // Released by notifyAll in the OK handler, which locks the same LogDialog instance.
            this.wait();
         }
      } catch (Exception e) {
      }

      display.setCurrent(this.previous);
   }

   public static void addMessage(String message) {
      Calendar calendar = Calendar.getInstance();
      // Only minutes and seconds are padded, so 9:05:07 gives "9:05:07 - msg".
      int minutes = calendar.get(Calendar.MINUTE);
      String minuteText = (minutes < 10 ? "0" : "") + minutes;
      int seconds = calendar.get(Calendar.SECOND);
      String secondText = (seconds < 10 ? "0" : "") + seconds;
      message = calendar.get(Calendar.HOUR_OF_DAY) + ":" + minuteText + ":" + secondText + " - " + message;
      (new StringBuffer()).append("addMessage: ").append(message).toString();
      // Each message starts on a new line, so a non-empty log begins with a newline.
      log = log + "\n" + message;
   }
}
