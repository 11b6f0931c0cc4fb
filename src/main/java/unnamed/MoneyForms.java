/*
 * Collects JM amounts from the player in an LCDUI form whose fields depend on a type byte fixed at
 * construction, then checks and acts on them. The constructor builds the fields for that type,
 * attaches OK and Cancel with the form as its own listener, and shows it through the shared static
 * Engine. On OK, commandAction starts a thread that calls isDataValid, which writes the parsed
 * buy-in, stake or added JM into the Player and Engine.stake; only on success does it store
 * defaults and send a request through game.connection. notifyChanged refreshes the total and
 * closes the form once the total reaches zero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Forms for entering JM amounts. Form types:
 * 1 - buy-in
 * 2 - buy-in and stake
 * 3 - JM added during the game
 * 4 - invited game: opponent, buy-in and stake
 */
public final class MoneyForms extends Form implements CommandListener, Notifiable, ClosableScreen {

    /**
     * Static and shared by every form: each constructor overwrites it, and defaultBuyIn,
     * defaultStake and the OK threads all read whichever Engine was passed last.
     */
    public static Engine game;    // This is the game logic class
    private byte formType;   // Form type: 1-buyIn, 2-buyIn and stake, 3-JM add, 4-invite
    /**
     * buyInField exists for every known type, stakeField only for types 2 and 4, opponentField
     * only for type 4; the others stay null, so isDataValid reads only the fields its branch's
     * type created.
     */
    public TextField buyInField, stakeField, opponentField; // jmBuyIn, stake, opponent
    private Command okCommand, cancelCommand;   // OK and Cancel
    /**
     * Built in the constructor before the create methods run, so each of them can append it;
     * notifyChanged rewrites its text.
     */
    public StringItem totalItem;   // Shows total JM of player

    // Constructor of the MoneyForms
    public MoneyForms(Engine gameInstance, byte type, String title) {
        super(title);
        // Must be set before the switch, because defaultBuyIn reads the static game field rather
        // than the constructor argument.
        game = gameInstance;
        formType = type;

        // Set initial player JM
        totalItem = new StringItem(null, Localization.getString("jm_total") + ": " + gameInstance.getPlayer().totalJm);

        // Create form based on the type of input requested
        switch (formType) {
            case 1: createBuyInForm(); break;
            case 2: createBuyInStakeForm(); break;
            case 3: createJMAddForm(); break;
            case 4: createInvitedForm(); break;
            default:
                // An unknown type leaves the form without fields but it still gets OK and Cancel;
                // the built string is discarded.
                new StringBuffer().append("Wrong Money Form type! ").append(type).toString();
                break;
        }

        // Add OK and Cancel commands
        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command(Localization.getString("cancel"), Command.BACK, 2);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

        // Display the form
        game.showForm(this);
        // Runs after showForm, so the connection is refreshed with this form already on display.
        game.connection.refresh();
    }

    // Create form for inviting an opponent (used in multiplayer)
    private void createInvitedForm() {
        try {
            // Limited to 8 characters; isDataValid later rejects an empty or non-alphanumeric
            // name.
            opponentField = new TextField(Localization.getString("opponent"), "", 8, TextField.URL);
            append(opponentField);

            buyInField = new TextField(Localization.getString("jm_buyin") + ":", "" + defaultBuyIn(), 7, TextField.DECIMAL);
            // Must follow the buyInField assignment, because defaultStake parses buyInField's
            // current text to cap the stake.
            stakeField = new TextField(Localization.getString("jm_stake") + ":", "" + defaultStake(), 7, TextField.DECIMAL);

            // Set StringItem for total JM and append fields
            append(totalItem);
            append(buyInField);
            append(stakeField);
        } catch (Exception e) {
            LogDialog.addMessage("createInvitedForm failed: " + e.toString());
        }
    }

    // Create form for entering only the buy-in amount
    private void createBuyInForm() {
        try {
            append(totalItem);

            buyInField = new TextField(Localization.getString("jm_buyin") + ":", "" + defaultBuyIn(), 7, TextField.DECIMAL);
            append(buyInField);

        } catch (Exception e) {
            LogDialog.addMessage("createBuyInForm failed: " + e.toString());
        }
    }

