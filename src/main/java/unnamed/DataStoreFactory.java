package unnamed;

public final class DataStoreFactory {
  /**
   * Only type 1 is supported, giving a DataStore; any other type throws
   * IllegalArgumentException.
   */
  public static DataStore openDataStore(String recordStoreName, int type, String version) {
    switch (type) {
      default:
        throw new IllegalArgumentException((new StringBuffer()).append("DataStore type ").append(type).
                                                                append(" is not supported yet!")
                                               .toString());
      case 1:
        return new DataStore(recordStoreName, version);
    }
  }
}
