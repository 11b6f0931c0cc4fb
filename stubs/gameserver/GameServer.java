package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game's online server, which is not part of this project. Plain Java SE, bound to
 * loopback only, on the port given as the first argument. It speaks the chunk protocol of
 * Message / ChunkReader / ChunkConnection / ServerConnection (7-byte little-endian header, then the
 * payload; a command is an int chunk with code 4 followed by its fields) and answers only what the
 * client sends and reads: accounts (kept in memory), tables and their pairing, the shots judged
 * against the fields the players sent, the party time of the table, adjourned games resumed,
 * results with rating and JM, mail kept for absent players, chat, ping, statistics and bug reports.
 * Start: {@code java -cp target/classes gameserver.GameServer
 * 7010 [--latest CODE] [--required CODE] [--url URL]}.
 */
public final class GameServer implements Runnable {
  /** Version codes: a client below required is told to update (39), below latest it is offered one (38). */
  public String latest = "";
  public String required = "";
  public String updateUrl = "http://127.0.0.1/update.jad";
  public final List<String> bugReports = new ArrayList<String>();

  private final ServerSocket socket;
  private final Map<String, Account> accounts = new HashMap<String, Account>();
  private final Map<String, Client> online = new HashMap<String, Client>();
  private final Map<String, List<Object[]>> mail = new HashMap<String, List<Object[]>>();
  private final List<Table> tables = new ArrayList<Table>();
  private final List<Game> adjourned = new ArrayList<Game>();
  private int nextId = 1;

  static final class Account {
    String pw;
    int games, wins, losses, rating = 1000, jm = 1000;
  }

  static final class Table {
    int id, mode, stake, buyIn, timeLimit;
    byte[] data;
    Client creator;
    String invited, joiner;
    boolean rematch;
    Game resumed;
  }

  static final class Game {
    Table table;
    Client[] side = new Client[2];
    String[] names = new String[2];
    int[][] field = new int[2][];
    boolean[][] shot = new boolean[2][100];
    int[] hits = new int[2];
    int turn = -1;
    boolean over;
    /** Party time left per side and when the side to move was last charged. */
    long[] left = new long[2];
    long since;
    /** The save the adjourning side stored (20) and that side. */
    byte[] save;
    int saver;
  }

