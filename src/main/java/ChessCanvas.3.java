import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas {

    private int[] boardCells;

    private int[] cellFlags;

    private static int menuKey;

    private static String statusText;

    private int[] boardColumns;

    private int[] boardRows;

    private int[] boardSizes;

    private static int originX;

    private static int originY;

    private static int frameTick;

    private static int animStep;

    private int stageIndex;

    private int stageStep;

    private int stageCount;

    private int extraState;

    private int extraCounter;

    private static int sharedValue;

    private static int sharedCounter;

    private static int textOffset;

    public static int activeMode;

    private static int MODE_FOURTH;

    private int MODE_MENU;

    Engine engine;

    private int cursorCol2;

    boolean initialized;

    private Board board;

    private int hintCount;

    private int boardMargin = 16;

    private int[] pieceFrames;

    private int[] altSlotIndexes;

    private ImageBank bgSprite;

    private int cursorX;

    private int cursorY;

    private int cursorRow;

    private int cursorCol;

    private int[] listBounds;

    private int[] optionNames;

    private int historyCount;

    private String[] dialogLines;

    private int menuIndex2;

    private int[] moveHistory;

    private int fadeAlpha;

    private int messageScroll;

    private int focusIndex2;

    private static int animState;

    private String endMarker;

    private ImageBank effectSprite;

    private int[] levelLimits;

    private Image backdrop;

    private int messageIndex;

    private static int returnState;

    private String[] helpLines;

    private Image[] girlPics;

    private int pictureIndex;

    private String[][] girlCaptions;

    private static int blinkTick;

    private Image arrowImage;

    private Image backgroundImage2;

    private int menuOffset;

    private boolean inMessage;

    public boolean paused;

    private boolean inEffect;

    private static boolean compact = false;

    private int hintIndex;

    private int lossCount;

    private int menuCursor;

    private byte[] keyBuffer;

    private byte[] cursorBuffer;

    ImageBank overlaySprite;

    private int returnKey;

    private int savedKey;

    private int currentRecord;

    private String[] moveNames;

    private Image cursorImage;

    private int wipeLength;

    private int qipuPage;

    private int qipuBookIndex;

    private int difficulty2;

    private String[][] labels;

    private int recordStep;

    private Image buttonImage;

    private int animOffset;

    public String[] labels2;

    private Image logoImage;

    private String helpText2;

    private String currentText;

    private Image titleImage;

    private int pageCount;

    private int[][] buttonRects2;

    private int[] columnHeights;

    private static int wrapDecrement(int value, int size, boolean wrap) {
        // The wrap flag is ignored: the index always wraps, so 0 becomes size-1.
        if ((--value) < 0) {
            value = size - 1;
        }

        return value;
    }

    private void drawBoard(Graphics graphics) {
        drawMenuBackground(graphics);

        // Always 32 slots, matching the arrays set up in initColumns; those arrays must exist
        // before the first draw.
        for (int i = 0; i < 32; i++) {
            int xPos = cellFlags[i];
            int yPos = boardSizes[i];

            // Each piece slides in over four animation steps, one after another
            if (animState <= i * 4 + 4 - 1 && animState >= i * 4) {
                if (board.pieces[i] == 0) {
                    // An empty slot skips its four animation steps at once, so the next piece
                    // starts moving on the same frame.
                    animState += 4;
                    continue;
                } else {
                    int p = animState - i * 4;
                    // Interpolate from the start position to the target in quarters; the
                    // difference is divided by 4 before multiplying by p, so integer truncation
                    // can leave the piece short of the target until the later branch snaps it
                    // there. Example: start 0, target 145, p 3 gives 36*3 = 108.
                    xPos = columnHeights[i] + (boardCells[i] - columnHeights[i]) / 4
                        * p;
                    yPos = boardColumns[i] + (boardRows[i] - boardColumns[i]) / 4
                        * p;

                    cellFlags[i] = xPos;
                    boardSizes[i] = yPos;
                }
            } else if (animState > i * 4 + 4 - 1) {
                xPos = boardCells[i];
                yPos = boardRows[i];

                cellFlags[i] = xPos;
                boardSizes[i] = yPos;
            }

            // A piece is not drawn until its own steps begin, so pieces appear one after another.
            if (animState >= i * 4 && board.pieces[i] != 0) {
                drawPiece(graphics, xPos, yPos, i);
            }
        }

        drawTransition(graphics);
    }

    private void drawRechargeDialog(Graphics graphics, int id) {
        if (GameCore.keyCode == 53 || GameCore.keyCode == -6 || GameCore.keyCode == -5) {
            if (GameCore.requestCharge(0)) {
                GameCore.balance += GameCore.rechargeAmount;
                GameCore.saveBalance();

                // When inMessage is set, the balance is saved a second time and the state becomes
                // 201. Otherwise it becomes 207. A failed charge goes to 206.
                if (inMessage) {
                    GameCore.balance = GameCore.balance;
                    GameCore.saveBalance();
                    setState(201);
                } else {
                    setState(207);
                }
            } else {
                setState(206);
            }
        } else if (GameCore.keyCode == -7) {
            // Back restores the state saved when the dialog opened.
            returnState = returnKey;
        }

        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        graphics.setColor(0xFFFFFF);

        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("/res/b4.png");
        }

        graphics.drawImage(backgroundImage2, animStep, frameTick,
            MODE_FOURTH);

        // A quarter of the backdrop's height, used to place the text lines above and below the
        // centre.
        int f2 = backgroundImage2.getHeight() / 4;

        switch (id) {
            case 1:
                drawHelpPage(graphics, GameCore.helpTexts[0], listBounds);
                break;

            case 2:
                drawHelpPage(graphics, GameCore.helpTexts[1], listBounds);
                break;

            case 3:
                drawOutlinedText2(graphics, "充值失败!", GameCore.screenWidth >> 1,
                    (GameCore.screenHeight >> 1) - f2, 17, 0xFF0000, 0x000000);
                drawOutlinedText2(graphics, "是否继续充值？", GameCore.screenWidth >> 1,
                    (GameCore.screenHeight + 20 - f2) >> 1, 17, 0xFFFF00,
                    0x000000);

                break;

            default:
                break;
        }

        drawOutlinedText2(graphics,
            new StringBuffer().append("你当前的余额是：").append(GameCore.balance)
                .toString(), GameCore.screenWidth >> 1, 185, 17, 0xFFFF00, 0x000000);
        drawOutlinedText2(graphics, "确定", 20,
            (GameCore.screenHeight + f2 * 2) >> 1, 20, 0xFFFF00,
            0x000000);
        drawOutlinedText2(graphics, "返回", GameCore.screenWidth - 20,
            (GameCore.screenHeight + f2 * 2) >> 1, 24, 0xFFFF00,
            0x000000);
    }

    private static void clearGrid(int count, int[][] grid) {
        // Every row is cleared to grid[0].length, so all rows must be at least that long.
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                grid[x][y] = 0;
            }
        }
    }

    private void resetBoardState() {
        pageCount = 0;
        recordStep = 1;
        currentText = null;
        hintCount = 0;
        titleImage = null;
        buttonImage = null;
        logoImage = null;
        backdrop = null;

        // Images are dropped before the collection so their memory can be reclaimed.
        System.gc();
    }

    private static Image createTintedImage(int width, int height, int tint, int alpha) {
        int[] pixels = new int[width * height];

        for (int i = 0; i < pixels.length; i++) {
            // Each pixel gets the alpha in the top byte and the tint in the low 24 bits; alpha
            // must be 0-255 or it spills past the top byte.
            pixels[i] = (pixels[i] & 0xFFFFFF) + (alpha << 24) + 0
                + (tint & 0xFFFFFF);
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public final void initColumns() {
        columnHeights = new int[32];
        cellFlags = new int[32];

        boardCells = new int[32];
        boardColumns = new int[32];
        boardSizes = new int[32];
        boardRows = new int[32];

        // Reads board.pieces, so the board has to be loaded before this runs.
        for (int i = 0; i < 32; i++) {
            // The low four bits of a piece value choose its starting x: values below 7 start at 0,
            // the others at 145. Every piece starts at y 0.
            if ((board.pieces[i] & 0x0F) < 7) {
                columnHeights[i] = 0;
            } else {
                columnHeights[i] = 145;
            }

            boardColumns[i] = 0;
            boardCells[i] = getCellX(i);
            boardRows[i] = getCellY(i);
        }
    }

    private void drawTransition(Graphics graphics) {
        if (focusIndex2 != -1) {
            drawWipe(graphics);
        }

        if (initialized) {
            return;
        }
    }

    private void onMenuAction(Graphics graphics, int id) {
        switch (id) {
            case 1:
                GameCore.saveChances(GameCore.chances);
                startNewGame();
                return;

            case 2:
                setState(55);

                cursorX = 0;
                cursorY = 0;

                cursorCol2 = 9;

                cursorRow = -1;
                cursorCol = -1;

                initMoveAnimation();
                return;

            case 3: {
                GameCore.levelStates[historyCount] = 1;
                GameCore.saveLevelState(historyCount, 1);
                openLevel(historyCount);
                GameCore.keyCode = 0x0FFFFFFF;

                return;
            }

            case 4: {
                int r3 = getSelectedIndex();
                GameCore.recordUnlocks[r3] = 1;
                GameCore.saveRecordUnlock(r3);
                loadGameRecord(currentRecord);
                GameCore.keyCode = 0x0FFFFFFF;

                return;
            }

            case 5: {
                GameCore.levelStates[historyCount] = 2;
                GameCore.saveLevelState(historyCount, 2);
                setState(208);
                return;
            }

            case 7: {
                // pictureIndex is 1-based, so the picture arrays are read at pictureIndex-1.
                GameCore.pictureUnlocks[pictureIndex - 1] = 1;
                startNewGame();
                arrowImage = girlPics[pictureIndex - 1];
                girlPics = null;
                System.gc();
                break;
            }

            default:
                break;
        }
    }

    private void openLevel(int level) {
        dialogLines = new String[40];
        // Only levels up to levelLimits[1] load board data; text is loaded for any level.
        dialogLines = Board.loadStrings("canJuMSG", level + 1);

        if (level <= levelLimits[1]) {
            stageStep = 0;

            // Levels above 7 share the eighth stage setting; lower levels use the level itself.
            if (level > 7) {
                stageCount = 8;
                stageIndex = 7;
            } else {
                stageCount = (level + 1);
                stageIndex = level;
            }

            try {
                board.loadLevel(GameCore.levelData, level);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void startNewGame() {
        // Each new game spends one chance and adds one play, and both are saved at once.
        GameCore.saveChances(--GameCore.chances);
        GameCore.savePlayCount(++GameCore.playCount);

        initialized = true;

        paused = false;

        if (!GameCore.initialized) {
            GameCore.initialize();
        }

        stageStep = 0;
        stageCount = GameCore.random(1, 8);
        stageIndex = 8;

        menuIndex2 = 1;
        Board.mode = 3;

        activeMode = MODE_MENU;

        resetGame();
    }

    private void handleKeys() {
        switch (GameCore.keyCode) {
            case -7:
                setState(1);
                girlPics = null;
                return;

            case -6:
            case -5:
            case 53: // '5'
                lossCount = menuKey;
                setState(218);
                openTextPanel(lossCount, optionNames, girlCaptions[pictureIndex - 1]);
                return;

            case -4:
            case 54: // '6'
                // Pictures form a grid of two rows of four, indices 1-8. Up and down move by 4
                // between rows.
                if (pictureIndex < 8) {
                    blinkTick = 0;
                    pictureIndex++;
                    return;
                }
                break;

            case -3:
            case 52: // '4'
                if (pictureIndex > 1) {
                    blinkTick = 0;
                    pictureIndex--;
                    return;
                }
                break;

            case -2:
            case 56: // '8'
                if (pictureIndex < 5) {
                    pictureIndex += 4;
                    blinkTick = 0;
                }
                break;

            case -1:
            case 50: // '2'
                if (pictureIndex > 4) {
                    pictureIndex -= 4;
                    blinkTick = 0;
                    return;
                }
                break;

            default:
                break;
        }
    }

    private void startFadeIn() {
        setState(1);
        loadGirlPictures();
        setState(211);

        focusIndex2 = 0;
    }

    private void loadGameRecord(int id) {
        try {
            compact = true;

            int max = id + 1;
            int min = qipuBookIndex + 1;

            // Each move is stored as a four-character code
            String bigString = Board.loadText("qipubin", min, max);
            // Trailing characters that do not fill a whole four-character code are dropped.
            String[] moves = new String[bigString.length() / 4];

            for (int i = 0; i < bigString.length() / 4; i++) {
                moves[i] = bigString.substring(i << 2, (i << 2) + 4);
                System.out.println(new StringBuffer().append("array[").append(i)
                    .append("] = ").append(moves[i]).toString());
            }

            moveNames = moves;

            int id2 = stepIndex(qipuBookIndex, qipuPage, GameCore.wrapFlag);

            board.loadRecord("qipu", id2);

            writeHeader(cursorBuffer, moveNames.length + 1, difficulty2,
                (byte) 0, (byte) 1);

            labels = null;
            // Two more rows than moves: row 0 is the start label and the last row is the end
            // label.
            labels = new String[moveNames.length + 2][1];
            labels[0][0] = "棋谱开始";
            labels[moveNames.length + 1][0] = "结 束！";

            for (int i = 0; i < moveNames.length; i++) {
                labels[i + 1][0] = moveNames[i];
            }

            buttonRects2 = new int[4][5];

            // Two columns of two buttons each, 20 pixels apart vertically; the first column sits
            // at margin+5 and the second at margin+100.
            for (int i = 0; i < buttonRects2.length; i++) {
                if (i < 2) {
                    buttonRects2[i][0] = 0;
                    buttonRects2[i][1] = boardMargin + 5;
                    buttonRects2[i][2] = i * 20;
                    buttonRects2[i][3] = 20;
                    buttonRects2[i][4] = 62;
                } else {
                    buttonRects2[i][0] = 0;
                    buttonRects2[i][1] = boardMargin + 100;
                    buttonRects2[i][2] = (i - 2) * 20;
                    buttonRects2[i][3] = 20;
                    buttonRects2[i][4] = 62;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These run even when loading fails, so the state always changes to 90.
        moveHistory = new int[250];
        menuCursor++;
        setState(90);
    }

    private static int moveCursor(byte[] slots) {
        // In compact mode left/right keys act as up/down
        if (compact) {
            switch (GameCore.keyCode) {
                default:
                    break;

                case 52:
                case -1:
                case -3:
                case 50: // '2'
                    GameCore.keyCode = -1;
                    break;

                case 56:
                case 54: // '6'
                case -2:
                case -4:
                    GameCore.keyCode = -2;
                    break;
            }
        }

        if (GameCore.keyCode == 56 || GameCore.keyCode == -2) {
            blinkTick = 0;

            // With no pages, every direction key does nothing and returns 0.
            if (slots[2] <= 0) {
                return 0;
            }

            slots[0]++;

            // Moving down past the last item on a page wraps to the top of the next page, and past
            // the last page back to the first. slots[2] holds the page count.
            if (slots[0] > getLastPageSize(slots) - 1) {
                slots[0] = 0;
                slots[1]++;

                if (slots[1] > slots[2] - 1) {
                    slots[1] = 0;
                }
            }
        } else if (GameCore.keyCode == 50 || GameCore.keyCode == -1) {
            blinkTick = 0;

            if (slots[2] <= 0) {
                return 0;
            }

            slots[0]--;

            if (slots[0] < 0) {
                slots[1]--;

                // Moving up from the first page wraps to the last page and its last item, whose
                // count is slots[4]. Any other page lands on its last item, counted by slots[3].
                if (slots[1] < 0) {
                    slots[1] = (byte) (slots[2] - 1);
                    slots[0] = (byte) (slots[4] - 1);
                } else {
                    slots[0] = (byte) (slots[3] - 1);
                }
            }
        } else if (GameCore.keyCode == 52 || GameCore.keyCode == -3) {
            blinkTick = 0;
            slots[0] = 0;
            slots[1]--;

            if (slots[1] < 0) {
                slots[1] = (byte) (slots[2] - 1);
                slots[0] = (byte) (slots[4] - 1);
            } else {
                slots[0] = (byte) (slots[3] - 1);
            }
        } else if (GameCore.keyCode == 54 || GameCore.keyCode == -4) {
            blinkTick = 0;
            slots[0] = 0;
            slots[1]++;

            if (slots[1] > slots[2] - 1) {
                slots[1] = 0;
            }
        } else if (GameCore.keyCode == 53 || GameCore.keyCode == -6 || GameCore.keyCode == -5) {
            blinkTick = 0;
            return -5;
        } else if (GameCore.keyCode == -7 || GameCore.keyCode == -7 || GameCore.keyCode == -7) {
            blinkTick = 0;
            return -7;
        }

        return 0;
    }

    private void onCommand(int id) {
        // Loads the first hint section lazily on first use. hintCount is the 1-based section
        // number passed to extractBetween.
        if (hintCount == 0) {
            currentText = extractBetween(helpText2, ++hintCount, endMarker);
        }

        switch (id) {
            case -7:
                menuOffset = 0;
                setState(1);
                resetBoardState();

                break;

            case 53: // '5'
            case -5:
            case -6: {
                // Confirm first pages through the current hint. When the last page is reached it
                // moves to the next hint section, and when no section is left it goes to the
                // picture screen.
                if (recordStep < pageCount) {
                    recordStep++;
                    return;
                }

                // Picture resources are released when the fourth section is passed.
                if (hintCount == 4) {
                    animOffset = 0;
                    girlPics = null;
                }

                recordStep = 1;
                currentText = extractBetween(helpText2, ++hintCount, endMarker);

                if (currentText == null) {
                    resetBoardState();
                    loadGirlPictures();
                    setState(211);
                    focusIndex2 = 0;
                }

                menuOffset = 0;

                backdrop = null;
                fadeAlpha = 255;
                return;
            }

            default:
                break;
        }
    }

    private void drawResultScreen(Graphics graphics) {
        drawGridLines(graphics, 30, 40, 180, 240);
        graphics.setColor(0x000000);

        if (inEffect) {
            graphics.drawString("你胜利了！", GameCore.screenWidth >> 1, 85, 17);
            graphics.drawString("是否重新来过？", GameCore.screenWidth >> 1, 105, 17);
        } else {
            graphics.drawString("胜败乃兵家常事！", GameCore.screenWidth >> 1, 85, 17);
            graphics.drawString("你可以到大师棋谱学习！", GameCore.screenWidth >> 1, 105, 17);
            graphics.drawString("是否查看残局解法？", GameCore.screenWidth >> 1, 145, 17);
        }

        graphics.drawString("是", 40, 260, 17);
        graphics.drawString("否", 205, 260, 17);

        if (GameCore.keyCode == -6) {
            if (inEffect) {
                menuIndex2 = getCellIndex(keyBuffer);

                // Levels past the free range that are still locked must be bought first
                if (GameCore.freePageCount * GameCore.levelsPerPage <= menuIndex2
                    && GameCore.levelStates[menuIndex2] <= 0
                    && menuIndex2 != 0 && menuIndex2 != 1) {
                    historyCount = menuIndex2;
                    messageIndex = 3;
                    savedKey = returnState;
                    setState(200);
                    return;
                }

                playStartSound();

                if (stageIndex == GameCore.lastLevel) {
                    setState(1);
                } else {
                    setState(12);
                }

                openLevel(menuIndex2);
            } else {
                // A level state of 2 marks an unlocked solution, the value onMenuAction stores in
                // case 5. The screen goes straight to 208; otherwise it opens the purchase dialog
                // with message 5.
                if (GameCore.levelStates[historyCount] == 2) {
                    savedKey = returnState;
                    setState(208);
                    return;
                }

                messageIndex = 5;
                savedKey = returnState;
                setState(200);
            }

            return;
        }

        if (GameCore.keyCode == -7) {
            playStartSound();

            if (inEffect) {
                if (stageIndex != GameCore.lastLevel) {
                    setState(12);
                    return;
                }

                setState(1);
            } else {
                setState(12);
            }
        }
    }

    private void drawPanel(Graphics graphics, int dx, int dy, int width,
        int height, int color) {
        if (cursorImage == null) {
            int alpha = 0x80;
            cursorImage = createTintedImage(22, height, 0xBE0482, alpha);
        }

        graphics.drawImage(cursorImage, dx, dy, 0);
    }

    private static void drawOutlinedText2(Graphics graphics, String text, int x, int y, int anchor, int color,
        int outline) {
        // The caller's colour is restored afterwards, so the outline drawing leaves no colour
        // change behind.
        int saved = graphics.getColor();

        // Anchor 65 is BASELINE|HCENTER; only that anchor is shifted by textOffset.
        if (anchor == 65) {
            y += textOffset;
        }

        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);

        graphics.drawString(text, x, y + 1, anchor);

        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);

        graphics.setColor(saved);
    }

    private static void drawGridLines(Graphics graphics, int dx, int dy, int width,
        int height) {
        int color = 0;

        for (int i = 0; i < height; i++) {
            graphics.setColor(color);
            color = (0 >>> 32) - i - 1 << 32;
            graphics.drawLine(30, i + 40, width + 30, i + 40);
        }
    }

    private void drawPagedText(Graphics graphics, String text, int dummy) {
        bgSprite.load(10);
        graphics.drawImage(bgSprite.image, 0, 0, 0);
        drawOutlinedText2(graphics, "返回", GameCore.screenWidth - 8, GameCore.screenHeight - 3, 40,
            0xFFFF00, 0x000000);

        graphics.setColor(0);

        if (GameCore.keyCode == -7) {
            returnState = savedKey;
            messageScroll = 0;
        }

        // Ten characters per row
        int rows = (GameCore.screenHeight - 20) / 18;
        int pageCount = text.length() / (rows * 10);

        // A partial last page counts as a whole page, so 161 characters make 2 pages.
        if (text.length() % (rows * 10) != 0) {
            pageCount++;
        }

        if (GameCore.keyCode == 52) {
            if (messageScroll > 0) {
                messageScroll--;
            }
        } else if (GameCore.keyCode == 54) {
            if (messageScroll < pageCount - 1) {
                messageScroll++;
            }
        }

        int offset = (messageScroll + 1) * (rows * 10);

        if (offset > text.length()) {
            text = text.substring(messageScroll * (rows * 10), text.length());
        } else {
            text = text.substring(messageScroll * (rows * 10), offset);
        }

        int i2 = 0;

        // Only text ending in ';' is drawn; text after the last ';' on a page is not shown.
        while ((offset = text.indexOf(";")) != -1) {
            drawOutlinedText2(graphics, text.substring(0, offset), GameCore.screenWidth >> 1,
                15 + i2 * 18, 17, 0, 0xFFFF00);
            text = text.substring(offset + 1);
            i2++;
        }
    }

    private void drawWipe(Graphics graphics) {
        // -1 means no wipe style has been chosen yet; each wipe picks one at random and resets it
        // to -1 when it ends.
        if (hintIndex == -1) {
            hintIndex = randomInt(0, 2);
        }

        switch (hintIndex) {
            case 0:
                // Two black bars open from the centre by focusIndex2/wipeLength of half the
                // screen, 2 units per frame, until fully open. wipeLength must not be zero.
                if (focusIndex2 * (GameCore.screenHeight >> 1) / wipeLength > (GameCore.screenHeight >> 1)) {
                    focusIndex2 = -1;
                    hintIndex = -1;
                    return;
                }

                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCore.screenWidth, (GameCore.screenHeight >> 1) - focusIndex2
                    * (GameCore.screenHeight >> 1) / wipeLength);
                graphics.fillRect(0, (GameCore.screenHeight >> 1) + focusIndex2 * (GameCore.screenHeight >> 1)
                    / wipeLength, GameCore.screenWidth, GameCore.screenHeight);
                focusIndex2 += 2;
                break;

            case 1:
                int step = (GameCore.screenWidth) / 10;

                for (int i = 0; i < 10; i++) {
                    // Ten vertical strips shrink together, 1/50 of their width per step;
                    // focusIndex2 advances 10 per frame, so the wipe ends after about 5 frames.
                    if (step - focusIndex2 * step / 50 < 0) {
                        focusIndex2 = -1;
                        hintIndex = -1;
                        return;
                    }

                    graphics.fillRect(step * i, 0, step - focusIndex2 * step / (50),
                        GameCore.screenHeight);
                    focusIndex2++;
                }
                break;

            case 2:

                // A full-screen black overlay fades from opaque by 255/50 per frame and stops once
                // alpha falls below 5. A new RGB image is built every frame.
                if (255 - focusIndex2 * 255 / 50 < 5) {
                    focusIndex2 = -1;
                    hintIndex = -1;
                    return;
                }

                focusIndex2++;
                graphics.drawImage(createTintedImage((GameCore.screenWidth), GameCore.screenHeight,
                    0, 255 - focusIndex2 * 255 / 50), (GameCore.screenWidth) >> 1, GameCore.screenHeight >> 1, 3);
                break;

            default:
                break;
        }
    }

    private void drawPiece(Graphics graphics, int x, int y, int id) {
        int cell = pieceFrames[id];

        // State 3 draws pieces with the alternate frame table.
        if (returnState == 3) {
            cell = altSlotIndexes[id];
        }

        // Piece sprites are laid out seven to a row, 22 pixels square
        int extra = cell % 7;
        // Sprite cell 9 is column 2 of row 1, a source offset of (44, 22).
        int row = (cell - extra) / 7;

        int dx = extra * 22;
        int dy = row * 22;

        int offset = 30;
        effectSprite.load(offset);

        // Outside compact mode the piece is drawn 30 pixels higher.
        if (compact) {
            drawHighlight(graphics, effectSprite.image, x, y, dx, dy, 22, 22);
        } else {
            drawHighlight(graphics, effectSprite.image, x, y - offset, dx, dy,
                22, 22);
        }
    }
}
