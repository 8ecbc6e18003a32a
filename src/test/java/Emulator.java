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

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static boolean started;

	/** Starts the MIDlet once per test JVM and waits for the main menu. */
	public static synchronized void start() throws Exception {

		if (!started) {

			started = true;
			Headless.main(new String[] { "--appclasspath", "target/classes", "GTSMIDlet" });
		}
		waitFor("screenState", 0);

	}

	public static Class type(String name) throws Exception {

		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());

	}

	private static Field field(Class type, String name) throws Exception {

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

		for (Method method : target.getClass().getDeclaredMethods()) {

			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {

				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);

	}

	public static Object canvas() throws Exception {

		return display().getCurrent() != null && display().getCurrent().getClass().getName().equals("GameCanvas") ? display().getCurrent() : get("GTSMIDlet", "instance") == null ? null : get(get("GTSMIDlet", "instance"), "canvas");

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

	/** Waits up to 20 s for a static int field of GameCanvas to read the value. */
	public static void waitFor(String name, int value) throws Exception {

		for (int i = 0; i < 400 && (MIDletBridge.getCurrentMIDlet() == null || ((Integer) get("GameCanvas", name)).intValue() != value); i++) {

			Thread.sleep(50);
		}
		if (((Integer) get("GameCanvas", name)).intValue() != value) {

			throw new AssertionError(name + " is " + get("GameCanvas", name) + ", not " + value);
		}

	}

}