  public GameServer(int port) throws IOException {
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread clock = new Thread("party-clock") {
      public void run() {
        while (!socket.isClosed()) {
          clock();
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    clock.setDaemon(true);
    clock.start();
  }

  public int port() {
    return socket.getLocalPort();
  }

  public static void main(String[] args) throws Exception {
    GameServer server = new GameServer(Integer.parseInt(args[0]));
    for (int i = 1; i + 1 < args.length; i += 2) {
      if (args[i].equals("--latest")) server.latest = args[i + 1];
      if (args[i].equals("--required")) server.required = args[i + 1];
      if (args[i].equals("--url")) server.updateUrl = args[i + 1];
    }
    System.out.println("game server stand-in on 127.0.0.1:" + server.port());
    server.run();
  }

  /** Starts accepting on a daemon thread (for tests). */
  public GameServer start() {
    Thread t = new Thread(this, "game-server");
    t.setDaemon(true);
    t.start();
    return this;
  }

  public void run() {
    while (!socket.isClosed()) {
      try {
        final Client c = new Client(socket.accept());
        Thread t = new Thread(c, "game-client");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  public void close() throws IOException {
    socket.close();
  }

  /** Cuts the connection of the named player, as a lost network would. */
  public synchronized void drop(String name) {
    Client c = online.get(name.toUpperCase());
    if (c != null) c.close();
  }

  /** The cells the named player sent for the running game, or null. */
  public synchronized int[] field(String name) {
    Client c = online.get(name.toUpperCase());
    if (c == null || c.game == null) return null;
    return c.game.field[c.game.side[0] == c ? 0 : 1];
  }

  // ---- the wire

  /** One chunk: code, type and value, as Message.encode writes and ChunkReader reads it. */
  static Object[] read(InputStream in) throws IOException {
    int b0 = in.read();
    if (b0 < 0) return null;
    DataInputStream d = new DataInputStream(in);
    byte[] h = new byte[6];
    d.readFully(h);
    int code = b0 | (h[0] & 255) << 8;
    int type = h[1];
    int len = (int) little(h, 2, 4);
    if (len < 0 || len > 524288) throw new IOException("bad chunk length " + len);
    byte[] p = new byte[len];
    d.readFully(p);
    Object v;
    switch (type) {
      case 1: v = p[0] != 0; break;
      case 2: v = p[0]; break;
      case 3: v = (short) little(p, 0, 2); break;
      case 4: v = (int) little(p, 0, 4); break;
      case 5: v = little(p, 0, 8); break;
      case 6: v = new DataInputStream(new java.io.ByteArrayInputStream(p)).readUTF(); break;
      default: v = p;
    }
    return new Object[] {code, v};
  }

  static long little(byte[] b, int off, int n) {
    long v = 0;
    for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[off + i] & 255);
    return v;
  }

  static void write(ByteArrayOutputStream out, int code, Object v) throws IOException {
    byte[] p;
    int type;
    if (v instanceof Integer) {
      type = 4;
      p = le(((Integer) v).longValue(), 4);
    } else if (v instanceof Long) {
      type = 5;
      p = le((Long) v, 8);
    } else if (v instanceof Boolean) {
      type = 1;
      p = new byte[] {(byte) ((Boolean) v ? 1 : 0)};
    } else if (v instanceof String) {
      type = 6;
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      new DataOutputStream(b).writeUTF((String) v);
      p = b.toByteArray();
    } else {
      type = 7;
      p = (byte[]) v;
    }
    out.write(code & 255);
    out.write(code >> 8 & 255);
    out.write(type);
    out.write(le(p.length, 4));
    out.write(p);
  }

  static byte[] le(long v, int n) {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) b[i] = (byte) (v >> 8 * i);
    return b;
  }

  /** Fields each client command carries after [4:cmd]; -1 marks the ones with a count. */
  static int fieldCount(int cmd) {
    switch (cmd) {
      case 13: case 370: case 825: case 815: return 0;
      case 45: case 40: case 818: case 15: case 369: case 18: case 811: case 900: case 8: return 1;
      case 821: case 836: case 837: case 838: return 2;
      case 300: case 20: case 828: return 3;
      case 44: return 5;
      default: return -1;
    }
  }

  final class Client implements Runnable {
    final Socket s;
    final InputStream in;
    final OutputStream out;
    String name;
    Game game;
    String lastOpponent;
    List<Object> lastList = new ArrayList<Object>();

    Client(Socket s) throws IOException {
      this.s = s;
      in = s.getInputStream();
      out = s.getOutputStream();
    }

    /** Sends one command and its fields in one write; the field code is the command number. */
    synchronized void send(int cmd, Object... values) {
      try {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, 4, cmd);
        for (Object v : values) write(b, cmd, v);
        out.write(b.toByteArray());
        out.flush();
      } catch (IOException e) {
        close();
      }
    }

    void close() {
      try {
        s.close();
      } catch (IOException e) {
      }
    }

    Object field() throws IOException {
      Object[] m = read(in);
      if (m == null) throw new EOFException();
      return m[1];
    }

    public void run() {
      try {
        boolean loginNext = false;
        Object[] m;
        while ((m = read(in)) != null) {
          int code = (Integer) m[0];
          if (code == 2) {
            loginNext = true;
          } else if (code == 4 && m[1] instanceof Integer) {
            int cmd = (Integer) m[1];
            if (loginNext) {
              loginNext = false;
              String user = (String) field(), pw = (String) field();
              field();
              String profile = (String) field();
              field();
              login(this, cmd, user, pw, profile);
            } else if (cmd == 804) {
              field();
              field();
              byte[] data = (byte[]) field();
              String[] invited = new String[(Integer) field()];
              for (int i = 0; i < invited.length; i++) invited[i] = (String) field();
              handle(this, cmd, new Object[] {data, invited});
            } else if (cmd == 42) {
              int n = (Integer) field();
              for (int i = 0; i < n; i++) field();
            } else if (cmd == 806) {
              field();
              field();
              int kind = (Integer) field();
              field();
              if (kind == 827) field();
            } else if (fieldCount(cmd) >= 0) {
              Object[] f = new Object[fieldCount(cmd)];
              for (int i = 0; i < f.length; i++) f[i] = field();
              handle(this, cmd, f);
            }
          }
        }
      } catch (IOException e) {
        // the connection ended
      } finally {
        gone(this);
        close();
      }
    }
  }

  // ---- the logic

  synchronized void login(Client c, int flags, String user, String pw, String profile) {
    String name = user.toUpperCase();
    Account a = accounts.get(name);
    if (flags == 2) {
      if (!name.matches("[A-Z0-9-]+")) {
        // A name that the client's own check would refuse as an opponent (Utils.isAlphanumeric).
        c.send(46, false);
        return;
      }
      if (a != null) {
        c.send(401, 3, "name taken: " + name);
        return;
      }
      a = new Account();
      a.pw = pw;
      accounts.put(name, a);
    } else if (a == null) {
      c.send(401, 2, "unknown player " + name + ": register");
      return;
    } else if (!a.pw.equals(pw)) {
      c.send(401, 1, "wrong password");
      return;
    }
    Client old = online.get(name);
    if (old != null && old != c) old.close();
    c.name = name;
    online.put(name, c);
    long sid = System.nanoTime() | 1;
    if (profile.compareTo(required) < 0) {
      c.send(14, sid, 39, updateUrl);
    } else if (profile.compareTo(latest) < 0) {
      c.send(14, sid, 38, updateUrl);
    } else {
      c.send(14, sid, 37);
    }
    c.send(901, a.jm, name);
    List<Object[]> box = mail.remove(name);
    if (box != null) {
      for (Object[] letter : box) c.send(300, letter[0], letter[1], letter[2]);
    }
    for (Table t : tables) {
      if (name.equals(t.invited)) c.send(16, t.creator.name);
    }
  }

  synchronized void handle(Client c, int cmd, Object[] f) {
    if (cmd == 13 || cmd == 825) {
      c.send(826, System.currentTimeMillis());
      return;
    }
    if (cmd == 300 && "BUGREPORT".equals(f[0])) {
      bugReports.add((c.name == null ? "?" : c.name) + ": " + f[2]);
      return;
    }
    if (c.name == null) {
      if (cmd != 370) c.send(401, 4, "log in first");
      return;
    }
    Account me = accounts.get(c.name);
    Game g = c.game;
    switch (cmd) {
      case 15:
        // Logged off; the client closes the socket itself.
        gone(c);
        c.name = null;
        break;
      case 300: {
        String to = ((String) f[0]).toUpperCase();
        Client other = online.get(to);
        if (other != null) {
          other.send(300, c.name, f[1], f[2]);
        } else {
          if (!mail.containsKey(to)) mail.put(to, new ArrayList<Object[]>());
          mail.get(to).add(new Object[] {c.name, f[1], f[2]});
        }
        break;
      }
      case 369:
        if (g != null && !g.over) opponent(g, c).send(305, c.name, f[0]);
        break;
      case 838:
        list(c, (String) f[1]);
        break;
      case 20:
        if (g != null && !g.over) {
          g.save = (byte[]) f[2];
          g.saver = g.side[0] == c ? 0 : 1;
        }
        break;
      case 804:
        create(c, (byte[]) f[0], (String[]) f[1], false);
        break;
      case 8: {
        int i = (Integer) f[0];
        Object o = i >= 0 && i < c.lastList.size() ? c.lastList.get(i) : null;
        if (o instanceof Game) {
          Game a = (Game) o;
          String other = a.names[a.names[0].equals(c.name) ? 1 : 0];
          adjourned.remove(a);
          Table t = rematch(c, other, a.table.data);
          if (t != null) t.resumed = a;
        } else if (o instanceof Table && tables.contains(o) && ((Table) o).joiner == null && !playing(((Table) o).creator)) {
          Table t = (Table) o;
          t.joiner = c.name;
          c.send(9, t.id);
          t.creator.send(16, c.name);
        } else {
          c.send(837, o instanceof Table ? ((Table) o).creator.name : "", 823);
        }
        break;
      }
      case 837:
        answer(c, ((String) f[0]).toUpperCase(), (Integer) f[1]);
        break;
      case 811:
        packet(c, g, (byte[]) f[0]);
        break;
      case 900:
        c.send(901, me.jm, c.name);
        break;
      default:
        break;
    }
  }

  void list(Client c, String key) {
    c.lastList.clear();
    List<String> names = new ArrayList<String>();
    if (key.equals("stat")) {
      Account a = accounts.get(c.name);
      try {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(a.games);
        d.writeInt(a.wins);
        d.writeInt(a.losses);
        d.writeInt(a.rating);
        d.writeLong(a.jm);
        c.send(839, b.toByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      return;
    } else if (key.startsWith("list/")) {
      int mode = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
      for (Table t : tables) {
        if (t.mode == mode && t.invited == null && t.creator != c && !playing(t.creator)) {
          c.lastList.add(t);
          names.add(t.creator.name + (mode == 2 ? " " + t.stake + "/" + t.buyIn + " JM" : ""));
        }
      }
    } else {
      // Any other name asks for this player's adjourned games.
      for (Game a : adjourned) {
        if (a.names[0].equals(c.name) || a.names[1].equals(c.name)) {
          c.lastList.add(a);
          names.add(a.names[0] + " - " + a.names[1]);
        }
      }
    }
    Object[] values = new Object[names.size() + 1];
    values[0] = names.size();
    for (int i = 0; i < names.size(); i++) values[i + 1] = names.get(i);
    c.send(42, values);
  }

  /** A table: game data is mode, stake, party time, buy-in, game type (Connection.createGame). */
  Table create(Client c, byte[] data, String[] invited, boolean rematch) {
    Table t = new Table();
    t.id = nextId++;
    t.data = data;
    t.creator = c;
    t.rematch = rematch;
    try {
      DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(data));
      t.mode = d.readByte();
      t.stake = d.readInt();
      t.timeLimit = d.readInt();
      t.buyIn = d.readInt();
    } catch (IOException e) {
      // a short table keeps zeros
    }
    for (int i = tables.size() - 1; i >= 0; i--) {
      if (tables.get(i).creator == c) tables.remove(i);
    }
    tables.add(t);
    if (!rematch) c.send(9, t.id);
    if (invited.length > 0) {
      t.invited = invited[0].toUpperCase();
      Client other = online.get(t.invited);
      if (other != null) other.send(16, c.name);
    }
    return t;
  }

  Table rematch(Client c, String other, byte[] data) {
    Client o = online.get(other);
    if (o == null || playing(o)) {
      c.send(837, other, 823);
      return null;
    }
    return create(c, data, new String[] {other}, true);
  }

  /** 837 from c about other: the answer to a join or an invitation, leaving a game, or another game. */
  void answer(Client c, String other, int status) {
    for (Table t : new ArrayList<Table>(tables)) {
      boolean join = t.creator == c && other.equals(t.joiner);
      boolean invite = c.name.equals(t.invited) && t.creator.name.equals(other);
      if (!join && !invite) continue;
      Client o = online.get(other);
      if (status == 824 && o != null) {
        tables.remove(t);
        start(t, t.creator, join ? o : c);
      } else {
        if (o != null) o.send(837, c.name, 823);
        if (join) t.joiner = null; else tables.remove(t);
        // A declined resume stays adjourned.
        if (!join && t.resumed != null) adjourned.add(t.resumed);
      }
      return;
    }
    Game g = c.game;
    if (g != null && !g.over && opponent(g, c).name.equals(other)) {
      if (status == 823) {
        charge(g);
        adjourned.add(g);
      }
      leave(c, g, status == 824);
    } else if (status == 824 && other.equals(c.lastOpponent) && c.game != null) {
      rematch(c, other, c.game.table.data);
    }
  }

  void start(Table t, Client creator, Client joiner) {
    Game g = new Game();
    g.table = t;
    g.side[0] = creator;
    g.side[1] = joiner;
    g.names[0] = creator.name;
    g.names[1] = joiner.name;
    creator.game = g;
    joiner.game = g;
    creator.send(818, joiner.name);
    // The creator's game may be up already: 103 has it show the opponent's name (it answers 104).
    creator.send(811, new byte[] {103});
    joiner.send(837, creator.name, 824);
    g.left[0] = g.left[1] = t.timeLimit;
    if (t.resumed != null) {
      resume(g, t.resumed);
      return;
    }
    joiner.send(17, t.data);
    if (t.rematch) creator.send(17, t.data);
  }

  /**
   * An adjourned game goes on with the fields, shots, turn and party time it had. Its adjourner
   * gets back the save it stored (829); the other gets it as a loaded game ({12}) and sees it
   * swapped, from side 2. Each save ends with the side's own party time left and the other's.
   */
  void resume(Game g, Game a) {
    g.since = System.currentTimeMillis();
    for (int i = 0; i < 2; i++) {
      int was = a.names[0].equals(g.names[i]) ? 0 : 1;
      g.field[i] = a.field[was];
      g.shot[i] = a.shot[was];
      g.hits[i] = a.hits[was];
      g.left[i] = a.left[was];
      if (a.turn == was) g.turn = i;
      byte[] p = new byte[a.save.length + 9];
      p[0] = 12;
      System.arraycopy(a.save, 0, p, 1, a.save.length);
      java.nio.ByteBuffer.wrap(p, p.length - 8, 8).putInt((int) a.left[was]).putInt((int) a.left[1 - was]);
      if (was == a.saver) {
        g.side[i].send(829, java.util.Arrays.copyOfRange(p, 1, p.length));
      } else {
        g.side[i].send(811, p);
      }
    }
  }

  /** Charges the side to move with the time since the last charge. */
  static void charge(Game g) {
    long now = System.currentTimeMillis();
    if (g.turn >= 0) g.left[g.turn] -= now - g.since;
    g.since = now;
  }

  /** Ends with 833 each game whose side to move has used up the party time of its table (0: none). */
  synchronized void clock() {
    for (Client c : online.values()) {
      Game g = c.game;
      if (g != null && !g.over && g.turn >= 0 && g.table.timeLimit > 0 && System.currentTimeMillis() - g.since >= g.left[g.turn]) {
        over(g, 1 - g.turn, 833);
      }
    }
  }

  /** A player whose last game is over may open or join a table again. */
  static boolean playing(Client c) {
    return c.game != null && !c.game.over;
  }

  static Client opponent(Game g, Client c) {
    return g.side[g.side[0] == c ? 1 : 0];
  }

  void packet(Client c, Game g, byte[] p) {
    if (g == null || g.over || p.length == 0) return;
    int me = g.side[0] == c ? 0 : 1;
    Client other = g.side[1 - me];
    switch (p[0]) {
      case 100:
        if (p.length < 401 || g.field[me] != null) return;
        g.field[me] = new int[100];
        for (int i = 0; i < 100; i++) g.field[me][i] = (int) little(p, 1 + 4 * i, 4);
        // The other side keeps the field too, so that one save holds the whole game.
        other.send(811, p);
        if (g.field[1 - me] != null) {
          charge(g);
          g.turn = 0;
          g.side[0].send(811, new byte[] {105});
          g.side[1].send(811, new byte[] {106});
        }
        break;
      case 7: {
        if (g.turn != me || p.length < 3 || p[1] < 0 || p[1] > 9 || p[2] < 0 || p[2] > 9) return;
        int i = p[2] * 10 + p[1];
        if (g.shot[1 - me][i]) return;
        g.shot[1 - me][i] = true;
        int cell = g.field[1 - me][i] | 1;
        byte[] result = {7, p[1], p[2], (byte) cell, (byte) (cell >> 8), (byte) (cell >> 16), (byte) (cell >> 24)};
        c.send(811, result);
        other.send(811, result);
        if ((cell & 0xe) == 0) {
          charge(g);
          g.turn = 1 - me;
        } else if (++g.hits[1 - me] == shipCells(g.field[1 - me])) {
          over(g, me, 834);
        }
        break;
      }
      case 101: {
        if (g.field[1 - me] == null) return;
        byte[] b = new byte[401];
        b[0] = 101;
        for (int i = 0; i < 100; i++) System.arraycopy(le(g.field[1 - me][i], 4), 0, b, 1 + 4 * i, 4);
        c.send(811, b);
        break;
      }
      case 102:
        other.send(811, p);
        over(g, 1 - me, 835);
        break;
      case 104:
        break;
      default:
        other.send(811, p);
    }
  }

  static int shipCells(int[] field) {
    int n = 0;
    for (int cell : field) if ((cell & 0xe) != 0) n++;
    return n;
  }

  /**
   * The end of a game: the accounts are updated and both get 832 with the result bytes
   * Engine.onGameOver reads; status 0 (a player left) sends no 832.
   */
  void over(Game g, int winner, int status) {
    g.over = true;
    Account w = accounts.get(g.names[winner]), l = accounts.get(g.names[1 - winner]);
    w.games++;
    w.wins++;
    l.games++;
    l.losses++;
    int mode = g.table.mode, win = 0, loss = 0, rake = 0;
    int[][] blac = new int[0][];
    if (mode == 1) {
      int delta = Math.max(1, 16 + (l.rating - w.rating) / 25);
      w.rating += delta;
      l.rating -= delta;
      blac = new int[][] {{w.rating, l.rating}, {delta, -delta}};
    } else if (mode == 2) {
      loss = Math.min(g.table.stake, l.jm);
      rake = loss / 10;
      win = loss - rake;
      w.jm += win;
      l.jm -= loss;
    }
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(b);
      d.writeByte(mode);
      d.writeUTF(g.names[winner]);
      d.writeUTF(g.names[1 - winner]);
      d.writeInt(win);
      d.writeInt(loss);
      d.writeInt(rake);
      d.writeInt(blac.length);
      for (int[] row : blac) {
        d.writeInt(row[0]);
        d.writeInt(row[1]);
      }
      for (int i = 0; i < 2; i++) {
        if (status != 0) g.side[i].send(832, status, b.toByteArray());
        g.side[i].lastOpponent = g.names[1 - i];
        if (mode == 2) g.side[i].send(901, accounts.get(g.names[i]).jm, g.names[i]);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** A player leaves a running game: the other is told (15) and the leaver loses, as any result, unless it was adjourned. */
  void leave(Client c, Game g, boolean lose) {
    g.over = true;
    Client other = opponent(g, c);
    other.send(15, c.name);
    if (lose) over(g, g.side[0] == other ? 0 : 1, 0);
    c.game = null;
    other.game = null;
  }

  synchronized void gone(Client c) {
    if (c.name == null || online.get(c.name) != c) return;
    online.remove(c.name);
    if (c.game != null && !c.game.over) leave(c, c.game, true);
    for (int i = tables.size() - 1; i >= 0; i--) {
      if (tables.get(i).creator == c) tables.remove(i);
    }
  }
}
