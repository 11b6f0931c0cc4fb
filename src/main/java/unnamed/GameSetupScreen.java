/*
 * Each choice group is preselected and each text field filled from Settings when the form is
 * built. On OK, the chosen indices and trimmed strings are written back and applied to
 * SoundManager, the player, BattleshipGame and LightController. Both commands end in
 * Engine.instance.acknowledgeNotice, so back differs only by skipping the writes.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The settings: sound level 0-3, vibration, backlight, the game type (classic or free), the player's
 * name and the game server. OK stores and applies them, back leaves them as they were.
 */
public final class GameSetupScreen extends Form implements CommandListener {
  private final ChoiceGroup sound;
  private final ChoiceGroup vibra;
  private final ChoiceGroup light;
  private final ChoiceGroup gameType;
  /**
   * Stored values are read once, at construction; the name holds at most 12 characters and the
   * port at most 5 digits.
   */
  private final TextField name = new TextField(Localization.getString("player"), Settings.get("uname", ""), 12, TextField.ANY);
  private final TextField server = new TextField("server", Settings.get("server", "127.0.0.1"), 64, TextField.ANY);
  private final TextField port = new TextField("port", Settings.get("port", "7010"), 5, TextField.NUMERIC);
  private final Command okCommand = new Command("OK", Command.OK, 1);

  public GameSetupScreen() {
    super(Localization.getString("settings"));
    String[] levels = {"0", "1", "2", "3"};
    // Index 0 means no and 1 yes, matching the boolean mapping used to preselect vibration and
    // light and the index stored for them on OK.
    String[] onOff = {Localization.getString("no"), Localization.getString("yes")};
    sound = new ChoiceGroup(Localization.getString("sound"), ChoiceGroup.EXCLUSIVE, levels, null);
    // The stored level becomes an index into levels, so it must lie in 0-3.
    sound.setSelectedIndex(Settings.getInt("soundlevel", 3), true);
    vibra = new ChoiceGroup(Localization.getString("vibra"), ChoiceGroup.EXCLUSIVE, onOff, null);
    vibra.setSelectedIndex(Settings.getBoolean("vibra", true) ? 1 : 0, true);
    light = new ChoiceGroup(Localization.getString("light"), ChoiceGroup.EXCLUSIVE, onOff, null);
    light.setSelectedIndex(Settings.getBoolean("light", false) ? 1 : 0, true);
    gameType = new ChoiceGroup(Localization.getString("gametype"), ChoiceGroup.EXCLUSIVE,
        new String[] {Localization.getString("classic"), Localization.getString("free")}, null);
    gameType.setSelectedIndex(Settings.getInt("gametype", 0), true);
    append(sound);
    append(vibra);
    append(light);
    append(gameType);
    append(name);
    append(server);
    append(port);
    addCommand(okCommand);
    addCommand(new Command(Localization.getString("back"), Command.BACK, 1));
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      Settings.set("soundlevel", sound.getSelectedIndex());
      // The sound index is the level itself: choosing "2" stores 2 and sets every volume to 2.
      SoundManager.setVolumeAll(sound.getSelectedIndex());
      Settings.set("vibra", vibra.getSelectedIndex());
      Settings.set("light", light.getSelectedIndex());
      // The assignment's value goes both to BattleshipGame.gameType and to the stored setting.
      Settings.set("gametype", BattleshipGame.gameType = gameType.getSelectedIndex());
      Settings.set("uname", name.getString().trim());
      Engine.instance.getPlayer().setName(name.getString().trim());
      Settings.set("server", server.getString().trim());
      Settings.set("port", port.getString().trim());
      // Choosing yes starts the backlight; choosing no stops it only when lightType is nonzero.
      if (light.getSelectedIndex() == 1) {
        LightController.initLight();
      } else if (LightController.lightType != 0) {
        LightController.getInstance().stop();
      }
    }
    // Reached for OK and back alike.
    Engine.instance.acknowledgeNotice();
  }
}
