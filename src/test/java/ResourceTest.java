/*
 * Checks what Emulator.start leaves loaded: images 0 to 22, the six rectTable rows, the ten
 * digitRects rows, and one ResourceManager sprite per .sfb file, each compared with its file. A
 * second test drives SpriteSet directly to show how the loop count given to setAction steps the
 * frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

/** What the splash and loading screens load: pictures, rectangle tables and sprites. */
public class ResourceTest {

	@Test
	public void everythingLoadsAndEachSpriteHasTheCountsOfItsFile() throws Exception {

		Emulator.start();
		Object[] images = (Object[]) Emulator.get("GameCanvas", "images");

		for (int i = 0; i <= 22; i++) {

			assertNotNull("image " + i, images[i]);
		}
		assertEquals(6, ((int[][]) Emulator.get(Emulator.canvas(), "rectTable")).length);
		assertEquals(10, ((int[][]) Emulator.get(Emulator.canvas(), "digitRects")).length);

		// In GameCanvas's load order.
		String[] files = { "boss", "jiguang", "jipuche-2", "tk1", "tk2", "zidan", "zidan-1", "baozha-1", "baozha-3", "miaozhun4060green", "miaozhun4060yellow", "guiji", "dianguang", "dantou", "pao", "19", "fanghuzhao" };
		Vector sprites = (Vector) Emulator.get("ResourceManager", "baseList");
		assertEquals(files.length, sprites.size());

		for (int i = 0; i < files.length; i++) {

			// The file is read as one skipped byte, a byte with the action count, then for each
			// action a byte with its frame count and 8 bytes for each frame. The final read of -1
			// proves nothing follows.
			InputStream in = getClass().getResourceAsStream("/" + files[i] + ".sfb");
			in.read();
			int[][][] frames = (int[][][]) Emulator.get(sprites.elementAt(i), "frames");
			assertNotNull(files[i], Emulator.get(sprites.elementAt(i), "image"));
			assertEquals(files[i], in.read(), frames.length);

			for (int a = 0; a < frames.length; a++) {

				assertEquals(files[i], in.read(), frames[a].length);
				in.skip(8 * frames[a].length);
			}
			assertEquals(-1, in.read());
		}

	}

	@Test
	public void loopsRepeatForEverNMoreTimesOrStopOnTheLastFrame() {

		// The sprite has one action of three frames and no image, since only the frame stepping is
		// checked.
		SpriteSet sprite = new SpriteSet(null, new int[][][] { { new int[4], new int[4], new int[4] } });
		// Each row gives a loop count, then the frame expected before each update. With -1, frames
		// cycle 0, 1, 2 again and again; with 1, they play one more pass and then hold 2; with 0,
		// they hold 2 after the first pass.
		int[][] cases = { { -1, 0, 1, 2, 0, 1, 2, 0 }, { 1, 0, 1, 2, 0, 1, 2, 2 }, { 0, 0, 1, 2, 2, 2, 2, 2 } };

		for (int c = 0; c < cases.length; c++) {

			sprite.setAction(0, SpriteSet.defaultFrame, cases[c][0]);

			for (int step = 1; step < cases[c].length; step++) {

				assertEquals("loops " + cases[c][0] + " frame " + step, cases[c][step], sprite.frame);
				sprite.update();
			}
		}

	}

}
