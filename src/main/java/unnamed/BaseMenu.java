/*
 * Builds every screen of a list-based menu by clearing one list and refilling it for the chosen
 * state, which is kept in the static menuState. Each show method sets menuState, clears the list,
 * sets a title and adds items. It then calls finishMenu, which sets the focus style, selects the
 * first row and removes the soft commands the previous screen stored in the fields. Only after
 * that does it attach fresh commands. onCommand acts on the label text of the selected row, and
 * uses menuState only for slot, help and statistics choices. Back goes through goBack, which maps
 * the current state to its parent screen. Subclasses supply instructions, the act item, the
 * in-game menu and handling for unmapped states.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public abstract class BaseMenu extends BaseList implements Callback{
	/**
	 * Static, so every instance shares it. goBack reads it to pick the parent screen, and
	 * onCommand reads it to decide how the slot and statistics rows behave.
	 */
	public static int menuState = BaseMenu.MAIN_MENU;

	/**
	 * Only showLoginMenu writes this, so a back from the login screen returns to whichever menu
	 * opened it.
	 */
	public static int previousMenuState = BaseMenu.MAIN_MENU;
	private Command exitCommand;

	private Command backCommand;
	protected Command selectCommand;
	public Engine game;

	public abstract void showInstructions();
	public abstract void onAct();

	/**
	 * Default no-op. goBack calls it for any state it has no case for, such as MAIN_MENU.
	 */
	public void onUnknownState(){};

	/**
	 * game is stored before the first screen is built, because the other show methods read
	 * game.storage.
	 */
	public BaseMenu(Engine game) {
		super(null);
		this.game = game;
		showMainMenu();
	}

	public final void showMainMenu(){
		menuState = MAIN_MENU;
		clear();

		setTitle(Localization.getString("menu"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("game"), null);
		giveCommand(Localization.getString("msgs"), null);
		giveCommand(Localization.getString("settings"), null);
		giveCommand(Localization.getString("instructions"), null);
		giveCommand(Localization.getString("recommend"), null);
		giveCommand(Localization.getString("minimize"), null);
		giveCommand(Localization.getString("more_g"), null);
		giveCommand(Localization.getString("about"), null);

		// Must run before exitCommand and selectCommand are reassigned below, so that it removes
		// the previous screen's commands and not these new ones.
		finishMenu(15);

		exitCommand = new Command(Localization.getString("exit"), Command.EXIT, 1);

		selectCommand = new Command(Localization.getString("select"), Command.SCREEN, 2);


		addCommand(exitCommand, 4);
		addCommand(selectCommand, 2);
	}

	/**
	 * A whichState of 2 builds the load screen and any other value builds the save screen. The
	 * first five rows are slots 0 to 4, so a row index can later be stored directly as
	 * SaveGame.saveSlot.
	 */
	public final void showSlotMenu(int whichState){
		menuState = (whichState == 2 ? GAME_LOAD : GAME_SAVE);

		clear();

		String title = "";

		// Play modes other than 1, 2 and 4 leave the title blank.
		switch (Engine.playMode) {
			case 1: title = Localization.getString("single_game");
				break;
			case 2: title = Localization.getString("hot_seat");
				break;
			case 4: title = Localization.getString("bt");
				break;
		}
		setTitle(title);
		setRowSpacing(-1);

		for (int i = 0; i < 5; i++) {
			if (game.storage.hasSlot(i)) {
				addItem(game.storage.loadSaveName(i), 1);
			} else {
				addItem(new StringBuffer().append(Localization.getString("empty")).append(" ").append(i+1).toString(), 1);
				// empty slots cannot be loaded
				if (whichState == 2) {
					disableItem(i);
				}
			}
		}
		// Load screen only: a sixth row (index 5) stands for autosave slot 5 and is disabled when
		// that slot has no data. If autosave exists but slot 0 is empty, the autosave row is
		// preselected instead of the disabled first row.
		if (whichState == 2) {
				addItem(Localization.getString("autosave"), 1);
				if (!game.storage.hasSlot(5)) {
					disableItem(5);
				} else {
					if (!game.storage.hasSlot(0)) {
						select(5, true);
						cursor = 0;
					}
				}
		}
		setTop(18);
		setRowSpacing(-1);
		Command backCommand = new Command(Localization.getString("back"),
					Command.BACK, 2);
		Command selectCommand = new Command(Localization.getString("select"),
					Command.SCREEN, 1);
		addCommand(backCommand, 1);
		addCommand(selectCommand, 2);
	}
	public void showMultiplayerMenu(){
		menuState = MULTIPLAYER_MENU;
		clear();

		setTitle(Localization.getString("mult_game"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("new"), null);
		giveCommand(Localization.getString("invited_game"), null);
		giveCommand(Localization.getString("saved_game"), null);
		giveCommand(Localization.getString("msgs"), null);
		giveCommand(Localization.getString("traffic"), null);
		giveCommand(Localization.getString("stat"), null);
		giveCommand(Localization.getString("check_ping"), null);
		finishMenu(20);
		addNavCommands();
	}

	public final void showLoginMenu(){
		// Re-showing login must not overwrite previousMenuState with LOGIN_MENU, or back would
		// lose the original screen.
		if (menuState != LOGIN_MENU) {
			previousMenuState = menuState;
		}
		menuState = LOGIN_MENU;
		clear();

		setTitle(Localization.getString("login"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("enter"), null);
		giveCommand(Localization.getString("register"), null);
		finishMenu(50);
		addNavCommands();
	}

	public void showSinglePlayerMenu(){
		menuState = SOLO_PLAY_MENU;
		clear();

		setTitle(Localization.getString("single_game"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("new"), null);
		giveCommand(Localization.getString("load_game"), null);
		giveCommand(Localization.getString("stat"), null);
		// The row is found by its localized label and greyed out when storage holds no save at
		// all.
		if (!game.storage.hasAnySave()){
			disableItem(indexOf(Localization.getString("load_game")));
		}
		finishMenu(45);

		addNavCommands();
	}

	public final void showHotSeatMenu(){
		menuState = HOT_SEAT_MENU;
		clear();

		setTitle(Localization.getString("hot_seat"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("new"), null);
		giveCommand(Localization.getString("load_game"), null);
		giveCommand(Localization.getString("stat"), null);
		if (!game.storage.hasAnySave()){
			disableItem(indexOf(Localization.getString("load_game")));
		}
		finishMenu(45);

		addNavCommands();
	}

	public void showGameMenu(){
		menuState = GAME_MENU;
		clear();

		setTitle(Localization.getString("game"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("mult_game"), null);
		giveCommand(Localization.getString("bt"), null);
		// The Bluetooth row is still listed when Bluetooth is unsupported, but it is disabled.
		if (!Engine.bluetoothSupported){
			disableItem(indexOf(Localization.getString("bt")));
		}
		giveCommand(Localization.getString("hot_seat"), null);
		giveCommand(Localization.getString("single_game"), null);
		finishMenu(30);

		addNavCommands();
	}

	public void showBtMenu(){
		menuState = BT_MENU;
		clear();

		setTitle(Localization.getString("bt"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("create_game"), null);
		giveCommand(Localization.getString("join_game"), null);
		giveCommand(Localization.getString("load_game"), null);
		giveCommand(Localization.getString("stat"), null);
		if (!game.storage.hasAnySave()){
			disableItem(indexOf(Localization.getString("load_game")));
		}
		finishMenu(30);

		addNavCommands();
	}

	public void showGameTypeMenu(){
		menuState = GAMETYPE_MENU;
		clear();

		setTitle(Localization.getString("gametype"));
		setRowSpacing(-1);
		giveCommand(Localization.getString("play_jm"), null);
		giveCommand(Localization.getString("play_rat"), null);
		giveCommand(Localization.getString("play_no_rat"), null);
		finishMenu(50);

		addNavCommands();
	}

	/**
	 * Stored in the fields so the next finishMenu can remove them and onCommand can recognise
	 * backCommand.
	 */
	public final void addNavCommands(){
		backCommand = new Command(Localization.getString("back"),
				Command.BACK, 1);
		selectCommand = new Command(Localization.getString("select"),
					Command.SCREEN, 2);

		addCommand(backCommand, 1);
		addCommand(selectCommand, 2);
	}


	/**
	 * Items must already be added so that select(0) has a row to pick. The three removals clear
	 * whatever commands the last screen left in the fields.
	 */
	public final void finishMenu(int focusStyle){
		setTop(focusStyle);
		select(0, true);
		removeCommand(backCommand);
		removeCommand(exitCommand);
		removeCommand(selectCommand);
	}
	public abstract void showInGameMenu();
	/**
	 * Example: from SOLO_PLAY_MENU, back shows the game menu. From login with previousMenuState
	 * GAMETYPE_MENU, it shows the multiplayer menu. IN_GAME_MENU and the login fallback with a
	 * started game reset the screen and return early, so they skip updateDisplay.
	 */
	public final void goBack(){
		new StringBuffer().append("setNeedfulPreviousMenu(").append(menuState).append(")").toString();
		switch(menuState){
		case MULTIPLAYER_MENU:
		case BT_MENU:
		case SOLO_PLAY_MENU:
		case HOT_SEAT_MENU:
			showGameMenu();
			break;
		case HELP_MENU:
			if (game.gameStarted) {
				showInGameMenu();
				break;
			}
			showMainMenu();
			break;
		case LOGIN_MENU:
			switch(previousMenuState){
			case MAIN_MENU: showMainMenu();
				break;
			case MULTIPLAYER_MENU:
			case GAMETYPE_MENU: showMultiplayerMenu();
				break;
			case GAME_MENU: showGameMenu();
				break;
			default: 
				if (game.gameStarted) {
					game.resetScreen();
					return;
				}
				new StringBuffer().append("previousView not initialized!!! value = ").append(previousMenuState).toString();
				break;
			}
			break;
		case IN_GAME_MENU:
			game.resetScreen();
			return;
		case ACT_MENU:
		case GAME_SAVE:
			showInGameMenu();
			break;
		case GAME_MENU:
			showMainMenu();
			break;
		case GAMETYPE_MENU: showMultiplayerMenu();
			break;
		// The load screen returns to the menu of the current playMode, with mode 3 going to the
		// multiplayer menu. Unknown modes rebuild nothing.
		case GAME_LOAD:
			switch (Engine.playMode) {
			case 1: showSinglePlayerMenu();
				break;
			case 2: showHotSeatMenu();
				break;
			case 3: showMultiplayerMenu();
				break;
			case 4: showBtMenu();
				break;
			default:
				break;
			}
			break;
		default: 
			onUnknownState();
			break;
		}
		// The display is refreshed once, after the new list has been built.
		game.updateDisplay();
	}

	public void onCommand(Command command) {

		// A selection arrives either as the list's SELECT_COMMAND or as the inherited
		// actionCommand. Both take the same path.
		if(command == List.SELECT_COMMAND || command == actionCommand)
		{
			String commandAsString = getItemText(selectedIndex);
			// On the slot screens, the chosen row index becomes the slot number before loading or
			// saving. The label chain below still runs afterwards.
			switch (menuState) {
				case GAME_LOAD:
					SaveGame.saveSlot = selectedIndex;
					game.gameActions.loadGame();
					break;
				case GAME_SAVE:
					SaveGame.saveSlot = selectedIndex;
					game.gameActions.saveGame();
					break;
				default:break;
			}
			// Matching is by localized label, so a label means the same action in whichever menu
			// it appears. The only exceptions are the bt and stat rows, which also check
			// menuState.
			if (commandAsString.equals(Localization.getString("mult_game"))) {
				game.startMultiplayer();
			} else if (commandAsString.equals(Localization.getString("bt"))) {
				if (menuState == HELP_MENU) {
					game.showHelp((byte)5);
				} else {
					// The name comes from the uname setting. When it is empty, the name form opens
					// instead of starting Bluetooth.
					game.getPlayer().setName(game.settings.get("uname", ""));
					if (game.getPlayerName().length() == 0) {
						NameForm.show(game);
					} else {
						game.startBluetooth();
					}
				}
			} else if (commandAsString.equals(Localization.getString("single_game"))) {
				// gameActions is replaced before playMode changes and the submenu is built.
				game.gameActions = new GameStateMenu(game);
				Engine.playMode = 1;
				showSinglePlayerMenu();
				game.updateDisplay();
			} else if (commandAsString.equals(Localization.getString("hot_seat"))) {
				game.gameActions = new GameStateMenu(game);
				Engine.playMode = 2;
				showHotSeatMenu();
				game.updateDisplay();
			} else if (commandAsString.equals(Localization.getString("game"))) {
				showGameMenu();
				game.updateDisplay();
			} else if (commandAsString.equals(Localization.getString("create_game"))) {
				
				game.gameActions.createGame();
			} else if (commandAsString.equals(Localization.getString("join_game"))) {
				game.gameActions.joinGame(null);
			} else if (commandAsString.equals(Localization.getString("invited_game"))) {
				// listType is set before the call so that GameList can read it. The values are 1
				// for invited, 2 for saved and 0 for new.
				GameList.listType = 1;
				game.gameActions.createGame();
			} else if (commandAsString.equals(Localization.getString("saved_game"))) {
				GameList.listType = 2;
				if (game.checkConnection(true)) {
					game.showWaiting();
					((ServerConnection)game.connection).sendQuery(Engine.gameId);
				}			
			} else if (commandAsString.equals(Localization.getString("load_game"))) {
				
				game.openSlots(2);
			} else if (commandAsString.equals(Localization.getString("play_jm"))) {
					// gameType is 2, 1 or 0 for the play_jm, play_rat and play_no_rat rows
					// respectively.
					GameList.gameType = 2;
					if (game.checkConnection(true)) {
						game.showWaiting();
						game.reserveTable(game);
						game.connection.requestGame();
					}

			} else if (commandAsString.equals(Localization.getString("play_rat"))) {
					GameList.gameType = 1;
				((GameList)game.gameActions).requestGameList();
			} else if (commandAsString.equals(Localization.getString("play_no_rat"))) {
				GameList.gameType = 0;
				((GameList)game.gameActions).requestGameList();
			}
			else if (commandAsString.equals(Localization.getString("msgs"))) {
				ContactList.show();
			}
			else if (commandAsString.equals(Localization.getString("finish")) || commandAsString.equals(Localization.getString("postpone"))){
				// && binds tighter than ||, so this is true for gameState 2 in any mode, or for
				// gameState 3 or 4 in playMode 1. For example, gameState 4 in playMode 2 opens
				// dialog 2 instead.
				if (((game.gameState == 3) || (game.gameState == 4)) && (Engine.playMode == 1)
						|| game.gameState == 2){
					Popup.show(Localization.getString("f_move"), true);
					game.resetScreen();
				}
				else {
					game.createDialog(2, null);
				}
			}
			else if (commandAsString.equals(Localization.getString("enter"))) {
				game.login();
			}
			else if (commandAsString.equals(Localization.getString("register"))) {
				// Registration runs only when the connection state is 2. Otherwise a dialog shows
				// the check_con_not message.
				if (game.connection.state == 2)
					game.register();
				else
					game.createDialog(15, Localization.getString("check_con_not"));
			}
			else if (commandAsString.equals(Localization.getString("new"))) {
				GameList.listType = 0;
				game.gameActions.createGame();
			}
			else if (commandAsString.equals(Localization.getString("jm_add"))) {
				HostCanvas.setCurrent(new MoneyForms(game, (byte)3, Localization.getString("jm_add")));
			}
			else {
				if (commandAsString.equals(Localization.getString("finish")) || commandAsString.equals(Localization.getString("postpone")))
					game.createDialog(2, null);

				else if (commandAsString.equals(Localization.getString("settings"))) {
					game.showSettings();
				}
				else if (commandAsString.equals(Localization.getString("instructions"))) {
					showInstructions();
				}
				else if (commandAsString.equals(Localization.getString("control"))) {
					game.showHelp((byte)1);
				} else if (commandAsString.equals(Localization.getString("conventions"))) {
					game.showHelp((byte)2);
				} else if (commandAsString.equals(Localization.getString("net_game"))){
					game.showHelp((byte)3);
				} else if (commandAsString.equals(Localization.getString("jm_game"))){
					game.showHelp((byte)4);
				}

				else if (commandAsString.equals(Localization.getString("about"))) {
					game.showAbout();
				}

				else if (commandAsString.equals(Localization.getString("act"))) {
					onAct();
				}

				else if (commandAsString.equals(Localization.getString("traffic"))) {
					game.showTraffic();
				}


				else if (commandAsString.equals(Localization.getString("stat"))) {
					// Statistics come from the server only in the multiplayer menu, or in-game
					// when playMode is 3. Everywhere else local statistics are shown.
					switch (menuState) {
					case MULTIPLAYER_MENU:
						if (game.checkConnection(true)) {
							game.showWaiting();
							game.connection.requestStatistics();
						}
						break;
					case IN_GAME_MENU:
						if (Engine.playMode == 3){
							if (game.checkConnection(true)) {
								game.showWaiting();
								game.connection.requestStatistics();
							}
						} else {
						game.showStatistics(null);
						}
						break;
					default:
						game.showStatistics(null);
					}
				}

				else if (commandAsString.equals(Localization.getString("check_ping"))) {
					if (game.checkConnection(true)) {
						game.checkPing();
					}
				}
				else if(commandAsString.equals(Localization.getString("recommend"))){
					(new Thread() {
						public void run() {
							game.recommend(2);
						}
					}).start();
				}
				else if(commandAsString.equals(Localization.getString("minimize"))){
					// Both the static flag and setMinimized are updated.
					HostCanvas.minimized = true;
					HostCanvas.setMinimized(true);
				}
				else if (commandAsString.equals(Localization.getString("more_g"))){
					HostCanvas.setCurrent(new GamesScreen(game));
				}
			}

		} else if(command == exitCommand){
			// Exit does not quit directly. It opens dialog 1 instead.
			game.createDialog(1, null);
		} else if(command == backCommand){
			goBack();
		}
	}
	/**
	 * These values only need to be distinct, because they serve as case labels in goBack and
	 * onCommand.
	 */
	protected static final int MAIN_MENU = 1;
	protected static final int MULTIPLAYER_MENU = 2;
	protected static final int LOGIN_MENU = 4;
	protected static final int GAME_MENU = 10;

	protected static final int GAMETYPE_MENU = 11;
	protected static final int BT_MENU = 12;
	protected static final int SOLO_PLAY_MENU = 13;
	protected static final int HOT_SEAT_MENU = 14;
	protected static final int GAME_LOAD = 15;
	protected static final int GAME_SAVE = 16;

	protected static final int IN_GAME_MENU = 8;
	protected static final int ACT_MENU = 9;

	protected static final int HELP_MENU =  3;
}
