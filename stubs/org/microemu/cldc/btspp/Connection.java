// Stand-in for Bluetooth serial-port ("btspp://") connections, which no package registry serves
// (there is no JSR-82 here). MicroEmulator's Connector opens a scheme through
// org.microemu.cldc.<scheme>.Connection, so this class is what Connector.open("btspp://...")
// reaches. It carries the game's own sessions between two instances on this machine over loopback
// TCP; nothing here is Bluetooth:
//   btspp://localhost:PORT;name=NAME  a StreamConnectionNotifier on 127.0.0.1:PORT. While it waits
//                                     in acceptAndOpen, the registry lists NAME there, so the other
//                                     instance's inquiry finds it.
//   btspp://ADDRESS:PORT[;...]        a StreamConnection to 127.0.0.1:PORT (the address is ignored).
//   btspp://inquiry                   an input stream holding one writeUTF string,
//                                     "NAME=btspp://127.0.0.1:PORT;..." for each server the
//                                     registry lists ("" when none).
// The registry is a folder with one file per waiting server (file name PORT, content NAME): the
// system property "btspp.registry", by default btspp-registry in java.io.tmpdir.
package org.microemu.cldc.btspp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.microemu.cldc.ClosedConnection;
import org.microemu.cldc.socket.SocketConnection;

public class Connection implements ClosedConnection {
  private static InetAddress loopback() throws IOException {
    return InetAddress.getByName("127.0.0.1");
  }

  static File registry() {
    File dir = new File(System.getProperty("btspp.registry",
        new File(System.getProperty("java.io.tmpdir"), "btspp-registry").getPath()));
    dir.mkdirs();
    return dir;
  }

  public javax.microedition.io.Connection open(String name) throws IOException {
    String rest = name.substring("btspp://".length());
    if (rest.equals("inquiry")) {
      return new Inquiry(inquire());
    }
    String server = null;
    int semi = rest.indexOf(';');
    if (semi >= 0) {
      int at = rest.indexOf(";name=");
      if (at >= 0) {
        int end = rest.indexOf(';', at + 1);
        server = rest.substring(at + 6, end < 0 ? rest.length() : end);
      }
      rest = rest.substring(0, semi);
    }
    int colon = rest.lastIndexOf(':');
    if (colon < 0) {
      throw new IOException("btspp stand-in: no port in " + name);
    }
    int port = Integer.parseInt(rest.substring(colon + 1));
    if (rest.substring(0, colon).equals("localhost")) {
      return new Notifier(port, server == null ? "localhost:" + port : server);
    }
    return new SocketConnection(new Socket(loopback(), port));
  }

  /** The servers now waiting for a client, as "NAME=url;NAME=url". */
  static String inquire() throws IOException {
    StringBuffer found = new StringBuffer();
    File[] files = registry().listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      int port;
      try {
        port = Integer.parseInt(files[i].getName());
      } catch (NumberFormatException e) {
        continue;
      }
      // A port that can be bound has nobody on it: the entry is stale (its instance ended).
      try {
        new ServerSocket(port, 1, loopback()).close();
        files[i].delete();
        continue;
      } catch (IOException listening) {
      }
      byte[] text = new byte[(int) files[i].length()];
      InputStream in = new FileInputStream(files[i]);
      try {
        new DataInputStream(in).readFully(text);
      } finally {
        in.close();
      }
      if (found.length() > 0) {
        found.append(';');
      }
      found.append(new String(text, "UTF-8")).append("=btspp://127.0.0.1:").append(port);
    }
    return found.toString();
  }

  /** The answer of an inquiry. */
  static final class Inquiry implements InputConnection {
    private final byte[] data;

    Inquiry(String found) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new DataOutputStream(bytes).writeUTF(found);
      data = bytes.toByteArray();
    }

    public InputStream openInputStream() {
      return new ByteArrayInputStream(data);
    }

    public DataInputStream openDataInputStream() {
      return new DataInputStream(openInputStream());
    }

    public void close() {
    }
  }

  /** A server on a loopback port that is listed in the registry while it accepts. */
  static final class Notifier implements StreamConnectionNotifier {
    private final ServerSocket socket;
    private final File entry;
    private final String name;

    Notifier(int port, String name) throws IOException {
      socket = new ServerSocket(port, 1, loopback());
      entry = new File(registry(), String.valueOf(port));
      this.name = name;
    }

    public StreamConnection acceptAndOpen() throws IOException {
      FileOutputStream out = new FileOutputStream(entry);
      try {
        out.write(name.getBytes("UTF-8"));
      } finally {
        out.close();
      }
      entry.deleteOnExit();
      try {
        return new SocketConnection(socket.accept());
      } finally {
        entry.delete();
      }
    }

    public void close() throws IOException {
      entry.delete();
      socket.close();
    }
  }
}
