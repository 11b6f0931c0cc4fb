package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one Message in the layout Message.encode writes: code (2 bytes), type (1 byte) and length
 * (4 bytes), all low byte first, then the payload.
 */
public final class ChunkReader {
  private ChunkReader() {
  }

  /**
   * Returns null at the end of the stream, before a message starts or inside one.
   */
  public static Message readMessage(InputStream input) throws IOException {
    int b0 = input.read();
    if (b0 < 0) {
      return null;
    }
    DataInputStream in = new DataInputStream(input);
    byte[] head = new byte[6];
    byte[] payload;
    try {
      in.readFully(head);
      int len = (int) little(head, 2, 4);
      int type = head[1];
      if (!Message.isValidLength(type, len)) {
        throw new IOException("bad chunk: type " + type + ", length " + len);
      }
      payload = new byte[len];
      in.readFully(payload);
    } catch (java.io.EOFException e) {
      return null;
    }
    int code = b0 | (head[0] & 255) << 8;
    switch (head[1]) {
      case 1:
        return new Message(code, payload[0] != 0);
      case 2:
        return new Message(code, payload[0]);
      case 3:
        return new Message(code, (short) little(payload, 0, 2));
      case 4:
        return new Message(code, (int) little(payload, 0, 4));
      case 5:
        return new Message(code, little(payload, 0, 8));
      case 6:
        return new Message(code, Utils.fromUtf8Bytes(payload));
      default:
        return new Message(code, payload);
    }
  }

  private static long little(byte[] b, int offset, int count) {
    long value = 0;
    for (int i = count - 1; i >= 0; i--) {
      value = value << 8 | (b[offset + i] & 255);
    }
    return value;
  }
}
