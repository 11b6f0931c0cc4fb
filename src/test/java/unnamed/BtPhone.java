package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.intel.bluetooth.BlueCoveImpl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * One phone of a Bluetooth game over BlueCove's emulator. The engine is one per JVM, so the second
 * phone is a child JVM running main with a script name.
 */
public final class BtPhone {
  /** Starts the phone with a stored name. */
  static void start(String name) throws Exception {
    Phone.start();
    Settings.set("uname", name);
  }

  /** Phone.waitFor, telling the game's state and log when it times out. */
  static void waitFor(Phone.Check check) throws Exception {
    try {
      Phone.waitFor(check);
    } catch (AssertionError e) {
      throw new AssertionError("timed out: gameState " + Engine.instance.gameState + ", userState "
          + Engine.instance.userState + ", screen " + HostCanvas.current + ", shown " + Phone.shown() + ", log:\n" + LogDialog.log);
    }
  }

  static void openBtMenu() throws Exception {
    Phone.choose("game");
    Phone.choose("bt");
    waitFor(new Phone.Check() {
      public boolean ok() {
        return BaseMenu.menuState == 12 && HostCanvas.current == Engine.instance.menu;
      }
    });
  }

  /** join_game, then the first device the search lists. */
  static void join() throws Exception {
    Phone.choose("join_game");
    waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof ConnectionListForm;
      }
    });
    ((BaseList) HostCanvas.current).select(0, true);
    Phone.key(-5);
  }

  /** Waits for the placement, lays the ships at random and starts the battle. */
  static void placeAndStart() throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof GameScreen && Engine.instance.gameState == 21 && Engine.instance.userState == 10;
      }
    });
    Phone.key('1');
    Phone.key(-6);
  }

  static void waitForState(final int gameState, final int userState) throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return Engine.instance.gameState == gameState && Engine.instance.userState == userState;
      }
    });
  }

  static void tap(int column, int row) {
    int left = (HostCanvas.canvas.getWidth() - 128) / 2;
    int top = (HostCanvas.canvas.getHeight() - 128) / 2;
    HostCanvas.canvas.pointerPressed(left + 22 + 9 * column, top + 17 + 9 * row);
  }

  /** Fires at a cell of the enemy field on this player's move and waits for the answer. */
  static void fire(final int column, final int row) throws Exception {
    waitForState(23, 12);
    if (BattleshipGame.currentField == BattleshipGame.userField) {
      tap(column, row);
    }
    tap(column, row);
    waitFor(new Phone.Check() {
      public boolean ok() {
        return !BattleshipGame.enemyField.canPlace(column, row, false);
      }
    });
  }

  /** The ship lengths of a field, row by row: 100 digits. */
  static String layout(ShipBoard field) {
    StringBuffer s = new StringBuffer();
    for (int r = 0; r < 10; r++) {
      for (int c = 0; c < 10; c++) {
        s.append(field.getLength(c, r));
      }
    }
    return s.toString();
  }

  static ConfirmDialog waitForDialog(final int type) throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current instanceof ConfirmDialog && ((ConfirmDialog) HostCanvas.current).type == type
            && Phone.shown() == HostCanvas.canvas;
      }
    });
    return (ConfirmDialog) HostCanvas.current;
  }

  static String text(ConfirmDialog dialog) {
    return (String) dialog.items.elementAt(0);
  }

  /** Presses OK on the Form shown (a LogDialog report). */
  static String pressOk() throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.shown() instanceof Form;
      }
    });
    Form form = (Form) Phone.shown();
    String text = String.valueOf(form.get(0));
    if (form.get(0) instanceof javax.microedition.lcdui.StringItem) {
      text = ((javax.microedition.lcdui.StringItem) form.get(0)).getText();
    }
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    Vector list = (Vector) commands.invoke(form);
    for (int i = 0; i < list.size(); i++) {
      Command c = (Command) list.elementAt(i);
      if (c.getLabel().equals("OK")) {
        ((CommandListener) listener.invoke(form)).commandAction(c, form);
      }
    }
    return text;
  }

  static void waitForMainMenu() throws Exception {
    waitFor(new Phone.Check() {
      public boolean ok() {
        return HostCanvas.current == Engine.instance.menu && BaseMenu.menuState == 1 && Phone.shown() == HostCanvas.canvas;
      }
    });
  }

  /**
   * Starts BlueCove's emulator (its RMI server, reached on localhost) on a free port, for this JVM's
   * phones and the child's.
   */
  static void emulator() throws Exception {
    java.net.ServerSocket socket = new java.net.ServerSocket(0);
    String port = String.valueOf(socket.getLocalPort());
    socket.close();
    System.setProperty("java.rmi.server.hostname", "localhost");
    System.setProperty("bluecove.stack", "emulator");
    System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
    System.setProperty("bluecove.emu.rmiRegistryPort", port);
    com.intel.bluetooth.rmi.Server.start(port);
  }

  /** How many phones offer a game to the game's search from another device of this JVM. */
  static int search() throws Exception {
    // The phone's device stays every other thread's; the search's thread gets a device of its own.
    BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    FutureTask<Integer> search = new FutureTask<Integer>(new Callable<Integer>() {
      public Integer call() throws Exception {
        BlueCoveImpl.useThreadLocalBluetoothStack();
        Vector<Object> names = new Vector<Object>();
        new Connection.Search(names, new Vector<Object>());
        return names.size();
      }
    });
    new Thread(search).start();
    return search.get();
  }

  /** The second phone: a child JVM running main(script) on the same emulator. */
  static final class Child {
    final Process process;
    final List<String> lines = new ArrayList<String>();

    Child(String script) throws Exception {
      String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-Djava.awt.headless=true", "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
          "-Dbluecove.emu.rmiRegistryPort=" + System.getProperty("bluecove.emu.rmiRegistryPort"),
          "-cp", cp, BtPhone.class.getName(), script);
      pb.redirectErrorStream(true);
      process = pb.start();
      new Thread() {
        public void run() {
          try {
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
              synchronized (lines) {
                lines.add(line);
              }
            }
          } catch (Exception e) {
          }
        }
      }.start();
    }

    /** The value of the first line "KEY value" the child printed, waiting for it. */
    String await(final String key) throws Exception {
      long end = System.currentTimeMillis() + 90000;
      while (System.currentTimeMillis() < end) {
        synchronized (lines) {
          for (String line : lines) {
            if (line.startsWith(key + " ")) {
              return line.substring(key.length() + 1);
            }
          }
        }
        if (!process.isAlive()) {
          break;
        }
        Thread.sleep(50);
      }
      throw new AssertionError("child said no " + key + ":\n" + output());
    }

    String output() {
      synchronized (lines) {
        return String.join("\n", lines);
      }
    }

    /** Ends the child; its output goes to this test's report. */
    void stop() {
      System.out.println("second phone:\n" + output());
      process.destroy();
    }
  }

  private static void say(String key, Object value) {
    System.out.println(key + " " + value);
    System.out.flush();
  }

  /**
   * The joining phone. Scripts: "play" joins, places, loses and reports; "load" joins, places,
   * reports, is left by the host, and joins again for the game the host loads, twice (misses in
   * between).
   */
  public static void main(String[] args) throws Exception {
    try {
      start("GUEST");
      openBtMenu();
      join();
      placeAndStart();
      say("PLACED", layout(BattleshipGame.userField));
      if (args[0].equals("play")) {
        // The creator's twenty hits take longer than one wait.
        for (int i = 0; Engine.instance.gameState != 31 && i < 5; i++) {
          try {
            waitForState(31, 13);
          } catch (AssertionError e) {
          }
        }
        waitForState(31, 13);
        // The winner shows its field: no cell of the enemy field stays hidden.
        waitFor(new Phone.Check() {
          public boolean ok() {
            for (int r = 0; r < 10; r++) {
              for (int c = 0; c < 10; c++) {
                if ((BattleshipGame.enemyField.cells[r][c] & 1) != 0) {
                  return false;
                }
              }
            }
            return true;
          }
        });
        say("REVEALED", layout(BattleshipGame.enemyField));
        say("SIDE", Engine.instance.playerSide);
        Phone.key(-6);
        say("RESULT", text(waitForDialog(3)));
        say("STATS", StatsStorage.values[0] + " " + StatsStorage.values[1] + " " + StatsStorage.values[2]);
        Phone.key(-6);
        waitForMainMenu();
        say("DONE", "ok");
        // The next game: the guest lays its ships a second after the host's field has come.
        openBtMenu();
        join();
        waitFor(new Phone.Check() {
          public boolean ok() {
            return Engine.instance.gameState == 21 && layout(BattleshipGame.enemyField).replace("0", "").length() > 0;
          }
        });
        Thread.sleep(1000);
        placeAndStart();
        say("PLACED2", layout(BattleshipGame.userField));
        waitForState(3, 0);
      } else {
        for (int round = 1; round <= 2; round++) {
          // The host saves and leaves: the link is gone.
          say("LOST" + round, text(waitForDialog(17)));
          Phone.key(-7);
          waitForMainMenu();
          say("AGAIN" + round, "joining");
          openBtMenu();
          join();
          waitFor(new Phone.Check() {
            public boolean ok() {
              return HostCanvas.current instanceof GameScreen && Engine.instance.playerSide == 2;
            }
          });
          say("STATE" + round, Engine.instance.gameState + " " + Engine.instance.userState);
          if (round == 1) {
            say("USER", layout(BattleshipGame.userField));
            say("ENEMY", layout(BattleshipGame.enemyField));
            say("OPPONENT", Engine.instance.getOpponentName());
            int water = layout(BattleshipGame.enemyField).indexOf('0');
            fire(water % 10, water / 10);
          }
        }
        // The host's shot comes: the guest's move.
        waitForState(23, 12);
      }
      say("DONE", "ok");
      System.exit(0);
    } catch (Throwable e) {
      e.printStackTrace(System.out);
      System.exit(1);
    }
  }
}
