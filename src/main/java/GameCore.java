import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and frame loop: the start-up logos of ActivationScreen, then ChessCanvas's
 * screens, one enterState() and one drawScreen() a frame into an off-screen image.
 * Also the saved counters (one RecordStore record) and the shared helpers the screens call.
 */
public final class GameCore extends Canvas implements Runnable {
	static final int NO_KEY = 0x0FFFFFFF;

	public static int screenWidth;
	public static int screenHeight;
	public static Font font;
	public static Graphics screenGraphics;
	public static int keyCode = NO_KEY;
	public static int gameState;
	public static boolean exitRequested;
	public static boolean showPurchase;
	public static boolean soundOn;
	public static int volume;

	// Saved counters and unlock states.
	public static int gamesPlayed;
	public static int gamesLeft;
	public static int gamesWon;
	public static int level;
	public static int balance;
	public static int recordId;
	public static boolean active;
	public static int puzzleIndex;
	public static byte[] unlockFlags = new byte[8];
	public static byte[] levelStates;
	public static byte[] recordStates;

	public static boolean canContinue;
	public static int usedCount;
	public static int maxCount;
	public static int levelCount = 8;
	public static int levelsPerUnlock = 2;
	public static int recordsPerUnlock = 1;
	public static int[] recordPageSizes = { 3, 3 };
	public static int lastLevel = 7;
	public static Object levelData;
	public static boolean dataLoaded;
	public static String[] helpTexts = { "充值说明：按确定键充值一次，资费4元，余额增加100。按返回键取消。",
			"继续充值：按确定键再充值一次，资费4元，余额增加100。按返回键返回。" };
	public static int rechargeAmount = 100;
	public static int reward = 10;

	private static final String STORE = "XQSAVE";
	// Byte offsets in the saved record; 1-4, 17 and 33 are the screens' own raw slots.
	private static final int GAMES_PLAYED = 40, GAMES_LEFT = 44, GAMES_WON = 48, LEVEL = 52, BALANCE = 56,
			RECORD_ID = 60, ACTIVE = 64, UNLOCK_FLAGS = 65, STATES = 80;
	private static byte[] save;
	private static boolean batch;
	private static SoundEffect current;
	private static final Random rnd = new Random();

	private final ChessCanvas chess;
	private final Image frame;
	private int pressedKey = NO_KEY;
	private boolean logoPhase = true;
	private boolean purchaseShown;
	private int lastVolume = -1;
	private int pausedState = -1;
	private int pausedPrevious;

	static {
		// Font.getFont(0, 0, 8) is the system face, plain style, small size.
		screenWidth = 240;
		screenHeight = 320;
		font = Font.getFont(0, 0, 8);
	}

