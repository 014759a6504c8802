import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Rules tables, the position, the move history and the computer's search.
 * A square is (row << 4) + column on a 16 x 16 array; the board is rows 3..12 and columns 3..11,
 * red (side 0, pieces 0..15) at the bottom, black (side 1, pieces 16..31) at the top, 32 = empty.
 */
public class Board {

	/**
	 * Three rows and columns of margin surround the board. Any step the code takes from a board
	 * square (at most ±34) stays inside these 256-entry tables and lands on a 0 when it leaves the
	 * board.
	 */
	public static final byte[] inBoard = new byte[256];
	public static final byte[] inPalace = new byte[256];
	/** Piece -> type with side: 0..6 red 帅仕相马车炮兵, 7..13 black; index 32 (empty) is 14, no type. */
	public static final byte[] pieceType = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6,
			7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 13, 14};
	/** Piece -> kind 0..6 without side (index into the value tables); index 32 is 7, no kind. */
	public static final byte[] pieceKind = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6,
			0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7};
	public static final byte[] pieceSide = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
	public static final int[] kingPieces = {0, 16};
	public static final int[][] redValues = new int[7][256];
	public static final int[][] blackValues = new int[7][256];
	/** Search depth in plies; callers set 3. */
	public static int level = 3;

	/** Start squares of pieces 0..15; piece i + 16 stands on row 15 - row, same column. */
	private static final int[] START = {0xC7, 0xC6, 0xC8, 0xC5, 0xC9, 0xC4, 0xCA, 0xC3, 0xCB,
			0xA4, 0xAA, 0x93, 0x95, 0x97, 0x99, 0x9B};
	private static final int[] ORTH = {-16, -1, 1, 16};
	private static final int[] DIAG = {-17, -15, 15, 17};
	/** Capture ordering weight of each kind. */
	private static final int[] WEIGHT = {20, 2, 2, 4, 9, 4, 1};
	/**
	 * Red's values (material + position) for rows 3..12, columns 3..7; columns 8..11 mirror 6..3.
	 * Order: king, advisor, elephant, horse, rook, cannon, pawn.
	 */
	private static final short[][] HALF = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 1, 1, 0, 0, 0, 2, 2, 0, 0, 0, 11, 15},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 20, 0, 0, 0, 0, 0, 23, 0, 0, 0, 20, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0,
			18, 0, 0, 0, 23, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0},
		{88, 90, 91, 95, 90,  90, 96, 102, 97, 94,  92, 98, 100, 103, 99,  93, 106, 101, 106, 101,  90, 100, 99, 103, 104,
			90, 98, 101, 102, 103,  92, 94, 98, 95, 98,  92, 92, 94, 95, 92,  85, 89, 92, 93, 80,  86, 85, 90, 88, 90},
		{206, 208, 207, 213, 214,  206, 212, 209, 216, 230,  206, 208, 207, 214, 216,  206, 213, 213, 216, 216,
			208, 211, 211, 214, 215,  208, 212, 212, 214, 215,  204, 209, 204, 212, 214,  198, 208, 204, 212, 212,
			200, 208, 206, 212, 200,  194, 206, 204, 212, 200},
		{100, 100, 96, 91, 90,  98, 98, 96, 92, 89,  97, 97, 96, 91, 92,  96, 99, 99, 98, 100,  96, 96, 96, 96, 100,
			95, 96, 99, 96, 100,  96, 96, 96, 96, 96,  97, 96, 100, 99, 101,  96, 97, 98, 98, 98,  96, 96, 97, 99, 99},
		{9, 9, 9, 11, 13,  19, 24, 33, 40, 42,  19, 24, 31, 36, 37,  19, 23, 27, 29, 30,  14, 18, 20, 26, 28,
			7, 0, 13, 0, 16,  7, 0, 7, 0, 15,  0, 0, 0, 0, 0,  0, 0, 0, 0, 0,  0, 0, 0, 0, 0}
	};
	private static final int MATE = 20000;
	private static final int MAX_PLY = 24;

	static {
		for (int sq = 0; sq < 256; sq++) {
			int r = sq >> 4, c = sq & 15;
			if (r >= 3 && r <= 12 && c >= 3 && c <= 11) {
				inBoard[sq] = 1;
				if (c >= 6 && c <= 8 && (r <= 5 || r >= 10)) {
					inPalace[sq] = 1;
				}
				for (int k = 0; k < 7; k++) {
					// Columns 8..11 reuse columns 6..3. Column 9 reads index 11 - 9 = 2, the same
					// as column 5 (5 - 3).
					redValues[k][sq] = HALF[k][(r - 3) * 5 + (c <= 7 ? c - 3 : 11 - c)];
				}
			}
		}
		for (int k = 0; k < 7; k++) {
			for (int sq = 0; sq < 256; sq++) {
				// 254 - sq turns the board by 180 degrees: row r becomes 15 - r and column c
				// becomes 14 - c. For example, 0x37 maps to 0xC7.
				blackValues[k][sq] = inBoard[sq] == 1 ? redValues[k][254 - sq] : 0;
			}
		}
	}

	ChessCanvas host;
	public int[] squares = new int[256];
	public int[] piecePos = new int[33];
	public int side;
	public int[] rowBits = new int[16];
	public int[] rowMask = new int[256];
	public int[] colBits = new int[16];
	public int[] colMask = new int[256];
	public int redScore;
	public int blackScore;
	public int[] moveList = new int[128];
	public int[] aiResult = new int[2];
	public int movePiece = 32;
	public int moveTo;
	public int takeBackPiece = 32;
	public int takeBackFrom;
	public int takeBackTo;
	public int historyLength;
	public int historyPiece;
	public int historyFrom;
	public int historyTo;
	public int capturedPiece = 32;

	/** History entries: piece << 24 | captured << 16 | from << 8 | to. */
	private int[] history = new int[256];
	private int[] stack = new int[128 * MAX_PLY];
	private int nodes;
	private long deadline;
	private boolean timed;
	private boolean aborted;
	private String storeName;
	private byte[] store;

	public Board(ChessCanvas host) {
		this.host = host;
		for (int sq = 0; sq < 256; sq++) {
			if (inBoard[sq] == 1) {
				// rowMask holds one bit per column (0..8) within a row; colMask holds one bit per
				// row (0..9) within a column.
				rowMask[sq] = 1 << ((sq & 15) - 3);
				colMask[sq] = 1 << ((sq >> 4) - 3);
			}
		}
		setup();
		resetPosition();
	}

	/** Places the start position; red to move. */
	public void setup() {
		for (int i = 0; i < 16; i++) {
			piecePos[i] = START[i];
			// Example: piece 0 on 0xC7 puts piece 16 on row 15 - 12 = 3, which is square 0x37.
			piecePos[i + 16] = ((15 - (START[i] >> 4)) << 4) + (START[i] & 15);
		}
		// Index 32 is the empty marker; its position 0 is off the board.
		piecePos[32] = 0;
		for (int sq = 0; sq < 256; sq++) {
			squares[sq] = 32;
		}
		for (int i = 0; i < 32; i++) {
			squares[piecePos[i]] = i;
		}
		side = 0;
	}

	/** Rebuilds squares, the row/column bits and both scores from piecePos; empties the history. */
	public void resetPosition() {
		redScore = 0;
		blackScore = 0;
		for (int i = 0; i < 16; i++) {
			rowBits[i] = 0;
			colBits[i] = 0;
		}
		for (int sq = 0; sq < 256; sq++) {
			squares[sq] = 32;
		}
		for (int i = 0; i < 32; i++) {
			int sq = piecePos[i];
			if (sq != 0) {
				squares[sq] = i;
				rowBits[sq >> 4] |= rowMask[sq];
				colBits[sq & 15] |= colMask[sq];
				score(i, sq, 1);
			}
		}
		historyLength = 0;
		aiResult[0] = 1;
	}

	/** Generates the moves of side into list from start; false as soon as one of them takes the other king. */
	public boolean generateMoves(int[] list, int start) {
		int end = gen(list, start, side, false);
		for (int i = start; i < end; i++) {
			// Entries carry an ordering key above bit 15; the low byte is the target square.
			if (squares[list[i] & 0xff] == kingPieces[1 - side]) {
				return false;
			}
		}
		return true;
	}

	/** Pushes a move on the history; the caller moves the piece itself. */
	public void pushMove(int piece, int from, int captured, int to) {
		if (historyLength == history.length) {
			// Doubles the capacity, so pushMove never runs out of room.
			int[] h = new int[historyLength << 1];
			System.arraycopy(history, 0, h, 0, historyLength);
			history = h;
		}
		// piece sits in the top byte and is read back with >>> 24; captured is 32 when nothing was
		// taken.
		history[historyLength++] = (piece << 24) | (captured << 16) | (from << 8) | to;
	}

	public boolean popMove() {
		if (historyLength == 0) {
			return false;
		}
		historyLength--;
		loadEntry(historyLength);
		return true;
	}

	public boolean loadHistory(int i) {
		if (i < 0 || i >= historyLength) {
			return false;
		}
		loadEntry(i);
		return true;
	}

	/** The newest history move backwards (from its target to its origin), for the take-back animation. */
	public void loadTakeBack() {
		if (historyLength > 0) {
			int e = history[historyLength - 1];
			takeBackPiece = e >>> 24;
			takeBackFrom = e & 0xff;
			takeBackTo = (e >> 8) & 0xff;
		} else {
			takeBackPiece = 32;
		}
	}

	/**
	 * Searches the move of side (the computer): iterative deepening alpha-beta to depth level with
	 * a capture search at the leaves, about 1.5 s at most. Writes aiResult (0 = no legal move),
	 * movePiece and moveTo; the position is left exactly as it was.
	 */
	public void searchBestMove() {
		int s = side;
		int n = 0;
		int end = gen(stack, 0, s, false);
		aiResult[0] = 0;
		movePiece = 32;
		moveTo = 0;
		// Keeps only moves that leave s's own king unattacked. A move that takes the other king is
		// played alone. n never passes i, so stack[n++] only overwrites slots already tested.
		for (int i = 0; i < end; i++) {
			int mv = stack[i] & 0xffff;
			if (squares[mv & 0xff] == kingPieces[1 - s]) {
				n = 1;
				stack[0] = mv;
				break;
			}
			int c = make(mv);
			if (!checked(s)) {
				// The key is kept so that the sort below puts captures first.
				stack[n++] = stack[i];
			}
			unmake(mv, c);
		}
		if (n == 0) {
			return;
		}
		sort(stack, 0, n);
		int depth = level < 1 ? 1 : (level > 6 ? 6 : level);
		deadline = System.currentTimeMillis() + 1500;
		aborted = false;
		int score = 0;
		// With a single legal move there is nothing to compare, and score stays 0.
		for (int d = 1; d <= depth && n > 1; d++) {
			// Depth 1 runs without the clock, so one full iteration has always ordered stack
			// before any abort.
			timed = d > 1;
			int alpha = -MATE - 1, best = 0;
			for (int i = 0; i < n; i++) {
				int mv = stack[i] & 0xffff;
				int c = make(mv);
				int v = -search(d - 1, -MATE - 1, -alpha, 1 - s, 1);
				unmake(mv, c);
				if (aborted) {
					break;
				}
				if (v > alpha) {
					alpha = v;
					best = i;
				}
			}
			// A depth cut short by the clock is dropped; the order from the last complete depth
			// stands.
			if (aborted) {
				break;
			}
			// Moves the best move to the front and keeps the rest in order, so the next depth
			// tries it first.
			int t = stack[best];
			System.arraycopy(stack, 0, stack, 1, best);
			stack[0] = t;
			score = alpha;
		}
		int mv = stack[0] & 0xffff;
		// The position is unchanged, so the piece still stands on from.
		movePiece = squares[mv >> 8];
		moveTo = mv & 0xff;
		aiResult[0] = mv;
		aiResult[1] = score;
	}

	/** Sets up endgame level (0-based) from levelData: 32 bytes per level, the square of pieces 0..31, 0 = absent. */
	public void loadLevel(Object levelData, int index) {
		byte[] d = (byte[]) levelData;
		for (int i = 0; i < 32; i++) {
			// & 0xff reads the byte unsigned. A 0 or any off-board square means the piece is
			// absent.
			int sq = d[(index << 5) + i] & 0xff;
			piecePos[i] = inBoard[sq] == 1 ? sq : 0;
		}
		piecePos[32] = 0;
		resetPosition();
		// Red always moves first in a loaded position.
		side = 0;
	}

	/** Loads the position store /res/name (format of loadLevel); index >= 0 sets up that endgame. */
	public void openLevelStore(String name, int index) throws IOException {
		byte[] d = store(name);
		if (index >= 0) {
			if (d == null) {
				throw new IOException(name);
			}
			loadLevel(d, index);
		}
	}

	/** Like openLevelStore for game records; a record without a stored position starts from the opening position. */
	public void openRecordStore(String name, int index) {
		byte[] d = store(name);
		if (index >= 0) {
			// A record is 32 bytes, so index 2 needs at least 96 bytes.
			if (d != null && (index + 1) << 5 <= d.length) {
				loadLevel(d, index);
			} else {
				setup();
				resetPosition();
			}
		}
	}

	/*
	 * Text resources /res/<name>: UTF-8, one entry per line, fields separated by '|'. Lines before
	 * the first "#n" line are the top-level entries; a line "#n" starts section n. canJuMSG has top-level
	 * entries only ("title|goal|solution"); qipubin has "bookTitle|description" per book at top level and
	 * "gameTitle|moves" per game in section #b for book b.
	 */

	/** The fields of every top-level entry. */
	public static String[][] readTable(String name) {
		Vector lines = lines(name, 0);
		String[][] t = new String[lines.size()][];
		for (int i = 0; i < t.length; i++) {
			t[i] = fields((String) lines.elementAt(i));
		}
		return t;
	}

	/**
	 * Section -1: all fields of the top-level entries in order. Section n >= 1: the first field of
	 * every line of section #n, or, when the file has no such section, the fields of top-level entry n.
	 */
	public static String[] readStrings(String name, int section) {
		Vector out = new Vector();
		Vector lines = lines(name, section < 0 ? 0 : section);
		if (section > 0 && lines.size() == 0) {
			lines = lines(name, 0);
			// section is 1-based here: section 1 is top-level entry 0. A section past the end
			// gives no fields.
			return section <= lines.size() ? fields((String) lines.elementAt(section - 1)) : new String[0];
		}
		for (int i = 0; i < lines.size(); i++) {
			String[] f = fields((String) lines.elementAt(i));
			// Section -1 keeps every field; other sections keep only the first.
			for (int j = 0; j < (section < 0 ? f.length : 1); j++) {
				out.addElement(f[j]);
			}
		}
		String[] r = new String[out.size()];
		out.copyInto(r);
		return r;
	}

	/** The second field of line record of section #book (both 1-based), or "". */
	public static String loadText(String name, int book, int record) {
		Vector lines = lines(name, book);
		if (record < 1 || record > lines.size()) {
			return "";
		}
		String[] f = fields((String) lines.elementAt(record - 1));
		return f.length > 1 ? f[1] : "";
	}

	private static Vector lines(String name, int section) {
		Vector v = new Vector();
		String text = "";
		try {
			text = new String(readResource(name), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int current = 0;
		// Skips a leading byte order mark.
		int pos = text.length() > 0 && text.charAt(0) == '\uFEFF' ? 1 : 0;
		while (pos < text.length()) {
			int end = text.indexOf('\n', pos);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(pos, end);
			pos = end + 1;
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() == 0) {
				continue;
			}
			if (line.charAt(0) == '#') {
				try {
					current = Integer.parseInt(line.substring(1).trim());
				} catch (NumberFormatException e) {
					// Lines under a header that is not a number fall into section -1, so they
					// never reach section 0 or any numbered section.
					current = -1;
				}
			} else if (current == section) {
				v.addElement(line);
			}
		}
		return v;
	}

	private static String[] fields(String line) {
		Vector v = new Vector();
		int pos = 0;
		while (true) {
			// A trailing '|' yields an empty last field; a line without '|' is a single field.
			int bar = line.indexOf('|', pos);
			if (bar < 0) {
				v.addElement(line.substring(pos));
				break;
			}
			v.addElement(line.substring(pos, bar));
			pos = bar + 1;
		}
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	private static byte[] readResource(String name) throws IOException {
		InputStream in = "".getClass().getResourceAsStream("/res/" + name);
		if (in == null) {
			throw new IOException("/res/" + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private byte[] store(String name) {
		// One file is cached by name. A failed read caches null until a different name is asked
		// for.
		if (!name.equals(storeName)) {
			try {
				store = readResource(name);
			} catch (IOException e) {
				store = null;
			}
			storeName = name;
		}
		return store;
	}

	private void loadEntry(int i) {
		int e = history[i];
		historyPiece = e >>> 24;
		capturedPiece = (e >> 16) & 0xff;
		historyFrom = (e >> 8) & 0xff;
		historyTo = e & 0xff;
	}

	private void score(int piece, int sq, int sign) {
		if (piece < 16) {
			redScore += sign * redValues[pieceKind[piece]][sq];
		} else {
			blackScore += sign * blackValues[pieceKind[piece]][sq];
		}
	}

	/** Moves the piece on the board for the search only (the row and column bits are not touched). */
	private int make(int mv) {
		int from = mv >> 8, to = mv & 0xff, p = squares[from], c = squares[to];
		// The captured piece's position becomes 0 so gen and checked skip it until unmake puts it
		// back.
		if (c != 32) {
			score(c, to, -1);
			piecePos[c] = 0;
		}
		score(p, from, -1);
		score(p, to, 1);
		squares[from] = 32;
		squares[to] = p;
		piecePos[p] = to;
		// Returns the captured piece (32 when none). unmake needs this value and the same mv,
		// undone in reverse order of the makes.
		return c;
	}

	private void unmake(int mv, int c) {
		// Reads the mover from the target square, so squares must be exactly as make left them.
		int from = mv >> 8, to = mv & 0xff, p = squares[to];
		score(p, to, -1);
		score(p, from, 1);
		squares[from] = p;
		piecePos[p] = from;
		squares[to] = c;
		if (c != 32) {
			piecePos[c] = to;
			score(c, to, 1);
		}
	}

	/**
	 * Negamax alpha-beta from s's view; ply selects both the stack slice and the mate distance.
	 */
	private int search(int depth, int alpha, int beta, int s, int ply) {
		// In check at depth 0, the search goes one more ply instead of trusting the static score.
		boolean check = checked(s);
		if (depth <= 0) {
			if (!check) {
				return quiesce(alpha, beta, s, ply);
			}
			depth = 1;
		}
		// Each ply generates into its own 128-entry slice at ply << 7; this cap keeps every slice
		// inside stack.
		if (ply >= MAX_PLY - 1) {
			return eval(s);
		}
		tick();
		if (aborted) {
			// An aborted search returns 0, and every caller discards it.
			return 0;
		}
		int start = ply << 7, end = gen(stack, start, s, false);
		sort(stack, start, end);
		// With no legal move the side loses. Adding ply scores a later loss higher, so the search
		// prefers the longest defence and the quickest win.
		int best = -MATE + ply;
		for (int i = start; i < end; i++) {
			int mv = stack[i] & 0xffff, c = make(mv);
			if (checked(s)) {
				unmake(mv, c);
				continue;
			}
			int v = -search(depth - 1, -beta, -alpha, 1 - s, ply + 1);
			unmake(mv, c);
			if (aborted) {
				return 0;
			}
			if (v > best) {
				best = v;
				if (v > alpha) {
					alpha = v;
					if (alpha >= beta) {
						break;
					}
				}
			}
		}
		return best;
	}

	private int quiesce(int alpha, int beta, int s, int ply) {
		// Stand pat: the side may decline every capture, so the static score is a lower bound.
		int best = eval(s);
		if (best >= beta || ply >= MAX_PLY - 1) {
			return best;
		}
		tick();
		if (aborted) {
			return 0;
		}
		if (best > alpha) {
			alpha = best;
		}
		int start = ply << 7, end = gen(stack, start, s, true);
		sort(stack, start, end);
		for (int i = start; i < end; i++) {
			int mv = stack[i] & 0xffff, c = make(mv);
			if (checked(s)) {
				unmake(mv, c);
				continue;
			}
			int v = -quiesce(-beta, -alpha, 1 - s, ply + 1);
			unmake(mv, c);
			if (aborted) {
				return 0;
			}
			if (v > best) {
				best = v;
				if (v > alpha) {
					alpha = v;
					if (alpha >= beta) {
						break;
					}
				}
			}
		}
		return best;
	}

	private void tick() {
		// Reads the clock only once every 256 nodes.
		if ((++nodes & 255) == 0 && timed && System.currentTimeMillis() > deadline) {
			aborted = true;
		}
	}

	private int eval(int s) {
		// Scored from s's view, with 3 points added for the side to move.
		return (s == 0 ? redScore - blackScore : blackScore - redScore) + 3;
	}

	/** Sorts moves by their ordering key (bits 16 and up), highest first. */
	private static void sort(int[] list, int start, int end) {
		// Compares whole entries, so higher keys come first and quiet moves (key 0) follow
		// captures. A king taking a pawn has key (1 << 3) + 8 - 20 = -4 and sorts last.
		for (int i = start + 1; i < end; i++) {
			int m = list[i], j = i - 1;
			while (j >= start && list[j] < m) {
				list[j + 1] = list[j];
				j--;
			}
			list[j + 1] = m;
		}
	}

	/** True when the opponent of s could take the king of s (including kings facing each other). */
	private boolean checked(int s) {
		int k = piecePos[kingPieces[s]];
		if (k == 0) {
			return false;
		}
		int o = 1 - s;
		// A pawn of o checks from the square in front of the king (toward o's side) or beside it;
		// a pawn beside the king has always crossed the river.
		if (is(k + (s == 0 ? -16 : 16), o, 6) || is(k - 1, o, 6) || is(k + 1, o, 6)) {
			return true;
		}
		for (int i = 0; i < 4; i++) {
			int d = DIAG[i], leg = k + d, dv = d < 0 ? -16 : 16;
			// A horse checks over the square diagonally next to the king. For d = -17, horses on k
			// - 33 and k - 18 both need k - 17 empty.
			if (squares[leg] == 32 && (is(leg + dv, o, 3) || is(leg + d - dv, o, 3))) {
				return true;
			}
		}
		for (int i = 0; i < 4; i++) {
			int d = ORTH[i], sq = k + d;
			while (inBoard[sq] == 1 && squares[sq] == 32) {
				sq += d;
			}
			if (inBoard[sq] == 0) {
				continue;
			}
			// The first piece on a line checks if it is a rook or the other king, since kings may
			// not face each other.
			if (is(sq, o, 4) || is(sq, o, 0)) {
				return true;
			}
			sq += d;
			while (inBoard[sq] == 1 && squares[sq] == 32) {
				sq += d;
			}
			// The first piece after one screen checks if it is a cannon.
			if (inBoard[sq] == 1 && is(sq, o, 5)) {
				return true;
			}
		}
		return false;
	}

	private boolean is(int sq, int s, int kind) {
		int p = squares[sq];
		return p != 32 && pieceSide[p] == s && pieceKind[p] == kind;
	}

	/** Pseudo-legal moves of side s (captures only when caps), as key << 16 | from << 8 | to; returns the new end. */
	private int gen(int[] list, int n, int s, boolean caps) {
		for (int i = s << 4; i < (s << 4) + 16; i++) {
			int from = piecePos[i];
			if (from == 0) {
				continue;
			}
			switch (pieceKind[i]) {
				case 0: {
					for (int j = 0; j < 4; j++) {
						// inPalace covers both palaces, but one step from a king in its own palace
						// never reaches the other palace.
						if (inPalace[from + ORTH[j]] == 1) {
							n = add(list, n, s, i, from, from + ORTH[j], caps);
						}
					}
					// Kings facing on a column: taking the other king is generated as a move.
					int d = s == 0 ? -16 : 16, to = from + d;
					while (inBoard[to] == 1 && squares[to] == 32) {
						to += d;
					}
					if (inBoard[to] == 1 && squares[to] == kingPieces[1 - s]) {
						n = add(list, n, s, i, from, to, caps);
					}
					break;
				}
				case 1:
					for (int j = 0; j < 4; j++) {
						if (inPalace[from + DIAG[j]] == 1) {
							n = add(list, n, s, i, from, from + DIAG[j], caps);
						}
					}
					break;
				case 2:
					for (int j = 0; j < 4; j++) {
						int to = from + (DIAG[j] << 1);
						// Bit 7 is set on rows 8..12, so equal bits keep the elephant on its own
						// side of the river. The eye square from + DIAG[j] must be empty.
						if (inBoard[to] == 1 && ((to ^ from) & 0x80) == 0 && squares[from + DIAG[j]] == 32) {
							n = add(list, n, s, i, from, to, caps);
						}
					}
					break;
				case 3:
					for (int j = 0; j < 4; j++) {
						int d = ORTH[j], across = (d == 1 || d == -1) ? 16 : 1;
						if (squares[from + d] == 32) {
							// The leg is the orthogonal neighbour; for example, d = -16 gives
							// targets from - 33 and from - 31.
							n = add(list, n, s, i, from, from + (d << 1) + across, caps);
							n = add(list, n, s, i, from, from + (d << 1) - across, caps);
						}
					}
					break;
				case 4:
				case 5:
					for (int j = 0; j < 4; j++) {
						int d = ORTH[j], to = from + d;
						while (inBoard[to] == 1 && squares[to] == 32) {
							if (!caps) {
								// Quiet slides get key 0; a cannon's quiet moves are these same
								// slides.
								list[n++] = (from << 8) | to;
							}
							to += d;
						}
						// A cannon jumps the first piece and captures the next piece behind it.
						if (pieceKind[i] == 5 && inBoard[to] == 1) {
							to += d;
							while (inBoard[to] == 1 && squares[to] == 32) {
								to += d;
							}
						}
						if (inBoard[to] == 1) {
							n = add(list, n, s, i, from, to, caps);
						}
					}
					break;
				default:
					n = add(list, n, s, i, from, from + (s == 0 ? -16 : 16), caps);
					// A pawn moves sideways only after crossing the river: red on rows 3..7, black
					// on rows 8..12.
					if (((from & 0x80) == 0) == (s == 0)) {
						n = add(list, n, s, i, from, from - 1, caps);
						n = add(list, n, s, i, from, from + 1, caps);
					}
					break;
			}
		}
		return n;
	}

	private int add(int[] list, int n, int s, int piece, int from, int to, boolean caps) {
		if (inBoard[to] == 0) {
			return n;
		}
		int c = squares[to];
		if (c == 32) {
			if (!caps) {
				list[n++] = (from << 8) | to;
			}
		} else if (pieceSide[c] != s) {
			// The key favours valuable victims, then cheap attackers. Pawn takes rook: (9 << 3) +
			// 8 - 1 = 79. Rook takes pawn: (1 << 3) + 8 - 9 = 7.
			list[n++] = (((WEIGHT[pieceKind[c]] << 3) + 8 - WEIGHT[pieceKind[piece]]) << 16) | (from << 8) | to;
		}
		return n;
	}
}
