package unnamed;

/**
 * The game actions of the current menu branch: GameStateMenu for games on this phone, NetActions
 * for Bluetooth and GameList for the server.
 */
public abstract class ActionBase {
  public Engine engine;

  public ActionBase(Engine engine) {
    this.engine = engine;
  }

  public abstract void loadGame();

  public abstract void saveGame();

  public abstract void createGame();

  public abstract void joinGame(String name);

  public abstract void autoSave();
}
