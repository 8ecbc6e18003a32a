/*
 * Drives the running game through Emulator to test the score ranking. The one test opens the
 * ranking from main-menu item 3, where a form of a single item stands for no scores, and leaves it
 * with its only command. It then ends two battles through submit, with 500 for A and 900 for B,
 * and checks that B's line comes first. After each command a short sleep gives the game time to
 * change screens before the next check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The score ranking: empty at first, scores in order, back to the main menu. */
public class RankingTest {

	/** Chooses the screen's only command, as its soft key would. */
	private static void command(Displayable screen) throws Exception {

		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		// getCommands is declared but not public on Displayable, so it is called through
		// reflection. Element 0 is taken, so a screen with no commands fails here.
		Emulator.display().commandAction((Command) ((Vector) commands.invoke(screen)).elementAt(0), screen);
		Thread.sleep(300);

	}

	/** Ends the battle in the given state with the score, and gives the name. */
	private static void submit(int state, int score, String name) throws Exception {

		Emulator.set("GameCanvas", "score", Integer.valueOf(score));
		Emulator.set("GameCanvas", "screenState", Integer.valueOf(state));
		Thread.sleep(300);
		// FIRE on the battle's end screen must bring up a TextBox for the name, or the cast fails
		// the test.
		Emulator.press(Emulator.FIRE);
		TextBox box = (TextBox) Emulator.current();
		box.setString(name);
		command(box);

	}

	private static String line(int index) {

		// Each ranking entry is a StringItem at that index of the current Form, with index 0 the
		// best score.
		return ((StringItem) ((Form) Emulator.current()).get(index)).getText();

	}

	@Test
	public void scoresAreListedBestFirstAndBackShowsTheMenu() throws Exception {

		Emulator.start();
		((int[]) Emulator.get(Emulator.canvas(), "mainMenu"))[0] = 3;
		Emulator.press(Emulator.FIRE);
		assertEquals("积分榜", Emulator.current().getTitle());
		assertEquals(1, ((Form) Emulator.current()).size());
		command(Emulator.current());
		assertTrue(Emulator.current() == Emulator.canvas());
		Emulator.waitSet(0);

		submit(22, 500, "A");
		assertTrue(line(0).indexOf("A") >= 0 && line(0).indexOf("500") >= 0);
		command(Emulator.current());
		submit(25, 900, "B");
		assertEquals(2, ((Form) Emulator.current()).size());
		assertTrue(line(0).indexOf("B") >= 0 && line(0).indexOf("900") >= 0);
		assertTrue(line(1).indexOf("A") >= 0 && line(1).indexOf("500") >= 0);
		command(Emulator.current());
		assertEquals(0, Emulator.state());
		// The menu still points at item 3, the ranking, so RIGHT must give 4.
		Emulator.press(Emulator.RIGHT);
		assertEquals(4, ((int[]) Emulator.get(Emulator.canvas(), "mainMenu"))[0]);

	}

}
