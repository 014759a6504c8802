import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Master game records from the main menu, the replay and its move codes. */
public class ReplayTest {
	/**
	 * Indexed like piecePos. In END, a 0 marks a captured piece.
	 */
	private static final int[] START = {0xc7, 0xc6, 0xc8, 0xc5, 0xc9, 0xc4, 0xca, 0xc3, 0xcb, 0xa4, 0xaa, 0x93, 0x95,
			0x97, 0x99, 0x9b, 0x37, 0x36, 0x38, 0x35, 0x39, 0x34, 0x3a, 0x33, 0x3b, 0x54, 0x5a, 0x63, 0x65, 0x67,
			0x69, 0x6b};
	/** Book 1, record 1 after its 30 moves. */
	private static final int[] END = {0xc7, 0xc6, 0xc8, 0xc5, 0xab, 0x65, 0xa9, 0x98, 0x48, 0xa4, 0xa7, 0x93, 0x85,
			0x97, 0, 0x9b, 0x37, 0x47, 0x38, 0x35, 0x39, 0x55, 0x59, 0x46, 0x6a, 0x54, 0x9a, 0x63, 0, 0x67, 0x79,
			0x6b};

	private MidletHarness game;
	private Object chess;

	@After
	public void quit() throws Exception {
		game.stop();
	}

	/** Opens record 1 of book 1 from the main menu: 大师棋谱, the book, the record. */
	private void openRecord() throws Exception {
		game = MidletHarness.toMenu(-7);
		chess = game.chess();
		// Each key waits for its effect, so the next key is not read in the same frame.
		press(-2, "messageIndex", 2);
		press(-2, "messageIndex", 3);
		game.key(-5);
		game.waitState(88);
		press(-5, "qipuListMode", 1);
		game.key(-5);
		game.waitState(90);
	}

	private void press(int key, String field, Object value) throws Exception {
		game.key(key);
		game.waitFor(field + " = " + value, 3000, () -> value.equals(MidletHarness.get(chess, field)));
	}

	private int[] pos() {
		return (int[]) MidletHarness.get(MidletHarness.get(chess, "engine"), "piecePos");
	}

	private int[] squares() {
		return (int[]) MidletHarness.get(MidletHarness.get(chess, "engine"), "squares");
	}

	private void board(String what, int[] expected) throws Exception {
		// Pieces at 0 are off the board and have no square to check.
		game.waitFor(what, 3000, () -> Arrays.equals(Arrays.copyOf(pos(), 32), expected));
		for (int i = 0; i < 32; i++) {
			if (expected[i] != 0) {
				assertEquals(i, squares()[expected[i]]);
			}
		}
	}

	@Test
	public void replaysARecordToItsEndAndBackAndRefusesALockedOne() throws Exception {
		openRecord();
		board("the start position", START);
		game.keys(-3);
		board("Left before the first move changes nothing", START);
		// The step is -1 before the first move. Move n leaves step n-1, so 30 moves end at 29.
		assertEquals(-1, MidletHarness.get(chess, "replayStep"));
		for (int i = 0; i < 30; i++) {
			press(-4, "replayStep", i);
		}
		board("the end of the record", END);
		game.key(-4);
		Thread.sleep(300);
		assertEquals("the last move ignores a further step", 29, MidletHarness.get(chess, "replayStep"));
		press(-3, "steppedForward", false);
		press(-4, "steppedForward", true);
		board("the last move again after a step back", END);
		press(-3, "steppedForward", false);
		// Stepping back from 28 to -1 undoes the remaining 29 moves.
		for (int i = 28; i >= -1; i--) {
			press(-3, "replayStep", i);
		}
		board("the start position again", START);
		game.key(-7);
		game.waitState(88);
		byte[] cursor = (byte[]) MidletHarness.get(chess, "qipuPageInfo");
		game.key(-2);
		// The array is read live: index 0 is the cursor, 0-based, so 1 means record 2.
		game.waitFor("record 2", 3000, () -> cursor[0] == 1);
		game.key(-5);
		game.waitState(200);
	}

	@Test
	public void aStepBackRestoresACapturedPiece() throws Exception {
		openRecord();
		for (int i = 0; i < 20; i++) {
			press(-4, "replayStep", i);
		}
		game.waitFor("move 20, 炮7进5, takes the pawn on 0x99", 3000, () -> pos()[14] == 0 && squares()[0x99] == 26);
		press(-3, "steppedForward", false);
		game.waitFor("the pawn is back", 3000, () -> pos()[14] == 0x99 && squares()[0x99] == 14 && pos()[26] == 0x49);
		press(-4, "steppedForward", true);
		game.key(-7);
		game.waitState(88);
		game.key(-5); // the record again, after a replay that ended on a step forward
		game.waitState(90);
		PrintStream err = System.err;
		ByteArrayOutputStream frameErrors = new ByteArrayOutputStream();
		// Anything the frame loop prints to System.err during the key fails the test. The stream
		// is restored in finally.
		System.setErr(new PrintStream(frameErrors, true));
		try {
			game.keys(-3);
		} finally {
			System.setErr(err);
		}
		assertEquals("Left first in the second replay", "", frameErrors.toString());
		board("the start position", START);
		press(-4, "replayStep", 0);
	}

	@Test
	public void parsesEveryKindOfMoveCode() throws Exception {
		game = MidletHarness.start();
		chess = game.chess();
		Method parse = chess.getClass().getDeclaredMethod("parseMoveCode", String.class, int[].class);
		parse.setAccessible(true);
		String[] codes = {"炮二平五", "f2平5", "马8进7", "D8进7", "车一进一", "炮8退1", "相三进五", "士4进5", "兵七进一"};
		// Each code is piece << 16 | from << 8 | to. For example, 0x163a59 is piece 22 (0x3a in
		// START) moving to 0x59.
		int[] moves = {0x0aaaa7, 0x0aaaa7, 0x163a59, 0x163a59, 0x08cbbb, 0x1a5a4a, 0x04c9a7, 0x113647, 0x0c9585};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], moves[i], parse.invoke(chess, codes[i], START));
		}
		int[] doubled = START.clone();
		// Two rooks share a file for each side. 前 is the one nearer the opponent: the smaller row
		// for red (0xa8) and the larger one for black (0x56, piece 24).
		doubled[7] = 0xa8;
		doubled[8] = 0xb8;
		doubled[23] = 0x46;
		doubled[24] = 0x56;
		codes = new String[] {"前车进一", "后车平五", "前车平3", "后车平5"};
		moves = new int[] {0x07a898, 0x08b8b7, 0x185655, 0x174647};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], moves[i], parse.invoke(chess, codes[i], doubled));
		}
	}
}
