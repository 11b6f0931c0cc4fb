package unnamed;

import gameserver.GameServer;
import javax.microedition.lcdui.List;

/**
 * Drives the MIDlet of this JVM through the online menus against the game-server stand-in.
 */
public final class Online {
  public static GameServer startServer() throws Exception {
    return new GameServer(0).start();
  }

  /** Starts the phone and points the server settings at the stand-in's port. */
  public static void setUp(int port, String name, String pw) throws Exception {
    Phone.start();
    Settings.set("server", "127.0.0.1");
    Settings.set("port", String.valueOf(port));
    Settings.set("uname", name);
    Settings.set("pswd", pw);
  }

  /** main menu > game > mult_game, which opens the login menu when not logged in. */
  public static void openLogin() throws Exception {
    Engine.instance.showMainMenu();
    Phone.choose("game");
    Phone.choose("mult_game");
    menu(4);
  }

  /** Logs in, registering first when the server does not know the name; ends in the game-type menu. */
  public static void login(int port, String name, String pw) throws Exception {
    setUp(port, name, pw);
    openLogin();
    Phone.choose("enter");
    waitFor(new Phone.Check() {
      public boolean ok() {
        return BaseMenu.menuState == 11 || HostCanvas.current instanceof ConfirmDialog;
      }
    });
    if (BaseMenu.menuState != 11) {
      Phone.key(-7);
      menu(4);
      Phone.choose("register");
      menu(11);
    }
  }

