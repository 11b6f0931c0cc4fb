/*
 * Keeps ship layouts in numbered slots of the "coll" data store and moves them between those slots
 * and the player's board. serializeCollocation builds a buffer from a version string, a name and
 * the length-prefixed bytes of BattleshipGame.userField. saveToSlot stores such a buffer, and
 * loadFromSlot, slotExists and loadSlotName read it back by index. loadCollocation parses the same
 * layout and checks the field bytes with validateCollocation before loading them into the user
 * field. Each store access opens and closes the store within one call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class CollocationStorage implements GameConstants {
  /**
   * Slot that saveToSlot writes and that loadCollocation names in its log message; saveToSlot
   * takes no index of its own, so set this first.
   */
  public static int slotIndex;

  public CollocationStorage() {
  }

  /**
   * Replaces whatever the slot held, under key "s" plus slotIndex: slot 2 is stored as "s2".
   */
  public static void saveToSlot(byte[] buf) {

    new StringBuffer().append("save data: ").append(slotIndex).toString();
    DataStore dataStore = DataStoreFactory.openDataStore("coll", 1, "1.3.0");
    dataStore.put((new StringBuffer()).append("s").append(slotIndex)
                                  .toString(), buf);
    dataStore.close();
  }

  /**
   * Returns what get gives back with a null default, so a slot that was never saved yields null.
   */
  public static byte[] loadFromSlot(int index) {
    DataStore dataStore = DataStoreFactory.openDataStore("coll", 1, "1.3.0");
    byte[] slotBuffer = dataStore.get(new StringBuffer().append("s").append(index)
                                                 .toString(), null);
    dataStore.close();
    return slotBuffer;
  }

  public static boolean slotExists(int index) {
    DataStore dataStore = DataStoreFactory.openDataStore("coll", 1, "1.3.0");
    byte[] slotBuffer = dataStore.get((new StringBuffer()).append("s").append(index).toString(), null);
    dataStore.close();

    // A slot exists when get gives back a non-null buffer.
    if (slotBuffer != null) {
      return true;
    }

    return false;
  }

  public static boolean hasAnySave() {
    DataStore dataStore = DataStoreFactory.openDataStore("coll", 1, "1.3.0");
    int count = dataStore.size();
    dataStore.close();
    return count > 0;
  }

  /**
   * Passes over the leading version string and returns the name written second by
   * serializeCollocation; a read failure gives "".
   */
  public static String loadSlotName(int index) {
    byte[] buf = loadFromSlot(index);
    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
    DataInputStream dais = new DataInputStream(bais);

    try {
      Utils.readString(dais);
      return Utils.readString(dais);
    } catch (IOException e) {
      return "";
    }
  }

  /**
   * Buffer layout: "1.3.0", collocationName, an int count n, then the n bytes of the user field.
   * Any exception is logged and null is returned.
   */
  public static byte[] serializeCollocation(String collocationName) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = null;
    try {
      dos = new DataOutputStream(baos);

      Utils.writeString(dos, "1.3.0");
      Utils.writeString(dos, collocationName);

      byte[] fieldData = BattleshipGame.userField.toBytes();
      dos.writeInt(fieldData.length);
      dos.write(fieldData, 0, fieldData.length);

      byte[] buf = baos.toByteArray();
      dos.close();
      baos.close();
      return buf;
    } catch (Exception e) {
      LogDialog.addMessage("saveGame(): Error saving collocation!");
    }
    return null;
  }

  /**
   * Fails unless exactly 20 bytes from offset on have a nonzero value in bits 1 to 3 ((b & 14) >>
   * 1). For gameType 0 it also rebuilds the board and fails when two ships touch, diagonals
   * included. Other types get only the count check.
   */
  private static boolean validateCollocation(byte data[], int offset, int gameType) {
    int count = 0;

    for (int i = offset; i < data.length; i++) {
      if (((data[i] & 14) >> 1) != 0) {
        count++;
      }
    }

    if (count != 20) {
      return false;
    }

    if (gameType == 0) {
      // The board is read from index 1 of data, whatever offset is.
      ShipBoard eb;
      (eb = new ShipBoard("", (BattleshipGame) Engine.instance)).fromBytes(data, 1, false);

      Integer coord;
      Vector testCoordinates = new Vector();

      for (int i = 0; i < 10; i++)
        for (int j = 0; j < 10; j++) {
          testCoordinates.addElement(new Integer(i * 10 + j));
        }

      while (testCoordinates.size() > 0) {
        // Element 0 is always the smallest untested cell, so cells are met row by row, left to
        // right. The first cell of a ship to be met is its left or top end, and the box below
        // grows right or down from it.
        coord = (Integer)testCoordinates.elementAt(0);
        int x1 = coord.intValue() % 10;
        int y1 = coord.intValue() / 10;
        int shipLength = eb.getLength(x1, y1);

        if (shipLength == 0) {
          testCoordinates.removeElement(new Integer(y1 * 10 + x1));
        } else {
          int minY;
          int maxY;
          int minX;
          int maxX;

          if (shipLength == 1 || eb.isHorizontal(x1, y1)) {
            minX = x1 - 1 < 0 ? 0 : x1 - 1;
            // One-cell margin around the ship, clamped to 0..9. Example: a horizontal length-3
            // ship at x=2, y=4 gives x 1..5 and y 3..5, and removes cells 42, 43 and 44.
            maxX = x1 + shipLength >= 10 ? 9 : x1 + shipLength;
            minY = y1 - 1 < 0 ? 0 : y1 - 1;
            maxY = y1 + 1 >= 10 ? 9 : y1 + 1;

            for (int t = x1; t < x1 + shipLength; t++) {
              testCoordinates.removeElement(new Integer(y1 * 10 + t));
            }
          } else {
            minX = x1 - 1 < 0 ? 0 : x1 - 1;
            maxX = x1 + 1 >= 10 ? 9 : x1 + 1;
            minY = y1 - 1 < 0 ? 0 : y1 - 1;
            maxY = y1 + shipLength >= 10 ? 9 : y1 + shipLength;

            for (int t = y1; t < y1 + shipLength; t++) {
              testCoordinates.removeElement(new Integer(t * 10 + x1));
            }
          }

          // removeElement is true only for a margin cell that no earlier scan took, so each cell
          // is checked once. A ship in such a cell means two ships touch. A side is skipped when
          // clamping put the margin on the ship's own row or column.
          if (minY != y1) {
            for (int sx = minX; sx <= maxX; sx++) {
              if (testCoordinates.removeElement(new Integer(minY * 10 + sx)) &&
                eb.getLength(sx, minY) != 0) {
                return false;
              }
            }
          }

          if (maxY != y1) {
            for (int sx = minX; sx <= maxX; sx++) {
              if (testCoordinates.removeElement(new Integer(maxY * 10 + sx)) &&
                eb.getLength(sx, maxY) != 0) {
                return false;
              }
            }
          }

          if (minX != x1) {
            for (int sy = minY; sy <= maxY; sy++) {
              if (testCoordinates.removeElement(new Integer(sy * 10 + minX)) &&
                eb.getLength(minX, sy) != 0) {
                return false;
              }
            }
          }

          if (maxX != x1) {
            for (int sy = minY; sy <= maxY; sy++) {
              if (testCoordinates.removeElement(new Integer(sy * 10 + maxX)) &&
                eb.getLength(maxX, sy) != 0) {
                return false;
              }
            }
          }
        }
      }
    }

    return true;
  }

  public static boolean loadCollocation(byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dais = new DataInputStream(bais);

    try {
      Utils.readString(dais);
      // Passes over the name by reading an int and skipping that many bytes.
      dais.skipBytes(dais.readInt());

      int length = dais.readInt();
      byte[] fieldData = new byte[length];
      dais.readFully(fieldData, 0, length);

      if (!validateCollocation(fieldData, 1, BattleshipGame.gameType)) {
        LogDialog.addMessage("Invalid collocation in slot " + slotIndex + " - skip loading");
        return false;
      }

      BattleshipGame.userField.fromBytes(fieldData, 1, false);
      // State 11 means a ship has been lifted for placement (see GameScreen.onFire). Loading drops
      // it and returns to state 10.
      if (Engine.instance.userState == 11) {
        Engine.instance.userState = 10;
        BattleshipGame.userField.pending = null;
      }

      dais.close();
    } catch (IOException e) {
      LogDialog.addMessage("loadCollocation(): Can't read data from IS!");
      return false;
    } catch (Exception e) {
      LogDialog.addMessage((new StringBuffer()).append("loadCollocation(): ").append(e.toString()).toString());
      return false;
    }

    return true;
  }
}
