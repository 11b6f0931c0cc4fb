// Stand-in for JSR-82's RemoteDevice, which no package registry serves (see DiscoveryAgent): a
// device an inquiry found, named by the server it runs.
package javax.bluetooth;

public class RemoteDevice {
  private final String address;
  private final String name;

  RemoteDevice(String address, String name) {
    this.address = address;
    this.name = name;
  }

  public final String getBluetoothAddress() {
    return address;
  }

  public String getFriendlyName(boolean alwaysAsk) {
    return name;
  }
}
