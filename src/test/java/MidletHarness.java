import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game headless inside MicroEmulator's MIDlet class loader, where it finds its
 * resources as on a phone. Every start gets a fresh loader, so fresh statics and record stores.
 * The game's classes are reached by reflection: the test's own copies are other classes.
 */
final class MidletHarness {
	private final MIDlet midlet;
	private final ClassLoader loader;

	private MidletHarness(MIDlet midlet) {
		this.midlet = midlet;
		this.loader = midlet.getClass().getClassLoader();
	}

	/** Starts the game; "--rms", "file" keeps the record stores on disk from one start to the next. */
	static MidletHarness start(String... options) throws Exception {
		// Set before Headless.main, since AWT reads this property once, when it is first used.
		System.setProperty("java.awt.headless", "true");
		// Kept so that a MIDlet left from an earlier start is not taken for the new game.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		List<String> args = new ArrayList<>(Arrays.asList(options));
		// The caller's options go first; the MIDlet class name has to stay the last argument.
		args.addAll(Arrays.asList("--logCallLocation", "false", "--resizableDevice", "240", "320", "Gamelet"));
		Headless.main(args.toArray(new String[0]));
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null || m == before || !m.getClass().getName().equals("Gamelet")) {
			throw new IllegalStateException("Gamelet did not start");
		}
		final MidletHarness h = new MidletHarness(m);
		// The canvas can appear after Headless.main returns, so this polls for up to 5 s.
		h.waitFor("the canvas", 5000, () -> h.canvas() != null);
		return h;
	}

	/** Starts the game and answers the sound question (-6 on, -7 off) to reach the main menu. */
	static MidletHarness toMenu(int soundKey, String... options) throws Exception {
		MidletHarness h = start(options);
		h.waitState(7);
		h.key(soundKey);
		h.waitState(1);
		return h;
	}

	/** From the main menu to the opponent grid: the first 游戏开始 shows the story, whose -7 leads back to the menu. */
	void toGrid() throws Exception {
		key(-5);
		waitState(215);
		key(-7);
		waitState(1);
		key(-5);
		waitState(211);
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	Displayable canvas() {
		return display().getCurrent();
	}

	/** The ChessCanvas that the GameCore on screen draws. */
	Object chess() {
		return get(canvas(), "chess");
	}

	/**
	 * getDeclaredField finds only fields declared on exactly this class, not inherited ones.
	 */
	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Class<?> cls(String name) throws ClassNotFoundException {
		// The game's loader is needed: the test's default loader would give the test's own copies
		// of these classes.
		return Class.forName(name, true, loader);
	}

	/** A static field of a game class. */
	Object get(String cls, String name) {
		try {
			return field(Class.forName(cls, true, loader), name).get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void set(String cls, String name, Object value) {
		try {
			field(Class.forName(cls, true, loader), name).set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** An instance field of a game object. */
	static Object get(Object obj, String name) {
		try {
			// Uses the runtime class, so a field declared in a superclass fails with
			// NoSuchFieldException, wrapped here.
			return field(obj.getClass(), name).get(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object obj, String name, Object value) {
		try {
			field(obj.getClass(), name).set(obj, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a method without arguments on a game object. */
	static Object call(Object obj, String name) {
		try {
			java.lang.reflect.Method m = obj.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The current screen state of ChessCanvas. */
	int state() {
		return (Integer) get("ChessCanvas", "state");
	}

	/** Presses and releases a key; the game reads it on one of its next frames. */
	void key(int keyCode) {
		// Press and release arrive together, and the game reads them on a later frame, so callers
		// wait for the outcome rather than checking at once.
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** Keys a few frames apart, as a player presses them. */
	void keys(int... codes) throws Exception {
		for (int k : codes) {
			key(k);
			Thread.sleep(200);
		}
	}

	void waitFor(String what, long timeoutMs, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// A null result counts as false. The deadline is checked only after the condition, so a
		// condition that holds at the deadline still passes.
		while (!Boolean.TRUE.equals(cond.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timeout waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits for a screen state. */
	void waitState(int state) throws Exception {
		// The message is built once, so "now" is the state when the wait began, not when it timed
		// out.
		waitFor("state " + state + " (now " + state() + ")", 15000, () -> state() == state);
	}

	/** Whether the MIDlet has been destroyed: the emulator's launcher replaces it. */
	boolean ended() {
		// Compared by identity: after the end, the current MIDlet is the launcher, not null.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Ends the game's frame loop the way the game quits, and waits until the MIDlet has ended. */
	void stop() throws Exception {
		set("GameCore", "exitRequested", Boolean.TRUE);
		waitFor("the MIDlet to end", 5000, this::ended);
	}
}
