package unnamed;

/**
 * A chunk session straight to the other phone of a Bluetooth game, on either side. Packets go out
 * through a sender thread that wakeWriter wakes.
 */
public final class ClientSession extends ChunkConnection {
  public ClientSession(Engine callbacks) {
    super(callbacks, 0);
  }

  /**
   * Starts the reader and the sender on the open streams.
   */
  public final void start() {
    state = 2;
    new Thread(this).start();
    sender = new Thread() {
      public final void run() {
        try {
          while (state == 2) {
            synchronized (this) {
              wait(200L);
            }
            if (outbox.length > 0) {
              outbox.flushTo(output);
              output.flush();
            }
          }
        } catch (Exception e) {
          LogDialog.addMessage("ClientSession: " + e.toString());
        }
      }
    };
    sender.start();
  }

  /**
   * The streams are opened by Connection before start, so there is nothing to open here.
   */
  public final void connect(String url) {
  }

  /**
   * Ends the session: the reader and the sender stop, the streams close.
   */
  public final void close() {
    state = 1;
    try {
      input.close();
      output.close();
      connection.close();
    } catch (Exception e) {
    }
    if (Connection.session == this) {
      Connection.session = null;
    }
  }

  /**
   * Tables, ratings and counts are kept by the game server; a session between two phones has none.
   */
  public final void sendNamedData(byte[] data, String name, String[] values) {
  }

  public final void sendNamedBytes(String name, int rating, byte[] stats) {
  }

  public final void sendNamedLong(String name, long games) {
  }
}
