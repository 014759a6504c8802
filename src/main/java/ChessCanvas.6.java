import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas {
    private int[] boardCells;
    private int[] flags;
    private static int timer;
    private static String statusText;
    private int[] scoreTable;
    private int[] frameTable;
    private int[] offsetTable;
    private static int frameTick;
    private static int stateTimer;
    private static int drawOffsetY;
    private static int menuIndex;
    private static int difficulty;
    private static int drawOffsetY2;
    private ImageBank backgroundSprite;
    private static int tickCount;
    private int cursorX;
    private int cursorY;
    private int labelOffset;
    private static int stateCounter;
    public static int activeMode;
    SoundEffect menuScreen;
    boolean soundPlaying;
    private Board board;
    private boolean busy;
    private int boardOffsetX;
    private int boardOffsetY;
    private int blackScore;
    private int fromRow;
    private SoundEffect menuAnimator;
    private static boolean blinkPhase;
    private int[] rowOffsets;
    private ImageBank bgSprite;
    private int animFrame2;
    private int animStart;
    private int animPiece;
    private int cursorCol;
    private int cursorRow2;
    private int hitCount;
    private int hitX;
    private int dragPiece;
    private int dragX;
    private int dragY;
    private int dragDeltaX;
    private int dragDeltaY;
    private boolean hasSelection;
    private int animationDelay;
    private int flashSquare;
    private int menuIndex2;
    private int focusIndex2;
    private static int animState;
    public boolean boardFlipped;
    private static int returnState;
    private int nextAction;
    private String[] dialogLines;
    private Image[] girlPics;
    private static int blinkTick;
    public boolean initialized;
    private boolean hasSave;
    private int puzzleIndex;
    public AudioController audioController;
    private Image backgroundImage;
    ImageBank cursorState;
    private int[] bounceOffsets = {-1, -1, -1, -2, -5, -3};
    private Image backgroundImage3;
    private String aboutText2;
    private String helpText;
    public String[] labels2;

    private void playAiMove() {
        busy = true;
        if (board.aiResult[0] != 0) {
            String message = "end ai " + board.aiResult[0];
            System.out.println(message);
            dragX = board.piecePos[board.movePiece] & 0xf;
            dragY = board.piecePos[board.movePiece] >> 4;
            int toCol = board.moveTo & 0xf;
            int toRow = board.moveTo >> 4;
            boolean catchGeneralsC = false;
            boolean joinC = false;
            // Only pieces of kind 7 get this scan; it walks down the file from the row below the
            // destination up to row 12 and flags the move when the first piece met is of kind 0.
            if (Board.pieceKinds[board.movePiece] == 7) {
                // scan the destination file for the first occupied square
                for (int row = toRow + 1; row < 13; row++) {
                    // Square value 32 marks an empty square, so the loop stops at the first
                    // occupied one.
                    if (board.squares[toCol + (row << 4)] != 32) {
                        if (Board.pieceKinds[board.squares[toCol + (row << 4)]] == 0) {
                            catchGeneralsC = true;
                        }
                        break;
                    }
                }
            }
            // moving piece shares the file of both pieces 0 and 16
            if ((board.piecePos[board.movePiece] & 0xf) == (board.piecePos[0] & 0xf)
                    && (board.piecePos[board.movePiece] & 0xf) == (board.piecePos[16] & 0xf)) {
                int iGeneralA = board.piecePos[0] >> 4;
                int iGeneralB = board.piecePos[16] >> 4;
                // Walks the rows strictly between piece 16 and piece 0, skipping empty squares and
                // the moving piece itself.
                int row = iGeneralB + 1;
                while (true) {
                    if (row < iGeneralA) {
                        int piece = board.squares[toCol + (row << 4)];
                        if (piece == 32 || piece == board.movePiece) {
                            row++;
                            continue;
                        }
                        if (Board.pieceKinds[piece] == 0) {
                            joinC = true;
                        }
                        if (Board.pieceKinds[piece] == board.movePiece) {
                            row++;
                            continue;
                        }
                    }
                    if (joinC) {
                        if (dragX == toCol) {
                            // The flag is cleared only when the piece stays on the same file and
                            // its new row still lies between the two pieces. Leaving that span
                            // sets it.
                            catchGeneralsC = !(toRow <= iGeneralA && toRow >= iGeneralB);
                            break;
                        }
                        catchGeneralsC = false;
                    }
                    break;
                }
            }
            if (catchGeneralsC) {
                System.out.println("flag");
                setState(38);
                return;
            }
            final Board b = board;
            int index = b.movePiece;
            int to = b.moveTo;
            int source = b.piecePos[index];
            int target = b.squares[to];
            boolean isDead;
            // Capturing piece 0 of the other side is not tried out on the board; the move is
            // simply not marked dead.
            if (Board.pieceSide[target] == (b.side + 1) % 2 && target == 0) {
                isDead = false;
            } else {
                // make the move on the board
                if (target == 32) {
                    // The row and column bit sets gain the destination bit only when it was empty.
                    // On a capture that bit is already set.
                    b.rowBits[to >> 4] |= b.rowMask[to];
                    b.colBits[to & 0xf] |= b.colMask[to];
                }
                b.rowBits[source >> 4] ^= b.rowMask[source];
                b.colBits[source & 0xf] ^= b.colMask[source];
                // update score
                byte soureType = Board.pieceTypes[index];
                // Indexes below 16 belong to the first side and score against firstValues; the
                // rest use secondValues.
                if (index < 16) {
                    b.firstScore -= Board.firstValues[soureType][source];
                    b.firstScore += Board.firstValues[soureType][to];
                } else {
                    b.secondScore -= Board.secondValues[soureType][source];
                    b.secondScore += Board.secondValues[soureType][to];
                }
                if (target != 32) {
                    byte targetType = Board.pieceTypes[target];
                    // A capture removes the taken piece's positional value from its owner's score.
                    if (index < 16) b.secondScore -= Board.secondValues[targetType][to];
                    else b.firstScore -= Board.firstValues[targetType][to];
                }

                b.squares[to] = index;
                b.squares[source] = 32;
                b.piecePos[index] = to;
                // piecePos 0 marks a piece as off the board. When target is 32 this writes slot 32
                // of piecePos.
                b.piecePos[target] = 0;
                // The check test runs while side still names the mover. side is flipped after the
                // test and flipped back after the undo, so its value on exit is unchanged.
                isDead = isInCheck();
                b.side = (b.side + 1) % 2;

                // undo
                b.piecePos[index] = source;
                b.squares[source] = index;
                if (target == 32) {
                    b.rowBits[to >> 4] ^= b.rowMask[to];
                    b.colBits[to & 0xf] ^= b.colMask[to];
                }
                b.rowBits[source >> 4] |= b.rowMask[source];
                b.colBits[source & 0xf] |= b.colMask[source];
                // update score
                if (index < 16) {
                    b.firstScore -= Board.firstValues[soureType][to];
                    b.firstScore += Board.firstValues[soureType][source];
                } else {
                    b.secondScore -= Board.secondValues[soureType][to];
                    b.secondScore += Board.secondValues[soureType][source];
                }

                if (target != 32) {
                    // A captured piece gets its square and position back and its value re-added.
                    // Otherwise the destination is emptied again.
                    b.piecePos[target] = to;
                    b.squares[to] = target;
                    byte targetType = Board.pieceTypes[target];
                    if (index < 16) b.secondScore += Board.secondValues[targetType][to];
                    else b.firstScore += Board.firstValues[targetType][to];
                }
                else b.squares[to] = 32;
                b.side = (b.side + 1) % 2;
            }
            if (isDead) {
                System.out.println("dead move");
                setState(38);
                return;
            }
            // Board coordinates start at 3, and each cell is 26 px. Example: dragX 5 gives (5 - 3)
            // * 26 = 52 px.
            startAnimation(177, 12, (dragX - 3) * 26, (dragY - 3) * 26, 2);
        } else {
            System.out.println("trap win");
            setState(38);
        }
    }

    private void paintBoard(Graphics g) {
        drawMenuBackground(g);
        if (animationDelay > 0) { animationDelay--; }

        int i;
        for (i = 0; i < 32; i++) {
            if (board.piecePos[i] != 0 && (i != dragPiece)) {
                drawCell(g, i);
            }
        }
        if (dragPiece != 32 && !hasSelection && board.piecePos[dragPiece] != 0) {
            drawCell(g, dragPiece);
        }
        if (dragX != 0) {
            g.setColor(0xffffff);
            // Cell rectangles are 21 px, drawn one pixel up and left of the cell origin. They are
            // skipped for rows below 3, which are off the board.
            if (dragY >= 3) g.drawRect(5+(dragX-3)*26-1, 60+(-30+(dragY-3)*26-1)+3, 21, 21);
            g.setColor(0xff00ff);
            if (dragDeltaY >= 3) g.drawRect(5+(dragDeltaX-3)*26-1, 60+(-30+(dragDeltaY-3)*26-1)+3, 21, 21);
        }
        g.setColor(0xbff3);
        if (cursorCol != 0) {
            if (hasSelection) g.drawRect(5+(hitCount-3)*26-1,
                    60+(-30+(hitX-3)*26-1)+3, 21, 21);
            // The idle cursor icon is hidden on the off phase of the blink, while a piece is
            // selected, once animState's low nibble reaches 11, and in state 51.
            if (!blinkPhase && !hasSelection
                    && (animState&0xf)<11
                    && returnState != 51) {
                int[] position = {5+26*(cursorCol-3), 60+3+26*(cursorRow2-3)};
                drawPieceIcon(g, position[0], position[1], 0);
            }
        }
        if (returnState == 48) {
            drawPieceIcon(g, getCellX(flashSquare), getCellY(flashSquare), 0);
        }
        if (dragPiece != 32 && hasSelection && board.piecePos[dragPiece] != 0
                && (animState&0xf)<11 && returnState != 51) {
            int[] position = {5+26*(cursorCol-3), 60+3+26*(cursorRow2-3)};
            drawPieceIcon(g, position[0], position[1], 1);
        }
        drawTransition(g);
    }

    private void loadIntroText() {
        String path = "/res/girlintro.txt";
        String quesInfo = null;
        try {
            // The resource is read as a single readUTF string. Any failure leaves quesInfo null,
            // and the method then returns with dialogLines untouched.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(path));
            quesInfo = dis.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (quesInfo == null) { return; }
        dialogLines = new String[8];
        // Entry i is the text after the first occurrence of the digit i, up to the next '|'. If a
        // digit is absent, loading stops and later lines stay null.
        for (int i = 1; i <= dialogLines.length; i++) {
            int firstIdx;
            if ((firstIdx = quesInfo.indexOf(i+"")) == -1) {
                return;
            }
            dialogLines[i-1] = quesInfo.substring(firstIdx+1,quesInfo.indexOf("|", firstIdx));
        }
    }

    private static Image loadImage(String path) {
        try {
            Image qidImg;
            // Returns null both on a null image and on any exception, so callers must handle a
            // null image.
            if ((qidImg = Image.createImage(path)) == null) { return null; }
            return qidImg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void initAnimators() {
        if (menuScreen == null) {
            menuScreen = new SoundEffect(0);
        }
        if (menuAnimator == null) {
            menuAnimator = new SoundEffect(101);
        }
    }

    private void loadGirlPictures() {
        // Pictures are 1.png to 9.png. One that fails to load leaves a null slot while the rest
        // still load.
        girlPics = new Image[9];
        for (int i = 0; i < girlPics.length; i++) {
            try {
                girlPics[i] = Image.createImage(new StringBuffer().append("/girl_pic/").append(i+1).append(".png").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        blinkTick = 0;
    }

    public final void loadMenuImages() {
        if (backgroundImage == null) { backgroundImage = loadImage("/res/menu.png"); }
        if (backgroundImage3 == null) { backgroundImage3 = loadImage("/res/reading.png"); }
    }

    private void paintMenu2(Graphics g) {
        if (boardFlipped) {
            if (GameCore.soundOn) {
                GameCore.stopSound();
            }
            GameCore.inputBlocked = !ActivationScreen.handleMoreKey();
            if (ActivationScreen.done) {
                ActivationScreen.done = false;
                boardFlipped = false;
                setState(0);
                return;
            }
            ActivationScreen.paintExitDialog(g);
            return;
        }
        switch (GameCore.keyCode) {
            case -2:
            case 54:
            case -4:
            case 56:
                // Down and right keys advance the selection, wrapping from 8 back to 1. Null
                // labels are skipped, so at least one label must be non-null in the scanned
                // direction.
                menuIndex2++;
                if (menuIndex2 > 8) { menuIndex2 = 1; }
                while (labels2[menuIndex2] == null) {
                    menuIndex2++; }
                break;
            case -1:
            case 52:
            case -3:
            case 50:
                menuIndex2--;
                // Up and left keys wrap from 0 or below to 8, then step down past null labels.
                if (menuIndex2 <= 0) { menuIndex2 = 8; }
                while (labels2[menuIndex2]  == null) {
                    menuIndex2--; }
                break;
            case 53:
            case -5:
            case -6:
                if (GameCore.soundOn) {
                    GameCore.playSound(menuScreen); }
                // nextAction records the chosen entry only while there is no save. States 217 and
                // 0xd9 are the same value.
                if (!hasSave) nextAction = menuIndex2;
                switch (menuIndex2) {
                    case 0: {
                        if (!hasSave) {
                            setState(217);
                            break; }
                        if (!GameCore.canContinue
                                || GameCore.usedCount >= GameCore.maxCount) {
                            setState(215);
                            break; }
                        setState(212);
                        break; }
                    case 1: {
                        // On an inactive copy with charge type 2 and progress 3 or more, entries 1
                        // to 3 raise the purchase prompt and return before the background is
                        // drawn.
                        if (!ActivationScreen.activated && ActivationScreen.chargeType == 2 && GameCore.progress >= 3) {
                            GameCore.showPurchase = true;
                            return; }
                        if (!hasSave) {
                            setState(217);
                            break; }
                        loadGirlPictures();
                        setState(211);
                        focusIndex2 = 0;
                        break; }
                    case 2: {
                        if (!ActivationScreen.activated && ActivationScreen.chargeType == 2 && GameCore.progress >= 3) {
                            GameCore.showPurchase = true;
                            return; }
                        if (!hasSave) { setState(0x00d9); }
                        else { loadLevels(); setState(12); Board.level = 3; }
                        if (hasSave) {
                            // With a save, progress 3 or more sets every level state to 2;
                            // otherwise every state is reset to 0.
                            if (GameCore.progress >= 3) {
                                for (int i = 0; i < GameCore.levelStates.length; i++) {
                                    GameCore.levelStates[i] = 2; }
                            }
                            else {
                                for (int i = 0; i < GameCore.levelStates.length; i++) {
                                    GameCore.levelStates[i] = 0; }
                            }
                        }
                        break; }
                    case 3: {
                        if (!ActivationScreen.activated && ActivationScreen.chargeType == 2 && GameCore.progress >= 3) {
                            GameCore.showPurchase = true;
                            return; }
                        if (!hasSave) { setState(217); }
                        else { puzzleIndex = -1; loadPuzzle(puzzleIndex); setState(88); }
                        if (hasSave) {
                            if (GameCore.progress >= 3) {
                                for (int i = 0; i < GameCore.puzzleStates.length; i++) {
                                    GameCore.puzzleStates[i] = 2; }
                            }
                            else {
                                for (int i = 0; i < GameCore.puzzleStates.length; i++) {
                                    GameCore.puzzleStates[i] = 0; }
                            }
                        }
                        break; }
                    case 4: {
                        ActivationScreen.openMoreGame(); Gamelet.instance.notifyDestroyed();
                        break; }
                    case 5: setState(11); break;
                    case 6: {
                        if (bgSprite == null) {
                            // The help and about screens share one background bank, which is
                            // created and loaded only on first use.
                            try { bgSprite = new ImageBank('b', 11, 1); bgSprite.load(); } catch (Exception e) { (e).printStackTrace(); }
                        }
                        helpText = "<游戏中操作>&方向键，2468键：&移动棋子 5键：选中棋子&,左软键调出菜单&";
                        setState(4);
                        break; }
                    case 7: {
                        if (bgSprite == null) {
                            try { bgSprite = new ImageBank('b', 11, 1); bgSprite.load(); } catch (Exception e) { (e).printStackTrace(); }
                        }
                        aboutText2 = "游戏名称:&四大美女斗象棋（智能版）&版本号：1.0.0&公司名称:&示例游戏工作室&客服电话:&000-00000000&客服E-mail&service@mail.example&";
                        setState(110);
                        break; }
                    case 8: boardFlipped = true; ActivationScreen.setPendingKey(0); break;
                    default: break;
                } break;
            default: break; }
        if (backgroundImage == null) {
            loadMenuImages(); }
        g.drawImage(backgroundImage, 0, 0, 0);
        g.setFont(Font.getFont(0, 1, 8));
        int color;
        // Entry 4 is drawn in red, and every other label in white.
        if (menuIndex2 == 4) {
            color = 0xff0000; }
        else {
            color = 16777215; }
        drawOutlinedText2(g, labels2[menuIndex2], GameCore.screenWidth >> 1, GameCore.screenHeight-17, 33, color, 0);
        g.setFont(Font.getFont(0, 0, 8));
    }

    private void initMoveAnimation() {
        board.searchMove();
        animPiece = board.bestPiece;
        // Positions are converted to pixel offsets from board column and row 3. The piece's
        // current draw position starts at its source square.
        animFrame2 = ((board.bestTo&0xf)-3)*26;
        animStart = ((board.bestTo>>4)-3)*26;
        blackScore = ((board.bestFrom&0xf)-3)*26;
        fromRow = ((board.bestFrom>>4)-3)*26;
        boardOffsetX = blackScore;
        boardOffsetY = fromRow;
    }

    private void stepMoveAnimation() {
        blackScore = animFrame2;
        fromRow = animStart;
        boolean moveStep = true;
        // Pieces whose rowOffsets entry is 6 move 2 px per frame; all others move 8 px.
        if (rowOffsets[animPiece] == 6) { moveStep = false; }
        if (blackScore == animFrame2 && fromRow == animStart) { updatePhase(); }
        else {
            if (blackScore == animFrame2 && fromRow != animStart) {
                boardOffsetY += fromRow >= animStart ? -(moveStep?8:2):(moveStep?8:2);
                if (fromRow < animStart && boardOffsetY >= animStart) { updatePhase(); }
                if (fromRow > animStart && boardOffsetY <= animStart) { updatePhase(); }
                return;
            }
            if (fromRow == animStart && blackScore != animFrame2) {
                boardOffsetX += blackScore >= animFrame2 ? -(moveStep?8:2):(moveStep?8:2);
                if (blackScore < animFrame2 && boardOffsetX >= animFrame2) { updatePhase(); }
                if (blackScore > animFrame2 && boardOffsetX <= animFrame2) { updatePhase(); }
                return;
            }
            // diagonal move
            if (fromRow != animStart && blackScore != animFrame2) {
                boardOffsetX += blackScore >= animFrame2 ? -(moveStep?8:2):(moveStep?8:2);
                // A diagonal move steps along X and takes Y by linear interpolation between the
                // endpoints. Example: from (0,0) to (52,26) with X at 16 gives Y = 16 * 26 / 52 =
                // 8.
                boardOffsetY = (boardOffsetX-blackScore)*(animStart-fromRow)/(animFrame2-blackScore) + fromRow;
                if (blackScore < animFrame2 && boardOffsetX >= animFrame2) { updatePhase(); }
                if (blackScore > animFrame2 && boardOffsetX <= animFrame2) { updatePhase(); }
            }
        }
    }

    private void paintAnimatedBoard(Graphics g) {
        drawMenuBackground(g);
        if (animationDelay > 0) {
            int t;
            // t counts up as animationDelay falls and is capped at 5, so it indexes bounceOffsets
            // (six entries) and frames 3 to 8. A delay of 6 gives t 0, frame 3, and a lift of -1
            // px.
            if ((t = 6-animationDelay) > 5) { t = 5; }
            cursorState.setFrame(t+3);
            g.drawImage(cursorState.image, getCellX(flashSquare)+10, getCellY(flashSquare)+bounceOffsets[t]+10,
                    Graphics.VCENTER|Graphics.HCENTER);
            animationDelay--;
        }
        int i;
        for (i = 0; i < 32; i++) {
            // Unlike paintBoard, this draws pieces by pixel position. The dragged piece is left
            // out here and drawn last so it sits on top.
            if (board.piecePos[i] != 0 && (i != dragPiece)) {
                drawPiece(g, getCellX(i), getCellY(i), i);
            }
        }
        if (dragPiece != 32 && !hasSelection && board.piecePos[dragPiece] != 0) {
            drawCell(g, dragPiece);
        }
        if (dragX != 0) {
            g.setColor(0xffffff);
            if (dragY >= 3) g.drawRect(5+(dragX-3)*26-1, 60+(-30+(dragY-3)*26-1)+3, 21, 21);
            g.setColor(0xff00ff);
            if (dragDeltaX >= 3) g.drawRect(5+(dragDeltaX-3)*26-1, 60+(-30+(dragDeltaY-3)*26)+3, 21, 21);
        }
        g.setColor(0xbff3);
        if (cursorCol != 0) {
            if (hasSelection) g.drawRect(5+(hitCount-3)*26-1,
                    60+(-30+(hitX-3)*26-1)+3, 21, 21);
            if (!blinkPhase && !hasSelection && (animState&0xf)<11 && returnState != 51) {
                int[] position = {5+26*(cursorCol-3), 60+3+26*(cursorRow2-3)};
                drawPieceIcon(g, position[0], position[1], 0);
            }
        }
        if (dragPiece != 32 && hasSelection && board.piecePos[dragPiece] != 0
                && (animState&0xf)<11 && returnState != 51) {
            int[] position = {5+26*(cursorCol-3), 60+3+26*(cursorRow2-3)};
            drawPieceIcon(g, position[0], position[1], 1);
        }
        drawTransition(g);
    }
}
