package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * All AI state is static and shared by every instance. The constructor resets all of it except
 * lastMove.
 */
public final class GameAi implements GameConstants {

	public GameAi() {
		anchor2 = null;
		anchor = null;
		targetX = 0;
		targetY = 0;
		anchorDirection = -1;
		active = true;
		startMove = true;
		firstFire = false;
		keepDiagonal = false;
		diagonal = -1;
		diagonalTurns = 0;
		moveCount = 0;
	}
	
	public final void chooseMove() {
		BoardPoint p = null;
		boolean success = false;
		int direction = -1;

		// anchor is set by event 28 and cleared by event 29. While it is set, the next target is
		// one of its four neighbours.
		if(anchor != null) {
			// Continue from the anchor in the last direction
			if (anchorDirection > -1) {
				if ( (success = canPlaceIn(anchorDirection) ) ) {
					direction = anchorDirection;
				} else if(!active) {
					// Inverse sweep (0 = N, 1 = E, 2 = S, 3 = W)
					anchorDirection = anchorDirection == 0 || anchorDirection == 1 ?
							anchorDirection + 2 : anchorDirection - 2;

					// Restarts from anchor2, the first anchor stored since the last reset, so the
					// reversed direction continues on the other side. For example, 1 (E) becomes 3
					// (W).
					anchor.x = anchor2.x;
					anchor.y = anchor2.y;

					// Turns clockwise from the reversed direction until a neighbour of anchor can
					// be targeted, once round at most; with none, the search below picks the target.
					int turns = 4;
					do {
						if ( !(success = canPlaceIn(anchorDirection) )) {
							anchorDirection = (anchorDirection+1)%4;
						} else {
							direction = anchorDirection;
						}
					} while(!success && --turns > 0);
				} else {
					// While active is true the direction is dropped, so the random sweep below
					// picks a new one.
					anchorDirection = -1;
				}
			}

			// Random sweep
			if ( anchorDirection == -1 ) {
				int tmp = 0;
				// At most 60 attempts. If all fail, success stays false and the difficulty-based
				// search below runs instead.
				while (!success) {
					if(tmp++ >= 60) {
						break;
					}
					direction = Utils.nextIntInclusive(3);
					success = canPlaceIn(direction);
				}
			}
		}

		// The target is anchor's neighbour in that direction. North is y-1 and east is x+1.
		if ( success ) {
			anchorDirection = direction;
			switch(anchorDirection) {
				case 0:
					targetX = anchor.x;
					targetY = anchor.y-1;
					break;
				case 1:
					targetX = anchor.x+1;
					targetY = anchor.y;
					break;
				case 2:
					targetX = anchor.x;
					targetY = anchor.y+1;
					break;
				case 3:
					targetX = anchor.x-1;
					targetY = anchor.y;
					break;
			}
			return;
		}

		// Repeats until a target is accepted. Easy checks cells with the flag false, moderate with
		// true.
		while ( !success ) {
			// Generate next move and check if it's allowed
			switch(BattleshipGame.difficulty) {
				case (0): // Easy AI
						targetX = Utils.nextIntInclusive(9);
						targetY = Utils.nextIntInclusive(9);
						if ( BattleshipGame.userField.canPlace(targetX, targetY, false)) {
								success = true;
						}
					break;

				case (1): // Moderate AI
						// After eight counted moves start over with a random shot
						if (moveCount >= 8) {
								moveCount = 0;
								firstFire = true;
						}

						// Generate first shot
						if (startMove || firstFire) {
							targetX = Utils.nextIntInclusive(9);
							targetY = Utils.nextIntInclusive(9);
							startMove = false;
						}
						// Sweep
						else {
							// An unset diagonal gets a random start. Setting keepDiagonal stops the
							// rotation below in the same pass.
							if (diagonal == -1) {
								diagonal = Utils.nextIntInclusive(3);
								keepDiagonal = true;
							} else if (!keepDiagonal) {
		
								// After a rejected target, the diagonal turns clockwise while
								// diagonalTurns is 0 to 3. The next rejection clears diagonal and
								// diagonalTurns, and firstFire makes the following pass a random
								// shot.
								if (!(diagonalTurns++ > 3)) {
									diagonal = (++diagonal) % 4;
								} else {
									diagonalTurns = 0;
									diagonal = -1;
								}
							}
		
							if (diagonal != -1) {
								// Steps one cell diagonally from lastMove, the last accepted
								// target. diagonal is never -1 here, so this is never null.
								p = nextMove();
								targetX = p.x;
								targetY = p.y;
							} else {
								firstFire = true;
							}
						}

						// Accept the move if the target cell is allowed
						if (BattleshipGame.userField.canPlace(targetX, targetY, true)) {
								// Recording lastMove makes the next diagonal step continue from
								// this cell.
								success = true;
								keepDiagonal = true;
								firstFire = false;
								lastMove = BoardPoint.of(targetX, targetY);
						} else {
							keepDiagonal = false;
						}
					break;
				}
		 }
	}

