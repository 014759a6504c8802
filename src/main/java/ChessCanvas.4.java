import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas {
	private int[] columnWidths;

	private int[] boardRows;

	private static int difficulty;

	private static String statusText;

	private int[] boardCells;

	private static int frameTick;

	private static int animStep;

	private int selectedRow;

	private int optionCursor;

	private static int gameMode;

	private static int subMode;

	private static final int baseline;

	public static int activeMode;

	private static int MODE_FOURTH;

	private Board board;

	private int resetCount;

	private ImageBank bgSprite;

	private int dragDeltaX;

	private int dragDeltaY;

	private int[] listBounds;

	private int[] bonusX;

	private int[][] boardState;

	private String[] levelNames;

	private static int charWidthUnit;

	private int blinkCounter;

	private int fadeAlpha;

	private int focusIndex2;

	private static Font smallFont;

	private Font bodyFont;

	private ImageBank effectSprite;

	private Image backdrop;

	private int clickCount;

	private int messageIndex;

	private static int returnState;

	private String[] dialogLines;

	private int[] menuWidths;

	private Image[] girlPics;

	private int imageCount;

	private static int blinkTick;

	private static int[][] barBounds;

	private int menuOffset;

	private static boolean compact = false;

	private int lastChoice;

	private static int chessLevel;

	ImageBank cursorState;

	private int lossCount;

	private Image backgroundImage3;

	private int[][] moveTable;

	private int qipuBookIndex;

	private int currentPage;

	private String[][] aboutText;

	private Image logoImage;

	private int animOffset;

	public String[] labels2;

	private Image buttonImage;

	private String currentText;

	private Image cursorImage;

	private int pageCount;

	private void drawCell(Graphics g, int cellIndex) {
		int x = board.cellFlags[cellIndex] & 15, y = board.cellFlags[cellIndex] >> 4;

		// Blink cycle is 17 frames; the frame outline shows for the last few of them.
		if (blinkCounter > 16) blinkCounter = 0;

		// the dragged cell blinks: its frame is drawn instead of the piece for part of the cycle
		if (x == dragDeltaX && y == dragDeltaY && dragDeltaX >= 3 && blinkCounter++ > 12) {
			g.setColor(0xAA61AA); g.drawRect((dragDeltaX - 3) * 26 + 5 - 2, -30 + ((dragDeltaY - 3) * 26 - 1) + 60 + 2, 23, 23);
			return;
		}

		drawPiece(g, getCellX(cellIndex), getCellY(cellIndex), cellIndex);

		if (compact) return;

		final int[][] grid = boardState;

		g.setColor(0xFF0000);

		for (int row = 0; row < grid.length; row++) {
			for (int col = 0; col < grid[0].length; col++) {
				if (grid[row][col] == 1) g.drawImage(bgSprite.getImage(8), (col - 3) * 26 + 12 - 6, (row - 3) * 26 + 30 + 13 - 6, 0x00);
			}
		}
	}

	private static void tileImage(Graphics g, Image img) {
		// Covers the screen with copies of img, one extra column and row past the whole count so a
		// partial tile fills the right and bottom edges; a 240px screen with 50px tiles draws 5
		// columns. Each tile is clipped to its own cell, and the clip is reset to the full screen
		// at the end.
		int tilesX = GameCore.screenWidth / img.getWidth(), tilesY = GameCore.screenHeight / img.getHeight(), xNum = tilesX, yNum = tilesY, xNum2 = GameCore.screenWidth / img.getWidth() == 0 ? GameCore.screenWidth / img.getWidth() : xNum + 1, yNum2 = GameCore.screenHeight / img.getHeight() == 0 ? GameCore.screenHeight / img.getHeight() : yNum + 1; for (int j = 0; j < yNum2; j++) { for (int i = 0; i < xNum2; i++) { g.setClip(i * img.getWidth(), j * img.getHeight(), img.getWidth(), img.getHeight()); g.drawImage(img, i * img.getWidth(), j * img.getHeight(), 0x00); } } g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	private static final void drawScrollableList(Graphics g, byte[] states, String[][] items, int[][] pos, int[] scrollbar, int startX, int startY, int screenH) {
		if (states[2] <= 0) return;
		byte displayStart = states[1], itemHeight = states[3];
		String text1 = null, text2 = null;
		byte[] scrollGeometry = null;

		g.setFont(smallFont);

		for (int i = 0; i < states[3]; i++) {
			int[] slot = pos[i];
			// Items are paged: states[3] rows per page, states[1] the page, so row i of page 2
			// with 5 per page is item 10+i.
			int idx = displayStart * itemHeight + i;
			if (idx >= getCellIndex(states)) break;

			if (states[6] == 1) {
				text1 = items[idx][0];
			} else if (states[6] == 2) {
				text1 = items[idx][0];
				text2 = items[idx][1];
			} else if (states[6] == 3) {

				// In mode 3 the first column shows only the text after the first occurrence of
				// statusText.
				text1 = items[idx][0].substring(items[idx][0].indexOf(statusText) + 1);

				text2 = items[idx][1];
			}

			if (i == states[0]) {
				if (text1 != null) {
					if (compact) {
						drawColoredText(g, text1, slot[1] + 3, slot[2], 20, 0x5DF800, 0);
					} else {
						drawOutlinedText2(g, text1, slot[1] + 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 20, 0x5DF800, 0);
					}
				}
				if (text2 != null) {
					drawOutlinedText2(g, text2, slot[1] + slot[3] - 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 24, 0x5DF800, 0);
				}
			} else {
				g.setColor(0);
				if (text1 != null) {
					if (compact) {
						drawColoredText(g, text1, slot[1] + 3, slot[2], 20, 0x0FFFFFFF, 0x0FFFFFFF);
					} else {
						g.drawString(text1, slot[1] + 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 20);
					}
				}
				if (text2 != null) {
					g.drawString(text2, slot[1] + slot[3] - 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 24);
				}
			}
		}

		if (compact) {
			scrollGeometry = states;
			if (scrollGeometry[2] > 0) {
				byte cur = scrollGeometry[0], start = scrollGeometry[1], per = scrollGeometry[3], total = (byte) getCellIndex(scrollGeometry);
				int progress = per * start + cur;
				if (compact) {
					g.setColor(0x0FFFFFFF);
					g.fillRect(0, 1, 240, 6);

					g.setColor(0x00FF0000);
					g.drawRect(0, 0, 239, 7);

					g.setColor(0);
					// The horizontal bar splits the screen width into total equal parts and marks
					// the one at the current item; total must be non-zero.
					g.fillRect(progress * GameCore.screenWidth / total, 1, 1 * GameCore.screenWidth / total, 6);
				} else {
					g.setColor(0x0FFFFFFF);
					g.fillRect(200, 0, 20, 120);

					g.setColor(0);
					g.fillRect(200, 4 * (progress * 30) / total, 20, 120 / total);
				}
			}
		}
	}

	private void drawBottomBar(Graphics g) {
		if (backgroundImage3 == null) return;
		g.drawImage(backgroundImage3, animStep, frameTick, MODE_FOURTH);

		g.setColor(0x717171);
		g.drawImage(createTintedImage(3 * chessLevel, 24, 0x1A67A6, 128), 0, 287, 0x00);
	}

	private static void drawWrappedText(Graphics graphics, String text, int[] bounds, int lineH, Font font) {
		if (font == null) {
			font = Font.getFont(0, 0, 8);
		}
		// Draws text as fixed-width rows: the row width in characters is bounds[3] divided by the
		// width of a wide CJK glyph, and the row count is capped by how many font heights fit in
		// bounds[4]. With bounds[3]=120, a 12px glyph and 25 chars, that is 10 per row and 3 rows,
		// the last holding 5. A bounds[3] narrower than one glyph gives zero per row and the
		// division throws.
		graphics.setColor(lineH); int d = font.charWidth('汉'), d1 = font.getHeight(), d2 = text.length(), lineChars = bounds[3] / d, d3 = d2 % lineChars == 0 ? d2 / lineChars : 1 + d2 / lineChars, lines = bounds[4] / d1 >= d3 ? d3 : bounds[4] / d1; for (int i = 0; i < lines; i++) { if ((i + 1) * lineChars > d2) { graphics.drawString(text.substring(i * lineChars, d2), bounds[1], bounds[2] + i * d1, 0x00); return; } graphics.drawString(text.substring(i * lineChars, (i + 1) * lineChars), bounds[1], bounds[2] + i * d1, 0x00); }
	}

	private void playSoundEffect() { cursorState.getImage(9); bgSprite.getImage(7); }

	private void drawPlayerInfo(Graphics g) {
		int w = GameCore.screenWidth - 60, h = GameCore.screenHeight - 60, x = 30, y = 40;

		String infoLevel = 
				getRankName(GameCore.level);

		drawGridLines(g, x, y, w, h);

		g.setColor(0);
		drawOutlinedText2(g, "个人信息", x + 5, y + 5, 0, 0x00FFFF00, 0);
		g.drawString("等级：", x + 5, y + 20, 0);

		bgSprite.getImage(7);
		if (GameCore.level == 0) {
			bgSprite.getImage(6);
			g.drawImage(bgSprite.image, x + 5 + 15 + 28, y + 5 + 15 + 3, 0x00);
		}

		for (int i = 0; i < GameCore.level; i++) {
			g.drawImage(bgSprite.image, x + 5 + 15 + 14 * i + 28, y + 5 + 15 + 3, 0x00);
		}

		g.drawString("称谓：" + infoLevel, x + 5, y + 35, 0);

		g.drawString("参战：" + GameCore.battles, x + 5, y + 65, 0);
		g.drawString("胜利：" + GameCore.wins, x + 5, y + 80, 0);
		g.drawString("剩余：" + GameCore.remaining, x + 5, y + 95, 0);

		// Wins needed to reach the next rank grow as a triangular number: level 0 needs 2, level 1
		// needs 5, level 2 needs 9. gap is the remaining count.
		final int basic = (GameCore.level + 3) * (GameCore.level + 2) / 2 - 1, gap = basic - GameCore.wins;

		if (GameCore.level <= 4) {
			g.drawString("升级：剩" + gap + "到" + getRankName(GameCore.level + 1), x + 5, y + 110, 0);
			g.drawString(getRankName(GameCore.level + 1), x + 5, y + 125, 0);
		} else {
			g.drawString("升级：已经是最高等级", x + 5, y + 110, 0);
		}

		g.drawString("你还可以玩残局模式，和", x + 5, y + 140, 0);
		g.drawString("大师棋谱去提高自己的", x + 5, y + 155, 0);
		g.drawString("作战技术。", x + 5, y + 170, 0);

		g.drawString("----------------------------", GameCore.screenWidth >> 1, y + 185, 17);
		g.drawString("是否重新开始？", GameCore.screenWidth >> 1, y + 200, 17);

		g.drawString("是", x + 5, 30 + 240, 0);
		g.drawString("否", w + 30 - 5, 30 + 240, 24);

		// The left soft key restarts only while games remain; otherwise it shows message 1 and
		// records where to return. State 209 is mapped back to 1 before being saved.
		if (GameCore.lastKey == -6) { if (GameCore.remaining > 0) startNewGame(); else { messageIndex = 1; if (returnState == 209) returnState = 1; lossCount = returnState; setState(200); } } if (GameCore.lastKey == -7) { setState(1); }
	}

	private static void drawScrollingText(Graphics g, String text, int[] layoutData, int scrollOffset) {
		int fontHeight = GameCore.gameFont.getHeight();

		int[] region = layoutData;

		final int perRecord = region[3] / charWidthUnit;

		int totalRecords = text.length() / (region[3] / charWidthUnit);
		if (text.length() % (region[3] / charWidthUnit) != 0) ++totalRecords;

		// The offset wraps every totalRecords*fontHeight + region[4] pixels, so the text scrolls
		// up from below the region, leaves it fully, then starts again.
		int startPos = -(scrollOffset % (totalRecords * fontHeight + region[4]));

		g.setFont(GameCore.gameFont);
		g.setClip(region[1], region[2], region[3], region[4]);

		for (int i = 0; i < totalRecords; i++) {
			// Rows are placed from the bottom edge of the region upward by startPos; only those
			// that can touch the visible band are drawn, and the loop stops at the first row still
			// below it.
			if (i * fontHeight + startPos < -region[4] - fontHeight) continue;
			if (i * fontHeight + startPos > 0) break;

			int startIndex = i * perRecord;
			int endIndex = (i + 1) * perRecord;
			// The last row takes the rest of the string so a short final row is not cut off.
			if (i == totalRecords - 1) endIndex = text.length();

			g.drawString(text.substring(startIndex, endIndex), GameCore.screenWidth >> 1, region[2] + region[4] + i * fontHeight + startPos, 17);
		}
		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	private void drawLevelBar(Graphics g) {
		g.drawImage(girlPics[8], animStep, frameTick, MODE_FOURTH); g.setColor(0xFFFFFF);

		if (imageCount <= 4) {
			// The highlight sits behind picture imageCount, which counts from 1: 1 to 4 on the
			// first row, 5 and up on the second.
			g.fillRect(-2 + barBounds[0][0] + (imageCount - 1) * barBounds[2][0], -2 + barBounds[0][1], -1 + barBounds[2][0], -4 + barBounds[2][1]);
		} else {
			g.fillRect(-2 + barBounds[1][0] + (imageCount - 5) * barBounds[2][0], -2 + barBounds[1][1], -1 + barBounds[2][0], -4 + barBounds[2][1]);
		} for (int i = 0; i < girlPics.length - 1; i++) {
			if (i < 4) {
				g.drawImage(girlPics[i], barBounds[0][0] + i * barBounds[2][0], barBounds[0][1], 0x00);
				if (GameCore.unlockFlags[i] != 1) g.drawImage(effectSprite.getImage(11), barBounds[0][0] + i * barBounds[2][0] + girlPics[i].getWidth(), barBounds[0][1] + girlPics[i].getHeight(), 40);
			} else {
				g.drawImage(girlPics[i], barBounds[1][0] + (i - 4) * barBounds[2][0], barBounds[1][1], 0x00);
				if (GameCore.unlockFlags[i] != 1) g.drawImage(effectSprite.getImage(11), barBounds[0][0] + (i - 4) * barBounds[2][0] + girlPics[i].getWidth(), barBounds[1][1] + girlPics[i].getHeight(), 40);
			}
		}

		// imageCount counts from 1, so its dialog line is one less.
		drawScrollingText(g, dialogLines[imageCount - 1], menuWidths, blinkTick);

		if (focusIndex2 != -1) { drawWipe(g); }
	}

	private void drawSlotRow(Graphics g, byte[] opts, int[][] slots, int itemsPerRow, byte[] xx) {
		byte recIndex = getPageIndex(opts);

		byte pageSize = opts[3];

		// start is the first item on the page holding the current item, e.g. item 13 with 5 per
		// page starts at 10.
		int start = recIndex - recIndex % pageSize, end = start + getLastPageSize(opts);

		clickCount++;
		bgSprite.getImage(7);

		for (int i = start; i < end; i++) {
			int row = i - start;
			if (returnState == 88) {
				if (lastChoice == -1) return;

				if (xx[getPrefixIndex(qipuBookIndex, i, GameCore.table)] <= 0) {

					// In record mode 88 an unplayed entry past the player's level allows is drawn
					// with icon 11; entry 0 and those within level*itemsPerRow use icon 12.
					if (i != 0 && GameCore.level * itemsPerRow < i) {
						effectSprite.getImage(11);
						g.drawImage(effectSprite.image, slots[row][1] - 14, slots[row][2], 0x00);
					} else {
						effectSprite.getImage(12);
						g.drawImage(effectSprite.image, slots[row][1] - 14, slots[row][2], 0x00);
					}
				} else {
					effectSprite.getImage(12);
					g.drawImage(effectSprite.image, slots[row][1] - 14, slots[row][2], 0x00);
				}
			} else if (xx[i] > 0) {
				effectSprite.getImage(12);
				g.drawImage(effectSprite.image, slots[row][1] - 14, slots[row][2], 0x00);
			} else {
				effectSprite.getImage(11);
				g.drawImage(effectSprite.image, slots[row][1] - 14, slots[row][2], 0x00);
			}

			int starNum;
			// Rows in the fifth group switch the star image only every fifth draw, which makes
			// them flicker.
			if ((starNum = i / itemsPerRow + 1) == 5 && clickCount >= 5) {
				bgSprite.getImage(6);
				clickCount = 0;
			}

			for (int j = 0; j < starNum; j++) {
				if (i != 1 && i != 0) {
					g.drawImage(bgSprite.image, slots[row][1] + slots[row][3] + j * 14, slots[row][2], 0x00);
				} else {
					bgSprite.getImage(6);
					g.drawImage(bgSprite.image, slots[row][1] + slots[row][3] + j * 14, slots[row][2], 0x00);
					bgSprite.getImage(7);
				}
			}
		}
	}

	private void drawScreen2(Graphics g) {
		if (logoImage == null) {
			logoImage = loadImage("/girl_pic/players.bin_6.png");
		} else {
			if (buttonImage == null) {
				buttonImage = loadImage("/res/talk.png");
			}
			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0xFFFFFF);
			final int type = resetCount;
			if (type != 1) {
				if (backdrop == null) {
					backdrop = loadImage(new StringBuffer().append("/res/").append(type).append(".png").toString());
				}
				// The backdrop fades 4 alpha steps per frame down to 128, then stays at half.
				if (fadeAlpha > 128) {
					fadeAlpha -= 4;
				} else {
					fadeAlpha = 128;
				}
				backdrop = applyAlpha(backdrop, fadeAlpha);
				g.drawImage(backdrop, animStep, 20, 17);
			}
			switch (type) {
			case 1:
				if (cursorImage == null) {
					cursorImage = loadImage("/res/1.png");
				}
				g.setColor(0);
				g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				g.drawImage(cursorImage, animStep, 90, MODE_FOURTH);
				drawParagraph(g, "这次世界象棋大赛&将会在美丽的海滨城市&迪拜举行&", 85 * 2);
				blinkTick = 0;
				break;
			case 2: {
				if (aboutText == null) { loadLevels(); }
				// At most eight lines are revealed; when aboutText has fewer, the size comes from
				// levelNames, so the two arrays must agree in length.
				int[] arr = new int[aboutText.length >= 8 ? 8 : levelNames.length];
				// running totals of the line lengths
				for (int i = 0; i < arr.length; i++) { if (i == 0) { arr[i] += aboutText[i][1].length(); continue; } arr[i] += arr[i - 1] + aboutText[i][1].length(); }
				menuOffset++;
				int cur;
				// The reveal runs at half the frame rate; once every character is shown it holds
				// for about 60 frames, then restarts from empty.
				if (menuOffset / 2 > arr[arr.length - 1]) {
					cur = arr[arr.length - 1];
					if (menuOffset / 2 == arr[arr.length - 1] + 30) { menuOffset = 0; }
				} else {
					cur = (menuOffset / 2) % (arr[arr.length - 1] + 1);
				}
				// typewriter effect: finished lines in full, the current line up to cur
				for (int i = 0; i < arr.length; i++) {
					if (cur < arr[i]) {
						if (i == 0) {
							drawOutlinedText2(g, aboutText[i][1].substring(0, cur), 63 * 2, 5 * 2 + i * 10 * 2, 0, 0x00FFFF00, 0);
						} else {
							drawOutlinedText2(g, aboutText[i][1].substring(0, cur - arr[i - 1]), 63 * 2, 5 * 2 + i * 10 * 2, 0, 0x00FFFF00, 0);
						}
						break;
					}
					drawOutlinedText2(g, aboutText[i][1], 63 * 2, 5 * 2 + i * 10 * 2, 0, 0x00FFFF00, 0);
				}
				break;
			}
			case 4:
				animOffset += 3;
				if (girlPics == null) { loadGirlPictures(); }
				g.setClip(bonusX[1], bonusX[2], bonusX[3], bonusX[4]);
				// Enough slots to span the clip width plus one or two spare so the strip has no
				// gap while a picture scrolls in.
				if (moveTable == null) { moveTable = new int[bonusX[3] % girlPics[0].getWidth() == 0 ? bonusX[3] / girlPics[0].getWidth() + 1 : bonusX[3] / girlPics[0].getWidth() + 2][3]; for (int i = 0; i < moveTable.length; i++) { moveTable[i][1] = bonusX[2] + bonusX[3] + i * girlPics[0].getWidth(); moveTable[i][2] = bonusX[2] + (bonusX[4] >> 1); moveTable[i][0] = i; } }
				// A picture leaving the left edge re-enters on the right and takes the index
				// moveTable.length ahead, so pictures keep their order around the loop; the last
				// entry of girlPics is never cycled.
				for (int i = 0; i < moveTable.length; i++) { g.drawImage(girlPics[moveTable[i][0]], moveTable[i][1], moveTable[i][2], 6); moveTable[i][1] -= 3; if (moveTable[i][1] < bonusX[1] - girlPics[0].getWidth()) { moveTable[i][1] = bonusX[1] + bonusX[3]; moveTable[i][0] = (moveTable[i][0] + moveTable.length) % (girlPics.length - 1); } }
				g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				if (animOffset > (girlPics.length - 1) * girlPics[0].getWidth()) { animOffset = 0; }
				break;
			default:
				break;
			}
			if (resetCount != 1) { g.drawImage(logoImage, 5, GameCore.screenHeight - buttonImage.getHeight(), 36); g.drawImage(buttonImage, 5, GameCore.screenHeight, 36); }
		}
		g.setColor(0x99CCFF);
		if (currentText != null) {
			int charWidth = smallFont.charWidth('汉');
			int height = smallFont.getHeight();
			int lineChars = listBounds[3] / charWidth;
			int pageChars = listBounds[4] / height * lineChars;
			// Pages are counted from 1, and one extra page is always added, so text that fills
			// pages exactly gets an empty last page.
			int pages = currentText.length() / pageChars + 1;
			pageCount = pages;
			// pages are counted from 1
			String page = new String();
			// currentPage 0 would index before the start of the text, so callers must keep it at 1
			// or more.
			if (currentPage < pages && currentPage >= 0) {
				page = currentText.substring((currentPage - 1) * pageChars, currentPage * pageChars);
			} else if (currentPage == pages) {
				page = currentText.substring((currentPage - 1) * pageChars, currentText.length());
			}
			drawWrappedText(g, page, listBounds, 0x99CCFF, smallFont);
		}
	}

	private void drawGreenText(Graphics g, String text, int[] bounds) {
		g.setColor(0x00FF00);
		drawWrappedText(g, text, bounds, 0x00FFFF00, bodyFont);
	}

}
