/*
 * Keeps player messages and their senders in two static vectors, saved as the records "m" and "c"
 * of the store "msgs". load must run first: it reads both records, then builds the shared List and
 * its listener. addMessage appends a message and rewrites both records. show fills the List with
 * messages, newest first, then contacts. A selected contact row maps back to its contact by
 * subtracting the message count.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Messages from other players ("name: text (date)") and the contacts they came from, kept in the
 * store "msgs". Selecting a contact writes to that player once logged in.
 */
public final class ContactList implements CommandListener {
  public static Vector messages = new Vector();
  public static Vector contacts = new Vector();
  public static List list = null;
  private static Engine owner = null;
  private static final Command backCommand = new Command(Localization.getString("back"), Command.BACK, 1);

  public static void load(Engine engine) {
    owner = engine;
    DataStore store = DataStoreFactory.openDataStore("msgs", 1, "1.3.0");
    // A missing record comes back as null, which parseMessages turns into an empty Vector.
    Vector m = parseMessages(store.get("m", null));
    Vector c = parseContacts(store.get("c", null));
    store.close();
    // Messages imported from the old store come first.
    for (int i = 0; i < m.size(); i++) {
      messages.addElement(m.elementAt(i));
    }
    for (int i = 0; i < c.size(); i++) {
      // Names already known are skipped, so a name appears once.
      if (!contacts.contains(c.elementAt(i))) {
        contacts.addElement(c.elementAt(i));
      }
    }
    list = new List(Localization.getString("msgs"), List.IMPLICIT);
    list.addCommand(backCommand);
    list.setCommandListener(new ContactList());
  }

  /**
   * UTF strings back to back until the end; null or broken data gives what was read.
   */
  public static Vector parseMessages(byte[] data) {
    Vector v = new Vector();
    if (data != null) {
      try {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // For a ByteArrayInputStream, available() is the count of unread bytes, so the loop ends
        // exactly at the end of the data.
        while (in.available() > 0) {
          v.addElement(in.readUTF());
        }
      } catch (Exception e) {
      }
    }
    return v;
  }

  public static Vector parseContacts(byte[] data) {
    return parseMessages(data);
  }

  private static byte[] toBytes(Vector v) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < v.size(); i++) {
        out.writeUTF((String) v.elementAt(i));
      }
      return bytes.toByteArray();
    } catch (Exception e) {
      // On failure the empty array is stored, so the record is cleared.
      return new byte[0];
    }
  }

  public static synchronized void addMessage(String name, String text, String date) {
    // For example, name "BOB", text "hi" and date "12:00" give "BOB: hi (12:00)".
    messages.addElement(name + ": " + text + " (" + date + ")");
    if (!contacts.contains(name)) {
      contacts.addElement(name);
    }
    // Both whole vectors are written again on each message; synchronized keeps them consistent
    // while this happens.
    DataStore store = DataStoreFactory.openDataStore("msgs", 1, "1.3.0");
    store.put("m", toBytes(messages));
    store.put("c", toBytes(contacts));
    store.close();
  }

  public static void show() {
    GameCanvas.stopTicking();
    list.deleteAll();
    for (int i = messages.size() - 1; i >= 0; i--) {
      list.append((String) messages.elementAt(i), null);
    }
    for (int i = 0; i < contacts.size(); i++) {
      list.append("> " + contacts.elementAt(i), null);
    }
    HostCanvas.show(list);
  }

  public final void commandAction(Command c, Displayable d) {
    // Message rows give a negative i. With 3 messages, row 3 gives i = 0, the first contact.
    int i = list.getSelectedIndex() - messages.size();
    if (c != backCommand && i >= 0) {
      // Writing needs the server, so offline the login menu opens first.
      if (!owner.checkConnection(true)) {
        return;
      }
      final String to = (String) contacts.elementAt(i);
      // TextInput.input waits for the answer, so it runs off the thread that delivers commands.
      new Thread() {
        public final void run() {
          String text = TextInput.input(to, "", 100);
          if (text.length() > 0) {
            owner.connection.sendSessionInfo(to, System.currentTimeMillis(), text);
          }
          show();
        }
      }.start();
      return;
    }
    // Back, or a message row, returns to the game or the menu.
    owner.acknowledgeNotice();
  }
}
