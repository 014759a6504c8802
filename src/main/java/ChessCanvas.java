import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas {
    private int[] pieceXs;
    private int[] pieceYs;
    private static int playerOne;
    private static String statusText;
    private int[] moveFrom;
    private int[] moveTo;
    private int[] moveHistory;
    private static int playerTwo;
    private static int menuWidth;
    private static int halfScreenHeight;
    private static int halfScreenWidth;
    private static int turnComputer;
    private static int menuX;
    private ImageBank frameImages;
    private static int levelNormal;
    private int cursorX;
    private int cursorY;
    private int selectedX;
    private int selectedY;
    private int frameCounter;
    private static int levelEasy;
    private static int turnPlayer;
    private static final int fontBaseline;
    private static int fontCenterOffset;
    private static int fontHeight;
    private static int levelHard;
    private static int gameState;
    public static int currentScreen;
    private static int undoLimit;
    private int menuIndex;
    Sprite boardSprite;
    private Sprite pieceSprite;
    private Sprite cursorSprite;
    private int scrollOffset;
    private int scrollTarget;
    private int selectedPiece;
    private int moveCount;
    boolean paused;
    private static Random random;
    private ChessEngine engine;
    private boolean playerFirst;
    private int animX;
    private int animY;
    private int animTargetX;
    private int animTargetY;
    private Sprite menuSprite;
    private Sprite titleSprite;
    private Sprite backgroundSprite;
    private int animFrame;
    private Sprite iconSprite;
    /**
     * animStep starts at 16, half of the 32 px cell and piece size set in the constructor.
     */
    private int animStep = 16;
    private Sprite buttonSprite;
    private Sprite arrowSprite;
    private Sprite markSprite;
    private Sprite hintSprite;
    private Sprite dialogSprite;
    private Sprite logoSprite;
    private static boolean soundEnabled;
    private int[] pieceTypes;
    private Image boardImage;
    private int[] flippedPieceTypes;
    private int[] animDelays;
    private int menuSelection;
    private int menuScroll;
    private ImageBank pieceImages;
    private int boardOffsetX;
    private int boardOffsetY;
    private int cellWidth;
    private int boardLeft;
    private int boardTop;
    private int boardRight;
    private int boardBottom;
    private int cellHeight;
    private int dragStartX;
    private int dragStartY;
    private int dragX;
    private int dragY;
    private int[][] boardCells;
    private int[] helpBoxBounds;
    private int[] aboutBoxBounds;
    private int[] infoBoxBounds;
    private int lastFromX;
    private int lastFromY;
    private int lastToX;
    private int lastToY;
    private int pieceWidth;
    private int pieceHeight;
    private boolean moveReady;
    private int hintFrom;
    private int hintTo;
    private int thinkTicks;
    private int[][] board;
    private int historyCount;
    private String[] menuItems;
    private String[] messageLines;
    private int messageIndex;
    private static int charWidth;
    private int[] scores;
    private int winCount;
    private int lossCount;
    private int fadeAlpha;
    private int drawCount;
    private int rank;
    private static int highScore;
    private boolean firstRun;
    public boolean finished;
    private static int tickCount;
    private String endMarker;
    private static Font boldFont;
    private Font plainFont;
    private ImageBank iconImages;
    private int[] rgbBuffer;
    private Image bufferImage;
    private int scrollY;
    private int textWidth;
    private int textHeight;
    private static int lastKey;
    private int pressedKey;
    private String[] wrappedLines;
    private int[] textBoxBounds;
    private Image[] pieceFrames;
    private int pageCount;
    private String[][] storyTexts;
    private static int currentPage;
    private static int[][] labelPositions;
    private Vector moveList;
    private Image titleImage;
    private int titleY;
    private Image backgroundImage;
    private Image[] avatarImages;
    private Image logoImage;
    private int selectedRow;
    private int selectedColumn;
    private int hoverIndex;
    private boolean loading;
    private boolean loaded;
    private boolean hintVisible;
    public boolean running;
    private boolean undoRequested;
    private static boolean vibrationEnabled = false;
    private boolean menuOpen;
    private int lastSelection;
    private int tipIndex;
    private int tipTimer;
    private int flashTimer;
    public GameRecord record;
    private boolean saved;
    private byte[] redCaptured;
    private byte[] blackCaptured;
    private byte[] settingsData;
    private static int selectedLevel;
    private Image softkeyLeftImage;
    private Image softkeyRightImage;
    private Image arrowImage;
    private int arrowX;
    private int arrowY;
    ImageBank uiImages;
    private int pendingScreen;
    /**
     * The key code table has six entries and lists -1 three times, so several slots map to the
     * same code.
     */
    private int[] keyCodeMap = {-1, -1, -1, -2, -5, -3};
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int[] slideOffsets;
    private int slideIndex;
    private String[] sampleMoves;
    private String[] recordMoves;
    private int[] dialogBoxBounds;
    private int scrollSpeed;
    private Image redPieceImage;
    private Image blackPieceImage;
    private int[] slideTargets;
    private int waitFrames;
    private int[][] savedBoard;
    private int replayIndex;
    private int replayTimer;
    private int difficulty;
    private String[][] puzzleTexts;
    private int puzzleNumber;
    private String currentMessage;
    private String titleText;
    private String[][] manualTexts;
    private Image dialogImage;
    private int dialogState;
    private String inputText;
    public String[] menuLabels;
    private Image menuImage;
    private String helpText;
    private String aboutText;
    private Image splashImage;
    private int splashY;
    private int splashTimer;
    private int shakeOffset;
    private int[][] moveTable;
    private int[] menuItemX = {-100, -20, 60, 120, 120, 120, 120, 180, 260, 340};
    private int capturedPiece;
    private Vector undoStack;
    private int screenWidth;
    private int[] pathBuffer;

    static {
        gameState = 0;
        currentScreen = 0;
        soundEnabled = false;
        levelEasy = 1;
        levelNormal = 2;
        levelHard = 3;
        turnPlayer = 1;
        turnComputer = 2;
        String[] pieceNames = {"\u5e05", "\u4ed5", "\u76f8", "\u9a6c", "\u8f66", "\u70ae", "\u5175", "\u5c06", "\u58eb",
                "\u8c61", "\u9a6c", "\u8f66", "\u70ae", "\u5352"};
        String[] numerals = {"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b", "\u4e5d",
                "\u5341"};
        // The menu is three slots of one glyph plus 6 px each, one more glyph, and 20 px of
        // margin. With a 12 px glyph that gives (12 + 6) * 3 + 12 + 20 = 86. The assignment inside
        // also sets charWidth, which later code reads.
        menuWidth = ((charWidth = GameCore.menuFont.stringWidth("\u83dc")) + 6) * 3 + charWidth + 10 + 10;
        // Shift binds looser than minus, so this is (240 - menuWidth) / 2, which centres the menu
        // on a 240 px width. With a width of 86 the menu starts at x = 77.
        menuX = 240 - menuWidth >> 1;
        statusText = "";
        // fontHeight is one less than the font's reported height, and boldFont is assigned inline
        // here, before fontBaseline reads it.
        fontHeight = (boldFont = Font.getFont(0, 1, 8)).getHeight() - 1;
        // The measured width is discarded, so this call only touches the font.
        boldFont.stringWidth("\u5bbd");
        // fontBaseline is static final, so this single assignment in the static block is the only
        // one it may ever get. The offset is the baseline minus half of fontHeight. With a
        // baseline of 14 and fontHeight 17 that gives 14 - 8 = 6.
        fontCenterOffset = (fontBaseline = boldFont.getBaselinePosition()) - (fontHeight >> 1);
        labelPositions = new int[][]{{37, 54}, {37, 98}, {42, 45}};
        // These copy GameCore's size at class initialisation, so GameCore.screenWidth and
        // screenHeight must already hold real values the first time ChessCanvas is used. Later
        // changes to them are not seen here.
        halfScreenWidth = GameCore.screenWidth >> 1;
        halfScreenHeight = GameCore.screenHeight >> 1;
        undoLimit = 3;
        selectedLevel = 0;
        currentPage = 0;
        playerOne = 1;
        playerTwo = 2;
    }

    public ChessCanvas() {
        int[] offsetsSmall = {0, 0, -1};
        int[] offsetsLarge = {0, -2, -10};
        short[] pointsX1 = {166, 125, 42, 3, 46, 109, 171, 78};
        short[] pointsY1 = {87, 130, 139, 77, 34, 36, 50, 66};
        int[] leftPositions = {85, 85, 86};
        int[] rightPositions = {101, 101, 100};
        // The table has 33 entries. The first 16 hold types 0-6 and the next 16 hold types 7-13,
        // each side counted 1, 2, 2, 2, 2, 2, 5. The closing -1 ends the list, so scans must stop
        // at it.
        pieceTypes = new int[]{0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13,
                13, 13, 13, -1};
        // This is the same layout with the two 16-entry halves swapped, so entry i here is entry i
        // of pieceTypes shifted by 7 between the two type ranges. Both tables must keep the same
        // length and the -1 at the end.
        flippedPieceTypes = new int[]{7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 13, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
                6, 6, 6, -1};
        animDelays = new int[]{3, 2, 2, 4, 2, 2, 3, 4, 2, 2, 3, 2, 3, 3, 2, 3, 2, 2, 4, 2, 2, 3, 3, 2, 2, 2, 2};
        avatarImages = new Image[1];
        pendingScreen = -1;
        finished = false;
        // These bounds arrays all share one layout, a leading 0 followed by four numbers, and the
        // box arrays below repeat that layout.
        dialogBoxBounds = new int[]{0, 10, 160, 220, 130};
        selectedColumn = -1;
        flashTimer = 0;
        sampleMoves = new String[]{"g2\u5e733", "A6\u90001", "d5\u8fdb4", "B5\u8fdb6"};
        selectedRow = -1;
        replayIndex = 0;
        replayTimer = 0;
        saved = false;
        // settingsData and the two capture arrays each have 7 bytes, one per slot. Code indexing
        // them must stay below 7.
        settingsData = new byte[7];
        difficulty = 4;
        splashTimer = 0;
        // moveList starts empty. historyCount is set to 0 a few lines below to match it.
        moveList = new Vector<>();
        redCaptured = new byte[7];
        blackCaptured = new byte[7];
        historyCount = 0;
        slideIndex = 0;
        loading = false;
        titleY = 320;
        menuLabels = new String[]{null, "\u6e38\u620f\u5f00\u59cb", "\u7ecf\u5178\u6b8b\u5c40", "\u5927\u5e08\u68cb\u8c31", null,
                "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
                "\u9000\u51fa\u6e38\u620f"};
        scrollY = 0;
        drawCount = 0;
        undoRequested = false;
        hintVisible = false;
        // The board array is 16 by 16, larger than the playing grid, so indices must stay inside
        // 0-15.
        board = new int[16][16];
        pageCount = 1;
        pieceFrames = null;
        int[] slotValues = {50, 50, 50, 50, 50, 50};
        int[][] slotRects = {{10, 47, 40, 37}, {93, 47, 40, 37}, {179, 47, 40, 37}, {10, 114, 40, 37}, {93, 114, 40, 37},
                {179, 114, 40, 37}};
        firstRun = true;
        aboutBoxBounds = new int[]{0, 7, 219, 213, 90};
        infoBoxBounds = new int[]{0, 112, 24, 105, 132};
        puzzleNumber = 1;
        // help pages, each closed by the "end" marker
        helpText = "1:1end2:2\u6b22\u8fce\u6765\u5230\u8c61\u64cd\u4f5c>&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de&<\u6e38\u620f\u4e2d\u64cd\u4f5c>&\u65b9\u5411\u952e\uff0c2468\u952e\uff1a\u79fb\u52a8&5\u952e\uff1a\u9009\u4e2d,\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355&*\u53f7\u952e\u67e5\u770b\u4e2a\u4eba\u4fe1\u606f&<\u6e38\u620f\u4fe1\u606f>&\u53ef\u4ee5\u901a\u8fc7\u548c\u7535\u8111\u5bf9\u6218\u6765\u63d0&\u5347\u81ea\u5df1\u7b49\u7ea7\uff0c\u63d0\u5347\u7b49\u7ea7\u53ef&\u4ee5\u514d\u8d39\u7684\u6253\u5f00\u6b8b\u5c40\u548c\u5927\u5e08&\u68cb\u8c31\u53ef\u88ab\u514d\u68cb\u4e16\u754c2end3:3\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c3end4:4\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c4end5:5\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c5end6:6\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c6end7:7\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c7end";
        endMarker = "end";
        bufferImage = null;
        savedBoard = null;
        fadeAlpha = 255;
        storyTexts = new String[][]{{"girl 1 \u963f\u5927\u6cd5\u5a01\u5c14\u6cd5\u5b9a\u4ed6\u989d\u6211 \u53ef\u53ef\u53ef\u53ef\u53ef\u53ef\u53ef\u53ef \u7ecf\u7ecf\u7ecf\u7ecf\u7ecf\u5c06\u4f1a\u548c\u548c\u548c\u4e2a\u597d\u4e45 \u548c\uff1b\u9ed1\u6770\u514b\u9ad8\u79d1\u6280\u5316\u8001\u5ba2\u6237\u8003\u8651",
                "girl end suc", "girl end failed"}, {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"}};
        lastSelection = -1;
        waitFrames = 30;
        menuOpen = false;
        pressedKey = -1;
        tipIndex = 0;
        currentMessage = null;
        screenWidth = GameCore.screenWidth;
        int[] palette = {255, 65280, 16711680, 16776960, 16777215, 65535, 1048560};
        wrappedLines = null;
        textBoxBounds = new int[]{0, 14, 153, 213, 108};
        // The measured width and height are not kept, so these two calls only query the font.
        plainFont = Font.getFont(0, 0, 8);
        plainFont.charWidth('\u6c49');
        plainFont.getHeight();
        helpBoxBounds = new int[]{0, 10, 97, 221, 84};
        menuSelection = -1;
        capturedPiece = -1;
        slideOffsets = new int[]{-73, 12, 36, 50, 64};
        scrollSpeed = 30;
        slideTargets = new int[]{-5, 32, 64, 94, 94};
        splashY = 125;
        int[] layerOffsets;
        (layerOffsets = new int[4])[0] = 0;
        layerOffsets[1] = -8;
        layerOffsets[2] = -16;
        layerOffsets[3] = -24;
        short[] pointsX2;
        (pointsX2 = new short[8])[0] = 123;
        pointsX2[1] = 93;
        pointsX2[2] = 33;
        pointsX2[3] = 4;
        pointsX2[4] = 34;
        pointsX2[5] = 80;
        pointsX2[6] = 126;
        pointsX2[7] = 66;
        short[] pointsY2;
        (pointsY2 = new short[8])[0] = 62;
        pointsY2[1] = 96;
        pointsY2[2] = 103;
        pointsY2[3] = 58;
        pointsY2[4] = 25;
        pointsY2[5] = 28;
        pointsY2[6] = 37;
        pointsY2[7] = 66;
        int[] centerPositions;
        (centerPositions = new int[3])[0] = 63;
        centerPositions[1] = 63;
        centerPositions[2] = 64;
        int[] frameSequence;
        (frameSequence = new int[4])[0] = 0;
        frameSequence[1] = 1;
        frameSequence[2] = 1;
        frameSequence[3] = 2;
        playerFirst = true;
        lossCount = 0;
        animX = 0;
        animY = 0;
        animTargetX = 0;
        animTargetY = 0;
        boardOffsetX = 0;
        boardOffsetY = 0;
        cellWidth = 32;
        cellHeight = 32;
        dragStartX = 0;
        dragStartY = 0;
        dragX = 0;
        dragY = 0;
        lastFromX = 0;
        lastFromY = 0;
        lastToX = 0;
        lastToY = 0;
        pieceWidth = 32;
        pieceHeight = 32;
        thinkTicks = 0;
        scrollOffset = 0;
        menuScroll = 0;
        scrollTarget = 0;
        selectedPiece = -1;
        moveCount = 0;
        running = false;
        paused = false;
        lastKey = -1;
        (random = new Random(System.currentTimeMillis())).setSeed(System.currentTimeMillis());
    }

    // Draws the framed message box; its position and size are fixed, the arguments are not used.
    private void drawMessageFrame(Graphics graphics, int x, int y, int width, int height) {
        int frameHeight = 66;
        int frameWidth = 230;
        int frameTop = 127;
        int frameLeft = 5;
        frameImages.load(82);
        int cornerWidth = frameImages.image.getWidth();
        int cornerHeight = frameImages.image.getHeight();
        int top = frameTop - 5;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The corner sits 5 px left of and 5 px above
        // the box, so the border frames the filled area.
        graphics.drawImage(frameImages.image, frameLeft - 5, top, 20);
        GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - cornerWidth + 5, top, 2);
        frameImages.load(83);
        int edgeWidth = frameImages.image.getWidth();
        int edgeHeight = frameImages.image.getHeight();
        // Tiles repeat only while a whole tile still fits above the frame's bottom, so no tile
        // runs past the box. The gap this can leave is covered by the tile drawn flush to the
        // bottom just after the loop.
        for (int edgeY = top + cornerHeight; edgeY + edgeHeight < frameTop + frameHeight; edgeY += edgeHeight) {
            graphics.drawImage(frameImages.image, frameLeft - 5, edgeY, 20);
            GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - edgeWidth + 5, edgeY, 2);
        }
        // This tile is placed against the bottom edge, not continued from the loop, so it may
        // overlap the last looped tile. That keeps the edge closed for any tile height.
        graphics.drawImage(frameImages.image, frameLeft - 5, frameTop + frameHeight - edgeHeight, 20);
        GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - edgeWidth + 5, frameTop + frameHeight - edgeHeight, 2);
        // The corner image is loaded again because the edge image replaced it in frameImages. The
        // bottom corners are drawn last with the same image.
        frameImages.load(82);
        GameCore.drawTransformed(frameImages.image, frameLeft - 5, frameTop + frameHeight - cornerHeight + 5, 1);
        GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - cornerWidth + 5, frameTop + frameHeight - cornerHeight + 5, 3);
        // The fills come after the borders. The outer rectangle gives a 1 px rim, and the inner
        // one, 1 px smaller on each side, covers the middle.
        graphics.setColor(6117206);
        graphics.fillRect(5, 127, 230, 66);
        // setColor uses only the low 24 bits, so the top byte of this value has no effect and the
        // colour drawn is white.
        graphics.setColor(268435455);
        graphics.fillRect(6, 128, 228, 64);
    }

    // Draws text with a one-pixel outline; the colours are fixed, the colour arguments are ignored.
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        // The outline is the text drawn four times, offset by 1 px left, right, up and down. The
        // fill is drawn last so it sits on top; swapping the order would hide the fill.
        graphics.setColor(16627890);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(10292993);
        graphics.drawString(text, x, y, anchor);
    }
}
