/*
 * Plays matches against the first opponent on the game's own board engine, reached by reflection.
 * The setup goes from the menu to the grid, and then to the board in state 16. Tests follow moves
 * through the engine's squares, piecePos, historyLength and side fields. position() rewrites
 * piecePos and calls resetPosition, so an ending is staged only a move or two away. The tests then
 * check the counters GameCore saves and reloads, the opening book's answer, the in-game menu
 * (state 20), and the pause (state 6), which is reached by calling hideNotify.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A match against the first opponent, its end, the in-game menu and the pause. */
public class MatchTest {
	private MidletHarness game;
	private Object chess;

	@Before
	public void startMatch() throws Exception {
		game = MidletHarness.toMenu(-7);
		game.toGrid();
		chess = game.chess();
		game.key(-5);
		game.waitState(218);
		game.key(-5);
		game.waitState(16);
	}

	@After
	public void quit() throws Exception {
		game.stop();
	}

	private Object board() {
		return MidletHarness.get(chess, "engine");
	}

	private int[] squares() {
		return (int[]) MidletHarness.get(board(), "squares");
	}

	/** Leaves only the given (piece, square) pairs on the board, red to move, cursor on (col, row). */
	private void position(int[] pairs, int col, int row) {
		Object board = board();
		int[] pos = (int[]) MidletHarness.get(board, "piecePos");
		// Only the first 32 slots are cleared, so any piece not named in pairs is gone from the
		// board.
		java.util.Arrays.fill(pos, 0, 32, 0);
		// pairs is read two at a time as piece index then square, so it needs an even length and
		// piece indexes below 32. For example {0, 0xC7, 16, 0x36} puts piece 0 on 0xC7 and piece
		// 16 on 0x36.
		for (int i = 0; i < pairs.length; i += 2) {
			pos[pairs[i]] = pairs[i + 1];
		}
		// The cursor is set after the reset, so the next key press starts from the staged piece.
		MidletHarness.call(board, "resetPosition");
		MidletHarness.set(chess, "cursorCol", col);
		MidletHarness.set(chess, "cursorRow", row);
	}

	@Test
	public void theComputerAnswersAndAWinIsCountedAndSaved() throws Exception {
		assertEquals(1, game.get("GameCore", "gamesPlayed"));
		assertEquals(4, game.get("GameCore", "gamesLeft"));
		assertEquals("the cursor starts on the right-hand cannon", 10, squares()[0xAA]);
		game.keys(-5, -3, -3, -3, -5); // 炮二平五
		game.waitState(10);
		// The animation's start x and target are read first, so that the wait can tell the icon
		// has moved toward the same target.
		int x = (Integer) MidletHarness.get(chess, "animX"), target = (Integer) MidletHarness.get(chess, "animToX");
		game.waitFor("the icon to fly", 2000, () -> (Integer) MidletHarness.get(chess, "animToX") == target
				&& (Integer) MidletHarness.get(chess, "animX") != x);
		// historyLength 2 means the player's ply and the computer's ply are both recorded. side 0
		// with state 16 means it is the player's turn again.
		game.waitFor("the computer's reply", 8000, () -> (Integer) MidletHarness.get(board(), "historyLength") == 2
				&& game.state() == 16 && (Integer) MidletHarness.get(board(), "side") == 0);
		assertEquals(10, squares()[0xA7]);
		int moved = (Integer) MidletHarness.get(board(), "movePiece");
		assertEquals("the computer's piece stands on its target", moved,
				squares()[(Integer) MidletHarness.get(board(), "moveTo")]);
		// The piece code's bit 4 gives its side. The red cannon is code 10, and 10 >> 4 = 0. The
		// black king is code 16, and 16 >> 4 = 1.
		assertEquals("the computer plays black", 1, moved >> 4);

		game.set("GameCore", "gamesWon", 1); // one match won before: the next win reaches rank 1
		// Piece 7 stands where the cursor is placed at (3, 3). The three -4 presses that follow
		// raise the cursor column from 3 to 6 before -5 makes the capture.
		position(new int[] {0, 0xC7, 7, 0x33, 16, 0x36}, 3, 3);
		game.keys(-5, -4, -4, -4, -5); // the rook takes the king
		game.waitState(38);
		game.waitState(218);
		assertEquals(2, game.get("GameCore", "gamesWon"));
		assertEquals(1, game.get("GameCore", "level"));
		// Starting from gamesWon 1, this win gives gamesWon 2, level 1 and balance 10.
		assertEquals(10, game.get("GameCore", "balance"));
		game.keys(-5);
		game.waitState(211);

		// All five counters and save are cleared before prepare runs, so the values asserted next
		// can only come from the record store.
		for (String counter : new String[] {"gamesPlayed", "gamesLeft", "gamesWon", "level", "balance"}) {
			game.set("GameCore", counter, 0);
		}
		game.set("GameCore", "save", null);
		game.cls("GameCore").getMethod("prepare").invoke(null);
		assertEquals("saved counters come back", 1, game.get("GameCore", "gamesPlayed"));
		assertEquals(4, game.get("GameCore", "gamesLeft"));
		assertEquals(2, game.get("GameCore", "gamesWon"));
		assertEquals(1, game.get("GameCore", "level"));
		assertEquals(10, game.get("GameCore", "balance"));
	}

