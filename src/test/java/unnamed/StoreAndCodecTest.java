/*
 * Two checks. DataStore status is 0 on a fresh open, 1 on reopening with the same version, and 2
 * with another version, which also drops the records. Messages of each value type, written back to
 * back, read back one by one until the reader returns null at the end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class StoreAndCodecTest {
  @Test
  public void recordsSurviveReopeningAndAnotherVersionEmptiesTheStore() throws Exception {
    Phone.start();
    DataStore store = DataStoreFactory.openDataStore("t", 1, "1");
    // Status 0 means the store was new.
    assertEquals(0, store.status);
    store.put("a", new byte[] {1, 2});
    store.close();
    store = DataStoreFactory.openDataStore("t", 1, "1");
    assertEquals(1, store.status);
    assertArrayEquals(new byte[] {1, 2}, store.get("a", null));
    assertEquals(1, store.size());
    // Version "2" instead of "1" gives status 2 and an empty store.
    store = DataStoreFactory.openDataStore("t", 1, "2");
    assertEquals(2, store.status);
    assertNull(store.get("a", null));
  }

  @Test
  public void theReaderReadsWhatMessagesEncode() throws Exception {
    // One message for each value type: int, String, long, byte array, boolean, byte and short.
    Message[] sent = {new Message(4, 300), new Message(8, "AB"), new Message(303, 5L), new Message(802, new byte[] {1, 2}),
        new Message(46, true), new Message(7, (byte) -3), new Message(9, (short) -2)};
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < sent.length; i++) {
      out.write(sent[i].encode());
    }
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    for (int i = 0; i < sent.length; i++) {
      // The encodings are written with no separators, so every field, type, length and value must
      // come back whole for the next read to start in the right place.
      Message m = ChunkReader.readMessage(in);
      assertEquals(sent[i].code, m.code);
      assertEquals(sent[i].type, m.type);
      assertEquals(sent[i].len, m.len);
      // Byte arrays are compared by content; the other values are compared with equals.
      if (m.value instanceof byte[]) {
        assertArrayEquals((byte[]) sent[i].value, (byte[]) m.value);
      } else {
        assertEquals(sent[i].value, m.value);
      }
    }
    // A clean end of the stream gives null.
    assertNull(ChunkReader.readMessage(in));
    // A stream cut inside a message ends like the stream itself; a wrong length is an error.
    assertNull(ChunkReader.readMessage(new ByteArrayInputStream(new byte[] {4, 0, 4})));
    try {
      // The same first bytes followed by four more make readMessage throw IOException instead of
      // returning null.
      ChunkReader.readMessage(new ByteArrayInputStream(new byte[] {4, 0, 4, 9, 0, 0, 0}));
      fail();
    } catch (IOException e) {
    }
  }
}
