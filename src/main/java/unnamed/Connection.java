package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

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
   * The UUID of the game's Bluetooth service: a hosting phone offers it, a joining one searches for it.
   */
  static final String SERVICE = "D12259F6B1D248B193550FD943943EC1";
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
    ((ServerConnection) this).sendQuery("list/" + GameList.listType + "/" + GameList.gameType);
  }

  /**
   * Invites the named player to this player's table.
   */
  public final void requestGame(String name) {
    sendNamedInt(name, 824);
  }

  public final void requestStatistics() {
    ((ServerConnection) this).sendQuery("stat");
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
      ((ServerConnection) this).sendNamedData(bytes.toByteArray(), id, invited);
    } catch (Exception e) {
      LogDialog.addMessage("createGame: " + e.toString());
    }
  }

  /**
   * Looks for a Bluetooth game to join: the device list shows each server the search found.
   */
  public final void connect(String name, int port, byte[] data) {
    closeNotifier();
    new Thread() {
      public final void run() {
        java.util.Vector names = new java.util.Vector();
        java.util.Vector urls = new java.util.Vector();
        // The search goes on while the wait screen is up; its timeout reports that nobody was
        // found.
        while (names.size() == 0 && HostCanvas.current == callbacks.waitScreen) {
          try {
            new Search(names, urls);
            if (names.size() == 0) {
              Thread.sleep(1000);
            }
          } catch (Exception e) {
            LogDialog.addMessage("connect: " + e.toString());
            return;
          }
        }
        if (names.size() > 0) {
          HostCanvas.setCurrent(new ConnectionListForm(callbacks, names, urls));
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
        // A game nobody joined yet gives way to this one.
        closeNotifier();
        try {
          StreamConnectionNotifier own = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERVICE + ";name=" + userName);
          notifier = own;
          StreamConnection stream = own.acceptAndOpen();
          // One game for each service: the phone is found no more, and can offer another game.
          own.close();
          open(stream);
        } catch (Exception e) {
          LogDialog.addMessage("startServer: " + e.toString());
        }
      }
    }.start();
  }

  /**
   * Ends the offer of a game that nobody joined yet: the phone is no longer found.
   */
  private static void closeNotifier() {
    try {
      if (notifier != null) {
        notifier.close();
      }
    } catch (Exception e) {
    }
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

  /**
   * One device inquiry, then a search for the game's service on each device found: names gets the
   * name of each device that offers it, urls the Vector of its connection URLs.
   */
  static final class Search implements DiscoveryListener {
    private final java.util.Vector devices = new java.util.Vector();
    private java.util.Vector found = new java.util.Vector();
    private boolean done;

    Search(java.util.Vector names, java.util.Vector urls) throws Exception {
      DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
      if (agent.startInquiry(DiscoveryAgent.GIAC, this)) {
        waitDone();
      }
      for (int i = 0; i < devices.size(); i++) {
        RemoteDevice device = (RemoteDevice) devices.elementAt(i);
        agent.searchServices(null, new UUID[] {new UUID(SERVICE, false)}, device, this);
        waitDone();
        if (found.size() > 0) {
          names.addElement(device.getFriendlyName(false));
          urls.addElement(found);
          found = new java.util.Vector();
        }
      }
    }

    private synchronized void waitDone() throws InterruptedException {
      while (!done) {
        wait();
      }
      done = false;
    }

    private synchronized void setDone() {
      done = true;
      notifyAll();
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass type) {
      devices.addElement(device);
    }

    public void inquiryCompleted(int type) {
      setDone();
    }

    public void servicesDiscovered(int transactionId, ServiceRecord[] records) {
      for (int i = 0; i < records.length; i++) {
        found.addElement(records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
      }
    }

    public void serviceSearchCompleted(int transactionId, int type) {
      setDone();
    }
  }
}
