/*
 * Drives every screen of a Chinese-chess game as one state machine. drawScreen runs each frame,
 * switches on state, paints that screen and reads GameCore.keyCode. setState only stores
 * pendingState, and enterState later installs it, saving previousState and zeroing the tick
 * counters. Player moves pass through handleBoardKey, isValidMove and movePiece, while computer
 * replies come from openingBook.search or engine.searchBestMove through playAiMove.
 * startAnimation, stepMoveAnimation and updatePhase chain the move animations according to
 * playPhase, and all of them keep the squares, piecePos, occupancy bits and scores of the shared
 * Board in engine consistent with one another.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas {
    /**
     * Screen x where each of the 32 pieces ends its opening slide-in. initSlideIn fills it from
     * getPieceX, and drawBoard snaps slideX to it once that piece's four-tick window is over.
     */
    private int[] slideTargetX;
    /**
     * Current x drawn for each piece during drawBoard's slide-in. It holds an interpolated value
     * only while that piece's four-tick window is running, and the target value afterwards.
     */
    private int[] slideX;
    /**
     * Talk kind for the pre-match dialogue, compared with talkMode in wrapText and state 218. It
     * differs from talkResult, so the two texts and the two ways out of the talk can be told
     * apart.
     */
    private static int talkIntro;
    private static String statusText;
    /**
     * Starting y of each piece's slide-in. initSlideIn sets every entry to 0, so all pieces come
     * in from the top edge.
     */
    private int[] slideStartY;
    private int[] slideTargetY;
    private int[] slideY;
    /**
     * Talk kind for the post-match dialogue. wrapText then picks the success or failure text from
     * playerWon, and the end of this talk reopens the gallery.
     */
    private static int talkResult;
    /**
     * Width of a three-item menu, computed in the static block from the width of one wide glyph.
     * menuX centres it on a 240-pixel screen.
     */
    private static int menuWidth;
    private static int halfScreenHeight;
    private static int halfScreenWidth;
    /**
     * Values parseMoveCode stores in its marker variable when a move code begins with a front or
     * back character: markerFront is 1, markerBack is 2, and 0 means no marker.
     */
    private static int markerBack;
    private static int menuX;
    /**
     * Image bank loaded at loading step 20. Frames 82 and 83 are the message-frame corner and
     * edge, frames from 90 upwards are the cursor icons used by drawPieceIcon, and frame 95 is the
     * option marker of state 56.
     */
    private ImageBank frameImages;
    /**
     * Direction codes for parseMoveCode, matching the cases of its final switch. dirAcross (1)
     * keeps the row, dirUp (2) lowers the row number, and dirDown (3) raises it.
     */
    private static int dirUp;
    /**
     * Number of the level being played. openLevel caps it at 7 for later levels and startNewGame
     * sets 8. drawResultScreen compares it with GameCore.lastLevel to choose between the level
     * list and the main menu.
     */
    private int stageLevel;
    private int cursorY;
    private int selectedX;
    /**
     * selectedY and frameCounter are always written as a pair: 2 and 0, 0 and 2, or 2 and 1. The
     * writers are updateHint, updatePhase cases 5 and 6, and enterState's win and loss cases.
     */
    private int selectedY;
    private int frameCounter;
    private static int dirAcross;
    private static int markerFront;
    private static final int fontBaseline;
    private static int fontCenterOffset;
    private static int fontHeight;
    private static int dirDown;
    private static int gameState;
    /**
     * Reset to 0 on entering the main menu and set from menuIndex by startNewGame. Entering state
     * 3 copies it back into menuIndex.
     */
    public static int currentScreen;
    private static int centerAnchor;
    private int menuIndex;
    SoundEffect menuMusic;
    private SoundEffect soundA1;
    private SoundEffect soundA2;
    /**
     * Toggled between 0 and 1 on every frame state 40 is shown. enterState case 40 and updatePhase
     * cases 5 and 6 read it to choose a cursor start square and which range of captured pieces
     * sets the hint.
     */
    private int scrollOffset;
    /**
     * Counter advanced by drawMenuBackground and drawReplay and wrapped back to 0 at 104.
     */
    private int scrollTarget;
    /**
     * Step that updatePhase runs when the current animation ends, or -1 for none. Phases 1 and 4
     * return to play after the player's and the computer's moves, 2 and 3 move the computer's
     * piece, 5 to 8 lead back to play, and 9 takes back moves.
     */
    private int playPhase;
    /**
     * Counts take-back passes in updatePhase case 9. Pass 0 undoes one move and may animate
     * another; pass 1 undoes again and finishes through resetTurnState, which sets it back to 0.
     */
    private int undoPass;
    /**
     * True during a match against a chosen opponent (set by startNewGame) and false for endgame
     * puzzles (set by loadLevels). It changes the in-game menu items, where resigning leads, and
     * whether a win is recorded and rewarded.
     */
    boolean matchMode;
    private static Random random;
    /**
     * Shared board model, created at loading step 30. squares maps a packed square to a piece
     * index (32 when empty), piecePos maps a piece index back to its square (0 once captured), and
     * rowBits and colBits mirror the occupancy.
     */
    private Board engine;
    /**
     * False only while searchAiMove runs the engine search. State 16 neither reads keys nor paints
     * the board while it is false.
     */
    private boolean boardReady;
    /**
     * Pixel offsets of the animated object relative to the board origin. stepMoveAnimation moves
     * animX and animY from animFromX and animFromY toward animToX and animToY.
     */
    private int animX;
    private int animY;
    private int animFromX;
    private int animFromY;
    private SoundEffect soundA101;
    private SoundEffect soundA106;
    private SoundEffect soundA108;
    /**
     * 1-based number of the story section shown by state 215, or 0 when no section has been read
     * yet. drawStoryScreen draws a different scene for sections 1, 2 and 4.
     */
    private int storySection;
    private SoundEffect soundA103;
    /**
     * x of the replay list's first column, less 5; the second column is 95 px further right.
     */
    private int replayListLeft = 16;
    private SoundEffect soundA109;
    private SoundEffect soundA104;
    private SoundEffect soundA6;
    private SoundEffect soundA3;
    private SoundEffect soundA107;
    private SoundEffect soundA4;
    /**
     * True while it is the computer's turn. Every turn change flips it together with engine.side,
     * and state 16 asks for a computer move only while it is set.
     */
    private static boolean aiToMove;
    /**
     * Sprite cell for each piece index, with seven cells to a sheet row. Indices 0 to 15 use cells
     * 0 to 6 and indices 16 to 31 use cells 7 to 13. For example, piece 9 maps to cell 5, and
     * index 32, the empty marker, maps to -1.
     */
    private int[] pieceTypes;
    private Image boardImage;
    /**
     * The same table with its two halves exchanged, so in state 3 each side is drawn with the
     * other side's sprites.
     */
    private int[] flippedPieceTypes;
    private int[] animDelays;
    /**
     * State requested by setState and installed by the next enterState, or -1 when no change is
     * waiting. A later setState call in the same frame overwrites an earlier one.
     */
    private int pendingState;
    private int menuScroll;
    private ImageBank bgImages;
    private int animToX;
    private int animToY;
    /**
     * Piece index being animated, or 32 when none. The draw loops skip it so the piece appears
     * only at its animated position.
     */
    private int movingPiece;
    /**
     * Cursor column and row on the 16-wide board. Play keeps them within columns 3 to 11 and rows
     * 3 to 12. resetGame starts the cursor at 10,10, and a column of 0 hides the cursor in the
     * paint methods.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Square and piece index of the player's selected piece. selectionPiece 32 means nothing is
     * selected.
     */
    private int selectionCol;
    private int selectionRow;
    private int selectionPiece;
    /**
     * Squares of the computer's last move, used for the white and magenta highlight boxes.
     * aiFromCol 0 hides both boxes, and -1 in aiToCol and aiToRow hides the target box.
     */
    private int aiFromCol;
    private int aiFromRow;
    private int aiToCol;
    private int aiToRow;
    /**
     * Screen rectangles for the endgame list, one per row of a page. Like the other row and bounds
     * arrays, each is {0, x, y, width, height}.
     */
    private int[][] levelListRows;
    /**
     * Boxes stored as {0, x, y, width, height}. drawWrappedText, drawScrollingText and
     * drawStoryScreen read only indices 1 to 4.
     */
    private int[] helpBoxBounds;
    private int[] aboutBoxBounds;
    private int[] infoBoxBounds;
    /**
     * Player's last move as column and row pairs. They are filled before pushMove and movePiece
     * run, so the move can still be recorded after the board has changed.
     */
    private int lastFromX;
    private int lastFromY;
    private int lastToX;
    private int lastToY;
    /**
     * Piece that stood on the target of the player's last move (playerCaptured) and of the
     * computer's (aiCaptured). 32 means the move captured nothing.
     */
    private int playerCaptured;
    private int aiCaptured;
    /**
     * True between choosing a piece and either moving it or deselecting it. While it is set, arrow
     * keys move the cursor one square instead of jumping between the player's pieces.
     */
    private boolean pieceSelected;
    /**
     * Frames left in the capture pause of state 48. paintBoard and paintAnimatedBoard each count
     * it down once per call, and state 48 changes turns when it reaches 0.
     */
    private int captureDelay;
    /**
     * Piece moved by the last movePiece call. State 48 and paintAnimatedBoard draw their capture
     * effect over it.
     */
    private int lastMovedPiece;
    private int thinkTicks;
    /**
     * Grid indexed [row][column] that marks with 1 the squares the selected piece may move to.
     * computeValidMoves fills rows 3 to 12 and columns 3 to 11, clearGrid zeroes it, and drawCell
     * draws a marker on each flagged square.
     */
    private int[][] validTargets;
    /**
     * Index of the current endgame level, despite its name. openLevel sets it, and it indexes
     * GameCore.levelStates for unlocking the level and for the solution screen.
     */
    private int historyCount;
    private String[] levelDescriptions;
    /**
     * Lines read for the current level by openLevel. State 100 shows entry 1 as the level's
     * introduction, and state 208 pages through entry 2.
     */
    private String[] messageLines;
    /**
     * Highlighted entry of whichever menu or dialog is open. enterState resets it to 1 on every
     * state change, and the result and list screens also reuse it as a level index.
     */
    private int messageIndex;
    private static int charWidth;
    /**
     * Packed moves for each step of the replayed record: piece << 16 | from << 8 | to, with a
     * capture marker in the top byte. Each entry is parsed when the replay first reaches that
     * step, and the 250 entries cap the record length.
     */
    private int[] replayMoves;
    /**
     * Selects the question and actions of confirm state 23. Kinds 0 and 7 exit, 1 is take-back, 2
     * resign, 5 and 6 follow the drop animation, 10 restarts the board, and 14 is the take-back
     * refusal.
     */
    private int confirmKind;
    private int blinkTicks;
    /**
     * Alpha of the story backdrop. drawStoryScreen lowers it by 4 per frame from 255 to 128, and
     * handleStoryKey sets it back to 255 for each new section.
     */
    private int fadeAlpha;
    /**
     * 0-based page shown by drawPagedText. Keys 52 and 54 change it, and it is reset to 0 when
     * that screen is left.
     */
    private int textPage;
    /**
     * Progress of the screen transition drawn by drawWipe. Callers start a transition by setting
     * it to 0, and drawWipe sets it back to -1 when the effect ends.
     */
    private int wipeStep;
    /**
     * Frames since the current state was entered. enterState clears it and drawScreen adds one at
     * the start of every frame; many screens time their animations from it.
     */
    private static int stateTicks;
    private boolean debugLog;
    /**
     * Set when the exit entry is chosen. paintMainMenu then shows only the exit dialog until
     * ActivationScreen reports it done.
     */
    public boolean finished;
    /**
     * Per-state counter cleared by enterState. States 11 and 56 ignore keys until it reaches 2.
     */
    private static int tickCount;
    private String endMarker;
    private static Font boldFont;
    private Font plainFont;
    private ImageBank iconImages;
    /**
     * Sixteen slots of endgame progress. Entry 1 limits which levels openLevel will open, and
     * saveEndgameProgress writes entries 0 and 1 out.
     */
    private int[] levelLimits;
    private Image backdropImage;
    /**
     * Ticks toward the blink of a five-star row in drawSlotRow. drawScreen and drawSlotRow both
     * advance it, and drawSlotRow zeroes it when the blink frame is selected.
     */
    private int starBlinkTicks;
    /**
     * Holds a message number rather than a width. It indexes messageTexts for popup 200 and is
     * passed as the action id to onMenuAction in state 201.
     */
    private int textWidth;
    // Popup 200's text for each message number (textWidth).
    private static final String[] messageTexts = {"", "游戏次数已用完", "悔棋功能未开启", "当前残局未开启", "当前棋谱未开启",
            "残局解法未开启", "", "当前对手未开启"};
    private int textHeight;
    /**
     * Current screen, dispatched on by drawScreen. Most code changes it only through setState and
     * enterState, but a few back-key paths assign it directly, which skips enterState's resets.
     */
    static int state;
    /**
     * Main-menu entry chosen before resources were loaded. When loading ends, state 217 uses it to
     * pick the first screen.
     */
    private int loadTarget;
    /**
     * Introduction text for each of the eight opponents, loaded by loadIntroText and scrolled in
     * the gallery at index opponent - 1.
     */
    private String[] girlIntros;
    private int[] textBoxBounds;
    /**
     * Nine pictures loaded by loadGirlPictures: indices 0 to 7 are the opponents and index 8 is
     * the gallery background.
     */
    private Image[] girlPictures;
    /**
     * 1-based number of the chosen opponent, 1 to 8. Per-opponent arrays are read at opponent - 1,
     * while image paths use the number itself.
     */
    private int opponent;
    /**
     * For each opponent, {intro talk, text after a win, text after a loss}. loadChatScript
     * replaces the placeholders set in the constructor.
     */
    private String[][] storyTexts;
    /**
     * Frame counter that drives scrolling text and the selection marker's bob. It is reset
     * whenever a selection or page changes, so scrolling starts over.
     */
    private static int scrollTicks;
    /**
     * Gallery layout: the {x, y} of the first picture on the top row, the {x, y} of the first
     * picture on the bottom row, and {cell width, cell height}.
     */
    private static int[][] galleryGrid;
    /**
     * Stack of {piece, square} pairs for pieces captured during replay. applyPieceMove pushes onto
     * it on forward steps and pops from it on backward steps.
     */
    private Vector replayCaptures;
    private Image opponentImage;
    /**
     * Top of the paragraph drawn by the help and about screens; both set it to 10 before drawing.
     */
    private int titleY;
    private Image backgroundImage;
    private Image[] avatarImages;
    /**
     * Half-transparent black image laid over the screen behind the win and loss banners. It is
     * created once and kept.
     */
    private Image dimOverlay;
    /**
     * Index of the replay move in focus, or -1 for the start position.
     */
    private int replayStep;
    /**
     * Chosen portrait frame, 1 to 3, or -1 until drawMenuBackground or drawReplay picks one.
     * States 209 and 210 set it back to -1.
     */
    private int portraitFrame;
    /**
     * Tick counter for the story screen's typewriter reveal; every two ticks show one more
     * character.
     */
    private int revealTicks;
    /**
     * Set while popup 200 is shown. drawRechargeDialog reads it to decide whether a successful
     * charge goes on to run the popup's action.
     */
    private boolean loading;
    private boolean loaded;
    /**
     * Set by parseMoveCode while it parses a code whose file is written as a Chinese numeral, and
     * cleared before the method returns.
     */
    private boolean chineseNumerals;
    public boolean running;
    private boolean playerWon;
    /**
     * True while a game record is shown. It changes the key mapping in moveCursor and the drawing
     * in drawScrollableList, drawPiece and drawCell, and it keeps resetGame from calling
     * engine.setup.
     */
    private static boolean replayMode = false;
    /**
     * Set once loading state 217 finishes. Before that, main-menu choices that need resources pass
     * through state 217 first.
     */
    private boolean resourcesLoaded;
    /**
     * Transition style chosen by drawWipe (0 to 2), or -1 to pick a new random style for the next
     * transition.
     */
    private int wipeStyle;
    private int talkMode;
    /**
     * -1 while the list shows books with their descriptions, and 1 while it shows the records of
     * the chosen book. Replay raises it to 2.
     */
    private int qipuListMode;
    private int flashTimer;
    /**
     * Holds the data and search used for the computer's moves, plus records of played moves that
     * movePiece fills. It is created at loading step 0.
     */
    public AudioController openingBook;
    /**
     * Whether the move at replayStep is currently applied on the board. drawReplay uses it to
     * decide whether a key press first applies or undoes that move or moves the focus.
     */
    private boolean steppedForward;
    /**
     * The 7-byte page headers of the record, endgame and replay lists, laid out as initPageInfo
     * describes.
     */
    private byte[] qipuPageInfo;
    private byte[] levelPageInfo;
    private byte[] replayPageInfo;
    /**
     * Step counter of state 217. Each frame adds one, and steps 0, 10, 20 and so on up to 80 do
     * the loading work.
     */
    private static int loadStep;
    private Image mainMenuImage;
    private Image gameMenuImage;
    private Image arrowImage;
    /**
     * Square where state 40 places the cursor, computed in enterState case 40.
     */
    private int cursorStartCol;
    private int cursorStartRow;
    ImageBank uiImages;
    /**
     * Sound choice being edited in state 11: 0 for off, 90 for on, or -1 before the current
     * setting has been copied in.
     */
    private int pendingVolume;
    /**
     * Vertical lift of the capture effect in each of its six frames (see paintAnimatedBoard).
     */
    private int[] bounceOffsets = {-1, -1, -1, -2, -5, -3};
    /**
     * Index into talkPages of the page shown in state 218.
     */
    private int talkPageIndex;
    /**
     * State that was current when setState was last called. State 4 returns to it, and
     * loadQipuPage reads 90 to know the list was reached from replay.
     */
    int callerState;
    /**
     * Despite its name, holds the state that recharge screens 204 to 206 go back to on key -7.
     */
    private int dialogWidth;
    /**
     * Despite its name, holds the state that popup 200 and the paged solution text go back to.
     */
    private int dialogHeight;
    /**
     * Vertical positions for the first five frames of state 53's drop animation, in a 220-high
     * space that is scaled to the screen height.
     */
    private int[] slideOffsets;
    /**
     * Record index kept by drawQipuList when a locked record is chosen, so onMenuAction can load
     * it after unlocking.
     */
    private int slideIndex;
    /**
     * Four-character move codes of the record being replayed, one per step.
     */
    private String[] replayMoveCodes;
    /**
     * Description of each book, scrolled under the book list while qipuListMode is -1.
     */
    private String[] bookDescriptions;
    private int[] dialogBoxBounds;
    /**
     * Vertical gap, in the same 220-high space, between the dropped banner and the two side pieces
     * in state 53.
     */
    private int scrollSpeed;
    private Image highlightBarImage;
    private Image loadingImage;
    /**
     * x positions of the left-hand side piece in frames 5 to 9 of state 53. The right-hand piece
     * mirrors each value against the screen width.
     */
    private int[] slideTargets;
    /**
     * Steps the centre-opening wipe takes to open fully. The wipe ends once wipeStep passes 30,
     * which at two steps per frame is 16 drawn frames.
     */
    private int wipeLength;
    /**
     * Scrolling strip of story section 4; each entry is {picture index, x, y}.
     */
    private int[][] stripSlots;
    /**
     * Selected record within a book, and the selected book. getPrefixIndex turns the pair into a
     * flat index into GameCore.recordStates.
     */
    private int replayIndex;
    private int bookIndex;
    /**
     * Rows per replay list page. loadGameRecord pairs it with four row rectangles in two columns.
     */
    private int replayRowsPerPage;
    /**
     * Rows of the record and replay lists. Column 0 is shown on the left, and column 1, when
     * present, on the right.
     */
    private String[][] qipuListTexts;
    /**
     * 1-based page of the current story section; storyPageCount holds how many pages that section
     * has.
     */
    private int storyPage;
    private String talkText;
    private String aboutText;
    /**
     * For each endgame level, {list label, name}. The story screen's typewriter section also reads
     * it.
     */
    private String[][] levelNames;
    private Image talkPortraitImage;
    private int stripScroll;
    private String controlsText;
    /**
     * Main-menu labels by entry number. Null entries are passed over by the selection keys.
     */
    public String[] menuLabels;
    private Image talkBoxImage;
    /**
     * Help and story script. Sections are written as 'n:' text 'nend' and read through
     * extractBetween, and loading step 30 may replace the script from a resource.
     */
    private String storyScript;
    private String storySectionText;
    private Image splashImage;
    private int storyPageCount;
    /**
     * Counts steps back past the first replay move, so the list cursor moves only on the first of
     * them.
     */
    private int backAtStartCount;
    /**
     * Target column of the last parsed move, first as a notation number and then as a board
     * column.
     */
    private int toColumn;
    private int[][] qipuListRows;
    /**
     * x of the check banner in each of its ten frames. It slides in, rests at 120 for four frames
     * and then slides out.
     */
    private int[] checkBannerX = {-100, -20, 60, 120, 120, 120, 120, 180, 260, 340};
    /**
     * State that was current before the last enterState. Pause, sound settings and confirm dialogs
     * return to it.
     */
    int previousState;
    /**
     * Pages of the current talk text, built by wrapText.
     */
    private Vector talkPages;
    /**
     * x where the in-game menu image is drawn. It starts at the screen width and slides to 0.
     */
    private int menuSlideX;
    private int[] slideStartX;

    static {
        gameState = 0;
        currentScreen = 0;
        aiToMove = false;
        dirAcross = 1;
        dirUp = 2;
        dirDown = 3;
        markerFront = 1;
        markerBack = 2;
        // charWidth is the width of one wide glyph in GameCore.font. With 12, for example,
        // menuWidth is (12 + 6) * 3 + 12 + 20 = 86, and menuX is (240 - 86) >> 1 = 77, since >>
        // binds more loosely than -.
        menuWidth = ((charWidth = GameCore.font.stringWidth("\u83dc")) + 6) * 3 + charWidth + 10 + 10;
        menuX = 240 - menuWidth >> 1;
        statusText = "";
        // fontHeight is the height of the bold small system font less one.
        fontHeight = (boldFont = Font.getFont(0, 1, 8)).getHeight() - 1;
        boldFont.stringWidth("\u5bbd");
        // Baseline position less half of fontHeight. drawOutlinedText adds it to y for anchor 65.
        fontCenterOffset = (fontBaseline = boldFont.getBaselinePosition()) - (fontHeight >> 1);
        galleryGrid = new int[][]{{37, 54}, {37, 98}, {42, 45}};
        halfScreenWidth = GameCore.screenWidth >> 1;
        halfScreenHeight = GameCore.screenHeight >> 1;
        // 3 is Graphics.HCENTER | Graphics.VCENTER, used to centre full-screen images.
        centerAnchor = 3;
        loadStep = 0;
        scrollTicks = 0;
        talkIntro = 1;
        talkResult = 2;
    }

    public ChessCanvas() {
        pieceTypes = new int[]{0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13,
                13, 13, 13, -1};
        // Exchanging the halves means index 0 maps to cell 7 and index 16 to cell 0.
        flippedPieceTypes = new int[]{7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 13, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
                6, 6, 6, -1};
        animDelays = new int[]{3, 2, 2, 4, 2, 2, 3, 4, 2, 2, 3, 2, 3, 3, 2, 3, 2, 2, 4, 2, 2, 3, 3, 2, 2, 2, 2};
        avatarImages = new Image[1];
        pendingVolume = -1;
        finished = false;
        dialogBoxBounds = new int[]{0, 10, 160, 220, 130};
        portraitFrame = -1;
        flashTimer = 0;
        // Placeholder codes; loadGameRecord replaces them with the chosen record before replay
        // starts.
        replayMoveCodes = new String[]{"g2\u5e733", "A6\u90001", "d5\u8fdb4", "B5\u8fdb6"};
        replayStep = -1;
        replayIndex = 0;
        bookIndex = 0;
        steppedForward = false;
        // replayPageInfo, qipuPageInfo and levelPageInfo are 7-byte page headers (see
        // initPageInfo). Code indexing them must stay below 7.
        replayPageInfo = new byte[7];
        replayRowsPerPage = 4;
        backAtStartCount = 0;
        // replayCaptures starts empty.
        replayCaptures = new Vector<>();
        qipuPageInfo = new byte[7];
        levelPageInfo = new byte[7];
        historyCount = 0;
        slideIndex = 0;
        loading = false;
        titleY = 320;
        menuLabels = new String[]{null, "\u6e38\u620f\u5f00\u59cb", "\u7ecf\u5178\u6b8b\u5c40", "\u5927\u5e08\u68cb\u8c31", null,
                "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e",
                "\u9000\u51fa\u6e38\u620f"};
        starBlinkTicks = 0;
        textPage = 0;
        playerWon = false;
        chineseNumerals = false;
        // The validTargets array is 16 by 16, larger than the playing grid, so indices must stay inside
        // 0-15.
        validTargets = new int[16][16];
        // Opponent numbers start at 1, because every per-opponent lookup reads index opponent - 1.
        opponent = 1;
        girlPictures = null;
        // Makes extractBetween print every section it extracts.
        debugLog = true;
        aboutBoxBounds = new int[]{0, 7, 219, 213, 90};
        infoBoxBounds = new int[]{0, 112, 24, 105, 132};
        storyPage = 1;
        // help pages, each closed by the "end" marker
        storyScript = "1:1end2:2\u6b22\u8fce\u6765\u5230\u8c61\u64cd\u4f5c>&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de&<\u6e38\u620f\u4e2d\u64cd\u4f5c>&\u65b9\u5411\u952e\uff0c2468\u952e\uff1a\u79fb\u52a8&5\u952e\uff1a\u9009\u4e2d,\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355&*\u53f7\u952e\u67e5\u770b\u4e2a\u4eba\u4fe1\u606f&<\u6e38\u620f\u4fe1\u606f>&\u53ef\u4ee5\u901a\u8fc7\u548c\u7535\u8111\u5bf9\u6218\u6765\u63d0&\u5347\u81ea\u5df1\u7b49\u7ea7\uff0c\u63d0\u5347\u7b49\u7ea7\u53ef&\u4ee5\u514d\u8d39\u7684\u6253\u5f00\u6b8b\u5c40\u548c\u5927\u5e08&\u68cb\u8c31\u53ef\u88ab\u514d\u68cb\u4e16\u754c2end3:3\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c3end4:4\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c4end5:5\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c5end6:6\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c6end7:7\u6b22\u8fce\u6765\u5230\u8c61\u68cb\u4e16\u754c7end";
        endMarker = "end";
        backdropImage = null;
        stripSlots = null;
        fadeAlpha = 255;
        storyTexts = new String[][]{{"girl 1 \u963f\u5927\u6cd5\u5a01\u5c14\u6cd5\u5b9a\u4ed6\u989d\u6211 \u53ef\u53ef\u53ef\u53ef\u53ef\u53ef\u53ef\u53ef \u7ecf\u7ecf\u7ecf\u7ecf\u7ecf\u5c06\u4f1a\u548c\u548c\u548c\u4e2a\u597d\u4e45 \u548c\uff1b\u9ed1\u6770\u514b\u9ad8\u79d1\u6280\u5316\u8001\u5ba2\u6237\u8003\u8651",
                "girl end suc", "girl end failed"}, {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"},
                {"girl 1 begin", "girl end suc", "girl end failed"}};
        wipeStyle = -1;
        wipeLength = 30;
        resourcesLoaded = false;
        loadTarget = -1;
        talkMode = 0;
        talkText = null;
        menuSlideX = GameCore.screenWidth;
        girlIntros = null;
        textBoxBounds = new int[]{0, 14, 153, 213, 108};
        plainFont = Font.getFont(0, 0, 8);
        plainFont.charWidth('\u6c49');
        plainFont.getHeight();
        helpBoxBounds = new int[]{0, 10, 97, 221, 84};
        pendingState = -1;
        previousState = -1;
        slideOffsets = new int[]{-73, 12, 36, 50, 64};
        scrollSpeed = 30;
        slideTargets = new int[]{-5, 32, 64, 94, 94};
        // drawStoryScreen replaces this with the real page count of the section once it draws
        // text.
        storyPageCount = 125;
        boardReady = true;
        blinkTicks = 0;
        animX = 0;
        animY = 0;
        animFromX = 0;
        animFromY = 0;
        animToX = 0;
        animToY = 0;
        // 32 is one past the last piece index and serves as "none" in the piece fields, matching
        // the empty-square value in engine.squares.
        movingPiece = 32;
        selectionPiece = 32;
        aiFromCol = 0;
        aiFromRow = 0;
        aiToCol = 0;
        aiToRow = 0;
        lastFromX = 0;
        lastFromY = 0;
        lastToX = 0;
        lastToY = 0;
        playerCaptured = 32;
        aiCaptured = 32;
        thinkTicks = 0;
        scrollOffset = 0;
        menuScroll = 0;
        scrollTarget = 0;
        playPhase = -1;
        undoPass = 0;
        running = false;
        matchMode = false;
        // -1 matches no case in drawScreen, so nothing is drawn until enterState installs a
        // pending state.
        state = -1;
        (random = new Random(System.currentTimeMillis())).setSeed(System.currentTimeMillis());
    }

    // Draws the framed message box; its position and size are fixed, the arguments are not used.
    private void drawMessageFrame(Graphics graphics, int x, int y, int width, int height) {
        int frameHeight = 66;
        int frameWidth = 230;
        int frameTop = 127;
        int frameLeft = 5;
        // getImage selects a frame and leaves it in frameImages.image, which the following lines
        // read. Every ImageBank in this class is used in this select-then-read way.
        frameImages.getImage(82);
        int cornerWidth = frameImages.image.getWidth();
        int cornerHeight = frameImages.image.getHeight();
        int top = frameTop - 5;
        graphics.drawImage(frameImages.image, frameLeft - 5, top, 20);
        GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - cornerWidth + 5, top, 2);
        frameImages.getImage(83);
        int edgeWidth = frameImages.image.getWidth();
        int edgeHeight = frameImages.image.getHeight();
        // Edge tiles are stacked down both sides until the next tile would pass the bottom. The
        // last edge tile is then drawn flush with the bottom so no gap is left.
        for (int edgeY = top + cornerHeight; edgeY + edgeHeight < frameTop + frameHeight; edgeY += edgeHeight) {
            graphics.drawImage(frameImages.image, frameLeft - 5, edgeY, 20);
            GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - edgeWidth + 5, edgeY, 2);
        }
        graphics.drawImage(frameImages.image, frameLeft - 5, frameTop + frameHeight - edgeHeight, 20);
        GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - edgeWidth + 5, frameTop + frameHeight - edgeHeight, 2);
        // The bottom corners reuse frame 82 with GameCore.drawTransformed modes 1 and 3; the top
        // corners used the plain image and mode 2.
        frameImages.getImage(82);
        GameCore.drawTransformed(frameImages.image, frameLeft - 5, frameTop + frameHeight - cornerHeight + 5, 1);
        GameCore.drawTransformed(frameImages.image, frameLeft + frameWidth - cornerWidth + 5, frameTop + frameHeight - cornerHeight + 5, 3);
        graphics.setColor(6117206);
        graphics.fillRect(frameLeft, frameTop, frameWidth, frameHeight);
        // setColor ignores the top byte, so 0x0FFFFFFF fills white. The inner fill sits one pixel
        // inside the outer one on every side.
        graphics.setColor(268435455);
        graphics.fillRect(6, 128, 228, 64);
    }

    // Draws text with a one-pixel outline; the colours are fixed, the colour arguments are ignored.
    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        // Four copies shifted one pixel left, right, down and up form the outline, and the copy
        // drawn last in the second colour fills it.
        graphics.setColor(16627890);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(10292993);
        graphics.drawString(text, x, y, anchor);
    }

	/**
	 * Checks a move of piece from column fromCol, row fromRow to column toCol, row toRow on a 16-wide
	 * board where a square is (row << 4) + column and 32 marks an empty square; returns true only
	 * if every rule below passes.
	 */
	private boolean isValidMove(int piece, int fromCol, int fromRow, int toCol, int toRow) {
		boolean refused = false;
		boolean pinned = false;
		// Squares are packed as (row << 4) + column; for example, column 4 of row 5 is 84. inBoard
		// rejects anything outside the playing area before any piece rule runs.
		if (Board.inBoard[(toRow << 4) + toCol] != 1) {
			return (false);
		}
		// This first pass limits where each type may stand. Types 0, 1, 7 and 8 stay inside a
		// palace, type 9 only on squares whose 0x80 bit is clear (rows 0 to 7), and type 2 only
		// where that bit is set (rows 8 to 15). For example, row 7 column 5 is 0x75 and row 8
		// column 5 is 0x85.
		switch (Board.pieceType[piece]) {
			case 7: {
				if (Board.inPalace[(toRow << 4) + toCol] != 1) {
					refused = true;
				}
				break;
			}

			case 0: {
				if (Board.inPalace[(toRow << 4) + toCol] != 1) {
					refused = true;
				}
				break;
			}

			case 8: {
				if (Board.inPalace[(toRow << 4) + toCol] != 1) {
					refused = true;
				}
				break;
			}

			case 1: {
				if (Board.inPalace[(toRow << 4) + toCol] != 1) {
					refused = true;
				}
				break;
			}

			case 9: {
				if ((((toRow << 4) + toCol & 0x80) != 0)) {
					refused = true;
				}
				break;
			}

			case 6: {
				// Type 6 may go anywhere at rows 0..7, and on rows 8..9 only in odd columns; rows
				// above 9 are refused.
				if (toRow <= 9) {
					if (toRow > 7 && (toCol % 2) == 0) {
						refused = true;
					}
				} else {
					refused = true;
				}
				break;
			}

			case 13: {
				// Type 13 mirrors type 6: free from row 8 on, odd columns only on rows 6..7,
				// refused below row 6.
				if (toRow >= 6) {
					if (toRow < 8 && (toCol % 2) == 0) {
						refused = true;
					}
				} else {
					refused = true;
				}
				break;
			}

			case 2: {
				if ((((toRow << 4) + toCol & 0x80) == 0)) {
					refused = true;
				}
				break;
			}
		}
		if (refused) {
			return (false);
		}
		refused = false;

		
		// A type-0 piece may move only one square. It also may not land on a column where the
		// first piece above the target, scanning rows down to 3, is type 7, so the two never face
		// each other across an empty column.
		if (Board.pieceType[piece] == 0) {
			if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1) {
				return false;
			}

			for (int j = toRow - 1; j > 2; --j) {
				if (engine.squares[(j << 4) + toCol] != 32) {
					if (Board.pieceType[engine.squares[(j << 4) + toCol]] == 7) {
						refused = true;
					}
					break;
				}
			}
			if (refused) {
				return false;
			}
		} else if (Board.pieceType[piece] == 7) {
			if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1) {
				return false;
			}
			for (int j = toRow + 1; j < 13; j++) {
				if (engine.squares[(j << 4) + toCol] != 32) {
					if (Board.pieceType[engine.squares[(j << 4) + toCol]] == 0) {
						refused = true;
					}
					break;
				}
			}
			if (refused) {
				return false;
			}
		}
		int redKingRow = 0;
		int blackKingRow = 0;
		// a piece alone between the two kings on their column must stay on that column
		if ((engine.piecePos[piece] & 0x0F) == (engine.piecePos[0] & 0x0F) && (engine.piecePos[piece] & 0x0F) == (engine.piecePos[16] & 0x0F)) {
			// The row is the high nibble and the column the low nibble of a packed square; 0xC7 is
			// row 12, column 7.
			redKingRow = engine.piecePos[0] >> 4;
			blackKingRow = engine.piecePos[16] >> 4;
			// Walks the column from just past row blackKingRow up to row redKingRow; pinned is set when a type 0
			// piece is reached with nothing but piece i in between.
			for (int j = blackKingRow + 1; j <= redKingRow; j++) {
				if (engine.squares[(j << 4) + fromCol] != 32) {
					if (Board.pieceType[engine.squares[(j << 4) + fromCol]] == 0) {
						pinned = true;
					} else if (engine.squares[(j << 4) + fromCol] != piece) {
						break;
					}
				}
			}

			if (pinned) {
				// While pinned this way the piece may only slide along the same column and must
				// stay between rows blackKingRow and redKingRow.
				if (fromCol != toCol) {
					return false;
				} else {
					if (toRow > redKingRow || toRow < blackKingRow) {
						return false;
					}
				}
			}
		}

		// No piece may land on a piece of its own side. Landing on a piece of the other side is a
		// capture, which the shape rules below then check like any other move.
		if (Board.pieceSide[piece] == 0) {
			if (engine.squares[(toRow << 4) + toCol] != 32) {
				if (Board.pieceSide[engine.squares[(toRow << 4) + toCol]] == 0) {
					return false;
				}
			}
		} else if (Board.pieceSide[piece] == 1) {
			if (engine.squares[(toRow << 4) + toCol] != 32) {
				if (Board.pieceSide[engine.squares[(toRow << 4) + toCol]] == 1) {
					return false;
				}
			}
		}
		switch (Board.pieceType[piece]) {
			// Type 6 moves one step and never to a larger row number. Sideways steps are possible
			// only on rows 0 to 7, because on rows 8 and 9 the first switch allows odd columns
			// only and a sideways step always changes parity.
			case 6:{
				if(toRow > fromRow){
					return false;
				}
				if(fromRow-toRow+Math.abs(toCol-fromCol)>1){
					return false;
				}
				break;
			}
			// Type 13 is the mirror image: one step, never to a smaller row, and sideways only
			// from row 8 on.
			case 13:{
				if(toRow < fromRow){
					return false;
				}
				if(toRow-fromRow+Math.abs(toCol-fromCol)>1){
					return false;
				}
				break;
			}
			
			// A two-square diagonal whose middle square must be empty. Because both differences
			// are 2, (fromRow + toRow) << 3 equals the middle row shifted by 4. For example, from
			// column 5 row 12 to column 7 row 10 it checks 6 + 176, which is row 11 column 6.
			case 2:{
				if (Math.abs(fromCol - toCol) != 2 || Math.abs(fromRow - toRow) != 2) {
					return (false);
				}
				if (engine.squares[((fromCol + toCol) / 2) + (((fromRow + toRow) << 3))] != 32) {
					return (false);
				}
				break;
			}
			case 9:{
				if (Math.abs(fromCol - toCol) != 2 || Math.abs(fromRow - toRow) != 2) {
					return (false);
				}
				if (engine.squares[((fromCol + toCol) / 2) + (((fromRow + toRow) << 3))] != 32) {
					return (false);
				}
				break;
			}
			case 0:{
				if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1) {
					return (false);
				}
				break;
			}
			case 7:{
				if (Math.abs(fromRow - toRow) + Math.abs(toCol - fromCol) > 1) {
					return (false);
				}
				break;
			}
			// One diagonal step; together with the palace limit above, this keeps types 1 and 8
			// inside their palace.
			case 1:{
				if (Math.abs(fromRow - toRow) != 1
					|| Math.abs(toCol - fromCol) != 1) {
					return (false);
				}
				break;
			}
			case 8: {
				if (Math.abs(fromRow - toRow) != 1
					|| Math.abs(toCol - fromCol) != 1) {
					return (false);
				}
				break;
			}
			// Straight line along a row or a column, with every square strictly between the ends
			// empty. The target square itself was already handled by the side test.
			case 4:case 11: {
				if (fromRow != toRow && fromCol != toCol) {
					return (false);
				}
				if (fromRow == toRow) {
					if (fromCol < toCol) {
						for (int j = fromCol + 1; j < toCol; j++) {
							if (engine.squares[j + (fromRow << 4)] != 32) {
								return (false);
							}
						}
					} else {
						for (int j = toCol + 1; j < fromCol; j++) {
							if (engine.squares[j + (fromRow << 4)] != 32) {
								return (false);
							}
						}
					}
				} else if (fromRow < toRow) {
					for (int j = fromRow + 1; j < toRow; j++) {
						if (engine.squares[fromCol + (j << 4)] != 32) {
							return (false);
						}
					}
				} else {
					for (int j = toRow + 1; j < fromRow; j++) {
						if (engine.squares[fromCol + (j << 4)] != 32) {
							return (false);
						}
					}
				}
				break;
			}
			case 5:case 12:{
				if (fromRow != toRow && fromCol != toCol) {
					return (false);
				}
				// a plain move needs a clear path, a capture needs exactly one piece in between
				if (engine.squares[toCol + (toRow << 4)] == 32) {
					if (fromRow == toRow) {
						if (fromCol < toCol) {
							for (int j = fromCol + 1; j < toCol; j++) {
								if (engine.squares[j + (fromRow << 4)] != 32) {
									return (false);
								}
							}
						} else {
							for (int j = toCol + 1; j < fromCol; j++) {
								if (engine.squares[j + (fromRow << 4)] != 32) {
									return (false);
								}
							}
						}
					} else if (fromRow < toRow) {
						for (int j = fromRow + 1; j < toRow; j++) {
							if (engine.squares[fromCol + (j << 4)] != 32) {
								return (false);
							}
						}
					} else {
						for (int j = toRow + 1; j < fromRow; j++) {
							if (engine.squares[fromCol + (j << 4)] != 32) {
								return (false);
							}
						}
					}
				} else {
					int between = 0;
					if (fromRow == toRow) {
						if (fromCol < toCol) {
							for (int j = fromCol + 1; j < toCol; j++) {
								if (engine.squares[j + (fromRow << 4)] != 32) {
									between++;
								}
							}
							if (between != 1) {
								return (false);
							}
						} else {
							for (int j = toCol + 1; j < fromCol; j++) {
								if (engine.squares[j + (fromRow << 4)] != 32) {
									between++;
								}
							}
							if (between != 1) {
								return (false);
							}
						}
					} else if (fromRow < toRow) {
						for (int j = fromRow + 1; j < toRow; j++) {
							if (engine.squares[fromCol + (j << 4)] != 32) {
								between++;
							}
						}
						if (between != 1) {
							return (false);
						}
					} else {
						for (int j = toRow + 1; j < fromRow; j++) {
							if (engine.squares[fromCol + (j << 4)] != 32) {
								between++;
							}
						}
						if (between != 1) {
							return (false);
						}
					}

				}
				break;
			}
			// Jump of one by two or two by one in any direction.
			case 3:case 10: {
				if (!((Math.abs(toCol - fromCol) == 1 && Math.abs(toRow - fromRow) == 2)
					|| (Math.abs(toCol - fromCol) == 2 && Math.abs(toRow - fromRow) == 1))) {
					return (false);
				}
				// legCol and legRow hold the column and row of the square next to the start along
				// the long leg of the L; a piece there blocks the move.
				int legCol = 0;
				int legRow = 0;
				if (toCol - fromCol == 2) {
					legCol = fromCol + 1;
					legRow = fromRow;
				} else if (fromCol - toCol == 2) {
					legCol = fromCol - 1;
					legRow = fromRow;
				} else if (toRow - fromRow == 2) {
					legCol = fromCol;
					legRow = fromRow + 1;
				} else if (fromRow - toRow == 2) {
					legCol = fromCol;
					legRow = fromRow - 1;
				}
				if (engine.squares[legCol + (legRow << 4)] != 32) {
					return (false);
				}
				break;
			}
		
		}

		return (true);
	}

    /**
     * Only records the request, which enterState installs later. Code after setState in the same
     * frame still sees the old state, and another setState before enterState replaces this one.
     * callerState keeps the state that was current at the call.
     */
    public final void setState(int newState) {
        callerState = state;
        pendingState = newState;
    }

	/**
	 * Returns the next index after the given one and wraps to 0 at count; wrap is not used.
	 */
	static private int nextIndex(int index, int count, boolean wrap) {
		++index;
		if (index >= count) {
			index = 0;
		}
		return (index);
	}

	/**
	 * Draws a 22x22 window of img taken from offset (srcX, srcY) at x, y, then resets the
	 * clip to the full 240x320 screen.
	 */
	private static void drawHighlight(Graphics g, Image img, int x, int y, int srcX, int srcY, int clipWidth, int width) {
		g.setClip(x, y, 22, 22);
		g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * The result lies in min to max inclusive; randomInt(0, 3) takes the remainder modulo 4 and
	 * adds 0.
	 */
	static public int randomInt(int min, int max) {
		return (Math.abs(random.nextInt()) % (max - min + 1) + min);
	}

	/**
	 * Positions are pixel offsets from the board origin, 26 px per square. State 10 then runs
	 * stepMoveAnimation, and playPhase tells updatePhase what to do when the move ends.
	 */
	private void startAnimation(int fromX, int fromY, int toX, int toY, int phase) {
		animFromX = fromX;
		animFromY = fromY;
		animToX = toX;
		animToY = toY;
		animX = animFromX;
		animY = animFromY;
		setState(10);
		playPhase = phase;
	}

	/**
	 * Applies a move to engine in place. It records the move, updates the occupancy bits, both
	 * scores, squares and piecePos, then hands over the turn or starts the capture pause. It
	 * returns true only when the captured piece is the other side's king, in which case the turn
	 * and the selection are left unchanged.
	 */
	private boolean movePiece(int i, int from, int to) {
		lastMovedPiece = i;
		// Keeps up to 16 moves, two ints each, stored as squares less 34; square 0x53 (83) is
		// stored as 49. resetGame clears the count, and resetTurnState drops the last two moves.
		if (AudioController.recordCount < 16) {
			openingBook.records[(AudioController.recordCount << 1)] = from - 34;
			openingBook.records[(AudioController.recordCount << 1) + 1] = to - 34;
			AudioController.recordCount++;
		}
		byte piece = Board.pieceKind[i];
		int pieceCaptured = engine.squares[to];
		// The target bit is set with OR because a captured piece may already hold it. The source
		// bit is removed with XOR because the moving piece always stands there.
		engine.rowBits[to >> 4] |= engine.rowMask[to];
		engine.colBits[to & 0x0F] |= engine.colMask[to];
		engine.rowBits[from >> 4] ^= engine.rowMask[from];
		engine.colBits[from & 0x0F] ^= engine.colMask[from];

		// Indices below 16 score into engine.redScore, the others into blackScore; the moving piece's
		// positional value is moved from the source square to the target square.
		if (i < 16) {
			engine.redScore -= Board.redValues[piece][from];
			engine.redScore += Board.redValues[piece][to];
		} else {
			engine.blackScore -= Board.blackValues[piece][from];
			engine.blackScore += Board.blackValues[piece][to];
		}
		// A captured piece's positional value is removed from the other side's score.
		if (pieceCaptured != 32) {
			byte capturedKind = Board.pieceKind[pieceCaptured];
			if (i < 16) {
				engine.blackScore -= Board.blackValues[capturedKind][to];
			} else {
				engine.redScore -= Board.redValues[capturedKind][to];
			}
		}
		engine.piecePos[i] = to;
		engine.squares[to] = i;
		engine.squares[from] = 32;
		// Only a piece belonging to the side not to move counts as captured here. Its piecePos
		// becomes 0, the value every draw loop treats as off the board.
		if (Board.pieceSide[pieceCaptured] == ((engine.side + 1) % 2)) {
			if (pieceCaptured == Board.kingPieces[(engine.side + 1) % 2]) {
				return true;
			}
			engine.piecePos[pieceCaptured] = 0;
		}
		selectionCol = 0;
		selectionRow = 0;
		selectionPiece = 32;
		// A capture made while engine.side is 0 starts a 6-step delay in state 48 and leaves the
		// turn unchanged; any other move flips the turn here.
		if (pieceCaptured != 32 && engine.side == 0) {
			captureDelay = 6;
			setState(48);
		} else {
			aiToMove = !aiToMove;
			pieceSelected = false;
			if (engine.side == 0) {
				aiFromCol = 0;
				aiToCol = 0;
			}
			engine.side = (engine.side + 1) % 2;
		}
		return (false);
	}

	/**
	 * Nothing is drawn in states 52, 20, 11 and 23. Icon frames are 90 + type, and each type has
	 * its own nudge; then every icon shifts 4 px right and down and 30 px up. For example, type 0
	 * at (5, 63) lands at (10, 41).
	 */
	private void drawPieceIcon(Graphics g, int x, int y, int type) {
		if (state != 52 && state != 20 && state != 11 && state != 23) {
			int drawX = x;
			int drawY = y;
			frameImages.getImage(type + 90);
			switch (type) {
				case 0:
					drawX++;
					drawY += 4;
					break;
				case 1:
					drawX += 2;
					drawY += 5;
					break;
				case 4:
					drawX -= 2;
					drawY += 4;
					break;
				case 2:
					drawX += 3;
					break;
				case 3:
					drawX += 3;
					drawY += 4;
					break;
				case 5:
					drawX -= 3;
					drawY += 5;
					break;
				case 7:
					drawX -= 2;
					drawY += 4;
					break;
				case 6:
					drawX -= 2;
					break;
			}
			drawX += 4;
			drawY += 4;
			g.drawImage(frameImages.image, drawX, drawY - 30, 20);
		}
	}

	private void paintGameMenu(Graphics g) {
		if (stateTicks > 7) {
			// The menu ignores keys until stateTicks passes 7, so the slide-in finishes before any
			// input is read.
			switch (GameCore.keyCode) {
				// Back closes the menu and returns to play in state 16. It also resets the slide
				// so the next opening slides in again, and releases the menu images.
				case -7:
					setState(16 );
					menuSlideX = GameCore.screenWidth;
					arrowImage = null;
					gameMenuImage = null;
					highlightBarImage = null;
					System.gc();
					return;
				case -3:
				case -1:
				case 50:
				case 52: {
					// In an endgame the menu has 5 entries, and in a match (matchMode) 4, so both the
					// index wrap and the order of the items differ.
					if (!matchMode) {
						messageIndex = wrapDecrement(messageIndex, 5, true);
					} else {
						messageIndex = wrapDecrement(messageIndex, 4, true);
					}
					break;
				}
				case -4:
				case -2:
				case 54:
				case 56: {
					if (!matchMode) {
						messageIndex = nextIndex(messageIndex, 5, true);
					} else {
						messageIndex = nextIndex(messageIndex, 4, true);
					}
					break;
				}
				// Confirm acts on the highlighted item. Outside matchMode, item 0 shows the
				// solution or popup 5, 1 asks to resign, 2 opens sound settings, 3 asks to exit,
				// and 4 opens the help text.
				case 53:
				case -5:
				case -6: {
					menuSlideX = GameCore.screenWidth;
					if (!matchMode) {
						switch (messageIndex) {
							case 1: {
								confirmKind = 2;
								setState(23);
								break;
							}
							case 3: {
								confirmKind = 0;
								setState(23);
								break;
							}
							case 0: {
								// The solution text opens only when levelStates marks the level
								// with 2; otherwise popup 200 shows message 5. dialogHeight keeps
								// the current state for the popup's back key.
								if (GameCore.levelStates[historyCount] == 2) {
									dialogHeight = state;
									setState(208);
								} else {
									textWidth = 5;
									dialogHeight = state;
									setState(200);
								}
								break;
							}
							case 2: {
								setState(11);
								break;
							}
							case 4: {
								if (bgImages == null) {
									try {
										bgImages = new ImageBank('b', 11, 1);
                                        bgImages.load();
                                    } catch (Exception e) {
										e.printStackTrace();
									}

								}
								controlsText = "<游戏中操作>&方向键，2468键：&移动棋子 5键：选中棋子&,左软键调出菜单&";
								setState(4);
								break;
							}

						}
					} else {
						// In a match the items shift. Item 0 leaves for the opponent gallery after
						// reactivating GameCore, 1 is sound, 2 asks to exit and 3 is help.
						switch (messageIndex) {
							case 2: {
								opponentImage = null;
								confirmKind = 0;
								setState(23);
								break;
							}
							case 0: {
								if (!GameCore.active) {
									GameCore.active = true;
									GameCore.setActive(true);
								}
								opponentImage = null;
								loadGirlPictures();
								setState(211);
								break;
							}
							case 1: {
								setState(11);
								break;
							}
							case 3: {
								if (bgImages == null) {
									try {
										bgImages = new ImageBank('b', 11, 1);
                                        bgImages.load();
                                    } catch (Exception e) {
										e.printStackTrace();
									}

								}
								controlsText = "<游戏中操作>&方向键，2468键：&移动棋子 5键：选中棋子&,左软键调出菜单&";
								setState(4);
							}
						}
					}
					break;
				}
			}
		} else {
			stateTicks++;
		}
		if (gameMenuImage == null) {
			try {
				gameMenuImage = Image.createImage("/res/menu_in_gamerun.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (arrowImage == null) {
			try {
				arrowImage = Image.createImage("/res/menuimg_xin.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// menuSlideX begins at the screen width and falls by 10 each frame until it reaches 0,
		// which slides the menu in from the right.
		if (menuSlideX > 0) {
			menuSlideX -= 10;
		} else {
			menuSlideX = 0;
		}
		// applyAlpha replaces the alpha byte instead of scaling it, so applying 192 to the same
		// image every frame keeps it at 192.
		gameMenuImage = applyAlpha(gameMenuImage, 192);
		int barY = 0;
		int barHeight = 0;
		int barX = 0;
		g.drawImage(gameMenuImage, menuSlideX, halfScreenHeight, Graphics.LEFT | Graphics.VCENTER);
		if (!matchMode) {
			// Items are vertical columns 30 px apart, starting 64 px right of menuSlideX, with one
			// character per line.
			for (int k = 0; k < 5; ++k) {
				int markerBob = 0;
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
				if (k == messageIndex) {
					// The arrow marker drops 3 px for the last five ticks of every ten, which
					// makes it bob.
					if (scrollTicks % 10 > 4) {
						markerBob = 3;
					}
					g.setColor(0xFF);
					for (int charIndex = 0; charIndex < value.length(); charIndex++) {
						g.drawString(value.substring(charIndex, charIndex + 1),
							menuSlideX + 64 + k * 30, 12 + charIndex * GameCore.font.getHeight() + (GameCore.screenHeight - gameMenuImage.getHeight() >> 1),
							Graphics.LEFT | Graphics.TOP);
					}
					if (gameMenuImage != null) {
						barHeight = gameMenuImage.getHeight();
						barX = menuSlideX + 64 + k * 30 - 1;
						barY = GameCore.screenHeight - gameMenuImage.getHeight() >> 1;
					}
					// drawPanel draws a cached semi-transparent bar, 22 px wide, behind the
					// highlighted column.
					drawPanel(g, barX, barY, 22, barHeight, 0xBE0482);
					g.drawImage(arrowImage, menuSlideX + 64 + k * 30 + 9,
						markerBob + (GameCore.screenHeight - gameMenuImage.getHeight() >> 1) + 4, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.setColor(0x00);
					for (int charIndex = 0; charIndex < value.length(); ++charIndex) {
						g.drawString(value.substring(charIndex, charIndex + 1),
							menuSlideX + 64 + k * 30, 12 + charIndex * GameCore.font.getHeight() + (GameCore.screenHeight - gameMenuImage.getHeight() >> 1),
							Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		} else {
			for (int k = 0; k < 4; ++k) {
				int markerBob = 0;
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
				if (k == messageIndex) {
					if (scrollTicks % 10 > 4) {
						markerBob = 3;
					}
					g.setColor(0xFF);
					for (int charIndex = 0; charIndex < value.length(); charIndex++) {
						g.drawString(value.substring(charIndex, charIndex + 1),
							menuSlideX + 64 + k * 30, 12 + charIndex * GameCore.font.getHeight() + (GameCore.screenHeight - gameMenuImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
					}
					if (gameMenuImage != null) {
						barHeight = gameMenuImage.getHeight();
						barX = menuSlideX + 64 + k * 30 - 1;
						barY = GameCore.screenHeight - gameMenuImage.getHeight() >> 1;
					}
					drawPanel(g, barX, barY, 22, barHeight, 0xBE0482);
					g.drawImage(arrowImage, menuSlideX + 64 + k * 30 + 9,
						markerBob + (GameCore.screenHeight - gameMenuImage.getHeight() >> 1) + 4, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.setColor(0);
					for (int charIndex = 0; charIndex < value.length(); ++charIndex) {
						g.drawString(value.substring(charIndex, charIndex + 1),
							menuSlideX + 64 + k * 30, 12 + charIndex * GameCore.font.getHeight() + (GameCore.screenHeight - gameMenuImage.getHeight() >> 1),
							Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		// The soft-key labels sit on the bottom edge of the vertically centred menu image.
		g.setColor(0x0);
		g.drawString("确定", menuSlideX + 8, GameCore.screenHeight + gameMenuImage.getHeight() >> 1,
			Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", menuSlideX + GameCore.screenWidth - 8, GameCore.screenHeight + gameMenuImage.getHeight() >> 1,
			Graphics.BOTTOM | Graphics.RIGHT);
	}

    /**
     * Counterpart of nextIndex: wrapDecrement(0, 5, true) gives 4.
     */
    private static int wrapDecrement(int value, int size, boolean wrap) {
        if ((--value) < 0) {
            value = size - 1;
        }

        return value;
    }

    private void drawBoard(Graphics graphics) {
        drawMenuBackground(graphics);

        // Always 32 slots, matching the arrays set up in initSlideIn; those arrays must exist
        // before the first draw.
        for (int i = 0; i < 32; i++) {
            int xPos = slideX[i];
            int yPos = slideY[i];

            // Each piece slides in over four animation steps, one after another
            if (stateTicks <= i * 4 + 4 - 1 && stateTicks >= i * 4) {
                // A captured piece gives up its window by pushing stateTicks on by 4, so the next
                // piece starts at once. stateTicks is shared by all pieces, so this shifts every
                // later window as well.
                if (engine.piecePos[i] == 0) {
                    stateTicks += 4;
                    continue;
                } else {
                    // p runs from 0 to 3 inside the window, and the distance is divided by 4
                    // before it is multiplied. For example, from x 0 to 57 with p 2 gives 14 * 2 =
                    // 28. The exact target is reached in the next branch once the window has
                    // passed.
                    int p = stateTicks - i * 4;
                    xPos = slideStartX[i] + (slideTargetX[i] - slideStartX[i]) / 4
                        * p;
                    yPos = slideStartY[i] + (slideTargetY[i] - slideStartY[i]) / 4
                        * p;

                    slideX[i] = xPos;
                    slideY[i] = yPos;
                }
            } else if (stateTicks > i * 4 + 4 - 1) {
                xPos = slideTargetX[i];
                yPos = slideTargetY[i];

                slideX[i] = xPos;
                slideY[i] = yPos;
            }

            // A piece appears only once its window has begun, so the pieces come in one after
            // another.
            if (stateTicks >= i * 4 && engine.piecePos[i] != 0) {
                drawPiece(graphics, xPos, yPos, i);
            }
        }

        drawTransition(graphics);
    }

    /**
     * Shared by states 204 to 206. Id 1 and id 2 show help texts 0 and 1, and id 3 shows the
     * failure message; all three show the balance and the two soft keys.
     */
    private void drawRechargeDialog(Graphics graphics, int id) {
        if (GameCore.keyCode == 53 || GameCore.keyCode == -6 || GameCore.keyCode == -5) {
            // Confirm asks GameCore.requestCharge for a charge. On success the balance grows by
            // rechargeAmount and is saved. A charge made from popup 200 (loading set) then runs
            // its pending action in state 201, and any other goes to success screen 207. Failure
            // leads to 206.
            if (GameCore.requestCharge(0)) {
                GameCore.balance += GameCore.rechargeAmount;
                GameCore.saveBalance();

                if (loading) {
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
            // Back assigns state directly, skipping enterState, so stateTicks and previousState
            // keep their values.
            state = dialogWidth;
            loading = false;
        }

        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        graphics.setColor(0xFFFFFF);

        if (backgroundImage == null) {
            backgroundImage = loadImage("/res/b4.png");
        }

        graphics.drawImage(backgroundImage, halfScreenWidth, halfScreenHeight,
            centerAnchor);

        // A quarter of the background's height places the text lines above the centre and the soft
        // keys below it.
        int f2 = backgroundImage.getHeight() / 4;

        switch (id) {
            case 1:
                drawGreenText(graphics, GameCore.helpTexts[0], helpBoxBounds);
                break;

            case 2:
                drawGreenText(graphics, GameCore.helpTexts[1], helpBoxBounds);
                break;

            case 3:
                drawOutlinedText(graphics, "充值失败!", GameCore.screenWidth >> 1,
                    (GameCore.screenHeight >> 1) - f2, 17, 0xFF0000, 0x000000);
                drawOutlinedText(graphics, "是否继续充值？", GameCore.screenWidth >> 1,
                    (GameCore.screenHeight + 20 - f2) >> 1, 17, 0xFFFF00,
                    0x000000);

                break;

            default:
                break;
        }

        drawOutlinedText(graphics,
            new StringBuffer().append("你当前的余额是：").append(GameCore.balance)
                .toString(), GameCore.screenWidth >> 1, 185, 17, 0xFFFF00, 0x000000);
        drawOutlinedText(graphics, "确定", 20,
            (GameCore.screenHeight + f2 * 2) >> 1, 20, 0xFFFF00,
            0x000000);
        drawOutlinedText(graphics, "返回", GameCore.screenWidth - 20,
            (GameCore.screenHeight + f2 * 2) >> 1, 24, 0xFFFF00,
            0x000000);
    }

    /**
     * Zeroes every cell; every row is taken to be as long as row 0.
     */
    private static void clearGrid(int count, int[][] grid) {
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                grid[x][y] = 0;
            }
        }
    }

    /**
     * Clears the story screen's paging and section, so the next visit starts again from section 1,
     * page 1. It also drops the story images so they are loaded again.
     */
    private void resetBoardState() {
        storyPageCount = 0;
        storyPage = 1;
        storySectionText = null;
        storySection = 0;
        splashImage = null;
        talkPortraitImage = null;
        talkBoxImage = null;
        backdropImage = null;

        System.gc();
    }

    /**
     * A new int array is all zeros, so each pixel becomes (alpha << 24) + tint. Tint 0 with alpha
     * 128 gives 0x80000000, half-transparent black.
     */
    private static Image createTintedImage(int width, int height, int tint, int alpha) {
        int[] pixels = new int[width * height];

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFFFFFF) + (alpha << 24) + 0
                + (tint & 0xFFFFFF);
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Builds the slide-in tables that drawBoard reads. Pieces in columns below 7 start at x 0 and
     * the rest at x 145, all at y 0, and each ends at its board position.
     */
    public final void initSlideIn() {
        slideStartX = new int[32];
        slideX = new int[32];

        slideTargetX = new int[32];
        slideStartY = new int[32];
        slideY = new int[32];
        slideTargetY = new int[32];

        // Reads engine.piecePos, so the board has to be loaded before this runs.
        for (int i = 0; i < 32; i++) {
            if ((engine.piecePos[i] & 0x0F) < 7) {
                slideStartX[i] = 0;
            } else {
                slideStartX[i] = 145;
            }

            slideStartY[i] = 0;
            slideTargetX[i] = getPieceX(i);
            slideTargetY[i] = getPieceY(i);
        }
    }

    /**
     * Draws any active wipe over what has already been painted.
     */
    private void drawTransition(Graphics graphics) {
        if (wipeStep != -1) {
            drawWipe(graphics);
        }

        if (matchMode) {
            return;
        }
    }

    /**
     * Runs the action behind a popup once it has been paid for; id is the popup's message number.
     * 1 starts a match, 2 takes back moves, 3 unlocks and opens a level, 4 unlocks and loads a
     * record, 5 unlocks the solution and 7 unlocks the opponent.
     */
    private void onMenuAction(Graphics graphics, int id) {
        switch (id) {
            case 1:
                GameCore.saveChances(GameCore.gamesLeft);
                startNewGame();
                return;

            case 2:
                setState(55);

                // aiToCol and aiToRow of -1 keep the target highlight hidden during the take-back.
                // playPhase 9 makes updatePhase undo moves when the animation ends.
                aiFromCol = 0;
                aiFromRow = 0;

                playPhase = 9;

                aiToCol = -1;
                aiToRow = -1;

                initMoveAnimation();
                return;

            case 3: {
                GameCore.levelStates[historyCount] = 1;
                GameCore.saveLevelState(historyCount, 1);
                setState(12);
                openLevel(historyCount);
                // keyCode is overwritten with a value that none of the key switches test, so the
                // press that confirmed is not handled again this frame.
                GameCore.keyCode = 0x0FFFFFFF;

                return;
            }

            case 4: {
                int r3 = getSelectedIndex();
                GameCore.recordStates[r3] = 1;
                GameCore.saveRecordUnlock(r3);
                // slideIndex is the record that drawQipuList kept when the locked record was
                // chosen.
                loadGameRecord(slideIndex);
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
                // opponent is 1-based, so the picture arrays are read at opponent-1.
                GameCore.unlockFlags[opponent - 1] = 1;
                startNewGame();
                opponentImage = girlPictures[opponent - 1];
                girlPictures = null;
                System.gc();
                break;
            }

            default:
                break;
        }
    }

    private void openLevel(int level) {
        messageLines = new String[40];
        // readStrings replaces the array created just before. Entry 1 is the intro and entry 2 the
        // solution.
        messageLines = Board.readStrings("canJuMSG", level + 1);

        // Levels beyond levelLimits[1] are not opened, and the state request made before the call
        // stands.
        if (level <= levelLimits[1]) {
            cursorY = 0;

            if (level > 7) {
                selectedX = 8;
                stageLevel = 7;
            } else {
                selectedX = (level + 1);
                stageLevel = level;
            }

            try {
                // resetGame requests state 51, and setState(100) after it replaces that request.
                // The intro text is therefore shown first, and its key press leads on to 51.
                resetGame();
                engine.loadLevel(GameCore.levelData, level);
                historyCount = level;
                setState(100);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Uses up one game: gamesLeft is decremented and saved, and gamesPlayed is incremented and
     * saved. It then marks a match, picks a random selectedX from 1 to 8, sets Board.level to 3
     * and resets the board, which requests state 51.
     */
    private void startNewGame() {
        GameCore.saveChances(--GameCore.gamesLeft);
        GameCore.savePlayCount(++GameCore.gamesPlayed);

        matchMode = true;

        running = false;

        if (!GameCore.dataLoaded) {
            GameCore.loadData();
        }

        cursorY = 0;
        selectedX = GameCore.random(1, 8);
        stageLevel = 8;

        messageIndex = 1;
        Board.level = 3;

        currentScreen = menuIndex;

        resetGame();
    }

    /**
     * Opponents sit in two rows of four, numbered 1 to 4 and 5 to 8. Left and right step by one
     * within 1 to 8, crossing between rows; down adds 4 from the top row and up subtracts 4 from
     * the bottom row. Each move restarts the intro scroll.
     */
    private void handleGalleryKeys() {
        switch (GameCore.keyCode) {
            case -7:
                setState(1);
                girlPictures = null;
                return;

            case -6:
            case -5:
            case 53: // '5'
                // Confirm opens the intro talk. talkMode is set before wrapText, which picks the
                // text by it.
                talkMode = talkIntro;
                setState(218);
                wrapText(talkMode, aboutBoxBounds, storyTexts[opponent - 1]);
                return;

            case -4:
            case 54: // '6'
                if (opponent < 8) {
                    scrollTicks = 0;
                    opponent++;
                    return;
                }
                break;

            case -3:
            case 52: // '4'
                if (opponent > 1) {
                    scrollTicks = 0;
                    opponent--;
                    return;
                }
                break;

            case -2:
            case 56: // '8'
                if (opponent < 5) {
                    opponent += 4;
                    scrollTicks = 0;
                }
                break;

            case -1:
            case 50: // '2'
                if (opponent > 4) {
                    opponent -= 4;
                    scrollTicks = 0;
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * enterState installs only the last request, so the screen becomes the gallery (211), and the
     * wipe runs over it.
     */
    private void startFadeIn() {
        setState(1);
        loadGirlPictures();
        setState(211);

        wipeStep = 0;
    }

    private void loadGameRecord(int recordIndex) {
        try {
            replayMode = true;

            // Each move is stored as a four-character code
            String moveCodes = Board.loadText("qipubin", bookIndex + 1, recordIndex + 1);
            // Trailing characters short of four are dropped by the integer division; for example,
            // 13 characters give three moves.
            String[] moves = new String[moveCodes.length() / 4];

            for (int i = 0; i < moveCodes.length() / 4; i++) {
                moves[i] = moveCodes.substring(i << 2, (i << 2) + 4);
                System.out.println(new StringBuffer().append("array[").append(i)
                    .append("] = ").append(moves[i]).toString());
            }

            replayMoveCodes = moves;

            engine.openRecordStore("qipu", getPrefixIndex(bookIndex, replayIndex, GameCore.recordPageSizes));

            // The list holds the moves plus a start row and an end row, four rows per page, in
            // layout 1. Five moves make seven rows, so two pages with three rows on the last.
            initPageInfo(replayPageInfo, replayMoveCodes.length + 2, replayRowsPerPage,
                (byte) 0, (byte) 1);

            qipuListTexts = null;
            qipuListTexts = new String[replayMoveCodes.length + 2][1];
            qipuListTexts[0][0] = "棋谱开始";
            qipuListTexts[replayMoveCodes.length + 1][0] = "结 束！";

            for (int i = 0; i < replayMoveCodes.length; i++) {
                qipuListTexts[i + 1][0] = replayMoveCodes[i];
            }

            // Four rows in two columns. Rows 0 and 1 sit at x replayListLeft + 5, rows 2 and 3 at
            // x replayListLeft + 100, and each pair sits at y 0 and 20.
            qipuListRows = new int[4][5];

            for (int i = 0; i < qipuListRows.length; i++) {
                if (i < 2) {
                    qipuListRows[i][0] = 0;
                    qipuListRows[i][1] = replayListLeft + 5;
                    qipuListRows[i][2] = i * 20;
                    qipuListRows[i][3] = 20;
                    qipuListRows[i][4] = 62;
                } else {
                    qipuListRows[i][0] = 0;
                    qipuListRows[i][1] = replayListLeft + 100;
                    qipuListRows[i][2] = (i - 2) * 20;
                    qipuListRows[i][3] = 20;
                    qipuListRows[i][4] = 62;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fresh move slots for the replay; each one is filled by parseMoveCode when the replay
        // first reaches that step.
        replayMoves = new int[250];
        // From 1 this becomes 2 while replaying, and drawReplay's back key sets it to 1 again.
        qipuListMode++;
        setState(90);
    }

    /**
     * Applies one key to a list's page header and returns -5 for confirm, -7 for back, or 0. Down
     * and up move one row, wrapping across pages and between the last page and the first. Right
     * moves to row 0 of the next page, and left to the last row of the previous page.
     */
    private static int moveCursor(byte[] pageInfo) {
        // In replayMode left/right keys act as up/down
        if (replayMode) {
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
            scrollTicks = 0;

            if (pageInfo[2] <= 0) {
                return 0;
            }

            // For example, with 7 items and 4 per page there are 2 pages, with 3 rows on the last.
            // From page 0 row 3, down gives row 4, which is past the page, so the cursor goes to
            // row 0 of page 1. From page 1 row 2, down wraps back to page 0.
            pageInfo[0]++;

            if (pageInfo[0] > getCurrentPageSize(pageInfo) - 1) {
                pageInfo[0] = 0;
                pageInfo[1]++;

                if (pageInfo[1] > pageInfo[2] - 1) {
                    pageInfo[1] = 0;
                }
            }
        } else if (GameCore.keyCode == 50 || GameCore.keyCode == -1) {
            scrollTicks = 0;

            if (pageInfo[2] <= 0) {
                return 0;
            }

            pageInfo[0]--;

            if (pageInfo[0] < 0) {
                pageInfo[1]--;

                if (pageInfo[1] < 0) {
                    // Going up from row 0 of the first page lands on the last row of the last
                    // page, using that page's own row count.
                    pageInfo[1] = (byte) (pageInfo[2] - 1);
                    pageInfo[0] = (byte) (pageInfo[4] - 1);
                } else {
                    pageInfo[0] = (byte) (pageInfo[3] - 1);
                }
            }
        } else if (GameCore.keyCode == 52 || GameCore.keyCode == -3) {
            scrollTicks = 0;
            pageInfo[0] = 0;
            pageInfo[1]--;

            if (pageInfo[1] < 0) {
                pageInfo[1] = (byte) (pageInfo[2] - 1);
                pageInfo[0] = (byte) (pageInfo[4] - 1);
            } else {
                pageInfo[0] = (byte) (pageInfo[3] - 1);
            }
        } else if (GameCore.keyCode == 54 || GameCore.keyCode == -4) {
            scrollTicks = 0;
            pageInfo[0] = 0;
            pageInfo[1]++;

            if (pageInfo[1] > pageInfo[2] - 1) {
                pageInfo[1] = 0;
            }
        } else if (GameCore.keyCode == 53 || GameCore.keyCode == -6 || GameCore.keyCode == -5) {
            scrollTicks = 0;
            return -5;
        } else if (GameCore.keyCode == -7 || GameCore.keyCode == -7 || GameCore.keyCode == -7) {
            scrollTicks = 0;
            return -7;
        }

        return 0;
    }

    private void handleStoryKey(int keyCode) {
        // Loads the first hint section lazily on first use. storySection is the 1-based section
        // number passed to extractBetween.
        if (storySection == 0) {
            storySectionText = extractBetween(storyScript, ++storySection, endMarker);
        }

        switch (keyCode) {
            case -7:
                revealTicks = 0;
                setState(1);
                resetBoardState();

                break;

            case 53: // '5'
            case -5:
            case -6: {
                // Confirm first turns pages within the section. After the last page it loads the
                // next section, and when none is left the story ends and the gallery opens with a
                // wipe.
                if (storyPage < storyPageCount) {
                    storyPage++;
                    return;
                }

                // Leaving section 4 stops its picture strip and drops the pictures.
                if (storySection == 4) {
                    stripScroll = 0;
                    girlPictures = null;
                }

                storyPage = 1;
                storySectionText = extractBetween(storyScript, ++storySection, endMarker);

                if (storySectionText == null) {
                    resetBoardState();
                    loadGirlPictures();
                    setState(211);
                    wipeStep = 0;
                }

                revealTicks = 0;

                backdropImage = null;
                fadeAlpha = 255;
                return;
            }

            default:
                break;
        }
    }

    /**
     * Endgame result screen. A win offers to play the level again and a loss offers the solution.
     * Back saves the progress and returns to the level list, or to the menu after a win on the
     * last level.
     */
    private void drawResultScreen(Graphics graphics) {
        drawShadedBox(graphics, 30, 40, 180, 240);
        graphics.setColor(0x000000);

        if (playerWon) {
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
            if (playerWon) {
                // The level number comes from the list selection. The lock test is the same as in
                // drawEndgameList, except that levels 0 and 1 are always treated as open here.
                messageIndex = getItemIndex(levelPageInfo);

                // Levels past the free range that are still locked must be bought first
                if (GameCore.level * GameCore.levelsPerUnlock <= messageIndex
                    && GameCore.levelStates[messageIndex] <= 0
                    && messageIndex != 0 && messageIndex != 1) {
                    historyCount = messageIndex;
                    textWidth = 3;
                    dialogHeight = state;
                    setState(200);
                    return;
                }

                saveEndgameProgress();

                // openLevel requests state 100 whenever it opens the level, replacing this
                // request. The list or menu is reached only if openLevel declines.
                if (stageLevel == GameCore.lastLevel) {
                    setState(1);
                } else {
                    setState(12);
                }

                openLevel(messageIndex);
            } else {
                if (GameCore.levelStates[historyCount] == 2) {
                    dialogHeight = state;
                    setState(208);
                    return;
                }

                textWidth = 5;
                dialogHeight = state;
                setState(200);
            }

            return;
        }

        if (GameCore.keyCode == -7) {
            saveEndgameProgress();

            if (playerWon) {
                if (stageLevel != GameCore.lastLevel) {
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
        if (highlightBarImage == null) {
            highlightBarImage = createTintedImage(22, height, 0xBE0482, 0x80);
        }

        graphics.drawImage(highlightBarImage, dx, dy, 0);
    }

    /**
     * Draws the outline in the outline colour at four one-pixel offsets, then the text in color on
     * top, and restores the caller's colour.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color,
        int outline) {
        int saved = graphics.getColor();

        // Anchor 65 is BASELINE|HCENTER; only that anchor is shifted by fontCenterOffset.
        if (anchor == 65) {
            y += fontCenterOffset;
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

    private static void drawShadedBox(Graphics graphics, int dx, int dy, int width,
        int height) {
        int color = 0;

        for (int i = 0; i < height; i++) {
            graphics.setColor(color);
            color = (0 >>> 32) - i - 1 << 32;
            graphics.drawLine(30, i + 40, width + 30, i + 40);
        }
    }

    private void drawPagedText(Graphics graphics, String text, int top) {
        bgImages.getImage(10);
        graphics.drawImage(bgImages.image, 0, 0, 0);
        drawOutlinedText(graphics, "返回", GameCore.screenWidth - 8, GameCore.screenHeight - 3, 40,
            0xFFFF00, 0x000000);

        graphics.setColor(0);

        // Back assigns the stored return state directly, skipping enterState, and resets the page.
        if (GameCore.keyCode == -7) {
            state = dialogHeight;
            textPage = 0;
        }

        // Ten characters per row
        int rows = (GameCore.screenHeight - 20) / 18;
        // On a 320 px screen, rows is (320 - 20) / 18 = 16, so a page holds 160 characters. 400
        // characters make 2 full pages plus a partial one, 3 in all.
        int pages = text.length() / (rows * 10);

        if (text.length() % (rows * 10) != 0) {
            pages++;
        }

        if (GameCore.keyCode == 52) {
            if (textPage > 0) {
                textPage--;
            }
        } else if (GameCore.keyCode == 54) {
            if (textPage < pages - 1) {
                textPage++;
            }
        }

        int offset = (textPage + 1) * (rows * 10);

        if (offset > text.length()) {
            text = text.substring(textPage * (rows * 10), text.length());
        } else {
            text = text.substring(textPage * (rows * 10), offset);
        }

        int line = 0;

        // Only text ending in ';' is drawn, one segment per line, 18 px apart. Characters after
        // the last ';' on a page are not drawn.
        while ((offset = text.indexOf(";")) != -1) {
            drawOutlinedText(graphics, text.substring(0, offset), GameCore.screenWidth >> 1,
                top + line * 18, 17, 0, 0xFFFF00);
            text = text.substring(offset + 1);
            line++;
        }
    }

    private void drawWipe(Graphics graphics) {
        if (wipeStyle == -1) {
            // Each transition picks one of three styles at random and keeps it until the
            // transition ends.
            wipeStyle = randomInt(0, 2);
        }

        switch (wipeStyle) {
            case 0:
                // Two black bars open from the centre by wipeStep/wipeLength of half the
                // screen, 2 units per frame, until fully open. wipeLength must not be zero.
                if (wipeStep * (GameCore.screenHeight >> 1) / wipeLength > (GameCore.screenHeight >> 1)) {
                    wipeStep = -1;
                    wipeStyle = -1;
                    return;
                }

                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCore.screenWidth, (GameCore.screenHeight >> 1) - wipeStep
                    * (GameCore.screenHeight >> 1) / wipeLength);
                graphics.fillRect(0, (GameCore.screenHeight >> 1) + wipeStep * (GameCore.screenHeight >> 1)
                    / wipeLength, GameCore.screenWidth, GameCore.screenHeight);
                wipeStep += 2;
                break;

            case 1:
                int step = (GameCore.screenWidth) / 10;

                for (int i = 0; i < 10; i++) {
                    // Ten vertical strips shrink together, 1/50 of their width per step;
                    // wipeStep advances 10 per frame, so the wipe ends after about 5 frames.
                    if (step - wipeStep * step / 50 < 0) {
                        wipeStep = -1;
                        wipeStyle = -1;
                        return;
                    }

                    graphics.fillRect(step * i, 0, step - wipeStep * step / (50),
                        GameCore.screenHeight);
                    wipeStep++;
                }
                break;

            case 2:

                // Style 2 fades a full-screen black overlay from opaque, 255/50 alpha per frame.
                // It ends once the alpha would fall below 5, at wipeStep 50, about 50 frames in.
                if (255 - wipeStep * 255 / 50 < 5) {
                    wipeStep = -1;
                    wipeStyle = -1;
                    return;
                }

                wipeStep++;
                graphics.drawImage(createTintedImage((GameCore.screenWidth), GameCore.screenHeight,
                    0, 255 - wipeStep * 255 / 50), (GameCore.screenWidth) >> 1, GameCore.screenHeight >> 1, 3);
                break;

            default:
                break;
        }
    }

    private void drawPiece(Graphics graphics, int x, int y, int pieceIndex) {
        int cell = pieceTypes[pieceIndex];

        if (state == 3) {
            cell = flippedPieceTypes[pieceIndex];
        }

        // Piece sprites are laid out seven to a row, 22 pixels square
        int col = cell % 7;
        int row = (cell - col) / 7;

        // For example, cell 9 is column 2, row 1 of the sheet, so the 22x22 window starts at (44,
        // 22).
        int dx = col * 22;
        int dy = row * 22;

        iconImages.getImage(30);

        // Outside replayMode the piece is drawn 30 pixels higher.
        if (replayMode) {
            drawHighlight(graphics, iconImages.image, x, y, dx, dy, 22, 22);
        } else {
            drawHighlight(graphics, iconImages.image, x, y - 30, dx, dy,
                22, 22);
        }
    }

	private void drawCell(Graphics g, int pieceIndex) {
		int x = engine.piecePos[pieceIndex] & 15, y = engine.piecePos[pieceIndex] >> 4;

		// blinkTicks advances only while the piece stands on the computer's target square, because
		// the increment comes after the other tests. Of each 17 values, 13 to 16 show the frame
		// instead of the piece.
		if (blinkTicks > 16) blinkTicks = 0;

		// the dragged cell blinks: its frame is drawn instead of the piece for part of the cycle
		if (x == aiToCol && y == aiToRow && aiToCol >= 3 && blinkTicks++ > 12) {
			g.setColor(0xAA61AA); g.drawRect((aiToCol - 3) * 26 + 5 - 2, -30 + ((aiToRow - 3) * 26 - 1) + 60 + 2, 23, 23);
			return;
		}

		drawPiece(g, getPieceX(pieceIndex), getPieceY(pieceIndex), pieceIndex);

		if (replayMode) return;

		g.setColor(0xFF0000);

		// Every call marks all flagged squares, 26 px apart, at 6 px right of and 37 px below each
		// square's board offset.
		for (int row = 0; row < validTargets.length; row++) {
			for (int col = 0; col < validTargets[0].length; col++) {
				if (validTargets[row][col] == 1) g.drawImage(bgImages.getImage(8), (col - 3) * 26 + 12 - 6, (row - 3) * 26 + 30 + 13 - 6, 0x00);
			}
		}
	}

	private static void tileImage(Graphics g, Image img) {
		// The tile count rounds up by adding one, so an image 50 px wide gives 240 / 50 + 1 = 5
		// columns. An image larger than the screen in a direction gives 0 tiles there, and nothing
		// is drawn.
		int tilesX = GameCore.screenWidth / img.getWidth(), tilesY = GameCore.screenHeight / img.getHeight(), cols = tilesX == 0 ? 0 : tilesX + 1, rows = tilesY == 0 ? 0 : tilesY + 1; for (int j = 0; j < rows; j++) { for (int i = 0; i < cols; i++) { g.setClip(i * img.getWidth(), j * img.getHeight(), img.getWidth(), img.getHeight()); g.drawImage(img, i * img.getWidth(), j * img.getHeight(), 0x00); } } g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * Draws the current page of a paged list. Each row goes in its rectangle from rowRects, the
	 * selected row in green outlined text, and in replayMode a progress bar runs across the top.
	 */
	private static final void drawScrollableList(Graphics g, byte[] pageInfo, String[][] items, int[][] rowRects, int[] scrollbar, int startX, int startY, int screenH) {
		if (pageInfo[2] <= 0) return;
		byte page = pageInfo[1], rowsPerPage = pageInfo[3];
		String leftText = null, rightText = null;

		g.setFont(boldFont);

		for (int i = 0; i < pageInfo[3]; i++) {
			int[] slot = rowRects[i];
			int idx = page * rowsPerPage + i;
			if (idx >= getItemCount(pageInfo)) break;

			// pageInfo[6] selects the layout. Layout 1 shows column 0; layout 2 shows column 0 on
			// the left and column 1 right-aligned; layout 3 shows column 0 from one character past
			// the first statusText, plus column 1.
			if (pageInfo[6] == 1) {
				leftText = items[idx][0];
			} else if (pageInfo[6] == 2) {
				leftText = items[idx][0];
				rightText = items[idx][1];
			} else if (pageInfo[6] == 3) {

				leftText = items[idx][0].substring(items[idx][0].indexOf(statusText) + 1);

				rightText = items[idx][1];
			}

			if (i == pageInfo[0]) {
				if (leftText != null) {
					if (replayMode) {
						drawColoredText(g, leftText, slot[1] + 3, slot[2], 20, 0x5DF800, 0);
					} else {
						drawOutlinedText(g, leftText, slot[1] + 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 20, 0x5DF800, 0);
					}
				}
				if (rightText != null) {
					drawOutlinedText(g, rightText, slot[1] + slot[3] - 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 24, 0x5DF800, 0);
				}
			} else {
				g.setColor(0);
				if (leftText != null) {
					if (replayMode) {
						drawColoredText(g, leftText, slot[1] + 3, slot[2], 20, 0x0FFFFFFF, 0x0FFFFFFF);
					} else {
						g.drawString(leftText, slot[1] + 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 20);
					}
				}
				if (rightText != null) {
					g.drawString(rightText, slot[1] + slot[3] - 3, slot[2] + (slot[4] - g.getFont().getHeight()) / 2, 24);
				}
			}
		}

		if (replayMode) {
			if (pageInfo[2] > 0) {
				byte cur = pageInfo[0], start = pageInfo[1], per = pageInfo[3], total = (byte) getItemCount(pageInfo);
				// In replayMode the bar marks the selected item as one slot of width screenWidth /
				// total. With 7 items and item 3 selected, it starts at x 102 and is 34 px wide.
				int progress = per * start + cur;
				if (replayMode) {
					g.setColor(0x0FFFFFFF);
					g.fillRect(0, 1, GameCore.screenWidth, 6);

					g.setColor(0x00FF0000);
					g.drawRect(0, 0, GameCore.screenWidth - 1, 7);

					g.setColor(0);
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

	private void drawLoadingScreen(Graphics g) {
		if (loadingImage == null) return;
		g.drawImage(loadingImage, halfScreenWidth, halfScreenHeight, centerAnchor);

		g.setColor(0x717171);
		// The bar grows 3 px per finished step, reaching 240 px, the screen width, at step 80.
		g.drawImage(createTintedImage(3 * loadStep, 24, 0x1A67A6, 128), 0, 287, 0x00);
	}

	private static void drawWrappedText(Graphics graphics, String text, int[] bounds, int color, Font font) {
		if (font == null) {
			font = Font.getFont(0, 0, 8);
		}
		// A line holds bounds[3] divided by the width of one wide glyph, and only as many lines as
		// fit in bounds[4] are drawn; the rest is cut off. For example, a 213 px box with 12 px
		// glyphs takes 17 characters a line.
		graphics.setColor(color); int glyphWidth = font.charWidth('汉'), lineHeight = font.getHeight(), length = text.length(), lineChars = bounds[3] / glyphWidth, rowCount = length % lineChars == 0 ? length / lineChars : 1 + length / lineChars, lines = bounds[4] / lineHeight >= rowCount ? rowCount : bounds[4] / lineHeight; for (int i = 0; i < lines; i++) { if ((i + 1) * lineChars > length) { graphics.drawString(text.substring(i * lineChars, length), bounds[1], bounds[2] + i * lineHeight, 0x00); return; } graphics.drawString(text.substring(i * lineChars, (i + 1) * lineChars), bounds[1], bounds[2] + i * lineHeight, 0x00); }
	}

	private void selectListImages() { uiImages.getImage(9); bgImages.getImage(7); }

	private void drawPlayerInfo(Graphics g) {
		int w = GameCore.screenWidth - 60, h = GameCore.screenHeight - 60, x = 30, y = 40;

		drawShadedBox(g, x, y, w, h);

		g.setColor(0);
		drawOutlinedText(g, "个人信息", x + 5, y + 5, 0, 0x00FFFF00, 0);
		g.drawString("等级：", x + 5, y + 20, 0);

		bgImages.getImage(7);
		// Level 0 shows a single frame-6 star; any other level shows one frame-7 star per level,
		// 14 px apart.
		if (GameCore.level == 0) {
			bgImages.getImage(6);
			g.drawImage(bgImages.image, x + 5 + 15 + 28, y + 5 + 15 + 3, 0x00);
		}

		for (int i = 0; i < GameCore.level; i++) {
			g.drawImage(bgImages.image, x + 5 + 15 + 14 * i + 28, y + 5 + 15 + 3, 0x00);
		}

		g.drawString("称谓：" + getRankName(GameCore.level), x + 5, y + 35, 0);

		g.drawString("参战：" + GameCore.gamesPlayed, x + 5, y + 65, 0);
		g.drawString("胜利：" + GameCore.gamesWon, x + 5, y + 80, 0);
		g.drawString("剩余：" + GameCore.gamesLeft, x + 5, y + 95, 0);

		// The wins needed for the next rank at level L are (L + 3)(L + 2) / 2 - 1: 2 at level 0, 5
		// at level 1, and 9 at level 2.
		final int winsForNextRank = (GameCore.level + 3) * (GameCore.level + 2) / 2 - 1, gap = winsForNextRank - GameCore.gamesWon;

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

		// Yes starts a new match when games remain; otherwise popup 200 shows message 1. From
		// state 209, state 1 is assigned first, so the popup returns to the menu. No returns to
		// the menu.
		if (GameCore.keyCode == -6) { if (GameCore.gamesLeft > 0) startNewGame(); else { textWidth = 1; if (state == 209) state = 1; dialogHeight = state; setState(200); } } if (GameCore.keyCode == -7) { setState(1); }
	}

	private static void drawScrollingText(Graphics g, String text, int[] region, int scrollOffset) {
		int lineHeight = GameCore.font.getHeight();

		final int rowChars = region[3] / charWidth;

		int rowCount = text.length() / (region[3] / charWidth);
		if (text.length() % (region[3] / charWidth) != 0) ++rowCount;

		// The offset wraps every rowCount*lineHeight + region[4] pixels, so the text scrolls
		// up from below the region, leaves it fully, then starts again.
		int startPos = -(scrollOffset % (rowCount * lineHeight + region[4]));

		g.setFont(GameCore.font);
		g.setClip(region[1], region[2], region[3], region[4]);

		for (int i = 0; i < rowCount; i++) {
			// Rows already above the region are skipped. The first row still below the region ends
			// the loop, since every later row is lower still.
			if (i * lineHeight + startPos < -region[4] - lineHeight) continue;
			if (i * lineHeight + startPos > 0) break;

			int startIndex = i * rowChars;
			int endIndex = (i + 1) * rowChars;
			if (i == rowCount - 1) endIndex = text.length();

			// Row i is drawn at the region's bottom plus i line heights plus startPos, so the rows
			// enter at the bottom and move up one pixel per frame.
			g.drawString(text.substring(startIndex, endIndex), GameCore.screenWidth >> 1, region[2] + region[4] + i * lineHeight + startPos, 17);
		}
		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	private void drawGallery(Graphics g) {
		// girlPictures[8] is the backdrop. The white highlight is filled before the pictures, so
		// it shows around the chosen one.
		g.drawImage(girlPictures[8], halfScreenWidth, halfScreenHeight, centerAnchor); g.setColor(0xFFFFFF);

		if (opponent <= 4) {
			// The highlight sits behind picture opponent, which counts from 1: 1 to 4 on the
			// first row, 5 and up on the second.
			g.fillRect(-2 + galleryGrid[0][0] + (opponent - 1) * galleryGrid[2][0], -2 + galleryGrid[0][1], -1 + galleryGrid[2][0], -4 + galleryGrid[2][1]);
		} else {
			g.fillRect(-2 + galleryGrid[1][0] + (opponent - 5) * galleryGrid[2][0], -2 + galleryGrid[1][1], -1 + galleryGrid[2][0], -4 + galleryGrid[2][1]);
		} for (int i = 0; i < girlPictures.length - 1; i++) {
			if (i < 4) {
				g.drawImage(girlPictures[i], galleryGrid[0][0] + i * galleryGrid[2][0], galleryGrid[0][1], 0x00);
				// Opponents not yet unlocked get lock frame 11 at their bottom-right corner.
				if (GameCore.unlockFlags[i] != 1) g.drawImage(iconImages.getImage(11), galleryGrid[0][0] + i * galleryGrid[2][0] + girlPictures[i].getWidth(), galleryGrid[0][1] + girlPictures[i].getHeight(), 40);
			} else {
				g.drawImage(girlPictures[i], galleryGrid[1][0] + (i - 4) * galleryGrid[2][0], galleryGrid[1][1], 0x00);
				if (GameCore.unlockFlags[i] != 1) g.drawImage(iconImages.getImage(11), galleryGrid[0][0] + (i - 4) * galleryGrid[2][0] + girlPictures[i].getWidth(), galleryGrid[1][1] + girlPictures[i].getHeight(), 40);
			}
		}

		// opponent counts from 1, so its intro is one less.
		drawScrollingText(g, girlIntros[opponent - 1], textBoxBounds, scrollTicks);

		if (wipeStep != -1) { drawWipe(g); }
	}

	/**
	 * Draws a lock or open icon and a row of stars beside each row of the current list page.
	 */
	private void drawSlotRow(Graphics g, byte[] pageInfo, int[][] rowRects, int itemsPerRow, byte[] itemStates) {
		byte itemIndex = getItemIndex(pageInfo);

		byte pageSize = pageInfo[3];

		int start = itemIndex - itemIndex % pageSize, end = start + getCurrentPageSize(pageInfo);

		starBlinkTicks++;
		bgImages.getImage(7);

		for (int i = start; i < end; i++) {
			int row = i - start;
			if (state == 88) {
				if (qipuListMode == -1) return;

				// In the record list, states are indexed through getPrefixIndex across books. A
				// record with state 0 or less shows the lock only when it lies beyond
				// GameCore.level * itemsPerRow and is not the first item.
				if (itemStates[getPrefixIndex(bookIndex, i, GameCore.recordPageSizes)] <= 0) {

					if (i != 0 && GameCore.level * itemsPerRow < i) {
						iconImages.getImage(11);
						g.drawImage(iconImages.image, rowRects[row][1] - 14, rowRects[row][2], 0x00);
					} else {
						iconImages.getImage(12);
						g.drawImage(iconImages.image, rowRects[row][1] - 14, rowRects[row][2], 0x00);
					}
				} else {
					iconImages.getImage(12);
					g.drawImage(iconImages.image, rowRects[row][1] - 14, rowRects[row][2], 0x00);
				}
			} else if (itemStates[i] > 0) {
				iconImages.getImage(12);
				g.drawImage(iconImages.image, rowRects[row][1] - 14, rowRects[row][2], 0x00);
			} else {
				iconImages.getImage(11);
				g.drawImage(iconImages.image, rowRects[row][1] - 14, rowRects[row][2], 0x00);
			}

			int starNum;
			// The star count is i / itemsPerRow + 1; with 3 items per row, items 0 to 2 get one
			// star and items 3 to 5 get two. On five-star rows the star image switches to frame 6
			// each time starBlinkTicks reaches 5.
			if ((starNum = i / itemsPerRow + 1) == 5 && starBlinkTicks >= 5) {
				bgImages.getImage(6);
				starBlinkTicks = 0;
			}

			for (int j = 0; j < starNum; j++) {
				// Items 0 and 1 always draw their stars with frame 6 and then select frame 7
				// again.
				if (i != 1 && i != 0) {
					g.drawImage(bgImages.image, rowRects[row][1] + rowRects[row][3] + j * 14, rowRects[row][2], 0x00);
				} else {
					bgImages.getImage(6);
					g.drawImage(bgImages.image, rowRects[row][1] + rowRects[row][3] + j * 14, rowRects[row][2], 0x00);
					bgImages.getImage(7);
				}
			}
		}
	}

	private void drawStoryScreen(Graphics g) {
		// The first frame only loads the portrait and draws no scene; drawing starts on the next
		// frame.
		if (talkPortraitImage == null) {
			talkPortraitImage = loadImage("/girl_pic/players.bin_6.png");
		} else {
			if (talkBoxImage == null) {
				talkBoxImage = loadImage("/res/talk.png");
			}
			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0xFFFFFF);
			final int type = storySection;
			// Sections other than 1 draw their numbered backdrop, fading from 255 to 128 by 4 per
			// frame over about 32 frames.
			if (type != 1) {
				if (backdropImage == null) {
					backdropImage = loadImage(new StringBuffer().append("/res/").append(type).append(".png").toString());
				}
				if (fadeAlpha > 128) {
					fadeAlpha -= 4;
				} else {
					fadeAlpha = 128;
				}
				backdropImage = applyAlpha(backdropImage, fadeAlpha);
				g.drawImage(backdropImage, halfScreenWidth, 20, 17);
			}
			switch (type) {
			case 1:
				if (splashImage == null) {
					splashImage = loadImage("/res/1.png");
				}
				g.setColor(0);
				g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				g.drawImage(splashImage, halfScreenWidth, 90, centerAnchor);
				// Section 1 shows a splash picture and a paragraph on black.
				drawParagraph(g, "这次世界象棋大赛&将会在美丽的海滨城市&迪拜举行&", 85 * 2);
				scrollTicks = 0;
				break;
			case 2: {
				if (levelNames == null) { loadLevels(); }
				// At most eight lines are revealed; when levelNames has fewer, the size comes from
				// levelDescriptions, so the two arrays must agree in length.
				int[] arr = new int[levelNames.length >= 8 ? 8 : levelDescriptions.length];
				// running totals of the line lengths
				for (int i = 0; i < arr.length; i++) { if (i == 0) { arr[i] += levelNames[i][1].length(); continue; } arr[i] += arr[i - 1] + levelNames[i][1].length(); }
				revealTicks++;
				int cur;
				if (revealTicks / 2 > arr[arr.length - 1]) {
					cur = arr[arr.length - 1];
					if (revealTicks / 2 == arr[arr.length - 1] + 30) { revealTicks = 0; }
				} else {
					cur = (revealTicks / 2) % (arr[arr.length - 1] + 1);
				}
				// typewriter effect: finished lines in full, the current line up to cur
				for (int i = 0; i < arr.length; i++) {
					if (cur < arr[i]) {
						if (i == 0) {
							drawOutlinedText(g, levelNames[i][1].substring(0, cur), 63 * 2, 5 * 2 + i * 10 * 2, 0, 0x00FFFF00, 0);
						} else {
							drawOutlinedText(g, levelNames[i][1].substring(0, cur - arr[i - 1]), 63 * 2, 5 * 2 + i * 10 * 2, 0, 0x00FFFF00, 0);
						}
						break;
					}
					drawOutlinedText(g, levelNames[i][1], 63 * 2, 5 * 2 + i * 10 * 2, 0, 0x00FFFF00, 0);
				}
				break;
			}
			case 4:
				stripScroll += 3;
				if (girlPictures == null) { loadGirlPictures(); }
				g.setClip(infoBoxBounds[1], infoBoxBounds[2], infoBoxBounds[3], infoBoxBounds[4]);
				if (stripSlots == null) { stripSlots = new int[infoBoxBounds[3] % girlPictures[0].getWidth() == 0 ? infoBoxBounds[3] / girlPictures[0].getWidth() + 1 : infoBoxBounds[3] / girlPictures[0].getWidth() + 2][3]; for (int i = 0; i < stripSlots.length; i++) { stripSlots[i][1] = infoBoxBounds[2] + infoBoxBounds[3] + i * girlPictures[0].getWidth(); stripSlots[i][2] = infoBoxBounds[2] + (infoBoxBounds[4] >> 1); stripSlots[i][0] = i; } }
				// A picture leaving the left edge re-enters on the right and takes the index
				// stripSlots.length ahead, so pictures keep their order around the loop; the last
				// entry of girlPictures is never cycled.
				for (int i = 0; i < stripSlots.length; i++) { g.drawImage(girlPictures[stripSlots[i][0]], stripSlots[i][1], stripSlots[i][2], 6); stripSlots[i][1] -= 3; if (stripSlots[i][1] < infoBoxBounds[1] - girlPictures[0].getWidth()) { stripSlots[i][1] = infoBoxBounds[1] + infoBoxBounds[3]; stripSlots[i][0] = (stripSlots[i][0] + stripSlots.length) % (girlPictures.length - 1); } }
				g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				if (stripScroll > (girlPictures.length - 1) * girlPictures[0].getWidth()) { stripScroll = 0; }
				break;
			default:
				break;
			}
			if (storySection != 1) { g.drawImage(talkPortraitImage, 5, GameCore.screenHeight - talkBoxImage.getHeight(), 36); g.drawImage(talkBoxImage, 5, GameCore.screenHeight, 36); }
		}
		g.setColor(0x99CCFF);
		if (storySectionText != null) {
			int glyphWidth = boldFont.charWidth('汉');
			int height = boldFont.getHeight();
			int lineChars = aboutBoxBounds[3] / glyphWidth;
			int pageChars = aboutBoxBounds[4] / height * lineChars;
			// pages counts one extra when the length is an exact multiple, which then gives an
			// empty last page. For example, 100 characters at 60 a page give 2 pages, covering 0
			// to 60 and 60 to 100.
			int pages = storySectionText.length() / pageChars + 1;
			// handleStoryKey compares storyPage with this count to know when to load the next
			// section.
			storyPageCount = pages;
			// pages are counted from 1
			String page = new String();
			// storyPage 0 would index before the start of the text, so callers must keep it at 1
			// or more.
			if (storyPage < pages && storyPage >= 0) {
				page = storySectionText.substring((storyPage - 1) * pageChars, storyPage * pageChars);
			} else if (storyPage == pages) {
				page = storySectionText.substring((storyPage - 1) * pageChars, storySectionText.length());
			}
			drawWrappedText(g, page, aboutBoxBounds, 0x99CCFF, boldFont);
		}
	}

	/**
	 * drawWrappedText sets its own colour, so the text comes out in 0xFFFF00.
	 */
	private void drawGreenText(Graphics g, String text, int[] bounds) {
		g.setColor(0x00FF00);
		drawWrappedText(g, text, bounds, 0x00FFFF00, plainFont);
	}

				/**
				 * Each '&' ends a line. Lines are centred, 24 px apart starting at y, and text
				 * after the last '&' is not drawn.
				 */
				private void drawParagraph(Graphics graphics, String text, int y) {
					String rest = text;
					graphics.setColor(0);
					graphics.setFont(Font.getFont(0, 0, 8));
					graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
					int line = -1;
					for (; rest.indexOf("&") != -1;) {
						line++;
						String part = rest.substring(0,
								rest.indexOf("&"));
						rest = rest
								.substring(rest.indexOf("&") + 1);
						drawOutlinedText(graphics, part, GameCore.screenWidth >> 1,
								y + line * 24, 17, 10079487, 0);
					}
				}

				/**
				 * Full lines are drawn from the left edge starting at y 30 whatever y is passed,
				 * then the remainder. Returns the number of full lines times the line height.
				 */
				private static int drawWidthWrappedText(String text,
				                                   Graphics graphics,
				                                   int width, Font fintTmp,
				                                   int y) {
					Font font = Font.getFont(0, 0, 8);
					int height = font.getHeight();
					int len = text.length();
					// This is the number of wide (CJK) characters that fit in the width. If the
					// width is narrower than one character, lineChars is 0 and the division
					// below throws.
					int lineChars = (width / font.charWidth('\u6c49'));
					int fullLines = len / lineChars;
					graphics.setFont(font);
					int line;
					for (line = 0; line < fullLines; line++) {
						graphics.drawSubstring(text, line * lineChars, lineChars, 0,
								20 + line * height + 10, 20);
					}
					graphics.drawSubstring(text, lineChars * fullLines, len
							- lineChars * fullLines, 0, line * height + 20 + 10, 20);
					return line * height;
				}

				/**
				 * Draws one page of a talk built by wrapText, in white, inside bounds.
				 */
				private static void drawTalkLine(Graphics graphics, Vector lines,
				                                 int index, int[] bounds) {
					String line;
					if (index < lines.size()) {
						line = (String) lines.elementAt(index);
					} else {
						System.out.println("drawTalkStr() error");
						line = null;
					}
					graphics.setColor(16777215);
					drawWrappedText(graphics, line, bounds, 16777215, null);
				}

				/**
				 * Draws the text once in textColor, top-left anchored, 20 px below y, then
				 * restores the previous colour.
				 */
				private static void drawColoredText(Graphics graphics, String text, int x, int y,
				                                    int anchor, int textColor, int shadowColor) {
					int previousColor = graphics.getColor();
					graphics.setColor(shadowColor);
					graphics.setColor(textColor);
					graphics.drawString(text, x, y + 8 + 12, 0);
					graphics.setColor(previousColor);
				}

				/**
				 * Returns the board and every move-tracking field to a new game with side 0 to
				 * move, then requests state 51. In replayMode engine.setup is skipped, but
				 * engine.resetPosition runs either way.
				 */
				public final void resetGame() {
					thinkTicks = 0;
					engine.moveList[0] = 1;
					if (!replayMode) {
						engine.setup();
					}
					playPhase = -1;
					selectedY = -1;
					frameCounter = -1;
					aiFromCol = 0;
					aiFromRow = 0;
					aiToCol = 0;
					aiToRow = 0;
					lastFromX = 0;
					lastFromY = 0;
					lastToX = 0;
					lastToY = 0;
					playerCaptured = 32;
					aiCaptured = 32;
					scrollOffset = 0;
					cursorCol = 10;
					cursorRow = 10;
					pieceSelected = false;
					selectionCol = 0;
					selectionRow = 0;
					selectionPiece = 32;
					engine.resetPosition();
					AudioController.recordCount = 0;

					engine.side = 0;
					aiToMove = false;
					if (openingBook.data[0] > 0) {
						// This rewrites 2258 * 32 bytes in place, so openingBook.data must be at least
						// 72256 bytes long.
						for (int block = 0; block < 2258; block++) {
							for (int index = 0; index < 32; index++) {
								// 每个字节的高四位换成 11 - 高位，低四位换成 10 - 低位
								int value = (256 + openingBook.data[(block << 5) + index]) & 0xff;
								// Each byte holds a row in the high nibble and a column in the low
								// nibble; 11 - high and 10 - low mirror both. For example, 0x53
								// (row 5, column 3) becomes 0x67 (row 6, column 7). Applying it
								// twice restores the original byte.
								int mirrored = ((11 - (value >> 4)) << 4) + (10 - (value & 0xf));
								openingBook.data[(block << 5) + index] = (byte) mirrored;
							}
						}
					}
					// The slide-in tables are rebuilt from the new position before state 51 is
					// requested; callers such as openLevel may replace that request afterwards.
					initSlideIn();
					setState(51);
				}

				private void handleBoardKey(int keyCode) {
					// When ActivationScreen is not registered and its business flag is 2, after
					// three games the purchase screen is raised instead of handling keys.
					if (!ActivationScreen.registered && 2 == ActivationScreen.businessFlag && GameCore.gamesPlayed >= 3) {
						GameCore.showPurchase = true;
						return;
					}
					// During the computer's turn (side 1) keys are ignored; loaded is cleared then
					// and set on the player's turn.
					if (engine.side == 1) {
						loaded = false;
						return;
					}
					loaded = true;
					switch (keyCode) {
						case -6:
							setState(20);
							break;
						case -5:
						case 53: // 确定
							// Confirm on the selected square deselects it and clears the move
							// markers.
							if (pieceSelected
									&& cursorCol == selectionCol
									&& cursorRow == selectionRow) {
								selectionCol = 0;
								selectionRow = 0;
								selectionPiece = 32;
								pieceSelected = false;
								clearGrid(0, validTargets);
								return;
							}
							// With nothing selected, confirm on an empty square or a piece of the
							// other side does nothing.
							if (Board.pieceSide[engine.squares[cursorCol
									+ (cursorRow << 4)]] != engine.side && !pieceSelected) {
								break;
							}
							if (!pieceSelected) {
								selectionPiece =
										engine.squares[cursorCol
												+ (cursorRow << 4)];
								selectionCol = cursorCol;
								selectionRow = cursorRow;
								pieceSelected = true;
								computeValidMoves(validTargets,
										selectionPiece,
										selectionCol, selectionRow);
								return;
							}
							if (selectionCol == cursorCol
									&& selectionRow == cursorRow) {
								return;
							}
							// Confirm on another of the player's own pieces switches the selection
							// to it.
							if (Board.pieceSide[engine.squares[cursorCol
									+ (cursorRow << 4)]]
									== engine.side) {
								clearGrid(0,
										validTargets);
								selectionPiece =
										engine.squares[cursorCol
												+ (cursorRow << 4)];
								selectionCol = cursorCol;
								selectionRow = cursorRow;
								pieceSelected =
										true;
								computeValidMoves(validTargets,
										selectionPiece,
										selectionCol,
										selectionRow);
								return;
							}
							if (isValidMove(
									selectionPiece, selectionCol,
									selectionRow, cursorCol,
									cursorRow)) {
								clearGrid(0,
										validTargets);
								// The from and to squares are copied into these fields before
								// pushMove. The piece on the target square is saved in playerCaptured
								// first, because movePiece changes engine.squares.
								lastFromX =
										selectionCol;
								lastFromY =
										selectionRow;
								lastToX =
										cursorCol;
								lastToY =
										cursorRow;
								playerCaptured =
										engine.squares[lastToX
												+ (lastToY << 4)];
								engine.pushMove(
										selectionPiece,
										lastFromX
												+ (lastFromY << 4),
										playerCaptured,
										lastToX
												+ (lastToY << 4));
								// pushMove has already recorded the move before movePiece changes
								// the board. A true result means the king was taken, and the game
								// goes to state 38.
								if (movePiece(
										selectionPiece,
										selectionCol
												+ (selectionRow << 4),
										cursorCol
												+ (cursorRow << 4))) {
									setState(38);
									return;
								}
								// True means the side to move is now in check.
								if (isInCheck()) {
									if (pendingState != 48) {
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
								// With no check and no capture pause, the cursor icon flies from
								// the target square to (30, 12), and playPhase 1 returns to play
								// when it lands.
								if (pendingState != 48) {
									startAnimation((cursorCol - 3) * 26, (cursorRow - 3) * 26, 30, 12, 1);
									return;
								}
								break;
							}
							return;
						case -4:
						case 54: // 右
							stateTicks = 0;
							if (cursorCol < 11) {
								stateTicks = 0;
								// With nothing selected, the cursor jumps to the next square to
								// the right in the same row that holds one of the player's pieces
								// (0 to 15). With a selection it steps one column. Columns stay
								// within 3 to 11.
								if (!pieceSelected) {
									for (int col = cursorCol + 1; col < 12; col++) {
										int step = col - cursorCol;
										if (engine.squares[cursorCol
												+ step + (cursorRow << 4)] >= 0
												&& engine.squares[cursorCol
												+ step + (cursorRow << 4)] <= 15) {
											cursorCol += step;
											return;
										}
									}
									return;
								}
								cursorCol++;
								return;
							}
							break;
						case -3:
						case 52: // 左
							if (cursorCol > 3) {
								stateTicks = 0;
								if (!pieceSelected) {
									for (int col = cursorCol - 1; col >= 3; col--) {
										int step = cursorCol - col;
										if (engine.squares[cursorCol - step + (cursorRow << 4)] >= 0
												&& engine.squares[cursorCol
												- step + (cursorRow << 4)] <= 15) {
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
							if (cursorRow < 12) {
								stateTicks = 0;
								if (!pieceSelected) {
									// Each row is searched in the order same column, +1, -1, +2,
									// -2 and so on. A row is given up once both sides have left
									// columns 3 to 11, and the search stops after row 12.
									boolean onLeft = false;
									int row = cursorRow + 1;
									// 逐行向下，从当前列向两侧交替寻找可选的棋子
									rowLoop:
									while (true) {
										if (row >= 13) {
											return;
										}
										int offset = 0;
										do {
											if (cursorCol + offset == cursorCol
													&& engine.squares[cursorCol + offset
													+ (row << 4)] >= 0
													&& engine.squares[cursorCol + offset
													+ (row << 4)] <= 15) {
												cursorRow = row;
												cursorCol += offset;
												return;
											}
											// onLeft alternates the sign, so the offset runs 0,
											// -0, 1, -1, 2, -2.
											if (onLeft) {
												offset = Math.abs(offset);
												offset++;
												onLeft = false;
											} else {
												offset = -offset;
												onLeft = true;
											}
											if (offset > 0 && cursorCol - offset < 3
													&& cursorCol + offset > 11) {
												row++;
												continue rowLoop;
											}
										} while (cursorCol + offset < 3
												|| cursorCol + offset > 11
												|| engine.squares[cursorCol + offset
												+ (row << 4)] < 0
												|| engine.squares[cursorCol + offset
												+ (row << 4)] > 15);
										cursorRow = row;
										cursorCol += offset;
										return;
									}
								}
								cursorRow++;
								return;
							}
							break;
						case -1:
						case 50: // 上
							if (cursorRow > 3) {
								stateTicks = 0;
								if (!pieceSelected) {
									boolean onLeft = false;
									int row = cursorRow - 1;
									// 逐行向上，从当前列向两侧交替寻找可选的棋子
									rowLoop:
									while (true) {
										if (row < 3) {
											return;
										}
										int offset = 0;
										do {
											if (cursorCol + offset == cursorCol
													&& engine.squares[cursorCol + offset
													+ (row << 4)] >= 0
													&& engine.squares[cursorCol + offset
													+ (row << 4)] <= 15) {
												cursorRow = row;
												cursorCol += offset;
												return;
											}
											if (onLeft) {
												offset = Math.abs(offset);
												offset++;
												onLeft = false;
											} else {
												offset = -offset;
												onLeft = true;
											}
											if (offset > 0 && cursorCol - offset < 3
													&& cursorCol + offset > 11) {
												row--;
												continue rowLoop;
											}
										} while (cursorCol + offset < 3
												|| cursorCol + offset > 11
												|| engine.squares[cursorCol + offset
												+ (row << 4)] < 0
												|| engine.squares[cursorCol + offset
												+ (row << 4)] > 15);
										cursorRow = row;
										cursorCol += offset;
										return;
									}
								}
								cursorRow--;
								return;
							}
							break;
						// Key 42 opens the player information screen.
						case 42:
							setState(209);
							break;
						case 57:
							// Key 57 asks for a take-back when the history holds moves; state 23
							// turns confirmKind 1 into popup 2. Otherwise it shows the refusal,
							// kind 14.
							confirmKind = engine.historyLength > 0 ? 1 : 14;
							setState(23);
							return;
						default:
							return;
					}
				}

				private void drawEndgameList(Graphics graphics) {
					// Keys go through moveCursor first. Confirm and back return without drawing
					// this frame.
					switch (moveCursor(levelPageInfo)) {
						case -7:
							setState(1);
							return;
						case -5:
							wipeStep = 0;
							messageIndex = getItemIndex(levelPageInfo);
							// A level is open if it lies below GameCore.level * levelsPerUnlock or
							// its state is positive. Otherwise state 200 shows message 3, and the
							// current return state is kept in dialogHeight.
							if (GameCore.level * GameCore.levelsPerUnlock <= messageIndex && GameCore.levelStates[messageIndex] <= 0) {
								historyCount = messageIndex;
								textWidth = 3;
								dialogHeight = state;
								setState(200);
								return;
							}
							openLevel(messageIndex);
							return;
						default:
							graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
							graphics.setColor(0xff0ff0);
							graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
							try {
								if (bgImages == null) {
									bgImages = new ImageBank('b', 11, 1);

									bgImages.load();
								}
							} catch (Exception e) {
							}
							bgImages.getImage(10);//画背景
							graphics.drawImage(bgImages.image, 0, 0, 0);

							// The list itself needs loadLevels to have run; the icons and soft
							// keys are drawn either way.
							if (levelNames != null && levelPageInfo != null && levelListRows != null) {
								drawScrollableList(graphics, levelPageInfo, levelNames,
										levelListRows,
										null, -1, -1, -1);
							}
							drawSlotRow(graphics, levelPageInfo, levelListRows, GameCore.levelsPerUnlock, GameCore.levelStates);
							this.selectListImages();

							drawOutlinedText(graphics, "返回", GameCore.screenWidth - 8, GameCore.screenHeight - 3, 36 + 4, 0xffff00, 0);
							drawOutlinedText(graphics, "确定", 8, GameCore.screenHeight - 3, 36, 0xffff00, 0);
							if (wipeStep != -1) {
								drawWipe(graphics);
							}
							return;
					}
				}


				/**
				 * Tests every square of the 9 x 10 playing area, columns 3 to 11 and rows 3 to 12,
				 * which is 90 calls to isValidMove, and writes 1 or 0 into targets.
				 */
				private void computeValidMoves(int[][] targets, int piece, int fromCol, int fromRow) {
					for (int row = 3; row < 13; row++) {
						for (int col = 3; col < 12; col++) {
							if (isValidMove(piece, fromCol, fromRow, col, row)) {
								targets[row][col] = 1;
							} else {
								targets[row][col] = 0;
							}
						}
					}
				}

				/**
				 * page * rows + row; for example, row 3 of page 1 with 12-row pages gives 15.
				 */
				private static byte getItemIndex(
						byte[] pageInfo) {
					return (byte) (pageInfo[1]
							* pageInfo[3] + pageInfo[0]);
				}

				/**
				 * The last page holds pageInfo[4] rows and every other page pageInfo[3].
				 */
				private static byte getCurrentPageSize(
						byte[] pageInfo) {
					if (pageInfo[1] == pageInfo[2] - 1) {
						return pageInfo[4];
					}
					return pageInfo[3];
				}

				/**
				 * Ranks 0 to 5 have names; any other number gives an empty string.
				 */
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

				/**
				 * For example, 3 pages of 12 rows with 5 on the last give 2 * 12 + 5 = 29.
				 */
				private static int getItemCount(byte[] pageInfo) {
					return (pageInfo[2] - 1) * pageInfo[3]
							+ pageInfo[4];
				}


				/**
				 * Adds the sizes of all earlier pages to the item index. With page sizes {10, 8},
				 * item 3 of page 1 gives 13.
				 */
				private static int getPrefixIndex(int pageIndex, int itemIndex, int[] pageSizes) {
					int prefix = 0;
					for (int page = 0; page < pageIndex; page++) {
						prefix += pageSizes[page];
					}
					return prefix + itemIndex;
				}


				private int getSelectedIndex() {
					return getPrefixIndex(bookIndex, replayIndex, GameCore.recordPageSizes);
				}

				/**
				 * Column 3 is the left edge at x 5 and each column adds 26 px, so column 11 is at
				 * 213.
				 */
				private int getPieceX(int cellIndex) {
					int col = engine.piecePos[cellIndex] & 0xf;
					return (col - 3) * 26 + 5;
				}

				/**
				 * Rows 3 to 7 start at y 63, 26 px apart, and rows from 8 down sit one pixel
				 * higher, so row 7 is at 167 and row 8 at 192.
				 */
				private int getPieceY(int cellIndex) {
					int row = engine.piecePos[cellIndex] >> 4;
					return row > 7 ? (row - 3) * 26 + 63 - 1
							: (row - 3) * 26 + 63;
				}

				private void drawQipuList(Graphics graphics) {
					switch (moveCursor(qipuPageInfo)) {
						// Back from a book's records reloads the book list; back from the book
						// list goes to the menu.
						case -7:
							if (qipuListMode == -1) {
								setState(1);
							} else {
								qipuListMode = -1;
								loadQipuPage(qipuListMode);
								replayMode = false;
							}
							break;
						case -5:
							wipeStep = 0;
							if (qipuListMode == 1) {

								replayIndex = getItemIndex(qipuPageInfo);

								// Record 0 is always open. Any other record past GameCore.level *
								// recordsPerUnlock whose state is 0 or less shows message 4.
								if (GameCore.level * GameCore.recordsPerUnlock < replayIndex
										&& GameCore.recordStates[getSelectedIndex()] <= 0 && replayIndex != 0) {
									slideIndex = replayIndex;

									textWidth = 4;
									dialogHeight = state;
									setState(200);
									return;
								} else {
									loadGameRecord(replayIndex);
								}
							} else {
								// Confirm in the book list opens that book's records.
								qipuListMode = 1;
								loadQipuPage(qipuListMode);
							}
							break;
					}
					graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
					graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
					// When a record was chosen this frame and replay (90) is pending, the list is
					// not drawn.
					if (pendingState != 90) {
						bgImages.getImage(10);
						graphics.drawImage(bgImages.image, 0, 0, 0);
						drawScrollableList(graphics, qipuPageInfo,
								qipuListTexts, qipuListRows, null, -1,
								-1, -1);
						drawSlotRow(graphics, qipuPageInfo, qipuListRows, GameCore.recordsPerUnlock, GameCore.recordStates);
						this.selectListImages();

						drawOutlinedText(graphics, "返回", GameCore.screenWidth - 8, GameCore.screenHeight - 3, 36 + 4, 0xffff00, 0);
						drawOutlinedText(graphics, "确定", 8, GameCore.screenHeight - 3, 36, 0xffff00, 0);


						// In the book list, the chosen book's description scrolls in
						// dialogBoxBounds.
						if (qipuListMode == -1) {
							drawScrollingText(graphics, bookDescriptions[getItemIndex(
									qipuPageInfo)], dialogBoxBounds, scrollTicks);
						}
						if (wipeStep != -1) {
							this.drawWipe(graphics);
						}
					}
				}


				/**
				 * Any non-zero value gives side 1.
				 */
				private void setTurn(int turn) {
					if (turn == 0) {
						engine.side = 0;
					} else {
						engine.side = 1;
					}
				}


				private boolean isInCheck() {
					// The side is flipped only for the duration of move generation and is flipped
					// back on both paths, so engine.side is unchanged afterwards.
					engine.side = (engine.side + 1) % 2;
					// The method answers true exactly when generateMoves for the other side
					// returns false.
					if (!(engine.generateMoves(engine.moveList, 0))) {
						engine.side = (engine.side + 1) % 2;
						return true;
					}
					engine.side = (engine.side + 1) % 2;
					return false;
				}

				private void updateHint(int mover) {

					if (mover == 0) {

						if (playerCaptured <= 31 && playerCaptured >= 17) {
							selectedY = 2;
							frameCounter = 0;
						}
					} else {
						if (aiCaptured > 0 && aiCaptured <= 15) {
							selectedY = 0;
							frameCounter = 2;
						}
					}
				}

				private boolean isRepeatedCheck() {
					if (engine.side == 1) {
						return false;
					} else if (engine.loadHistory(engine.historyLength - 1) == true) {
						//判断三次时，每个子走入同样的位置
						int piece = engine.historyPiece, from = engine.historyFrom, to = engine.historyTo;
						if (engine.loadHistory(engine.historyLength - 5)) {
							if (piece == engine.historyPiece) {
								if (from == engine.historyFrom) {
									if (to == engine.historyTo) {
										if (engine.loadHistory(engine.historyLength - 9) == true) {
											if (piece == engine.historyPiece) {
												if (from == engine.historyFrom) {
													if (to == engine.historyTo) {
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
					matchMode = false;
					running = false;
					if (!GameCore.dataLoaded) {
						GameCore.loadData();
					}

					try {
						engine.openLevelStore("ddd", -1);
						initPageInfo(levelPageInfo, GameCore.levelCount, 12, (byte) 0, (byte) 2);
						levelNames = new String[GameCore.levelCount][2];
						String[][] splitStrings = Board.readTable("canJuMSG");//第几局的读取

						levelDescriptions = new String[GameCore.levelCount];

						for (int i = 0; i < GameCore.levelCount; i++) {
							levelNames[i][0] = "第" + (i + 1) + "局";

							levelNames[i][1] = splitStrings[i][0];
							levelDescriptions[i] = splitStrings[i][1];
						}
						levelListRows = new int[levelPageInfo[3]][5];
						for (int i = 0; i < levelPageInfo[3]; i++) {
							levelListRows[i][0] = 0;
							levelListRows[i][1] = 25;
							levelListRows[i][2] = (i + 2) * 20;
							levelListRows[i][3] = GameCore.screenWidth - 100;
							levelListRows[i][4] = 15;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// pageInfo: [0]页内位置 [1]当前页 [2]总页数 [3]每页行数 [4]末页行数 [5]0 [6]maxpage
				private static void initPageInfo(byte[] pageInfo, int max, int rows, byte page, byte maxpage) {
					pageInfo[0] =
							pageInfo[1] = 0;
					byte lp = (byte) (max / rows);
					if ((max % rows) != 0) {
						lp++;
					}
					pageInfo[2] = lp;
					pageInfo[3] = (byte) rows;
					lp = (byte) (max % rows);
					if (max != 0 && (max % rows) == 0) {
						lp = pageInfo[3];
					}
					pageInfo[4] = lp;
					pageInfo[5] = 0;
					pageInfo[6] = maxpage;
				}

				private void loadQipuPage(int mode) {
					try {
						engine.openRecordStore("qipu", -1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mode == -1) {
						callerState = -1;
						String[] arrayOfString = Board.readStrings("qipubin", -1);
						qipuListTexts = new String[arrayOfString.length >> 1][2];
						bookDescriptions = new String[arrayOfString.length >> 1];
						for (int i = 0; i < qipuListTexts.length; i++) {
							qipuListTexts[i][0] = "第" + (i + 1) + "局";

							if (i < arrayOfString.length && arrayOfString[i] != null) {
								qipuListTexts[i][1] = arrayOfString[i << 1];
								bookDescriptions[i] = arrayOfString[(i << 1) + 1];
							} else
								qipuListTexts[i][1] = "还没名字";
						}
					} else {
						if (callerState != 90) {
							bookIndex = getItemIndex(qipuPageInfo);
						}
						String[] arrayOfString = Board.readStrings("qipubin", bookIndex + 1);
						qipuListTexts = new String[arrayOfString.length][2];
						for (int i = 0; i < qipuListTexts.length; i++) {
							qipuListTexts[i][0] = "第" + (i + 1) + "局";
							if (i < arrayOfString.length && arrayOfString[i] != null)
								qipuListTexts[i][1] = arrayOfString[i];
							else
								qipuListTexts[i][1] = "还没名字";

						}
					}
					initPageInfo(qipuPageInfo, qipuListTexts.length, 12, (byte) 0, (byte) 2);

					qipuListRows = new int[qipuPageInfo[3]][5];
					for (int i = 0; i < qipuPageInfo[3]; i++) {
						qipuListRows[i][0] = 0;
						qipuListRows[i][1] = 25;
						qipuListRows[i][2] = (i + 2) * 20;
						qipuListRows[i][3] = GameCore.screenWidth - 100;
						qipuListRows[i][4] = 15;
					}
				}

				/**
				 * boardReady stays false while the computer's move is searched; playAiMove sets it
				 * true again before the reply is played.
				 */
				private void searchAiMove() {
					boardReady = false;
					engine.searchBestMove();
					playAiMove();
					boardReady = true;
				}

    private void playAiMove() {
        boardReady = true;
        if (engine.aiResult[0] != 0) {
            System.out.println("end ai " + engine.aiResult[0]);
            aiFromCol = engine.piecePos[engine.movePiece] & 0xf;
            aiFromRow = engine.piecePos[engine.movePiece] >> 4;
            int toCol = engine.moveTo & 0xf;
            int toRow = engine.moveTo >> 4;
            boolean kingsFacing = false;
            boolean joinC = false;
            if (Board.pieceType[engine.movePiece] == 7) {
                // scan the destination file for the first occupied square
                for (int row = toRow + 1; row < 13; row++) {
                    if (engine.squares[toCol + (row << 4)] != 32) {
                        if (Board.pieceType[engine.squares[toCol + (row << 4)]] == 0) {
                            kingsFacing = true;
                        }
                        break;
                    }
                }
            }
            // moving piece shares the file of both pieces 0 and 16
            if ((engine.piecePos[engine.movePiece] & 0xf) == (engine.piecePos[0] & 0xf)
                    && (engine.piecePos[engine.movePiece] & 0xf) == (engine.piecePos[16] & 0xf)) {
                int redKingRow = engine.piecePos[0] >> 4;
                int blackKingRow = engine.piecePos[16] >> 4;
                int row = blackKingRow + 1;
                while (true) {
                    if (row < redKingRow) {
                        int piece = engine.squares[toCol + (row << 4)];
                        if (piece == 32 || piece == engine.movePiece) {
                            row++;
                            continue;
                        }
                        if (Board.pieceType[piece] == 0) {
                            joinC = true;
                        }
                        if (Board.pieceType[piece] == engine.movePiece) {
                            row++;
                            continue;
                        }
                    }
                    if (joinC) {
                        if (aiFromCol == toCol) {
                            kingsFacing = !(toRow <= redKingRow && toRow >= blackKingRow);
                            break;
                        }
                        kingsFacing = false;
                    }
                    break;
                }
            }
            if (kingsFacing) {
                System.out.println("flag");
                setState(38);
                return;
            }
            final Board b = engine;
            int index = b.movePiece;
            int to = b.moveTo;
            int source = b.piecePos[index];
            int target = b.squares[to];
            boolean isDead;
            if (Board.pieceSide[target] == (b.side + 1) % 2 && target == 0) {
                isDead = false;
            } else {
                // make the move on the board
                if (target == 32) {
                    b.rowBits[to >> 4] |= b.rowMask[to];
                    b.colBits[to & 0xf] |= b.colMask[to];
                }
                b.rowBits[source >> 4] ^= b.rowMask[source];
                b.colBits[source & 0xf] ^= b.colMask[source];
                // update score
                byte sourceType = Board.pieceKind[index];
                // Indexes below 16 are red's and score against redValues; the rest use
                // blackValues.
                if (index < 16) {
                    b.redScore -= Board.redValues[sourceType][source];
                    b.redScore += Board.redValues[sourceType][to];
                } else {
                    b.blackScore -= Board.blackValues[sourceType][source];
                    b.blackScore += Board.blackValues[sourceType][to];
                }
                if (target != 32) {
                    byte targetType = Board.pieceKind[target];
                    if (index < 16) b.blackScore -= Board.blackValues[targetType][to];
                    else b.redScore -= Board.redValues[targetType][to];
                }

                b.squares[to] = index;
                b.squares[source] = 32;
                b.piecePos[index] = to;
                b.piecePos[target] = 0;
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
                    b.redScore -= Board.redValues[sourceType][to];
                    b.redScore += Board.redValues[sourceType][source];
                } else {
                    b.blackScore -= Board.blackValues[sourceType][to];
                    b.blackScore += Board.blackValues[sourceType][source];
                }

                if (target != 32) {
                    b.piecePos[target] = to;
                    b.squares[to] = target;
                    byte targetType = Board.pieceKind[target];
                    if (index < 16) b.blackScore += Board.blackValues[targetType][to];
                    else b.redScore += Board.redValues[targetType][to];
                }
                else b.squares[to] = 32;
                b.side = (b.side + 1) % 2;
            }
            if (isDead) {
                System.out.println("dead move");
                setState(38);
                return;
            }
            // Board coordinates start at 3, and each cell is 26 px. Example: aiFromCol 5 gives (5 - 3)
            // * 26 = 52 px.
            startAnimation(177, 12, (aiFromCol - 3) * 26, (aiFromRow - 3) * 26, 2);
        } else {
            System.out.println("trap win");
            setState(38);
        }
    }

    private void paintBoard(Graphics g) {
        drawMenuBackground(g);
        if (captureDelay > 0) { captureDelay--; }

        int i;
        for (i = 0; i < 32; i++) {
            if (engine.piecePos[i] != 0 && (i != selectionPiece)) {
                drawCell(g, i);
            }
        }
        if (selectionPiece != 32 && !pieceSelected && engine.piecePos[selectionPiece] != 0) {
            drawCell(g, selectionPiece);
        }
        if (aiFromCol != 0) {
            g.setColor(0xffffff);
            if (aiFromRow >= 3) g.drawRect(5+(aiFromCol-3)*26-1, 60+(-30+(aiFromRow-3)*26-1)+3, 21, 21);
            g.setColor(0xff00ff);
            if (aiToRow >= 3) g.drawRect(5+(aiToCol-3)*26-1, 60+(-30+(aiToRow-3)*26-1)+3, 21, 21);
        }
        g.setColor(0xbff3);
        if (cursorCol != 0) {
            if (pieceSelected) g.drawRect(5+(selectionCol-3)*26-1,
                    60+(-30+(selectionRow-3)*26-1)+3, 21, 21);
            // The idle cursor icon is hidden on the computer's turn, while a piece is
            // selected, once stateTicks's low nibble reaches 11, and in state 51.
            if (!aiToMove && !pieceSelected
                    && (stateTicks&0xf)<11
                    && state != 51) {
                drawPieceIcon(g, 5+26*(cursorCol-3), 60+3+26*(cursorRow-3), 0);
            }
        }
        if (state == 48) {
            drawPieceIcon(g, getPieceX(lastMovedPiece), getPieceY(lastMovedPiece), 0);
        }
        if (selectionPiece != 32 && pieceSelected && engine.piecePos[selectionPiece] != 0
                && (stateTicks&0xf)<11 && state != 51) {
            drawPieceIcon(g, 5+26*(cursorCol-3), 60+3+26*(cursorRow-3), 1);
        }
        drawTransition(g);
    }

    private void loadIntroText() {
        String introText = null;
        try {
            // The resource is read as a single readUTF string. Any failure leaves introText null,
            // and the method then returns with girlIntros untouched.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/girlintro.txt"));
            introText = dis.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (introText == null) { return; }
        girlIntros = new String[8];
        for (int i = 1; i <= girlIntros.length; i++) {
            int firstIdx;
            if ((firstIdx = introText.indexOf(i+"")) == -1) {
                return;
            }
            girlIntros[i-1] = introText.substring(firstIdx+1,introText.indexOf("|", firstIdx));
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void initSounds() {
        if (menuMusic == null) {
            menuMusic = new SoundEffect(0);
        }
        if (soundA101 == null) {
            soundA101 = new SoundEffect(101);
        }
    }

    private void loadGirlPictures() {
        girlPictures = new Image[9];
        for (int i = 0; i < girlPictures.length; i++) {
            try {
                girlPictures[i] = Image.createImage(new StringBuffer().append("/girl_pic/").append(i+1).append(".png").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scrollTicks = 0;
    }

    public final void loadMenuImages() {
        if (mainMenuImage == null) { mainMenuImage = loadImage("/res/menu.png"); }
        if (loadingImage == null) { loadingImage = loadImage("/res/reading.png"); }
    }

    private void paintMainMenu(Graphics g) {
        if (finished) {
            if (GameCore.soundOn) {
                GameCore.stopSound();
            }
            GameCore.exitRequested = !ActivationScreen.handleMoreKey();
            if (ActivationScreen.done) {
                ActivationScreen.done = false;
                finished = false;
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
                messageIndex++;
                if (messageIndex > 8) { messageIndex = 1; }
                while (menuLabels[messageIndex] == null) {
                    messageIndex++; }
                break;
            case -1:
            case 52:
            case -3:
            case 50:
                messageIndex--;
                if (messageIndex <= 0) { messageIndex = 8; }
                while (menuLabels[messageIndex]  == null) {
                    messageIndex--; }
                break;
            case 53:
            case -5:
            case -6:
                if (GameCore.soundOn) {
                    GameCore.playSound(menuMusic); }
                // loadTarget records the chosen entry only while resources are not loaded.
                if (!resourcesLoaded) loadTarget = messageIndex;
                switch (messageIndex) {
                    case 0: {
                        if (!resourcesLoaded) {
                            setState(217);
                            break; }
                        if (!GameCore.canContinue
                                || GameCore.usedCount >= GameCore.maxCount) {
                            setState(215);
                            break; }
                        setState(212);
                        break; }
                    case 1: {
                        if (!ActivationScreen.registered && ActivationScreen.businessFlag == 2 && GameCore.gamesPlayed >= 3) {
                            GameCore.showPurchase = true;
                            return; }
                        if (!resourcesLoaded) {
                            setState(217);
                            break; }
                        loadGirlPictures();
                        setState(211);
                        wipeStep = 0;
                        break; }
                    case 2: {
                        if (!ActivationScreen.registered && ActivationScreen.businessFlag == 2 && GameCore.gamesPlayed >= 3) {
                            GameCore.showPurchase = true;
                            return; }
                        if (!resourcesLoaded) { setState(217); }
                        else { loadLevels(); setState(12); Board.level = 3; }
                        if (resourcesLoaded) {
                            // With a save, progress 3 or more sets every level state to 2.
                            if (GameCore.gamesPlayed >= 3) {
                                for (int i = 0; i < GameCore.levelStates.length; i++) {
                                    GameCore.levelStates[i] = 2; }
                            }
                        }
                        break; }
                    case 3: {
                        if (!ActivationScreen.registered && ActivationScreen.businessFlag == 2 && GameCore.gamesPlayed >= 3) {
                            GameCore.showPurchase = true;
                            return; }
                        if (!resourcesLoaded) { setState(217); }
                        else { qipuListMode = -1; loadQipuPage(qipuListMode); setState(88); }
                        if (resourcesLoaded) {
                            if (GameCore.gamesPlayed >= 3) {
                                for (int i = 0; i < GameCore.recordStates.length; i++) {
                                    GameCore.recordStates[i] = 2; }
                            }
                        }
                        break; }
                    case 4: {
                        ActivationScreen.openMoreGame(); Gamelet.instance.notifyDestroyed();
                        break; }
                    case 5: setState(11); break;
                    case 6: {
                        if (bgImages == null) {
                            try { bgImages = new ImageBank('b', 11, 1); bgImages.load(); } catch (Exception e) { (e).printStackTrace(); }
                        }
                        controlsText = "<游戏中操作>&方向键，2468键：&移动棋子 5键：选中棋子&,左软键调出菜单&";
                        setState(4);
                        break; }
                    case 7: {
                        if (bgImages == null) {
                            try { bgImages = new ImageBank('b', 11, 1); bgImages.load(); } catch (Exception e) { (e).printStackTrace(); }
                        }
                        aboutText = "游戏名称:&四大美女斗象棋（智能版）&版本号：1.0.0&公司名称:&示例游戏工作室&客服电话:&000-00000000&客服E-mail&service@mail.example&";
                        setState(110);
                        break; }
                    case 8: finished = true; ActivationScreen.setPendingKey(0); break;
                    default: break;
                } break;
            default: break; }
        if (mainMenuImage == null) {
            loadMenuImages(); }
        g.drawImage(mainMenuImage, 0, 0, 0);
        g.setFont(Font.getFont(0, 1, 8));
        int color;
        if (messageIndex == 4) {
            color = 0xff0000; }
        else {
            color = 16777215; }
        drawOutlinedText(g, menuLabels[messageIndex], GameCore.screenWidth >> 1, GameCore.screenHeight-17, 33, color, 0);
        g.setFont(Font.getFont(0, 0, 8));
    }

    private void initMoveAnimation() {
        engine.loadTakeBack();
        movingPiece = engine.takeBackPiece;
        animToX = ((engine.takeBackTo&0xf)-3)*26;
        animToY = ((engine.takeBackTo>>4)-3)*26;
        animFromX = ((engine.takeBackFrom&0xf)-3)*26;
        animFromY = ((engine.takeBackFrom>>4)-3)*26;
        animX = animFromX;
        animY = animFromY;
    }

    private void stepMoveAnimation() {
        boolean fastStep = true;
        // Pieces whose pieceTypes entry is 6 move 2 px per frame; all others move 8 px.
        if (pieceTypes[movingPiece] == 6) { fastStep = false; }
        if (animFromX == animToX && animFromY == animToY) { updatePhase(); }
        else {
            if (animFromX == animToX && animFromY != animToY) {
                animY += animFromY >= animToY ? -(fastStep?8:2):(fastStep?8:2);
                if (animFromY < animToY && animY >= animToY) { updatePhase(); }
                if (animFromY > animToY && animY <= animToY) { updatePhase(); }
                return;
            }
            if (animFromY == animToY && animFromX != animToX) {
                animX += animFromX >= animToX ? -(fastStep?8:2):(fastStep?8:2);
                if (animFromX < animToX && animX >= animToX) { updatePhase(); }
                if (animFromX > animToX && animX <= animToX) { updatePhase(); }
                return;
            }
            // diagonal move
            if (animFromY != animToY && animFromX != animToX) {
                animX += animFromX >= animToX ? -(fastStep?8:2):(fastStep?8:2);
                animY = (animX-animFromX)*(animToY-animFromY)/(animToX-animFromX) + animFromY;
                if (animFromX < animToX && animX >= animToX) { updatePhase(); }
                if (animFromX > animToX && animX <= animToX) { updatePhase(); }
            }
        }
    }

    private void paintAnimatedBoard(Graphics g) {
        drawMenuBackground(g);
        if (captureDelay > 0) {
            int t;
            // t counts up as captureDelay falls and is capped at 5, so it indexes bounceOffsets
            // (six entries) and frames 3 to 8. A delay of 6 gives t 0, frame 3, and a lift of -1
            // px.
            if ((t = 6-captureDelay) > 5) { t = 5; }
            uiImages.getImage(t+3);
            g.drawImage(uiImages.image, getPieceX(lastMovedPiece)+10, getPieceY(lastMovedPiece)+bounceOffsets[t]+10,
                    Graphics.VCENTER|Graphics.HCENTER);
            captureDelay--;
        }
        int i;
        for (i = 0; i < 32; i++) {
            if (engine.piecePos[i] != 0 && (i != selectionPiece)) {
                drawPiece(g, getPieceX(i), getPieceY(i), i);
            }
        }
        if (selectionPiece != 32 && !pieceSelected && engine.piecePos[selectionPiece] != 0) {
            drawCell(g, selectionPiece);
        }
        if (aiFromCol != 0) {
            g.setColor(0xffffff);
            if (aiFromRow >= 3) g.drawRect(5+(aiFromCol-3)*26-1, 60+(-30+(aiFromRow-3)*26-1)+3, 21, 21);
            g.setColor(0xff00ff);
            if (aiToCol >= 3) g.drawRect(5+(aiToCol-3)*26-1, 60+(-30+(aiToRow-3)*26)+3, 21, 21);
        }
        g.setColor(0xbff3);
        if (cursorCol != 0) {
            if (pieceSelected) g.drawRect(5+(selectionCol-3)*26-1,
                    60+(-30+(selectionRow-3)*26-1)+3, 21, 21);
            if (!aiToMove && !pieceSelected && (stateTicks&0xf)<11 && state != 51) {
                drawPieceIcon(g, 5+26*(cursorCol-3), 60+3+26*(cursorRow-3), 0);
            }
        }
        if (selectionPiece != 32 && pieceSelected && engine.piecePos[selectionPiece] != 0
                && (stateTicks&0xf)<11 && state != 51) {
            drawPieceIcon(g, 5+26*(cursorCol-3), 60+3+26*(cursorRow-3), 1);
        }
        drawTransition(g);
    }

    /**
     * 每帧绘制当前状态的画面并处理按键。
     */
    public final void drawScreen(Graphics render) {
        // ---- 每帧更新：帧计数、字体 ----
        scrollTicks++;
        starBlinkTicks++;
        render.setFont(GameCore.font);
        stateTicks++;
        switch (state) {
            case 0:
                setState(1);
                return;

            case 1:
                paintMainMenu(render);
                return;

            case 4:
                bgImages.getImage(10);
                render.drawImage(bgImages.image, 0, 0, 0);
                render.setColor(0);
                drawOutlinedString(render, "\u8fd4\u56de", 232, 316, 10292993, 16627890, 40);
                titleY = 10;
                drawParagraph(render, controlsText, titleY);
                // Key -7 leaves this text screen for callerState and drops controlsText. The
                // next entry must set that text again before drawParagraph runs.
                if (GameCore.keyCode == -7) {
                    // titleY is reset to 300 on exit, although the draw above always starts at 10.
                    titleY = 300;
                    controlsText = null;
                    setState(callerState);
                }
                return;

            case 5:
                return;

            case 6: // 暂停
                // Key -7 goes to the main menu (state 1). The keys -6, -5 and 53 resume previousState, so
                // previousState has to be set before pausing.
                switch (GameCore.keyCode) {
                    case -7:
                        setState(1);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                render.setColor(3421952);
                render.fillRect(0, 142, GameCore.screenWidth, 20);
                render.fillRect(0, 299, GameCore.screenWidth, 20);
                render.setColor(16776076);
                render.drawString("\u6682        \u505c", 120, 143, 17);
                String resumeLabel = "\u7ee7\u7eed";
                GameCore.screenGraphics.setColor(16776076);
                int resumeLabelWidth = 6 + GameCore.font.stringWidth(resumeLabel);
                drawOutlinedString(GameCore.screenGraphics, resumeLabel, resumeLabelWidth >> 1, 299, 10292993, 16627890, 17);
                String exitLabel = "\u9000\u51fa";
                int exitLabelWidth = 6 + GameCore.font.stringWidth(exitLabel);
                GameCore.screenGraphics.setColor(16776076);
                drawOutlinedString(GameCore.screenGraphics, exitLabel, GameCore.screenWidth - (exitLabelWidth >> 1), 299, 10292993, 16627890, 17);
                return;

            case 7: // 音效开关询问
                GameCore.fillBackground(0);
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
                // b4.png is loaded lazily and kept in backgroundImage. States 7, 11 and 207 share
                // it, so it is loaded at most once.
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/res/b4.png");
                }
                render.drawImage(backgroundImage, halfScreenWidth, halfScreenHeight, centerAnchor);
                render.setColor(0);
                drawOutlinedString(render, "\u6253\u5f00\u97f3\u6548\u4e48\uff1f", 120, 100, 10292993, 16627890, 17);
                drawOutlinedString(render, "\u6253\u5f00", (GameCore.screenWidth - backgroundImage.getWidth() >> 1) + 2, (GameCore.screenHeight + backgroundImage.getHeight() >> 1) - 3, 10292993, 16627890, 36);
                drawOutlinedString(render, "\u5173\u95ed", (GameCore.screenWidth + backgroundImage.getWidth() >> 1) - 2, (GameCore.screenHeight + backgroundImage.getHeight() >> 1) - 3, 10292993, 16627890, 40);
                return;

            case 8:
                setState(0);
                stateTicks++;
                return;

            case 9:
                return;

            case 10:
                // stepMoveAnimation sets pendingState when the moving piece arrives; from then on
                // nothing more is drawn this frame.
                stepMoveAnimation();
                if (pendingState >= 0) {
                    return;
                }
                if (state != 10) {
                    return;
                }
                drawAllPieces(render);
                if (GameCore.keyCode == 53 || GameCore.keyCode == -5) {
                    updatePhase();
                    return;
                }
                return;

            case 11: // 声音设置
                // previousState 1 means sound settings were opened from the menu, so a flat fill is
                // drawn. Otherwise the board stays behind the dialog, though the black fillRect
                // below covers either one.
                if (previousState == 1) {
                    GameCore.fillBackground(11895372);
                } else {
                    paintBoard(render);
                }
                // pendingVolume -1 marks "not yet seeded". On entry it copies the current volume (0
                // or 90), and it is set back to -1 on cancel so the next entry seeds again.
                if (pendingVolume == -1) {
                    pendingVolume = GameCore.volume;
                }
                render.setColor(0);
                render.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/res/b4.png");
                }
                render.drawImage(backgroundImage, halfScreenWidth, halfScreenHeight, centerAnchor);
                // Keys are ignored for the first two frames after entering, so the keypress that
                // opened this screen does not confirm or cancel it at once. This relies on
                // enterState resetting tickCount.
                if (tickCount < 2) {
                    tickCount++;
                } else {
                    switch (GameCore.keyCode) {
                        case -7:
                            pendingVolume = -1;
                            setState(previousState);
                            break;
                        case -6:
                            // Confirm only acts for the exact values 0 and 90. Other values leave
                            // sound untouched but still return to previousState.
                            if (pendingVolume == 0) {
                                GameCore.stopSound();
                                GameCore.soundOn = false;
                                GameCore.volume = 0;
                            } else if (pendingVolume == 90) {
                                GameCore.playSound(menuMusic);
                                GameCore.soundOn = true;
                                GameCore.volume = 90;
                            }
                            setState(previousState);
                            break;
                        // pendingVolume 0 is "off", drawn as a box around "关"; 90 is "on", boxed
                        // around "开". The offsets ±15 must match the drawString positions below.
                        case -4:
                        case 54:
                            pendingVolume = 0;
                            break;
                        case -3:
                        case 52:
                            pendingVolume = 90;
                            break;
                        default:
                            break;
                    }
                }
                render.setColor(10079487);
                render.drawString("\u58f0\u97f3", halfScreenWidth, halfScreenHeight - 50, 17);
                render.drawString("\u5f00", halfScreenWidth - 15, halfScreenHeight, 17);
                render.drawString("\u5173", halfScreenWidth + 15, halfScreenHeight, 17);
                render.setColor(65280);
                if (pendingVolume == 90) {
                    render.drawRect(halfScreenWidth - 15 - 8, halfScreenHeight, 16, 25);
                } else if (pendingVolume == 0) {
                    render.drawRect(halfScreenWidth + 15 - 8, halfScreenHeight, 16, 25);
                }
                render.setColor(10079487);
                render.drawString("\u786e\u5b9a", 5 + halfScreenWidth - (backgroundImage.getWidth() >> 1), -5 + halfScreenHeight + (backgroundImage.getHeight() >> 1), 36);
                render.drawString("\u8fd4\u56de", -5 + halfScreenWidth + (backgroundImage.getWidth() >> 1), -5 + halfScreenHeight + (backgroundImage.getHeight() >> 1), 40);
                return;

            case 12:
                drawEndgameList(render);
                return;

            case 16:
                tickCount++;
                // boardReady gates both input and board drawing. When it is false this state only
                // counts ticks.
                if (boardReady) {
                    handleBoardKey(GameCore.keyCode);
                }
                // pendingState 52 or 10 stops the frame before any board draw or AI move.
                if (pendingState == 52) {
                    return;
                }
                if (pendingState == 10) {
                    return;
                }
                if (boardReady) {
                    paintBoard(render);
                }
                // The AI moves only while aiToMove and boardReady are set, and after more
                // than four ticks in the state, which leaves a short pause before it plays.
                if (aiToMove && boardReady && stateTicks > 4) {
                    // If search finds no move, the board is reloaded and stateTicks is cleared, so
                    // the next attempt waits another four ticks.
                    if (!openingBook.search()) {
                        searchAiMove();
                        stateTicks = 0;
                        return;
                    }
                    // The book's bestFrom and bestTo are board squares; the piece is the one standing
                    // on bestFrom.
                    engine.movePiece = engine.squares[openingBook.bestFrom];
                    engine.moveTo = openingBook.bestTo;
                    // Special case: in the third endgame (list index 2), when no piece stands on bestFrom,
                    // the move is replaced by the fixed move 21 -> 165.
                    if (getItemIndex(levelPageInfo) == 2 && engine.movePiece == 32) {
                        engine.movePiece = 21;
                        engine.moveTo = 165;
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
                paintGameMenu(render);
                return;

            case 21:
                return;

            case 23: // 确认对话框，内容由 confirmKind 决定
                paintBoard(render);
                // confirmKind 1 (take-back) is not asked here. It is redirected to message popup 2,
                // with state 16 stored as the state to follow.
                if (confirmKind == 1) {
                    textWidth = 2;
                    dialogHeight = 16;
                    setState(200);
                    return;
                }
                // Key -7 is "back" and returns without acting, except that for 5 and 6 it goes to
                // the menu. Keys -6, -5 and 53 confirm the action that confirmKind selects.
                switch (GameCore.keyCode) {
                    case -7:
                        switch (confirmKind) {
                            case 0:
                            case 2:
                            case 7:
                            case 14:
                                setState(previousState);
                                break;
                            case 1:
                                setState(16);
                                break;
                            case 5:
                            case 6:
                                setState(1);
                                saveEndgameProgress();
                                break;
                            case 10:
                                setState(previousState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        switch (confirmKind) {
                            case 0:
                                setState(1);
                                saveEndgameProgress();
                                wipeStep = 0;
                                if (!GameCore.active) {
                                    GameCore.active = true;
                                    GameCore.setActive(true);
                                }
                                break;
                            case 2:
                                // Outside matchMode, resigning opens the record screen
                                // (12) instead of the menu.
                                if (!matchMode) {
                                    setState(12);
                                    saveEndgameProgress();
                                } else {
                                    setState(1);
                                }
                                if (!GameCore.active) {
                                    GameCore.active = true;
                                    GameCore.setActive(true);
                                }
                                wipeStep = 0;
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
                render.drawImage(bgImages.getImage(5), halfScreenWidth, halfScreenHeight, centerAnchor);
                int okX = (GameCore.screenWidth - bgImages.image.getWidth() >> 1) + 4;
                int backX = (GameCore.screenWidth + bgImages.image.getWidth() >> 1) - 4;
                int questionY = (GameCore.screenHeight - 60 >> 1) - 30;
                int buttonY = 28 + (GameCore.screenHeight + 60 >> 1);
                render.setColor(0);
                switch (confirmKind) {
                    case 0:
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a\u9000\u51fa\u4e48?", 120, questionY, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", okX, buttonY, 36);
                        render.drawString("\u8fd4\u56de", backX, buttonY, 40);
                        return;
                    case 1:
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a\u6094\u68cb\u4e48?", 120, questionY, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", okX, buttonY, 36);
                        render.drawString("\u8fd4\u56de", backX, buttonY, 40);
                        return;
                    case 2:
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a\u8ba4\u8f93\u4e48?", 120, questionY, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", okX, buttonY, 36);
                        render.drawString("\u8fd4\u56de", backX, buttonY, 40);
                        return;
                    case 5:
                        return;
                    case 6:
                        return;
                    case 7:
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a\u9000\u51fa\u4e48?", 120, questionY, 17);
                        render.setColor(10079487);
                        render.drawString("\u786e\u5b9a", okX, buttonY, 36);
                        render.drawString("\u8fd4\u56de", backX, buttonY, 40);
                        return;
                    case 14:
                        render.setColor(10079487);
                        render.drawString("\u65e0\u6cd5\u6094\u68cb", 120, questionY, 17);
                        render.setColor(10079487);
                        render.drawString("\u8fd4\u56de", backX, buttonY, 40);
                        return;
                    default:
                        break;
                }
                return;

            case 24:
                tickCount++;
                stepMoveAnimation();
                drawMovingPiece(render);
                if (GameCore.keyCode == 53 || GameCore.keyCode == -5) {
                    updatePhase();
                    return;
                }
                return;

            case 38: {
                playerWon = true;
                paintBoard(render);
                if (dimOverlay == null) {
                    dimOverlay = createTintedImage(GameCore.screenWidth, GameCore.screenHeight, 0, 128);
                }
                render.drawImage(dimOverlay, 0, 0, 0);
                int winFrame;
                if ((winFrame = stateTicks >> 1) < 10) {
                    if (winFrame < 5) {
                        iconImages.getImage(50);
                        render.drawImage(iconImages.image, halfScreenWidth, halfScreenHeight, centerAnchor);
                        return;
                    }
                    iconImages.getImage(50);
                    render.drawImage(iconImages.image, halfScreenWidth, halfScreenHeight, centerAnchor);
                    return;
                }
                // Outside matchMode, the result goes to screen 210 and nothing is saved. In
                // matchMode, a win adds to GameCore.gamesWon, is written to the record store and
                // adds the reward to the balance.
                if (!matchMode) {
                    setState(210);
                    wipeStep = 0;
                    return;
                }
                GameCore.gamesWon++;
                GameCore.openRecords();
                GameCore.writeRecord(GameCore.recordId);
                GameCore.writeWins(GameCore.gamesWon);
                GameCore.balance += GameCore.reward;
                GameCore.closeRecords();
                setState(213);
                wipeStep = 0;
                return;
            }

            case 39: {
                playerWon = false;
                paintBoard(render);
                if (dimOverlay == null) {
                    dimOverlay = createTintedImage(GameCore.screenWidth, GameCore.screenHeight, 0, 128);
                }
                render.drawImage(dimOverlay, 0, 0, 0);
                int loseFrame;
                if ((loseFrame = stateTicks >> 1) < 10) {
                    iconImages.getImage(47);
                    if (loseFrame < 5) {
                        render.drawImage(iconImages.image, halfScreenWidth, halfScreenHeight, centerAnchor);
                        return;
                    }
                    render.drawImage(iconImages.image, halfScreenWidth, halfScreenHeight, centerAnchor);
                    return;
                }
                if (!matchMode) {
                    setState(210);
                    wipeStep = 0;
                    return;
                }
                setState(213);
                wipeStep = 0;
                return;
            }

            case 40:
                if (engine.side == 0) {
                    startAnimation(30, 12, (cursorStartCol - 3) * 26, (cursorStartRow - 3) * 26, 7);
                } else {
                    startAnimation(177, 12, (cursorStartCol - 3) * 26, (cursorStartRow - 3) * 26, 7);
                }
                // Toggles scrollOffset between 0 and 1 on every frame this state is shown.
                scrollOffset = (scrollOffset + 1) % 2;
                return;

            case 48:
                tickCount++;
                // Waits while captureDelay is positive; paintBoard counts it down
                // each frame.
                if (captureDelay > 0) {
                    paintBoard(render);
                    return;
                }
                // Switch turns. The computer's from and to columns are cleared only when side 0 hands over, and
                // side is flipped with % 2 so it stays 0 or 1.
                aiToMove = !aiToMove;
                pieceSelected = false;
                if (engine.side == 0) {
                    aiFromCol = 0;
                    aiToCol = 0;
                }
                engine.side = (engine.side + 1) % 2;
                // After the switch, isInCheck leads to the check banner (52). If the check also
                // repeats, state 38 is entered, which is this class's win screen.
                if (isInCheck()) {
                    if (isRepeatedCheck()) {
                        System.out.println("changjiang");
                        setState(38);
                        return;
                    }
                    setState(52);
                    return;
                }
                setTurn(engine.side);
                startAnimation((cursorCol - 3) * 26, (cursorRow - 3) * 26, 30, 12, 1);
                return;

            case 49:
                drawBoard(render);
                if (engine.side == 0) {
                    if (stateTicks > 128) {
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
                if (GameCore.keyCode == -7) {
                    setTurn(engine.side);
                    setState(16);
                }
                if (stateTicks >= 12) {
                    setTurn(engine.side);
                    setState(16);
                }
                paintBoard(render);
                return;

            case 52:
                paintBoard(render);
                int bannerFrame = stateTicks >> 1;
                // After 24 ticks the banner ends. In playPhase 3 the animation starts at the
                // computer's target square; otherwise the cursor position is used.
                if (stateTicks >= 24) {
                    if (playPhase == 3) {
                        startAnimation((aiToCol - 3) * 26, (aiToRow - 3) * 26, 177, 12, 4);
                        return;
                    }
                    startAnimation((cursorCol - 3) * 26, (cursorRow - 3) * 26, 30, 12, 1);
                    return;
                }
                // Between ticks 20 and 23 the frame index is 10 or more, past checkBannerX, so
                // nothing is drawn while waiting for the timeout.
                if (bannerFrame >= 10) {
                    return;
                }
                if (stateTicks == 4) {
                    setTurn(engine.side);
                }
                if (bannerFrame < 10) {
                    iconImages.getImage(21);
                    render.drawImage(iconImages.image, checkBannerX[bannerFrame], halfScreenHeight, centerAnchor);
                    return;
                }
                return;

            case 53:
                paintAnimatedBoard(render);
                int dropFrame = stateTicks >> 1;
                if (dropFrame < 10) {
                    iconImages.getImage(50);
                    if (dropFrame < 5) {
                        // slideOffsets are in a 220-high space and are scaled to the 320-high
                        // screen. For example, 110 * 320 / 220 = 160.
                        render.drawImage(iconImages.image, halfScreenWidth, slideOffsets[dropFrame] * GameCore.screenHeight / 220, 17);
                        return;
                    }
                    render.drawImage(iconImages.image, halfScreenWidth, slideOffsets[4] * GameCore.screenHeight / 220, 17);
                    iconImages.getImage(51);
                    // From frame 5 on, two side pieces slide in mirrored about the screen centre using
                    // slideTargets[frame - 5]. slideTargets needs at least 5 entries.
                    render.drawImage(iconImages.image, slideTargets[dropFrame - 5], (slideOffsets[4] + scrollSpeed) * GameCore.screenHeight / 220, 17);
                    iconImages.getImage(52);
                    render.drawImage(iconImages.image, GameCore.screenWidth - slideTargets[dropFrame - 5], (slideOffsets[4] + scrollSpeed) * GameCore.screenHeight / 220, 17);
                    return;
                }
                // After the animation, menuScroll 0 or 1 picks confirm dialog 5 or 6. Any other
                // value reuses the current confirmKind.
                switch (menuScroll) {
                    case 0:
                        confirmKind = 5;
                        break;
                    case 1:
                        confirmKind = 6;
                        break;
                    default:
                        break;
                }
                setState(23);
                return;

            case 54:
                return;

            case 55:
                tickCount++;
                stepMoveAnimation();
                drawSelection(render);
                return;

            case 56:
                if (tickCount < 2) {
                    tickCount++;
                } else {
                    switch (GameCore.keyCode) {
                        case -7:
                            setState(previousState);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            setState(previousState);
                            break;
                        case -2:
                        case 56:
                            // The cursor moves between the two options. The false argument to
                            // nextIndex and prevIndex is passed as shown. Both options simply
                            // return to previousState.
                            messageIndex = GameCore.nextIndex(messageIndex, 2, false);
                            break;
                        case -1:
                        case 50:
                            messageIndex = GameCore.prevIndex(messageIndex, 2, false);
                            break;
                        default:
                            break;
                    }
                }
                GameCore.fillBackground(0);
                drawMessageFrame(render, 5, 127, 230, 66);
                render.setColor(0);
                render.drawImage(frameImages.getImage(95), 15, 142 + messageIndex * 18, 20);
                render.drawString("\u4e24\u5143\u4e70\u4e94\u5c40", 120, 142, 17);
                render.drawString("\u4e94\u5143\u65e0\u9650\u5c40", 120, 160, 17);
                drawOutlinedString(render, "\u786e\u5b9a", 8, 316, 10292993, 16627890, 36);
                drawOutlinedString(render, "\u8fd4\u56de", 232, 316, 10292993, 16627890, 40);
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
                bgImages.getImage(10);
                render.drawImage(bgImages.image, 0, 0, 0);
                render.setColor(0);
                drawWidthWrappedText(messageLines[1], render, GameCore.screenWidth, null, 20);
                drawOutlinedString(render, "\u786e\u5b9a", 7, 316, 10292993, 16627890, 36);
                // Any key other than the "no key" value GameCore.NO_KEY dismisses the help page and goes
                // to state 51.
                if (GameCore.keyCode != GameCore.NO_KEY) {
                    setState(51);
                    return;
                }
                return;

            case 110:
                bgImages.getImage(10);
                render.drawImage(bgImages.image, 0, 0, 0);
                render.setColor(0);
                drawOutlinedString(render, "\u8fd4\u56de", 232, 316, 10292993, 16627890, 40);
                // Key -7 calls setState(1) here and again below. The second call also clears
                // aboutText, which must be set again before this screen is reused.
                if (GameCore.keyCode == -7) {
                    setState(1);
                }
                titleY = 10;
                drawParagraph(render, aboutText, titleY);
                if (GameCore.keyCode == -7) {
                    titleY = 300;
                    aboutText = null;
                    setState(1);
                    return;
                }
                return;

            case 200: { // 提示弹窗
                int msgType = textWidth;
                loading = true;
                if (GameCore.keyCode == -7) {
                    setState(dialogHeight);
                    loading = false;
                } else if (GameCore.keyCode == -6 || GameCore.keyCode == -5 || GameCore.keyCode == 53) {
                    dialogWidth = dialogHeight;
                    setState(204);
                }
                if (boardImage == null) {
                    boardImage = applyAlpha(iconImages.getImage(10), 21);
                }
                tileImage(render, boardImage);
                bgImages.getImage(5);
                render.drawImage(bgImages.image, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
                render.setColor(0);
                drawOutlinedText(render, messageTexts[msgType], 120, 138, 17, 16776960, 0);
                drawOutlinedText(render, "\u786e\u5b9a", 30, 45 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                drawOutlinedText(render, "\u8fd4\u56de", GameCore.screenWidth - 30, 45 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                return;
            }

            case 201:
                onMenuAction(render, textWidth);
                loading = false;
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
                if (GameCore.keyCode == 53 || GameCore.keyCode == -5 || GameCore.keyCode == -6) {
                    setState(205);
                }
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/res/b4.png");
                }
                render.drawImage(backgroundImage, halfScreenWidth, halfScreenHeight, centerAnchor);
                drawOutlinedText(render, "\u5145\u503c\u6210\u529f", GameCore.screenWidth >> 1, -backgroundImage.getHeight() / 4 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                drawOutlinedText(render, "\u4f60\u5f53\u524d\u7684\u4f59\u989d\u662f\uff1a" + GameCore.balance, GameCore.screenWidth >> 1, -backgroundImage.getHeight() / 4 - 20 + (GameCore.screenHeight >> 1), 17, 16776960, 0);
                drawOutlinedText(render, "\u786e\u5b9a", 20, backgroundImage.getHeight() / 2 + GameCore.screenHeight >> 1, 20, 16776960, 0);
                return;

            case 208:
                drawPagedText(render, messageLines[2], 15);
                return;

            case 209:
                portraitFrame = -1;
                drawPlayerInfo(render);
                return;

            case 210:
                portraitFrame = -1;
                drawResultScreen(render);
                return;

            case 211:
                drawGallery(render);
                handleGalleryKeys();
                return;

            case 212:
                startFadeIn();
                return;

            case 213:
                talkMode = talkResult;
                setState(218);
                // storyTexts is indexed by opponent - 1, so opponent must be 1 or more when
                // this state is reached.
                wrapText(talkMode, aboutBoxBounds, storyTexts[opponent - 1]);
                return;

            case 214:
                return;

            case 215:
                drawStoryScreen(render);
                handleStoryKey(GameCore.keyCode);
                return;

            case 216:
                textWidth = 7;
                dialogHeight = 211;
                setState(200);
                return;

            case 217: { // 分步加载资源
                if (loadingImage == null) {
                    loadMenuImages();
                }
                try {
                    if (loadStep == 0) {
                        try {
                            avatarImages[0] = Image.createImage("/res/caidanl.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GameCore.prepare();
                        openingBook = new AudioController();
                        System.out.println("1");
                        ImageBank.collect();
                    } else if (loadStep == 10) {
                        if (bgImages == null) {
                            bgImages = new ImageBank('b', 11, 1);
                            bgImages.load();
                        }
                        // iconImages is recreated on every pass through step 10. bgImages is
                        // created only if it is still null.
                        iconImages = new ImageBank('f', 53, 16);
                        iconImages.load();
                    } else if (loadStep == 20) {
                        uiImages = new ImageBank('o', 28, 32);
                        uiImages.load();
                        frameImages = new ImageBank('i', 110, 32);
                        frameImages.load();
                        System.out.println("2");
                        ImageBank.collect();
                    }
                    if (loadStep == 30) {
                        String text = null;
                        try {
                            // str_text.bin holds one readUTF string. If reading fails, storyScript
                            // keeps its old value.
                            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/str_text.bin"));
                            text = stream.readUTF();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (text != null) {
                            storyScript = text;
                        }
                        levelLimits = new int[16];
                        System.out.println("3");
                        ImageBank.collect();
                        // engine is created here, before step 80 uses it in
                        // initSlideIn.
                        engine = new Board(this);
                        System.out.println("4");
                        ImageBank.collect();
                    } else if (loadStep == 40) {
                        cursorCol = 10;
                        cursorRow = 10;
                        pieceSelected = false;
                        ImageBank.collect();
                        if (menuMusic == null) {
                            menuMusic = new SoundEffect(0);
                        }
                        if (soundA1 == null) {
                            soundA1 = new SoundEffect(1);
                        }
                    } else if (loadStep == 50) {
                        if (soundA2 == null) {
                            soundA2 = new SoundEffect(2);
                        }
                        if (soundA6 == null) {
                            soundA6 = new SoundEffect(6);
                        }
                        // SoundEffect 7 is built but not stored.
                        new SoundEffect(7);
                        if (soundA3 == null) {
                            soundA3 = new SoundEffect(3);
                        }
                        if (soundA4 == null) {
                            soundA4 = new SoundEffect(4);
                        }
                    } else if (loadStep == 60) {
                        if (soundA101 == null) {
                            soundA101 = new SoundEffect(101);
                        }
                        if (soundA103 == null) {
                            soundA103 = new SoundEffect(103);
                        }
                        if (soundA109 == null) {
                            soundA109 = new SoundEffect(109);
                        }
                        if (soundA104 == null) {
                            soundA104 = new SoundEffect(104);
                        }
                    } else if (loadStep == 70) {
                        if (soundA107 == null) {
                            soundA107 = new SoundEffect(107);
                        }
                        if (soundA106 == null) {
                            soundA106 = new SoundEffect(106);
                        }
                        if (soundA108 == null) {
                            soundA108 = new SoundEffect(108);
                        }
                    } else if (loadStep == 80) {
                        loadIntroText();
                        loadChatScript();
                        initSlideIn();
                        System.out.println("5");
                        ImageBank.collect();
                    }
                    loadStep++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once step 80 is done, loadTarget picks the first screen. The main menu and loading
                // images are then dropped and resourcesLoaded is set.
                if (loadStep > 80) {
                    switch (loadTarget) {
                        case 0:
                        case 1: // the first 游戏开始 shows the story, which ends on the grid
                            setState(215);
                            break;
                        case 2:
                            loadLevels();
                            setState(12);
                            Board.level = 3;
                            break;
                        case 3:
                            qipuListMode = -1;
                            loadQipuPage(qipuListMode);
                            setState(88);
                            break;
                        case 4:
                            dialogWidth = 1;
                            setState(204);
                            break;
                        default:
                            break;
                    }
                    if (mainMenuImage != null) {
                        mainMenuImage = null;
                    }
                    if (loadingImage != null) {
                        loadingImage = null;
                    }
                    resourcesLoaded = true;
                }
                drawLoadingScreen(render);
                return;
            }

            case 218: { // 关卡对话
                int level = opponent;
                int talkKind = talkMode;
                if (talkPortraitImage == null) {
                    talkPortraitImage = loadImage("/girl_pic/players.bin_" + level + ".png");
                }
                if (backdropImage == null) {
                    backdropImage = loadImage("/res/" + level + ".png");
                }
                if (talkBoxImage == null) {
                    talkBoxImage = loadImage("/res/talk.png");
                }
                render.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                render.setColor(0);
                render.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                render.setColor(16777215);
                render.drawImage(backdropImage, halfScreenWidth, 20, 17);
                render.drawImage(talkPortraitImage, 5, GameCore.screenHeight - talkBoxImage.getHeight(), 36);
                render.drawImage(talkBoxImage, 5, GameCore.screenHeight, 36);
                if (talkKind == talkIntro) {
                    drawTalkLine(render, talkPages, talkPageIndex, aboutBoxBounds);
                } else if (talkKind == talkResult) {
                    drawTalkLine(render, talkPages, talkPageIndex, aboutBoxBounds);
                }
                if (GameCore.keyCode == 53 || GameCore.keyCode == -6 || GameCore.keyCode == -5) {
                    // Confirm advances one line. On the last line the dialog is cleared;
                    // talkPages becomes null, so it must be rebuilt before this state is entered
                    // again.
                    if (talkPageIndex >= talkPages.size() - 1) {
                        if (talkPortraitImage != null) {
                            talkPortraitImage = null;
                        }
                        backdropImage = null;
                        talkPageIndex = 0;
                        talkText = null;
                        talkPages = null;
                        // The talkResult talk reopens the picture gallery (211). Any other kind except
                        // talkIntro just returns without changing state.
                        if (talkKind != talkIntro) {
                            if (talkKind == talkResult) {
                                GameCore.active = true;
                                GameCore.setActive(true);
                                loadGirlPictures();
                                setState(211);
                            }
                            return;
                        }
                        if (GameCore.unlockFlags[level - 1] == 1) {
                            talkPortraitImage = null;
                            wipeStep = 0;
                            startNewGame();
                            return;
                        }
                        talkPortraitImage = null;
                        setState(216);
                    } else {
                        talkPageIndex++;
                    }
                }
                return;
            }

            default:
                return;
        }
    }

    private void wrapText(int kind, int box[], String[] texts)
    {
        talkPages = new Vector();
        if(kind == talkIntro)
        {
            talkText = texts[0];
        } else
        if(kind == talkResult)
            if(playerWon)
                talkText = texts[1];
            else
                talkText = texts[2];
        // Number of characters per page: characters that fit across the box (box[3] /
        // charWidth) times the lines that fit down it (box[4] / font height). Example: width
        // 120, unit 12, height 64, font 16 gives 10 * 4 = 40 characters per page. A zero
        // charWidth throws ArithmeticException.
        int pageChars = box[3] / charWidth * (box[4] / GameCore.font.getHeight());
        int i = 0;
        for(talkPages.removeAllElements(); (i + 1) * pageChars <= talkText.length(); i++)
            talkPages.addElement(talkText.substring(i * pageChars, (i + 1) * pageChars));

        talkPages.addElement(talkText.substring(i * pageChars, talkText.length()));
    }

    /**
     * Returns the text that sits between "<number>:" and the first "<number><endTag>" in source, or null if
     * either marker is missing or the end marker comes first.
     */
    private String extractBetween(String source, int number, String endTag)
    {
        int start = source.indexOf((new StringBuilder()).append(String.valueOf(number)).append(":").toString());
        int end = source.indexOf((new StringBuilder()).append(String.valueOf(number)).append(endTag).toString());
        String result = null;
        if(start != -1 && end != -1 && start <= end)
            result = source.substring(start + 2, end);
        if(debugLog)
            System.out.println((new StringBuilder()).append("proText() s = ").append(result).toString());
        if(start == -1 || end == -1)
            return null;
        else
            return result;
    }
    
    private static Image applyAlpha(Image img, int alpha)
    {
        int width = img.getWidth();
        int height = img.getHeight();
        int rgb[] = new int[width * height];
        img.getRGB(rgb, 0, width, 0, 0, width, height);
        for(int i = 0; i < rgb.length; i++)
        {
            rgb[i] &= 0xffffff;
            rgb[i] += alpha << 24;
        }

        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Advances the play sequence based on playPhase after a step finishes. Display offsets
     * are cleared first so that stale offsets from the previous step are not drawn.
     */
    private void updatePhase()
    {
        movingPiece = 32;
        animFromX = 0;
        animFromY = 0;
        animToX = 0;
        animToX = 0;
        animX = 0;
        animY = 0;
        switch(playPhase)
        {
        case 0:
        	setState(16);
            break;

        case 1:
        	setState(16);
            updateHint(0);
            setTurn(engine.side);
            break;

        case 2:
        	playPhase = 3;
            aiFromCol = engine.piecePos[engine.movePiece] & 0xf;
            aiFromRow = engine.piecePos[engine.movePiece] >> 4;
            aiToCol = engine.moveTo & 0xf;
            aiToRow = engine.moveTo >> 4;
            movingPiece = engine.movePiece;
            aiCaptured = engine.squares[aiToCol + (aiToRow << 4)];
            engine.pushMove(movingPiece, aiFromCol + (aiFromRow << 4), aiCaptured, aiToCol + (aiToRow << 4));
            animFromX = (aiFromCol - 3) * 26;
            animFromY = (aiFromRow - 3) * 26;
            animToX = (aiToCol - 3) * 26;
            animToY = (aiToRow - 3) * 26;
            animX = animFromX;
            animY = animFromY;
            setState(24);
            break;

        case 3:
            if(movePiece(engine.movePiece, aiFromCol + (aiFromRow << 4), aiToCol + (aiToRow << 4)))
                setState(39);
            else
            {
                if(isInCheck())
                {
                    if(isRepeatedCheck())
                    {
                        setState(38);
                        break;
                    }

                    pendingState = 52;
                    enterState();
                    break;
                }

                if(aiCaptured != 32)
                    isInCheck();
                if(pendingState != 48)
                {
                    setTurn(engine.side);
                    setState(16);
                }
            }

            if(pendingState != 39 && pendingState != 52)
                startAnimation((aiToCol - 3) * 26, (aiToRow - 3) * 26, 177, 12, 4);
            break;

        case 4:
            setState(16);
            updateHint(1);
            break;

        case 5:
        case 6:
            setState(16);
            cursorCol = cursorRow = 0;
            System.out.println("show face pvp" + scrollOffset);
            pendingState = 40;
            enterState();
            // Sets which face images are shown depending on the side (scrollOffset) and on the
            // range playerCaptured falls in: 17..31 for side 0, 1..15 for the other.
            if(scrollOffset == 0)
            {
                if(playerCaptured <= 31 && playerCaptured >= 17)
                {
                    selectedY = 2;
                    frameCounter = 0;
                }
            } else
            if(playerCaptured > 0 && playerCaptured <= 15)
            {
                selectedY = 0;
                frameCounter = 2;
            }
            break;

        case 7:
        case 8:
            setState(16);
            break;

        case 9:
            if(undoPass == 0)
            {
                undoMove();
                thinkTicks++;
                undoPass++;
                if(engine.historyLength > 0)
                {
                	playPhase = 9;
                    initMoveAnimation();
                } else
                {
                    resetTurnState();
                }
            } else
            {
                undoMove();
                resetTurnState();
            }
            break;

        default:
            break;
        }
    }

    // Parses a move written in Chinese chess notation and packs the piece index,
    // its source square and its target square into one int.
    private int parseMoveCode(String str, int piecePos[])
    {
        int direction = -1;
        int piece = -1;
        int from = -1;
        int to = -1;
        int marker = 0;
        if(str.substring(0, 1).equals("\u524D"))
            marker = markerFront;
        if(str.substring(0, 1).equals("\u540E"))
            marker = markerBack;
        if(str.substring(0, 1).equals("a") || str.substring(0, 1).equals("\u5E05"))
            piece = 0;
        if(str.substring(0, 1).equals("b") || str.substring(0, 1).equals("\u4ED5"))
            piece = 1;
        if(str.substring(0, 1).equals("c") || str.substring(0, 1).equals("\u76F8"))
            piece = 2;
        if(str.substring(0, 1).equals("d") || str.substring(0, 1).equals("\u99AC"))
            piece = 3;
        if(str.substring(0, 1).equals("e") || str.substring(0, 1).equals("\u8ECA"))
            piece = 4;
        if(str.substring(0, 1).equals("f") || str.substring(0, 1).equals("\u7832"))
            piece = 5;
        if(str.substring(0, 1).equals("g") || str.substring(0, 1).equals("\u5175"))
            piece = 6;
        if(str.substring(0, 1).equals("A") || str.substring(0, 1).equals("\u5C06"))
            piece = 8;
        if(str.substring(0, 1).equals("B") || str.substring(0, 1).equals("\u58EB"))
            piece = 9;
        if(str.substring(0, 1).equals("C") || str.substring(0, 1).equals("\u8C61"))
            piece = 10;
        if(str.substring(0, 1).equals("D") || str.substring(0, 1).equals("\u9A6C"))
            piece = 11;
        if(str.substring(0, 1).equals("E") || str.substring(0, 1).equals("\u8F66"))
            piece = 12;
        if(str.substring(0, 1).equals("F") || str.substring(0, 1).equals("\u70AE"))
            piece = 13;
        if(str.substring(0, 1).equals("G") || str.substring(0, 1).equals("\u5352"))
            piece = 14;
        int fromFile;
        if(marker != markerFront && marker != markerBack)
        {
            chineseNumerals = false;
            int file;
            if(str.substring(1, 2).equals("\u4E00"))
            {
                file = 1;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u4E8C"))
            {
                file = 2;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u4E09"))
            {
                file = 3;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u56DB"))
            {
                file = 4;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u4E94"))
            {
                file = 5;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u516D"))
            {
                file = 6;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u4E03"))
            {
                file = 7;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u516B"))
            {
                file = 8;
                chineseNumerals = true;
            } else
            if(str.substring(1, 2).equals("\u4E5D"))
            {
                file = 9;
                chineseNumerals = true;
            } else
            {
                file = Integer.parseInt(str.substring(1, 2));
                chineseNumerals = false;
            }
            if(chineseNumerals)
            {
                if(piece == 11)
                    piece = 3;
                if(piece == 12)
                    piece = 4;
                if(piece == 13)
                    piece = 5;
            }
            fromFile = file;
            if(piece < 8)
                file = 10 - file;
            file += 2;
            switch(piece)
            {
            case 0:
                from = piecePos[0];
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if((piecePos[piece << 1] & 0xf) == file)
                {
                    from = piecePos[piece << 1];
                    piece <<= 1;
                } else
                if((piecePos[(piece << 1) - 1] & 0xf) == file)
                {
                    from = piecePos[(piece << 1) - 1];
                    piece = (piece << 1) - 1;
                }
                break;

            case 6:
            case 14:
                for(int i2 = 0; i2 < 5; i2++)
                {
                    if((piecePos[(piece << 1) - 1 + i2] & 0xf) != file)
                        continue;
                    from = piecePos[(piece << 1) - 1 + i2];
                    piece = (piece << 1) - 1 + i2;
                    break;
                }

                break;

            case 8:
                from = piecePos[16];
                piece <<= 1;
                break;

            default:
                break;
            }
        } else
        {
            if(str.substring(1, 2).equals("a") || str.substring(0, 1).equals("\u5E05"))
                piece = 0;
            if(str.substring(1, 2).equals("b") || str.substring(1, 2).equals("\u4ED5"))
                piece = 1;
            if(str.substring(1, 2).equals("c") || str.substring(1, 2).equals("\u76F8"))
                piece = 2;
            if(str.substring(1, 2).equals("d") || str.substring(1, 2).equals("\u99AC"))
                piece = 3;
            if(str.substring(1, 2).equals("e") || str.substring(1, 2).equals("\u8ECA"))
                piece = 4;
            if(str.substring(1, 2).equals("f") || str.substring(1, 2).equals("\u7832"))
                piece = 5;
            if(str.substring(1, 2).equals("g") || str.substring(1, 2).equals("\u5175"))
                piece = 6;
            if(str.substring(1, 2).equals("A") || str.substring(1, 2).equals("\u5C06"))
                piece = 8;
            if(str.substring(1, 2).equals("B") || str.substring(1, 2).equals("\u58EB"))
                piece = 9;
            if(str.substring(1, 2).equals("C") || str.substring(1, 2).equals("\u8C61"))
                piece = 10;
            if(str.substring(1, 2).equals("D") || str.substring(1, 2).equals("\u9A6C"))
                piece = 11;
            if(str.substring(1, 2).equals("E") || str.substring(1, 2).equals("\u8F66"))
                piece = 12;
            if(str.substring(1, 2).equals("F") || str.substring(1, 2).equals("\u70AE"))
                piece = 13;
            if(str.substring(1, 2).equals("G") || str.substring(1, 2).equals("\u5352"))
                piece = 14;
            if(str.substring(3, 4).equals("\u4E00"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u4E8C"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u4E09"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u56DB"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u4E94"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u516D"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u4E03"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u516B"))
                chineseNumerals = true;
            else
            if(str.substring(3, 4).equals("\u4E5D"))
                chineseNumerals = true;
            else
                chineseNumerals = false;
            if(chineseNumerals)
            {
                if(piece == 11)
                    piece = 3;
                if(piece == 12)
                    piece = 4;
                if(piece == 13)
                    piece = 5;
            }
            if(!chineseNumerals)
                if(marker == markerFront)
                    marker = markerBack;
                else
                    marker = markerFront;
            switch(piece)
            {
            case 0:
                from = piecePos[0];
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if(marker == markerFront)
                {
                    // Front takes the slot with the smaller row number and back the larger (on equal
                    // rows both take slot piece * 2), comparing the row nibbles of the two slots.
                    piece = (piecePos[piece << 1] >> 4 & 0xff) > (piecePos[(piece << 1) - 1] >> 4 & 0xff) ? (piece << 1) - 1 : piece << 1;
                    from = piecePos[piece];
                }
                if(marker == markerBack)
                {
                    piece = (piecePos[piece << 1] >> 4 & 0xff) < (piecePos[(piece << 1) - 1] >> 4 & 0xff) ? (piece << 1) - 1 : piece << 1;
                    from = piecePos[piece];
                }
                break;

            case 6:
            case 14:
                boolean foundPair = false;
                Vector group = new Vector();
                for(int i1 = 0; i1 < 5; i1++)
                {
                    group.addElement(Integer.toString((piece << 1) - 1 + i1));
                    for(int k1 = i1 + 1; k1 < 5; k1++)
                        if((piecePos[(piece << 1) - 1 + i1] & 0xf) == (piecePos[(piece << 1) - 1 + k1] & 0xf) && piecePos[(piece << 1) - 1 + k1] != 0)
                        {
                            foundPair = true;
                            group.addElement(Integer.toString((piece << 1) - 1 + k1));
                        }

                    if(foundPair)
                        break;
                    group.removeElementAt(group.size() - 1);
                }

                int groupSlots[] = new int[group.size()];
                for(int l2 = 0; l2 < groupSlots.length; l2++)
                    groupSlots[l2] = Integer.parseInt((String)group.elementAt(l2));

                int best = 0;
                for(int l1 = 0; l1 < groupSlots.length - 1; l1++)
                {
                    if(marker == markerFront && piecePos[groupSlots[best]] >= piecePos[groupSlots[l1 + 1]])
                        best = l1 + 1;
                    if(marker == markerBack && piecePos[groupSlots[best]] <= piecePos[groupSlots[l1 + 1]])
                        best = l1 + 1;
                }

                piece = groupSlots[best];
                from = piecePos[piece];
                break;

            case 8:
                from = piecePos[16];
                piece <<= 1;
                break;

            default:
                break;
            }
            if(piece < 16)
                fromFile = 10 - (piecePos[piece] & 0xf) + 2;
            else
                fromFile = (piecePos[piece] & 0xf) - 2;
        }
        if(str.substring(2, 3).equals("\u5E73"))
            direction = dirAcross;
        if(str.substring(2, 3).equals("\u8FDB"))
        {
            direction = dirUp;
            if(piece >= 16)
                direction = dirDown;
        }
        if(str.substring(2, 3).equals("\u9000"))
        {
            direction = dirDown;
            if(piece >= 16)
                direction = dirUp;
        }
        if(str.substring(3, 4).equals("\u4E00"))
            toColumn = 1;
        else
        if(str.substring(3, 4).equals("\u4E8C"))
            toColumn = 2;
        else
        if(str.substring(3, 4).equals("\u4E09"))
            toColumn = 3;
        else
        if(str.substring(3, 4).equals("\u56DB"))
            toColumn = 4;
        else
        if(str.substring(3, 4).equals("\u4E94"))
            toColumn = 5;
        else
        if(str.substring(3, 4).equals("\u516D"))
            toColumn = 6;
        else
        if(str.substring(3, 4).equals("\u4E03"))
            toColumn = 7;
        else
        if(str.substring(3, 4).equals("\u516B"))
            toColumn = 8;
        else
        if(str.substring(3, 4).equals("\u4E5D"))
            toColumn = 9;
        else
            toColumn = Integer.parseInt(str.substring(3, 4));
        int moveNumber = toColumn;
        if(piece < 16)
            toColumn = 10 - toColumn + 2;
        else
            toColumn += 2;
        int horseRows = 2;
        if(Math.abs(moveNumber - fromFile) == 2)
            horseRows = 1;
        else
        if(Math.abs(moveNumber - fromFile) == 1)
            horseRows = 2;
        switch(direction)
        {
        case 1:
            to = (piecePos[piece] & 0xf0) + toColumn;
            break;

        case 2:
            if(piece == 1 || piece == 2 || piece == 17 || piece == 18)
                to = (piecePos[piece] & 0xf0) - 16 + toColumn;
            else
            if(piece == 3 || piece == 4 || piece == 19 || piece == 20)
                to = (piecePos[piece] & 0xf0) - 32 + toColumn;
            else
            if(piece == 5 || piece == 6 || piece == 21 || piece == 22)
                to = (piecePos[piece] & 0xf0) - (horseRows << 4) + toColumn;
            else
                to = (piecePos[piece] & 0xff) - (moveNumber << 4);
            break;

        case 3:
            if(piece == 1 || piece == 2 || piece == 17 || piece == 18)
                to = (piecePos[piece] & 0xf0) + 16 + toColumn;
            else
            if(piece == 3 || piece == 4 || piece == 19 || piece == 20)
                to = (piecePos[piece] & 0xf0) + 32 + toColumn;
            else
            if(piece == 5 || piece == 6 || piece == 21 || piece == 22)
                to = (piecePos[piece] & 0xf0) + (horseRows << 4) + toColumn;
            else
                to = (piecePos[piece] & 0xff) + (moveNumber << 4);
            break;

        default:
            break;
        }
        chineseNumerals = false;
        int code = (piece << 16) + (from << 8) + to;
        System.out.println(new StringBuilder().append("lll = ").append(code).toString());
        return code;
    }

    private void resetTurnState()
    {
        undoPass = 0;
        movingPiece = 32;
        animFromX = 0;
        animFromY = 0;
        animToX = 0;
        animToX = 0;
        animX = 0;
        animY = 0;
        if(AudioController.recordCount > 1)
            AudioController.recordCount -= 2;
        setState(16);
    }

    private void loadChatScript()
    {
    	String path = "/res/girl_talk_str.txt";
        String script = null;
        try
        {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(path));
            script = dis.readUTF();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(script == null)
            return;
        for(int i = 1; i <= storyTexts.length; i++)
        {
            int keyIndex = script.indexOf((new StringBuilder()).append("").append(i).toString());
            int beginIndex = script.indexOf("begin", keyIndex);
            int successIndex = script.indexOf("success", keyIndex);
            int failedIndex = script.indexOf("failed", keyIndex);
            if(beginIndex != -1 && successIndex != -1 && failedIndex != -1)
            {
                beginIndex += 5;
                successIndex += 7;
                failedIndex += 6;
            }
            storyTexts[i - 1][0] = script.substring(beginIndex, script.indexOf("|", beginIndex));
            storyTexts[i - 1][1] = script.substring(successIndex, script.indexOf("|", successIndex));
            storyTexts[i - 1][2] = script.substring(failedIndex, script.indexOf("|", failedIndex));
        }

    }

		
	private void drawLevelInfo(Graphics graphics)
		{ 
        bgImages.getImage(3);
        graphics.drawImage(this.bgImages.image, 0, 0, 0);
		String rankName = getRankName(GameCore.level);
        bgImages.getImage(7);
        if (GameCore.level == 0)
        {
            bgImages.getImage(6);
            graphics.drawImage(bgImages.image, 154, 20, 0);
        }
        for (int m = 0; m < GameCore.level; m++)
        {
            graphics.drawImage(bgImages.image, 140 + m * 14, 20, 0);
        }
        drawOutlinedText(graphics, "等级：", 105, 18, 0, 0xffff00, 0);
        drawOutlinedText(graphics, "职称：" + rankName, 105, 38, 0, 0xffff00, 0);
        drawOutlinedText(graphics, "参战：" + GameCore.gamesPlayed + "局", 105, 78, 0, 0xffff00, 0);
        drawOutlinedText(graphics, "胜利：" + GameCore.gamesWon + "局", 105, 98, 0, 0xffff00, 0);
        int winsNeeded = (GameCore.level + 3) * (GameCore.level + 2) / 2 - 1;
        int winsLeft = winsNeeded - GameCore.gamesWon;
        if (GameCore.level <= 4)
        {
            drawOutlinedText(graphics, "升级：剩" + winsLeft + "局升到" + getRankName(GameCore.level + 1), 10, 122, 0, 0xffff00, 0);
        }else{
            drawOutlinedText(graphics, "升级：已经是最高等级", 10, 122, 0, 0xffff00, 0);
        }
        if (GameCore.gamesLeft <= 0)
        {
        	GameCore.gamesLeft = 0;
        }
        drawOutlinedText(graphics, "剩余棋局：" + GameCore.gamesLeft + "局", 9, 142, 0, 0xffff00, 0);
        drawParagraph(graphics, new String("你可以免费观赏与自己同&星级的棋谱和残局&"), 162);
        drawOutlinedText(graphics, "返回", 236, 315, 40, 0xffff00, 0);
        if (GameCore.keyCode == -7)
        {
            state = 0;
        }
		}
	
		
		/**
		 * Steps through a recorded game. replayStep is the index of the shown move, and -1 means
		 * the start position before any move. Key -4 or 54 steps forward, and key -3 or 52 steps
		 * back.
		 */
		private void drawReplay(Graphics graphics)
		{
			if (GameCore.keyCode == -7)
            {
                qipuListMode = 1;
                replayMode = false;
                replayStep = -1;
                setState(88);
                loadQipuPage(qipuListMode);
                return;
            }
            int oldSelect = replayStep;
            switch (GameCore.keyCode)
            {
	            case -4://右
	            case 54:
	            	if(replayStep < replayMoveCodes.length-1 || !steppedForward && replayStep >= 0)
	            	{
	            		if (replayStep == -1)
	                    {	
	                        steppedForward = true;
	                    }
	            		if(steppedForward)
	            		{
	            			backAtStartCount = 0;
	            			replayStep++;
	            			replayMoves[replayStep] = parseMoveCode(replayMoveCodes[replayStep], engine.piecePos);
	                		moveCursor(replayPageInfo);
	            		}else{   		       		
	            			replayMoves[replayStep] = parseMoveCode(replayMoveCodes[replayStep], engine.piecePos);
	                		applyPieceMove(replayMoves[oldSelect],true);
	
	            		}
	            		steppedForward = true;
	            	}
				break;
	            case -3://左
	            case 52:
	            	if (replayStep < 0) break; // before the first move there is nothing to undo
	            	if (steppedForward)
                    {
						applyPieceMove(replayMoves[oldSelect],false);
                    }else if (replayStep > 0){
                    	replayStep--;
                    	moveCursor(replayPageInfo);
                    }else{
                    	// Stepping back past the first move undoes move 0 and returns the focus to
                    	// -1. backAtStartCount counts these steps so the cursor is reset only the first
                    	// time.
                    	if (backAtStartCount == 0)
                        {
                            moveCursor(replayPageInfo);
                        }
                        backAtStartCount++;	
                        applyPieceMove(replayMoves[0], false);
                        replayStep = -1;
                    }
                    steppedForward = false;
	            	break;	                
            }
            if (replayStep!= -1)
            {
	            if (oldSelect>replayStep)
	            {
	                applyPieceMove(replayMoves[replayStep], false);
	            }else if (oldSelect<replayStep){	                
	                applyPieceMove(replayMoves[replayStep],true);
	            }
            }
            
            if (replayStep!= -1)
            {
                drawCell(graphics, replayMoves[replayStep] >> 16 & 0xff);
            }
            tickCount++;
            GameCore.fillBackground(0);
            int dx = 0;
            if (state == 48 )
            {
                dx = randomInt(0, 3);
            }
            graphics.drawImage(avatarImages[0], 0, 0, 0);
            graphics.setColor(0x0fffffff);
            graphics.setClip(0, 60, GameCore.screenWidth, 260);
            // portraitFrame -1 means no portrait has been chosen yet. Above 3 images a random
            // frame is used; otherwise the frame equals opponent. Frames are loaded at index
            // portraitFrame - 1.
            if(portraitFrame == -1)
            {
            	if(opponent>3)
            	{
            		portraitFrame = randomInt(1, 3);
            	}else{
            		portraitFrame = opponent;
            	} 
            }
            graphics.drawImage(uiImages.getImage(0 + portraitFrame - 1), 0 + dx, 60, 20);
            scrollTarget++;
            // scrollTarget wraps so it stays within 0..103.
            if (scrollTarget >= 104)
            {
            	scrollTarget = 0;
            }
            for (int i = 0; i < 32; i++)
            {
                // engine.piecePos holds 0 for a piece that is off the board. The animated piece is
                // skipped so it is not drawn twice.
                if (engine.piecePos[i] != 0 && i != movingPiece)
                {
                    drawCell(graphics, i);
                }
            }
            if (replayMode)
            {
                graphics.setFont(GameCore.font);
            }
            drawScrollableList(graphics, replayPageInfo, qipuListTexts, qipuListRows, null, -1, -1, -1);
            graphics.setColor(0x000);
            graphics.drawString("返", 220, 15, 0);
            graphics.drawString("回", 220, 40, 0);
		}
		
		
		private boolean undoMove()
		{
			if (!engine.popMove()) return false;
            engine.piecePos[engine.historyPiece] = engine.historyFrom;
            engine.squares[engine.historyFrom] = engine.historyPiece;
            if (engine.capturedPiece == 32)
            {
                engine.rowBits[engine.historyTo >> 4] ^= engine.rowMask[engine.historyTo];
                engine.colBits[engine.historyTo & 0xf] ^= engine.colMask[engine.historyTo];
            }
            engine.rowBits[engine.historyFrom >> 4] |= engine.rowMask[engine.historyFrom];
            engine.colBits[engine.historyFrom & 0xf] |= engine.colMask[engine.historyFrom];
            byte kind = Board.pieceKind[engine.historyPiece];
            // Pieces 0 to 15 count toward redScore and pieces 16 to 31 toward blackScore. The
            // positional score of the moved piece is moved back from the target square to the
            // source square.
            if (engine.historyPiece < 16)
            {
                engine.redScore -= Board.redValues[kind][engine.historyTo];
                engine.redScore += Board.redValues[kind][engine.historyFrom];
            }else{
                engine.blackScore -= Board.blackValues[kind][engine.historyTo];
                engine.blackScore += Board.blackValues[kind][engine.historyFrom];
            }
            if (engine.capturedPiece != 32)
            {
                engine.piecePos[engine.capturedPiece] = engine.historyTo;
                kind = Board.pieceKind[engine.capturedPiece];
                if (engine.capturedPiece < 16)
                {
                    engine.redScore += Board.redValues[kind][engine.historyTo];
                }else{
                    engine.blackScore += Board.blackValues[kind][engine.historyTo];
                }
            }
            engine.squares[engine.historyTo] = engine.capturedPiece;
            aiToMove = !aiToMove;
            pieceSelected = false;
            engine.side = (engine.side + 1) % 2;
            return true;
		}


        private void drawMenuBackground(Graphics g)
        {
            GameCore.fillBackground(0);
            int dy = 0;
            if (state == 52)
            {
                dy = randomInt(0, 3);
            }
            g.drawImage(iconImages.getImage(13), 0, 0, 0);
            g.drawImage(iconImages.getImage(14), GameCore.screenWidth, GameCore.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0);
            g.drawString("菜单", 0, 300, 0);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (opponentImage == null)
            {
                if (opponent <= 0 || opponent > 8)
                {
                    opponent = 1;
                }
                opponentImage = loadImage("/girl_pic/" + opponent + ".png");
            }
    		bgImages.getImage(7);
            g.setClip(0, 30, GameCore.screenWidth, 260);
            if(portraitFrame == -1)
            {
            	if(opponent>3){
            		portraitFrame = this.randomInt(1,3);
            	}else{
            		portraitFrame = opponent;
            	}
            	
            }
       	 	g.drawImage(uiImages.getImage(0 + portraitFrame - 1), 0, dy - 30 + 60, 0x14);
            scrollTarget++;
            if (scrollTarget >= 104)
            {
                scrollTarget = 0;
            }
        }
        
        
		private void saveEndgameProgress()
		{
		 // Outside matchMode, marks slot 1 and writes the endgame progress to slots 17 and 33.
		 if (matchMode)
         {
             return;
         }
		 GameCore.writeInt(1, 1);
		 GameCore.writeByte((byte) levelLimits[0], 17);
		 GameCore.writeByte((byte) levelLimits[1], 33);
		}

		
        private void drawSelection(Graphics graphics)
        {
        	drawMenuBackground(graphics);
            for (int i = 0; i < 32; i++)
            {
                if (engine.piecePos[i] != 0 && i != movingPiece)
                {
                    drawCell(graphics, i);
                }
            }
            if(aiFromCol != 0)
            {
            	graphics.setColor(0xffffff);
            	if(aiFromRow >=3 ){
            		// Board cells are 26 px apart, and the first playable coordinate is 3. For
            		// example, aiFromCol 3 and aiFromRow 3 give a rectangle at x 4, y 32.
            		graphics.drawRect( 5 + 26 * (aiFromCol - 3 ) -1, 60 + 3 + 26 * (aiFromRow - 3 ) -1 - 30, 21, 21);
            	}
            	graphics.setColor(0xFF00FF);
                if (aiToCol >= 3)
                {
                	graphics.drawRect( 5 + 26 * (aiToCol - 3 ) - 1, 60 + 3  + 26 * (aiToRow - 3 ) - 30, 21, 21);
                }
            }
            graphics.setColor(0xBFF3);
            if (cursorCol != 0 && pieceSelected)
            {
            	graphics.drawRect( 5 + 26 * (selectionCol - 3 ) -1, 60 + 3 + 26 * (selectionRow - 3) + -1 - 30, 21, 21);
            }
            drawPieceIcon(graphics, animX + 5, animY + 60 + 3, 1);
            this.drawTransition(graphics);
            return;
        }


		private void applyPieceMove(int move, boolean forward)
        {
            if (forward)
            {
            	engine.squares[move >> 8 & 0xff] = 32;
            	// When the target square holds a piece, that piece is recorded in the move's top
            	// byte and pushed onto the replayCaptures stack, then removed from the board before
            	// the mover lands.
            	if (engine.squares[(move & 0xff)] >= 0 && engine.squares[(move & 0xff)] <= 31)
                {
            		replayMoves[replayStep] += ((engine.squares[(move & 0xff)] + 1) << 24);
                    int entry[] = new int[]{engine.squares[(move & 0xff)], move & 0xff};
                    System.out.println(entry[0]);
                    replayCaptures.addElement(entry);
                    System.out.println(replayCaptures.size() + "hadDeadChessman++");
                    engine.piecePos[engine.squares[(move & 0xff)]] = 0;
                    engine.squares[(move & 0xff)] = 32;
                }
            	engine.squares[(move & 0xff)] = (move >> 16) & 0xff;
            	engine.piecePos[(move >> 16) & 0xff] = move & 0xff;
            }else{
            	//backward
            	engine.squares[(move & 0xff)] = 32;
            	engine.squares[(move >> 8) & 0xff] = (move >> 16) & 0xff;
            	engine.piecePos[(move >> 16) & 0xff] = (move >> 8) & 0xff;
            	// Captures are restored in last-in, first-out order from the replayCaptures stack.
            	// This holds only while moves are undone in the reverse order they were applied.
            	// The top byte is cleared again, so a second undo does not restore the piece
            	// twice.
            	if (replayStep != -1 && (replayMoves[replayStep] >>> 24) > 0)
                {
            		int entry[] = (int[]) replayCaptures.lastElement();
            		replayCaptures.removeElementAt(replayCaptures.size() - 1);
                    System.out.println(replayCaptures.size() + "hadDeadChessman--");
                    replayMoves[replayStep] -=((entry[0] + 1) << 24);
                    engine.piecePos[entry[0]] = entry[1];
                    engine.squares[entry[1]] = entry[0];
                    System.out.println(entry[0]);
                }
            }
            if (replayStep != -1)
            {
                System.out.println(replayMoves[replayStep] + "index=" + replayStep);
            }
        }

		
	   /** 对状态进行准备 */
	   public final void enterState() 
        {
			// pendingState holds the state waiting to be entered. A negative value means nothing
			// is pending, so the call does nothing.
			if(pendingState < 0)	return;  //无效直接跳回
       	 	// The state being left is kept in previousState before the pending state takes over. The
       	 	// pending state is then cleared to -1 so it is entered only once.
       	 	previousState = state; //保留原来的状态
       	 	state = pendingState;
       	 	pendingState = -1;
       	 	stateTicks = 0;
       	 	scrollTicks=0;
       	 	tickCount = 0;
		 	messageIndex = 1;
		 	System.out.println("gameState = " + state);
		 	switch (state)
        	{
			 case 0:
                 if (GameCore.soundOn)
                 {
                     GameCore.playSound(menuMusic);
                 }
                 return;
		 	 case 1:
		 		 gameState = 0;
		 		 currentScreen = 0;
		 		 return;
		 	 case 5:
		 	 case 8:
		 	 case 10:
		 		return;
		 	 case 17: case 18:  case 19: case 20:	 case 21:
			return;
		 	 case 16:
				 randomInt(0, 1);
                 if (!engine.generateMoves(engine.moveList, 0))
                 {
                	 if (engine.side == 0)
                     {
                         System.out.println("canwin");
                         setState(38);
                     }else{	   
                         setState(39);
                     }
                 }
		         return;
		       case 53:
		        return;
		        
		        case 38://胜利
		        	selectedY = 2;frameCounter = 1;
		        	return ;
		        case 39://失败
		        	selectedY = 0;frameCounter = 2; 
            		return;
		        case 40:
            		// The cursor starts on the target square of the move two plies back when one
            		// exists. Otherwise it goes to 10,10 if scrollOffset is 1, or to 4,5.
            		if (engine.loadHistory(engine.historyLength - 2))
                    {
                    	cursorStartCol = (engine.historyTo & 0xf);
                    	cursorStartRow = (engine.historyTo >> 4);
                    }else if (scrollOffset == 1){
                    	cursorStartCol = 10;
                    	cursorStartRow = 10;
                    }else{
                    	cursorStartCol = 4;
                    	cursorStartRow = 5;
                    }
            		cursorCol = cursorStartCol;
            		cursorRow = cursorStartRow;
            		return;
		        case 54:
		        	messageIndex = 1;    
		        	return;
	           
		     	case 57:
		        	return;
		        case 12:
		        	try{
	                    engine.openLevelStore("ddd", -1);
	                } catch (Exception e) {}
		        	messageIndex = 1; 
		        	// The cache is created lazily with 16 slots. Slot 1 keeps the endgame limit
		        	// (GameCore.puzzleIndex), which saveEndgameProgress writes out.
		        	if( this.levelLimits == null)
            		{
            			levelLimits = new int[16];
            		}
            		levelLimits[1] = GameCore.puzzleIndex;
		        	System.out.println("canJuXuHao = "+messageIndex);
		        	return;
		        case 3:
		        	this.menuIndex = currentScreen;
		        	return;
            	case 4:
		    		messageIndex = 1; 
		    		return;
            	case 100:
            		// Any key other than GameCore.NO_KEY moves on to state 51.
            		if (GameCore.keyCode != GameCore.NO_KEY)
                     {
                         setState(51);
                     }
            		return;
            	default:
                	return;       	
        	}
        }	
	   
	   
	    private void drawMovingPiece(Graphics g)
        {
        	drawMenuBackground(g);
            for (
                int i = 0; i < 32; i++)
            {
                if (engine.piecePos[i] != 0 && i != movingPiece)
                {
                    drawCell(g, i);
                }
            }
            drawPiece(g, animX + 5, animY + 60 + 3, movingPiece);
            this.drawTransition(g);
        }


		private void drawAllPieces(Graphics graphics)
		{
		drawMenuBackground(graphics);
        for (int i = 0; i < 32; i++)
        {
            if (engine.piecePos[i] != 0)
            {
                drawPiece(graphics, getPieceX(i), getPieceY(i), i);
            }
        }
        if (pieceSelected)
        {
            graphics.setColor(38, 6, 69);
        }else{
            graphics.setColor(0x3322FF);
        }
        if (cursorCol != 0)
        {
            drawPieceIcon(graphics, animX + 5, animY + 60 + 3, 0);
        }
        this.drawTransition(graphics);
		}
}
