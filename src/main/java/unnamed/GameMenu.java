package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Builds every menu on the shared BaseMenu list. Each show method sets BaseMenu.menuState
 * first, because onCommand and onUnknownState dispatch on that value.
 */
public final class GameMenu extends BaseMenu implements GameConstants {
    public GameMenu(Engine game) {
        super(game);
    }

    public final void showGameMenu() {
        BaseMenu.menuState = GAME_MENU;        // Set menu state: main game menu
        clear();
        this.setTitle(Localization.getString("game"));
        this.setRowSpacing(-1);
        giveCommand(Localization.getString("mult_game"), null);      // Add Multiplayer game option
        // The item is added and then removed by label, not by position. So removing it leaves the
        // indexes of the other items as they were built.
        giveCommand(Localization.getString("bt"), null);             // Add Bluetooth option

        if (!Engine.bluetoothSupported) {
            // Bluetooth is not supported: remove the Bluetooth option
            removeItem(indexOf(Localization.getString("bt")));
        }

        giveCommand(Localization.getString("single_game"), null);    // Add Single Player game option
        finishMenu(30);
        addNavCommands();
    }

    public final void showSinglePlayerMenu() {
        BaseMenu.menuState = SOLO_PLAY_MENU;         // Set menu state: Single player menu
        clear();
        this.setTitle(Localization.getString("single_game"));
        this.setRowSpacing(-1);

        // Add options for single player menu
        giveCommand(Localization.getString("new"), null);
        // The label is the name of the stored difficulty. onCommand recognises the item by
        // comparing against getDifficultyName of the stored value, so the label and the "diff"
        // value must stay in step.
        addItem(getDifficultyName(game.settings.getInt("diff", 0)), 2);  // Show current difficulty level
        giveCommand(Localization.getString("load_game"), null);
        giveCommand(Localization.getString("stat"), null);           // Statistics option

        // If saved game does not exist, remove the "Load Game" option
        if (!game.storage.hasAnySave()) {
            removeItem(indexOf(Localization.getString("load_game")));
        }

        finishMenu(30);
        addNavCommands();
    }

    public final void showBtMenu() {
        BaseMenu.menuState = BT_MENU;   // Set menu state: Bluetooth menu
        clear();
        this.setTitle(Localization.getString("bt"));
        this.setRowSpacing(-1);

        giveCommand(Localization.getString("create_game"), null);
        giveCommand(Localization.getString("join_game"), null);
        giveCommand(Localization.getString("load_game"), null);
        giveCommand(Localization.getString("stat"), null);

        // If saved game does not exist, remove the "Load Game" option
        if (!game.storage.hasAnySave()) {
            removeItem(indexOf(Localization.getString("load_game")));
        }

        finishMenu(30);
        addNavCommands();
    }

    public final void showMultiplayerMenu() {
        // BattleshipGame.gameType is reloaded from the store every time this menu is opened.
        BattleshipGame.gameType = game.settings.getInt("gametype", 0); // Load game type from store
        BaseMenu.menuState = MULTIPLAYER_MENU;   // Set menu state: Multiplayer game menu
        clear();
        this.setTitle(Localization.getString("mult_game"));
        this.setRowSpacing(-1);

        // Options for multiplayer game
        giveCommand(Localization.getString("new"), null);
        giveCommand(Localization.getString("invited_game"), null);
        giveCommand(Localization.getString("saved_game"), null);
        giveCommand(Localization.getString("msgs"), null);
        giveCommand(Localization.getString("traffic"), null);
        giveCommand(Localization.getString("stat"), null);
        giveCommand(Localization.getString("check_ping"), null);

        finishMenu(15);
        addNavCommands();
    }

    public final void showGameTypeMenu() {
        BaseMenu.menuState = GAMETYPE_MENU;  // Set menu state: Game type menu
        clear();
        this.setTitle(Localization.getString("gametype"));
        this.setRowSpacing(-1);

        // Add game type options
        giveCommand(Localization.getString("play_jm"), null);
        giveCommand(Localization.getString("play_rat"), null);
        giveCommand(Localization.getString("play_no_rat"), null);

        // Fetch the party time setting and add it as an item
        int partyTime;
        // onCommand finds this item by comparing the selected text with getPartyTime of the
        // stored "partytime" value. The label must match that value, which defaults to 1 when
        // unset.
        giveCommand(getPartyTime(partyTime = game.settings.getInt("partytime", 1)), null);

        finishMenu(30);

        // Without a party time limit the first option is removed and the next one is focused
        if (partyTime == 0) {
            // After removeItem(0) the remaining items shift down by one. Index 1 on the next line
            // then refers to the former third entry, "play_no_rat".
            removeItem(0);
            select(1, true);
        }

        addNavCommands();
    }

