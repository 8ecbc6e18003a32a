/*
 * Checks that every text the game shows lays out into at least one page, reading pageCount and
 * pageIndex from the canvas. The first test opens the four help entries (states 3 to 6) and
 * main-menu items 5 and 6 (states 7 and 8), paging the latter with DOWN until they fall back to
 * the menu. The second calls loadText and layoutText directly for each listed id, then starts a
 * game and steps through all 18 levels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text pages: help, about, credits, level briefings and item texts from /word.txt. */
public class TextTest {

	@BeforeClass
	public static void start() throws Exception {

		Emulator.start();

	}

	private static int pages() throws Exception {

		return Emulator.getInt(Emulator.canvas(), "pageCount");

	}

	@Test
	public void helpAboutAndCreditsShowTheirPages() throws Exception {

		Object canvas = Emulator.canvas();
		Emulator.menu();
		((int[]) Emulator.get(canvas, "mainMenu"))[0] = 4;
		Emulator.press(Emulator.FIRE);

		for (int i = 0; i < 4; i++) {

			((int[]) Emulator.get(canvas, "helpMenu"))[0] = i;
			Emulator.press(Emulator.FIRE);
			// Help entry i opens state 3 + i. For example, entry 2 gives state 5, and SOFT_RIGHT
			// goes back to the help menu, state 2.
			assertEquals(3 + i, Emulator.state());
			assertTrue(pages() >= 1);
			Emulator.press(Emulator.SOFT_RIGHT);
			assertEquals(2, Emulator.state());
		}
		// A second SOFT_RIGHT leaves the help menu for the main menu, where items 5 and 6 are
		// chosen.
		Emulator.press(Emulator.SOFT_RIGHT);

		for (int item = 5; item <= 6; item++) {

			((int[]) Emulator.get(canvas, "mainMenu"))[0] = item;
			Emulator.press(Emulator.FIRE);
			assertEquals(item + 2, Emulator.state());
			assertTrue(pages() >= 1);

			// Down pages on, and past the last page goes back to the main menu.
			for (int page = 1; page <= pages(); page++) {

				// pageIndex counts from 1. With three pages, the loop sees 1, 2 and 3, and the
				// third DOWN leaves the text.
				assertEquals(page, Emulator.get(canvas, "pageIndex"));
				Emulator.press(Emulator.DOWN);
			}
			assertEquals(0, Emulator.state());
		}

	}

	@Test
	public void everyLevelAndItemHasItsText() throws Exception {

		Object canvas = Emulator.canvas();
		Emulator.menu();
		int[] ids = { 7, 12, 17, 19, 20, 24, 25, 26, 28, 30, 31, 32, 35, 37, 41, 42, 43 };

		for (int i = 0; i < ids.length; i++) {

			Emulator.call(canvas, "loadText", "/word.txt", Integer.valueOf(5), String.valueOf(ids[i]));
			// layoutText gets the canvas's own font and the values 1, 150 and 70, and must set
			// pageCount for the text just loaded.
			Emulator.call(canvas, "layoutText", Emulator.get(canvas, "font"), Integer.valueOf(1), Integer.valueOf(150), Integer.valueOf(70));
			assertTrue("D" + ids[i], pages() >= 1);
		}

		((int[]) Emulator.get(canvas, "mainMenu"))[0] = 0;
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("screenState", 10);

		for (int level = 1; level <= 18; level++) {

			assertEquals(level, Emulator.get(canvas, "currentLevel"));
			assertTrue(pages() >= 1);

			if (level < 18) {

				// levelCount is raised to level + 1 so that RIGHT has a further level to reach.
				// Level 18 is last, so no press follows it.
				Emulator.set(canvas, "levelCount", Integer.valueOf(level + 1));
				Emulator.press(Emulator.RIGHT);
			}
		}

	}

}