	public static int targetX = 0,
	targetY = 0;

	public static int moveCount = 0;
	public static BoardPoint anchor = null;

	public static boolean active;

	private static boolean startMove,
		firstFire = false,
		keepDiagonal = false;

	private static int anchorDirection,
			diagonal,
			diagonalTurns = 0;

	private static BoardPoint anchor2 = null, lastMove = null;

	/*
	 * Handles game events
	 */

	public final void handleEvent(int eventCode) {

		// Dispatches on the game's phase. eventCode only decides whether the move counts
		// toward moveCount.
		switch(Engine.instance.gameState) {
			// Answer with the next shot
			case 3: {
					chooseMove();
					if (eventCode == 0) {
						moveCount++;
					}

					// cells is indexed row first. It is read after chooseMove, so it describes the
					// cell just chosen.
					int cellStatus = BattleshipGame.userField.cells[targetY][targetX];

					// Packet layout: byte 0 is 7, bytes 1-2 are x and y, bytes 3-6 are the cell
					// status low byte first. For example, status 0x0102 is sent as 02 01 00 00.
					byte[] data = new byte[7];
					data[0] = 7;
					data[1] = (byte)targetX;
					data[2] = (byte)targetY;
					data[3] = (byte)( cellStatus & 0x0000FF);
					data[4] = (byte)((cellStatus & 0x00FF00) >>> 8);
					data[5] = (byte)((cellStatus & 0xFF0000) >>> 16);
					data[6] =(byte)((cellStatus & 0xFF000000) >>> 24);
					Connection.send(data);
				} return;

			// Remember the last target as anchor
			case 28:
				active = false;
				moveCount = 0;
				anchor = BoardPoint.of(targetX, targetY);
				// anchor2 keeps the first anchor until event 29. chooseMove uses it to reverse the
				// sweep.
				if (anchor2 == null) {
					anchor2 = BoardPoint.of(targetX, targetY);
				}
				break;

			// Drop the anchor
			case 29:
				anchor = null;
				anchor2 = null;
				anchorDirection = -1;
				moveCount = 0;
				active = true;
				break;
		}
	}
	
	/*
	 * Loads previously stored AI parameters
	 */

	public static void loadParameters(DataInputStream dataStream) {
		try {
			// Byte 0 holds flags: bit 0 active, bit 1 firstFire, bit 2 keepDiagonal, bit 3
			// startMove.
			byte tmp = dataStream.readByte();
			GameAi.active        = (tmp & 0x01) == 1;
			GameAi.firstFire     = (tmp & 0x02) >> 1 == 1;
			GameAi.keepDiagonal  = (tmp & 0x04) >> 2 == 1;
			GameAi.startMove = (tmp & 0x08) >> 3 == 1;

			tmp = dataStream.readByte();

			// Byte 1 holds anchorDirection in bits 0-2, diagonal in bits 3-5 and diagonalTurns in
			// bits 6-7. A 3-bit value of 7 stands for -1.
			anchorDirection = (tmp & 0x07) == 0x07 ? -1 : (tmp & 0x07);
			diagonal = (tmp & 0x38) >> 3 == 0x07 ? -1 : (tmp & 0x38) >> 3;
			diagonalTurns = (tmp & 0xC0) >> 6;

			moveCount = dataStream.readByte();

			tmp = dataStream.readByte();
			int   x = 0x0F & tmp,
				  y      = (tmp & 0xF0) >> 4;

			// A 15 in either nibble means no point. The field then keeps whatever value it already
			// had.
			if ( x != 0x0F && y != 0x0F) {
				GameAi.anchor = BoardPoint.of(x, y);
			}

			tmp = dataStream.readByte();
			int x2 = 0x0F & tmp,
				y2 = (tmp & 0xF0) >> 4;

			if ( x2 != 0x0F && y2 != 0x0F) {
				GameAi.anchor2 = BoardPoint.of(x2, y2);
			}

			tmp = dataStream.readByte();
			int x3 = 0x0F & tmp,
				y3= (tmp & 0xF0) >> 4;

			if ( x3 != 0x0F && y3 != 0x0F) {
				GameAi.lastMove = BoardPoint.of(x3, y3);
			}
		} catch ( IOException ioe ) {
			// Fields read before the failure keep their new values, and the rest stay unchanged.
			LogDialog.addMessage("loadAIParameters(): Can't read AI parameters!\n"+ioe.toString());
		}
	}

