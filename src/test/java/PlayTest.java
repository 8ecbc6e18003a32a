/*
 * Drives whole levels through the emulator and checks screenState: 10 level select, 20 play, 21
 * level cleared, 22 battle lost, 23 pause, 24 map, 25 final win and 0 main menu. Every test shares
 * one running MIDlet, so global fields such as lives, score and levelCount carry over, and tests
 * set them explicitly where they depend on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Playing a level: moving, shooting, lives, exits, the last level, map, pause and saving. */
public class PlayTest {

	private Object canvas;

	@Before
	public void start() throws Exception {

		Emulator.start();
		canvas = Emulator.canvas();

	}

	private static Object firstEnemy(Object game, int type) throws Exception {

		Vector actors = (Vector) Emulator.get(game, "actors");

		for (int i = 0; i < actors.size(); i++) {

			// Returns the first enemy of that type in actor order.
			if (Emulator.getInt(actors.elementAt(i), "type") == type) {

				return actors.elementAt(i);
			}
		}
		throw new AssertionError("no enemy of type " + type);

	}

	@Test
	public void newGameStartsLevelOneAndArrowsMoveTheHeroUntilAWall() throws Exception {

		Emulator.menu();
		((int[]) Emulator.get(canvas, "mainMenu"))[0] = 0;
		Emulator.press(Emulator.FIRE);
		// Fire on the first menu entry opens level select; fire again starts level 1.
		assertEquals(10, Emulator.state());
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("screenState", 20);
		assertEquals(1, Emulator.get("GameState", "level"));
		Object hero = Emulator.hero(Emulator.get(canvas, "game"));
		// map1: the hero starts at column 4, row 9, with floor to column 1 on its left.
		Emulator.hold(Emulator.LEFT, 500);
		int x = Emulator.getInt(hero, "posX");
		// Half a second of LEFT moves the hero off its start at posX 135.
		assertTrue(x < 135);
		assertEquals(6, Emulator.getInt(hero, "direction"));
		Emulator.hold(Emulator.LEFT, 4000);
		// The hero, 24 wide, stops within one 3-pixel step of the wall that ends at x 30.
		x = Emulator.getInt(hero, "posX");
		// The left edge x - 11 must stay in column 1, that is, at 30 or more. 3-pixel steps from
		// 135 stop at 42 (135 - 31 * 3), since 39 would put the edge at 28.
		assertTrue(x >= 41 && x < 44);

	}

	@Test
	public void shellsDamageThenDestroyAnEnemy() throws Exception {

		Object game = Emulator.play(1);
		Object hero = Emulator.hero(game);
		Object tank = firstEnemy(game, 1);
		Emulator.place(hero, 4, 9);
		Emulator.set(hero, "direction", Integer.valueOf(0));
		// A long reload keeps the tank from shooting back.
		Emulator.set(tank, "reload", Integer.valueOf(1000));
		int score = Emulator.getInt("GameCanvas", "score");

		// A type-1 tank starts with 2 health; each shot from the cell below takes one, and the
		// second shot destroys it for 100 points.
		for (int health = 1; health >= 0; health--) {

			// The tank is put back in place before each shot because it keeps moving.
			Emulator.place(tank, 4, 8);
			Emulator.press(Emulator.FIRE);
			Thread.sleep(300);
			assertEquals(health, Emulator.getInt(tank, "health"));
		}
		assertEquals(score + 100, Emulator.getInt("GameCanvas", "score"));

	}

	@Test
	public void lostHealthCostsALifeThenTheBattle() throws Exception {

		Object game = Emulator.play(1);
		Object hero = Emulator.hero(game);
		Emulator.set("GameState", "lives", Integer.valueOf(2));
		// Health 0 with spare lives: the next update spends a life and revives the hero at health
		// 5 in state 1.
		Emulator.set(hero, "health", Integer.valueOf(0));
		Thread.sleep(300);
		assertEquals(1, Emulator.get("GameState", "lives"));
		assertEquals(5, Emulator.getInt(hero, "health"));
		assertEquals(1, Emulator.getInt(hero, "state"));
		Emulator.waitUntil("the hero to come back", () -> Emulator.getInt(hero, "state") == 0);
		// With no lives left, losing all health loses the battle, state 22.
		Emulator.set("GameState", "lives", Integer.valueOf(0));
		Emulator.set(hero, "health", Integer.valueOf(0));
		Emulator.waitFor("screenState", 22);

		// Time running out also loses the battle, whatever the lives.
		game = Emulator.play(1);
		Emulator.set("GameState", "lives", Integer.valueOf(5));
		// timeLeft 0 zeroes health before lives are checked, so the 5 lives do not help.
		Emulator.set(game, "timeLeft", Integer.valueOf(0));
		Emulator.waitFor("screenState", 22);

	}

