/*
 * Boots the MIDlet headless once per JVM, then reads, writes and calls private members by
 * reflection. Class names are resolved through the MIDlet's own loader. press and hold send key
 * events with sleeps so the game loop sees them. The waits poll every 50 ms, for up to 20 s, until
 * screenState or another field reaches the wanted value.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GTSMIDlet in MicroEmulator in-process and reaches into the MIDlet's classes, which the
 * emulator's own class loader loads.
 */
public final class Emulator {

	/**
	 * These are the codes handed straight to keyPressed; a character such as '0' or '#' is passed
	 * as its own code.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static ClassLoader loader;

	/**
	 * Starts the MIDlet once per test JVM and waits for the main menu. Like an impatient player,
	 * it presses 5 as soon as the loading screen appears.
	 */
	public static synchronized void start() throws Exception {

		if (loader == null) {

			Headless.main(new String[] { "--appclasspath", "target/classes", "GTSMIDlet" });
			// The loader is taken from the running MIDlet, so type() looks names up where the
			// game's classes live.
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			// Waits for screenState -1, presses fire at once, then waits for state 0 and its
			// set-up.
			waitFor("screenState", -1);
			press(FIRE);
			waitSet(0);
		}

	}

	public static Class type(String name) throws Exception {

		return Class.forName(name, true, loader);

	}

	private static Field field(Class type, String name) throws Exception {

		// getDeclaredField searches only the class itself, so inherited fields cannot be reached
		// this way.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;

	}

	/** A field of an object, or a static field when target is a class name. */
	public static Object get(Object target, String name) throws Exception {

		if (target instanceof String) {

			return field(type((String) target), name).get(null);
		}
		return field(target.getClass(), name).get(target);

	}

	public static void set(Object target, String name, Object value) throws Exception {

		if (target instanceof String) {

			field(type((String) target), name).set(null, value);
		} else {

			field(target.getClass(), name).set(target, value);
		}

	}

	public static Object call(Object target, String name, Object... args) throws Exception {

		// Takes the first declared method with this name and argument count. Overloads with equal
		// counts are not told apart, and inherited methods are not searched.
		for (Method method : target.getClass().getDeclaredMethods()) {

			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {

				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);

	}

	public static Object canvas() throws Exception {

		return get(get("GTSMIDlet", "instance"), "canvas");

	}

	/**
	 * Goes straight to the main menu, whose paint needs no set-up and leaves the text alone, and
	 * waits until no paint of another screen is still running.
	 */
	public static void menu() throws Exception {

		do {

			set("GameCanvas", "screenState", Integer.valueOf(0));
			Thread.sleep(200);
		} while (state() != 0);

	}

	/** Starts a level through 新游戏 and level select, with the hero shielded from stray shells. */
	public static Object play(int level) throws Exception {

		Object canvas = canvas();
		menu();
		((int[]) get(canvas, "mainMenu"))[0] = 0;
		press(FIRE);
		waitSet(10);
		set(canvas, "currentLevel", Integer.valueOf(level));
		press(FIRE);
		waitUntil("play", () -> state() == 20 && ((Boolean) get("GameState", "loaded")).booleanValue());
		Object game = get(canvas, "game");
		set(hero(game), "shieldTime", Integer.valueOf(1000));
		return game;

	}

	public static Object hero(Object game) throws Exception {

		return get(game, "hero");

	}

	public static int getInt(Object target, String name) throws Exception {

		return ((Integer) get(target, name)).intValue();

	}

	/** Puts an actor on the cell's centre. */
	public static void place(Object actor, int column, int row) throws Exception {

		set(actor, "posX", Integer.valueOf(column * 30 + 15));
		set(actor, "posY", Integer.valueOf(row * 30 + 27));

	}

	public static DisplayAccess display() {

		return MIDletBridge.getMIDletAccess().getDisplayAccess();

	}

	public static Displayable current() {

		return display().getCurrent();

	}

	/** Presses and releases a key, leaving a few frames for the game to see it. */
	public static void press(int key) throws Exception {

		display().keyPressed(key);
		// 250 ms after the press and after the release gives the game loop time to see both.
		Thread.sleep(250);
		display().keyReleased(key);
		Thread.sleep(250);

	}

	/** Holds a key down for the given time. */
	public static void hold(int key, long millis) throws Exception {

		display().keyPressed(key);
		Thread.sleep(millis);
		display().keyReleased(key);
		Thread.sleep(200);

	}

	public static int state() throws Exception {

		return ((Integer) get("GameCanvas", "screenState")).intValue();

	}

	public interface Check {

		boolean ok() throws Exception;

	}

	/** Waits up to 20 s for the check to pass. */
	public static void waitUntil(String what, Check check) throws Exception {

		// 400 tries 50 ms apart make about 20 s; the check only runs while a MIDlet exists.
		for (int i = 0; i < 400; i++) {

			if (MIDletBridge.getCurrentMIDlet() != null && check.ok()) {

				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + " in state " + state());

	}

	/** Waits for a static int field of GameCanvas to read the value. */
	public static void waitFor(final String name, final int value) throws Exception {

		waitUntil(name + " == " + value, () -> ((Integer) get("GameCanvas", name)).intValue() == value);

	}

	/** Waits for the state, and for its set-up (initState) to have run. */
	public static void waitSet(final int value) throws Exception {

		// needsRedraw reading false is taken to mean that initState has run for the state.
		waitUntil("state " + value + " set up", () -> state() == value && !((Boolean) get("GameCanvas", "needsRedraw")).booleanValue());

	}

}
