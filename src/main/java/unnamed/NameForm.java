package unnamed;

/**
 * Asks for the player's name before a Bluetooth game when none is stored.
 */
public final class NameForm {
  public static void show(final Engine game) {
    new Thread() {
      public final void run() {
        String name = Utils.toUpperCaseAll(TextInput.input(Localization.getString("player"), "", 12).trim());
        if (name.length() == 0) {
          game.updateDisplay();
          return;
        }
        Settings.set("uname", name);
        game.getPlayer().setName(name);
        game.startBluetooth();
      }
    }.start();
  }
}
