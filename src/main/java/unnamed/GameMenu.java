package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Builds every menu on the shared MenuScreen list. Each show method sets MenuScreen.menuState
 * first, because commandAction and onUnknownState dispatch on that value.
 */
public final class GameMenu extends MenuScreen implements GameConstants {
    public GameMenu(Game game) {
        super(game);
    }

    public final void showGameMenu() {
        MenuScreen.menuState = 10;        // Set menu state: main game menu
        clearItems();
        this.setTitle(Lang.get("game"));
        this.setSelectedIndex(-1);
        addItem(Lang.get("mult_game"), null);      // Add Multiplayer game option
        // The item is added and then removed by label, not by position. So removing it leaves the
        // indexes of the other items as they were built.
        addItem(Lang.get("bt"), null);             // Add Bluetooth option

        if (!Game.btSupported) {
            // Bluetooth is not supported: remove the Bluetooth option
            removeItem(indexOfLabel(Lang.get("bt")));
        }

        addItem(Lang.get("single_game"), null);    // Add Single Player game option
        setTimeout(30);
        addNavCommands();
    }

    public final void showSinglePlayerMenu() {
        MenuScreen.menuState = 13;         // Set menu state: Single player menu
        clearItems();
        this.setTitle(Lang.get("single_game"));
        this.setSelectedIndex(-1);

        // Add options for single player menu
        addItem(Lang.get("new"), null);
        // The label is the name of the stored difficulty. commandAction recognises the item by
        // comparing against getDifficultyName of the stored value, so the label and the "diff"
        // value must stay in step.
        addItem(getDifficultyName(game.store.getInt("diff", 0)), 2);  // Show current difficulty level
        addItem(Lang.get("load_game"), null);
        addItem(Lang.get("stat"), null);           // Statistics option

        // If saved game does not exist, remove the "Load Game" option
        if (!game.gameStore.hasSavedGame()) {
            removeItem(indexOfLabel(Lang.get("load_game")));
        }

        setTimeout(30);
        addNavCommands();
    }

    public final void showBtMenu() {
        MenuScreen.menuState = 12;   // Set menu state: Bluetooth menu
        clearItems();
        this.setTitle(Lang.get("bt"));
        this.setSelectedIndex(-1);

        addItem(Lang.get("create_game"), null);
        addItem(Lang.get("join_game"), null);
        addItem(Lang.get("load_game"), null);
        addItem(Lang.get("stat"), null);

        // If saved game does not exist, remove the "Load Game" option
        if (!game.gameStore.hasSavedGame()) {
            removeItem(indexOfLabel(Lang.get("load_game")));
        }

        setTimeout(30);
        addNavCommands();
    }

    public final void showMultiplayerMenu() {
        // GameSetup.gameType is reloaded from the store every time this menu is opened.
        GameSetup.gameType = game.store.getInt("gametype", 0); // Load game type from store
        MenuScreen.menuState = 2;   // Set menu state: Multiplayer game menu
        clearItems();
        this.setTitle(Lang.get("mult_game"));
        this.setSelectedIndex(-1);

        // Options for multiplayer game
        addItem(Lang.get("new"), null);
        addItem(Lang.get("invited_game"), null);
        addItem(Lang.get("saved_game"), null);
        addItem(Lang.get("msgs"), null);
        addItem(Lang.get("traffic"), null);
        addItem(Lang.get("stat"), null);
        addItem(Lang.get("check_ping"), null);

        setTimeout(15);
        addNavCommands();
    }

    public final void showGameTypeMenu() {
        MenuScreen.menuState = 11;  // Set menu state: Game type menu
        clearItems();
        this.setTitle(Lang.get("gametype"));
        this.setSelectedIndex(-1);

        // Add game type options
        addItem(Lang.get("play_jm"), null);
        addItem(Lang.get("play_rat"), null);
        addItem(Lang.get("play_no_rat"), null);

        // Fetch the party time setting and add it as an item
        int partyTime;
        // commandAction finds this item by comparing the selected text with getPartyTime of the
        // stored "partytime" value. The label must match that value, which defaults to 1 when
        // unset.
        addItem((Object)getPartyTime(partyTime = game.store.getInt("partytime", 1)));

        setTimeout(30);

        // Without a party time limit the first option is removed and the next one is focused
        if (partyTime == 0) {
            // After removeItem(0) the remaining items shift down by one. Index 1 on the next line
            // then refers to the former third entry, "play_no_rat".
            removeItem(0);
            setItemVisible(1, true);
        }

        addNavCommands();
    }

