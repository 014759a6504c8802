import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * The computer's opening book (the name is historical: it has nothing to do with audio).
 * /res/book.bin holds 2258 lines of 32 bytes: 16 half-moves from the start position, each as
 * (from - 34, to - 34); red moves first; unused bytes are 0. The file is stored turned by 180
 * degrees (byte v means board byte 186 - v) and starts with a byte in 1..58, so ChessCanvas.resetGame
 * turns it to this board exactly once; its first byte then reads negative and stops further turns.
 */
public class AudioController {

	/** Half-moves stored in records (at most 16). */
	public static int recordCount;
	public byte[] data = new byte[2258 << 5];
	/** Moves of the current game: records[2k] = from - 34, records[2k + 1] = to - 34. */
	public int[] records = new int[32];
	public int bestFrom;
	public int bestTo;

	private Random random = new Random();

	public AudioController() {
		try {
			InputStream in = "".getClass().getResourceAsStream("/res/book.bin");
			if (in != null) {
				DataInputStream din = new DataInputStream(in);
				din.readFully(data);
				din.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks at random one book line that starts with the moves played so far and has a next move;
	 * sets bestFrom/bestTo (board squares). False when none matches or after 16 half-moves.
	 */
	public boolean search() {
		if (recordCount >= 16) {
			return false;
		}
		int n = recordCount << 1, found = 0;
		// Before resetGame has turned the book (first byte still positive) read it turned here.
		int turn = data[0] > 0 ? 186 : 0;
		// Each line is 32 bytes, so data.length >> 5 is 2258 lines. A line matches when its first
		// n bytes repeat the moves in records.
		for (int line = 0; line < data.length >> 5; line++) {
			int base = line << 5, i = 0;
			while (i < n && square(data[base + i], turn) == records[i] + 34) {
				i++;
			}
			if (i == n) {
				int from = square(data[base + n], turn), to = square(data[base + n + 1], turn);
				// Reservoir pick: the k-th matching line replaces the choice with chance 1/k, so
				// every match is equally likely. The check from != to drops unused slots.
				if (from > 0 && to > 0 && from != to && random.nextInt(++found) == 0) {
					bestFrom = from;
					bestTo = to;
				}
			}
		}
		return found > 0;
	}

	/** The board square of a book byte, or 0 when the byte is not a square (an unused slot). */
	private static int square(byte b, int turn) {
		int v = b & 0xff;
		// Example with turn 186: byte 100 reads as 186 - 100 + 34 = 120. An unused 0 gives 34 or
		// 220, and both are off the board.
		int sq = (turn == 0 ? v : turn - v) + 34;
		return sq > 0 && sq < 256 && Board.inBoard[sq] == 1 ? sq : 0;
	}
}
