package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game engine under BattleshipGame: start-up, the game loop, the screens around the game and
 * the connection callbacks. playMode is the kind of game: 1 single, 2 hot seat, 3 server, 4
 * Bluetooth. gameState is the phase of the game and userState what the player may do in it.
 */
public abstract class Engine implements Callback, Runnable {
  public static Engine instance = null;
  public static MIDlet midlet = null;
  public static Settings settings = new Settings();
  public static String vendor = "";
  public static String model = "";
  public static int playMode;
  /**
   * How the current two-player game started: 1 created, 2 joined, 3 loaded.
   */
  public static int btMode;
  /**
   * True when the phone has Bluetooth (JSR-82).
   */
  public static boolean bluetoothSupported = hasClass("javax.bluetooth.LocalDevice");
  /**
   * Party time of a game in milliseconds; 0 means no limit.
   */
  public static int timeLimit;
  public static int stake;
  public static int newGameType;
  public static String gameId = "";
  public static String phoneNumber = "";

  public int gameState;
  public int userState;
  public int playerSide = 1;
  public boolean gameStarted = false;
  public boolean running = false;
  public boolean repaintPending = false;
  public boolean countersVisible = false;
  public boolean hasPendingScreen = false;
  public int animationPeriod = 1;
  public int traffic;

  public GameScreen screen = null;
  public Frames resources = null;
  public SaveGame storage;
  public StatsStorage statistics;
  public ConfirmDialog statisticsList = null;
  public ConfirmDialog trafficList = null;
  public BaseMenu menu = null;
  public Object onlineMenu = null;
  public Object previousScreen = null;
  public ActionBase gameActions = null;
  public WaitingForm waitScreen = null;
  public Connection connection = null;
  public Vector players = new Vector();

  private Object pendingScreen = null;
  private byte[] gameData = null;
  private int tickCounter = 0;
  private String activePlayer = null;
  /** The JM form from when it is asked to show until it closes: each JM total goes to it. */
  private Notifiable jmForm = null;
  private long[] clocks = new long[2];
  private long pingStart = 0;

  public Engine(MIDlet owner) {
    instance = this;
    midlet = owner;
    HostCanvas.init(Display.getDisplay(owner));
    String platform = System.getProperty("microedition.platform");
    if (platform != null) {
      // The platform names the maker and the model, as in "Nokia6600" or "SonyEricssonK750i".
      int i = 0;
      while (i < platform.length() && !Character.isDigit(platform.charAt(i))) {
        i++;
      }
      vendor = platform.substring(0, i);
      int end = platform.indexOf('/', i);
      model = platform.substring(i, end < 0 ? platform.length() : end);
    }
    // Legacy stores are imported before anything reads the settings.
    importLegacyData();
    traffic = Settings.getInt("traffic", 0);
    phoneNumber = Settings.get("phone", "");
    storage = createSaveManager();
    statistics = createStatistics();
    players.addElement(new Player(Settings.get("uname", "")));
    players.addElement(new Player(""));
  }

  /**
   * Loads what the screens need and starts the loading steps and the game loop.
   */
  public void start() {
    Localization.loadLanguage(this, Settings.get("lang", "en"));
    resources = new Frames();
    try {
      SoundBank.load(new ResourcePack("/data/sounds.irf"), 2, "sounds", false);
    } catch (Exception e) {
      LogDialog.addMessage(e.getMessage());
    }
    LightController.initLight();
    importMessages();
    ConfirmDialog.setGame(this);
    connection = new ServerConnection(this);
    new Thread(this).start();
    new LoadingThread(this);
  }

