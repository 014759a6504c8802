import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

			public final class ChessCanvas {

				private int[] boardCells;
				private int[] cellFlags;
				private static int count;
				private static String statusText;
				private int[] boardColumns;
				private int[] boardRows;
				private int[] boardSizes;
				private static int pendingCount;
				private static int tickCount;
				private static int scrollOffset;
				private ImageBank logoImg;
				private int scrollSpeed;
				private int faceRow;
				private int faceCol;
				private static int difficulty;
				private static int selectIndex;
				public static int frameCount;
				private int captureCount;
				private int cursorRow;
				boolean initialized;
				private Board board;
				private boolean busy;
				private static boolean blinkPhase;
				private int currentState;
				private ImageBank bgSprite;
				private int cursorCol;
				private int cursorRow2;
				private int hitCount;
				private int hitX;
				private int dragPiece;
				private int dragX;
				private int dragY;
				private int dragDeltaX;
				private int dragDeltaY;
				private int[][] buttonRects;
				private int redRemaining;
				private int blackRemaining;
				private int redCaptured;
				private int blackCaptured;
				private int boxWidth;
				private int boxHeight;
				private boolean hasSelection;
				private int lastScore;
				private int[][] boardState;
				private int historyCount;
				private String[] levelNames;
				private int selectedLevel;
				private int wipeStep;
				private static int animState;
				private int messageIndex;
				private static int returnState;
				private String[] dialogLines;
				private static int blinkTick;
				private boolean inputEnabled;
				public boolean paused;
				private static boolean compact = false;
				private int mode;
				public AudioController ai;
				private byte[] levelInfo;
				private byte[] keyBuffer;
				ImageBank cursorState;
				private int bookState;
				private int lossCount;
				private int currentRecord;
				private String[] opponentNames;
				private int[] nameRects;
				private int recordIndex;
				private int qipuBookIndex;
				private String[][] labels;
				private String[][] aboutText;
				public String[] optionNames;
				private int[][] buttonRects2;

				private void drawParagraph(Graphics graphics, String text, int y) {
					String rest = text;
					graphics.setColor(0);
					Font font = Font.getFont(0, 0, 8);
					graphics.setFont(font);
					graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
					int line = -1;
					// Only text followed by "&" is drawn, so anything after the last "&" is
					// dropped. Lines are placed 24 pixels apart starting at y.
					for (; rest.indexOf("&") != -1;) {
						line++;
						String part = rest.substring(0,
								rest.indexOf("&"));
						rest = rest
								.substring(rest.indexOf("&") + 1);
						drawOutlinedText2(graphics, part, GameCore.screenWidth >> 1,
								y + line * 24, 17, 10079487, 0);
					}
				}

				private static int drawWrappedText(String text,
				                                   Graphics graphics,
				                                   int font, Font fintTmp,
				                                   int y) {
					Font fin = Font.getFont(0, 0, 8);
					int height = fin.getHeight();
					String string = text;
					int len = string.length();
					// This is the number of wide (CJK) characters that fit in the width. If the
					// font parameter is narrower than one character, Wmax is 0 and the division
					// below throws.
					int Wmax = (font / fin.charWidth('\u6c49'));
					int seg_num = (int) (len / Wmax);
					graphics.setFont(fin);
					int line;
					for (line = 0; line < seg_num; line++) {
						graphics.drawSubstring(string, line * Wmax, Wmax, 0,
								20 + line * height + 10, 20);
					}
					graphics.drawSubstring(string, Wmax * seg_num, len
							- Wmax * seg_num, 0, line * height + 20 + 10, 20);
					return line * height;
				}

				private static void drawTalkLine(Graphics graphics, Vector vector,
				                                 int i, int[] is) {
					String string;
					if (i < vector.size()) {
						string = (String) vector.elementAt(i);
					} else {
						System.out.println("drawTalkStr() error");
						string = null;
					}
					graphics.setColor(16777215);
					drawTalkText(graphics, string, is, 16777215, null);
				}

				private static void drawColoredText(Graphics graphics, String text, int x, int y,
				                                    int anchor, int textColor, int shadowColor) {
					int previousColor = graphics.getColor();
					// The shadow colour is replaced at once and never used for drawing; only
					// textColor reaches the screen.
					graphics.setColor(shadowColor);
					graphics.setColor(textColor);
					graphics.drawString(text, x, y + 8 + 12, 0);
					graphics.setColor(previousColor);
				}

				public final void resetGame() {
					lastScore = 0;
					board.moveList[0] = 1;
					if (!compact) {
						board.setup();
					}
					cursorRow = -1;
					faceRow = -1;
					faceCol = -1;
					dragX = 0;
					dragY = 0;
					dragDeltaX = 0;
					dragDeltaY = 0;
					redRemaining = 0;
					blackRemaining = 0;
					redCaptured = 0;
					blackCaptured = 0;
					boxWidth = 32;
					boxHeight = 32;
					captureCount = 0;
					cursorCol = 10;
					cursorRow2 = 10;
					hasSelection = false;
					hitCount = 0;
					hitX = 0;
					dragPiece = 32;
					board.resetPosition();
					AudioController.soundState = 0;

					board.side = 0;
					blinkPhase = false;
					if (ai.data[0] > 0) {
						final AudioController controller = ai;
						// This rewrites 2258 * 32 bytes in place, so ai.data must be at least
						// 72256 bytes long.
						for (int block = 0; block < 2258; block++) {
							for (int index = 0; index < 32; index++) {
								// 每个字节的高四位换成 11 - 高位，低四位换成 10 - 低位
								int value = (256 + controller.data[(block << 5) + index]) & 0xff;
								// Each byte holds a column in the high nibble and a row in the low
								// nibble; 11 - high and 10 - low mirror both. For example, 0x53
								// (column 5, row 3) becomes 0x67 (column 6, row 7). Applying it
								// twice restores the original byte.
								int mirrored = ((11 - (value >> 4)) << 4) + (10 - (value & 0xf));
								controller.data[(block << 5) + index] = (byte) mirrored;
							}
						}
					}
					initColumns();
					setState(51);
				}

				private void handleKey(int i) {
					if (!ActivationScreen.registered && 2 == ActivationScreen.businessFlag && GameCore.playCount >= 3) {
						GameCore.activationRequired = true;
						return;
					}
					if (board.side == 1) {
						inputEnabled = false;
						return;
					}
					inputEnabled = true;
					switch (i) {
						case -6:
							setState(20);
							break;
						case -5:
						case 53: // 确定
							// Confirming on the square already selected cancels the selection and
							// clears the highlighted targets.
							if (hasSelection
									&& cursorCol == hitCount
									&& cursorRow2 == hitX) {
								hitCount = 0;
								hitX = 0;
								dragPiece = 32;
								hasSelection = false;
								clearGrid(0, boardState);
								return;
							}
							// Squares are indexed as col + (row << 4). For example, column 5 on
							// row 7 is 5 + 112 = 117.
							if (Board.pieceSide[board.squares[cursorCol
									+ (cursorRow2 << 4)]] != board.side && !hasSelection) {
								break;
							}
							if (!hasSelection) {
								dragPiece =
										board.squares[cursorCol
												+ (cursorRow2 << 4)];
								hitCount = cursorCol;
								hitX = cursorRow2;
								hasSelection = true;
								computeValidMoves(boardState,
										dragPiece,
										hitCount, hitX);
								return;
							}
							// Confirming the selected square again after a selection does nothing.
							// The cancel case above has already dealt with it, so this path is
							// reached only when that check did not return.
							if (hitCount == cursorCol
									&& hitX == cursorRow2) {
								return;
							}
							// Selecting another own piece moves the selection to it. The old
							// targets must be cleared before the new ones are computed, or both
							// sets would stay marked.
							if (Board.pieceSide[board.squares[cursorCol
									+ (cursorRow2 << 4)]]
									== board.side) {
								clearGrid(0,
										boardState);
								dragPiece =
										board.squares[cursorCol
												+ (cursorRow2 << 4)];
								hitCount = cursorCol;
								hitX = cursorRow2;
								hasSelection =
										true;
								computeValidMoves(boardState,
										dragPiece,
										hitCount,
										hitX);
								return;
							}
							if (isValidMove(
									dragPiece, hitCount,
									hitX, cursorCol,
									cursorRow2)) {
								clearGrid(0,
										boardState);
								// The from and to squares are copied into these fields before
								// makeMove. The piece on the target square is saved in boxWidth
								// first, because makeMove changes board.squares.
								redRemaining =
										hitCount;
								blackRemaining =
										hitX;
								redCaptured =
										cursorCol;
								blackCaptured =
										cursorRow2;
								boxWidth =
										board.squares[redCaptured
												+ (blackCaptured << 4)];
								board.makeMove(
										dragPiece,
										redRemaining
												+ (blackRemaining << 4),
										boxWidth,
										redCaptured
												+ (blackCaptured << 4));
								// A true result from movePiece ends the game (state 38) before any
								// mate or repetition check runs.
								if (movePiece(
										dragPiece,
										hitCount
												+ (hitX << 4),
										cursorCol
												+ (cursorRow2 << 4))) {
									setState(38);
									return;
								}
								// True means the side to move now has no reply.
								if (isMoveLegal()) {
									if (currentState != 48) {
										// After a non-mating move, a third identical move in a row
										// counts as a repeated check and also ends the game.
										if (isRepeatedCheck()) {
											System.out.println("长将");
											setState(38);
											return;
										}
										setState(52);
										return;
									}
									break;
								}
								if (currentState != 48) {
									// Turns the target column and row into pixels at 26 per cell,
									// counted from the first playable cell at index 3.
									init((cursorCol - 3) * 26, (cursorRow2 - 3) * 26, 30, 12, 1);
									return;
								}
								break;
							}
							return;
						case -4:
						case 54: // 右
							animState = 0;
							if (cursorCol < 11) {
								animState = 0;
								if (!hasSelection) {
									// With nothing selected, the cursor skips empty squares and
									// jumps to the next square to the right holding a piece value
									// from 0 to 15. If there is none, the cursor stays put.
									for (int col = cursorCol + 1; col < 12; col++) {
										int step = col - cursorCol;
										if (board.squares[cursorCol
												+ step + (cursorRow2 << 4)] >= 0
												&& board.squares[cursorCol
												+ step + (cursorRow2 << 4)] <= 15) {
											cursorCol += step;
											return;
										}
									}
									return;
								}
								// With a piece selected, the cursor moves one cell so it can stop
								// on empty target squares.
								cursorCol++;
								return;
							}
							break;
						case -3:
						case 52: // 左
							if (cursorCol > 3) {
								animState = 0;
								if (!hasSelection) {
									for (int col = cursorCol - 1; col >= 3; col--) {
										int step = cursorCol - col;
										if (board.squares[cursorCol - step + (cursorRow2 << 4)] >= 0
												&& board.squares[cursorCol
												- step + (cursorRow2 << 4)] <= 15) {
											cursorCol -= step;
											return;
										}
									}
									return;
								}
								cursorCol--;
								return;
							}
							break;
						case -2:
						case 56: // 下
							if (cursorRow2 < 12) {
								animState = 0;
								if (!hasSelection) {
									boolean bool = false;
									int row = cursorRow2 + 1;
									// 逐行向下，从当前列向两侧交替寻找可选的棋子
									rowLoop:
									while (true) {
										if (row >= 13) {
											return;
										}
										int offset = 0;
										// At offset 0 the first test alone can accept the current
										// column. The while condition then accepts any other
										// in-range offset that holds a piece.
										do {
											if (cursorCol + offset == cursorCol
													&& board.squares[cursorCol + offset
													+ (row << 4)] >= 0
													&& board.squares[cursorCol + offset
													+ (row << 4)] <= 15) {
												cursorRow2 = row;
												cursorCol += offset;
												return;
											}
											if (bool) {
												offset = Math.abs(offset);
												offset++;
												bool = false;
											} else {
												offset = -offset;
												bool = true;
											}
											// Once both sides of the row lie outside columns 3 to
											// 11, that row has been searched in full and the
											// search moves on to the next row.
											if (offset > 0 && cursorCol - offset < 3
													&& cursorCol + offset > 11) {
												row++;
												continue rowLoop;
											}
										} while (cursorCol + offset < 3
												|| cursorCol + offset > 11
												|| board.squares[cursorCol + offset
												+ (row << 4)] < 0
												|| board.squares[cursorCol + offset
												+ (row << 4)] > 15);
										cursorRow2 = row;
										cursorCol += offset;
										return;
									}
								}
								cursorRow2++;
								return;
							}
							break;
						case -1:
						case 50: // 上
							if (cursorRow2 > 3) {
								animState = 0;
								if (!hasSelection) {
									boolean bool = false;
									int row = cursorRow2 - 1;
									// 逐行向上，从当前列向两侧交替寻找可选的棋子
									rowLoop:
									while (true) {
										if (row < 3) {
											return;
										}
										int offset = 0;
										do {
											if (cursorCol + offset == cursorCol
													&& board.squares[cursorCol + offset
													+ (row << 4)] >= 0
													&& board.squares[cursorCol + offset
													+ (row << 4)] <= 15) {
												cursorRow2 = row;
												cursorCol += offset;
												return;
											}
											if (bool) {
												offset = Math.abs(offset);
												offset++;
												bool = false;
											} else {
												offset = -offset;
												bool = true;
											}
											if (offset > 0 && cursorCol - offset < 3
													&& cursorCol + offset > 11) {
												row--;
												continue rowLoop;
											}
										} while (cursorCol + offset < 3
												|| cursorCol + offset > 11
												|| board.squares[cursorCol + offset
												+ (row << 4)] < 0
												|| board.squares[cursorCol + offset
												+ (row << 4)] > 15);
										cursorRow2 = row;
										cursorCol += offset;
										return;
									}
								}
								cursorRow2--;
								return;
							}
							break;
						case 57:
							return;
						default:
							return;
					}
				}

				private void drawRecordScreen(Graphics graphics) {
					switch (moveCursor(keyBuffer)) {
						case -7:
							setState(1);
							return;
						case -5:
							wipeStep = 0;
							selectedLevel = getPageIndex(keyBuffer);
							// A level is open if it lies below unlockCount * levelsPerUnlock or
							// its state is positive. Otherwise state 200 shows message 3, and the
							// current return state is kept in lossCount.
							if (GameCore.unlockCount * GameCore.levelsPerUnlock <= selectedLevel && GameCore.levelStates[selectedLevel] <= 0) {
								historyCount = selectedLevel;
								messageIndex = 3;
								lossCount = returnState;
								setState(200);
								return;
							}
							openLevel(selectedLevel);
							return;
						default:
							graphics.setClip(0, 0, 240, 320);
							graphics.setColor(0xff0ff0);
							graphics.fillRect(0, 0, 240, 320);
							try {
								if (bgSprite == null) {
									bgSprite = new ImageBank('b', 11, 1);

									bgSprite.load();
								}
							} catch (Exception e) {
							}
							bgSprite.setFrame(10);//画背景
							graphics.drawImage(bgSprite.image, 0, 0, 0);

							if (aboutText != null && keyBuffer != null && buttonRects != null) {
								drawScrollableList(graphics, keyBuffer, aboutText,
										buttonRects,
										null, -1, -1, -1);
							}
							drawSlotRow(graphics, keyBuffer, buttonRects, GameCore.levelsPerUnlock, GameCore.levelStates);
							this.playSoundEffect();

							drawOutlinedText2(graphics, "返回", GameCore.screenWidth - 8, GameCore.screenHeight - 3, 36 + 4, 0xffff00, 0);
							drawOutlinedText2(graphics, "确定", 8, GameCore.screenHeight - 3, 36, 0xffff00, 0);
							if (wipeStep != -1) {
								drawWipe(graphics);
							}
							return;
					}
				}


				private void computeValidMoves(int[][] moves, int pieceColor, int fromCol, int fromRow) {
					for (int row = 3; row < 13; row++) {
						for (int col = 3; col < 12; col++) {
							if (isValidMove(pieceColor, fromCol, fromRow, col, row)) {
								moves[row][col] = 1;
							} else {
								moves[row][col] = 0;
							}
						}
					}
				}

				private static byte getPageIndex(
						byte[] recordScreenData) {
					// Returns the absolute item index, current page times rows per page plus the
					// position on that page. For example, page 2 with 12 rows and position 3 gives
					// 27. The result is truncated to a byte.
					return (byte) (recordScreenData[1]
							* recordScreenData[3] + recordScreenData[0]);
				}

				private static byte getLastPageSize(
						byte[] recordScreenData) {
					// Only the last page can be shorter than the others.
					if (recordScreenData[1] == recordScreenData[2] - 1) {
						return (byte) recordScreenData[4];
					}
					return (byte) recordScreenData[3];
				}

				private static String getRankName(int rank) {
					String string = "";
					switch (rank) {
						case 0:
							string = "业余人士";
							break;
						case 1:
							string = "三级棋士";
							break;
						case 2:
							string = "二级棋士";
							break;
						case 3:
							string = "一级棋士";
							break;
						case 4:
							string = "大师";
							break;
						case 5:
							string = "特级大师";
							break;
					}
					return string;
				}

				private static int getCellIndex(byte[] recordScreenData) {
					// Returns the total item count, full pages times rows plus the rows on the
					// last page.
					return (recordScreenData[2] - 1) * recordScreenData[3]
							+ recordScreenData[4];
				}


				/**
				 * Adds the sizes of all earlier pages, then the item index. For example, sizes {5,
				 * 7} with page 2 and item 1 give 13.
				 */
				private static int getPrefixIndex(int pageIndex, int itemIndex, int[] pageSizes) {
					int prefix = 0;
					for (int page = 0; page < pageIndex; page++) {
						prefix += pageSizes[page];
					}
					return prefix + itemIndex;
				}


				private int getSelectedIndex() {
					return getPrefixIndex(qipuBookIndex, recordIndex, GameCore.recordPageSizes);
				}

				private int getCellX(int cellIndex) {
					// The low nibble of a piece position is its column and the high nibble is its
					// row.
					int col = board.piecePositions[cellIndex] & 0xf;
					return (col - 3) * 26 + 5;
				}

				private int getCellY(int cellIndex) {
					int row = board.piecePositions[cellIndex] >> 4;
					// Rows past 7 are drawn one pixel higher than the plain 26-pixel step.
					return row > 7 ? (row - 3) * 26 + 63 - 1
							: (row - 3) * 26 + 63;
				}

				private void drawQipuList(Graphics graphics) {
					switch (moveCursor(levelInfo)) {
						// Back from a record page returns to the book list (mode -1). Back from
						// the book list itself leaves the screen.
						case -7:
							if (mode == -1) {
								setState(1);
							} else {
								mode = -1;
								loadQipuPage(mode);
								compact = false;
							}
							break;
						case -5:
							wipeStep = 0;
							if (mode == 1) {

								recordIndex = getPageIndex(levelInfo);

								// Record 0 is always open. Any other record past unlockCount *
								// recordsPerUnlock whose state is 0 or less shows message 4.
								if (GameCore.unlockCount * GameCore.recordsPerUnlock < recordIndex
										&& GameCore.recordStates[getSelectedIndex()] <= 0 && recordIndex != 0) {
									currentRecord = recordIndex;

									messageIndex = 4;
									lossCount = returnState;
									setState(200);
									return;
								} else {
									loadGameRecord(recordIndex);
								}
							} else {
								mode = 1;
								loadQipuPage(mode);
							}
							break;
					}
					graphics.setClip(0, 0, 240, 320);
					graphics.fillRect(0, 0, 240, 320);
					if (currentState != 90) {
						bgSprite.setFrame(10);
						graphics.drawImage(bgSprite.image, 0, 0, 0);
						drawScrollableList(graphics, levelInfo,
								labels, buttonRects2, null, -1,
								-1, -1);
						drawSlotRow(graphics, levelInfo, buttonRects2, GameCore.recordsPerUnlock, GameCore.recordStates);
						this.playSoundEffect();

						drawOutlinedText2(graphics, "返回", GameCore.screenWidth - 8, GameCore.screenHeight - 3, 36 + 4, 0xffff00, 0);
						drawOutlinedText2(graphics, "确定", 8, GameCore.screenHeight - 3, 36, 0xffff00, 0);


						if (mode == -1) {
							drawScrollingText(graphics, opponentNames[getPageIndex(
									levelInfo)], nameRects, blinkTick);
						}
						if (wipeStep != -1) {
							this.drawWipe(graphics);
						}
					}
				}


				private void setTurn(int turn) {
					if (turn == 0) {
						board.side = 0;
					} else {
						board.side = 1;
					}
				}


				private boolean isMoveLegal() {
					// The side is flipped only for the duration of move generation and is flipped
					// back on both paths, so board.side is unchanged afterwards.
					board.side = (board.side + 1) % 2;
					if (!(board.generateMoves(board.moveList, 0))) {
						board.side = (board.side + 1) % 2;
						return true;
					}
					board.side = (board.side + 1) % 2;
					return false;
				}

				private void updateHint(int bool) {

					if (bool == 0) {

						if (boxWidth <= 31 && boxWidth >= 17) {
							faceRow = 2;
							faceCol = 0;
						}
					} else {
						if (boxHeight > 0 && boxHeight <= 15) {
							faceRow = 0;
							faceCol = 2;
						}
					}
				}

				private boolean isRepeatedCheck() {
					// Only moves by side 0 are checked, and only the entries at 1, 5 and 9 plies
					// back are compared. All three must have the same piece, origin and target.
					if (board.side == 1) {
						return false;
					} else if (board.loadHistory(board.historyLength - 1) == true) {
						//判断三次时，每个子走入同样的位置
						int piece = board.historyPiece, from = board.historyFrom, to = board.historyTo;
						if (board.loadHistory(board.historyLength - 5)) {
							if (piece == board.historyPiece) {
								if (from == board.historyFrom) {
									if (to == board.historyTo) {
										if (board.loadHistory(board.historyLength - 9) == true) {
											if (piece == board.historyPiece) {
												if (from == board.historyFrom) {
													if (to == board.historyTo) {
														return true;
													} else {
														return false;
													}
												}
											}
										}
									}
								}
							}
						}
						return false;
					} else {
						return false;
					}
				}

				private void loadLevels() {
					initialized = false;
					paused = false;
					if (!GameCore.dataLoaded) {
						GameCore.loadData();
					}

					try {
						board.openLevelStore("ddd", -1);
						writeHeader(keyBuffer, GameCore.levelCount, 12, (byte) 0, (byte) 2);
						aboutText = new String[GameCore.levelCount][2];
						String[][] splitStrings = Board.readTable("canJuMSG");//第几局的读取

						levelNames = new String[GameCore.levelCount];

						for (int i = 0; i < GameCore.levelCount; i++) {
							aboutText[i][0] = "第" + (i + 1) + "局";

							aboutText[i][1] = splitStrings[i][0];
							levelNames[i] = splitStrings[i][1];
						}
						buttonRects = new int[keyBuffer[3]][5];
						for (int i = 0; i < keyBuffer[3]; i++) {
							buttonRects[i][0] = 0;
							buttonRects[i][1] = 25;
							buttonRects[i][2] = (i + 2) * 20;
							buttonRects[i][3] = GameCore.screenWidth - 100;
							buttonRects[i][4] = 15;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// pageInfo: [0]页内位置 [1]当前页 [2]总页数 [3]每页行数 [4]末页行数 [5]0 [6]maxpage
				private static void writeHeader(byte[] pageInfo, int max, int rows, byte page, byte maxpage) {
					pageInfo[0] =
							pageInfo[1] = 0;
					// Page counts and rows are stored as bytes, so values above 127 wrap to
					// negative numbers.
					byte lp = (byte) (max / rows);
					if ((max % rows) != 0) {
						lp++;
					}
					pageInfo[2] = lp;
					pageInfo[3] = (byte) rows;
					lp = (byte) (max % rows);
					if (max != 0 && (max % rows) == 0) {
						lp = (byte) pageInfo[3];
					}
					pageInfo[4] = lp;
					pageInfo[5] = 0;
					pageInfo[6] = maxpage;
				}

				private void loadQipuPage(int mode) {
					try {
						board.openRecordStore("qipu", -1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mode == -1) {
						bookState = -1;
						String[] arrayOfString = Board.readStrings("qipubin", -1);
						// The book file stores name and opponent strings in pairs, so there is one
						// label for every two strings.
						labels = new String[arrayOfString.length >> 1][2];
						opponentNames = new String[arrayOfString.length >> 1];
						for (int i = 0; i < labels.length; i++) {
							labels[i][0] = "第" + (i + 1) + "局";

							// This bound checks arrayOfString[i], while the reads below use
							// indexes i*2 and i*2+1.
							if (i < arrayOfString.length && arrayOfString[i] != null) {
								labels[i][1] = arrayOfString[i << 1];
								opponentNames[i] = arrayOfString[(i << 1) + 1];
							} else
								labels[i][1] = "还没名字";
						}
					} else {
						if (bookState != 90) {
							qipuBookIndex = getPageIndex(levelInfo);
						}
						String[] arrayOfString = Board.readStrings("qipubin", qipuBookIndex + 1);
						labels = new String[arrayOfString.length][2];
						for (int i = 0; i < labels.length; i++) {
							labels[i][0] = "第" + (i + 1) + "局";
							if (i < arrayOfString.length && arrayOfString[i] != null)
								labels[i][1] = arrayOfString[i];
							else
								labels[i][1] = "还没名字";

						}
					}
					writeHeader(levelInfo, labels.length, 12, (byte) 0, (byte) 2);

					buttonRects2 = new int[levelInfo[3]][5];
					for (int i = 0; i < levelInfo[3]; i++) {
						buttonRects2[i][0] = 0;
						buttonRects2[i][1] = 25;
						buttonRects2[i][2] = (i + 2) * 20;
						buttonRects2[i][3] = GameCore.screenWidth - 100;
						buttonRects2[i][4] = 15;
					}
				}

				/**
				 * busy stays false while the position is refreshed and the AI replies, and is set
				 * to true only once both are done.
				 */
				private void reloadBoard() {
					busy = false;
					board.refreshPosition();
					playAiMove();
					busy = true;
				}
			}
