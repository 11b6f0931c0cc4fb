// Stand-in for JSR-82's ServiceRecord, which no package registry serves (see DiscoveryAgent): a
// service a search found, and the URL that connects to it.
package javax.bluetooth;

public interface ServiceRecord {
  int NOAUTHENTICATE_NOENCRYPT = 0;

  String getConnectionURL(int requiredSecurity, boolean mustBeMaster);
}