    // Create form for adding JM during gameplay
    private void createJMAddForm() {
        try {
            append(Localization.getString("jm_ingame") + "\n");
            append(Labels.buyInLabel + ": " + game.getPlayer().buyIn + "\n");

            // Starts at 0 rather than a stored default, so OK without editing fails the
            // positive-amount check.
            buyInField = new TextField(Localization.getString("jm_add") + ":", "0", 7, TextField.DECIMAL);

            append(totalItem); // Append total JM
            append(buyInField); // Append JM amount field

        } catch (Exception e) {
            LogDialog.addMessage("createJMAddForm failed: " + e.toString());
        }
    }

    // Show the form
    public static void show() {
        // Always builds a type 2 form for Engine.instance. Construction and display run on a new
        // thread instead of the caller's.
        Thread thread = new Thread() {
            public final void run() {
                MoneyForms form = new MoneyForms(Engine.instance, (byte) 2, Localization.getString("create_game_label")); // Create and show the form
                HostCanvas.show(form);
            }
        };
        thread.start();  // Run in a new thread
    }

    // Create form for entering both buy-in and stake
    private void createBuyInStakeForm() {
        try {
            buyInField = new TextField(Localization.getString("jm_buyin") + ":", "" + defaultBuyIn(), 7, TextField.DECIMAL);
            stakeField = new TextField(Localization.getString("jm_stake") + ":", "" + defaultStake(), 7, TextField.DECIMAL);

            append(totalItem); // Append total JM
            append(buyInField);
            append(stakeField);

        } catch (Exception e) {
            LogDialog.addMessage("createBuyInForm failed: " + e.toString());
        }
    }

    // Method to validate the input in the form
    public final boolean isDataValid() {
        Player account = game.getPlayer(); // Get the player account data

        switch (formType) {
            case 1: // Buy-in JM check
                boolean isInvalid = false;
                try {
                    // Parsing the trimmed text writes straight into the Player; a non-number jumps
                    // to the catch and marks the data invalid.
                    account.buyIn = Integer.parseInt(buyInField.getString().trim());
                    // Over-large entries are clamped, not rejected: with totalJm 500 and 800
                    // entered, buyIn becomes 500 and the field shows 500.
                    if (account.buyIn > account.totalJm) {
                        account.buyIn = account.totalJm;
                        buyInField.setString(String.valueOf(account.totalJm));
                    } else if (account.buyIn <= 0) {
                        isInvalid = true;
                    }
                    // Runs before the isInvalid check, so a buy-in of 0 with a positive
                    // JmLimits.minBuyIn reports the minimum message instead of the generic
                    // invalid-data one.
                    if ((JmLimits.minBuyIn * 1) > account.buyIn) {
                        new LogDialog(HostCanvas.display, Localization.getString("error"),
                                Localization.getString("err_buyin1") + " " + 1 + " " + Localization.getString("err_buyin2") + " " + JmLimits.minBuyIn + " JM");
                        return false;
                    }
                } catch (NumberFormatException e) {
                    isInvalid = true;
                }
                if (isInvalid) {
                    new LogDialog(HostCanvas.display, Localization.getString("error"), Localization.getString("err_mf_invdata")); // Invalid data
                    return false;
                }
                return true;

            case 2:
            case 4: // Buy-in and stake validation
                if (formType == 4) {
                    // Validate opponent name
                    if (opponentField.size() == 0 || !Utils.isAlphanumeric(opponentField.getString())) {
                        new LogDialog(HostCanvas.display, Localization.getString("error"), Localization.getString("badname")); // Bad name
                        return false;
                    }

                    // For an invited game outside Connection.mode 2 the amounts are never parsed,
                    // so account.buyIn and Engine.stake keep earlier values, and the OK thread
                    // stores those as defaults.
                    if (Connection.mode != 2)
                        return true;
                }

                boolean invalidStakeOrBuyIn = false;
                try {
                    // Engine.stake and account.buyIn are assigned as soon as each parses, before
                    // the remaining checks decide whether the form is accepted.
                    Engine.stake = Integer.parseInt(stakeField.getString().trim());
                    if (Engine.stake <= 0) {
                        invalidStakeOrBuyIn = true;
                    }

                    account.buyIn = Integer.parseInt(buyInField.getString().trim());
                    if (account.buyIn > account.totalJm) {
                        account.buyIn = account.totalJm;
                        buyInField.setString(String.valueOf(account.totalJm));
                    } else if (account.buyIn <= 0) {
                        invalidStakeOrBuyIn = true;
                    }

                    // Compared after clamping: buy-in 50 with stake 60 fails here, and so does
                    // buy-in 800 with stake 600 when totalJm is 500, since the buy-in drops to
                    // 500.
                    if ((Engine.stake * 1) > account.buyIn) {
                        new LogDialog(HostCanvas.display, Localization.getString("error"),
                                Localization.getString("err_stake1") + " " + 1 + " " + Localization.getString("err_stake2"));
                        return false;
                    }
                } catch (NumberFormatException e) {
                    invalidStakeOrBuyIn = true;
                }

                if (invalidStakeOrBuyIn) {
                    new LogDialog(HostCanvas.display, Localization.getString("error"), Localization.getString("err_mf_invdata"));
                    return false;
                }
                return true;

            case 3: // JM add validation
                int jmAdd;
                try {
                    jmAdd = Integer.parseInt(buyInField.getString().trim());
                } catch (NumberFormatException e) {
                    // Mapping a parse failure to 0 lets the jmAdd <= 0 branch report it.
                    jmAdd = 0; // Reported as invalid data below
                }
                if (jmAdd <= 0) {
                    new LogDialog(HostCanvas.display, Localization.getString("error"), Localization.getString("err_mf_invdata"));
                    return false;
                } else if (jmAdd + account.addedJm > account.totalJm) {
                    new LogDialog(HostCanvas.display, Localization.getString("error"), Localization.getString("err_addjm"));
                    return false;
                } else {
                    account.addedJm += jmAdd;
                    return true;
                }

            default:
                new StringBuffer().append("isDataValid(): undefined type: ").append(formType).toString();
                return false;
        }
    }

