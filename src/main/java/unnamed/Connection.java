package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The engine's connection: the server session it extends, the Bluetooth session beside it, and
 * the way game packets go to the other player.
 */
public abstract class Connection extends ChunkConnection {
  /**
   * 1 for the player who made the table or game, 2 for the one who joined.
   */
  public static int role;
  /**
   * The kind of online game: 0 without rating, 1 rated, 2 for JM.
   */
  public static int mode;
  public static String loginPw;
  /**
   * The Bluetooth session to the other phone, when there is one.
   */
  public static ChunkConnection session = null;
  private static StreamConnectionNotifier notifier = null;
  /**
   * What the hosting phone sends first to the phone that joins: {17, type} or {12, save}.
   */
  public static byte[] firstPacket = null;

  public Connection(Engine engine, int id) {
    super(engine, id);
  }

  /**
   * A game packet to the other player: answered on this phone in a single game, through the
   * server in mode 3 and through the Bluetooth session in mode 4.
   */
  public static void send(byte[] packet) {
    switch (Engine.playMode) {
      case 1:
        Engine.instance.handleMessage(packet);
        break;
      case 3:
        Engine.instance.connection.sendData(packet);
        break;
      case 4:
        if (session != null) {
          session.sendData(packet);
        }
        break;
    }
  }

  /**
   * Asks the server for the tables of the chosen kind; the answer is the game list.
   */
  public final void requestGame() {
    mode = GameList.gameType;
    ((ServerConnection) this).sendRemove("list/" + GameList.listType + "/" + GameList.gameType);
  }

  /**
   * Invites the named player to this player's table.
   */
  public final void requestGame(String name) {
    sendNamedInt(name, 824);
  }

  public final void requestStatistics() {
    ((ServerConnection) this).sendRemove("stat");
  }

  /**
   * Asks the server for this player's JM total.
   */
  public final void refresh() {
    sendInt(0);
  }

  public final void addJm(int amount) {
    sendInt(amount);
  }

  /**
   * Makes a table: the game data is the game kind, stake, party time and buy-in, with the game type
   * last (handleRemoteGameType reads it there); the list holds the invited players.
   */
  public final void createGame(String id, int type, String[] invited) {
    role = 1;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(mode);
      out.writeInt(Engine.stake);
      out.writeInt(Engine.timeLimit);
      out.writeInt(callbacks.getPlayer().buyIn);
      out.writeByte(type);
      ((ServerConnection) this).onData(bytes.toByteArray(), id, invited);
    } catch (Exception e) {
      LogDialog.addMessage("createGame: " + e.toString());
    }
  }

  /**
   * Looks for a Bluetooth game to join: the device list shows each server the search found.
   */
  public final void connect(String name, int port, byte[] data) {
    new Thread() {
      public final void run() {
        java.util.Vector names = new java.util.Vector();
        java.util.Vector urls = new java.util.Vector();
        // The inquiry goes on while the wait screen is up; its timeout reports that nobody was
        // found.
        String found = "";
        while (found.length() == 0 && Display2.current == callbacks.waitScreen) {
          try {
            DataInputStream in = Connector.openDataInputStream("btspp://inquiry");
            found = in.readUTF();
            in.close();
            if (found.length() == 0) {
              Thread.sleep(1000);
            }
          } catch (Exception e) {
            LogDialog.addMessage("connect: " + e.toString());
            return;
          }
        }
        int start = 0;
        while (found != null && start < found.length()) {
          int end = found.indexOf(';', start);
          String peer = found.substring(start, end < 0 ? found.length() : end);
          int at = peer.indexOf('=');
          names.addElement(peer.substring(0, at));
          java.util.Vector list = new java.util.Vector();
          list.addElement(peer.substring(at + 1));
          urls.addElement(list);
          start = end < 0 ? found.length() : end + 1;
        }
        if (names.size() > 0) {
          Display2.setCurrent(new ConnectionListForm(callbacks, names, urls));
        }
      }
    }.start();
  }

  /**
   * Opens a Bluetooth game for another phone; the first packet goes out once it has joined.
   */
  public final void startServer(final byte[] first, Object service, Object name) {
    firstPacket = first;
    new Thread() {
      public final void run() {
        try {
          if (notifier == null) {
            notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + Settings.get("bt_port", "6010") + ";name=" + userName);
          }
          open(notifier.acceptAndOpen());
        } catch (Exception e) {
          LogDialog.addMessage("startServer: " + e.toString());
        }
      }
    }.start();
  }

  /**
   * Joins the Bluetooth game at the url; throws when it cannot be reached.
   */
  public final void connectTo(String url) throws Exception {
    open((StreamConnection) Connector.open(url, Connector.READ_WRITE));
    session.sendConnect();
  }

  private void open(StreamConnection stream) throws Exception {
    ClientSession s = new ClientSession(callbacks);
    s.connection = stream;
    s.openStreams();
    session = s;
    s.start();
  }
}
