import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame screen state machine: returnState selects the screen, and each frame both draws it and
 * reacts to GameCore.keyCode. Many fields are static, so their values are shared by every
 * instance.
 */
public final class ChessCanvas {
    private int[] boardCells;
    private int[] cellFlags;
    private static int MODE_INTRO;
    private static String statusText;
    private int[] boardCache;
    private int[] boardColumns;
    private int[] boardRows;
    private static int MODE_MENU;
    private static int chessLevel;
    private static int drawOffsetY;
    private static int animStep;
    private static int blinkTick;
    private static int animOffset2;
    private ImageBank board2;
    private static int modeCounter;
    private int faceCol;
    private int faceRow;
    private int savedTile;
    private static int levelCount;
    private static final int baseline;
    public static int activeMode;
    private static int centerAnchor;
    SoundClip menuScreen;
    private SoundClip sound1;
    private SoundClip sound2;
    private int captureCount;
    private int cursorY;
    boolean initialized;
    private Board board;
    private boolean busy;
    private SoundClip voice101;
    private SoundClip voice106;
    private SoundClip voice108;
    private SoundClip voice103;
    private SoundClip voice109;
    private SoundClip voice104;
    private SoundClip sound6;
    private SoundClip sound3;
    private SoundClip voice107;
    private SoundClip sound4;
    private static boolean blinkPhase;
    private Image backdrop;
    private int lastPieceIndex;
    private int lastMoveFrom;
    private ImageBank bgSprite;
    private int cursorCol;
    private int cursorRow2;
    private int dragX;
    private int dragDeltaX;
    private int dragDeltaY;
    private int[] listBounds;
    private boolean hasSelection;
    private int animationDelay;
    private String[] helpLines;
    private int menuIndex2;
    private int count2;
    private int retainCount;
    private static int animState;
    private static int elapsedTicks;
    private ImageBank effectSprite;
    private int[] boardSizes;
    private Image titleImage;
    private int drawTicks;
    private int messageIndex;
    private static int returnState;
    private int loadTarget;
    private int imageCount;
    private String[][] chatTable;
    private static int frameTick;
    private int textY;
    private Image backgroundImage2;
    private Image[] bannerFrames;
    private Image dimBackground;
    private int highlightIndex;
    private boolean inMessage;
    public boolean gameRunning;
    private boolean playerWon;
    private boolean resourcesLoaded;
    private int savedItem;
    private int recordIndex;
    public AudioController ai;
    private byte[] keyBuffer;
    private static int loadStep;
    private Image logoImage;
    private int boardX;
    private int boardY;
    ImageBank tileBank;
    private int activeTool;
    private int dialogIndex;
    private int pieceCount;
    private int rechargeStep;
    private int messageNextState;
    private int[] dropOffsets;
    private int dropHeight;
    private Image splashImage;
    private int[] rankOffsets;
    private String dialogText;
    private String rulesText;
    private Image portraitImage;
    private String instructionsText;
    public String[] messages;
    private Image talkImage;
    private String textData;
    /**
     * Horizontal positions per animation frame for the banner in state 52, indexed by animState >>
     * 1. The ten entries cover frames 0..9, so the index must stay below 10.
     */
    private int[] dropStartY = {-100, -20, 60, 120, 120, 120, 120, 180, 260, 340};
    private int homeScreen;
    private Vector dialogLines;

