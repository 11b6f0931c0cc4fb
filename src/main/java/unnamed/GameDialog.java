package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The game's dialogs: the ConfirmDialog types, plus the statistics and traffic lists, which show
 * "label|value" rows with back and, for the counts kept on this phone, reset.
 */
public final class GameDialog extends ConfirmDialog {
  public static final int STATISTICS = 22;
  public static final int TRAFFIC = 23;

  public GameDialog(int type, String text) {
    super(type, text);
  }

  /**
   * Builds the list types, which ConfirmDialog leaves to this class.
   */
  public final void buildOtherType(int id) {
    setMargins(5, 20, 5);
    if (id == STATISTICS) {
      setTitle(Localization.getString("stat"));
      String[] lines = game.statistics.getRecordNames();
      for (int i = 0; i < lines.length; i++) {
        addItem(lines[i]);
      }
    } else if (id == TRAFFIC) {
      setTitle(Localization.getString("traffic"));
      addItem(Localization.getString("traffic") + "\n");
      addItem(Localization.getString("total") + "        " + game.traffic + " " + Localization.getString("byte") + "\n");
    }
    addCommand(new Command(Localization.getString("back"), Command.BACK, 1), 1);
    if (id == TRAFFIC || Engine.playMode != 3) {
      addCommand(new Command(Localization.getString("reset"), Command.SCREEN, 2), 2);
    }
  }

  public final void onCommand(Command c) {
    if (type != STATISTICS && type != TRAFFIC) {
      super.onCommand(c);
    } else if (c == rightCommand) {
      game.acknowledgeNotice();
    } else if (c == leftCommand) {
      game.createDialog(type == STATISTICS ? 5 : 4, Localization.getString("reset_conf"));
    }
  }
}
