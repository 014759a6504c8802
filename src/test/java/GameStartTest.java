/*
 * Follows a fresh MIDlet from its logos to the sound question (state 7), the main menu on entry 1,
 * and the loading screens 217 and 215 that build the engine and the opening book. It also paints a
 * logo frame with a set star level, and checks that the first game start shows the story pages
 * before the grid (state 211). Each test starts its own harness, so the game's statics and record
 * stores begin fresh, and quit stops the game only if one was started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Logos, the sound question, the main menu and the loading screen; the story. */
public class GameStartTest {
	private MidletHarness game;

	@After
	public void quit() throws Exception {
		if (game != null) {
			game.stop();
		}
	}

	@Test
	public void startsThroughTheLogosToTheMenuAndLoadsTheGame() throws Exception {
		game = MidletHarness.start();
		game.waitState(7);
		assertEquals("the logo phase has ended", 1, game.get("GameCore", "gameState"));
		game.key(-6);
		game.waitState(1);
		assertEquals(Boolean.TRUE, game.get("GameCore", "soundOn"));
		Object chess = game.chess();
		assertEquals(1, MidletHarness.get(chess, "messageIndex"));
		game.key(-2);
		// A -2 press moves the menu from entry 1 to 2, and a -1 press brings it back, before -5
		// starts the game.
		game.waitFor("the next menu entry", 3000, () -> (Integer) MidletHarness.get(chess, "messageIndex") == 2);
		game.key(-1);
		game.waitFor("back on 游戏开始", 3000, () -> (Integer) MidletHarness.get(chess, "messageIndex") == 1);
		game.key(-5);
		game.waitState(217);
		game.waitState(215);
		assertNotNull("the board was built", MidletHarness.get(chess, "engine"));
		assertNotNull("the opening book was loaded", MidletHarness.get(chess, "openingBook"));
	}

	@Test
	public void theLogoPhaseDrawsTheStarLevelBesideTheLogo() throws Exception {
		game = MidletHarness.toMenu(-7);
		assertEquals("the logo row was placed", 160, game.get("ActivationScreen", "logoY"));
		// A new ActivationScreen makes the logo phase begin again. starLevel and phase are then
		// set by hand, and paintFrame draws one frame into an off-screen 240x320 image. The test
		// has no assertion, so it passes when painting throws nothing.
		game.cls("ActivationScreen").getConstructor(int.class, int.class).newInstance(240, 320); // the logos again
		game.set("ActivationScreen", "starLevel", 3); // [STAR] 3 in /bin/active.bin
		game.set("ActivationScreen", "phase", 0);
		Class<?> image = game.cls("javax.microedition.lcdui.Image");
		Object shot = image.getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
		game.cls("ActivationScreen").getMethod("paintFrame", game.cls("javax.microedition.lcdui.Graphics"))
				.invoke(null, image.getMethod("getGraphics").invoke(shot));
	}

	@Test
	public void theFirstGameStartTellsTheStoryThenShowsTheGrid() throws Exception {
		game = MidletHarness.toMenu(-7);
		Object chess = game.chess();
		game.key(-5);
		game.waitState(215);
		game.key(-5);
		game.waitFor("section 2", 3000, () -> (Integer) MidletHarness.get(chess, "storySection") == 2);
		assertTrue("the page shows only its text", ((String) MidletHarness.get(chess, "storySectionText")).startsWith("欢迎"));
		// Key 53 is pressed on every poll of the condition, so the story pages are stepped through
		// until state 211 shows, with up to 15 s allowed.
		game.waitFor("the grid after the last section", 15000, () -> {
			game.keys(53);
			return game.state() == 211;
		});
		game.key(-5);
		game.waitState(218);
	}
}
