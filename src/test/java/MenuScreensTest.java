import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** J8 sound, J9 help, J10 about, J16 player info. */
public class MenuScreensTest {
	private MidletHarness game;

	@After
	public void quit() throws Exception {
		if (game != null) {
			game.stop();
		}
	}

	/** Keys a few frames apart, as a player presses them. */
	private void keys(int... codes) throws Exception {
		for (int k : codes) {
			game.key(k);
			Thread.sleep(250);
		}
	}

	private void toMenu() throws Exception {
		game = MidletHarness.start();
		game.waitState(7);
		game.key(-6);
		game.waitState(1);
	}

	/** From the menu through the loading screen, the picture grid and the intro talk to the board. */
	private void toMatch() throws Exception {
		toMenu();
		game.key(-5);
		game.waitState(211);
		game.waitFor("the board", 15000, () -> {
			keys(-5);
			return game.state() == 16;
		});
	}

	@Test
	public void soundSettingStopsAndStartsTheMenuMusic() throws Exception {
		toMenu();
		Object music = MidletHarness.get(game.chess(), "boardSprite");
		assertSame(music, game.get("GameCore", "current"));
		keys(-1, -1, -1, -1, -5);
		game.waitState(11);
		keys(-4, -6);
		game.waitState(1);
		assertEquals(Boolean.FALSE, game.get("GameCore", "soundOn"));
		assertEquals("the next dialog is seeded from volume", 0, game.get("GameCore", "volume"));
		assertNull(game.get("GameCore", "current"));
		keys(-1, -1, -1, -1, -5);
		game.waitState(11);
		keys(-3, -6);
		game.waitState(1);
		assertEquals(Boolean.TRUE, game.get("GameCore", "soundOn"));
		assertEquals(90, game.get("GameCore", "volume"));
		assertSame(music, game.get("GameCore", "current"));
	}

	@Test
	public void helpAndAboutOpenAndGoBack() throws Exception {
		toMenu();
		keys(-1, -1, -1, -5);
		game.waitState(4);
		assertTrue(((String) MidletHarness.get(game.chess(), "inputText")).startsWith("<游戏中操作>&"));
		keys(-7);
		game.waitState(1);
		keys(-1, -1, -5);
		game.waitState(110);
		assertTrue(((String) MidletHarness.get(game.chess(), "titleText")).contains("版本号：1.0.0&"));
		keys(-7);
		game.waitState(1);
	}

	@Test
	public void starShowsPlayerInfoWithTheSavedCounters() throws Exception {
		toMatch();
		assertEquals(1, game.get("GameCore", "gamesPlayed"));
		assertEquals(4, game.get("GameCore", "gamesLeft"));
		keys(42);
		game.waitState(209);
		keys(-7);
		game.waitState(1);
	}

}