  /**
   * The game loop: ten ticks a second for the game, the current screen and the popup.
   */
  public final void run() {
    while (midlet != null) {
      long now = System.currentTimeMillis();
      try {
        tickCounter++;
        if (running) {
          tick();
          runClock(100);
        }
        if (HostCanvas.current != null) {
          HostCanvas.current.tick();
        }
        Popup.update();
      } catch (Exception e) {
        LogDialog.addMessage("tick: " + e.toString());
      }
      long rest = 100 - (System.currentTimeMillis() - now);
      synchronized (this) {
        try {
          wait(rest > 10 ? rest : 10);
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * True on the ticks an animation with the given period in ticks moves on.
   */
  public final boolean isDue(int period) {
    return tickCounter % period == 0;
  }

  private void runClock(int ms) {
    if (countersVisible && activePlayer != null) {
      int who = activePlayer.equals(getPlayerName()) ? 0 : 1;
      clocks[who] = Math.max(0, clocks[who] - ms);
    }
  }

  // ---- the parts BattleshipGame supplies

  public abstract void tick();

  public abstract BaseMenu createHandler();

  public abstract SaveGame createSaveManager();

  public abstract StatsStorage createStatistics();

  public abstract GameSetupScreen createSetupScreen();

  public abstract ConfirmDialog createDialog(int type, String text);

  public abstract boolean handleMessage(byte[] packet);

  public abstract void handleRequest(byte[] packet);

  public abstract void beginTurn();

  public abstract void startNewGame(byte[] data);

  public abstract void continueGame(byte[] data);

  public abstract void restoreGame(byte[] data);

  public abstract void handleNewBTGame(byte[] data);

  public abstract boolean handleRemoteGameType(byte[] data);

  public abstract byte[] createNewGameData();

  public abstract void importLegacyData();

  public abstract boolean importMessages();

  public abstract String getInstructionsText();

  public abstract String getVersionCode();

  public abstract void resetScreen();

  public abstract void releaseFields();

  public abstract Image getSplashImage();

  public abstract String buildGameOverMessage(String looser, int goStatus, byte goType, int winAmount, int lossAmount, int rake);

  public abstract String buildGameOverDetails(String winner, String looser, int goStatus, byte goType, int[] winnerBlac, int[] looserBlac);

  public abstract void onRawEvent(int eventId, byte[] data);

  // ---- screens

  public final void showMainMenu() {
    CanvasScreen.setBackground(getSplashImage());
    menu.showMainMenu();
    HostCanvas.setCurrent(menu);
  }

  /**
   * The in-game menu, over a picture of the field.
   */
  public final void showMenu() {
    CanvasScreen.setBackground(getSplashImage());
    menu.showInGameMenu();
    HostCanvas.setCurrent(menu);
  }

  public final void updateDisplay() {
    HostCanvas.setCurrent(menu);
  }

  public final void openSlots(int which) {
    menu.showSlotMenu(which);
    HostCanvas.setCurrent(menu);
  }

  public static BaseMenu createOnlineMenu() {
    return instance.menu;
  }

  public final int[] getTheme() {
    return new int[] {0x10305A, 0x203040, 0xA0C0E0};
  }

  public final void showWaiting() {
    waitScreen = new WaitingForm(Localization.getString("wait"));
    HostCanvas.setCurrent(waitScreen);
    waitScreen.setTimeout(40000);
  }

  /**
   * Help pages 1 control, 2 conventions, 3 net game, 4 JM game, 5 Bluetooth.
   */
  public final void showHelp(byte page) {
    createDialog(15, page == 2 ? getInstructionsText() : Localization.getString("help_" + page));
  }

  public final void showAbout() {
    createDialog(15, Localization.getString("about_text") + "\n" + midlet.getAppProperty("MIDlet-Version"));
  }

  public final void showSettings() {
    HostCanvas.show(createSetupScreen());
  }

  /**
   * Statistics of the current mode: from the local store, or the bytes the server sent.
   */
  public final void showStatistics(byte[] data) {
    statistics.load(this, data);
    statisticsList = createDialog(GameDialog.STATISTICS, null);
  }

  public final void showTraffic() {
    trafficList = createDialog(GameDialog.TRAFFIC, null);
  }

  /**
   * Back from a notice to the menu it was opened from.
   */
  public final void confirmNotice() {
    updateDisplay();
  }

  /**
   * Back from a notice to the game, or to the menu when no game runs.
   */
  public final void acknowledgeNotice() {
    if (gameStarted) {
      resetScreen();
    } else {
      updateDisplay();
    }
  }

  public final void showForm(MoneyForms form) {
    jmForm = form;
    HostCanvas.show(form);
  }

  public final void hideForm(Object form) {
    jmForm = null;
    acknowledgeNotice();
  }

  public final Object getPendingScreen() {
    hasPendingScreen = false;
    return pendingScreen;
  }

  public final void recommend(int type) {
    HostCanvas.show(new ReferralForm(this, type, Localization.getString("recommend")));
  }

  /**
   * The buy form texts the order to the number the MIDlet's application properties name
   * (SmsNumber, SmsMessage). They are read each time, since a recommendation reuses these fields.
   */
  public final void openShop() {
    ReferralForm.smsNumber = midlet.getAppProperty("SmsNumber");
    ReferralForm.smsMessage = midlet.getAppProperty("SmsMessage");
    HostCanvas.show(new ReferralForm(this, 1, Localization.getString("buy")));
  }

  /**
   * Asks for the phone number the recommendations carry.
   */
  public final void showRegistrationPrompt() {
    String number = TextInput.input(Localization.getString("register"), phoneNumber, 15).trim();
    if (number.length() > 0) {
      phoneNumber = number;
      Settings.set("phone", number);
    }
    HostCanvas.setCurrent(menu);
  }

  /**
   * Keeps a running game on this phone in the autosave slot, where a game is left.
   */
  public final void autoSave() {
    if (gameStarted && running && gameActions != null && playMode != 3) {
      gameActions.autoSave();
    }
  }

  public final void exit() {
    if (connection != null && connection.state == 2) {
      connection.sendDisconnect();
    }
    Settings.set("traffic", traffic);
    MIDlet owner = midlet;
    midlet = null;
    owner.notifyDestroyed();
  }

  // ---- the game

  public void prepareNewGame() {
    gameState = 0;
    userState = 0;
    playerSide = 1;
    gameData = null;
  }

  /**
   * Starts or continues a game with the given save, or a new game for null: on this phone through
   * startNewGame, with another player through continueGame.
   */
  public final void startGame(byte[] data) {
    if (playMode == 1 || playMode == 2) {
      getOpponent().setName(Localization.getString("enemy"));
      startNewGame(data);
    } else {
      continueGame(data);
    }
  }

  /**
   * Hands the bytes of a saved game (or null for a new one) to the game start. In a Bluetooth game
   * they wait for the other phone.
   */
  public final void setGameData(byte[] data) {
    gameData = data;
    if (playMode != 4) {
      startGame(data);
    }
  }

  /**
   * Another game of the same kind, asked from the result dialog.
   */
  public final void startNewGame(boolean again) {
    stopGame();
    releaseFields();
    if (playMode == 3) {
      // The fields are gone until the other player accepts and the game starts again.
      gameStarted = false;
      // Lists shown meanwhile go back to the multiplayer menu, not to the finished game's.
      menu.showMultiplayerMenu();
      connection.requestGame(getOpponentName());
    } else if (playMode == 4) {
      prepareNewGame();
      Connection.send(createNewGameData());
      startGame(null);
    } else {
      prepareNewGame();
      startGame(null);
    }
  }

  public void onScreenReady() {
    running = true;
    repaintPending = false;
    countersVisible = playMode == 3 && timeLimit > 0;
    clocks[0] = timeLimit;
    clocks[1] = timeLimit;
    // No clock runs until the game names the player to move.
    activePlayer = null;
    HostCanvas.refresh();
  }

  public void resetSession() {
    gameState = 0;
    userState = 0;
    BattleshipGame.enemyReady = false;
  }

  public void setActivePlayer(String name) {
    activePlayer = name;
  }

  public void stopGame() {
    running = false;
    SoundManager.stopAll();
  }

  /**
   * A game over that waits for the last field to be shown: the screen is redrawn until then.
   */
  public void processGameOver() {
    repaintPending = true;
  }

  /**
   * Leaves the game for the main menu, keeping it in the autosave slot if asked.
   */
  public final void endGame(boolean keep) {
    if (keep) {
      autoSave();
    }
    leaveGame(keep);
  }

  public final void leaveGame(boolean keep) {
    boolean playing = running;
    stopGame();
    if (playMode == 3 && connection.state == 2) {
      // An adjourned game is stored on the server as this phone sees it, to go on from there.
      if (keep) {
        ((ServerConnection) connection).sendStore(gameId, storage.getSaveBytes());
      }
      // 823 adjourns a game in play, or says no to another game once it is over; 824 leaves a
      // game in play as lost.
      connection.sendNamedInt(getOpponentName(), keep || !playing ? 823 : 824);
    } else if (playMode == 4 && Connection.session != null) {
      Connection.session.close();
    }
    gameStarted = false;
    releaseFields();
    showMainMenu();
  }

  /**
   * Player actions: 100 give up, 19 a message to the opponent, 10 buy-in paid, 20 JM added.
   */
  public final void performAction(int action, String text) {
    switch (action) {
      case 100:
        Connection.send(new byte[] {102});
        if (playMode != 3) {
          statistics.recordResult(new byte[] {13});
          stopGame();
          createDialog(3, Localization.getString("loose"));
        }
        break;
      case 19:
        final String to = text;
        // The text box waits for its answer, so it must not hold the thread that delivers keys.
        new Thread() {
          public final void run() {
            String message = TextInput.input(to, "", 100);
            if (message.length() > 0) {
              connection.sendText(message);
            }
            resetScreen();
          }
        }.start();
        break;
      case 10:
        startGame(null);
        break;
      case 20:
        connection.sendText(text);
        resetScreen();
        break;
    }
  }

  public final String getCommandTarget() {
    return getOpponentName();
  }

  public final String getGameId() {
    return gameId;
  }

  public Player getPlayer() {
    return (Player) players.elementAt(0);
  }

  public Player getOpponent() {
    return (Player) players.elementAt(1);
  }

  public String getPlayerName() {
    return getPlayer().name;
  }

  public String getOpponentName() {
    return getOpponent().name;
  }

  /**
   * Party time left in seconds for this player and for the opponent.
   */
  public final int getPlayerOneCount() {
    return (int) (clocks[0] / 1000);
  }

  public final int getPlayerTwoCount() {
    return (int) (clocks[1] / 1000);
  }

  // ---- saved games kept on the server

  public void writeSaveState(DataOutputStream dos) throws IOException {
  }

  public void writeNetworkState(DataOutputStream dos) throws IOException {
  }

  public void writeBluetoothState(DataOutputStream dos) throws IOException {
  }

  public String[] readGameInfo(DataInputStream dis, String name) throws IOException {
    return new String[2];
  }

  public boolean onGameLoad(String name) {
    gameId = name;
    return true;
  }

  public boolean onSaveStarted(String name) {
    return true;
  }

  public boolean onLoadStarted(String name) {
    return true;
  }

  public boolean onDeleteStarted(String name) {
    return true;
  }

  /**
   * The server's game over: the result bytes hold the type, the winner and the loser, the JM
   * won, lost and raked, and the rating of both (none for a game without rating).
   */
  public void onGameOver(int status, byte[] data) {
    String text;
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      byte type = in.readByte();
      String winner = in.readUTF();
      String looser = in.readUTF();
      int win = in.readInt();
      int loss = in.readInt();
      int rake = in.readInt();
      int[] winnerBlac = new int[in.readInt()];
      int[] looserBlac = new int[winnerBlac.length];
      for (int i = 0; i < winnerBlac.length; i++) {
        winnerBlac[i] = in.readInt();
        looserBlac[i] = in.readInt();
      }
      text = type == 2 ? buildGameOverMessage(looser, status, type, win, loss, rake)
          : buildGameOverDetails(winner, looser, status, type, winnerBlac, looserBlac);
    } catch (Exception e) {
      text = Localization.getString("error");
    }
    stopGame();
    createDialog(3, text);
  }

  // ---- two-player games

  public final void startMultiplayer() {
    playMode = 3;
    gameActions = new GameList(this);
    if (checkConnection(true)) {
      menu.showGameTypeMenu();
      updateDisplay();
    }
  }

  public final void startBluetooth() {
    playMode = 4;
    gameActions = new NetActions(this);
    menu.showBtMenu();
    updateDisplay();
  }

  public final boolean checkBluetooth() {
    return bluetoothSupported;
  }

  private static boolean hasClass(String name) {
    try {
      Class.forName(name);
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * True when logged in to the server (a session was granted); otherwise the login menu opens if
   * asked.
   */
  public final boolean checkConnection(boolean showLogin) {
    if (connection.state == 2 && connection.sessionTime != 0) {
      return true;
    }
    if (showLogin) {
      menu.showLoginMenu();
      updateDisplay();
    }
    return false;
  }

  private String serverUrl() {
    return "socket://" + Settings.get("server", "127.0.0.1") + ":" + Settings.get("port", "7010");
  }

  private String ask(String key, String dflt) {
    String value = Settings.get(key, dflt);
    if (value.length() == 0) {
      value = TextInput.input(Localization.getString(key.equals("uname") ? "player" : "login"), "", 16).trim();
      Settings.set(key, value);
    }
    return value;
  }

  /**
   * Logs in with the stored name and password (asked when empty); flags 1 logs in, 2 registers.
   */
  public final void login() {
    connect(1);
  }

  public final void register() {
    connect(2);
  }

  private void connect(final int flags) {
    new Thread() {
      public void run() {
        try {
          String name = ask("uname", "");
          // The server knows players by the upper-cased name, as ServerConnection keeps it.
          getPlayer().setName(name.toUpperCase());
          showWaiting();
          ((ServerConnection) connection).login(getVersionCode(), flags, serverUrl(), name, ask("pswd", ""));
        } catch (Exception e) {
          LogDialog.addMessage("login: " + e.toString());
          createDialog(15, Localization.getString("err_conn"));
        }
      }
    }.start();
  }

  public final void checkPing() {
    pingStart = System.currentTimeMillis();
    connection.sendPing();
  }

  public final void reserveTable(Engine game) {
    gameId = game.getPlayerName() + "_" + System.currentTimeMillis();
  }

  /**
   * No JM left: the offer to buy more (dialog 18, whose buy opens the shop).
   */
  public final void onJmExhausted() {
    createDialog(18, Localization.getString("jm_total") + ": 0");
  }

  public final void onJmLow() {
    createDialog(16, Localization.getString("jm_total") + ": " + getPlayer().totalJm);
  }

  public final void startUpdate() {
    try {
      if (midlet.platformRequest(updateUrl)) {
        exit();
      }
    } catch (Exception e) {
      LogDialog.addMessage("update: " + e.toString());
    }
  }

  /**
   * The optional update is declined: the session goes on.
   */
  public final void skipUpdate() {
    startMultiplayer();
  }

  private String updateUrl = "";

  // ---- connection callbacks

  public final String getUserInfo() {
    return getPlayerName();
  }

  public final String[] getGameInfo() {
    return new String[] {getGameId(), getPlayerName(), getOpponentName(), String.valueOf(playMode), getVersionCode()};
  }

  public final int getClientStatus() {
    return gameState;
  }

  public final String getBackendName() {
    return "seabattle";
  }

  public final String getDeviceInfo() {
    return vendor + " " + model + "\n";
  }

  public final void prepareConnect() {
    connection.state = 1;
  }

  public final void addReceivedBytes(int count) {
    traffic += count;
  }

  public final void addSentBytes(int count) {
    traffic += count;
  }

  /**
   * A game packet from the other player: 17 a new Bluetooth game, 12 a loaded one (this phone joined
   * and plays side 2 in both), anything else goes to the game.
   */
  public final void onGamePacket(byte[] packet) {
    if (packet.length == 0) {
      return;
    }
    switch (packet[0]) {
      case 17:
        handleNewBTGame(packet);
        playerSide = 2;
        break;
      case 12:
        byte[] save = new byte[packet.length - 1];
        System.arraycopy(packet, 1, save, 0, save.length);
        prepareNewGame();
        playerSide = 2;
        startGame(save);
        resumeClocks(save);
        break;
      default:
        handleMessage(packet);
    }
  }

  public final void onGameIdReceived(int number) {
    gameId = String.valueOf(number);
  }

  /**
   * Session opened (37), or opened with an optional (38) or required (39) update at the url.
   */
  public final void onSessionOpened(int type, String url) {
    updateUrl = url;
    if (type == 37) {
      startMultiplayer();
    } else {
      createDialog(type == 38 ? 6 : 7, null);
    }
  }

  public final void onConnectionTimeout() {
    connection.close();
    if (playMode == 3) {
      stopGame();
      gameStarted = false;
    }
    createDialog(17, Localization.getString("err_conn"));
  }

  /**
   * The other phone is gone. A game still in play ends with err_conn; one that is over (stopped,
   * or lost and waiting for a key in userState 13) keeps its result.
   */
  public final void onDisconnected(boolean lost) {
    if (Connection.session != null) {
      Connection.session.close();
    }
    if (running && userState != 13 && playMode == 4) {
      stopGame();
      createDialog(17, Localization.getString("err_conn"));
    }
  }

  public final void onOpponentLeft(String name) {
    if (gameStarted && name.equals(getOpponentName().toUpperCase())) {
      stopGame();
      createDialog(17, name + " " + Localization.getString("enemy_left"));
    }
  }

  public final void onGameRequest(String opponent) {
    ConfirmDialog.text = opponent;
    previousScreen = HostCanvas.current;
    createDialog(8, opponent);
  }

  public final void onDataReceived(byte[] data) {
    handleRemoteGameType(data);
  }

  public final void onByteArrayReceived(byte[] data) {
    onGamePacket(data);
  }

  public final void onBinaryMessage(byte[] data) {
    onGamePacket(data);
  }

  public final void onByteData(byte[] data) {
    onGamePacket(data);
  }

  public final void onUsersInfo(String[] names) {
    if (gameActions instanceof GameList) {
      ((GameList) gameActions).show(names);
    }
  }

  public final void onFlagReceived(boolean flag) {
    createDialog(15, Localization.getString(flag ? "register" : "badname"));
  }

  public final void onConnectInfo(String name, String text, String date) {
    ContactList.addMessage(name, text, date);
    pendingScreen = ContactList.list;
    hasPendingScreen = true;
    GameCanvas.startTicking();
  }

  public final void onNamedMessage(String name, String text) {
    onConnectInfo(name, text, Utils.formatDateTime(System.currentTimeMillis()));
  }

  public final void onAck(String name) {
    LogDialog.addMessage("ack " + name);
  }

  /**
   * A refused login or request: the notice returns to the menu it came from, so the login menu
   * stays open for another try or for registering.
   */
  public final void onCodedMessage(int code, String text) {
    if (code == 1) {
      // Code 1 is a wrong password: the next login asks for it again.
      Settings.set("pswd", "");
    }
    createDialog(15, text);
  }

  public final void onServerMessage(String text) {
    createDialog(16, text);
  }

  public final void onGamerConnected(String name) {
    getOpponent().setName(name);
    getOpponent().state = 3;
    if (playMode == 4 && btMode != 2) {
      // The host hands its name and its game to the phone that joined.
      Connection.session.sendConnect();
      byte[] data = gameData;
      Connection.send(Connection.firstPacket);
      prepareNewGame();
      startGame(data);
      if (data != null) {
        onGameLoad(gameId);
      }
    }
  }

  public final void onStatusData(byte[] data) {
    ContactList.parseContacts(data);
  }

  public final void onTimestamp(long time) {
    if (pingStart != 0) {
      long rtt = System.currentTimeMillis() - pingStart;
      pingStart = 0;
      createDialog(15, Localization.getString("check_ping") + ": " + rtt + " ms");
    }
  }

  /**
   * An adjourned game, as this player stored it, when it resumes: it goes on where it stood. The
   * other player gets it as a loaded game ({12}) and sees it from side 2.
   */
  public final void onGameResumed(byte[] data) {
    prepareNewGame();
    startGame(data);
    resumeClocks(data);
    onGameLoad(gameId);
  }

  /**
   * The server sends a resumed game with this player's party time left and then the opponent's,
   * in ms, after the save; the clocks go on from there.
   */
  private void resumeClocks(byte[] save) {
    if (playMode == 3) {
      clocks[0] = readInt(save, save.length - 8);
      clocks[1] = readInt(save, save.length - 4);
      countersVisible = clocks[0] > 0;
    }
  }

  public static int readInt(byte[] b, int at) {
    return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
  }

  public final void onPlayerRating(String name, Long rating) {
    LogDialog.addMessage(name + ": " + rating);
  }

  public final void onBannedUsers(byte[] data) {
    LogDialog.addMessage("banned: " + data.length);
  }

  public final void onIndexedData(int status, byte[] data) {
    onGameOver(status, data);
  }

  public final void onSenderBytes(String name, byte[] data) {
    onGamePacket(data);
  }

  public final void onOpponentPlaying(String name) {
    createDialog(9, name);
  }

  public final void onOpponentWaiting(String name) {
    getOpponent().setName(name);
    getOpponent().state = 3;
  }

  /**
   * Statistics from the server: 4 ints and the JM total as a long.
   */
  public final void onStatistics(byte[] data) {
    showStatistics(data);
  }

  public final void onJmTotal(String name, int total) {
    getPlayer().totalJm = total;
    if (jmForm != null) {
      jmForm.notifyChanged();
    }
  }
}
