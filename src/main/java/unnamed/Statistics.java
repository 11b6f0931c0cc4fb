/*
 * Keeps game statistics in the inherited values array: games played, wins, losses and points, plus
 * a fifth total stored as a long in play mode 3. parseRecord decodes a stored record, recordResult
 * counts one finished game and saves, resetRecord zeroes the values and saves, and getRecordNames
 * formats each value as a localized "label|value" row. save writes the same layout that
 * parseRecord reads, so the two have to change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class Statistics extends StatsStorage implements GameConstants {
   public final void parseRecord(byte[] record) {
      // The array is rebuilt on every call, sized 5 for play mode 3 and 4 otherwise.
      values = new int[Engine.playMode == 3 ? 5 : 4];
      if (record != null && record.length > 0) {
         ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
         DataInputStream input = new DataInputStream(byteInput);

         try {
            int i;
            for(i = 0; i <= 3; ++i) {
               // A short record ends in an IOException that is ignored, and the unread values stay
               // 0.
               values[i] = input.readInt();
            }

            if (Engine.playMode == 3) {
               // The total is stored as a long, but only its low 32 bits are kept.
               values[4] = (int)input.readLong();
            }

            input.close();
            byteInput.close();
         } catch (IOException e) {
         }

      }
   }

   public final void resetRecord() {
      // Zeroes indexes 0 to 3, plus index 4 in play mode 3, in the array parseRecord sized.
      int last = 3;
      if (Engine.playMode == 3) {
         last = 4;
      }

      for(int i = 0; i <= last; ++i) {
         values[i] = 0;
      }

      this.save();
   }

   public final String[] getRecordNames() {
      String[] names;
      (names = new String[Engine.playMode == 3 ? 5 : 4])[0] = Localization.getString("s_g_amount") + "|" + values[0];
      names[1] = Localization.getString("s_win") + "|" + values[1];
      names[2] = Localization.getString("s_loose") + "|" + values[2];
      if (Engine.playMode == 3) {
         // In mode 3 index 3 is labelled as a rating and index 4 as the total; in other modes
         // index 3 is the points.
         names[3] = Localization.getString("s_rating") + "|" + values[3];
         names[4] = Localization.getString("jm_total") + "|" + values[4];
         return names;
      } else {
         names[3] = Localization.getString("s_points") + "|" + values[3];
         return names;
      }
   }

   private void save() {
      byte[] record = null;
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteOutput);

      try {
         for(int i = 0; i <= 3; ++i) {
            output.writeInt(values[i]);
         }

         if (Engine.playMode == 3) {
            output.writeLong(values[4]);
         }

         record = byteOutput.toByteArray();
         output.close();
         byteOutput.close();
      } catch (IOException e) {
      }

      // If writing failed, record is still null and that null is passed on.
      this.saveStats(record);
   }

   public final void recordResult(byte[] result) {
      values[0]++;
      // Difficulty 0 scores 1 point per win and any other difficulty scores 2. For example, a win
      // at difficulty 1 adds 1 game, 1 win and 2 points.
      int points = BattleshipGame.difficulty == 0 ? 1 : 2;
      // Code 13 counts a loss and 14 a win; any other code counts only the game.
      switch(result[0]) {
      case 13:
         values[2]++;
         break;
      case 14:
         values[1]++;
         values[3] += points;
      }

      this.save();
   }

   public final String getStoreVersion() {
      return "1.3.0";
   }

   // Imports statistics from the old record store and deletes it.
   public final void importOldStats() {
      // Only play mode 1 imports, taking record 3 of the old store; a missing store or record
      // throws and is ignored, and the store is then not deleted.
      if (Engine.playMode == 1) {
         try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("ab2_stat_s.db", false)).getNumRecords() > 0) {
               // Record 3 of the old store is copied under the key "stat". An empty store copies
               // nothing but is still deleted.
               StatsStorage.store.put("stat", store.getRecord(3));
            }

            store.closeRecordStore();
            RecordStore.deleteRecordStore("ab2_stat_s.db");
            LogDialog.addMessage("Statistics has been imported...");
         } catch (Exception e) {
         }

      }
   }
}