    // Called when JM total changes
    public final void notifyChanged() {
        Player account = game.getPlayer();
        totalItem.setText(Localization.getString("jm_total") + ": " + account.totalJm);
        // Only a total of exactly 0 reaches onJmExhausted; the second branch is reached only by a
        // negative total.
        if (account.totalJm == 0) {
            closeForm();
            game.onJmExhausted();
        } else if (account.totalJm < 1) {
            closeForm();
            game.onJmLow();
        }
    }

    // Close the form
    public final void closeForm() {
        game.hideForm(this);
    }

    // Default buy-in value
    private static int defaultBuyIn() {
        Player account = game.getPlayer();
        int buyIn;
        // The stored default is capped by the current total, e.g. default 200 with totalJm 150
        // gives 150.
        if ((buyIn = MoneyDefaults.getBuyIn()) > account.totalJm) {
            buyIn = account.totalJm;
        }
        return buyIn;
    }

    // Default stake value
    private int defaultStake() {
        int stake = MoneyDefaults.getStake();
        // Parses buyInField, which holds defaultBuyIn's integer text at this point; a stake
        // default of 30 with a buy-in of 20 becomes 20.
        if ((stake * 1) > Integer.parseInt(buyInField.getString())) {
            stake = Integer.parseInt(buyInField.getString()) / 1;
        }
        return stake;
    }

