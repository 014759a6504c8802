import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The endgame list, playing an endgame to a win or a loss, its solution, the lock rule. */
public class EndgameTest {
	private MidletHarness game;
	private Object chess;

	@Before
	public void openList() throws Exception {
		game = MidletHarness.toMenu(-7);
		// Down to the second menu entry; 12 is the endgame list.
		game.key(-2);
		Thread.sleep(200);
		game.key(-5);
		game.waitState(12);
		chess = game.chess();
	}

	@After
	public void quit() throws Exception {
		game.stop();
	}

	private int field(String name) {
		return (Integer) MidletHarness.get(chess, name);
	}

	private Object board() {
		return MidletHarness.get(chess, "engine");
	}

	/** Chooses list row n (0-based, from the top) and passes the goal text (100) into play (16). */
	private void play(int n) throws Exception {
		choose(n);
		game.waitState(100);
		game.key(-5);
		game.waitState(16);
	}

	private void choose(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			game.key(-2);
			Thread.sleep(150);
		}
		game.key(-5);
	}

	private void key(int k, String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		game.key(k);
		game.waitFor(what, 3000, done);
	}

	/** Moves the red piece on (col, row) to (toCol, toRow) with the arrow keys and 5, as a player does. */
	private void move(int col, int row, int toCol, int toRow) throws Exception {
		if (!(Boolean) MidletHarness.get(chess, "pieceSelected")) { // select any own piece first
			int c = field("cursorCol"), r = field("cursorRow");
			// Up first; if the cursor did not move it is on the edge, so down instead.
			game.key(-1);
			Thread.sleep(150);
			if (c == field("cursorCol") && r == field("cursorRow")) {
				key(-2, "a piece below", () -> c != field("cursorCol") || r != field("cursorRow"));
			}
			key(-5, "a selection", () -> (Boolean) MidletHarness.get(chess, "pieceSelected"));
		}
		if (field("selectionCol") != col || field("selectionRow") != row) {
			walk(col, row);
			key(-5, "the piece selected", () -> field("selectionCol") == col && field("selectionRow") == row);
		}
		walk(toCol, toRow);
		int before = (Integer) MidletHarness.get(board(), "historyLength");
		// A move counts as made once the history grows.
		key(-5, "the move", () -> (Integer) MidletHarness.get(board(), "historyLength") > before);
	}

	private void walk(int col, int row) throws Exception {
		while (field("cursorCol") != col) {
			int c = field("cursorCol");
			// -4 and -2 raise the column and row, -3 and -1 lower them.
			key(c < col ? -4 : -3, "the cursor", () -> field("cursorCol") != c);
		}
		while (field("cursorRow") != row) {
			int r = field("cursorRow");
			key(r < row ? -2 : -1, "the cursor", () -> field("cursorRow") != r);
		}
	}

	private void awaitReply(int plies) throws Exception {
		// Done when the history reaches plies, play goes on (16) and red is to move.
		game.waitFor("the computer's reply", 10000, () -> (Integer) MidletHarness.get(board(), "historyLength") == plies
				&& game.state() == 16 && (Integer) MidletHarness.get(board(), "side") == 0);
	}

	private int[] pieces() {
		// Only the first 32 entries are pieces.
		return Arrays.copyOf((int[]) MidletHarness.get(board(), "piecePos"), 32);
	}

	private static int[] shipped(int n) throws Exception {
		// 32 bytes a position, one square a piece: position 7 starts at byte 224.
		byte[] d = Files.readAllBytes(Paths.get("src/main/resources/res/ddd"));
		int[] p = new int[32];
		for (int i = 0; i < 32; i++) {
			// Masking with 0xff keeps squares above 0x7f positive.
			p[i] = d[n * 32 + i] & 0xff;
		}
		return p;
	}

	@Test
	public void theFirstEndgameIsSolvedWithItsSolutionAndPlayedAgain() throws Exception {
		play(0);
		move(11, 6, 11, 4); // 车一进二
		awaitReply(2);
		// 0x37 holds piece 16, the black king, after it stepped back.
		assertEquals("将5退1", 16, ((int[]) MidletHarness.get(board(), "squares"))[0x37]);
		move(4, 7, 4, 3); // 车八进四, mate
		// 38 is the win, then 210 the question that follows it.
		game.waitState(38);
		game.waitState(210);
		game.key(-6); // 是: play again
		game.waitState(100);
		assertArrayEquals("the same endgame again", shipped(0), pieces());
		assertEquals(0, field("historyCount"));
	}

	@Test
	public void aCarelessMoveLosesAndTheSolutionOpensOnlyWhenBought() throws Exception {
		play(0);
		move(6, 12, 7, 11); // 仕六进五 opens the bottom rank to the black rook
		// 39 is the loss.
		game.waitState(39);
		game.waitState(210);
		game.key(-6); // 是: see the solution, not bought
		game.waitState(200);
		assertEquals(5, field("textWidth"));
		game.key(-7);
		game.waitState(210);

		((byte[]) game.get("GameCore", "levelStates"))[0] = 2; // as the paid unlock of the solution saves it
		game.key(-7); // 否: back to the list
		game.waitState(12);
		play(0);
		game.key(-6);
		game.waitState(20);
		Thread.sleep(400);
		game.key(-1);
		Thread.sleep(150);
		game.key(-5); // 棋谱
		game.waitState(208);
		// The third line of messageLines holds the solution.
		assertEquals("1.车一进二 将5退1;2.车八进四 绝杀;", ((String[]) MidletHarness.get(chess, "messageLines"))[2]);
		game.key(-7);
		game.waitState(20);
	}

	@Test
	public void lockedEndgamesAreRefusedUntilTheRankOpensThem() throws Exception {
		// Row 2 is locked at rank 0, so the refusal (200) shows.
		choose(2);
		game.waitState(200);
		assertEquals(3, field("textWidth"));
		game.key(-7);
		game.waitState(12);
		game.key(-7);
		game.waitState(1);
		game.set("GameCore", "level", 1); // two matches won: rank 1 opens rows 0-1 only
		game.key(-2);
		Thread.sleep(200);
		game.key(-5);
		game.waitState(12);
		assertEquals("a second visit keeps the saved states", "[1, 1, 0, 0, 0, 0, 0, 0]",
				Arrays.toString((byte[]) game.get("GameCore", "levelStates")));
		choose(2);
		game.waitState(200);
		game.key(-7);
		game.waitState(12);
		game.set("GameCore", "level", 2);
		game.key(-5); // the cursor is still on the third endgame
		game.waitState(100);
	}

	@Test
	public void choosingAnEndgameSetsUpItsPosition() throws Exception {
		game.set("GameCore", "level", 4); // rank 4 opens all eight
		choose(7);
		game.waitState(100);
		// The position loads exactly as stored.
		assertArrayEquals(shipped(7), pieces());
		assertEquals(0, MidletHarness.get(board(), "side"));
		assertEquals(0, game.get("AudioController", "recordCount"));
		int[] squares = (int[]) MidletHarness.get(board(), "squares");
		assertEquals("马", 5, squares[0x87]);
		assertEquals("on the last row the saved limit still loads", 7, game.get("GameCore", "puzzleIndex"));
	}
}
