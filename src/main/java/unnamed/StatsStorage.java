/*
 * Base for per-mode statistics: load picks the store name from Engine.playMode, reads the "stat"
 * record when no data is given, and hands the bytes to the subclass's parseRecord. readStats and
 * saveStats each open the store and close it again.
 */
package unnamed;

public abstract class StatsStorage {
   private static String statKey = "";
   public static DataStore store = null;
   public static int[] values;

   public final void load(Engine game, byte[] data) {
      String key;
      // Modes other than 1, 2 and 4 keep the name chosen by an earlier call.
      switch(Engine.playMode) {
      case 1:
         key = "stat_s";
         statKey = key;
         break;
      case 2:
         key = "stat_hs";
         statKey = key;
         break;
      case 4:
         key = "stat_bt";
         statKey = key;
         break;
      default:
         break;
      }

      if(data == null) {
         data = this.readStats();
      }

      this.parseRecord(data);
   }

   public final byte[] readStats() {
      // The shared static store is replaced on each call.
      store = DataStoreFactory.openDataStore(statKey, 1, this.getStoreVersion());
      // For status 0 or 2, the subclass's importOldStats runs before the record is read.
      if(store.status == 0 || store.status == 2) {
         this.importOldStats();
      }

      byte[] data = store.get("stat", null);
      store.close();
      return data;
   }

   public final void saveStats(byte[] data) {
      store = DataStoreFactory.openDataStore(statKey, 1, this.getStoreVersion());
      store.put("stat", data);
      store.close();
   }

   public abstract void importOldStats();

   public abstract String getStoreVersion();

   public abstract String[] getRecordNames();

   public abstract void parseRecord(byte[] data);

   public abstract void resetRecord();

   public abstract void recordResult(byte[] data);
}
