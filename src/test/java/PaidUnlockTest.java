/*
 * Covers locked content that has to be bought: an endgame and its solution, an opponent, a record,
 * and the take-back. A BillingServer on port 18080 is created once for the class and stopped after
 * it. buy() confirms popup 200, reaches the recharge page 204, sets the server to paid and
 * confirms the charge. Tests then check the saved state arrays or the engine. For saved unlocks,
 * they clear the memory copy and call GameCore.prepare to show that the value comes back from the
 * record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Locked items (an endgame and its solution, an opponent, a record, the take-back) lead through popup 200 to the recharge screens and, paid, to their action. */
public class PaidUnlockTest {
	private static BillingServer billing;
	private MidletHarness game;
	private Object chess;

	@BeforeClass
	public static void startBilling() throws Exception {
		billing = new BillingServer(18080);
	}

	@AfterClass
	public static void stopBilling() {
		billing.stop();
	}

	@After
	public void quit() throws Exception {
		// The server is reset to unpaid before stopping, so the next test starts unpaid whatever
		// this one did.
		billing.setPaid(false);
		game.stop();
	}

	/** Starts at the main menu and presses the keys there: 经典残局 (-2 -5) or 大师棋谱 (-2 -2 -5). */
	private void open(int... keys) throws Exception {
		game = MidletHarness.toMenu(-7);
		chess = game.chess();
		for (int k : keys) {
			game.key(k);
			Thread.sleep(150);
		}
	}

	/** Popup 200, its confirm, and a charge on the recharge page that the stand-in pays. */
	private void buy() throws Exception {
		game.waitState(200);
		game.key(-6);
		game.waitState(204);
		// setPaid comes before the second -6, so the charge sent by that press is answered as
		// paid.
		billing.setPaid(true);
		game.key(-6);
	}

	private Object board() {
		return MidletHarness.get(chess, "engine");
	}

	private int intOf(Object obj, String field) {
		return (Integer) MidletHarness.get(obj, field);
	}

	@Test
	public void aLockedEndgameAndThenItsSolutionAreBought() throws Exception {
		open(-2, -5);
		game.waitState(12);
		game.key(-2);
		Thread.sleep(150);
		game.key(-2); // the third endgame, locked at rank 0
		Thread.sleep(150);
		game.key(-5);
		buy();
		game.waitState(100);
		byte[] states = (byte[]) game.get("GameCore", "levelStates");
		// A bought endgame gives levelStates[2] 1. Buying its solution later raises it to 2.
		assertEquals(1, states[2]);
		game.key(-5);
		game.waitState(16);
		game.key(-6);
		game.waitState(20);
		Thread.sleep(400);
		game.key(-1);
		Thread.sleep(150);
		game.key(-5); // 棋谱: the solution, not bought yet
		buy();
		game.waitState(208);
		assertEquals(2, states[2]);
		assertEquals(Boolean.FALSE, MidletHarness.get(chess, "loading"));
	}

	@Test
	public void aLockedOpponentIsRefusedUnpaidAndUnlockedAndSavedWhenPaid() throws Exception {
		open();
		game.toGrid();
		game.key(-4); // opponent 2, locked
		Thread.sleep(150);
		game.key(-5);
		game.waitState(218);
		game.key(-5);
		game.waitState(200);
		// Here the server is still unpaid, so the charge leads to state 206 instead of the match,
		// and -7 goes back to the grid (211).
		game.key(-6);
		game.waitState(204);
		game.key(-6);
		game.waitState(206);
		assertEquals("the refused charge leaves the balance", 0, game.get("GameCore", "balance"));
		game.key(-7);
		game.waitState(211);

		game.key(-5);
		game.waitState(218);
		game.key(-5);
		buy();
		game.waitState(16);
		assertEquals("the match is against opponent 2", 2, MidletHarness.get(chess, "opponent"));
		assertEquals(100, game.get("GameCore", "balance"));
		assertEquals("the chain has ended", Boolean.FALSE, MidletHarness.get(chess, "loading"));
		byte[] flags = (byte[]) game.get("GameCore", "unlockFlags");
		// The flag is cleared in memory and save is set to null, so prepare has to read the unlock
		// again from storage.
		flags[1] = 0;
		game.set("GameCore", "save", null);
		game.cls("GameCore").getMethod("prepare").invoke(null);
		assertEquals("the unlock was saved", 1, flags[1]);
	}

	@Test
	public void aLockedRecordOpensWhenPaid() throws Exception {
		open(-2, -2, -5);
		game.waitState(88);
		game.key(-5); // book 1
		game.waitFor("its records", 3000, () -> intOf(chess, "qipuListMode") == 1);
		game.key(-2);
		Thread.sleep(150);
		game.key(-5); // record 2, locked at rank 0
		buy();
		game.waitState(90);
		assertEquals(1, ((byte[]) game.get("GameCore", "recordStates"))[1]);
		game.set("GameCore", "save", null);
		game.cls("GameCore").getMethod("prepare").invoke(null); // reads the store into new arrays
		assertEquals("the unlock was saved", 1, ((byte[]) game.get("GameCore", "recordStates"))[1]);
	}

	@Test
	public void aPaidTakeBackRestoresTheCaptureTheScoresAndTheCounters() throws Exception {
		open();
		game.toGrid();
		game.key(-5);
		game.waitState(218);
		game.key(-5);
		game.waitState(16);
		// Key 57 asks for the take-back. With no move made yet, state 23 is still shown after 300
		// ms, and -7 goes back to the board.
		game.key(57);
		game.waitState(23);
		Thread.sleep(300);
		assertEquals("无法悔棋 stays: nothing to take back", 23, game.state());
		game.key(-7);
		game.waitState(16);

		Object board = board();
		int[] pos = (int[]) MidletHarness.get(board, "piecePos");
		Arrays.fill(pos, 0, 32, 0);
		pos[0] = 0xC7; // red king
		pos[7] = 0x93; // red rook
		pos[16] = 0x36; // black king
		pos[27] = 0x63; // black pawn
		MidletHarness.call(board, "resetPosition");
		// The cursor starts on the red rook at (3, 9). Three -1 presses lower the row to 6, and -5
		// takes the pawn on 0x63.
		MidletHarness.set(chess, "cursorCol", 3);
		MidletHarness.set(chess, "cursorRow", 9);
		int[] before = Arrays.copyOf(pos, 32);
		int first = intOf(board, "redScore"), second = intOf(board, "blackScore");
		for (int k : new int[] {-5, -1, -1, -1, -5}) { // the rook takes the pawn
			game.key(k);
			Thread.sleep(150);
		}
		game.waitFor("the computer's reply", 8000, () -> intOf(board, "historyLength") == 2 && game.state() == 16
				&& intOf(board, "side") == 0);
		// Two plies leave recordCount at 2, and the paid take-back must bring it back to 0.
		assertEquals(2, game.get("AudioController", "recordCount"));

		game.key(57);
		buy();
		// The paid take-back undoes both plies. It brings back the pawn (code 27 on 0x63), all 32
		// piece positions, both scores, and red to move.
		game.waitFor("the take-back", 5000, () -> game.state() == 16 && intOf(board, "historyLength") == 0);
		assertArrayEquals(before, Arrays.copyOf(pos, 32));
		assertEquals(27, ((int[]) MidletHarness.get(board, "squares"))[0x63]);
		assertEquals(first, intOf(board, "redScore"));
		assertEquals(second, intOf(board, "blackScore"));
		assertEquals(0, game.get("AudioController", "recordCount"));
		assertEquals(0, intOf(board, "side"));
	}
}
