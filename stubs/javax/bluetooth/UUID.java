// Stand-in for JSR-82's UUID, which no package registry serves (see DiscoveryAgent): a service's
// id, in hex digits, as a search asks for it and a server URL names it.
package javax.bluetooth;

public class UUID {
  private final String hex;

  public UUID(String value, boolean shortUUID) {
    hex = value.toUpperCase();
  }

  public String toString() {
    return hex;
  }
}
