/*
 * Drives the board screen. It turns key and pointer input into BoardCursor moves and actions on
 * BattleshipGame's current field, repeats held keys each tick, and repaints only when something
 * changed. What each input does depends on the engine's userState and gameState. Static flags tie
 * these paths together: input sets inputChanged so tick moves the cursor, and forceRedraw or
 * fullRedrawRequested make render paint the whole field instead of only its pending cells. onFire
 * is the shared action for the fire key and for taps on the board.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas implements GameConstants {
  /**
   * Set by queued keys and board taps; while it is true, tick moves the cursor. clearIdleFlag
   * resets it only when the key queue is empty.
   */
  public static boolean inputChanged;
  public static boolean forceRedraw;
  private static boolean redrawRequested = false;
  private static boolean fullRedrawRequested = false;

  public GameScreen(Engine engine) {
    super(engine);
    inputChanged = false;

    fullRedrawRequested = false;
    forceRedraw = true;
  }

  public static synchronized void requestRedraw() {
    redrawRequested = true;
  }

  public static synchronized void requestFullRedraw() {
    fullRedrawRequested = true;
  }

  public final void onResume() {
    if (BattleshipGame.currentField != null) BattleshipGame.currentField.pendingHits.removeAllElements();
    forceRedraw = true;
    requestRedraw();
  }

  public final void onKeyPressed(int key) {
    super.onKeyPressed(key);
    // In gameState 23 a key shows the cursor unless the player is waiting (userState 0). If the
    // player's own field is shown, the key only switches to the enemy field.
    if (game.gameState == 23) {
      if (game.userState != 0) {
        BoardCursor.show();
      }

      if (BattleshipGame.currentField == BattleshipGame.userField) {
        BattleshipGame.setCurrentField(BattleshipGame.enemyField);
        return;
      }
    }

    switch (game.userState) {
      // In userState 0 only key 0 (processTurn, except in gameState 22) and key 3 do anything.
      case 0:
        if (key == Canvas.KEY_NUM0) {
          if (game.gameState == 22) {
            return;
          }

          ((BattleshipGame) game).processTurn();
          return;
        }

        if (key == Canvas.KEY_NUM3) {
          ((BattleshipGame) game).autoFillEnemyField();
        }

        return;
      case 11:
        // Clears the red colour that a failed drop in onFire sets, then handles the key below.
        BattleshipGame.currentField.color = 0xFFFFFF;
        break;
      case 13:
        // Acts only on keys -6 and -7 in gameState 31. Outside play mode 3 it shows the "loose"
        // dialog; in mode 3 it replays the stored event.
        if (game.gameState == 31)
          if (key == -6 || key == -7) {
            if (Engine.playMode != 3) {
              game.createDialog(3, Localization.getString("loose"));
              return;
            }

            ((BattleshipGame) game).onRawEvent(((BattleshipGame) game).storedGoStatus, ((BattleshipGame) game).storedData);
          }
        return;
    }

    switch (key) {
      case Canvas.KEY_NUM0:
        ((BattleshipGame) game).processTurn();
        break;

      case Canvas.KEY_NUM3:
        ((BattleshipGame) game).autoFillEnemyField();
        break;

      case Canvas.KEY_NUM1:
        if (game.gameState == 21) {
          if (game.userState == 11) {
            return;
          }

          // Refused in userState 11. Otherwise it reloads layout 0 with gameState 20 held during
          // loadLayout, and onResume forces a full repaint.
          BattleshipGame.currentField.clearGrid();

          game.gameState = 20;
          BattleshipGame.currentField.loadLayout(0);

          game.gameState = 21;
          onResume();

        } else {
          BattleshipGame.currentField.toggleBlocked(BoardCursor.startX, BoardCursor.startY);
        }
        break;
    }
  }

  public final void queueKey(int key, boolean keyDown) {
    super.queueKey(key, keyDown);
    inputChanged = true;
  }

  public final void tick() {
    super.tick();
    if (inputChanged) {
      // -1 is passed when no key is queued or the cursor is still moving.
      BoardCursor.move(queueCount > 0 && !BoardCursor.moving ? GameCanvas.nextKey() : -1);
    }

    // Auto-repeat: repeatDelay counts down once per tick while a key is held. Starting from 2, the
    // action is re-queued on the third tick. Resetting to 0 then repeats every tick.
    if (keyHeld && game.gameState != 4 && !BoardCursor.moving && repeatDelay-- == 0) {
      queueKey(pendingAction, true);
      repeatDelay = 0;
    }

    // Any popup state other than 4 keeps repainting on every tick.
    if (forceRedraw || redrawRequested || BattleshipGame.currentField.changed || fullRedrawRequested ||
      game.repaintPending || Popup.getState() != 4 || ticking) {
      HostCanvas.canvas.repaint();
    }
  }

  public final void onFire() {
    try {
      GameCanvas.keyHeld = false;
      switch (game.userState) {
        case 10:
          BoardPoint point;
          // Lifting a ship sets the cursor step to the ship's size and moves the cursor to the
          // returned point. An empty cell does nothing.
          if ((point = BattleshipGame.userField.removeShipAt(BoardCursor.startX, BoardCursor.startY)) != null) {
            BoardCursor.setStep(BattleshipGame.userField.getPendingWidth(), BattleshipGame.userField.getPendingHeight());
            BoardCursor.reset(point.x, point.y);
            game.userState = 11;

            BattleshipGame.currentField.color = 0xFFFFFF;

            inputChanged = true;
            return;
          } else {
            return;
          }

        case 11:
          // A failed drop stays in state 11 and turns the field red.
          if (BattleshipGame.userField.placeShip(BoardCursor.startX, BoardCursor.startY)) {
            game.userState = 10;
            inputChanged = true;
            return;
          }

          BattleshipGame.currentField.color = 0xFF0000;
          break;

        case 12:
          if (BattleshipGame.currentField == BattleshipGame.enemyField) {
            // Fires only where canPlace allows. The shot goes to handleRequest as the three bytes
            // {7, x, y}, and the player then waits in state 0.
            if (BattleshipGame.currentField.canPlace(BoardCursor.startX, BoardCursor.startY, false)) {
              byte[] message;
              (message = new byte[3])[0] = 7;
              message[1] = (byte) BoardCursor.startX;
              message[2] = (byte) BoardCursor.startY;

              BattleshipGame.enemyField.aimX = BoardCursor.startX;
              BattleshipGame.enemyField.aimY = BoardCursor.startY;

              BattleshipGame.currentField.clearTarget();

              ((BattleshipGame) game).handleRequest(message);

              game.userState = 0;
              BoardCursor.hide();
              return;
            } else {
              return;
            }
          } else {
            return;
          }

        default:
          LogDialog.addMessage(new StringBuffer().append("handleAction(): Wrong game state: ").append(game.userState).toString());
          return;
      }
    } catch (Exception e) {
      LogDialog.addMessage("handleAction failed! :-(");
    }
  }

  public final void render(Graphics g) {
    try {
      if (!game.running)
        return;

      Graphics backBufferGraphics = null;
      // With a back buffer, everything is drawn into it and copied to the screen at the end.
      if (GameCanvas.backBuffer != null) {
        backBufferGraphics = g;
        g = GameCanvas.backBuffer.getGraphics();
      }

      //cells
      if (forceRedraw || fullRedrawRequested) {
        // After a whole-field paint both flags are clear, so later frames draw only pending cells.
        forceRedraw = false;
        BattleshipGame.currentField.paint(g, fullRedrawRequested);
        fullRedrawRequested = false;
      } else {
        BattleshipGame.currentField.paintPending(g);
      }

      switch (Engine.instance.gameState) {
        case 0:
        case 21:
        case 23:
          BoardCursor.paint(g);
          break;
      }

      StatusPanel.paint(g);
      if (Popup.getState() != 4) {
        Popup.paint(g);
      }

      // Each soft-key area is cleared with the background under a clip first. The left image uses
      // frame 2 in gameState 21 and frame 0 otherwise.
      g.setClip(2, 120, softImages.frameWidth, softImages.frameHeight);
      g.drawImage(CanvasScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

      softImages.setFrame(Engine.instance.gameState == 21 ? 2 : 0);
      softImages.draw(g, 2, 120);

      g.setClip(111, 120, softImages.frameWidth, softImages.frameHeight);
      g.drawImage(CanvasScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      softImages.setFrame(6);
      softImages.draw(g, 111, 120);

      // While ticking outside gameState 21, the left soft-key image is hidden while animFrame is
      // below 8.
      if (ticking) {
        if (Engine.instance.gameState != 21) {
          if (animFrame < 8) {
            g.setClip(2, 120, softImages.frameWidth, softImages.frameHeight);
            g.drawImage(CanvasScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          }
        }
      }

      if (backBufferGraphics != null) {
        backBufferGraphics.drawImage(GameCanvas.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      g.drawLine(-1, -1, -1, -1);
    } catch (Exception e) {
      LogDialog.addMessage(new StringBuffer().append("Paint(): ").append(e.toString()).toString());
      new StringBuffer().append("Paint():\n").append(e.toString()).toString();
    }
  }

  public final void onPointerEvent(int pointerX, int pointerY) {
    // The board spans x 19..110 and y 14..105. Outside it, only taps at y 120 and below react: the
    // left image area calls onBack and the right one calls onMenu.
    if (pointerX < 19 ||
      pointerX > 110 || pointerY < 14 || pointerY > 105) {
      //back button
      if (pointerY >= 120 && pointerX < 2+GameCanvas.softImages.frameWidth) {
        onBack();
        return;
      }
      if (pointerY >= 120 && pointerX > 111 && pointerX < 111+GameCanvas.softImages.frameWidth) {
        onMenu();
        return;
      }

      return;
    }

    if (game.userState == 0) {
      return;
    }

    if (game.gameState == 23 && BattleshipGame.currentField == BattleshipGame.userField) {
      ((BattleshipGame)game).processTurn();
      return;
    }

    if (game.userState == 13) {
      if (game.gameState == 31) {
        if (Engine.playMode != 3) {
          game.createDialog(3, Localization.getString("loose"));
          return;
        }
        ((BattleshipGame) game).onRawEvent(((BattleshipGame) game).storedGoStatus, ((BattleshipGame) game).storedData);
      }
      return;
    }

    // The old cursor cell is queued for repaint before the cursor jumps to the tapped cell, where
    // onFire acts.
    BoardCursor.markCells(BoardCursor.startX, BoardCursor.startY);
    BattleshipGame.currentField.addPendingHit(BoardCursor.startX, BoardCursor.startY);

    BoardCursor.startX = ShipBoard.xToColumn(pointerX);
    BoardCursor.startY = ShipBoard.yToRow(pointerY);

    BoardCursor.curX = BoardCursor.startX;
    BoardCursor.curY = BoardCursor.startY;

    onFire();
    inputChanged = true;

    HostCanvas.canvas.repaint();
  }

  /**
   * Clears the input changed flag if there are
   * no more keys pending in the queue.
   *
   * @see #inputChanged
   *
   */
  public static void clearIdleFlag() {
    if (GameCanvas.queueCount == 0) {
      inputChanged = false;
    }
  }

  public final void update() {
    HostCanvas.refresh();
  }

  public final void onBack() {
    // Back starts the turn only when no ship is lifted; otherwise it shows the "putship" popup.
    if (game.gameState == 21) {
      if (game.userState == 10) {
        ((BattleshipGame)game).beginTurn();
        return;
      }
      Popup.show(Localization.getString("putship"), true);
      return;
    }

    if (game.userState == 13 && game.gameState == 31) {
      return;
    }
    super.onBack();
  }

  public final void onMenu() {
    if (game.userState == 13 && game.gameState == 31) {
      return;
    }
    super.onMenu();
  }
}