	/*
	 * Stores the AI state
	 */

	public static void saveParameters(DataOutputStream dataStream) {
		try {
			byte tmp =
					(byte)(GameAi.active ? 0x01 : 0x00);

			if ( GameAi.firstFire ) {
				tmp |= 0x02;
			}

			if ( GameAi.keepDiagonal ) {
				tmp |= 0x04;
			}

			if ( GameAi.startMove ) {
				tmp |= 0x08;
			}

			dataStream.writeByte(tmp);

			// Must match the layout read in loadParameters.
			tmp = anchorDirection == -1 ? (byte)0x07 : (byte)anchorDirection; 
			
			tmp|= (byte)(diagonal == -1 ? (byte)0x07 << 3 : (byte)diagonal << 3);
			tmp|= (byte)diagonalTurns << 6;

			dataStream.writeByte(tmp);

			dataStream.writeByte((byte)moveCount);

			// x goes in the low nibble and y in the high nibble, with 0xFF for none. For example,
			// (3,5) is stored as 0x53. A coordinate of 15 reads back as no point.
			tmp = GameAi.anchor != null ? (byte)((byte)GameAi.anchor.x | GameAi.anchor.y << 4) : (byte)0xFF;
			dataStream.writeByte(tmp);

			tmp = GameAi.anchor2 != null ? (byte)((byte)GameAi.anchor2.x | GameAi.anchor2.y << 4) : (byte)0xFF;
			dataStream.writeByte(tmp);

			tmp = GameAi.lastMove != null ? (byte)((byte)GameAi.lastMove.x | GameAi.lastMove.y << 4) : (byte)0xFF;
			dataStream.writeByte(tmp);
		} catch ( IOException ioe ) { }
	}

	/*
	 * Returns the next diagonal point from the last move
	 */

	private static BoardPoint nextMove() {
		int x = -1,
			y = -1;

		BoardPoint p = null;

		// Returns null when diagonal is -1.
		switch(diagonal) {
			// Towards NE
			case 0:
					x = lastMove.x+1;
					y = lastMove.y-1;
				break;
			// Towards SE
			case 1:
					x = lastMove.x+1;
					y = lastMove.y+1;
				break;
			// Towards SW
			case 2:
					x = lastMove.x-1;
					y = lastMove.y+1;
				break;
			// Towards NW
			case 3:
					x = lastMove.x-1;
					y = lastMove.y-1;
				break;
			default:
				return p;
		}

		p = BoardPoint.of(x, y);

		return p;
	}

	/*
	 * Checks whether the cell next to the anchor in the given direction can be targeted
	 */

	private static boolean canPlaceIn(int direction) {
		// The flag is true except on easy, matching the checks in chooseMove.
		boolean success = false;
		switch(direction) {
			case 0:
					success = BattleshipGame.userField.canPlace(anchor.x, anchor.y-1, BattleshipGame.difficulty != 0 ? true : false);
				break;
			case 1:
					success = BattleshipGame.userField.canPlace(anchor.x+1, anchor.y, BattleshipGame.difficulty != 0 ? true : false);
				break;
			case 2:
					success = BattleshipGame.userField.canPlace(anchor.x, anchor.y+1, BattleshipGame.difficulty != 0 ? true : false);
				break;
			case 3:
					success = BattleshipGame.userField.canPlace(anchor.x-1, anchor.y, BattleshipGame.difficulty != 0 ? true : false);
				break;
		}
		return success;
	}
}
