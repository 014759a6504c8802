/*
 * Drives the main menu into the exit dialog and checks that each of its answers either returns to
 * the menu or ends the MIDlet. Each test starts its own game through MidletHarness.toMenu, walks
 * the menu's messageIndex to the exit entry, and reads the game's fields and the emulator's state
 * by reflection. The second test also listens to emulator messages, so that it can see the request
 * the more-games page makes as the MIDlet ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The exit dialog and the more-games link end the MIDlet. */
public class ExitTest {
	private MidletHarness game;

	@After
	public void quit() throws Exception {
		// game stays null when toMenu throws before the assignment, and stop is skipped then.
		if (game != null) {
			game.stop();
		}
	}


	/**
	 * Each press must change messageIndex within 3 s, or waitFor fails. Waiting for that change
	 * keeps a press from being sent before the game has read the previous one. Key -5 is pressed
	 * once the index equals entry.
	 */
	private void menuEntry(int entry, int key) throws Exception {
		Object chess = game.chess();
		while ((Integer) MidletHarness.get(chess, "messageIndex") != entry) {
			int before = (Integer) MidletHarness.get(chess, "messageIndex");
			game.key(key);
			game.waitFor("the next entry", 3000, () -> (Integer) MidletHarness.get(chess, "messageIndex") != before);
		}
		game.key(-5);
	}

	private void exitDialog() throws Exception {
		menuEntry(8, -1);
		// The canvas's finished flag turning true is what marks the dialog as open.
		game.waitFor("the exit dialog", 3000, () -> (Boolean) MidletHarness.get(game.chess(), "finished"));
	}

	private void morePage() throws Exception {
		exitDialog();
		game.key(-7); // 是
		game.waitFor("the more-games page", 3000, () -> (Boolean) game.get("ActivationScreen", "showingMore"));
	}

	@Test
	public void theExitDialogReturnsToTheMenuOrEndsTheMidlet() throws Exception {
		game = MidletHarness.toMenu(-6);
		Object chess = game.chess();
		exitDialog();
		game.key(-6); // 否
		game.waitFor("the menu on its first entry", 3000, () -> (Integer) MidletHarness.get(chess, "messageIndex") == 1);
		game.waitState(1);
		assertFalse(game.ended());
		morePage();
		game.key(-7); // 退出
		game.waitFor("the MIDlet to end", 3000, game::ended);
		assertTrue((Boolean) game.get("GameCore", "exitRequested"));
	}

	@Test
	public void theMoreGamesPageMakesThePlatformRequestAndEndsTheMidlet() throws Exception {
		List<String> messages = new CopyOnWriteArrayList<>();
		// The listener is added before the game starts, so no message is missed. A
		// CopyOnWriteArrayList lets the list be added to from another thread while the test reads
		// it.
		Message.addListener((level, title, text, e) -> messages.add(text));
		game = MidletHarness.toMenu(-6);
		morePage();
		game.key(-6); // 确认
		game.waitFor("the MIDlet to end", 3000, game::ended);
		// The message can come after the MIDlet has ended, so the test waits for it separately and
		// checks the latest one.
		game.waitFor("the platform request", 3000, () -> !messages.isEmpty());
		assertEquals("MIDlet requests that the device handle the following URL: http://127.0.0.1:18080/more",
				messages.get(messages.size() - 1));
	}
}
