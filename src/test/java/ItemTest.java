/*
 * Checks picking up items in running levels. Standing on an item and pressing fire opens the text
 * popup, state 100, and applies the item's effect. A pair of items picks one by the number of
 * lives, and item 35 only works once every enemy is down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Picking up items: popup, effects, the lives-dependent pairs and the shield after the battle. */
public class ItemTest {

	@Before
	public void start() throws Exception {

		Emulator.start();

	}

	/** Stands the hero on the item's cell and presses 5. */
	private static Object pickUp(Object game, int id) throws Exception {

		Vector items = (Vector) Emulator.get(game, "items");

		for (int i = 0; i < items.size(); i++) {

			Object item = items.elementAt(i);

			if (Emulator.getInt(item, "id") == id) {

				// Putting the hero on the centre of the item's cell is enough; fire then picks the
				// item up.
				Emulator.place(Emulator.hero(game), Emulator.getInt(item, "column"), Emulator.getInt(item, "row"));
				Emulator.press(Emulator.FIRE);
				return item;
			}
		}
		throw new AssertionError("no item " + id);

	}

	private static void closePopup() throws Exception {

		// Keeps pressing fire, 300 ms apart, for as long as popup state 100 lasts, since the text
		// can span several pages.
		while (Emulator.state() == 100) {

			Thread.sleep(300);
			Emulator.press(Emulator.FIRE);
		}

	}

	@Test
	public void anItemOpensItsTextAndGivesTime() throws Exception {

		Object game = Emulator.play(1);
		int time = Emulator.getInt(game, "timeLeft");
		Object item = pickUp(game, 12);
		assertEquals(100, Emulator.state());
		// Item 12 adds more than 10 s to the clock.
		assertTrue(Emulator.getInt(game, "timeLeft") > time + 10000);
		assertTrue(Emulator.getInt(Emulator.canvas(), "pageCount") >= 1);
		closePopup();
		assertEquals(20, Emulator.state());
		assertFalse(((Boolean) Emulator.call(item, "isActive")).booleanValue());

	}

	@Test
	public void aPairGivesTheItemThatFitsTheLives() throws Exception {

		Object game = Emulator.play(4);
		// With 20 lives, the item of pair 24/25 that is shown is 25; with 3 lives on level 10, it
		// is item 30.
		Emulator.set("GameState", "lives", Integer.valueOf(20));
		pickUp(game, 25);
		assertEquals(100, Emulator.state());
		assertEquals(25, Emulator.get("GameCanvas", "achievementId"));
		closePopup();
		// The other item of the pair is gone with it.
		assertTrue(((boolean[]) Emulator.get("Achievement", "unlocked"))[24]);

		game = Emulator.play(10);
		Emulator.set("GameState", "lives", Integer.valueOf(3));
		pickUp(game, 30);
		assertEquals(30, Emulator.get("GameCanvas", "achievementId"));
		closePopup();

	}

	@Test
	public void theShieldWaitsUntilEveryEnemyIsDown() throws Exception {

		Object game = Emulator.play(1);
		Object hero = Emulator.hero(game);
		// Turns the shield off so that the item's effect on it can be seen.
		Emulator.set(hero, "shieldTime", Integer.valueOf(0));
		pickUp(game, 35);
		// With enemies still alive, the pickup does nothing and play stays in state 20.
		assertEquals(20, Emulator.state());
		Vector actors = (Vector) Emulator.get(game, "actors");

		for (int i = 0; i < actors.size(); i++) {

			Emulator.set(actors.elementAt(i), "health", Integer.valueOf(0));
		}
		// Leaves a few updates for flags[0] to be set.
		Thread.sleep(300);
		pickUp(game, 35);
		assertEquals(100, Emulator.state());
		// Item 35 gives 12 seconds of shield.
		assertEquals(12, Emulator.getInt(hero, "shieldTime"));
		closePopup();

		// While the shield lasts, an enemy's shell does no damage.
		Emulator.set(hero, "direction", Integer.valueOf(0));
		Object tank = actors.elementAt(0);
		Emulator.set(tank, "health", Integer.valueOf(2));
		// Turns the tank into a type-3 turret with reload 0, three rows above the hero in the same
		// column, so it aims and fires at the hero.
		Emulator.set(tank, "type", Integer.valueOf(3));
		Emulator.set(tank, "reload", Integer.valueOf(0));
		Emulator.place(tank, 1, 5);
		Emulator.place(hero, 1, 8);
		Thread.sleep(1000);
		// Health is still the starting 5 after a second under fire.
		assertEquals(5, Emulator.getInt(hero, "health"));

	}

}
