/*
 * Checks screens opened from the main menu: the sound setting (state 11), which stops or restarts
 * the menu music held in GameCore.current; help (4) and about (110) with their texts; and the
 * player info (209), which key 42 opens during a match. Each test starts its own harness, and quit
 * stops it only if one was started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Sound, help, about and the player information. */
public class MenuScreensTest {
	private MidletHarness game;

	@After
	public void quit() throws Exception {
		if (game != null) {
			game.stop();
		}
	}



	/** From the menu through the loading screen, the picture grid and the intro talk to the board. */
	private void toMatch() throws Exception {
		game = MidletHarness.toMenu(-6);
		game.toGrid();
		// -5 is pressed on every poll until state 16 shows, which steps past the intro talk in at
		// most 15 s.
		game.waitFor("the board", 15000, () -> {
			game.keys(-5);
			return game.state() == 16;
		});
	}

	@Test
	public void soundSettingStopsAndStartsTheMenuMusic() throws Exception {
		game = MidletHarness.toMenu(-6);
		Object music = MidletHarness.get(game.chess(), "menuMusic");
		assertSame(music, game.get("GameCore", "current"));
		game.keys(-1, -1, -1, -1, -5);
		game.waitState(11);
		// In the sound dialog, -4 then -6 gives soundOn false, volume 0 and no current music.
		// Later, -3 then -6 gives volume 90 and the same music object as before.
		game.keys(-4, -6);
		game.waitState(1);
		assertEquals(Boolean.FALSE, game.get("GameCore", "soundOn"));
		assertEquals("the next dialog is seeded from volume", 0, game.get("GameCore", "volume"));
		assertNull(game.get("GameCore", "current"));
		game.keys(-1, -1, -1, -1, -5);
		game.waitState(11);
		game.keys(-3, -6);
		game.waitState(1);
		assertEquals(Boolean.TRUE, game.get("GameCore", "soundOn"));
		assertEquals(90, game.get("GameCore", "volume"));
		assertSame(music, game.get("GameCore", "current"));
	}

	@Test
	public void helpAndAboutOpenAndGoBack() throws Exception {
		game = MidletHarness.toMenu(-6);
		game.keys(-1, -1, -1, -5);
		game.waitState(4);
		assertTrue(((String) MidletHarness.get(game.chess(), "controlsText")).startsWith("<游戏中操作>&"));
		game.keys(-7);
		game.waitState(1);
		game.keys(-1, -1, -5);
		game.waitState(110);
		assertTrue(((String) MidletHarness.get(game.chess(), "aboutText")).contains("版本号：1.0.0&"));
		game.keys(-7);
		game.waitState(1);
	}

	@Test
	public void starShowsPlayerInfoWithTheSavedCounters() throws Exception {
		toMatch();
		assertEquals(1, game.get("GameCore", "gamesPlayed"));
		assertEquals(4, game.get("GameCore", "gamesLeft"));
		// The counters read just above come from the match that toMatch has started.
		game.keys(42);
		game.waitState(209);
		game.keys(-7);
		game.waitState(1);
	}

}