    // Menu state 9 - player action menu (e.g., 'give up', 'recommend move')
    public final void onAct() {
        MenuScreen.menuState = 9;  // Set menu state: Player action menu
        clearItems();
        this.setTitle(Lang.get("act"));
        this.setSelectedIndex(-1);

        addItem(Lang.get("give_up"), null);
        addItem(Lang.get("recommend"), null);

        setTimeout(45);

        // Manage the visibility of the "Give Up" option based on the current game state
        int giveUpIndex = indexOfLabel(Lang.get("give_up"));

        // Unless the game status is 3, remove the "Give Up" option and focus the next one
        if (game.getGameState().status != 3) {
            removeItem(giveUpIndex);
            setItemVisible(giveUpIndex + 1, true);
        } else {
            selectItem(giveUpIndex);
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
            return Lang.get("notime");
        }
        new StringBuffer().append("getPartyTime: ").append(GameConstants.PARTY_TIMES[index]).toString();
        return new StringBuffer().append(GameConstants.PARTY_TIMES[index]).append(" ").append(Lang.get("min")).toString();
    }

    /**
     * Only 0 is easy. Any other stored value is shown as hard.
     */
    private static String getDifficultyName(int difficulty) {
        // Get difficulty label based on value
        return difficulty == 0 ? Lang.get("easy") : Lang.get("hard");
    }

    private void toggleDifficulty() {
        // Toggle difficulty setting
        int difficulty = game.store.getInt("diff", 0);
        // Alternates between 0 and 1: 0 becomes 1, and 1 becomes 0. A stored value of 2 would also
        // become 1.
        int newDifficulty = (1 + difficulty) % 2;
        game.store.setInt("diff", newDifficulty);
        // The item still shows the old name, so it is looked up by the previous difficulty before
        // its text is replaced.
        updateItem(indexOfLabel(getDifficultyName(difficulty)), getDifficultyName(newDifficulty), null);
    }

    public final void onRefresh() {
        // Build the in-game menu
        MenuScreen.menuState = 8;   // Set menu state: in-game menu
        this.setTitle("");
        clearItems();
        // The default of 5 applies to every turn mode except 1. Case 4 sets the same value again.
        int timeout = 5;

        // Set timeout depending on current turn mode
        switch (Game.turnMode) {
            case 1:
                timeout = 10;
                break;
            case 4:
                timeout = 5;
        }

        // If turn mode is 3, add "Postpone" option
        if (Game.turnMode == 3) {
            addItem(Lang.get("postpone"), null);
        } else {
            addItem(Lang.get("finish"), null);

            // Remove "Finish" and "Save Game" options based on battle status
            if (Game.turnMode != 4 || Game.battleStatus != 2) {
                addItem(Lang.get("save_game"), null);
                if (game.gameStatus == 11) {
                    removeItem(indexOfLabel(Lang.get("finish")));
                    removeItem(indexOfLabel(Lang.get("save_game")));
                }
            }
        }

        // If game mode is 21, add options for "Save/Load" of collocations
        if (game.gameMode == 21) {
            addItem((Object)Lang.get("save_col"));
            addItem((Object)Lang.get("load_col"));

            // Load is kept only when some slot holds a save. Save is kept only while game status
            // is 10.
            if (!CollisionSlots.hasAnySave()) {
                removeItem(indexOfLabel(Lang.get("load_col")));
            }

            if (game.gameStatus != 10) {
                removeItem(indexOfLabel(Lang.get("save_col")));
            }
        }

        // Add other options like messages, settings, statistics, etc.
        addItem(Lang.get("msgs"), null);
        addItem(Lang.get("minimize"), null);
        addItem(Lang.get("settings"), null);
        addItem(Lang.get("instructions"), null);
        addItem(Lang.get("stat"), null);

        // If turn mode is 4 or 3, add "Act" and "Traffic" options
        if (Game.turnMode == 4 || Game.turnMode == 3) {
            addItem(Lang.get("act"), null);

            if (Game.turnMode == 3) {
                addItem(Lang.get("traffic"), null);
            }
        }

        setTimeout(timeout);

        // If game status is 11, set messages to visible
        if (game.gameStatus == 11) {
            setItemVisible(indexOfLabel(Lang.get("msgs")), true);
        }

        addNavCommands();
    }

    public final void showInstructionsMenu() {
        MenuScreen.menuState = 3;  // Set menu state: Instructions menu
        clearItems();
        this.setTitle(Lang.get("instr"));
        this.setSelectedIndex(-1);

        // Add various instruction links as options
        addItem(Lang.get("control"), null);
        addItem(Lang.get("conventions"), null);
        addItem(Lang.get("net_game"), null);
        addItem(Lang.get("jm_game"), null);
        addItem(Lang.get("bt"), null);

        setTimeout(25);

        addNavCommands();
    }

