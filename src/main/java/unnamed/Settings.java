package unnamed;

/**
 * The game's settings, one record each in the store "settings". Numbers are kept as 4 bytes and
 * texts as UTF bytes; every set is written at once.
 */
public final class Settings {
  private static DataStore store = null;

  private static DataStore store() {
    if (store == null) {
      store = DataStoreFactory.openDataStore("settings", 1, "1.3.0");
    }
    return store;
  }

  public static synchronized int getInt(String key, int dflt) {
    try {
      byte[] value = store().get(key, null);
      // A legacy setting may be one byte only.
      return value == null ? dflt : value.length == 1 ? value[0] : Utils.bytesToInt(value);
    } catch (Exception e) {
      return dflt;
    }
  }

  /**
   * A legacy byte array counts as true when its first byte is not 0.
   */
  public static synchronized boolean getBoolean(String key, boolean dflt) {
    byte[] value = store().get(key, null);
    if (value == null || value.length == 0) {
      return dflt;
    }
    return value.length == 4 ? getInt(key, 0) != 0 : value[0] != 0;
  }

  public static synchronized String get(String key, String dflt) {
    try {
      byte[] value = store().get(key, null);
      return value == null ? dflt : Utils.fromUtf8Bytes(value);
    } catch (Exception e) {
      return dflt;
    }
  }

  public static synchronized void set(String key, byte[] value) {
    store().put(key, value);
    store().commit();
  }

  public static void set(String key, int value) {
    try {
      set(key, Utils.intToBytes(value));
    } catch (Exception e) {
      LogDialog.addMessage("Settings.set(" + key + "): " + e.toString());
    }
  }

  public static void set(String key, String value) {
    try {
      set(key, Utils.toUtf8Bytes(value));
    } catch (Exception e) {
      LogDialog.addMessage("Settings.set(" + key + "): " + e.toString());
    }
  }
}
