package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Lists Bluetooth entries upper-cased. List index i selects element i of urls, a Vector of url
 * strings.
 */
public final class ConnectionListForm extends BaseList implements Callback {
  public Engine engine;
  public Vector urls;
  private Command selectCommand = new Command(Localization.getString("select"), Command.SCREEN, 1);

  /**
   * names and urls are used in parallel, so they need the same order and size.
   */
  public ConnectionListForm(Engine engine, Vector names, Vector urls) {
    super(Localization.getString("dev_sel"));
    this.engine = engine;
    this.urls = urls;
    layoutItems();

    for (int i = 0; i < names.size(); i++) {
      giveCommand(((String) names.elementAt(i)).toUpperCase(), null);
    }

    // Adjacent rows overlap by one pixel.
    setRowSpacing(-1);
    setTop(30);

    addCommand(new Command(Localization.getString("back"), Command.BACK, 1), 1);
    addCommand(selectCommand, 2);
  }

  /**
   * One thread shows the waiting form with a 40 s timeout. Then a second tries the urls in order,
   * stops at the first that connects and sets mode 4. If all fail or the list is empty, it shows
   * err_conn and returns to this form.
   */
  private void connectToUrl(final int i) {
    Thread tt = new Thread() {
      public final void run() {
        WaitingForm waitingControl = new WaitingForm(Localization.getString("connect"));
        HostCanvas.setCurrent(waitingControl);
        waitingControl.setTimeout(40*1000);
      }
    };
    tt.start();
    // The waiting form is up before the game the connection starts can replace it.
    try {
      tt.join();
    } catch (InterruptedException e) {
    }

    new Thread() {
        private final ConnectionListForm restoreForm = ConnectionListForm.this;
        private final int index = i;

        public final void run() {
          Vector v = (Vector) urls.elementAt(index);
          int j = 0;
          // try each url in turn until one connects
          do {
            if (j >= v.size()) {
              break;
            }

            try {
              engine.connection.connectTo((String) v.elementAt(j));
              break;
            } catch (Exception e) {
              LogDialog.addMessage((new StringBuffer()).append("Connect by url: ").append((String) v.elementAt(j)).append(" failed!\n").append(e.toString()).toString());
            }

            j++;
          } while (true);

          if (j >= v.size()) {
            new LogDialog(HostCanvas.display, (new StringBuffer()).append(Localization.getString("err_conn")).append("\n").toString(),
              false);

            HostCanvas.setCurrent(restoreForm);
          } else {
            Engine.playMode = 4;
          }
        }
    }.start();
  }

  public final void onCommand(Command cmd) {
    // Any other command, such as back, returns to the main screen.
    if (cmd != selectCommand && cmd != List.SELECT_COMMAND) {
      HostCanvas.setCurrent(engine.menu);
      return;
    }

    connectToUrl(selectedIndex);
  }
}
