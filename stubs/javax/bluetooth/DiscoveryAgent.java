// Stand-in for JSR-82's DiscoveryAgent, which no package registry serves: the members the game
// calls. What is on the air is the registry folder of the btspp stand-in
// (org.microemu.cldc.btspp.Connection), which lists each server waiting in acceptAndOpen on this
// machine with its device's address, service UUID and name. An inquiry finds every other device
// listed there, named by its server's name; a service search on a device finds its servers for the
// UUIDs asked. As on a phone, both answer the listener on a thread of their own.
package javax.bluetooth;

import java.util.Vector;

import org.microemu.cldc.btspp.Connection;

public class DiscoveryAgent {
  public static final int GIAC = 0x9E8B33;
  private int searches = 0;

  DiscoveryAgent() {
  }

  public boolean startInquiry(int accessCode, final DiscoveryListener listener) {
    new Thread() {
      public void run() {
        Vector found = new Vector();
        String own = LocalDevice.getLocalDevice().getBluetoothAddress();
        String[][] servers = Connection.servers();
        for (int i = 0; i < servers.length; i++) {
          if (!servers[i][0].equals(own) && !found.contains(servers[i][0])) {
            found.addElement(servers[i][0]);
            listener.deviceDiscovered(new RemoteDevice(servers[i][0], servers[i][3]), new DeviceClass());
          }
        }
        listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
      }
    }.start();
    return true;
  }

  public synchronized int searchServices(int[] attrSet, final UUID[] uuidSet, final RemoteDevice device,
      final DiscoveryListener listener) {
    final int id = ++searches;
    new Thread() {
      public void run() {
        Vector records = new Vector();
        String[][] servers = Connection.servers();
        for (int i = 0; i < servers.length; i++) {
          for (int u = 0; u < uuidSet.length; u++) {
            if (servers[i][0].equals(device.getBluetoothAddress()) && servers[i][2].equals(uuidSet[u].toString())) {
              records.addElement(new Record(servers[i][0], servers[i][1]));
            }
          }
        }
        if (records.size() > 0) {
          ServiceRecord[] list = new ServiceRecord[records.size()];
          records.copyInto(list);
          listener.servicesDiscovered(id, list);
        }
        listener.serviceSearchCompleted(id, records.size() > 0
            ? DiscoveryListener.SERVICE_SEARCH_COMPLETED : DiscoveryListener.SERVICE_SEARCH_NO_RECORDS);
      }
    }.start();
    return id;
  }

  /**
   * A server found by a search: its channel is the loopback port it listens on. The loopback link
   * has no security to ask for.
   */
  static final class Record implements ServiceRecord {
    private final String address;
    private final String channel;

    Record(String address, String channel) {
      this.address = address;
      this.channel = channel;
    }

    public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
      return "btspp://" + address + ":" + channel + ";authenticate=false;encrypt=false;master=" + mustBeMaster;
    }
  }
}
