package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Named records kept in one RMS record store. Record 1 holds the version string, the record count
 * and every name with its bytes. The records are read when the store opens and written back on
 * commit and close.
 */
public final class DataStore {
  /**
   * 0 the store was created, 1 it was opened, 2 its version differed and it was emptied.
   */
  public int status;
  private final String name;
  private final String version;
  private Hashtable records = new Hashtable();
  private boolean changed = false;

  public DataStore(String name, String version) {
    this.name = name;
    this.version = version;
    status = 0;
    try {
      RecordStore rs = RecordStore.openRecordStore(name, true);
      if (rs.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        if (in.readUTF().equals(version)) {
          status = 1;
          for (int i = in.readInt(); i > 0; i--) {
            String key = in.readUTF();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            records.put(key, value);
          }
        } else {
          status = 2;
          changed = true;
        }
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      LogDialog.addMessage("DataStore(" + name + "): " + e.toString());
    }
  }

  public void put(String key, byte[] value) {
    if (value == null) {
      records.remove(key);
    } else {
      records.put(key, value);
    }
    changed = true;
  }

  /**
   * Returns the record, or dflt when there is none.
   */
  public byte[] get(String key, byte[] dflt) {
    byte[] value = (byte[]) records.get(key);
    return value == null ? dflt : value;
  }

  public int size() {
    return records.size();
  }

  public void commit() {
    if (!changed) {
      return;
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF(version);
      out.writeInt(records.size());
      for (Enumeration e = records.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        byte[] value = (byte[]) records.get(key);
        out.writeUTF(key);
        out.writeInt(value.length);
        out.write(value);
      }
      byte[] data = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(name, true);
      if (rs.getNumRecords() > 0) {
        rs.setRecord(1, data, 0, data.length);
      } else {
        rs.addRecord(data, 0, data.length);
      }
      rs.closeRecordStore();
      changed = false;
    } catch (Exception e) {
      LogDialog.addMessage("DataStore.commit(" + name + "): " + e.toString());
    }
  }

  public void close() {
    commit();
  }
}