    public final void commandAction(Command command) {
        // Handle command actions (e.g., selecting an item)
        int handled = 0;

        // Accepts both the list's implicit select and this screen's own select command.
        if (command == List.SELECT_COMMAND || command == this.selectCommand) {
            // Items are dispatched by their visible text. The labels below must therefore be
            // unique within a menu and match the text the show methods used.
            String selected = this.getItemText(this.selectedIndex);

            // Based on menu state, handle different actions
            switch (MenuScreen.menuState) {
                case 17:
                    // In the slot lists the selected position is taken as the slot number.
                    CollisionSlots.slotIndex = this.selectedIndex;
                    GameSetup.loadCollisionField();
                    return;
                case 18:
                    CollisionSlots.slotIndex = this.selectedIndex;
                    GameSetup.saveCollisionField();
                    return;
                default:
                    // Handle different commands depending on the selected item
                    int partyTime = game.store.getInt("partytime", 1);
                    new StringBuffer().append("partyTime == ").append(partyTime).toString();

                    // In the game type menu, any selection applies the stored party time in
                    // milliseconds. For example, an entry of 5 minutes gives 5 * 60 * 1000 =
                    // 300000.
                    if (MenuScreen.menuState == 11) {
                        Game.timeLimit = 60 * GameConstants.PARTY_TIMES[partyTime] * 1000;
                    }

                    if (selected.equals(Lang.get("give_up"))) {
                        handled = 1;
                        game.performAction(100, null);
                    } else if (selected.equals(getDifficultyName(game.store.getInt("diff", 0)))) {
                        handled = 1;
                        toggleDifficulty();
                    } else if (selected.equals(Lang.get("save_game"))) {
                        handled = 1;
                        // Saving is replaced by finishing the turn, with the "f_move" notice, in
                        // game mode 2 and in game mode 3 during turn mode 1.
                        if ((game.gameMode != 3 || Game.turnMode != 1) && game.gameMode != 2) {
                            game.saveGame(1);
                        } else {
                            InfoScreen.show(Lang.get("f_move"), true);
                            game.finishTurn();
                        }
                    } else if (selected.equals(Lang.get("load_col"))) {
                        handled = 1;
                        this.showCollocationSlots(2);  // Load collocation
                    } else if (selected.equals(Lang.get("save_col"))) {
                        handled = 1;
                        this.showCollocationSlots(1);  // Save collocation
                    } else if (selected.equals(getPartyTime(partyTime))) {
                        handled = 1;
                        // Cycles through the table and wraps back to 0. With 4 entries, 3 becomes
                        // 0.
                        partyTime = (partyTime + 1) % GameConstants.PARTY_TIMES.length;
                        game.store.setInt("partytime", partyTime);

                        Game.timeLimit = 60 * GameConstants.PARTY_TIMES[partyTime] * 1000;
                        updateItem(this.selectedIndex, getPartyTime(partyTime), null);

                        // Reaching 0 drops the first item, matching what showGameTypeMenu builds
                        // for a stored 0. Other values select the first item.
                        if (partyTime == 0) {
                            removeItem(0);
                        } else {
                            selectItem(0);
                        }
                    }
            }
        }

        // Back, navigation and items that open other menus fall through to MenuScreen.
        if (handled == 0) {
            super.commandAction(command);
        }
    }

    /**
     * Mode 2 lists slots for loading (state 17). Any other mode lists them for saving (state 18).
     */
    private void showCollocationSlots(int mode) {
        // List collocation slots for loading (mode 2) or saving (mode 1)
        MenuScreen.menuState = mode == 2 ? 17 : 18;

        clearItems();
        this.setTitle(Lang.get("collocations"));
        this.setSelectedIndex(-1);

        // Add collocation slots as options to the menu
        for(int slot = 0; slot < 10; ++slot) {
            if (CollisionSlots.slotExists(slot)) {
                addItem(CollisionSlots.loadSlotName(slot), 1);
            } else {
                addItem(new StringBuffer().append(Lang.get("empty")).append(" ").append(slot + 1).toString(), 1);
                // Empty slots cannot be loaded
                if (mode == 2) {
                    removeItem(slot);
                }
            }
        }

        setItemHeight(15);
        this.setSelectedIndex(-1);

        addCommand(new Command(Lang.get("back"), 2, 2), 1);
        addCommand(new Command(Lang.get("select"), 1, 1), 2);
    }

    /**
     * Leaving either slot list returns to the in-game menu.
     */
    public final void onUnknownState() {
        switch (MenuScreen.menuState) {
            case 17:
            case 18:
                onRefresh();
                break;
        }
    }
}