    /**
     * 每帧绘制当前状态的画面并处理按键。
     */
    public final void drawScreen(Graphics render) {
        // ---- 每帧更新：帧计数、字体 ----
        frameTick++;
        drawTicks++;
        render.setFont(GameCore.font);
        animState++;
        // Most states return right after handling their key, so each frame runs at most one
        // transition and one draw. Unlisted states fall through to default and draw nothing.
        switch (returnState) {
            case 0:
                // State 0 is only a hop: every frame spent in it moves straight on to state 1.
                setState(1);
                return;

            case 1:
                paintMenu2(render);
                return;

            case 4:
                bgSprite.frame(10);
                render.drawImage(bgSprite.current, 0, 0, 0);
                render.setColor(0);
                drawOutlinedText(render, "\u8fd4\u56de", 232, 316, 10292993, 16627890, 40);
                textY = 10;
                drawParagraph(render, instructionsText, textY);
                // Key -7 leaves this text screen for pieceCount and drops instructionsText. The
                // next entry must set that text again before drawParagraph runs.
                if (GameCore.keyCode == -7) {
                    // textY is reset to 300 on exit, although the draw above always starts at 10.
                    textY = 300;
                    instructionsText = null;
                    setState(pieceCount);
                }
                return;

            case 5:
                return;

            case 6: // 暂停
                // Key -7 resumes to state 1. The keys -6, -5 and 53 go to homeScreen, so
                // homeScreen has to be set before pausing.
                switch (GameCore.keyCode) {
                    case -7:
                        setState(1);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setState(homeScreen);
                        break;
                    default:
                        break;
                }
                render.setColor(3421952);
                render.fillRect(0, 142, 240, 20);
                render.fillRect(0, 299, 240, 20);
                render.setColor(16776076);
                render.drawString("\u6682        \u505c", 120, 143, 17);
                String prompt1 = "\u7ee7\u7eed";
                GameCore.screenGraphics.setColor(16776076);
                int prompt1Width = 6 + GameCore.font.stringWidth(prompt1);
                // x is half the padded label width, and anchor 17 is HCENTER|TOP. The label
                // therefore sits flush with the left edge; "退出" below uses the same rule against x
                // = 240.
                drawOutlinedText(GameCore.screenGraphics, prompt1, prompt1Width >> 1, 299, 10292993, 16627890, 17);
                String prompt2 = "\u9000\u51fa";
                int prompt2Width = 6 + GameCore.font.stringWidth(prompt2);
                GameCore.screenGraphics.setColor(16776076);
                drawOutlinedText(GameCore.screenGraphics, prompt2, 240 - (prompt2Width >> 1), 299, 10292993, 16627890, 17);
                return;

            case 7: // 音效开关询问
                GameCore.fillBackground(0);
                // The choice only sets GameCore.volume: 0 for key -7, 90 for -6, -5 or 53. Both
                // then hop through state 0 to the menu.
                switch (GameCore.keyCode) {
                    case -7:
                        GameCore.volume = 0;
                        setState(0);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        GameCore.volume = 90;
                        setState(0);
                        break;
                    default:
                        break;
                }
                // b4.png is loaded lazily and kept in backgroundImage2. States 7, 11 and 207 share
                // it, so it is loaded at most once.
                if (backgroundImage2 == null) {
                    backgroundImage2 = loadImage("/res/b4.png");
                }
                render.drawImage(backgroundImage2, animStep, drawOffsetY, centerAnchor);
                render.setColor(0);
                drawOutlinedText(render, "\u6253\u5f00\u97f3\u6548\u4e48\uff1f", 120, 100, 10292993, 16627890, 17);
                // In Java, + binds tighter than >>. For example, with a 240-wide screen and a
                // 200-wide image, (240 - 200) >> 1 = 20, and adding 2 puts the left label at x =
                // 22.
                drawOutlinedText(render, "\u6253\u5f00", (GameCore.screenWidth - backgroundImage2.getWidth() >> 1) + 2, (GameCore.screenHeight + backgroundImage2.getHeight() >> 1) - 3, 10292993, 16627890, 36);
                drawOutlinedText(render, "\u5173\u95ed", (GameCore.screenWidth + backgroundImage2.getWidth() >> 1) - 2, (GameCore.screenHeight + backgroundImage2.getHeight() >> 1) - 3, 10292993, 16627890, 40);
                return;

            case 8:
                setState(0);
                animState++;
                return;

            case 9:
                return;

            case 10:
                // stepMoveAnimation can change lastPieceIndex and returnState. While a piece is
                // still moving, or once the state has changed, nothing more is drawn this frame.
                stepMoveAnimation();
                if (lastPieceIndex >= 0) {
                    return;
                }
                if (returnState != 10) {
                    return;
                }
                drawAllPieces(render);
                if (GameCore.keyCode == 53 || GameCore.keyCode == -5) {
                    updatePhase();
                    return;
                }
                return;

            case 11: // 声音设置
                // homeScreen 1 means sound settings were opened from the menu, so a flat fill is
                // drawn. Otherwise the board stays behind the dialog, though the black fillRect
                // below covers either one.
                if (homeScreen == 1) {
                    GameCore.fillBackground(11895372);
                } else {
                    paintBoard(render);
                }
                // activeTool -1 marks "not yet seeded". On entry it copies the current volume (0
                // or 90), and it is set back to -1 on cancel so the next entry seeds again.
                if (activeTool == -1) {
                    activeTool = GameCore.volume;
                }
                render.setColor(0);
                render.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                if (backgroundImage2 == null) {
                    backgroundImage2 = loadImage("/res/b4.png");
                }
                render.drawImage(backgroundImage2, animStep, drawOffsetY, centerAnchor);
                // Keys are ignored for the first two frames after entering, so the keypress that
                // opened this screen does not confirm or cancel it at once. This relies on
                // setState resetting elapsedTicks.
                if (elapsedTicks < 2) {
                    elapsedTicks++;
                } else {
                    switch (GameCore.keyCode) {
                        case -7:
                            activeTool = -1;
                            setState(homeScreen);
                            break;
                        case -6:
                            // Confirm only acts for the exact values 0 and 90. Other values leave
                            // sound untouched but still return to homeScreen.
                            if (activeTool == 0) {
                                GameCore.stopSound();
                                GameCore.soundOn = false;
                            } else if (activeTool == 90) {
                                GameCore.playSound(menuScreen);
                                GameCore.soundOn = true;
                            }
                            setState(homeScreen);
                            break;
                        // activeTool 0 is "off", drawn as a box around "关"; 90 is "on", boxed
                        // around "开". The offsets ±15 must match the drawString positions below.
                        case -4:
                        case 54:
                            activeTool = 0;
                            break;
                        case -3:
                        case 52:
                            activeTool = 90;
                            break;
                        default:
                            break;
                    }
                }
                render.setColor(10079487);
                render.drawString("\u58f0\u97f3", animStep, drawOffsetY - 50, 17);
                render.drawString("\u5f00", animStep - 15, drawOffsetY, 17);
                render.drawString("\u5173", animStep + 15, drawOffsetY, 17);
                render.setColor(65280);
                if (activeTool == 90) {
                    render.drawRect(animStep - 15 - 8, drawOffsetY, 16, 25);
                } else if (activeTool == 0) {
                    render.drawRect(animStep + 15 - 8, drawOffsetY, 16, 25);
                }
                render.setColor(10079487);
                render.drawString("\u786e\u5b9a", 5 + animStep - (backgroundImage2.getWidth() >> 1), -5 + drawOffsetY + (backgroundImage2.getHeight() >> 1), 36);
                render.drawString("\u8fd4\u56de", -5 + animStep + (backgroundImage2.getWidth() >> 1), -5 + drawOffsetY + (backgroundImage2.getHeight() >> 1), 40);
                return;

            case 12:
                drawRecordScreen(render);
                return;

            case 16:
                elapsedTicks++;
                // busy gates both input and board drawing. When busy is false this state only
                // counts ticks.
                if (busy) {
                    handleKey(GameCore.keyCode);
                }
                // lastPieceIndex 52 or 10 stops the frame before any board draw or AI move.
                if (lastPieceIndex == 52) {
                    return;
                }
                if (lastPieceIndex == 10) {
                    return;
                }
                if (busy) {
                    paintBoard(render);
                }
                // The AI moves only on the side that blinkPhase marks, while busy, and after more
                // than four ticks in the state, which leaves a short pause before it plays.
                if (blinkPhase && busy && animState > 4) {
                    // If search finds no move, the board is reloaded and animState is cleared, so
                    // the next attempt waits another four ticks.
                    if (!ai.search()) {
                        reloadBoard();
                        animState = 0;
                        return;
                    }
                    // ai.bestFrom indexes squareTable, while ai.bestTo is used directly as a
                    // square, so the two are in different coordinate forms.
                    board.fromSquare = board.squareTable[ai.bestFrom];
                    board.toSquare = ai.bestTo;
                    // Special case: when page 2 of keyBuffer is active and the AI picks square 32,
                    // the move is replaced by the fixed move 21 -> 165.
                    if (getPageIndex(keyBuffer) == 2 && board.fromSquare == 32) {
                        board.fromSquare = 21;
                        board.toSquare = 165;
                    }
                    playAiMove();
                    return;
                }
                return;

            case 17:
                return;

            case 18:
                return;

            case 19:
                return;

            case 20:
                paintBoard(render);
                paintMenu(render);
                return;

            case 21:
                return;

            case 23: // 确认对话框，内容由 count2 决定
                paintBoard(render);
                // count2 1 (take-back) is not asked here. It is redirected to message popup 2,
                // with state 16 stored as the state to follow.
                if (count2 == 1) {
                    messageIndex = 2;
                    messageNextState = 16;
                    setState(200);
                    return;
                }
                // Key -7 is "back" and returns without acting, except that for 5 and 6 it goes to
                // the menu. Keys -6, -5 and 53 confirm the action that count2 selects.
                switch (GameCore.keyCode) {
                    case -7:
                        switch (count2) {
                            case 0:
                            case 2:
                            case 7:
                            case 14:
                                setState(homeScreen);
                                break;
                            case 1:
                                setState(16);
                                break;
                            case 5:
                            case 6:
                                setState(1);
                                playStartSound();
                                break;
                            case 10:
                                setState(homeScreen);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        switch (count2) {
                            case 0:
                                setState(1);
                                playStartSound();
                                retainCount = 0;
                                // Confirming exit or resign restarts the game core if it was
                                // inactive. The flag and setActive(true) are both set so they stay
                                // in step.
                                if (!GameCore.active) {
                                    GameCore.active = true;
                                    GameCore.setActive(true);
                                }
                                break;
                            case 2:
                                // If initialized is not set, resigning opens the record screen
                                // (12) instead of the menu.
                                if (!initialized) {
                                    setState(12);
                                    playStartSound();
                                } else {
                                    setState(1);
                                }
                                if (!GameCore.active) {
                                    GameCore.active = true;
                                    GameCore.setActive(true);
                                }
                                retainCount = 0;
                                break;
                            case 5:
                                resetGame();
                                break;
                            case 6:
                                resetGame();
                                break;
                            case 7:
                                setState(1);
                                break;
                            case 10:
                                resetGame();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                render.drawImage(bgSprite.frame(5), animStep, drawOffsetY, centerAnchor);
                int promptLeft3 = (GameCore.screenWidth - bgSprite.current.getWidth() >> 1) + 4;
                int promptRight3 = (GameCore.screenWidth + bgSprite.current.getWidth() >> 1) - 4;
                // The prompt sits 30 px above a 60-px-high middle band. For example, on a 320-high
                // screen, (320 - 60) >> 1 = 130, so y = 100. The buttons go 28 below the band's
                // bottom: 190 + 28 = 218.
                int promptTY3 = (GameCore.screenHeight - 60 >> 1) - 30;
                int promptBY3 = 28 + (GameCore.screenHeight + 60 >> 1);
                render.setColor(0);
                switch (count2) {
                    case 0:
                        render.setColor(10079487);
                        boolean nullProfile3 = initialized;
                        render.drawString("\u786e\u5b9a\u9000\u51fa\u4e48?", 120, promptTY3, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", promptLeft3, promptBY3, 36);
                        render.drawString("\u8fd4\u56de", promptRight3, promptBY3, 40);
                        return;
                    case 1:
                        render.setColor(10079487);
                        boolean nullProfile2 = initialized;
                        render.drawString("\u786e\u5b9a\u6094\u68cb\u4e48?", 120, promptTY3, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", promptLeft3, promptBY3, 36);
                        render.drawString("\u8fd4\u56de", promptRight3, promptBY3, 40);
                        return;
                    case 2:
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a\u8ba4\u8f93\u4e48?", 120, promptTY3, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", promptLeft3, promptBY3, 36);
                        render.drawString("\u8fd4\u56de", promptRight3, promptBY3, 40);
                        return;
                    // For codes 5 and 6 the confirm or back keys act as above, but no text is
                    // drawn.
                    case 5:
                        return;
                    case 6:
                        return;
                    case 7:
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a\u9000\u51fa\u4e48?", 120, promptTY3, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", promptLeft3, promptBY3, 36);
                        render.drawString("\u8fd4\u56de", promptRight3, promptBY3, 40);
                        return;
                    // Code 14 only reports that take-back is impossible, so it offers back alone.
                    // Any confirm key falls to default and does nothing.
                    case 14:
                        render.setColor(10079487);
                        render.drawString("\u65e0\u6cd5\u6094\u68cb", 120, promptTY3, 17);
                        render.setColor(10079487);
                        render.drawString("\u8fd4\u56de", promptRight3, promptBY3, 40);
                        return;
                    default:
                        break;
                }
                return;

            case 24:
                elapsedTicks++;
                stepMoveAnimation();
                drawDragPiece(render);
                if (GameCore.keyCode == 53 || GameCore.keyCode == -5) {
                    updatePhase();
                    return;
                }
                return;

            case 38: {
                playerWon = true;
                paintBoard(render);
                if (dimBackground == null) {
                    // The translucent overlay is built once and reused by both the win and loss
                    // screens.
                    dimBackground = createTranslucentImage(240, 320, 0, 128);
                }
                render.drawImage(dimBackground, 0, 0, 0);
                int winFrame;
                // The effect shows for 10 frames, 20 ticks because of >> 1, before the result is
                // handled. Both branches currently draw the same frame.
                if ((winFrame = animState >> 1) < 10) {
                    if (winFrame < 5) {
                        effectSprite.frame(50);
                        render.drawImage(effectSprite.current, 120, 160, 3);
                        return;
                    }
                    effectSprite.frame(50);
                    render.drawImage(effectSprite.current, 120, 160, 3);
                    return;
                }
                // Without initialized, the result goes to screen 210 and nothing is saved. With
                // it, a win adds to winCount, is written to the record store and adds the reward
                // to the balance.
                if (!initialized) {
                    setState(210);
                    retainCount = 0;
                    return;
                }
                GameCore.winCount++;
                // openRecords must come before the writes, and closeRecords after them.
                GameCore.openRecords();
                GameCore.writeRecord(GameCore.recordId);
                GameCore.writeWins(GameCore.winCount);
                GameCore.balance += GameCore.reward;
                GameCore.closeRecords();
                setState(213);
                retainCount = 0;
                return;
            }

            case 39: {
                playerWon = false;
                paintBoard(render);
                if (dimBackground == null) {
                    dimBackground = createTranslucentImage(240, 320, 0, 128);
                }
                render.drawImage(dimBackground, 0, 0, 0);
                int loseFrame;
                if ((loseFrame = animState >> 1) < 10) {
                    effectSprite.frame(47);
                    if (loseFrame < 5) {
                        render.drawImage(effectSprite.current, 120, 160, 3);
                        return;
                    }
                    render.drawImage(effectSprite.current, 120, 160, 3);
                    return;
                }
                if (!initialized) {
                    setState(210);
                    retainCount = 0;
                    return;
                }
                setState(213);
                retainCount = 0;
                return;
            }

            case 40:
                if (board.side == 0) {
                    init(30, 12, (boardX - 3) * 26, (boardY - 3) * 26, 7);
                } else {
                    init(177, 12, (boardX - 3) * 26, (boardY - 3) * 26, 7);
                }
                // Toggles captureCount between 0 and 1 on every frame this state is shown.
                captureCount = (captureCount + 1) % 2;
                return;

            case 48:
                elapsedTicks++;
                // Waits while animationDelay is positive. Nothing in this state lowers it, so it
                // must count down elsewhere.
                if (animationDelay > 0) {
                    paintBoard(render);
                    return;
                }
                // Switch turns. dragX and dragDeltaX are cleared only when side 0 hands over, and
                // side is flipped with % 2 so it stays 0 or 1.
                blinkPhase = !blinkPhase;
                hasSelection = false;
                if (board.side == 0) {
                    dragX = 0;
                    dragDeltaX = 0;
                }
                board.side = (board.side + 1) % 2;
                // After the switch, isMoveLegal leads to the check banner (52). If the check also
                // repeats, state 38 is entered, which is this class's win screen.
                if (isMoveLegal()) {
                    if (isRepeatedCheck()) {
                        System.out.println("changjiang");
                        setState(38);
                        return;
                    }
                    setState(52);
                    return;
                }
                setTurn(board.side);
                // Board cells are 26 px, and column or row 3 maps to offset 0. For example, column
                // 10 gives (10 - 3) * 26 = 182.
                init((cursorCol - 3) * 26, (cursorRow2 - 3) * 26, 30, 12, 1);
                return;

            case 49:
                drawBoard(render);
                if (board.side == 0) {
                    // On side 0 this screen leaves after 128 ticks or on key -7. The other side
                    // passes through to 51 at once.
                    if (animState > 128) {
                        setState(51);
                    }
                    if (GameCore.keyCode == -7) {
                        setState(51);
                        return;
                    }
                    return;
                }
                setState(51);
                return;

            case 51:
                // Both the key and the 12-tick timeout lead to state 16. Both may fire in one
                // frame, which only repeats the same calls.
                if (GameCore.keyCode == -7) {
                    setTurn(board.side);
                    setState(16);
                }
                if (animState >= 12) {
                    setTurn(board.side);
                    setState(16);
                }
                paintBoard(render);
                return;

            case 52:
                paintBoard(render);
                int dropFrame2 = animState >> 1;
                // After 24 ticks the banner ends. cursorY 3 picks the drag-position animation;
                // otherwise the cursor position is used.
                if (animState >= 24) {
                    if (cursorY == 3) {
                        init((dragDeltaX - 3) * 26, (dragDeltaY - 3) * 26, 177, 12, 4);
                        return;
                    }
                    init((cursorCol - 3) * 26, (cursorRow2 - 3) * 26, 30, 12, 1);
                    return;
                }
                // Between ticks 20 and 23 the frame index is 10 or more, past dropStartY, so
                // nothing is drawn while waiting for the timeout.
                if (dropFrame2 >= 10) {
                    return;
                }
                // The turn is set exactly once, on tick 4 of the banner.
                if (animState == 4) {
                    setTurn(board.side);
                }
                if (dropFrame2 < 10) {
                    effectSprite.frame(21);
                    render.drawImage(effectSprite.current, dropStartY[dropFrame2], GameCore.screenHeight >> 1, 3);
                    return;
                }
                return;

            case 53:
                paintResultBoard(render);
                int dropFrame = animState >> 1;
                if (dropFrame < 10) {
                    effectSprite.frame(50);
                    if (dropFrame < 5) {
                        // dropOffsets are in a 220-high space and are scaled to the 320-high
                        // screen. For example, 110 * 320 / 220 = 160.
                        render.drawImage(effectSprite.current, 120, dropOffsets[dropFrame] * 320 / 220, 17);
                        return;
                    }
                    render.drawImage(effectSprite.current, 120, dropOffsets[4] * 320 / 220, 17);
                    effectSprite.frame(51);
                    // From frame 5 on, two side pieces slide in mirrored about x = 240 using
                    // rankOffsets[frame - 5]. rankOffsets needs at least 5 entries.
                    render.drawImage(effectSprite.current, rankOffsets[dropFrame - 5], (dropOffsets[4] + dropHeight) * 320 / 220, 17);
                    effectSprite.frame(52);
                    render.drawImage(effectSprite.current, 240 - rankOffsets[dropFrame - 5], (dropOffsets[4] + dropHeight) * 320 / 220, 17);
                    return;
                }
                // After the animation, lastMoveFrom 0 or 1 picks confirm dialog 5 or 6. Any other
                // value reuses the current count2.
                switch (lastMoveFrom) {
                    case 0:
                        count2 = 5;
                        break;
                    case 1:
                        count2 = 6;
                        break;
                    default:
                        break;
                }
                setState(23);
                return;

            case 54:
                return;

            case 55:
                elapsedTicks++;
                stepMoveAnimation();
                drawSelection(render);
                return;

            case 56:
                if (elapsedTicks < 2) {
                    elapsedTicks++;
                } else {
                    switch (GameCore.keyCode) {
                        case -7:
                            setState(homeScreen);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            setState(homeScreen);
                            break;
                        case -2:
                        case 56:
                            // The cursor moves between the two options. The false argument to
                            // nextIndex and prevIndex is passed as shown. Both options simply
                            // return to homeScreen.
                            menuIndex2 = GameCore.nextIndex(menuIndex2, 2, false);
                            break;
                        case -1:
                        case 50:
                            menuIndex2 = GameCore.prevIndex(menuIndex2, 2, false);
                            break;
                        default:
                            break;
                    }
                }
                GameCore.fillBackground(0);
                drawPanel(render, 5, 127, 230, 66);
                render.setColor(0);
                // The cursor marker is stepped 18 px per option, matching the rows at y = 142 and
                // 160.
                render.drawImage(board2.frame(95), 15, 142 + menuIndex2 * 18, 20);
                render.drawString("\u4e24\u5143\u4e70\u4e94\u5c40", 120, 142, 17);
                render.drawString("\u4e94\u5143\u65e0\u9650\u5c40", 120, 160, 17);
                drawOutlinedText(render, "\u786e\u5b9a", 8, 316, 10292993, 16627890, 36);
                drawOutlinedText(render, "\u8fd4\u56de", 232, 316, 10292993, 16627890, 40);
                return;

            case 57:
                return;

            case 88:
                drawQipuList(render);
                return;

            case 90:
                drawReplay(render);
                return;

            case 100:
                bgSprite.frame(10);
                render.drawImage(bgSprite.current, 0, 0, 0);
                render.setColor(0);
                drawWrappedText(helpLines[1], render, GameCore.screenWidth, null, 20);
                drawOutlinedText(render, "\u786e\u5b9a", 7, 316, 10292993, 16627890, 36);
                // Any key other than the "no key" value 268435455 dismisses the help page and goes
                // to state 51.
                if (GameCore.keyCode != 268435455) {
                    setState(51);
                    return;
                }
                return;

            case 110:
                bgSprite.frame(10);
                render.drawImage(bgSprite.current, 0, 0, 0);
                render.setColor(0);
                drawOutlinedText(render, "\u8fd4\u56de", 232, 316, 10292993, 16627890, 40);
                // Key -7 calls setState(1) here and again below. The second call also clears
                // rulesText, which must be set again before this screen is reused.
                if (GameCore.keyCode == -7) {
                    setState(1);
                }
                textY = 10;
                drawParagraph(render, rulesText, textY);
                if (GameCore.keyCode == -7) {
                    textY = 300;
                    rulesText = null;
                    setState(1);
                    return;
                }
                return;

            case 200: { // 提示弹窗
                int msgType = messageIndex;
                inMessage = true;
                // Key -7 here goes to state 0 without using messageNextState.
                if (GameCore.keyCode == -7) {
                    setState(0);
                }
                if (backdrop == null) {
                    // The dimmed backdrop is built once from effect frame 10 and kept for later
                    // popups.
                    backdrop = applyAlpha(effectSprite.frame(10), 21);
                }
                tileImage(render, backdrop);
                bgSprite.frame(5);
                render.drawImage(bgSprite.current, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
                render.setColor(0);
                drawOutlinedText2(render, "\u5f53\u524d\u6b8b\u5c40\u672a\u5f00\u542f", 120, 138, 17, 16776960, 0);
                drawOutlinedText2(render, "\u8fd4\u56de", GameCore.screenWidth - 30, 45 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                return;
            }

            case 201:
                drawMessage(render, messageIndex);
                return;

            case 203:
                drawLevelInfo(render);
                return;

            case 204:
                drawRechargeDialog(render, 1);
                return;

            case 205:
                drawRechargeDialog(render, 2);
                return;

            case 206:
                drawRechargeDialog(render, 3);
                return;

            case 207: // 充值成功
                // The confirm keys go to recharge step 2 (205), not back to the menu.
                if (GameCore.keyCode == 53 || GameCore.keyCode == -5 || GameCore.keyCode == -6) {
                    setState(205);
                }
                if (backgroundImage2 == null) {
                    backgroundImage2 = loadImage("/res/b4.png");
                }
                render.drawImage(backgroundImage2, animStep, drawOffsetY, centerAnchor);
                drawOutlinedText2(render, "\u5145\u503c\u6210\u529f", GameCore.screenWidth >> 1, -backgroundImage2.getHeight() / 4 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                drawOutlinedText2(render, "\u4f60\u5f53\u524d\u7684\u4f59\u989d\u662f\uff1a" + GameCore.balance, GameCore.screenWidth >> 1, -backgroundImage2.getHeight() / 4 - 20 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                // + binds before >>, so y = (imageHeight/2 + screenHeight) >> 1.
                drawOutlinedText2(render, "\u786e\u5b9a", 20, backgroundImage2.getHeight() / 2 + GameCore.screenHeight >> 1, 20, 16776960, 0);
                return;

            case 208:
                drawPagedText(render, helpLines[2], 15);
                return;

            case 209:
                highlightIndex = -1;
                drawPlayerInfo(render);
                return;

            case 210:
                highlightIndex = -1;
                drawResultScreen(render);
                return;

            case 211:
                drawLevelBar(render);
                handleKeys();
                return;

            case 212:
                startFadeIn();
                return;

            case 213:
                savedItem = MODE_MENU;
                setState(218);
                // chatTable is indexed by imageCount - 1, so imageCount must be 1 or more when
                // this state is reached.
                wrapText(savedItem, listBounds, chatTable[imageCount - 1]);
                return;

            case 214:
                return;

            case 215:
                drawChargeScreen(render);
                handleChargeKey(GameCore.keyCode);
                return;

            case 216:
                messageIndex = 7;
                messageNextState = 211;
                setState(200);
                return;

            // Resources load in slices: one loadStep per frame, with work done only at multiples
            // of 10 up to 80. The loading screen can therefore redraw between the heavy steps.
            case 217: { // 分步加载资源
                if (splashImage == null) {
                    loadSplash();
                }
                // An exception in a step is printed, and loadStep is then not advanced, so that
                // step runs again on the next frame.
                try {
                    if (loadStep == 0) {
                        try {
                            bannerFrames[0] = Image.createImage("/res/caidanl.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GameCore.prepare();
                        ai = new AudioController();
                        System.out.println("1");
                        ImageBank.collect();
                    } else if (loadStep == 10) {
                        if (bgSprite == null) {
                            bgSprite = new ImageBank('b', 11, 1);
                            bgSprite.load();
                        }
                        // effectSprite is recreated on every pass through step 10. bgSprite is
                        // created only if it is still null.
                        effectSprite = new ImageBank('f', 53, 16);
                        effectSprite.load();
                    } else if (loadStep == 20) {
                        tileBank = new ImageBank('o', 28, 32);
                        tileBank.load();
                        board2 = new ImageBank('i', 110, 32);
                        board2.load();
                        System.out.println("2");
                        ImageBank.collect();
                    }
                    if (loadStep == 30) {
                        String text = null;
                        try {
                            // str_text.bin holds one readUTF string. If reading fails, textData
                            // keeps its old value.
                            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/str_text.bin"));
                            text = stream.readUTF();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (text != null) {
                            textData = text;
                        }
                        boardSizes = new int[16];
                        System.out.println("3");
                        ImageBank.collect();
                        // board is created only after boardSizes, and before step 80 uses it in
                        // prepareGame.
                        board = new Board(this);
                        System.out.println("4");
                        ImageBank.collect();
                    } else if (loadStep == 40) {
                        cursorCol = 10;
                        cursorRow2 = 10;
                        hasSelection = false;
                        ImageBank.collect();
                        if (menuScreen == null) {
                            menuScreen = new SoundClip(0);
                        }
                        if (sound1 == null) {
                            sound1 = new SoundClip(1);
                        }
                    } else if (loadStep == 50) {
                        if (sound2 == null) {
                            sound2 = new SoundClip(2);
                        }
                        if (sound6 == null) {
                            sound6 = new SoundClip(6);
                        }
                        // SoundClip 7 is built but not stored.
                        new SoundClip(7);
                        if (sound3 == null) {
                            sound3 = new SoundClip(3);
                        }
                        if (sound4 == null) {
                            sound4 = new SoundClip(4);
                        }
                    } else if (loadStep == 60) {
                        if (voice101 == null) {
                            voice101 = new SoundClip(101);
                        }
                        if (voice103 == null) {
                            voice103 = new SoundClip(103);
                        }
                        if (voice109 == null) {
                            voice109 = new SoundClip(109);
                        }
                        if (voice104 == null) {
                            voice104 = new SoundClip(104);
                        }
                    } else if (loadStep == 70) {
                        if (voice107 == null) {
                            voice107 = new SoundClip(107);
                        }
                        if (voice106 == null) {
                            voice106 = new SoundClip(106);
                        }
                        if (voice108 == null) {
                            voice108 = new SoundClip(108);
                        }
                    } else if (loadStep == 80) {
                        prepareGame();
                        loadRecords();
                        resetPieces();
                        System.out.println("5");
                        ImageBank.collect();
                    }
                    loadStep++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once step 80 is done, loadTarget picks the first screen. The splash and logo
                // images are then dropped and resourcesLoaded is set.
                if (loadStep > 80) {
                    switch (loadTarget) {
                        case 0:
                            setState(215);
                            break;
                        case 1:
                            prepareLevelMenu();
                            setState(211);
                            retainCount = 0;
                            break;
                        case 2:
                            loadRecordList();
                            setState(12);
                            Board.gameMode = 3;
                            break;
                        case 3:
                            recordIndex = -1;
                            selectRecord(recordIndex);
                            setState(88);
                            break;
                        case 4:
                            rechargeStep = 1;
                            setState(204);
                            break;
                        default:
                            break;
                    }
                    if (logoImage != null) {
                        logoImage = null;
                    }
                    if (splashImage != null) {
                        splashImage = null;
                    }
                    resourcesLoaded = true;
                }
                drawLoading(render);
                return;
            }

            case 218: { // 关卡对话
                int level = imageCount;
                int talkKind = savedItem;
                if (portraitImage == null) {
                    // The portrait, title and talk images for the level are loaded on first use.
                    // The portrait is cleared when the dialog ends, so the next level loads its
                    // own.
                    portraitImage = loadImage("/girl_pic/players.bin_" + level + ".png");
                }
                if (titleImage == null) {
                    titleImage = loadImage("/res/" + level + ".png");
                }
                if (talkImage == null) {
                    talkImage = loadImage("/res/talk.png");
                }
                render.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                render.setColor(0);
                render.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                render.setColor(16777215);
                render.drawImage(titleImage, animStep, 20, 17);
                render.drawImage(portraitImage, 5, GameCore.screenHeight - talkImage.getHeight(), 36);
                render.drawImage(talkImage, 5, GameCore.screenHeight, 36);
                if (talkKind == MODE_INTRO) {
                    drawDialog(render, dialogLines, dialogIndex, listBounds);
                } else if (talkKind == MODE_MENU) {
                    drawDialog(render, dialogLines, dialogIndex, listBounds);
                }
                if (GameCore.keyCode == 53 || GameCore.keyCode == -6 || GameCore.keyCode == -5) {
                    // Confirm advances one line. On the last line the dialog is cleared;
                    // dialogLines becomes null, so it must be rebuilt before this state is entered
                    // again.
                    if (dialogIndex >= dialogLines.size() - 1) {
                        if (portraitImage != null) {
                            portraitImage = null;
                        }
                        dialogIndex = 0;
                        dialogText = null;
                        dialogLines = null;
                        // The MODE_MENU talk reopens the level menu. Any other kind except
                        // MODE_INTRO just returns without changing state.
                        if (talkKind != MODE_INTRO) {
                            if (talkKind == MODE_MENU) {
                                GameCore.active = true;
                                GameCore.setActive(true);
                                prepareLevelMenu();
                                setState(211);
                            }
                            return;
                        }
                        // After the intro, a cleared level is entered directly. Otherwise the
                        // not-yet-unlocked message (216) is shown.
                        if (GameCore.clearedLevels[level - 1] == 1) {
                            portraitImage = null;
                            retainCount = 0;
                            enterLevel();
                            return;
                        }
                        portraitImage = null;
                        setState(216);
                    } else {
                        dialogIndex++;
                    }
                }
                return;
            }

            default:
                return;
        }
    }
}
