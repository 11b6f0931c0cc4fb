package unnamed;

public final class GameStateMenu extends ActionBase {
  public GameStateMenu(Engine engine) {
    super(engine);
  }

  public final void joinGame(String name) {
  }

  /**
   * btMode 3 with the bytes of slot SaveGame.saveSlot loaded into the engine.
   */
  public final void loadGame() {
    Engine.btMode = 3;
    byte[] data;
    data = engine.storage.loadSlot(SaveGame.saveSlot);
    engine.setGameData(data);
  }

  public final void createGame() {
    Engine.btMode = 1;
    // Clearing uses btMode 1 and null data.
    engine.setGameData(null);
  }

  public final void autoSave() {
    byte[] data;
    data = engine.storage.getAutoSaveBytes();
    engine.storage.save(data);
  }

  /**
   * Saves freshly created data, then confirms with a popup and refreshes.
   */
  public final void saveGame() {
    byte[] data = engine.storage.getSaveBytes();
    engine.storage.save(data);
      Popup.show(Localization.getString("saved"), true);
      engine.resetScreen();
  }
}
