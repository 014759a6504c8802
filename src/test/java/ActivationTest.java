/*
 * Starts the game through MidletHarness against a BillingServer that opens once for the whole
 * class on port 18080. Each test steers the game with key codes and reads or sets fields by class
 * and field name. The tests check when the purchase panel shows, what the activation screen
 * reports, and whether a paid activation is kept across a restart. After each test, quit clears
 * the paid flag and stops the game. Only the record stores persist between tests, and
 * startOnNewStores deletes them first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Config;

/** The trial gate opens the purchase panel; the activation asks the billing stand-in. */
public class ActivationTest {
	private static BillingServer billing;
	private MidletHarness game;

	@BeforeClass
	public static void startBilling() throws Exception {
		billing = new BillingServer(18080); // the port of [ACTIVEURL] in /bin/active.bin
	}

	@AfterClass
	public static void stopBilling() {
		billing.stop();
	}

	@After
	public void quit() throws Exception {
		// Cleared before the game stops, so a test that set paid leaves the next test facing a
		// refusal.
		billing.setPaid(false);
		if (game != null) {
			game.stop();
		}
	}

	private String text() {
		return (String) game.get("ActivationScreen", "statusText");
	}

	private boolean panel() {
		return (Boolean) game.get("GameCore", "showPurchase");
	}

	/** Confirms page 1 and page 2 and waits for the stand-in's answer. */
	private void activate() throws Exception {
		// The first key -6 confirms page 1. The second sends the request, and the expected reply
		// is buyFailMsg followed by the UNPAID_STATUS code.
		game.key(-6);
		game.waitFor("page 2", 3000, () -> text().startsWith("尊敬的客户"));
		game.key(-6);
		game.waitFor("the refusal", 5000, () -> text().contains("状态码"));
		assertTrue("retry / back", (Boolean) game.get("ActivationScreen", "retry"));
		assertEquals(game.get("ActivationScreen", "buyFailMsg") + "(状态码: " + BillingServer.UNPAID_STATUS + ")", text());
	}

	/** The grid, two matches counted, and the start of the third raises the panel. */
	private void thirdMatch() throws Exception {
		game.toGrid();
		// Two matches are already counted, so starting the next one makes three; the assertion
		// below sees the counter reach 3 and the panel appear.
		game.set("GameCore", "gamesPlayed", 2);
		game.key(-5);
		// Presses -5 every 200 ms until the panel shows or 15 s pass, since the intro talk has an
		// unknown number of pages.
		game.waitFor("the third match start", 15000, () -> {
			game.key(-5); // pages through the intro talk
			Thread.sleep(200);
			return panel();
		});
		assertEquals(3, game.get("GameCore", "gamesPlayed"));
		// The game stays in state 16 while the panel is open; the paid test expects the same state
		// after the panel closes.
		assertEquals(16, game.state());
		game.waitFor("page 1", 3000, () -> text() != null && text().startsWith("游戏名称"));
	}

	/** Starts with --rms file on new record stores: no activation, no saved counters. */
	private void startOnNewStores() throws Exception {
		File stores = new File(Config.getConfigPath(), "suite-null"); // --rms file, MIDlet started by class name
		// Deleting both stores means registered reads false and no play count is saved.
		new File(stores, "ACTIVE.rs").delete();
		new File(stores, "XQSAVE.rs").delete();
		game = MidletHarness.toMenu(-6, "--rms", "file");
	}

	@Test
	public void theThirdMatchStartOpensThePanelAndDecliningItLeadsToTheGatedMenu() throws Exception {
		game = MidletHarness.toMenu(-6);
		thirdMatch();
		activate();
		// Key -7 on page 2 goes back to page 1, and the panel stays open until -7 is pressed
		// again.
		game.key(-7);
		game.waitFor("page 1 again", 3000, () -> text().startsWith("游戏名称"));
		assertTrue(panel());
		game.key(-7); // 返回 on page 1
		game.waitFor("the panel to close", 3000, () -> !panel());
		game.waitState(1);
		for (int entry = 1; entry <= 3; entry++) { // 游戏开始, 经典残局, 大师棋谱 raise it again
			game.key(-5);
			game.waitFor("the panel of entry " + entry, 3000, this::panel);
			game.key(-7);
			game.waitFor("the panel to close", 3000, () -> !panel());
			assertEquals(1, game.state());
			// messageIndex equals the loop counter, so each pass checks the menu entry just chosen
			// before key -2 leads to the next one.
			assertEquals(entry, MidletHarness.get(game.chess(), "messageIndex"));
			game.keys(-2);
		}
	}

	@Test
	public void afterARestartWithThreeSavedMatchesTheMenuRaisesThePanelAtOnce() throws Exception {
		startOnNewStores();
		// Saving the count of 3 and restarting makes the menu read it from the record store rather
		// than from memory.
		game.cls("GameCore").getMethod("savePlayCount", int.class).invoke(null, 3);
		game.stop();
		game = MidletHarness.toMenu(-6, "--rms", "file");
		game.keys(-2, -2, -5); // 大师棋谱
		game.waitFor("the panel", 3000, this::panel);
		assertEquals(1, game.state());
	}

	@Test
	public void aPaidActivationLetsTheMatchGoOnAndIsSavedForTheNextStart() throws Exception {
		startOnNewStores();
		assertFalse((Boolean) game.get("ActivationScreen", "registered"));
		thirdMatch();
		activate();
		// Paid is turned on only after the refusal, so the next -6 retries and succeeds.
		billing.setPaid(true);
		game.key(-6);
		game.waitFor("the success text", 5000, () -> game.get("ActivationScreen", "buyOkMsg").equals(text()));
		assertTrue((Boolean) game.get("ActivationScreen", "registered"));
		game.key(-7);
		game.waitFor("the panel to close", 3000, () -> !panel());
		Thread.sleep(300);
		assertEquals("the match goes on", 16, game.state());
		game.stop();

		game = MidletHarness.toMenu(-6, "--rms", "file");
		assertTrue("registered was read back from ACTIVE", (Boolean) game.get("ActivationScreen", "registered"));
		// Even with three matches counted, a registered game reaches state 217 without the panel.
		game.set("GameCore", "gamesPlayed", 3);
		game.key(-5);
		game.waitState(217);
		assertFalse(panel());
	}
}
