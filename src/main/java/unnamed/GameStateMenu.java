package unnamed;

public final class GameStateMenu extends ActionBase {
  public GameStateMenu(Engine midlet) {
    super(midlet);
  }

  public final void onStatus(String status) {
  }

  /**
   * Store mode 3 with the bytes of slot SaveGame.saveSlot loaded into the engine.
   */
  public final void saveState() {
    Engine.storeMode = 3;
    byte[] data;
    data = engine.saveStore.loadSlot(SaveGame.saveSlot);
    engine.loadBytes(data);
  }

  public final void clearState() {
    Engine.storeMode = 1;
    // Clearing uses store mode 1 and null data.
    engine.loadBytes(null);
  }

  public final void restoreState() {
    byte[] data;
    data = engine.saveStore.getSaveBytes();
    engine.saveStore.save(data);
  }

  /**
   * Saves freshly created data, then confirms with a popup and refreshes.
   */
  public final void saveStateAndNotify() {
    byte[] data = engine.saveStore.createSaveData();
    engine.saveStore.save(data);
      Popup.show(Localization.getString("saved"), true);
      engine.refreshScreen();
  }
}
