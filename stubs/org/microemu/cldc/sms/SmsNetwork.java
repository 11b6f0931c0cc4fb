// Stand-in for the phone network behind JSR-120 text messages (sms://), which no package registry
// serves. It takes the texts the game sends on this machine: a text to a phone number is kept in
// an in-memory outbox and written as a file to the folder named by the system property
// "sms.outbox" (default: sms-outbox in java.io.tmpdir). A text to a service number (a short code of
// at most 6 digits, or the number the MIDlet names in its SmsNumber attribute: the buy order) is
// billing: it is answered unpaid, so the send fails. Any other address fails as unknown.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;

public final class SmsNetwork {
  /** One text: where it went and what it said. */
  public static final class Sms {
    public final String to;
    public final String text;

    Sms(String to, String text) {
      this.to = to;
      this.text = text;
    }

    public String toString() {
      return to + ": " + text;
    }
  }

  private static final List<Sms> outbox = new ArrayList<Sms>();
  private static final List<Sms> refused = new ArrayList<Sms>();

  private SmsNetwork() {
  }

  /** The texts delivered in this run, oldest first. */
  public static synchronized List<Sms> outbox() {
    return new ArrayList<Sms>(outbox);
  }

  /** The billing texts answered unpaid in this run, oldest first. */
  public static synchronized List<Sms> refused() {
    return new ArrayList<Sms>(refused);
  }

  public static File folder() {
    String dir = System.getProperty("sms.outbox");
    return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "sms-outbox");
  }

  static boolean isBilling(String to) {
    if (to.matches("[0-9]{1,6}")) {
      return true;
    }
    String billing;
    try {
      billing = MIDletBridge.getAppProperty("SmsNumber");
    } catch (RuntimeException e) {
      billing = null;
    }
    return billing != null && billing.trim().equals(to);
  }

  static synchronized void send(String to, String text) throws IOException {
    Sms sms = new Sms(to, text);
    if (isBilling(to)) {
      refused.add(sms);
      System.out.println("sms stand-in: unpaid, refused " + sms);
      throw new IOException("sms to " + to + ": not paid");
    } else if (!to.matches("\\+?[0-9]{7,15}")) {
      throw new IOException("sms to " + to + ": no such number");
    }
    outbox.add(sms);
    System.out.println("sms stand-in: sent " + sms);
    File dir = folder();
    dir.mkdirs();
    File file = new File(dir, System.currentTimeMillis() + "-" + outbox.size() + ".txt");
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(("To: " + to + "\n\n" + text + "\n").getBytes("UTF-8"));
    } finally {
      out.close();
    }
  }
}
