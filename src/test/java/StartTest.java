/*
 * Runs all its tests in one emulator session, started once in start. NAME_ASCENDING makes them run
 * in alphabetical order, and they share the game's state, so each one leaves the game where the
 * next expects it. quitEndsTheMidlet sorts last because it ends the MIDlet. choose picks a menu
 * item by writing its index into mainMenu[0] and pressing FIRE, which skips the cursor keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, main menu, cheat, backgrounding and exit; quitting runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {

		Emulator.start();

	}

	private static int menuItem() throws Exception {

		return ((int[]) Emulator.get(Emulator.canvas(), "mainMenu"))[0];

	}

	private static void choose(int item) throws Exception {

		((int[]) Emulator.get(Emulator.canvas(), "mainMenu"))[0] = item;
		Emulator.press(Emulator.FIRE);

	}

	@Test
	public void aKeyPressedWhileLoadingStillLeadsToAWorkingMenu() throws Exception {

		// Emulator.start pressed 5 as soon as the loading screen began.
		assertNotNull(((Object[]) Emulator.get("GameCanvas", "images"))[0]);
		int item = menuItem();
		Emulator.press(Emulator.RIGHT);
		// The main menu has eight items, 0 to 7, and RIGHT wraps, so from 7 it gives 0.
		assertEquals((item + 1) % 8, menuItem());

	}

	@Test
	public void cheatUnlocksEveryLevel() throws Exception {

		// With this key sequence entered, starting a game (item 0) and pressing RIGHT twice must
		// reach level 3. That is taken as proof that the later levels are open.
		int[] keys = { Emulator.DOWN, Emulator.DOWN, Emulator.UP, Emulator.UP, Emulator.RIGHT, Emulator.LEFT, Emulator.RIGHT, Emulator.LEFT };

		for (int i = 0; i < keys.length; i++) {

			Emulator.press(keys[i]);
		}
		choose(0);
		Emulator.waitFor("screenState", 10);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.RIGHT);
		assertEquals(3, Emulator.get(Emulator.canvas(), "currentLevel"));
		Emulator.menu();

	}

	@Test
	public void hiddenMenuWaitsForFive() throws Exception {

		// Calling hideNotify directly puts the game in state 300. Even after 600 ms, LEFT leaves
		// it there, and only FIRE brings back the main menu.
		Emulator.call(Emulator.canvas(), "hideNotify");
		assertEquals(300, Emulator.state());
		Thread.sleep(600);
		Emulator.press(Emulator.LEFT);
		assertEquals(300, Emulator.state());
		Emulator.press(Emulator.FIRE);
		assertEquals(0, Emulator.state());

	}

	@Test
	public void menuWrapsAndPicks() throws Exception {

		((int[]) Emulator.get(Emulator.canvas(), "mainMenu"))[0] = 7;
		Emulator.press(Emulator.RIGHT);
		assertEquals(0, menuItem());
		Emulator.press(Emulator.LEFT);
		assertEquals(7, menuItem());
		// Item 4 gives state 2, and SOFT_RIGHT from there returns to state 0.
		choose(4);
		assertEquals(2, Emulator.state());
		Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(0, Emulator.state());

	}

	@Test
	public void musicSwitchesOnAndOff() throws Exception {

		boolean on = ((Boolean) Emulator.get("GameCanvas", "musicOn")).booleanValue();
		// Choosing item 2 twice must flip musicOn and then restore it, so the setting ends as it
		// started.
		choose(2);
		assertEquals(!on, Emulator.get("GameCanvas", "musicOn"));
		choose(2);
		assertEquals(on, Emulator.get("GameCanvas", "musicOn"));

	}

	@Test
	public void quitEndsTheMidlet() throws Exception {

		// The MIDlet is captured before item 7 is chosen. A different object, or none, in
		// MIDletBridge afterwards shows that this one has ended.
		final Object midlet = MIDletBridge.getCurrentMIDlet();
		choose(7);
		Emulator.waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(((Boolean) Emulator.get(Emulator.canvas(), "running")).booleanValue());
		assertTrue(Emulator.current() == null || Emulator.current() != Emulator.canvas());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

	}

}
