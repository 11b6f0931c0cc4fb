package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Server games: the list of open tables of the chosen kind, and the actions of the multiplayer
 * menu. listType 0 new, 1 invited, 2 saved; gameType 0 unrated, 1 rated, 2 JM.
 */
public final class GameList extends ActionBase implements CommandListener {
  public static int listType;
  public static int gameType;
  public static int selectedIndex;
  private List list = null;
  private final Command backCommand = new Command(Localization.getString("back"), Command.BACK, 1);

  public GameList(Engine engine) {
    super(engine);
  }

  public final void requestGameList() {
    if (engine.checkConnection(true)) {
      engine.showWaiting();
      engine.connection.requestGame();
    }
  }

  /**
   * The list shown again: the saved games (as saved_game asks for them) or the open tables.
   */
  public final void reload() {
    if (listType != 2) {
      requestGameList();
    } else if (engine.checkConnection(true)) {
      engine.showWaiting();
      loadGame();
    }
  }

  /**
   * Shows the tables the server listed; choosing one joins it.
   */
  public final void show(String[] names) {
    list = new List(Localization.getString("join_game"), List.IMPLICIT);
    for (int i = 0; i < names.length; i++) {
      list.append(names[i], null);
    }
    list.addCommand(backCommand);
    list.setCommandListener(this);
    HostCanvas.show(list);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == backCommand || list.size() == 0) {
      engine.updateDisplay();
    } else {
      selectedIndex = list.getSelectedIndex();
      joinGame(list.getString(selectedIndex));
    }
  }

  /**
   * A new table (the JM form asks for buy-in and stake first) or an invitation to a named player.
   */
  public final void createGame() {
    if (!engine.checkConnection(true)) {
      return;
    }
    Engine.newGameType = Settings.getInt("gametype", 0);
    engine.reserveTable(engine);
    if (listType == 1) {
      HostCanvas.show(new MoneyForms(engine, (byte) 4, Localization.getString("invited_game")));
    } else if (gameType == 2) {
      MoneyForms.show();
    } else {
      engine.connection.createGame(engine.getGameId(), Engine.newGameType, null);
      Engine.btMode = 1;
      engine.startGame(null);
    }
  }

  public final void joinGame(String name) {
    Connection.role = 2;
    Engine.btMode = 2;
    engine.connection.sendSelect(selectedIndex);
    engine.createDialog(11, null);
  }

  public final void loadGame() {
    ((ServerConnection) engine.connection).sendQuery(Engine.gameId);
  }

  public final void saveGame() {
    engine.createDialog(2, null);
  }

  /**
   * The server keeps online games itself.
   */
  public final void autoSave() {
  }
}
