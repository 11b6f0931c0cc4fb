/*
 * Writes a game snapshot to bytes and restores it, reading fields back in the order getSaveBytes
 * writes them: header, timestamp, player names in network modes, game type, difficulty, phase
 * codes, both boards as length-prefixed blocks, the two target cells and the two remaining counts
 * packed into nibbles, then AI parameters in mode 1 or a ready flag otherwise. restore also
 * accepts saves with another header, renumbering their phase codes. For the second role in modes 3
 * and 4 it loads each board into the other field and converts the phase to that role's view, then
 * picks the current field and status text from the phase.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSaver extends SaveGame implements GameConstants {
   public final void restore(Engine game, byte[] data) {
      // Holds the ready flag from the stream when the fields are swapped; it decides below whether
      // phase 21 becomes 22.
      boolean peerReady = false;
      // in modes 3 and 4 the second role sees both fields swapped
      boolean swapped = Engine.playMode >= 3 && Engine.instance.playerSide == 2;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

      try {
         String header = Utils.readString(in);
         boolean oldFormat = false;
         // With the current header, the next int counts bytes to skip before the game data; a save
         // with any other header has no such count and is read with the old phase numbering.
         if(header.equals(this.getSaveHeader())) {
            int skip = in.readInt();
            in.skipBytes(skip);
         } else {
            oldFormat = true;
         }

         // Side 2 still reads both names and drops them, so the stream stays aligned with the
         // fields after them.
         if(Engine.playMode == 4 || Engine.playMode == 3) {
            if(Engine.instance.playerSide == 1) {
               game.getPlayer().name = Utils.readString(in);
               game.getOpponent().name = Utils.readString(in);
            } else {
               Utils.readString(in);
               Utils.readString(in);
            }
         }

         BattleshipGame.gameType = (byte)in.readByte();
         game.settings.set("gametype", BattleshipGame.gameType);
         byte difficulty = (byte)in.readByte();
         // A stored difficulty of -1 leaves the current difficulty and its setting untouched.
         if(difficulty != -1) {
            BattleshipGame.difficulty = difficulty;
            game.settings.set("diff", BattleshipGame.difficulty);
         }

         game.gameState = mapOldGameState(in.readByte(), oldFormat);
         game.userState = mapOldUserState(in.readByte(), oldFormat);
         // Both boards are rebuilt before loading, so nothing from the board objects used before
         // the restore carries over.
         BattleshipGame.userField = new ShipBoard(Localization.getString("user_field"), (BattleshipGame)game);
         BattleshipGame.enemyField = new ShipBoard(Localization.getString("enemy_field"), (BattleshipGame)game);
         // Each board is an int length followed by that many bytes; a short stream makes readFully
         // throw, and the IOException handler logs it.
         int length = in.readInt();
         byte[] fieldData = new byte[length];
         in.readFully(fieldData, 0, length);
         // When swapped, the writer's own board becomes this side's enemy field.
         if(swapped) {
            BattleshipGame.enemyField.fromBytes(fieldData, 1, true);
            BattleshipGame.enemyField.showSunkShips();
         } else {
            BattleshipGame.userField.fromBytes(fieldData, 1, false);
         }

         length = in.readInt();
         fieldData = new byte[length];
         in.readFully(fieldData, 0, length);
         if(swapped) {
            BattleshipGame.userField.fromBytes(fieldData, 1, false);
            BattleshipGame.userField.showAllShips();
         } else {
            BattleshipGame.enemyField.fromBytes(fieldData, 1, false);
         }

         // low nibble is the column, high nibble the row; 15 means no target
         byte packed = (byte)in.readByte();
         int col = packed & 15;
         int row = (packed & 240) >> 4;
         // The writer stores a missing target as (15, 15); example: byte 82 gives column 82 & 15 =
         // 2 and row (82 & 240) >> 4 = 5.
         if(col != 15 && row != 15) {
            (swapped?BattleshipGame.enemyField:BattleshipGame.userField).target = BoardPoint.of(col, row);
         }

         packed = (byte)in.readByte();
         col = packed & 15;
         row = (packed & 240) >> 4;
         if(col != 15 && row != 15) {
            (swapped?BattleshipGame.userField:BattleshipGame.enemyField).target = BoardPoint.of(col, row);
         }

         // The low nibble holds the writer's user count and the high nibble its enemy count;
         // example: byte 53 gives 5 and 3.
         packed = (byte)in.readByte();
         if(swapped) {
            BattleshipGame.enemyField.remaining = packed & 15;
            BattleshipGame.userField.remaining = (packed & 240) >> 4;
         } else {
            BattleshipGame.userField.remaining = packed & 15;
            BattleshipGame.enemyField.remaining = (packed & 240) >> 4;
         }

         // Mode 1 reads the AI parameters where other modes read the ready flag, mirroring
         // getSaveBytes.
         if(Engine.playMode == 1) {
            GameAi.loadParameters(in);
         } else if(swapped) {
            peerReady = in.readBoolean();
         } else {
            BattleshipGame.enemyReady = in.readBoolean();
         }

         in.close();
      } catch (IOException e) {
         // After any failure the fields read so far stay set and the phase handling below still
         // runs.
         LogDialog.addMessage("loadGame(): Can\'t read data from InputStream!");
      } catch (Exception e) {
         LogDialog.addMessage((new StringBuffer()).append("loadGame(): ").append(e.toString()).toString());
      }

      // Maps the writer's view to the second role's view: 3 and 23 trade places, 22 becomes 21,
      // and 21 becomes 22 only if the peer was ready. A shot result (24-26) is the other's
      // (27-29) and the other way round.
      if(swapped) {
         // Phases 3, 22 and 23 also mark the enemy as ready, and phase 21 gets sub-phase 10 when
         // it stays and 0 when it becomes 22; example: a shot result 25 read here becomes 28.
         switch(game.gameState) {
         case 3:
            game.gameState = 23;
            game.userState = 12;
            BattleshipGame.enemyReady = true;
            break;
         case 21:
            if(peerReady) {
               game.gameState = 22;
               game.userState = 0;
            } else {
               game.gameState = 21;
               game.userState = 10;
            }
            break;
         case 22:
            game.gameState = 21;
            game.userState = 10;
            BattleshipGame.enemyReady = true;
            break;
         case 23:
            game.gameState = 3;
            game.userState = 0;
            BattleshipGame.enemyReady = true;
            break;
         case 24:
         case 25:
         case 26:
            game.gameState += 3;
            break;
         case 27:
         case 28:
         case 29:
            game.gameState -= 3;
         }
      }

      String key;
      // Only the phases listed below set the current field and status text; any other phase
      // returns and leaves both as they were.
      switch(game.gameState) {
      case 3:
         BattleshipGame.setCurrentField(BattleshipGame.userField);
         key = "enemy_move";
         break;
      case 21:
         BattleshipGame.setCurrentField(BattleshipGame.userField);
         key = "collocation";
         break;
      case 22:
         BattleshipGame.setCurrentField(BattleshipGame.userField);
         key = "enemy_col";
         break;
      case 23:
         BattleshipGame.setCurrentField(BattleshipGame.enemyField);
         key = "your_move";
         break;
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
         // A shot result shows again on the field shot at, and the turn goes on from it.
         BattleshipGame.setCurrentField(game.gameState < 27 ? BattleshipGame.enemyField : BattleshipGame.userField);
         // The phase's remainder by 3 picks the text: 24 and 27 give "beside", 25 and 28 "pip", 26
         // and 29 "wreck".
         key = game.gameState % 3 == 0 ? "beside" : game.gameState % 3 == 1 ? "pip" : "wreck";
         break;
      default:
         return;
      }

      StatusPanel.setTopText(Localization.getString(key));
   }

   // saves with another header use the old numbering of sub-phases
   private static int mapOldUserState(byte code, boolean oldFormat) {
      // Old codes 1 to 5 become 10 to 14, for example old 3 becomes 12; any other code passes
      // through unchanged.
      if(!oldFormat) {
         return code;
      } else {
         switch(code) {
         case 1:
            return 10;
         case 2:
            return 11;
         case 3:
            return 12;
         case 4:
            return 13;
         case 5:
            return 14;
         default:
            return code;
         }
      }
   }

   // saves with another header use the old numbering of phases
   private static int mapOldGameState(byte code, boolean oldFormat) {
      // Old 1 to 7 become 20 to 26, 8 becomes 3, 9 to 11 become 27 to 29, 12 and 13 become 5 and
      // 6, and 14 and 15 become 30 and 31; other codes pass through.
      if(!oldFormat) {
         return code;
      } else {
         switch(code) {
         case 1:
            return 20;
         case 2:
            return 21;
         case 3:
            return 22;
         case 4:
            return 23;
         case 5:
            return 24;
         case 6:
            return 25;
         case 7:
            return 26;
         case 8:
            return 3;
         case 9:
            return 27;
         case 10:
            return 28;
         case 11:
            return 29;
         case 12:
            return 5;
         case 13:
            return 6;
         case 14:
            return 30;
         case 15:
            return 31;
         default:
            return code;
         }
      }
   }

   /**
    * restore compares the first string of a save against this value; any other string marks the
    * save as old format.
    */
   public final String getSaveHeader() {
      return "1.3.0";
   }

   /**
    * Returns null if any write fails. Names are written only in modes 3 and 4.
    */
   public final byte[] getSaveBytes() {
      // The write order here must match the read order in restore field for field.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      String timestamp = Utils.formatDateTime(System.currentTimeMillis());

      try {
         Utils.writeString(out, this.getSaveHeader());
         Utils.writeString(out, timestamp);
         if(Engine.playMode >= 3) {
            Utils.writeString(out, Engine.instance.getPlayerName());
            Utils.writeString(out, Engine.instance.getOpponentName());
         }

         out.writeByte(BattleshipGame.gameType);
         out.writeByte(BattleshipGame.difficulty);
         out.writeByte(Engine.instance.gameState);
         out.writeByte(Engine.instance.userState);
         byte[] userData = BattleshipGame.userField.toBytes();
         out.writeInt(userData.length);
         out.write(userData, 0, userData.length);
         byte[] enemyData = BattleshipGame.enemyField.toBytes();
         out.writeInt(enemyData.length);
         out.write(enemyData, 0, enemyData.length);
         BoardPoint userTarget = BattleshipGame.userField.target;
         BoardPoint enemyTarget = BattleshipGame.enemyField.target;
         // A missing target is stored as (15, 15), which restore reads back as no target.
         if(userTarget == null) {
            userTarget = BoardPoint.of(15, 15);
         }

         if(enemyTarget == null) {
            enemyTarget = BoardPoint.of(15, 15);
         }

         // The column goes in the low nibble and the row in the high one; example: (2, 5) packs to
         // 2 | 80 = 82, so coordinates must stay within 0 to 15.
         byte low = (byte)userTarget.x;
         byte packed = (byte)(low | userTarget.y << 4);
         out.writeByte(packed);
         low = (byte)enemyTarget.x;
         packed = (byte)(low | enemyTarget.y << 4);
         out.writeByte(packed);
         int userRemaining = BattleshipGame.userField.remaining;
         int enemyRemaining = BattleshipGame.enemyField.remaining;
         // The user count fills the low nibble and the enemy count the high one, so each must stay
         // within 0 to 15; example: 5 and 3 pack to 53.
         packed = (byte)userRemaining;
         packed = (byte)(packed | enemyRemaining << 4);
         out.writeByte(packed);
         // Mode 1 stores the AI parameters in place of the ready flag.
         if(Engine.playMode == 1) {
            GameAi.saveParameters(out);
         } else {
            out.writeBoolean(BattleshipGame.enemyReady);
         }

         byte[] saved = bytes.toByteArray();
         out.close();
         bytes.close();
         return saved;
      } catch (Exception e) {
         return null;
      }
   }
}
