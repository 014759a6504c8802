import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas {
	private int[] boardCells;
	private int[] cellFlags;

	private static int MODE_GAME;

	private static String statusText;

	private int[] boardSizes;

	private static int MODE_MENU;

	private static int frameTick;

	private static int animStep;

	private ImageBank board2;

	private int cursorY;

	private int spare;

	public static int sharedValue;

	private int cursorRow;

	boolean initialized;

	private static Random random;

	private Board board;

	private int boardOffsetX;

	private int boardOffsetY;

	private int blackScore;

	private int fromRow;

	private static boolean blinkPhase;

	private int lastPieceIndex;

	private ImageBank bgSprite;

	private int animFrame2;

	private int animStart;

	private int hitCount;

	private int hitX;

	private int dragPiece;

	private int dragX;

	private int dragDeltaX;

	private boolean hasSelection;

	private int animationDelay;

	private int flashSquare;

	private int historyCount;

	private int menuIndex2;

	private int confirmMode;

	private static int animState;

	private int messageIndex;

	private static int returnState;

	private static int blinkTick;

	private Image arrowImage;

	public boolean paused;

	public AudioController ai;

	private Image boardImage;

	private Image menuCursorImage;

	ImageBank cursorState;

	private int pieceCount;

	private int lossCount;

	private Image highlightImage;

	private String helpText;

	public String[] labels2;

	private int initialSeed;

	/**
	 * Checks a move of piece i from column f, row fromRow to column t, row toRow on a 16-wide
	 * board where a square is (row << 4) + column and 32 marks an empty square; returns true only
	 * if every rule below passes.
	 */
	private boolean isValidMove(int i, int f, int fromRow, int t, int toRow) {
		boolean flag = false;
		boolean flag2 = false;
		// Targets outside the playable area are refused first, so later table lookups only see
		// board squares.
		if (Board.inBoard[(toRow << 4) + t] != 1) {
			return (false);
		}
		switch ((int)Board.pieceType[i]) {
			case 7: {
				if (Board.inPalace[(toRow << 4) + t] != 1) {
					flag = true;
				}
				break;
			}

			case 0: {
				if (Board.inPalace[(toRow << 4) + t] != 1) {
					flag = true;
				}
				break;
			}

			case 8: {
				if (Board.inPalace[(toRow << 4) + t] != 1) {
					flag = true;
				}
				break;
			}

			case 1: {
				if (Board.inPalace[(toRow << 4) + t] != 1) {
					flag = true;
				}
				break;
			}

			case 9: {
				// Bit 0x80 of the square index is set only from row 8 on, so this splits the board
				// in two halves; type 9 may not leave the half with the bit clear, and type 2
				// below may not leave the other half.
				if ((((toRow << 4) + t & 0x80) != 0)) {
					flag = true;
				}
				break;
			}

			case 6: {
				// Type 6 may go anywhere at rows 0..7, and on rows 8..9 only in even columns; rows
				// above 9 are refused.
				if (toRow <= 9) {
					if (toRow > 7 && (t % 2) == 0) {
						flag = true;
					}
				} else {
					flag = true;
				}
				break;
			}

			case 13: {
				// Type 13 mirrors type 6: free from row 8 on, even columns only on rows 6..7,
				// refused below row 6.
				if (toRow >= 6) {
					if (toRow < 8 && (t % 2) == 0) {
						flag = true;
					}
				} else {
					flag = true;
				}
				break;
			}

			case 2: {
				if ((((toRow << 4) + t & 0x80) == 0)) {
					flag = true;
				}
				break;
			}
		}
		if (flag) {
			return (false);
		}
		flag = false;

		
		if (Board.pieceType[i] == 0) {
			if (Math.abs(fromRow - toRow) + Math.abs(t - f) > 1) {
				return false;
			}

			// Scans up the target column from just above the target; if the first piece met is
			// type 7, the two types would face each other on an open column and the move is
			// refused.
			for (int j = toRow - 1; j > 2; --j) {
				if (board.squares[(j << 4) + t] != 32) {
					if (Board.pieceType[board.squares[(j << 4) + t]] == 7) {
						flag = true;
					}
					break;
				}
			}
			if (flag) {
				return false;
			}
		} else if (Board.pieceType[i] == 7) {
			if (Math.abs(fromRow - toRow) + Math.abs(t - f) > 1) {
				return false;
			}
			// Same facing test for type 7, scanning down the column toward row 12.
			for (int j = toRow + 1; j < 13; j++) {
				if (board.squares[(j << 4) + t] != 32) {
					if (Board.pieceType[board.squares[(j << 4) + t]] == 0) {
						flag = true;
					}
					break;
				}
			}
			if (flag) {
				return false;
			}
		}
		int k_1 = 0;
		int k_2 = 0;
		// a piece alone between the two kings on their column must stay on that column
		if ((board.piecePositions[i] & 0x0F) == (board.piecePositions[0] & 0x0F) && (board.piecePositions[i] & 0x0F) == (board.piecePositions[16] & 0x0F)) {
			k_1 = board.piecePositions[0] >> 4;
			k_2 = board.piecePositions[16] >> 4;
			// Walks the column from just past row k_2 up to row k_1; flag2 is set when a type 0
			// piece is reached with nothing but piece i in between.
			for (int j = k_2 + 1; j <= k_1; j++) {
				if (board.squares[(j << 4) + f] != 32) {
					if (Board.pieceType[board.squares[(j << 4) + f]] == 0) {
						flag2 = true;
					} else if (board.squares[(j << 4) + f] != i) {
						break;
					}
				}
			}

			if (flag2) {
				// While pinned this way the piece may only slide along the same column and must
				// stay between rows k_2 and k_1.
				if (f != t) {
					return false;
				} else {
					if (toRow > k_1 || toRow < k_2) {
						return false;
					}
				}
			}
		}

		// A piece may not land on a square held by its own side.
		if (Board.pieceSide[i] == 0) {
			if (board.squares[(toRow << 4) + t] != 32) {
				if (Board.pieceSide[board.squares[(toRow << 4) + t]] == 0) {
					return false;
				}
			}
		} else if (Board.pieceSide[i] == 1) {
			if (board.squares[(toRow << 4) + t] != 32) {
				if (Board.pieceSide[board.squares[(toRow << 4) + t]] == 1) {
					return false;
				}
			}
		}
		switch (Board.pieceType[i]) {
			case 6:{
				// Type 6 never moves to a higher row and takes one step at most; type 13 below is
				// the same with the direction flipped.
				if(toRow > fromRow){
					return false;
				}
				if(fromRow-toRow+Math.abs(t-f)>1){
					return false;
				}
				break;
			}
			case 13:{
				if(toRow < fromRow){
					return false;
				}
				if(toRow-fromRow+Math.abs(t-f)>1){
					return false;
				}
				break;
			}
			
			case 2:{
				if (Math.abs(f - t) != 2 || Math.abs(fromRow - toRow) != 2) {
					return (false);
				}
				// (fromRow + toRow) << 3 equals the midpoint row << 4, because the two rows differ
				// by exactly 2; for example rows 3 and 5 give 8 << 3 = 64 = 4 << 4. The midpoint
				// square must be empty.
				if (board.squares[((f + t) / 2) + (((fromRow + toRow) << 3))] != 32) {
					return (false);
				}
				break;
			}
			case 9:{
				if (Math.abs(f - t) != 2 || Math.abs(fromRow - toRow) != 2) {
					return (false);
				}
				if (board.squares[((f + t) / 2) + (((fromRow + toRow) << 3))] != 32) {
					return (false);
				}
				break;
			}
			case 0:{
				if (Math.abs(fromRow - toRow) + Math.abs(t - f) > 1) {
					return (false);
				}
				break;
			}
			case 7:{
				if (Math.abs(fromRow - toRow) + Math.abs(t - f) > 1) {
					return (false);
				}
				break;
			}
			case 1:{
				if (Math.abs(fromRow - toRow) != 1
					|| Math.abs(t - f) != 1) {
					return (false);
				}
				break;
			}
			case 8: {
				if (Math.abs(fromRow - toRow) != 1
					|| Math.abs(t - f) != 1) {
					return (false);
				}
				break;
			}
			case 4:case 11: {
				// A straight line is required, and every square strictly between the ends must be
				// empty.
				if (fromRow != toRow && f != t) {
					return (false);
				}
				if (fromRow == toRow) {
					if (f < t) {
						for (int j = f + 1; j < t; j++) {
							if (board.squares[j + (fromRow << 4)] != 32) {
								return (false);
							}
						}
					} else {
						for (int j = t + 1; j < f; j++) {
							if (board.squares[j + (fromRow << 4)] != 32) {
								return (false);
							}
						}
					}
				} else if (fromRow < toRow) {
					for (int j = fromRow + 1; j < toRow; j++) {
						if (board.squares[f + (j << 4)] != 32) {
							return (false);
						}
					}
				} else {
					for (int j = toRow + 1; j < fromRow; j++) {
						if (board.squares[f + (j << 4)] != 32) {
							return (false);
						}
					}
				}
				break;
			}
			case 5:case 12:{
				if (fromRow != toRow && f != t) {
					return (false);
				}
				// a plain move needs a clear path, a capture needs exactly one piece in between
				if (board.squares[t + (toRow << 4)] == 32) {
					if (fromRow == toRow) {
						if (f < t) {
							for (int j = f + 1; j < t; j++) {
								if (board.squares[j + (fromRow << 4)] != 32) {
									return (false);
								}
							}
						} else {
							for (int j = t + 1; j < f; j++) {
								if (board.squares[j + (fromRow << 4)] != 32) {
									return (false);
								}
							}
						}
					} else if (fromRow < toRow) {
						for (int j = fromRow + 1; j < toRow; j++) {
							if (board.squares[f + (j << 4)] != 32) {
								return (false);
							}
						}
					} else {
						for (int j = toRow + 1; j < fromRow; j++) {
							if (board.squares[f + (j << 4)] != 32) {
								return (false);
							}
						}
					}
				} else {
					int k_4 = 0;
					if (fromRow == toRow) {
						if (f < t) {
							for (int j = f + 1; j < t; j++) {
								if (board.squares[j + (fromRow << 4)] != 32) {
									k_4++;
								}
							}
							if (k_4 != 1) {
								return (false);
							}
						} else {
							for (int j = t + 1; j < f; j++) {
								if (board.squares[j + (fromRow << 4)] != 32) {
									k_4++;
								}
							}
							if (k_4 != 1) {
								return (false);
							}
						}
					} else if (fromRow < toRow) {
						for (int j = fromRow + 1; j < toRow; j++) {
							if (board.squares[f + (j << 4)] != 32) {
								k_4++;
							}
						}
						if (k_4 != 1) {
							return (false);
						}
					} else {
						for (int j = toRow + 1; j < fromRow; j++) {
							if (board.squares[f + (j << 4)] != 32) {
								k_4++;
							}
						}
						if (k_4 != 1) {
							return (false);
						}
					}

				}
				break;
			}
			case 3:case 10: {
				if (!((Math.abs(t - f) == 1 && Math.abs(toRow - fromRow) == 2)
					|| (Math.abs(t - f) == 2 && Math.abs(toRow - fromRow) == 1))) {
					return (false);
				}
				// temp1 and temp2 hold the column and row of the square next to the start along
				// the long leg of the L; a piece there blocks the move.
				int temp1 = 0;
				int temp2 = 0;
				if (t - f == 2) {
					temp1 = f + 1;
					temp2 = fromRow;
				} else if (f - t == 2) {
					temp1 = f - 1;
					temp2 = fromRow;
				} else if (toRow - fromRow == 2) {
					temp1 = f;
					temp2 = fromRow + 1;
				} else if (fromRow - toRow == 2) {
					temp1 = f;
					temp2 = fromRow - 1;
				}
				if (board.squares[temp1 + (temp2 << 4)] != 32) {
					return (false);
				}
				break;
			}
		
		}

		return (true);
	}

    public final void setState(int i) {
        pieceCount = returnState;
        lastPieceIndex = i;
    }

	/**
	 * Returns the next index after the given one and wraps to 0 at count; r is not used.
	 */
	static private int nextIndex(int dragPiece, int count, boolean r) {
		++dragPiece;
		if (dragPiece >= count) {
			dragPiece = 0;
		}
		return (dragPiece);
	}

	/**
	 * Draws a 22x22 window of img taken from offset (newClipX, newClipY) at x, y, then resets the
	 * clip to the full 240x320 screen.
	 */
	private static void drawHighlight(Graphics g, Image img, int x, int y, int newClipX, int newClipY, int clipWidth, int width) {
		g.setClip(x, y, 22, 22);
		g.drawImage(img, x - newClipX, y - newClipY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Gives a value in [x, y] inclusive. Math.abs(Integer.MIN_VALUE) stays negative, so on that
	 * one draw the result can fall below x.
	 */
	static public int randomInt(int x, int y) {
		return (Math.abs(random.nextInt()) % (y - x + 1) + x);
	}

	private void init(int boardX, int boardY, int animFrame, int animStart_, int row) {
		blackScore = boardX;
		fromRow = boardY;
		animFrame2 = animFrame;
		animStart = animStart_;
		boardOffsetX = blackScore;
		boardOffsetY = fromRow;
		setState(10);
		cursorRow = row;
	}

	/**
	 * Applies a move to the board state; returns true only when the captured piece is the opposing
	 * king, and in that case returns before the captured slot, the click state and the turn change
	 * are updated.
	 */
	private boolean movePiece(int i, int from, int to) {
		flashSquare = i;
		// Keeps at most 16 moves; each takes two slots, and 34 is subtracted from both squares
		// before they are stored.
		if (AudioController.recordCount < 16) {
			ai.records[(AudioController.recordCount << 1)] = from - 34;
			ai.records[(AudioController.recordCount << 1) + 1] = to - 34;
			AudioController.recordCount++;
		}
		byte piece = Board.pieceKind[i];
		int pieceCaptured = board.squares[to];
		// The row and column bits for the target are set with OR because the square may already be
		// occupied by a capture; the source bits are cleared with XOR, which needs them to be set
		// beforehand.
		board.rowBits[to >> 4] |= board.rowMask[to];
		board.columnBits[to & 0x0F] |= board.columnMask[to];
		board.rowBits[from >> 4] ^= board.rowMask[from];
		board.columnBits[from & 0x0F] ^= board.columnMask[from];

		// Indices below 16 belong to the side whose material is redMaterial; the moving piece's
		// positional value is moved from the source square to the target square.
		if (i < 16) {
			board.redMaterial -= Board.redPositionValues[piece][from];
			board.redMaterial += Board.redPositionValues[piece][to];
		} else {
			board.blackMaterial -= Board.blackPositionValues[piece][from];
			board.blackMaterial += Board.blackPositionValues[piece][to];
		}
		// A capture removes the captured piece's value from the opposite side's material at the
		// target square.
		if (pieceCaptured != 32) {
			byte temp = Board.pieceKind[pieceCaptured];
			if (i < 16) {
				board.blackMaterial -= Board.blackPositionValues[temp][to];
			} else {
				board.redMaterial -= Board.redPositionValues[temp][to];
			}
		}
		board.piecePositions[i] = to;
		board.squares[to] = i;
		board.squares[from] = 32;
		// This also runs for empty targets, so pieceSide must have an entry at index 32.
		if (Board.pieceSide[pieceCaptured] == ((board.sideToMove + 1) % 2)) {
			if (pieceCaptured == Board.kingPieces[(board.sideToMove + 1) % 2]) {
				return true;
			}
			board.piecePositions[pieceCaptured] = 0;
		}
		hitCount = 0;
		hitX = 0;
		dragPiece = 32;
		// A capture made while sideToMove is 0 starts a 6-step delay in state 48 and leaves the
		// turn unchanged; any other move flips the turn here.
		if (pieceCaptured != 32 && board.sideToMove == 0) {
			animationDelay = 6;
			setState(48);
		} else {
			blinkPhase = !blinkPhase;
			hasSelection = false;
			if (board.sideToMove == 0) {
				dragX = 0;
				dragDeltaX = 0;
			}
			board.sideToMove = (board.sideToMove + 1) % 2;
		}
		return (false);
	}

	private void drawPieceIcon(Graphics g, int x, int y, int type) {
		// Piece icons are not drawn while the screen is in states 52, 20, 11 or 23.
		if (returnState != 52 && returnState != 20 && returnState != 11 && returnState != 23) {
			int k = x;
			int k_1 = y;
			board2.select(type + 90);
			switch (type) {
				case 0:
					k++;
					k_1 += 4;
					break;
				case 1:
					k += 2;
					k_1 += 5;
					break;
				case 4:
					k -= 2;
					k_1 += 4;
					break;
				case 2:
					k += 3;
					break;
				case 3:
					k += 3;
					k_1 += 4;
					break;
				case 5:
					k -= 3;
					k_1 += 5;
					break;
				case 7:
					k -= 2;
					k_1 += 4;
					break;
				case 6:
					k -= 2;
					break;
			}
			k += 4;
			k_1 += 4;
			// 20 is TOP | LEFT; the per-type shifts line up icons of different sizes.
			g.drawImage(board2.image, k, k_1 - 30, 20);
		}
	}

	private void paintMenu(Graphics g) {
		if (animState > 7) {
			// The menu ignores keys until animState passes 7, so the slide-in finishes before any
			// input is read.
			switch (GameCore.keyCode) {
				case -7:
					setState(16 );
					initialSeed = GameCore.screenWidth;
					menuCursorImage = null;
					boardImage = null;
					highlightImage = null;
					System.gc();
					return;
				case -3:
				case -1:
				case 50:
				case 52: {
					// Before initialization the menu has 5 entries, and after it 4, so both the
					// index wrap and the order of the items differ.
					if (!initialized) {
						menuIndex2 = wrapDecrement(menuIndex2, 5, true);
					} else {
						menuIndex2 = wrapDecrement(menuIndex2, 4, true);
					}
					break;
				}
				case -4:
				case -2:
				case 54:
				case 56: {
					if (!initialized) {
						menuIndex2 = nextIndex(menuIndex2, 5, true);
					} else {
						menuIndex2 = nextIndex(menuIndex2, 4, true);
					}
					break;
				}
				case 53:
				case -5:
				case -6: {
					initialSeed = GameCore.screenWidth;
					if (!initialized) {
						switch (menuIndex2) {
							case 1: {
								confirmMode = 2;
								setState(23);
								break;
							}
							case 3: {
								confirmMode = 0;
								setState(23);
								break;
							}
							case 0: {
								if (GameCore.recordStatus[historyCount] == 2) {
									lossCount = returnState;
									setState(208);
								} else {
									messageIndex = 5;
									lossCount = returnState;
									setState(200);
								}
								break;
							}
							case 2: {
								setState(11);
								break;
							}
							case 4: {
								if (bgSprite == null) {
									try {
										bgSprite = new ImageBank('b', 11, 1);
                                        bgSprite.load();
                                    } catch (Exception e) {
										e.printStackTrace();
									}

								}
								helpText = "<游戏中操作>&方向键，2468键：&移动棋子 5键：选中棋子&,左软键调出菜单&";
								setState(4);
								break;
							}

						}
					} else {
						switch (menuIndex2) {
							case 2: {
								arrowImage = null;
								confirmMode = 0;
								setState(23);
								break;
							}
							case 0: {
								// Choosing this entry sets the unlocked flag and saves it once,
								// before the picture screen is shown.
								if (!GameCore.unlocked) {
									GameCore.unlocked = true;
									GameCore.saveUnlock(true);
								}
								arrowImage = null;
								loadGirlPictures();
								setState(211);
								break;
							}
							case 1: {
								setState(11);
								break;
							}
							case 3: {
								if (bgSprite == null) {
									try {
										bgSprite = new ImageBank('b', 11, 1);
                                        bgSprite.load();
                                    } catch (Exception e) {
										e.printStackTrace();
									}

								}
								helpText = "<游戏中操作>&方向键，2468键：&移动棋子 5键：选中棋子&,左软键调出菜单&";
								setState(4);
							}
						}
					}
					break;
				}
			}
		} else {
			animState++;
		}
		if (boardImage == null) {
			try {
				boardImage = Image.createImage("/res/menu_in_gamerun.png");
			} catch (Exception e_1) {
				e_1.printStackTrace();
			}
		}
		if (menuCursorImage == null) {
			try {
				menuCursorImage = Image.createImage("/res/menuimg_xin.png");
			} catch (Exception e_1) {
				e_1.printStackTrace();
			}
		}
		// initialSeed begins at the screen width and falls by 10 each frame until it reaches 0,
		// which slides the menu in from the right.
		if (initialSeed > 0) {
			initialSeed -= 10;
		} else {
			initialSeed = 0;
		}
		boardImage = applyAlpha(boardImage, 192);
		int k_4 = 0;
		int k_5 = 0;
		int k_6 = 0;
		g.drawImage(boardImage, initialSeed, frameTick, Graphics.LEFT | Graphics.VCENTER);
		if (!initialized) {
			for (int k = 0; k < 5; ++k) {
				int k_2 = 0;
				String value = "";
				switch (k) {
					case 0:
						value = "棋谱";
						break;
					case 1:
						value = "认输";
						break;
					case 2:
						value = "声音";
						break;
					case 3:
						value = "退出";
						break;
					case 4:
						value = "帮助";
						break;
				}
				if (k == menuIndex2) {
					if (blinkTick % 10 > 4) {
						k_2 = 3;
					}
					g.setColor(0xFF);
					for (int k_3 = 0; k_3 < value.length(); k_3++) {
						g.drawString(value.substring(k_3, k_3 + 1),
							initialSeed + 64 + k * 30, 12 + k_3 * GameCore.font.getHeight() + (GameCore.screenHeight - boardImage.getHeight() >> 1),
							Graphics.LEFT | Graphics.TOP);
					}
					if (boardImage != null) {
						k_5 = boardImage.getHeight();
						k_6 = initialSeed + 64 + k * 30 - 1;
						k_4 = GameCore.screenHeight - boardImage.getHeight() >> 1;
					}
					// The selected item gets a 22-pixel-wide bar in 0xBE0482, drawn after its
					// text.
					drawPanel(g, k_6, k_4, 22, k_5, 0xBE0482);
					g.drawImage(menuCursorImage, initialSeed + 64 + k * 30 + 9,
						k_2 + (GameCore.screenHeight - boardImage.getHeight() >> 1) + 4, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.setColor(0x00);
					for (int k_3 = 0; k_3 < value.length(); ++k_3) {
						g.drawString(value.substring(k_3, k_3 + 1),
							initialSeed + 64 + k * 30, 12 + k_3 * GameCore.font.getHeight() + (GameCore.screenHeight - boardImage.getHeight() >> 1),
							Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		} else {
			for (int k = 0; k < 4; ++k) {
				int k_2 = 0;
				String value = "";
				switch (k) {
					case 0:
						value = "认输";
						break;
					case 1:
						value = "声音";
						break;
					case 2:
						value = "退出";
						break;
					case 3:
						value = "帮助";
						break;
				}
				if (k == menuIndex2) {
					if (blinkTick % 10 > 4) {
						k_2 = 3;
					}
					g.setColor(0xFF);
					for (int k_3 = 0; k_3 < value.length(); k_3++) {
						g.drawString(value.substring(k_3, k_3 + 1),
							initialSeed + 64 + k * 30, 12 + k_3 * GameCore.font.getHeight() + (GameCore.screenHeight - boardImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
					}
					if (boardImage != null) {
						k_5 = boardImage.getHeight();
						k_6 = initialSeed + 64 + k * 30 - 1;
						k_4 = GameCore.screenHeight - boardImage.getHeight() >> 1;
					}
					drawPanel(g, k_6, k_4, 22, k_5, 0xBE0482);
					g.drawImage(menuCursorImage, initialSeed + 64 + k * 30 + 9,
						k_2 + (GameCore.screenHeight - boardImage.getHeight() >> 1) + 4, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.setColor(0);
					for (int k_3 = 0; k_3 < value.length(); ++k_3) {
						g.drawString(value.substring(k_3, k_3 + 1),
							initialSeed + 64 + k * 30, 12 + k_3 * GameCore.font.getHeight() + (GameCore.screenHeight - boardImage.getHeight() >> 1),
							Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		g.setColor(0x0);
		// The two soft-key labels sit at the bottom edge of the centered menu image, at
		// (screenHeight + imageHeight) / 2.
		g.drawString("确定", initialSeed + 8, GameCore.screenHeight + boardImage.getHeight() >> 1,
			Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", initialSeed + GameCore.screenWidth - 8, GameCore.screenHeight + boardImage.getHeight() >> 1,
			Graphics.BOTTOM | Graphics.RIGHT);
	}

}