    // Handle command actions
    public final void commandAction(Command cmd, Displayable displayable) {
        // OK work runs on a new thread and returns at once, skipping resetScreen; the form stays
        // open when validation fails. Cancel closes the form and restores the screen. Other
        // commands are ignored.
        switch (formType) {
            case 1: // Buy-in
                if (cmd == okCommand) {
                    (new Thread() {
                        // Holds the enclosing form so run can call its validation and close it
                        // from the worker thread.
                        private final MoneyForms form;
                        {
                            form = MoneyForms.this;
                        }

                        public final void run() {
                            Player account = game.getPlayer();
                            if (form.isDataValid()) {
                                // In Connection.role 1 the buy-in is not sent; a game is requested
                                // from the name of the second entry in game.players. With fewer
                                // than two players only a log line is written and the form stays
                                // open.
                                if (Connection.role == 1) {
                                    if (game.players.size() > 1) {
                                        game.connection.requestGame(((Player) game.players.elementAt(1)).name);
                                        return;
                                    }
                                    LogDialog.addMessage("\u041d\u0435 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u043e \u0438\u043c\u044f \u043f\u043e\u0440\u0442\u0438\u0432\u043d\u0438\u043a\u0430!!!");
                                } else {
                                    // Stored as the next default before sending, so the next
                                    // form's buy-in field starts from this value.
                                    MoneyDefaults.setBuyIn(account.buyIn);
                                    ByteArrayOutputStream bais = new ByteArrayOutputStream();
                                    DataOutputStream dos = new DataOutputStream(bais);
                                    try {
                                        // DataOutputStream writes the two bytes and then the
                                        // buy-in as a 4-byte big-endian int; the whole array is
                                        // passed to send in one call.
                                        dos.writeByte(1);
                                        dos.writeByte(21);
                                        dos.writeInt(account.buyIn);
                                        game.connection.send(bais.toByteArray());
                                    } catch (IOException iOException) {}
                                    // Reached even when writing or sending threw IOException,
                                    // since that exception is swallowed.
                                    form.closeForm();
                                    game.performAction(10, null);
                                }
                            }
                        }
                    }).start();
                    // Returning here skips game.resetScreen; the screen only changes if the thread
                    // succeeds and closes the form.
                    return;
                } else if (cmd == cancelCommand) {
                    closeForm();
                } else {
                    return;
                }
                break;

            case 2: // Stake
                if (cmd == okCommand) {
                    (new Thread() {
                        public Player account;
                        private final MoneyForms form;
                        {
                            form = MoneyForms.this;
                            // The Player is fetched in the initializer, on the calling thread,
                            // when the worker is built, not when run starts.
                            account = game.getPlayer();
                        }

                        public final void run() {
                            if (form.isDataValid()) {
                                MoneyDefaults.setBuyIn(account.buyIn);
                                MoneyDefaults.setStake(Engine.stake);
                                form.closeForm();
                                // The game is created on the connection first, then Engine.btMode
                                // is set to 1 before startGame runs.
                                game.connection.createGame(game.getGameId(), Engine.newGameType, null);
                                Engine.btMode = 1;
                                game.startGame(null);
                            }
                        }
                    }).start();
                    return;
                } else if (cmd == cancelCommand) {
                    closeForm();
                } else {
                    return;
                }
                break;

            case 3: // Add JM
                if (cmd == okCommand) {
                    (new Thread() {
                        private final MoneyForms form;
                        {
                            form = MoneyForms.this;
                        }

                        public final void run() {
                            Player account = game.getPlayer();
                            if (form.isDataValid()) {
                                form.closeForm();
                                // Sends account.addedJm, the running total from isDataValid, not
                                // just this entry: adding 30 and then 20 sends 30 and then 50, and
                                // the message text uses the same total.
                                game.connection.addJm(account.addedJm);
                                game.performAction(20, new StringBuffer().append(account.addedJm).append(Localization.getString("jm_add_msg")).toString());
                            }
                        }
                    }).start();
                    return;
                } else if (cmd == cancelCommand) {
                    closeForm();
                } else {
                    return;
                }
                break;

            case 4: // Invited game
                if (cmd == okCommand) {
                    (new Thread() {
                        private final MoneyForms form;
                        {
                            form = MoneyForms.this;
                        }

                        public final void run() {
                            Player account = game.getPlayer();
                            if (form.isDataValid()) {
                                MoneyDefaults.setBuyIn(account.buyIn);
                                MoneyDefaults.setStake(Engine.stake);
                                form.closeForm();
                                // The opponent name is read from the field after the form is
                                // closed, so the field object must still hold the entered text.
                                String[] params = {form.opponentField.getString()};
                                game.connection.createGame(game.getGameId(), Engine.newGameType, params);
                                Engine.btMode = 1;
                                game.startGame(null);
                            }
                        }
                    }).start();
                    return;
                } else if (cmd == cancelCommand) {
                    closeForm();
                } else {
                    return;
                }
                break;

            default:
                new StringBuffer().append("MoneyForms.commandAction(): formType: ").append(formType).toString();
                break;
        }
        // Reached only through Cancel or an unknown form type, restoring the screen after the form
        // is hidden; every OK path and other commands return earlier.
        game.resetScreen();
    }
}
