// Stand-in for JSR-82's DiscoveryListener, which no package registry serves (see DiscoveryAgent):
// what a device inquiry and a service search report to.
package javax.bluetooth;

public interface DiscoveryListener {
  int INQUIRY_COMPLETED = 0;
  int SERVICE_SEARCH_COMPLETED = 1;
  int SERVICE_SEARCH_NO_RECORDS = 4;

  void deviceDiscovered(RemoteDevice device, DeviceClass type);

  void inquiryCompleted(int type);

  void servicesDiscovered(int transactionId, ServiceRecord[] records);

  void serviceSearchCompleted(int transactionId, int type);
}
