// Stand-in for JSR-82's LocalDevice, which no package registry serves (see DiscoveryAgent). This
// MicroEmulator instance is the phone's Bluetooth device; its address is the process id in 12 hex
// digits, so two instances on this machine are two devices.
package javax.bluetooth;

public class LocalDevice {
  private static final LocalDevice local = new LocalDevice();
  private final DiscoveryAgent agent = new DiscoveryAgent();
  private final String address = String.format("%012X", ProcessHandle.current().pid());

  public static LocalDevice getLocalDevice() {
    return local;
  }

  public DiscoveryAgent getDiscoveryAgent() {
    return agent;
  }

  public String getBluetoothAddress() {
    return address;
  }
}
