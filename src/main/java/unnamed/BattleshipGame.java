/*
 * Runs a two-board Battleship match on top of Engine. The constructor reads the party time and
 * game type from Settings and moves old record stores into new ones. startNewGame, continueGame or
 * restoreGame then build or restore the user and enemy ShipBoards and show the game screen. Shots
 * arrive as byte packets at handleMessage, where the first byte picks the command; a shot is
 * applied to one board and moves gameState to a result state, which tick() holds on screen for a
 * fixed delay before passing the turn on. gameState, userState, currentField and the static boards
 * are shared by all these methods and by static helpers such as setCurrentField.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Battleship rules on top of Engine. Network packets are byte arrays whose first byte is the
 * command, and gameState/userState drive both turn order and which field is shown.
 */
public final class BattleshipGame extends Engine implements GameConstants
{

    /**
     * Party time is read from a table indexed by the stored setting (default index 1) and turned
     * from minutes into milliseconds. For example, a table entry of 5 gives 5*60*1000 = 300000 ms,
     * which getTimeLimit later returns until handleRemoteGameType replaces it.
     */
    public BattleshipGame(MIDlet midlet)
    {
        super(midlet);
        timeLimit = GameConstants.PARTY_TIMES[Settings.getInt("partytime", 1)] * 60 * 1000;
        gameType = Settings.getInt("gametype", 0);
        // Old saved-game stores are imported on every construction, but only while they still
        // exist, because a successful import deletes them.
        importSavedGames();
    }

    /**
     * Called once per frame. It hands at most one kept shot to handleMessage, advances the timed
     * result states, then refreshes the status text and repaints while running. Each result state
     * from 24 to 29 counts tickCount up from 0 and acts on the call where the value before the
     * increment reaches 12, that is the thirteenth tick. It then resets tickCount to 0, so the
     * next state starts its own delay.
     */
    public final void tick()
    {
        // Shots that came while this player's own miss was on screen (state 24) are handled, in
        // turn, once the turn has passed to the opponent.
        if (gameState == 3 && pendingShots.size() > 0)
        {
            // The shot is handled before it is removed, so handleMessage still finds the same
            // array at index 0 and does not queue it again behind itself through the identity
            // check in its state 3 branch.
            handleMessage((byte[]) pendingShots.elementAt(0));
            pendingShots.removeElementAt(0);
        }

        switch (gameState)
        {
            default:
                break;

            case 23: // '\027'
            case 31: // '\037'
            case 5: // '\005'
            case 3: // '\003'
            case 6: // '\006'
                // States that only wait for the user or for the other side just animate the
                // current board.
                currentField.update();
                break;

            // Player missed
            case 24: // '\030'
                currentField.update();
                if (tickCount++ >= 12)
                {
                    // After the user's own miss the turn goes to the opponent and the user's board
                    // is shown; kept shots then run on the following ticks because gameState is
                    // now 3.
                    gameState = 3;
                    tickCount = 0;
                    StatusPanel.setTopText(Localization.getString("enemy_move"));

                    if (playMode == 1)
                    {
                        // The AI is told 0 after a miss, 1 after a hit and 2 after a sinking, both
                        // in the user's result states and in the opponent's ones below.
                        computerPlayer.handleEvent(0);
                    }
                    setCurrentField(userField);
                }
                break;

            // Player move result display
            case 25: // '\031'
                currentField.update();
                if (tickCount++ >= 12)
                {
                    // After a hit the user shoots again: state 23 with userState 12 lets
                    // processTurn switch boards, and the cursor is shown again.
                    gameState = 23;
                    userState = 12;
                    tickCount = 0;
                    StatusPanel.setTopText(Localization.getString("your_move"));

                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(1);
                    }
                    BoardCursor.show();
                }
                break;

                // Player sank a ship
            case 26: // '\032'
                currentField.update();
                if (tickCount++ >= 12)
                {
                    // userState 14 is set by handleMessage when the user's shot sank the last
                    // enemy ship. The game-over status that onGameOver stored is reported only
                    // now, after the final sinking has been on screen for the delay.
                    if (userState == 14)
                    {
                        // Player has won: report the stored game over result
                        onRawEvent(storedGoStatus, storedData);
                        // gameState 0 matches no case in the switch, so later ticks no longer
                        // advance the game; the return also skips the status refresh and repaint
                        // for this tick.
                        gameState = 0;
                        tickCount = 0;
                        return;
                    }

                    gameState = 23;
                    userState = 12;
                    tickCount = 0;
                    StatusPanel.setTopText(Localization.getString("your_move"));

                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(2);
                    }
                    BoardCursor.show();
                }
                break;

