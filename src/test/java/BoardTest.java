/*
 * Tests Board without a canvas. Each test builds sparse positions by zeroing piecePos and
 * rebuilding with resetPosition. It then checks the move targets of each piece kind, the false
 * return of generateMoves when a king can be taken, and that searchBestMove restores the position
 * while choosing the expected move. It also checks how history entries are pushed, loaded, popped
 * and cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BoardTest {

	/** A board holding only the given (piece, square) pairs, side 0 to move. */
	private static Board board(int[] pairs) {
		Board b = new Board(null);
		// Square 0 marks a piece as absent, and resetPosition skips those pieces when it rebuilds
		// squares, the bits and the scores.
		Arrays.fill(b.piecePos, 0);
		for (int i = 0; i < pairs.length; i += 2) {
			b.piecePos[pairs[i]] = pairs[i + 1];
		}
		b.resetPosition();
		b.side = 0;
		return b;
	}

	/** Sorted hex targets of the generated moves starting on from (moves hold from << 8 | to in their low bits). */
	private static String targets(Board b, int from) {
		int[] list = new int[128];
		b.generateMoves(list, 0);
		int[] to = new int[128];
		int n = 0;
		// The list is fresh and filled with zeros, and no move word is 0 because every from square
		// is at least 0x33, so the first 0 ends the scan.
		for (int i = 0; i < list.length && list[i] != 0; i++) {
			// Capture words carry an ordering key from bit 16 up, so from is masked to its byte.
			if (((list[i] >> 8) & 0xff) == from) {
				to[n++] = list[i] & 0xff;
			}
		}
		Arrays.sort(to, 0, n);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(i == 0 ? "" : " ").append(Integer.toHexString(to[i]));
		}
		return s.toString();
	}

	@Test
	public void movesFollowTheRulesOfEachPiece() {
		// Kings stay off the tested files and never face each other.
		Board b = board(new int[] {0, 0xb7, 16, 0x36, 1, 0xc6});
		assertEquals("king inside the palace", "a7 b6 b8 c7", targets(b, 0xb7));
		// From c6, b5 is outside the palace, d5 and d7 are off the board, and b7 holds the red
		// king, which add skips as a piece of the same side.
		assertEquals("advisor only diagonally in the palace", "", targets(b, 0xc6));
		b = board(new int[] {0, 0xc7, 16, 0x36, 1, 0xc8});
		assertEquals("advisor", "b7", targets(b, 0xc8));

		b = board(new int[] {0, 0xc7, 16, 0x36, 3, 0xc5, 4, 0x87});
		assertEquals("elephant", "a3 a7", targets(b, 0xc5));
		// From 0x87, the targets 0x65 and 0x69 differ in bit 0x80 (they lie across the river), so
		// only a5 and a9 remain.
		assertEquals("elephant never crosses the river", "a5 a9", targets(b, 0x87));
		b = board(new int[] {0, 0xc7, 16, 0x36, 3, 0xc5, 11, 0xb6});
		assertEquals("blocked eye", "a3", targets(b, 0xc5));

		b = board(new int[] {0, 0xc7, 16, 0x36, 5, 0x87});
		assertEquals("horse", "66 68 75 79 95 99 a6 a8", targets(b, 0x87));
		b = board(new int[] {0, 0xc7, 16, 0x36, 5, 0x87, 11, 0x77, 27, 0x86});
		// The pawn on 0x77 blocks the upward leg (66, 68), and the black pawn on 0x86 blocks the
		// left leg (75, 95).
		assertEquals("blocked legs", "79 99 a6 a8", targets(b, 0x87));

		b = board(new int[] {0, 0xc7, 16, 0x36, 7, 0x83, 11, 0x85, 23, 0x53});
		assertEquals("rook stops at its own piece and takes the enemy", "53 63 73 84 93 a3 b3 c3", targets(b, 0x83));

		b = board(new int[] {0, 0xc7, 16, 0x36, 9, 0x83, 11, 0x85, 23, 0x87, 27, 0x63, 28, 0x43});
		// Going up, 0x63 is the screen and 0x43 is taken. Going right, the own pawn on 0x85
		// screens the capture on 0x87, so neither screen is a target.
		assertEquals("cannon jumps one screen to capture", "43 73 84 87 93 a3 b3 c3", targets(b, 0x83));

		b = board(new int[] {0, 0xc7, 16, 0x36, 11, 0x95, 12, 0x79, 13, 0x33, 27, 0x65, 28, 0x8b});
		// Row 9 has bit 0x80 set, so this red pawn has not crossed and only moves forward. On
		// 0x33, both the forward square and 0x32 are off the board.
		assertEquals("pawn before the river", "85", targets(b, 0x95));
		assertEquals("pawn after the river", "69 78 7a", targets(b, 0x79));
		assertEquals("pawn on the last row", "34", targets(b, 0x33));
		b.side = 1;
		assertEquals("black pawn moves down", "75", targets(b, 0x65));
		// For black, bit 0x80 clear on row 8 means crossed; 0x8c is column 12, which is off the
		// board.
		assertEquals("black pawn across the river", "8a 9b", targets(b, 0x8b));
	}

	@Test
	public void generateMovesReportsCheckAndFacingKings() {
		Board b = board(new int[] {0, 0xc7, 16, 0x36, 7, 0x86});
		assertFalse("red rook attacks the black king", b.generateMoves(b.moveList, 0));
		b.side = 1;
		assertTrue(b.generateMoves(b.moveList, 0));

		b = board(new int[] {0, 0xc7, 16, 0x37});
		// The king case of gen adds the facing-king capture, so both sides report false.
		assertFalse("facing kings", b.generateMoves(b.moveList, 0));
		b.side = 1;
		assertFalse(b.generateMoves(b.moveList, 0));

		b = board(new int[] {0, 0xc7, 16, 0x37, 11, 0x97});
		assertTrue("a piece between the kings", b.generateMoves(b.moveList, 0));

		b = board(new int[] {0, 0xc7, 16, 0x36, 5, 0x55});
		// The horse on 0x55 reaches 0x36 through its leg on 0x45; the next position fills that
		// leg.
		assertFalse("horse check", b.generateMoves(b.moveList, 0));
		b = board(new int[] {0, 0xc7, 16, 0x36, 5, 0x55, 27, 0x45});
		assertTrue("horse with a blocked leg", b.generateMoves(b.moveList, 0));
	}

	@Test
	public void searchAnswersWithALegalMoveAndLeavesThePosition() {
		Board b = new Board(null);
		// 炮二平五, recorded like ChessCanvas does it, then black is to move.
		b.pushMove(10, 0xaa, 32, 0xa7);
		b.squares[0xa7] = 10;
		b.squares[0xaa] = 32;
		b.piecePos[10] = 0xa7;
		b.side = 1;
		Board.level = 3;
		// These snapshots prove that make and unmake restored every square, every piece position
		// and both scores.
		int[] squares = b.squares.clone();
		int[] pos = b.piecePos.clone();
		int first = b.redScore, second = b.blackScore;
		b.searchBestMove();
		assertTrue(Arrays.equals(squares, b.squares));
		assertTrue(Arrays.equals(pos, b.piecePos));
		assertEquals(first, b.redScore);
		assertEquals(second, b.blackScore);
		assertEquals(1, b.historyLength);
		assertEquals(1, b.side);
		assertTrue(b.aiResult[0] != 0);
		assertEquals(1, Board.pieceSide[b.movePiece]);
		int from = b.piecePos[b.movePiece];
		assertTrue(targets(b, from).indexOf(Integer.toHexString(b.moveTo)) >= 0);
		// On an empty target this zeroes piecePos[32], which is already 0.
		b.piecePos[b.squares[b.moveTo]] = 0;
		b.squares[from] = 32;
		b.squares[b.moveTo] = b.movePiece;
		b.piecePos[b.movePiece] = b.moveTo;
		b.side = 0;
		assertTrue("black's king is safe after the move", b.generateMoves(b.moveList, 0));

		// A free rook is taken.
		b = board(new int[] {0, 0xc7, 16, 0x36, 7, 0x83, 23, 0x33, 17, 0x47});
		b.side = 1;
		b.searchBestMove();
		assertEquals(23, b.movePiece);
		assertEquals(0x83, b.moveTo);

		// In check, the only escape is played.
		b = board(new int[] {0, 0xc8, 16, 0x47, 7, 0x43, 8, 0x53});
		b.side = 1;
		b.searchBestMove();
		// The rooks hold rows 4 and 5, so 0x46, 0x48 and 0x57 are attacked, and the red king on
		// column 8 does not face 0x37.
		assertEquals(16, b.movePiece);
		assertEquals(0x37, b.moveTo);

		// Mated: two rooks hold rows 3 and 4, so black has no legal move.
		b = board(new int[] {0, 0xc7, 16, 0x36, 7, 0x33, 8, 0x43});
		b.side = 1;
		b.searchBestMove();
		// With no legal move, searchBestMove returns before searching and leaves aiResult[0] at 0.
		assertEquals(0, b.aiResult[0]);
	}

	@Test
	public void historyPushesPopsAndLoads() {
		Board b = new Board(null);
		int[] squares = b.squares.clone();
		b.pushMove(10, 0xaa, 32, 0xa7);
		b.pushMove(25, 0x54, 32, 0x57);
		b.pushMove(10, 0xa7, 29, 0x67);
		assertTrue("pushMove only records", Arrays.equals(squares, b.squares));
		assertEquals(3, b.historyLength);

		assertFalse(b.loadHistory(3));
		assertFalse(b.loadHistory(-1));
		assertTrue(b.loadHistory(0));
		assertEquals(10, b.historyPiece);
		assertEquals(0xaa, b.historyFrom);
		assertEquals(0xa7, b.historyTo);

		b.loadTakeBack();
		assertEquals(10, b.takeBackPiece);
		assertEquals("take-back runs from the target", 0x67, b.takeBackFrom);
		assertEquals(0xa7, b.takeBackTo);

		// popMove shrinks historyLength first, then loads the entry that was newest.
		assertTrue(b.popMove());
		assertEquals(10, b.historyPiece);
		assertEquals(29, b.capturedPiece);
		assertEquals(0xa7, b.historyFrom);
		assertEquals(0x67, b.historyTo);
		assertEquals(2, b.historyLength);
		assertTrue(b.popMove());
		assertEquals(25, b.historyPiece);
		assertEquals(32, b.capturedPiece);
		assertTrue(b.popMove());
		assertFalse(b.popMove());

		b.pushMove(10, 0xaa, 32, 0xa7);
		// resetPosition also empties the history.
		b.resetPosition();
		assertEquals(0, b.historyLength);
	}
}