  public static void menu(final int state) throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return BaseMenu.menuState == state && HostCanvas.current == Engine.instance.menu;
      }
    });
  }

  static String text() {
    try {
      java.lang.reflect.Field f = BaseForm.class.getDeclaredField("styledText");
      f.setAccessible(true);
      return (String) f.get(HostCanvas.current);
    } catch (Exception e) {
      return e.toString();
    }
  }

  /** Waits for a dialog of the type and returns its text. */
  public static String dialog(final int type) throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof ConfirmDialog && ((ConfirmDialog) HostCanvas.current).type == type;
      }
    });
    java.lang.reflect.Field f = BaseForm.class.getDeclaredField("styledText");
    f.setAccessible(true);
    return (String) f.get(HostCanvas.current);
  }

  public static void waitFor(Phone.Check check) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
          System.err.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()).replace(",", "\n"));
        }
        throw new AssertionError("timed out waiting; " + BaseMenu.menuState + " "  + (HostCanvas.current instanceof ConfirmDialog ? ((ConfirmDialog) HostCanvas.current).type + text() : "") + " log:" + LogDialog.log);
      }
      Thread.sleep(20);
    }
  }

  public static int partyTime = 0;
  public static String tableType = "play_rat";

  /**
   * Starts the second player (OnlinePlayer) in its own JVM, logs in as alice, opens a table of the
   * tableType (a JM table with the form's buy-in and stake), accepts bob's request and lays the
   * ships; a partyTime in ms replaces the table's party time. The child's output goes to target/bob.log.
   */
  public static Process hostRatedGame(GameServer server) throws Exception {
    Process bob = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), "unnamed.OnlinePlayer", String.valueOf(server.port()), "bob", "pw2", tableType)
        .redirectErrorStream(true).redirectOutput(new java.io.File("target/bob.log")).start();
    login(server.port(), "alice", "pw1");
    listTables(tableType);
    Phone.key(-7);
    menu(2);
    if (partyTime > 0) {
      Engine.timeLimit = partyTime;
    }
    Phone.choose("new");
    if (tableType.equals("play_jm")) {
      waitFor(new Phone.Check() {
        public boolean ok() {
          return Phone.shown() instanceof MoneyForms;
        }
      });
      command("OK");
    }
    if (!dialog(8).endsWith("BOB?")) {
      throw new AssertionError("no request from bob");
    }
    Phone.key(-6);
    placeShips();
    return bob;
  }

  /** Waits for the second player to print a line with this start, and returns the rest. */
  public static String bobSaid(final String start) throws Exception {
    final String[] said = new String[1];
    waitFor(new Phone.Check() {
      public boolean ok() throws Exception {
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/bob.log"))) {
          if (line.startsWith(start)) {
            said[0] = line.substring(start.length());
          }
        }
        return said[0] != null;
      }
    });
    return said[0];
  }

  /** The result text the second player printed when its game ended. */
  public static String bobsResult(Process bob) throws Exception {
    bob.waitFor();
    java.io.BufferedReader out = new java.io.BufferedReader(new java.io.FileReader("target/bob.log"));
    String result = null;
    for (String line; (line = out.readLine()) != null;) {
      if (line.startsWith("RESULT ")) {
        result = line.substring(7).split("\\|\\|")[0].replace('|', '\n');
      }
    }
    out.close();
    return result;
  }

  /** Fires the command with this label on the screen shown, as its soft key would. */
  public static void command(String label) throws Exception {
    javax.microedition.lcdui.Displayable d = Phone.shown();
    java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
    java.lang.reflect.Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    java.util.Vector v = (java.util.Vector) commands.invoke(d);
    for (int i = 0; i < v.size(); i++) {
      javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) v.elementAt(i);
      if (c.getLabel().equals(label)) {
        ((javax.microedition.lcdui.CommandListener) listener.invoke(d)).commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d);
  }

  /** Chooses a game-type item and then the first table listed; an empty list goes back to the menu. */
  public static int listTables(String item) throws Exception {
    Phone.choose(item);
    waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() instanceof List;
      }
    });
    List list = (List) Phone.shown();
    ((GameList) Engine.instance.gameActions).commandAction(List.SELECT_COMMAND, list);
    if (list.size() == 0) {
      menu(11);
    }
    return list.size();
  }

  /** Whether placeShips lays the ships again until one stands at 0,0. */
  public static boolean shipAtCorner = false;

  /**
   * Lays the ships at random (with shipAtCorner, again until one stands at 0,0: the other's first
   * shot then hits and he shoots again), and starts the battle.
   */
  public static void placeShips() throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == 21 && HostCanvas.current == Engine.instance.screen;
      }
    });
    Phone.key('1');
    waitFor(new Phone.Check() {
      public boolean ok() {
        return ships(BattleshipGame.userField) == 20;
      }
    });
    while (shipAtCorner && (BattleshipGame.userField.cells[0][0] & 0xe) == 0) {
      Phone.key('1');
    }
    Phone.key(-6);
  }

  static int ships(ShipBoard field) {
    int n = 0;
    for (int i = 0; i < 100; i++) {
      n += (field.cells[i / 10][i % 10] & 0xe) != 0 ? 1 : 0;
    }
    return n;
  }

  /**
   * Fires at the enemy's ship cells (unknown: at every cell in turn) whenever it is this player's
   * move, declining the first invitation (to resume an adjourned game) and accepting the next,
   * until a result is shown.
   */
  public static String playToEnd(int[] enemy) throws Exception {
    final Engine e = Engine.instance;
    int next = 0;
    boolean declined = false;
    long end = System.currentTimeMillis() + 60000;
    while (!(HostCanvas.current instanceof ConfirmDialog && ((ConfirmDialog) HostCanvas.current).type == 3)) {
      if (e.gameState == 23 && e.userState == 12 && BattleshipGame.currentField != BattleshipGame.enemyField) {
        Phone.key('0');
      } else if (e.gameState == 23 && e.userState == 12 && next < 100) {
        while (enemy != null && (enemy[next] & 0xe) == 0) {
          next++;
        }
        BoardCursor.startX = next % 10;
        BoardCursor.startY = next / 10;
        next++;
        e.screen.onFire();
      } else if (HostCanvas.current instanceof ConfirmDialog && ((ConfirmDialog) HostCanvas.current).type == 8) {
        Phone.key(declined ? -6 : -7);
        declined = true;
      } else if (e.gameState == 31 && ((BattleshipGame) e).storedGoStatus != 0) {
        Phone.key(-6);
      }
      Thread.sleep(20);
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("game stuck: " + e.gameState + "/" + e.userState + " shots " + next + " ships " + ships(BattleshipGame.userField) + LogDialog.log);
      }
    }
    return dialog(3);
  }
}