                // Enemy missed
            case 27: // '\033'
                currentField.update();
                if (tickCount++ >= 12)
                {
                    // The opponent missed, so the turn returns to the user. The board is not
                    // switched here, so the user's own board stays in view until processTurn flips
                    // it.
                    gameState = 23;
                    userState = 12;

                    StatusPanel.setTopText(Localization.getString("your_move"));

                    tickCount = 0;

                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(0);
                    }
                }
                break;

            case 28: // '\034'
                currentField.update();
                if (tickCount++ >= 12)
                {
                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(1);
                    }

                    // An opponent hit keeps the turn with the opponent, so the state goes back to
                    // 3, where the next kept or incoming shot is handled.
                    gameState = 3;
                    StatusPanel.setTopText(Localization.getString("enemy_move"));

                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(1);
                    }

                    tickCount = 0;
                }
                break;

                // Enemy sank a ship
            case 29: // '\035'
                currentField.update();
                if (tickCount++ >= 12)
                {
                    tickCount = 0;

                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(2);
                    }

                    // After a sinking that was not the last, the opponent shoots again, so the
                    // state goes back to 3 as after a hit.
                    gameState = 3;
                    StatusPanel.setTopText(Localization.getString("enemy_move"));

                    if (playMode == 1)
                    {
                        computerPlayer.handleEvent(2);
                    }
                }
                break;

                // Enemy win. Display enemy's field.
            case 30: // '\036'
                // Entered once the user's last ship sank. In play mode 1 the local enemy board is
                // fully revealed. In play mode 3 a one-byte request with command 101 asks the peer
                // for its board, which comes back as command 101 in handleMessage. State 31 only
                // animates, so this branch runs once.
                if (playMode == 1)
                {
                    enemyField.showAllShips();
                    setCurrentField(enemyField);
                } else if (playMode == 3)
                {
                    // Ask the opponent to reveal its field
                    byte[] b = new byte[1];
                    b[0] = 101;
                    Connection.send(b);
                }
                currentField.update();
                gameState = 31;
                break;
        }
        // updateStatusText names the player who moves next, judged from gameState, before the
        // repaint.
        if (running)
        {
            updateStatusText();
            HostCanvas.canvas.repaint();

        }
    }

    /**
     * Builds the two-byte start packet: command 17, then the game type read from Settings at this
     * moment, cut to a byte. handleNewBTGame also reads the game type from index 1.
     */
    public final byte[] createNewGameData()
    {
        gameType = Settings.getInt("gametype", 0);
        new StringBuffer().append("getNewBTGameCreationData: ").append(gameType).toString();
        byte abyte0[] = {17, (byte) gameType};
        return abyte0;
    }

    /**
     * Resets through prepareNewGame first, then takes the game type from byte 1 and stores it in
     * Settings so it persists, then starts without saved data.
     */
    public final void handleNewBTGame(byte[] data)
    {
        prepareNewGame();
        gameType = data[1];
        new StringBuffer().append("handleNewBTGame: ").append(gameType).toString();
        Settings.set("gametype", gameType);
        startGame(null);
    }

    public final String getVersionCode()
    {
        return "1117899354610008000006057028C19";
    }

    /**
     * Builds the game-over text for the local player. Status 833 adds the expiry text, and 835
     * adds a give-up line only when the opponent gave up. A loss line with lossAmount or a win
     * line with winAmount and rake follows, chosen by comparing looser with the two names.
     * Example: looser equal to the opponent, winAmount 90 and rake 10 give the win text, then 90
     * JM, then the rake label with 10 JM in brackets. A name matching neither side is only logged,
     * and the reason text is returned alone.
     */
    public final String buildGameOverMessage(String looser, int goStatus, byte goType, int winAmount, int lossAmount, int rake)
    {
        String message = "";
        new StringBuffer().append("goStatus: ").append(goStatus).toString();
        new StringBuffer().append("goType: ").append(goType).toString();
        switch (goStatus)
        {
            case 833:
            {
                new StringBuffer().append("TIME EXPIRED! LOOSER: ").append(looser).toString();
                message = Localization.getString("t_exp");
                break;
            }

            case 835:
            {
                // When the user gave up, no reason line is added and only the loss line follows.
                if (looser.equals(getOpponentName()))
                {
                    message = looser + " " + Localization.getString("enemy_give_up") + "\n";
                }
                break;
            }

            default:
            {
                break;
            }
        }
        if (looser.equals(getPlayerName()))
        {
            message = message + Localization.getString("loose") + " ";
            message = message + lossAmount + " JM";
        } else if (looser.equals(getOpponentName()))
        {
            message = message + Localization.getString("win") + " ";
            message += winAmount + " JM (" + Localization.getString("rake") + ": " + rake + " JM)";
        } else
        {
            LogDialog.addMessage("Unknown looser name: " + looser);
            new StringBuffer().append("Unknown looser name: ").append(looser).toString();
        }
        // The connection is refreshed on every call, whichever branch ran.
        connection.refresh();
        return message;
    }

    public final BaseMenu createHandler()
    {
        return new GameMenu(this);
    }

    /**
     * Builds the summary that names both players. Status 834 gives only the winner line, 833 puts
     * the expiry text before it, and 835 says who gave up; any other status starts empty. When
     * looserBlac has entries, each player gets a line with element 0 and element 1 in brackets, so
     * both arrays need at least two elements. For example, winnerBlac {120, 3} prints the winner
     * name, then 120 (3).
     */
    public final String buildGameOverDetails(String winner, String looser, int goStatus, byte goType, int[] winnerBlac, int[] looserBlac)
    {
        String message = "";
        new StringBuffer().append("goStatus: ").append(goStatus).toString();
        new StringBuffer().append("goType: ").append(goType).toString();
        switch (goStatus)
        {
            case 833:
            {
                new StringBuffer().append("TIME EXPIRED! LOOSER: ").append(looser).toString();
                message = Localization.getString("t_exp");
                message = new StringBuffer().append(message).append("\n").append(winner).append(" ").append(Localization.getString("winp1")).toString();
                break;
            }

            case 834:
            {
                message = new StringBuffer().append(winner).append(" ").append(Localization.getString("winp1")).toString();
                break;
            }

            case 835:
            {
                if (looser.equals(getOpponentName()))
                {
                    message = new StringBuffer().append(looser).append(" ").append(Localization.getString("enemy_give_up")).toString();
                } else
                {
                    message = Localization.getString("loose");
                }
                break;
            }
        }
        if (looserBlac.length > 0)
        {
            message = new StringBuffer().append(message).append("\n").append(winner).append(": ").append(winnerBlac[0]).append(" (").append(winnerBlac[1]).append(")").toString();
            message = new StringBuffer().append(message).append("\n").append(looser).append(": ").append(looserBlac[0]).append(" (").append(looserBlac[1]).append(")").toString();
        }
        return message;
    }

    public final GameSetupScreen createSetupScreen()
    {
        return new GameSetupScreen();
    }

    public final SaveGame createSaveManager()
    {
        return new GameSaver();
    }

    public final GameCanvas createInputHandler()
    {
        return new GameScreen(this);
    }

    public final StatsStorage createStatistics()
    {
        return new Statistics();
    }

    /**
     * Moves messages and contacts out of an old record store: records 4 and 5 are parsed into
     * ContactList, then the store is closed and deleted so the import happens once. Opening with
     * createIfNecessary false throws when the store is absent. That, or any parse failure, is
     * swallowed and reported as false, and the delete is skipped then.
     */
    public final boolean importMessages()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("msgs.db", false);
            if (recordstore.getNumRecords() > 0)
            {
                ContactList.messages = ContactList.parseMessages(recordstore.getRecord(4));
                ContactList.contacts = ContactList.parseContacts(recordstore.getRecord(5));
            }
            recordstore.closeRecordStore();
            RecordStore.deleteRecordStore("msgs.db");
            LogDialog.addMessage("Messages & cont. list import successful...");
            return true;
        } catch (Exception exception)
        {
        }
        return false;
    }

    public final ConfirmDialog createDialog(int i, String s)
    {
        return new GameDialog(i, s);
    }

    /**
     * Returns to the game screen after the collocation slot actions below: it stops all sounds,
     * resets the background to the field image and makes the stored screen current again.
     */
    public final void resetScreen()
    {
        SoundManager.stopAll();
        CanvasScreen.setBackground(resources.getImage("field"));
        HostCanvas.setCurrent(screen);
        HostCanvas.refresh();
    }

    public final String getInstructionsText()
    {
        StringBuffer s = new StringBuffer(Localization.getString("instr_conv"));
        s.append("\n" + Localization.getString("instr_conv1"));
        return s.toString();
    }

    /**
     * Adds the game type to the base summary of a saved game. It reads the one byte that follows
     * the base fields; the three write methods in this class each append gameType as one byte
     * after the base data. The value 0 shows as classic and any other value as free, put in front
     * of the second entry.
     */
    public final String[] readGameInfo(DataInputStream dis, String name)
        throws IOException
    {
        String[] info = super.readGameInfo(dis, name);

        byte gt = dis.readByte();
        info[1] = Localization.getString(gt == 0 ? "classic" : "free") + "  " + info[1];
        return info;
    }

    /**
     * After the base load it vibrates, plays a sound and refreshes the opponent status. The top
     * text is set only for state 22, where the enemy's ships are still awaited, and for state 23,
     * the user's move. In state 23 userState is forced to 12 so processTurn can switch boards.
     * Other states keep their text and still return true.
     */
    public final boolean onGameLoad(String fileName)
    {
        super.onGameLoad(fileName);

        SoundManager.vibrate();
        SoundManager.playSound(0, 1);

        StatusPanel.setRightText(getEnemyStatus());

        String key;
        switch (gameState)
        {
            case 22: // '\026'
                key = "enemy_col";
                break;

            case 23:
                userState = 12;
                key = "your_move";
                break;

            default:
                return true;
        }

        StatusPanel.setTopText(Localization.getString(key));
        return true;
    }

    /**
     * Each of the three start hooks refreshes the opponent status after the base handling and
     * returns true.
     */
    public final boolean onSaveStarted(String fileName)
    {
        super.onSaveStarted(fileName);
        StatusPanel.setRightText(getEnemyStatus());
        return true;
    }

    public final boolean onLoadStarted(String fileName)
    {
        super.onLoadStarted(fileName);
        StatusPanel.setRightText(getEnemyStatus());
        return true;
    }

    public final boolean onDeleteStarted(String fileName)
    {
        super.onDeleteStarted(fileName);
        StatusPanel.setRightText(getEnemyStatus());
        return true;
    }

    /**
     * Sets up a game offered by the peer. The game type is the last byte of the packet, whatever
     * its length, and the time limit is an int read from offset 5, replacing the value the
     * constructor derived from Settings. playerSide 2 makes beginTurn and the command 100 handler
     * give the first move to the opponent, since only side 1 moves first there.
     */
    public final boolean handleRemoteGameType(byte[] data)
    {
        prepareNewGame();
        gameType = data[data.length - 1];
        new StringBuffer().append("Game Type: ").append(gameType).toString();
        // The party time of the table (an int after the kind and the stake) runs the clocks.
        timeLimit = readInt(data, 5);
        playerSide = 2;
        // The joiner of a JM table enters its buy-in first; the buy-in form then starts the game.
        if (Connection.mode == 2 && Connection.role == 2)
            new MoneyForms(this, (byte) 1, Labels.buyInLabel);
        else
            startGame(null);

        return true;
    }

    /**
     * Passes straight to the base game-over handling and skips the storing in onGameOver; tick
     * uses it to report the stored result once the final sinking has been shown.
     */
    public final void onRawEvent(int eventId, byte[] data)
    {
        super.onGameOver(eventId, data);
    }

    public final void onGameOver(int event, byte[] data)
    {
        new StringBuffer().append("notifyGameOver: new goStatus = ").append(event).toString();
        new StringBuffer().append("notifyGameOver: stored goStatus = ").append(storedGoStatus).toString();

        // For time expire and give up, show results immediately.
        if (event == 833 || event == 835)
        {
            super.onGameOver(event, data);
        } // In all other cases - save it and perform logic to ensure field display.
        else
        {
            storedGoStatus = event;
            storedData = data;
        }
        // processGameOver runs for every status, after either path above.
        processGameOver();
    }

    /**
     * Starts either from nothing or from collocation data. With data, storage restores the boards
     * and states. Without data, the difficulty is read from Settings and a fresh placement starts
     * with an enemy board of type 1. A new GameAi replaces the previous one on each call.
     */
    public final void startNewGame(byte[] collocationData)
    {
        statistics.load(this, null);
        gameStarted = true;
        computerPlayer = new GameAi();
        if (collocationData != null)
        {
            CanvasScreen.setBackground(instance.resources.getImage("field"));
            // Load collocation
            storage.restore(this, collocationData);
        } else
        {
            difficulty = Settings.getInt("diff", 0);
            startNewBattle(1);
        }
        setupScreen(collocationData != null);
    }

    /**
     * Unlike startNewGame, it first calls resetSession and keeps the current GameAi, and an empty
     * start uses enemy board type 0.
     */
    public final void continueGame(byte[] gameData)
    {
        resetSession();
        statistics.load(this, null);
        gameStarted = true;
        if (gameData != null)
        {
            CanvasScreen.setBackground(instance.resources.getImage("field"));
            // Load collocation
            storage.restore(this, gameData);
            // When the restored game is past placement (not 21) and this device is side 1,
            // userState 0 makes processTurn switch boards rather than run any placement action.
            if (gameState != 21 && playerSide == 1)
            {
                userState = 0;
            }
        } else
        {
            startNewBattle(0);
        }
        setupScreen(gameData != null);
    }

    /**
     * Same steps as continueGame, but an empty start uses enemy board type 1. Command 15 in
     * handleMessage calls it with null after setting playerSide 4.
     */
    public final void restoreGame(byte[] gameData)
    {
        resetSession();
        gameStarted = true;
        if (gameData != null)
        {
            CanvasScreen.setBackground(instance.resources.getImage("field"));

            // Load collocation
            storage.restore(this, gameData);

            if (gameState != 21 && playerSide == 1)
            {
                userState = 0;
            }
        } else
        {
            startNewBattle(1);
        }
        setupScreen(gameData != null);
    }

    /**
     * Shared tail of the three start methods. It refreshes both status texts, puts the cursor at
     * 0,0, builds a new GameScreen and makes it current, then calls onScreenReady. The loaded
     * popup appears only when data was restored.
     */
    private void setupScreen(boolean wasRestored)
    {
        StatusPanel.setRightText(getEnemyStatus());
        StatusPanel.setLeftText(getPlayerStatus());
        BoardCursor.setup(0, 0);
        screen = new GameScreen(this);
        HostCanvas.setCurrent(screen);
        HostCanvas.refresh();
        onScreenReady();
        if (wasRestored)
        {
            Popup.show(Localization.getString("loaded"), true);
        }
    }

    public final void writeSaveState(DataOutputStream dos)
        throws IOException
    {
        // gameType is written as one byte after the base state; writeNetworkState and
        // writeBluetoothState append it in the same way.
        super.writeSaveState(dos);
        dos.writeByte(gameType);
    }

    public final void writeNetworkState(DataOutputStream dos)
        throws IOException
    {
        super.writeNetworkState(dos);
        dos.writeByte(gameType);
    }

    /**
     * Groups states by who moves next. States 3, 24, 28 and 29 lead to the opponent's turn, and 2,
     * 23, 25, 26 and 27 lead to the user's. Any other state leaves the last active player
     * unchanged.
     */
    private void updateStatusText()
    {
        switch (gameState)
        {
            case 3:
            case 24:
            case 28:
            case 29:
                setActivePlayer(getOpponentName());
                break;

            case 2:
            case 23:
            case 25:
            case 26:
            case 27:
                setActivePlayer(getPlayerName());
                break;
        }
    }

    /**
     * Builds both boards and enters placement with gameState 21 and userState 10. The user board
     * is always type 0 and the enemy board takes fieldType. gameState is 20 only while the boards
     * are being built.
     */
    private void startNewBattle(int fieldType)
    {
        gameState = 20;
        CanvasScreen.setBackground(instance.resources.getImage("field"));
        userField = new ShipBoard(0, Localization.getString("user_field"), this);
        enemyField = new ShipBoard(fieldType, Localization.getString("enemy_field"), this);
        setCurrentField(userField);
        gameState = 21;
        userState = 10;
        StatusPanel.setTopText(Localization.getString("collocation"));
    }

    /**
     * Every board switch in this class goes through here, so each switch also requests a full
     * redraw of the game screen.
     */
    public static void setCurrentField(ShipBoard currentField)
    {
        BattleshipGame.currentField = currentField;
        GameScreen.requestFullRedraw();
    }

    /**
     * Handles the select action according to userState. In 0 and 12 it switches between the two
     * boards and hides the cursor when leaving the enemy board. In 11 it rotates the ship being
     * placed at the cursor start. Other values, such as 10 during placement, do nothing here.
     */
    public final void processTurn()
    {
        switch (userState)
        {
            default:
                break;

            case 12: // '\f'
            case 0: // '\0'
                if (currentField == enemyField)
                {
                    BoardCursor.hide();
                    setCurrentField(userField);
                } else
                {
                    setCurrentField(enemyField);
                }
                break;

            case 11: // '\013'
                BoardPoint point = userField.rotatePendingShip(BoardCursor.startX, BoardCursor.startY);
                if (point != null)
                {
                    // When rotatePendingShip returns a point, the cursor jumps there and steps by the
                    // pending width and height.
                    BoardCursor.reset(point.x, point.y);
                    // The cursor step follows the rotated ship's size, so for a vertical ship of
                    // length 3 it moves by width 1 and height 3 if the board reports those values.
                    BoardCursor.setStep(userField.getPendingWidth(), userField.getPendingHeight());
                    GameScreen.inputChanged = true;
                }
                break;
        }
    }

    /**
     * Dispatches a packet on its first byte. It returns false only for a shot that is too short,
     * off the board or refused by canPlace; every other packet, known or not, returns true.
     * Command 7 carries a shot, with x in byte 1, y in byte 2 and cell data after them. gameState
     * decides whether the shot lands on the enemy board (23, the user's shot) or on the user board
     * (3, 28 or 29, the opponent's shot).
     */
    public final boolean handleMessage(byte[] packet)
    {
        switch (packet[0])
        {
            default:
                break;

            case 100: // 'd'
                // Opponent added possessions and updated his field
                enemyReady = true;
                // The ready flag is set even when no enemy board exists yet, so beginTurn can
                // start the moves later if the peer finished placing first.
                if (enemyField != null)
                {
                    enemyField.fromBytes(packet, 1, true);
                }

                // Both players have placed their ships: start the moves
                if (gameState == 22 && playMode == 4)
                {
                    if (playerSide == 1) // User started
                    {
                        gameState = 23;
                        userState = 12;
                        setCurrentField(enemyField);
                        StatusPanel.setTopText(Localization.getString("your_move"));
                    } else
                    {
                        gameState = 3;
                        userState = 0;
                        setCurrentField(userField);
                        StatusPanel.setTopText(Localization.getString("enemy_move"));
                        BoardCursor.hide();
                    }
                }
                return true;

            case 101: // 'e'
                new StringBuffer().append("DC_SHOW_ENEMY_FIELD received: gs = ").append(gameState).append("  us = ").append(userState).toString();
                // Copies the peer's full board with the last argument false, unlike the true used
                // for command 100, then shows it.
                enemyField.fromBytes(packet, 1, false);
                setCurrentField(enemyField);
                break;

            case 105: // 'i'
                // Commands 105 and 106 force the turn to the user or to the opponent, using the
                // same state pairs as beginTurn and command 100.
                gameState = 23;
                userState = 12;
                setCurrentField(enemyField);
                StatusPanel.setTopText(Localization.getString("your_move"));
                break;

            case 106: // 'j'
                gameState = 3;
                userState = 0;
                setCurrentField(userField);
                StatusPanel.setTopText(Localization.getString("enemy_move"));
                BoardCursor.hide();
                break;

            case 15: // '\017'
                // Side 4 is set before a fresh placement with enemy board type 1 starts through
                // restoreGame.
                playerSide = 4;
                restoreGame(null);
                break;

            case 102: // 'f'
                SoundManager.vibrate();
                SoundManager.playSound(0, 1);
                // The opponent gave up. Outside play mode 3, a result byte of 14 is recorded, the
                // game stops and a dialog names the opponent. The user's own win also records 14,
                // and a loss records 13.
                if (playMode != 3)
                {
                    byte[] moveEnd = new byte[] //send move end command
                    {
                        14
                    };
                    statistics.recordResult(moveEnd);
                }

                if (playMode != 3)
                {
                    instance.stopGame();
                    createDialog(3, new StringBuffer().append(getOpponentName()).append(" ").append(Localization.getString("enemy_give_up")).toString());
                }
                break;

            case 103: // 'g'
                StatusPanel.setLeftText(getPlayerStatus());
                StatusPanel.setRightText(getEnemyStatus());

                // Status refresh from the peer; it is acknowledged with the one-byte command 104.
                byte[] ack = new byte[] //confirm move event is received
                {
                    104
                };
                Connection.send(ack);
                break;

            case 7: // '\007'
                byte b2;
                BoardCursor.hide();
                SoundManager.vibrate();
                // create datagram
                byte datagram[] = new byte[packet.length - 1];
                System.arraycopy(packet, 1, datagram, 0, datagram.length);
                if (datagram.length < 2)
                {
                    return false;
                }
                switch (gameState)
                {
                    case 23:
                        // The aim marker is cleared before validation, so it also disappears when
                        // the shot is rejected.
                        enemyField.aimX = -1;
                        enemyField.aimY = -1;
                        enemyField.aimFrame = 0;
                        b2 = datagram[0];
                        byte b3 = datagram[1];
                        // Bytes are signed, so a value above 127 arrives negative and fails
                        // isOnBoard, just like an x or y past the board.
                        if (!isOnBoard(enemyField, b2, b3) || !enemyField.canPlace(b2, b3, false))
                        {
                            new StringBuffer().append("Error! Unable to shot on enemy field: ").append(b2).append(", ").append(b3).toString();
                            return false;
                        }
                        // applyUpdate gives 0, 1 or 2 as labelled below; any other value leaves
                        // the states unchanged.
                        switch (enemyField.applyUpdate(datagram))
                        {
                            case 0: // miss
                                gameState = 24;
                                userState = 0;

                                StatusPanel.setTopText(Localization.getString("beside"));
                                break;

                            case 1: // ship hit
                                SoundManager.playSound(1, 2);
                                SoundManager.vibrate();
                                gameState = 25;
                                userState = 0;

                                StatusPanel.setTopText(Localization.getString("pip"));
                                break;

                            case 2: // ship sunk
                                SoundManager.playSound(1, 2);
                                SoundManager.vibrate();

                                StatusPanel.setTopText(Localization.getString("wreck"));
                                if (enemyField.countSunkShip())
                                {
                                    // Game finished
                                    // Show user field to the opponent
                                    if (playMode == 4)
                                    {
                                        // When the user wins in play mode 4, the user's own board
                                        // is sent to the peer with its first byte replaced by
                                        // command 101, the same command the peer's reveal uses.
                                        byte[] fieldCmd = userField.toBytes();
                                        fieldCmd[0] = 101;//send player field command
                                        Connection.send(fieldCmd);
                                    }
                                    
                                    // userState 14 makes tick's state 26 report the stored
                                    // game-over status instead of giving the user another move.
                                    userState = 14;
                                    
                                    // Send move end command unless in play mode 3
                                    if (playMode != 3)
                                    {
                                        byte[] moveEnd = new byte[] //send move end command
                                        {
                                            14
                                        };
                                        statistics.recordResult(moveEnd);
                                        instance.stopGame();
                                        createDialog(3, Localization.getString("win"));
                                    }
                                } else
                                {
                                    userState = 0;
                                }
                                // State 26 is set for every sinking, last or not, so the sinking
                                // is shown for the tick delay in both cases.
                                gameState = 26;
                                StatusPanel.setLeftText(getPlayerStatus());
                                break;
                        }
                        break;

                    case 24:
                        // While the user's miss is still on screen, opponent shots are kept whole,
                        // command byte included, so tick can hand them back to handleMessage
                        // unchanged.
                        pendingShots.addElement(packet);
                        break;

                    case 3: // '\003'
                    case 28: // '\034'
                    case 29: // '\035'
                        // A shot that comes while kept ones wait goes after them, in its turn.
                        if (pendingShots.size() > 0 && pendingShots.elementAt(0) != packet)
                        {
                            pendingShots.addElement(packet);
                            break;
                        }
                        // The user board is shown before validation, so even a rejected shot
                        // switches the view.
                        setCurrentField(userField);
                        b2 = datagram[0];
                        int shotY = datagram[1];
                        if (!isOnBoard(userField, b2, shotY) || !userField.canPlace(b2, shotY, false))
                        {
                            new StringBuffer().append("Error! Unable to shot on player field").append(b2).append(", ").append(shotY).toString();
                            return false;
                        }

                        // In play mode 4 the result is echoed to the peer before it is applied
                        // here. The cell value with its lowest bit set is split into four bytes,
                        // lowest first. For example, a cell of 0x206 becomes 0x207 and is sent as
                        // 07 02 00 00.
                        if (playMode == 4)
                        {
                            int cellData = userField.cells[shotY][b2] | 1;
                            byte[] moveResults = new byte[7];
                            moveResults[0] = 7; //move event occured
                            moveResults[1] = (byte) b2; // x
                            moveResults[2] = (byte) shotY; // y
                            moveResults[3] = (byte) (cellData & 255);
                            moveResults[4] = (byte) ((cellData & 65280) >>> 8);
                            moveResults[5] = (byte) ((cellData & 0xff0000) >>> 16);
                            moveResults[6] = (byte) ((cellData & 0xff000000) >>> 24);

                            Connection.send(moveResults);
                        }

                        switch (userField.applyUpdate(datagram))
                        {
                            case 0: // miss
                                gameState = 27;
                                userState = 0;

                                StatusPanel.setTopText(Localization.getString("beside"));
                                if (playMode != 1)
                                {
                                    SoundManager.playSound(0, 1);
                                }
                                break;

                            case 1: // ship hit
                                SoundManager.playSound(1, 2);
                                SoundManager.vibrate();
                                gameState = 28;
                                userState = 0;

                                StatusPanel.setTopText(Localization.getString("pip"));
                                break;

                            case 2: // Ship sunk
                                SoundManager.playSound(1, 2);
                                SoundManager.vibrate();

                                StatusPanel.setTopText(Localization.getString("wreck"));

                                // A final sinking records 13 outside play mode 3, and state 30
                                // makes the next tick reveal or request the enemy board.
                                if (userField.countSunkShip()) //check last ship kill
                                {
                                    // User field has been destroyed, consider him / her as the looser
                                    if (playMode != 3)
                                    {
                                        byte[] moveEnd = new byte[] //send move end command
                                        {
                                            13
                                        };
                                        statistics.recordResult(moveEnd);
                                    }
                                    Popup.show(Localization.getString("loose"), true);
                                    gameState = 30;
                                    userState = 13;
                                } else
                                {
                                    gameState = 29; //not last ship
                                    userState = 0;
                                }
                                // The opponent's score is shown from the user board, so it is
                                // refreshed after each sinking here.
                                StatusPanel.setRightText(getEnemyStatus());
                                break;
                        }
                        break;

                    default:
                        new StringBuffer().append("moveEvent(): Unhandled gameState case: ").append(gameState).toString();
                        break;
                }
        }
        return true;
    }

    /**
     * Checks bounds against the board's own arrays, with y picking the row and x checked against
     * that row. On a 10 by 10 board both must be 0 to 9. A missing board or cell array gives false
     * instead of an exception.
     */
    private static boolean isOnBoard(ShipBoard field, int x, int y)
    {
        return field != null && field.cells != null
            && y >= 0 && y < field.cells.length
            && x >= 0 && x < field.cells[y].length;
    }

    /**
     * Routes the user's shot request. In play mode 1 the answer is built from the enemy board's
     * local cells and fed to handleMessage as a command 7 packet. In modes 3 and 4 the packet goes
     * to the peer unchanged. Byte 1 is x and byte 2 is y, and cells is indexed row first, as
     * cells[y][x].
     */
    public final void handleRequest(byte[] packet)
    {
        switch (playMode)
        {
            case 1:
                int iCellData = enemyField.cells[packet[2]][packet[1]];
                byte[] dgram = new byte[7]; // Pretend like move event
                dgram[0] = 7;
                dgram[1] = packet[1];
                dgram[2] = packet[2];
                // The cell value is split into four bytes, lowest first, as in the mode 4 echo but
                // without setting the lowest bit.
                dgram[3] = ((byte) (iCellData & 0xFF));
                dgram[4] = ((byte) ((iCellData & 0xFF00) >>> 8));
                dgram[5] = ((byte) ((iCellData & 0xFF0000) >>> 16));
                dgram[6] = ((byte) ((iCellData & 0xFF000000) >>> 24));
                handleMessage(dgram);
                return;

            case 3: // '\003'
            case 4: // '\004'
                Connection.send(packet);
                break;

            default:
                break;
        }
    }

    public final int getMaxPlayers()
    {
        return 1;
    }

    public final long getTimeLimit()
    {
        return timeLimit;
    }

    /**
     * Kept shots are dropped first so tick cannot pass one to a released board. The screen
     * resources and both boards are then freed; the null checks let this run before any game
     * exists.
     */
    public final void releaseFields()
    {
        pendingShots.removeAllElements();
        if (screen != null)
        {
            GameCanvas.clearResources();
            screen = null;
        }
        if (userField != null)
        {
            userField.release();
        }
        if (enemyField != null)
        {
            enemyField.release();
        }
    }

    /**
     * Once a game has started, the preview is a 128 by 128 image with the current board painted
     * into it, which needs currentField to be set. Before that, the splash resource is used.
     */
    public final Image getSplashImage()
    {
        if (gameStarted)
        {
            Image image = Image.createImage(128, 128);
            currentField.paint(image.getGraphics(), false);

            return image;
        } else
        {
            return instance.resources.getImage("splash");
        }
    }

    public final String getPlayerStatus()
    {
        // The user's score is 10 minus the enemy board's remaining count, so 7 remaining shows 3;
        // without an enemy board it shows 0.
        String left = enemyField != null ? new StringBuffer().append("").append(10 - enemyField.remaining).toString() : "0";
        switch (playMode)
        {
            // A play mode outside 1 to 4 shows three exclamation marks. Modes 3 and 4 use the
            // upper-cased player name and modes 1 and 2 a localized label.
            default:
                return "!!!";

            case 3: // '\003'
            case 4: // '\004'
                return new StringBuffer().append(getPlayerName().toUpperCase()).append(": ").append(left).toString();

            case 1: // '\001'
            case 2: // '\002'
                return new StringBuffer().append(Localization.getString("player")).append(": ").append(left).toString();
        }
    }

    /**
     * Counterpart of getPlayerStatus for the opponent, counting from the user board. In modes 3
     * and 4 it is empty until an opponent exists.
     */
    public final String getEnemyStatus()
    {
        String right = userField != null ? new StringBuffer().append("").append(10 - userField.remaining).toString() : "0";
        switch (playMode)
        {
            default:
                return "!!!";

            case 3: // '\003'
            case 4: // '\004'
                Player opponent = getOpponent();
                if (opponent == null)
                {
                    return "";
                }
                else
                {
                    return new StringBuffer().append(opponent.name).append(": ").append(right).toString();
                }

            case 1: // '\001'
            case 2: // '\002'
                return new StringBuffer().append(Localization.getString("enemy")).append(": ").append(right).toString();
        }
    }

    /**
     * Loads the selected slot as the collocation, reports success or failure in a popup and then
     * restores the game screen.
     */
    public static void loadCollocationFromSlot()
    {
        byte b[] = CollocationStorage.loadFromSlot(CollocationStorage.slotIndex);
        boolean result = CollocationStorage.loadCollocation(b);
        String message = Localization.getString(result ? "col_loaded" : "err_load_col");
        Popup.show(message, true);
        instance.resetScreen();
    }

    /**
     * TextInput.input returns only once the user has entered text, so the dialog runs on its own
     * thread. The default name is the current date and time, or the slot's stored name when the
     * slot is taken. An empty entry falls back to the date and time, and any other entry is
     * upper-cased before saving.
     */
    public static void saveCollocationToSlot()
    {
        Thread t = new Thread()
        {
            public final void run()
            {
                String defaultText = Utils.formatDateTime(System.currentTimeMillis());

                if (CollocationStorage.slotExists(CollocationStorage.slotIndex))
                {
                    defaultText = CollocationStorage.loadSlotName(CollocationStorage.slotIndex);
                }
                String s = TextInput.input(Localization.getString("col_name"), defaultText, 12);
                s = s.length() == 0 ? Utils.formatDateTime(System.currentTimeMillis()) : Utils.toUpperCaseAll(s);
                CollocationStorage.saveToSlot(CollocationStorage.serializeCollocation(s));
                Popup.show(Localization.getString("col_saved"), true);
                instance.resetScreen();
            }
        };
        t.start();
    }

    /**
     * Marks as blocked each empty cell around every sunk enemy ship, only in game type 0 and after
     * placement. Cells are listed as 10*y+x in row order, so the first cell of a sunk ship found
     * is its left or top end. The box then runs from one cell before it to len cells after it
     * along the ship, and one cell either side across. Example: a horizontal ship of length 3 at
     * x=4, y=2 gives x 3 to 7 and y 1 to 3, clamped to 0 to 9.
     */
    public final void autoFillEnemyField()
    {
        if (gameType == 1) // Free field game type
        {
            return;
        }
        // During placement (21) or while the enemy's ships are awaited (22) there is nothing to
        // fill in yet.
        if (gameState == 22 || gameState == 21)
        {
            return;
        }

        Vector toComplete = new Vector();
        for (int y = 0; y < 10; y++)
        {
            for (int x = 0; x < 10; x++)
            {
                toComplete.addElement(new Integer(10 * y + x));
            }
        }

        // Each pass removes at least the cell it looked at, because the box always contains x,y,
        // so the loop ends after at most 100 passes.
        while (toComplete.size() > 0)
        {
            int v = ((Integer) toComplete.elementAt(0)).intValue();
            int x = v % 10;
            int y = v / 10;

            if (enemyField.isSunkAt(x, y))
            {
                int len = enemyField.getLength(x, y);
                int xs, xe, ys, ye;

                if (len == 1 || enemyField.isHorizontal(x, y))
                {
                    xs = (x - 1) >= 0 ? x - 1 : 0;
                    xe = (x + len) >= 10 ? 9 : (x + len);
                    ys = (y - 1) >= 0 ? y - 1 : 0;
                    ye = (y + 1) >= 10 ? 9 : (y + 1);
                } else
                {
                    xs = (x - 1) >= 0 ? x - 1 : 0;
                    xe = (x + 1) >= 10 ? 9 : (x + 1);
                    ys = (y - 1) >= 0 ? y - 1 : 0;
                    ye = (y + len) >= 10 ? 9 : (y + len);
                }

                for (int x2 = xs; x2 <= xe; x2++)
                {
                    for (int y2 = ys; y2 <= ye; y2++)
                    {
                        // Mark as blocked only cell which is empty (at the moment)
                        if (enemyField.getLength(x2, y2) == 0)
                        {
                            enemyField.setBlocked(x2, y2, 1);
                        }
                        // Every cell in the box leaves the list, so the ship's other cells are not
                        // handled again. Vector.removeElement compares with equals, and a key
                        // already removed is simply not found.
                        toComplete.removeElement(new Integer(10 * y2 + x2));
                    }
                }
            } else
            {
                toComplete.removeElement(new Integer(10 * y + x));
            }
        }
        setCurrentField(enemyField);
    }

    /**
     * Ends placement. In mode 4 it shows a popup and returns until the opponent's state is 3.
     * Otherwise it enters state 22 and acts per mode: mode 1 starts play against GameAi, and modes
     * 3 and 4 send the user board. In mode 4 the moves start at once if the peer's board already
     * came; otherwise command 100 starts them when it arrives. The opponent is read without a null
     * check in modes 3 and 4.
     */
    public final void beginTurn()
    {
        Player opponent = instance.getOpponent(); // The only one possible opponent in battleship game is the second player
        if (playMode == 4 && opponent.state != 3)
        {
            Popup.show(Localization.getString("wait_opp"), true);
            return;
        }

        gameState = 22;
        userState = 0;

        switch (playMode)
        {
            default:
                break;

            case 1: // '\001'
                StatusPanel.setTopText(Localization.getString("enemy_col"));
                // The computer's ships are loaded into the enemy board with layout 0, then
                // difficulty picks who shoots first, as the field comment says.
                enemyField.loadLayout(0);
                switch (difficulty)
                {
                    default:
                        break;

                    case 0: // '\0'
                        gameState = 23;
                        userState = 12;
                        setCurrentField(enemyField);
                        StatusPanel.setTopText(Localization.getString("your_move"));
                        break;

                    case 1: // '\001'
                        gameState = 3;
                        userState = 0;
                        setCurrentField(userField);
                        StatusPanel.setTopText(Localization.getString("enemy_move"));
                        BoardCursor.hide();
                        // AI opponent sends his first shot, simulating user input.
                        computerPlayer.chooseMove();
                        // The AI's target is looked up in the user board and packed as a command 7
                        // shot, with four cell bytes lowest first. It is handled while gameState
                        // is already 3, so it lands on the user board like a peer's shot.
                        int iCellData = userField.cells[GameAi.targetY][GameAi.targetX];
                        byte[] moveResults = new byte[7];
                        moveResults[0] = 7; //move event occured
                        moveResults[1] = (byte) GameAi.targetX; // x
                        moveResults[2] = (byte) GameAi.targetY; // y
                        moveResults[3] = (byte) (iCellData & 255);
                        moveResults[4] = (byte) ((iCellData & 65280) >>> 8);
                        moveResults[5] = (byte) ((iCellData & 0xff0000) >>> 16);
                        moveResults[6] = (byte) ((iCellData & 0xff000000) >>> 24);

                        handleMessage(moveResults);
                        break;
                }
                break;

            case 3: // '\003'
                // Send to opponent user field
                StatusPanel.setTopText(Localization.getString(opponent.state == 3 ? "enemy_col" : "wait"));
                Connection.send(userField.toBytes());
                break;

            case 4: // '\004'
                StatusPanel.setTopText(Localization.getString(opponent.state == 3 ? "enemy_col" : "wait"));
                Connection.send(userField.toBytes()); //send collocation message
                if (enemyReady)
                {
                    if (playerSide == 1)
                    {
                        gameState = 23;
                        userState = 12;
                        setCurrentField(enemyField);
                        StatusPanel.setTopText(Localization.getString("your_move"));
                    } else
                    {
                        gameState = 3;
                        userState = 0;
                        setCurrentField(userField);
                        StatusPanel.setTopText(Localization.getString("enemy_move"));
                        BoardCursor.hide();
                    }
                }
                break;
        }
    }

    /**
     * Copies settings and account data from two old record stores into Settings, each in its own
     * try block so a missing first store does not stop the second. A store is deleted only after a
     * full copy. Any exception, including an absent store, silently skips the rest of that block.
     * Record ids are fixed per store, for example difficulty from byte 0 of record 5 and game type
     * from byte 0 of record 6.
     */
    public final void importLegacyData()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("ab2_sett", false);
            if (recordstore.getNumRecords() > 0)
            {
                Settings.set("vibra", recordstore.getRecord(2));
                Settings.set("soundlevel", recordstore.getRecord(3)[0]);
                String lang = new String(recordstore.getRecord(4));
                Settings.set("lang", lang);
                Settings.set("diff", recordstore.getRecord(5)[0]);
                Settings.set("gametype", recordstore.getRecord(6)[0]);
                Settings.set("isreg", recordstore.getRecord(7));
            }
            recordstore.closeRecordStore();
            RecordStore.deleteRecordStore("ab2_sett");
            LogDialog.addMessage("Settings import successful...");
        } catch (Exception ex)
        {
        }

        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("ab2_user.db", false);
            if (recordstore.getNumRecords() > 0)
            {
                Settings.set("uname", Utils.fromUtf8Bytes(recordstore.getRecord(2)));
                Settings.set("pswd", Utils.fromUtf8Bytes(recordstore.getRecord(3)));
                Settings.set("server", Utils.fromUtf8Bytes(recordstore.getRecord(4)));
                Settings.set("port", Utils.fromUtf8Bytes(recordstore.getRecord(5)));
                Settings.set("traffic", Utils.bytesToInt(recordstore.getRecord(7)));
            }
            recordstore.closeRecordStore();
            RecordStore.deleteRecordStore("ab2_user.db");
            LogDialog.addMessage("User data import successful...");
        } catch (Exception ex)
        {
        }
    }

    /**
     * Moves each old saved-game store, when it exists and has records, into a new DataStore under
     * keys s0, s1 and so on. Record ids start at 1, so record i+1 is stored under s plus i. Null
     * records are skipped but their index is still used, so keys can have gaps. A missing id makes
     * getRecord throw, which ends that import before the commit. A store with no records is not
     * deleted.
     */
    private void importSavedGames()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("ab2_sg_s.db", false);
            if (recordstore.getNumRecords() > 0)
            {
                DataStore rs = DataStoreFactory.openDataStore("sg_s", 1, storage.getSaveHeader());
                for (int i = 0; i < recordstore.getNumRecords(); i++)
                {
                    byte b[];
                    if ((b = recordstore.getRecord(i + 1)) == null)
                    {
                        continue;
                    }
                    rs.put(new StringBuffer().append("s").append(i).toString(), b);
                }

                rs.commit();
                recordstore.closeRecordStore();
                RecordStore.deleteRecordStore("ab2_sg_s.db");
                LogDialog.addMessage("Single saved game has been imported...");
            }
        } catch (Exception ex)
        {
        }

        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("ab2_sg_bt.db", false);
            if (recordstore.getNumRecords() > 0)
            {
                DataStore rs = DataStoreFactory.openDataStore("sg_bt", 1, storage.getSaveHeader());
                for (int i = 0; i < recordstore.getNumRecords(); i++)
                {
                    byte b[];
                    if ((b = recordstore.getRecord(i + 1)) == null)
                    {
                        continue;
                    }
                    rs.put(new StringBuffer().append("s").append(i).toString(), b);
                }

                rs.commit();
                recordstore.closeRecordStore();
                RecordStore.deleteRecordStore("ab2_sg_bt.db");
                LogDialog.addMessage("Bluetooth saved game has been imported...");
            }
        } catch (Exception ex1)
        {
        }
    }

    public final void writeBluetoothState(DataOutputStream dos)
        throws IOException
    {
        super.writeBluetoothState(dos);
        dos.writeByte(gameType);
    }

    /**
     * Game-over status that onGameOver holds until tick's state 26 reports it through onRawEvent,
     * together with storedData.
     */
    public int storedGoStatus;

    public byte[] storedData = null;

    /**
     * The opponent's shots that came during state 24 (a hit lets him shoot again), for tick() to
     * handle in state 3.
     */
    private final Vector pendingShots = new Vector();

    /**
     * Set when the peer's board arrives with command 100; beginTurn in mode 4 checks it to start
     * the moves at once.
     */
    public static boolean enemyReady = false;

    public static int difficulty; // 0: player shoots first, 1: computer shoots first

    /**
     * Replaced in startNewGame. In play mode 1 it receives events 0, 1 and 2 from tick and picks
     * the first shot in beginTurn.
     */
    public GameAi computerPlayer;

    /**
     * Board drawn and updated every tick. It is changed only through setCurrentField, so each
     * change requests a full redraw.
     */
    public static ShipBoard currentField = null;

    public static ShipBoard userField = null;

    public static ShipBoard enemyField = null;

    /**
     * readGameInfo shows 0 as classic and any other value as free; the value 1 makes
     * autoFillEnemyField return without marking cells.
     */
    public static int gameType;

    /**
     * Shared delay counter for the result states in tick. It is static, so all instances use the
     * same counter, and each state resets it to 0 when its delay ends.
     */
    private static int tickCount = 0;
}