    // Menu state 9 - player action menu (e.g., 'give up', 'recommend move')
    public final void onAct() {
        BaseMenu.menuState = ACT_MENU;  // Set menu state: Player action menu
        clear();
        this.setTitle(Localization.getString("act"));
        this.setRowSpacing(-1);

        giveCommand(Localization.getString("give_up"), null);
        giveCommand(Localization.getString("recommend"), null);

        finishMenu(45);

        // Manage the visibility of the "Give Up" option based on the current game state
        int giveUpIndex = indexOf(Localization.getString("give_up"));

        // Unless the game status is 3, remove the "Give Up" option and focus the next one
        if (game.getOpponent().state != 3) {
            removeItem(giveUpIndex);
            select(giveUpIndex, true);
        } else {
            select(giveUpIndex, true);
        }

        addNavCommands();
    }

    /**
     * Index 0 means no time limit. Any other index must lie inside PARTY_TIMES and is shown as
     * minutes, e.g. an entry of 5 gives "5 min".
     */
    private static String getPartyTime(int index) {
        // Retrieve party time labels based on index
        if (index == 0) {
            return Localization.getString("notime");
        }
        new StringBuffer().append("getPartyTime: ").append(GameConstants.PARTY_TIMES[index]).toString();
        return new StringBuffer().append(GameConstants.PARTY_TIMES[index]).append(" ").append(Localization.getString("min")).toString();
    }

    /**
     * Only 0 is easy. Any other stored value is shown as hard.
     */
    private static String getDifficultyName(int difficulty) {
        // Get difficulty label based on value
        return difficulty == 0 ? Localization.getString("easy") : Localization.getString("hard");
    }

    private void toggleDifficulty() {
        // Toggle difficulty setting
        int difficulty = game.settings.getInt("diff", 0);
        // Alternates between 0 and 1: 0 becomes 1, and 1 becomes 0. A stored value of 2 would also
        // become 1.
        int newDifficulty = (1 + difficulty) % 2;
        game.settings.set("diff", newDifficulty);
        // The item still shows the old name, so it is looked up by the previous difficulty before
        // its text is replaced.
        setItem(indexOf(getDifficultyName(difficulty)), getDifficultyName(newDifficulty), null);
    }

    public final void showInGameMenu() {
        // Build the in-game menu
        BaseMenu.menuState = IN_GAME_MENU;   // Set menu state: in-game menu
        this.setTitle("");
        clear();
        // The default of 5 applies to every turn mode except 1. Case 4 sets the same value again.
        int timeout = 5;

        // Set timeout depending on current turn mode
        switch (Engine.playMode) {
            case 1:
                timeout = 10;
                break;
            case 4:
                timeout = 5;
        }

        // If turn mode is 3, add "Postpone" option
        if (Engine.playMode == 3) {
            giveCommand(Localization.getString("postpone"), null);
        } else {
            giveCommand(Localization.getString("finish"), null);

            // Remove "Finish" and "Save Game" options based on battle status
            if (Engine.playMode != 4 || Engine.btMode != 2) {
                giveCommand(Localization.getString("save_game"), null);
                if (game.userState == 11) {
                    removeItem(indexOf(Localization.getString("finish")));
                    removeItem(indexOf(Localization.getString("save_game")));
                }
            }
        }

        // If game mode is 21, add options for "Save/Load" of collocations
        if (game.gameState == 21) {
            giveCommand(Localization.getString("save_col"), null);
            giveCommand(Localization.getString("load_col"), null);

            // Load is kept only when some slot holds a save. Save is kept only while game status
            // is 10.
            if (!CollocationStorage.hasAnySave()) {
                removeItem(indexOf(Localization.getString("load_col")));
            }

            if (game.userState != 10) {
                removeItem(indexOf(Localization.getString("save_col")));
            }
        }

        // Add other options like messages, settings, statistics, etc.
        giveCommand(Localization.getString("msgs"), null);
        giveCommand(Localization.getString("minimize"), null);
        giveCommand(Localization.getString("settings"), null);
        giveCommand(Localization.getString("instructions"), null);
        giveCommand(Localization.getString("stat"), null);

        // If turn mode is 4 or 3, add "Act" and "Traffic" options
        if (Engine.playMode == 4 || Engine.playMode == 3) {
            giveCommand(Localization.getString("act"), null);

            if (Engine.playMode == 3) {
                giveCommand(Localization.getString("traffic"), null);
            }
        }

        finishMenu(timeout);

        // If game status is 11, set messages to visible
        if (game.userState == 11) {
            select(indexOf(Localization.getString("msgs")), true);
        }

        addNavCommands();
    }

    public final void showInstructions() {
        BaseMenu.menuState = HELP_MENU;  // Set menu state: Instructions menu
        clear();
        this.setTitle(Localization.getString("instr"));
        this.setRowSpacing(-1);

        // Add various instruction links as options
        giveCommand(Localization.getString("control"), null);
        giveCommand(Localization.getString("conventions"), null);
        giveCommand(Localization.getString("net_game"), null);
        giveCommand(Localization.getString("jm_game"), null);
        giveCommand(Localization.getString("bt"), null);

        finishMenu(25);

        addNavCommands();
    }