	public GameCore() {
		setFullScreenMode(true);
		new ActivationScreen(screenWidth, screenHeight).init(false, false, false, Gamelet.instance);
		ActivationScreen.initKeys(-1, -2, -7, -6);
		chess = new ChessCanvas();
		prepare();
		ActivationScreen.setMenuLabels(chess.menuLabels, 4);
		try {
			chess.initSounds();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		chess.loadMenuImages();
		frame = Image.createImage(screenWidth, screenHeight);
		screenGraphics = frame.getGraphics();
	}

	public final void run() {
		while (!exitRequested) {
			long start = System.currentTimeMillis();
			try {
				step();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			repaint();
			serviceRepaints();
			// Aims at one frame every 60 ms and always sleeps at least 10 ms so other threads get
			// time.
			long wait = 60 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
			}
		}
		stopSound();
		Gamelet.instance.notifyDestroyed();
	}

	/** One frame: the logo phase, the purchase panel, or the game's screens. */
	private void step() {
		// Takes the key once; a key pressed during the frame waits for the next one.
		int key = pressedKey;
		pressedKey = NO_KEY;
		Graphics g = screenGraphics;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		if (logoPhase) {
			if (key != NO_KEY) {
				ActivationScreen.handleSoundKey();
			}
			ActivationScreen.paintFrame(g);
			if (gameState == 1 || ActivationScreen.done) {
				logoPhase = false;
				ActivationScreen.done = false;
				chess.setState(7);
			}
			return;
		}
		if (showPurchase) {
			if (!purchaseShown) {
				purchaseShown = true;
				ActivationScreen.showPurchasePrompt();
			}
			if (key != NO_KEY) {
				ActivationScreen.handleConfirmKey();
			}
			ActivationScreen.paintPanel(g);
			if (ActivationScreen.done) {
				ActivationScreen.done = false;
				showPurchase = false;
				purchaseShown = false;
				// The state != 1 check avoids re-entering the main menu when it is already
				// showing.
				if (!ActivationScreen.registered && ChessCanvas.state != 1) {
					chess.setState(1); // declined: the game goes on at the main menu
				}
			}
			return;
		}
		if (volume != lastVolume) {
			lastVolume = volume;
			soundOn = volume != 0;
		}
		// Screens see the key only inside enterState and drawScreen; it is cleared again right
		// after.
		keyCode = key;
		chess.enterState();
		if (ChessCanvas.state == pausedState && chess.previousState == 6) {
			// resumed: the screen gets back the way back it had before the pause
			chess.previousState = chess.callerState = pausedPrevious;
		}
		chess.drawScreen(g);
		keyCode = NO_KEY;
	}

	protected final void paint(Graphics g) {
		g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int k) {
		pressedKey = k;
		ActivationScreen.setPendingKey(k);
	}

	protected final void hideNotify() {
		stopSound();
		// No pause over the logos or the purchase panel. None over the pause screen either, since
		// that would overwrite pausedState with 6.
		if (!logoPhase && !showPurchase && ChessCanvas.state != 6) {
			pausedState = ChessCanvas.state;
			pausedPrevious = chess.previousState;
			chess.setState(6);
		}
	}

	public static void fillBackground(int rgb) {
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.setColor(rgb);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static void drawTransformed(Image img, int x, int y, int t) {
		// 1, 2 and 3 are Sprite's TRANS_MIRROR_ROT180, TRANS_MIRROR and TRANS_ROT180.
		screenGraphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	public static int random(int min, int max) {
		// Inclusive of both ends. For k = max - min + 1, % gives -(k-1)..k-1 and abs folds it to
		// 0..k-1, so random(1, 6) returns 1..6.
		return min + Math.abs(rnd.nextInt() % (max - min + 1));
	}

	public static int nextIndex(int i, int n, boolean wrap) {
		// Past the end it wraps to 0 or stays at n - 1; nextIndex(2, 3, false) is 2.
		return ++i < n ? i : wrap ? 0 : n - 1;
	}

	public static int prevIndex(int i, int n, boolean wrap) {
		return --i >= 0 ? i : wrap ? n - 1 : 0;
	}

	public static void playSound(SoundEffect s) {
		if (s == null) {
			return;
		}
		// Only one sound plays at a time.
		stopSound();
		try {
			s.play();
			current = s;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void stopSound() {
		if (current == null) {
			return;
		}
		try {
			current.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		current = null;
	}

	/** Loads the saved record once, when the canvas is built, before the menu's gates read it. */
	public static void prepare() {
		if (save != null) {
			return;
		}
		int records = 0;
		for (int i = 0; i < recordPageSizes.length; i++) {
			records += recordPageSizes[i];
		}
		levelStates = new byte[levelCount];
		recordStates = new byte[records];
		// Counters take bytes up to 79, then one state byte per level and per record: 80 + 8 + 6 =
		// 94 bytes with the defaults.
		save = new byte[STATES + levelCount + records];
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				// A shorter stored record leaves the tail zero; extra bytes are ignored.
				System.arraycopy(data, 0, save, 0, Math.min(data.length, save.length));
			} else {
				// Defaults for a first start. flushFields puts them into save, which is then read
				// back below like a stored record.
				gamesLeft = 5;
				unlockFlags[0] = 1;
				levelStates[0] = levelStates[1] = 1;
				save[33] = (byte) lastLevel;
				flushFields();
				// The first record of a new store gets id 1, the id store() writes to.
				rs.addRecord(save, 0, save.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		gamesPlayed = readInt(GAMES_PLAYED);
		gamesLeft = readInt(GAMES_LEFT);
		gamesWon = readInt(GAMES_WON);
		level = readInt(LEVEL);
		balance = readInt(BALANCE);
		recordId = readInt(RECORD_ID);
		active = save[ACTIVE] != 0;
		puzzleIndex = save[33];
		System.arraycopy(save, UNLOCK_FLAGS, unlockFlags, 0, unlockFlags.length);
		System.arraycopy(save, STATES, levelStates, 0, levelCount);
		System.arraycopy(save, STATES + levelCount, recordStates, 0, records);
	}

	/** Reads the endgame positions once. */
	public static void loadData() {
		try {
			InputStream in = "".getClass().getResourceAsStream("/res/ddd");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// When the read fails, dataLoaded is still set, so the load is tried only once.
			for (int b = in.read(); b >= 0; b = in.read()) {
				out.write(b);
			}
			in.close();
			levelData = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataLoaded = true;
	}

	private static int readInt(int slot) {
		// Big-endian: bytes 0, 0, 1, 2 read as 258.
		return (save[slot] & 0xff) << 24 | (save[slot + 1] & 0xff) << 16 | (save[slot + 2] & 0xff) << 8 | (save[slot + 3] & 0xff);
	}

	/** Copies the counters into the save buffer. */
	private static void flushFields() {
		// Rewrites bytes 40..72 and from 80 on every store, so raw writes there through writeInt
		// or writeByte do not last.
		putInt(gamesPlayed, GAMES_PLAYED);
		putInt(gamesLeft, GAMES_LEFT);
		putInt(gamesWon, GAMES_WON);
		putInt(level, LEVEL);
		putInt(balance, BALANCE);
		putInt(recordId, RECORD_ID);
		save[ACTIVE] = (byte) (active ? 1 : 0);
		System.arraycopy(unlockFlags, 0, save, UNLOCK_FLAGS, unlockFlags.length);
		System.arraycopy(levelStates, 0, save, STATES, levelStates.length);
		System.arraycopy(recordStates, 0, save, STATES + levelStates.length, recordStates.length);
	}

	private static void putInt(int value, int slot) {
		for (int i = 0; i < 4; i++) {
			save[slot + i] = (byte) (value >> (24 - 8 * i));
		}
	}

	/** Writes the whole record, unless a batch opened by openRecords() is running. */
	private static void store() {
		// While a batch is open nothing is written; closeRecords then writes once.
		if (save == null || batch) {
			return;
		}
		flushFields();
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			rs.setRecord(1, save, 0, save.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openRecords() {
		batch = true;
	}

	public static void closeRecords() {
		batch = false;
		store();
	}

	/** Saves the wins and raises the rank once they reach (level + 3)(level + 2) / 2 - 1. */
	public static void writeWins(int n) {
		gamesWon = n;
		// The thresholds are 2, 5, 9, 14 and 20 wins for levels 0..4. The rank stops at 5, and
		// several ranks can come at once.
		while (level < 5 && gamesWon >= (level + 3) * (level + 2) / 2 - 1) {
			level++;
		}
		store();
	}

	public static void writeRecord(int id) {
		recordId = id;
		store();
	}

	public static void writeInt(int value, int slot) {
		// slot is a raw byte offset; only 1..4, 17 and 33 lie outside what flushFields rewrites.
		putInt(value, slot);
		store();
	}

	public static void writeByte(byte value, int slot) {
		save[slot] = value;
		store();
	}

	public static void saveChances(int n) {
		gamesLeft = n;
		store();
	}

	public static void savePlayCount(int n) {
		gamesPlayed = n;
		store();
	}

	public static void setActive(boolean value) {
		active = value;
		store();
	}

	public static void saveLevelState(int i, int v) {
		levelStates[i] = (byte) v;
		store();
	}

	public static void saveRecordUnlock(int i) {
		recordStates[i] = 1;
		store();
	}

	public static void saveBalance() {
		store();
	}

	/** The paid charge goes through the activation request of the billing service. */
	public static boolean requestCharge(int item) {
		return ActivationScreen.sendActivationRequest();
	}
}
