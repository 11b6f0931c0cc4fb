/*
 * Builds and drives a confirmation or message screen whose text, commands and actions are all
 * chosen by an integer id. The constructor picks the text and margins for that id, adds the
 * commands it needs, then makes the dialog the current screen. onCommand later switches on the
 * same id, kept in type, to act on the shared Engine set through setGame. Ids with no case here
 * are handed to the subclass through buildOtherType. Dialogs 10 and 20 carry no commands and react
 * to a key press or a resize instead.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public abstract class ConfirmDialog extends BaseForm implements Callback {
	/**
	 * Shared by every dialog. setGame must run before the first dialog is built, because the
	 * constructor reads game's theme straight away.
	 */
	public static Engine game = null;
	public int type = -1;

	/**
	 * Read by onCommand for dialog 8. The constructor's text argument hides this field, so
	 * building a dialog never sets it.
	 */
	public static String text = "";

	public static void setGame(Engine g) {
		game = g;
	}
	/**
	 * Called only for an id with no case below. The command block is then skipped, so the subclass
	 * must supply its own text and commands.
	 */
	public abstract void buildOtherType(int id);

	public ConfirmDialog(int id, String text) {
		super(null, true);
		Theme.apply(game.getTheme());
		setMargins(15, 60, 15);
		framed = true;
		type = id;
		boolean builtBySubclass = false;

		switch (id) {
			case 0:
				setText(Localization.getString("enable_sound"));
				break;
			case 1:
				setText(Localization.getString("exit_conf"));
				break;
			// Dialog 2 asks to adjourn in playMode 3 or 4 and asks to finish in any other mode.
			case 2:
				if (Engine.playMode == 3
						|| Engine.playMode == 4) {
					setText(Localization.getString("adjourn_conf"));
				} else {
					setText(Localization.getString("finish_conf"));
				}
				break;
			case 4:
				setText(text);
				break;
			case 3:
				// Outside playMode 4 the question about another game is added after a blank line,
				// and the top margin shrinks to make room. Only the local argument changes, not
				// the static text.
				if (Engine.playMode != 4) {
					setMargins(15, 40, 15);
					text += "\n\n" + Localization.getString("more_game");
				}
				setText(text);
				break;
			case 5:
				setText(text);
				break;
			case 6:
				setText(Localization.getString("reg_update_t"));
				break;
			case 7:
				setText(Localization.getString("crit_update_t"));
				break;

			case 8:
				setText(Localization.getString("join") + "\n" + text + "?");
				break;

			case 9:
				setText(text + " " + Localization.getString("join_decl"));
				break;

			case 10:
				setText(Localization.getString("req_sent2"));
				break;

			case 11:
				setText(Localization.getString("wait_ans1"));
				break;

			case 12:
			case 13:
			case 20:
				setText(text);
				break;

			case 14:
			case 21:
				setMargins(15, 40, 15);
				setText(text);
				break;

			case 15:
			case 16:
			case 17:
			case 19:
				if (id == 19)
					framed = false;
				// The text may run past the screen (help, about): up and down scroll it.
				scrollable = true;

				setMargins(15, 40, 15);
				setText(text);
				break;

			case 18:
				setMargins(15, 40, 15);
				setText(text);
				break;
			// Unknown ids call buildOtherType from inside this constructor, before subclass fields
			// are initialized. No commands are added, but the dialog is still shown.
			default:
				builtBySubclass = true;
				buildOtherType(id);
				break;
		}

		// When the id was built here, the commands are: OK alone for dialog 3 in playMode 4 and
		// for ids 9, 12, 13, 15, 16, 17, 19 and 21. Ids 10 and 20 get none, 11 gets Cancel, and 18
		// gets OK plus buy. Every other id gets a No and Yes pair.
		if ( !builtBySubclass ) {
			if (id == 3 && Engine.playMode == 4) {
				addCommand(new Command("OK", Command.OK, 1), 2);
			} else if ( id == 10 || id == 20 ) {
				;
			} else if ( id == 11 ) {
				addCommand(new Command(Localization.getString("cancel"), Command.CANCEL, 1), 1);
			} else if (id == 9 || id == 12 || id == 13 || id == 15 || id == 16 || id == 17 || id == 19 || id == 21) {
				addCommand(new Command("OK", Command.OK, 1), 2);
			} else if (id == 18) {
				addCommand(new Command("OK", Command.OK, 1), 1);
				addCommand(new Command("buy", Command.SCREEN, 2), 9);
			} else {
				addCommand(new Command(Localization.getString("no"), Command.BACK, 2), 3);
				addCommand(new Command(Localization.getString("yes"), Command.OK, 1), 2);
			}
		}

		HostCanvas.refresh();
		HostCanvas.setCurrent(this);
	}

	public final void handleKey(int keyCode) {
		super.handleKey(keyCode);

		// Dialogs 10 and 20 have no commands, so any key press goes to handleCommandSlot with a
		// null command.
		if (type == 10 || type == 20) {
			handleCommandSlot(null);
		}
	}

	public final void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);

		if (type == 10 || type == 20) {
			handleCommandSlot(null);
		}
	}

	public void onCommand(Command c) {
		switch (type) {
			case 0:
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					// Keeps the level, unset meaning 3, for the sounds that read it later.
					game.settings.set("soundlevel", game.settings.getInt("soundlevel", 3));
					SoundManager.setVolumeAll(game.settings.getInt("soundlevel", 3));
					// Either answer sets state 3, which ends the loading thread's wait in state 2
					// and moves it on to the animation.
					LoadingThread.state = 3;
				} else if (c == rightCommand) {
					game.settings.set("soundlevel", 0);
					SoundManager.setVolumeAll(0);
					LoadingThread.state = 3;
				}
				break;

			case 1:
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					game.exit();
				} else if (c == rightCommand) {
					HostCanvas.setCurrent(game.menu);
				}
				break;

			case 2:
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					game.endGame(true);
				} else if (c == rightCommand) {
					game.menu.update();
					game.showMainMenu();
				}
				break;

			case 3:
				// With playMode 4 only OK exists, so any command leaves the game.
				if (Engine.playMode == 4) {
					game.leaveGame(false);
					return;
				}

				if (c == List.SELECT_COMMAND || c == leftCommand) {
					// startNewGame runs on a new thread. Dialog 11 follows only if playMode is 3
					// afterwards.
					Thread disconnect = new Thread() {
						public final void run() {
							game.startNewGame(true);
							if (Engine.playMode == 3)
								game.createDialog(11, null);
						}
					};
					disconnect.start();
				} else if (c == rightCommand) {
					game.endGame(false);
				}
				break;

			case 4:
				// Both answers return to the traffic list. Only acceptance zeroes the counter,
				// rewrites row 1 and stores the value.
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					game.traffic = 0;
					game.trafficList.setItem(1,
							Localization.getString("total") + "        " + game.traffic +  " " + Localization.getString("byte") + "\n", null);
					HostCanvas.refresh();

					// A failed save is logged and the dialog carries on, so the reset shown on
					// screen may not survive a restart.
					try {
						game.settings.set("traffic", game.traffic);
					} catch (Exception e2) {
						LogDialog.addMessage("Can't save traffic! :(");
					}

				}
				HostCanvas.setCurrent(game.trafficList);
				break;

			case 5:
				// Only rows 0 to lines.length - 1 are rewritten. Any rows beyond the returned
				// names keep their old text.
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					game.statistics.resetRecord();
					String[] lines = game.statistics.getRecordNames();

					for (int i = 0; i < lines.length; i++) {
						game.statisticsList.setItem(i, lines[i], null);
					}
				}
				HostCanvas.setCurrent(game.statisticsList);
				break;

			case 6:
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					game.startUpdate();
				} else if (c == rightCommand) {
					game.skipUpdate();
				}
				break;

			case 7:
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					game.startUpdate();
				} else if (c == rightCommand) {
					game.connection.sendDisconnect();
					game.showMainMenu();
				}
				break;

			case 8:
				// text here is the static field, not the constructor argument. The left command
				// sends it with 824 and the right command with 823.
				if ( c== leftCommand ) {
					game.connection.sendNamedInt(text, 824);
					game.resetScreen();
				} else if ( c == rightCommand ) {
					game.connection.sendNamedInt(text, 823);
					HostCanvas.setCurrent(game.previousScreen);
				}
				break;

			case 9:
				if ( c == rightCommand ) {
					GameList.selectedIndex = 0;
					((GameList)game.gameActions).reload();
				}
			break;

			case 10:
				HostCanvas.setCurrent(game.onlineMenu);
				break;

			case 11:
				if ( c == rightCommand ) {
					game.endGame(false);
				}
				break;

			case 12:
				if ( c == rightCommand ) {
					game.endGame(true);
				}
				break;

			case 13:
				if ( c == rightCommand ) {
						HostCanvas.setCurrent(game.previousScreen);
				}
				break;

			case 14:
				if (c == List.SELECT_COMMAND || c == leftCommand) {
					// getAppProperty returns null when the application descriptor has no Restore
					// attribute. In that case the menu is rebuilt instead of restoring a game.
					if (Engine.midlet.getAppProperty("Restore") != null) {
						game.restoreGame(null);
					} else {
						game.menu.update();
						game.showMainMenu();
					}
				} else if (c == rightCommand) {
					game.showMainMenu();
				}
				break;

			case 15:
				if (c == rightCommand)
					game.confirmNotice();
				break;
			case 16:
				if (c == rightCommand)
					game.acknowledgeNotice();
				break;
			case 17:
				if (c == rightCommand) {
					game.menu.update();
					game.showMainMenu();
				}
				break;
			case 18:
				if (c == rightCommand) {
					if (game.gameStarted)
						game.resetScreen();
					else {
						game.menu.update();
						game.showMainMenu();
					}
				} else if (c == leftCommand)
					game.openShop();
				break;
			case 19:
			// Cases 10, 19 and 20 never look at c, so a null command acts the same as any other.
			case 20:
				game.resetScreen();
				break;
			case 21:
				game.showMainMenu();
				break;
		}
	}
}
