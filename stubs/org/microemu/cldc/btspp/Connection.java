// Stand-in for Bluetooth serial-port ("btspp://") connections, which no package registry serves
// (there is no JSR-82 here; stubs/javax/bluetooth stands in for its discovery). MicroEmulator's
// Connector opens a scheme through org.microemu.cldc.<scheme>.Connection, so this class is what
// Connector.open("btspp://...") reaches. It carries the game's own sessions between two instances
// on this machine over loopback TCP; nothing here is Bluetooth. The standard URLs map so:
//   btspp://localhost:UUID;name=NAME  a StreamConnectionNotifier on a free 127.0.0.1 port it picks.
//                                     While it waits in acceptAndOpen, the registry lists it with
//                                     this device's address, UUID and NAME, so the other
//                                     instance's search finds it.
//   btspp://ADDRESS:CHANNEL[;...]     a StreamConnection to 127.0.0.1:CHANNEL: the channel a
//                                     search hands out (ServiceRecord.getConnectionURL) is the port.
// The registry is a folder with one file per waiting server (file name PORT, content
// "ADDRESS UUID NAME"): the system property "btspp.registry", by default btspp-registry in
// java.io.tmpdir.
package org.microemu.cldc.btspp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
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
      throw new IOException("btspp stand-in: no UUID or channel in " + name);
    }
    if (rest.substring(0, colon).equals("localhost")) {
      String uuid = rest.substring(colon + 1).toUpperCase();
      return new Notifier(uuid, server == null ? uuid : server);
    }
    return new SocketConnection(new Socket(loopback(), Integer.parseInt(rest.substring(colon + 1))));
  }

  /** The servers now waiting for a client, each {address, port, UUID, name}. */
  public static String[][] servers() {
    Vector found = new Vector();
    File[] files = registry().listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      int port;
      try {
        port = Integer.parseInt(files[i].getName());
      } catch (NumberFormatException e) {
        continue;
      }
      try {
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
        String[] entry = new String(text, "UTF-8").split(" ", 3);
        if (entry.length < 3) {
          continue; // still being written
        }
        found.addElement(new String[] {entry[0], String.valueOf(port), entry[1], entry[2]});
      } catch (IOException gone) {
        // The server took its client in the meantime.
      }
    }
    String[][] list = new String[found.size()][];
    found.copyInto(list);
    return list;
  }

  /** A server on a loopback port that is listed in the registry while it accepts. */
  static final class Notifier implements StreamConnectionNotifier {
    private final ServerSocket socket;
    private final File entry;
    private final String listing;

    Notifier(String uuid, String name) throws IOException {
      socket = new ServerSocket(0, 1, loopback());
      entry = new File(registry(), String.valueOf(socket.getLocalPort()));
      listing = LocalDevice.getLocalDevice().getBluetoothAddress() + " " + uuid + " " + name;
    }

    public StreamConnection acceptAndOpen() throws IOException {
      FileOutputStream out = new FileOutputStream(entry);
      try {
        out.write(listing.getBytes("UTF-8"));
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
