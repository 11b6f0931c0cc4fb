/*
 * Asks the user for a line of text in a modal TextBox. input builds an instance whose constructor
 * shows the box, waits until a command arrives and then restores the previous screen; input then
 * returns the shared static result. OK yields the edited text and Cancel the initial text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInput {
   public static String text = null;
   public static String result = null;

   // Shows the text box and blocks until it is confirmed or cancelled.
   private TextInput(String title, String initialText, int maxSize) {
      text = initialText;
      final Displayable previous = HostCanvas.display.getCurrent();
      final TextBox box = new TextBox(title, initialText, maxSize, TextField.ANY);
      final Command okCommand = new Command("OK", Command.OK, 1);
      Command cancelCommand = new Command(Localization.getString("cancel"), Command.CANCEL, 2);
      box.addCommand(okCommand);
      box.addCommand(cancelCommand);
      box.setCommandListener(new CommandListener() {
         public final void commandAction(Command command, Displayable displayable) {
            // Cancel returns the initial text, so callers cannot tell it apart from OK on
            // unchanged text.
            result = command == okCommand ? box.getString() : text;
            synchronized(TextInput.this) {
               TextInput.this.notifyAll();
            }
         }
      });
      HostCanvas.show(box);

      try {
         synchronized(this) {
            // Blocks the calling thread until the listener notifies this instance.
            this.wait();
         }
      } catch (Exception e) {
      }

      HostCanvas.show(previous);
   }

   public static String input(String title, String initialText, int maxSize) {
      new TextInput(title, initialText, maxSize);
      // result is static, so two inputs running at once share it.
      return result;
   }
}