	@Test
	public void theBookAnswersAnOpeningWithALegalMoveAndLeavesOthersToTheSearch() throws Exception {
		Object book = MidletHarness.get(chess, "openingBook");
		int[] records = (int[]) MidletHarness.get(book, "records");
		// AudioController.recordCount limits the book to one line. Its two records hold the
		// squares minus 34, for example 0xAA - 34 = 136.
		game.set("AudioController", "recordCount", 1);
		records[0] = 0xAA - 34; // 炮二平五
		records[1] = 0xA7 - 34;
		assertEquals(Boolean.TRUE, MidletHarness.call(book, "search"));
		int from = (Integer) MidletHarness.get(book, "bestFrom"), to = (Integer) MidletHarness.get(book, "bestTo");
		Object board = board();
		MidletHarness.set(board, "side", 1);
		int[] list = new int[128];
		// Moves for black (side 1) are generated from the current position. A book move counts as
		// legal if some generated entry's low 16 bits equal from << 8 | to.
		board.getClass().getMethod("generateMoves", int[].class, int.class).invoke(board, list, 0);
		boolean legal = false;
		for (int move : list) {
			legal |= move != 0 && (move & 0xffff) == (from << 8 | to);
		}
		assertEquals("a black move of the position", true, legal);
		// With the second record changed, the single line no longer matches the position, and
		// search returns false.
		records[1] = 0x9A - 34; // 炮二进一: no book line
		assertEquals(Boolean.FALSE, MidletHarness.call(book, "search"));
	}

	@Test
	public void theComputerTakingTheKingLosesTheMatch() throws Exception {
		// Piece 11 is on 0x93 under the cursor at (3, 9). The -1 press lowers the row to 8 before
		// -5 makes the move, and piece 23 then captures the red king. State 39 follows, where the
		// winning case gave 38, and gamesWon stays 0.
		position(new int[] {0, 0xC7, 11, 0x93, 16, 0x36, 23, 0x57}, 3, 9);
		game.keys(-5, -1, -5); // a pawn steps forward and leaves the king to the rook
		game.waitState(39);
		game.waitState(218);
		assertEquals(0, game.get("GameCore", "gamesWon"));
		game.keys(-5);
		game.waitState(211);
	}

	@Test
	public void theInGameMenuResignsAndLeaves() throws Exception {
		game.keys(-6);
		game.waitState(20);
		Thread.sleep(400);
		game.keys(-2, -5); // 退出
		game.waitState(23);
		game.keys(-7);
		game.waitState(20);
		Thread.sleep(400);
		game.keys(-1, -5); // 认输
		game.waitState(211);
	}

	@Test
	public void hidingPausesAndResumesWhereThePlayerWas() throws Exception {
		game.keys(-5); // the cannon is selected
		// hideNotify is called on the canvas by reflection to act as the phone hiding the MIDlet.
		// Each call leads to pause state 6, and -6 resumes the screen that was open: 16, then 23,
		// then 11. From the pause opened over the in-game menu, -7 leads to the main menu (state
		// 1) instead.
		java.lang.reflect.Method hide = game.cls("GameCore").getDeclaredMethod("hideNotify");
		hide.setAccessible(true);
		hide.invoke(game.canvas());
		game.waitState(6);
		game.keys(-6);
		game.waitState(16);
		assertEquals("the selection is kept", Boolean.TRUE, MidletHarness.get(chess, "pieceSelected"));
		game.keys(-6);
		game.waitState(20);
		Thread.sleep(400);
		game.keys(-2, -5); // 退出: the confirm dialog
		game.waitState(23);
		hide.invoke(game.canvas());
		game.waitState(6);
		game.keys(-6);
		game.waitState(23);
		game.keys(-7);
		game.waitState(20); // its 返回 leads back to the in-game menu, not to the pause
		Thread.sleep(400);
		game.keys(-5); // 声音
		game.waitState(11);
		hide.invoke(game.canvas());
		game.waitState(6);
		game.keys(-6);
		game.waitState(11);
		game.keys(-6, -6); // the dialog reads keys from its third frame on
		game.waitState(20);
		hide.invoke(game.canvas());
		game.waitState(6);
		game.keys(-7);
		game.waitState(1);
	}
}