    public final void onCommand(Command command) {
        // Handle command actions (e.g., selecting an item)
        int handled = 0;

        // Accepts both the list's implicit select and this screen's own select command.
        if (command == List.SELECT_COMMAND || command == this.selectCommand) {
            // Items are dispatched by their visible text. The labels below must therefore be
            // unique within a menu and match the text the show methods used.
            String selected = this.getItemText(this.selectedIndex);

            // Based on menu state, handle different actions
            switch (BaseMenu.menuState) {
                case 17:
                    // In the slot lists the selected position is taken as the slot number.
                    CollocationStorage.slotIndex = this.selectedIndex;
                    BattleshipGame.loadCollocationFromSlot();
                    return;
                case 18:
                    CollocationStorage.slotIndex = this.selectedIndex;
                    BattleshipGame.saveCollocationToSlot();
                    return;
                default:
                    // Handle different commands depending on the selected item
                    int partyTime = game.settings.getInt("partytime", 1);
                    new StringBuffer().append("partyTime == ").append(partyTime).toString();

                    // In the game type menu, any selection applies the stored party time in
                    // milliseconds. For example, an entry of 5 minutes gives 5 * 60 * 1000 =
                    // 300000.
                    if (BaseMenu.menuState == GAMETYPE_MENU) {
                        Engine.timeLimit = 60 * GameConstants.PARTY_TIMES[partyTime] * 1000;
                    }

                    if (selected.equals(Localization.getString("give_up"))) {
                        handled = 1;
                        game.performAction(100, null);
                    } else if (selected.equals(getDifficultyName(game.settings.getInt("diff", 0)))) {
                        handled = 1;
                        toggleDifficulty();
                    } else if (selected.equals(Localization.getString("save_game"))) {
                        handled = 1;
                        // Saving is replaced by finishing the turn, with the "f_move" notice, in
                        // game mode 2 and in game mode 3 during turn mode 1.
                        if ((game.gameState != 3 || Engine.playMode != 1) && game.gameState != 2) {
                            game.openSlots(1);
                        } else {
                            Popup.show(Localization.getString("f_move"), true);
                            game.resetScreen();
                        }
                    } else if (selected.equals(Localization.getString("load_col"))) {
                        handled = 1;
                        this.showCollocationSlots(2);  // Load collocation
                    } else if (selected.equals(Localization.getString("save_col"))) {
                        handled = 1;
                        this.showCollocationSlots(1);  // Save collocation
                    } else if (selected.equals(getPartyTime(partyTime))) {
                        handled = 1;
                        // Cycles through the table and wraps back to 0. With 4 entries, 3 becomes
                        // 0.
                        partyTime = (partyTime + 1) % GameConstants.PARTY_TIMES.length;
                        game.settings.set("partytime", partyTime);

                        Engine.timeLimit = 60 * GameConstants.PARTY_TIMES[partyTime] * 1000;
                        setItem(this.selectedIndex, getPartyTime(partyTime), null);

                        // Reaching 0 drops the first item, play_jm, while it is there, matching what
                        // showGameTypeMenu builds for a stored 0. Other values build it again, with
                        // play_jm, and select the first item.
                        if (partyTime == 0) {
                            removeItem(indexOf(Localization.getString("play_jm")));
                        } else {
                            showGameTypeMenu();
                        }
                    }
            }
        }

        // Back, navigation and items that open other menus fall through to BaseMenu.
        if (handled == 0) {
            super.onCommand(command);
        }
    }

    /**
     * Mode 2 lists slots for loading (state 17). Any other mode lists them for saving (state 18).
     */
    private void showCollocationSlots(int mode) {
        // List collocation slots for loading (mode 2) or saving (mode 1)
        BaseMenu.menuState = mode == 2 ? 17 : 18;

        clear();
        this.setTitle(Localization.getString("collocations"));
        this.setRowSpacing(-1);

        // Add collocation slots as options to the menu
        for(int slot = 0; slot < 10; ++slot) {
            if (CollocationStorage.slotExists(slot)) {
                addItem(CollocationStorage.loadSlotName(slot), 1);
            } else {
                addItem(new StringBuffer().append(Localization.getString("empty")).append(" ").append(slot + 1).toString(), 1);
                // Empty slots cannot be loaded
                if (mode == 2) {
                    disableItem(slot);
                }
            }
        }

        setTop(15);
        this.setRowSpacing(-1);

        addCommand(new Command(Localization.getString("back"), Command.BACK, 2), 1);
        addCommand(new Command(Localization.getString("select"), Command.SCREEN, 1), 2);
    }

    /**
     * Leaving either slot list returns to the in-game menu.
     */
    public final void onUnknownState() {
        switch (BaseMenu.menuState) {
            case 17:
            case 18:
                showInGameMenu();
                break;
        }
    }
}