	/** Drives the hero onto one of the level's exits, then presses a key on the cleared screen. */
	private static void leaveBy(Object game, int exit) throws Exception {

		int[] exits = (int[]) Emulator.get(game, "exitCells");
		Emulator.place(Emulator.hero(game), exits[exit * 2], exits[exit * 2 + 1]);
		// Standing on an exit leads to state 21; after a second, fire goes on to level select.
		Emulator.waitFor("screenState", 21);
		Thread.sleep(1000);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("screenState", 10);

	}

	@Test
	public void reachingAnExitClearsTheLevelWithinEighteen() throws Exception {

		Object game = Emulator.play(1);
		Emulator.set("GameState", "lives", Integer.valueOf(4));
		leaveBy(game, 0);
		assertEquals(2, Emulator.get(canvas, "levelCount"));
		// Lives rose from 4 to 8 on clearing the level.
		assertEquals(8, Emulator.get("GameState", "lives"));

		// Clearing an earlier level once 18 is reached keeps the level count at 18.
		game = Emulator.play(5);
		Emulator.set(canvas, "levelCount", Integer.valueOf(18));
		leaveBy(game, 1);
		// levelCount stays 18 after clearing level 5.
		assertEquals(18, Emulator.get(canvas, "levelCount"));
		Emulator.press(Emulator.DOWN);
		// After DOWN on level select, the canvas is not in the middle of a paint.
		assertEquals(false, Emulator.get(canvas, "painting"));

	}

	@Test
	public void destroyingEveryBossWinsTheLastLevel() throws Exception {

		Object game = Emulator.play(18);
		Vector actors = (Vector) Emulator.get(game, "actors");
		Thread.sleep(300);
		assertEquals(20, Emulator.state());

		for (int i = 0; i < actors.size(); i++) {

			// Only the type-8 bosses are destroyed; other enemies may remain, and the win screen
			// is state 25.
			if (Emulator.getInt(actors.elementAt(i), "type") == 8) {

				Emulator.set(actors.elementAt(i), "health", Integer.valueOf(0));
			}
		}
		Emulator.waitFor("screenState", 25);

	}

	@Test
	public void mapPauseAndBackground() throws Exception {

		Emulator.play(2);
		// '0' opens the whole-map view, state 24, and LEFT returns to play.
		Emulator.press('0');
		assertEquals(24, Emulator.state());
		Thread.sleep(800);
		Emulator.press(Emulator.LEFT);
		assertEquals(20, Emulator.state());
		// '#' pauses, state 23; fire resumes play, and hideNotify pauses too.
		Emulator.press('#');
		assertEquals(23, Emulator.state());
		Emulator.press(Emulator.FIRE);
		assertEquals(20, Emulator.state());
		Emulator.call(canvas, "hideNotify");
		assertEquals(23, Emulator.state());

	}

	@Test
	public void holdingNineTradesScoreForHealth() throws Exception {

		Object hero = Emulator.hero(Emulator.play(3));
		Emulator.set("GameCanvas", "score", Integer.valueOf(1000));
		Emulator.set(hero, "health", Integer.valueOf(2));
		// Holding 9 for 2.5 s raises health and costs more than 300 points.
		Emulator.hold('9', 2500);
		assertTrue(Emulator.getInt(hero, "health") > 2);
		assertTrue(Emulator.getInt("GameCanvas", "score") < 700);

	}

	@Test
	public void saveThenContinueRestoresTheRecord() throws Exception {

		Emulator.play(3);
		Emulator.set("GameState", "lives", Integer.valueOf(7));
		Emulator.set("GameCanvas", "score", Integer.valueOf(1234));
		Emulator.set(canvas, "levelCount", Integer.valueOf(3));
		// In the pause menu, DOWN then fire saves and resumes play; later UP then fire goes to the
		// main menu.
		Emulator.press('#');
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("screenState", 20);
		Emulator.press('#');
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertEquals(0, Emulator.state());
		Emulator.set("GameState", "lives", Integer.valueOf(1));
		Emulator.set("GameCanvas", "score", Integer.valueOf(0));
		((int[]) Emulator.get(canvas, "mainMenu"))[0] = 1;
		Emulator.press(Emulator.FIRE);
		assertEquals(10, Emulator.state());
		assertEquals(7, Emulator.get("GameState", "lives"));
		assertEquals(1234, Emulator.get("GameCanvas", "score"));
		assertEquals(3, Emulator.get(canvas, "currentLevel"));

	}

}
