// Stand-in for JSR-82's DeviceClass, which no package registry serves (see DiscoveryAgent): an
// inquiry hands one over with each device; the game reads nothing from it.
package javax.bluetooth;

public class DeviceClass {
}
