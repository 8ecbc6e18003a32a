/*
 * Builds sprites in two stages. loadImage collects images in load order; loadSprite then reads a
 * frame table that names one of them by index and registers the new SpriteSet in baseList.
 * finishLoading empties the image list, so every loadSprite must come before it. prepare copies
 * all sprites into activeList, and update advances each one a frame.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the sprite sheets and their .sfb frame tables, and advances the sprites in play.
 */
public final class ResourceManager {

	//所有精灵
	public static Vector baseList = new Vector();
	//游戏中更新的精灵
	public static Vector activeList = new Vector();
	//按加载顺序编号的图像
	private static Vector images = new Vector();

	//加载图像,序号即加载顺序
	public static final void loadImage(String path) {

		Image image = null;

		try {

			image = Image.createImage(path);
		} catch (Exception e) {

			System.out.println(new StringBuffer("Failed loading image: ").append(path).toString());
		}

		// A failed image is still added, as null, so later indexes keep their positions; a sprite
		// that names it gets a null image.
		images.addElement(image);

	}

	// .sfb: image index byte, action count byte, then per action a frame count byte and per
	// frame four little-endian shorts x, y, w, h.
	public static final SpriteSet loadSprite(String path) {

		SpriteSet sprite = null;

		try {

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.readResource(path)));
			Image image = (Image) images.elementAt(in.readByte());
			// The action count sizes the outer array, and each action's own frame count sizes its
			// inner array, read in the order the format above gives.
			int[][][] frames = new int[in.readByte()][][];

			for (int a = 0; a < frames.length; a++) {

				frames[a] = new int[in.readByte()][4];

				for (int f = 0; f < frames[a].length; f++) {

					for (int k = 0; k < 4; k++) {

						frames[a][f][k] = GameCanvas.readShort(in);
					}
				}
			}

			in.close();
			sprite = new SpriteSet(image, frames);
			baseList.addElement(sprite);
		} catch (Exception e) {

			System.out.println(new StringBuffer("Failed loading sprite: ").append(path).toString());
		}

		return sprite;

	}

	//精灵已持有各自的图像
	public static final void finishLoading() {

		images.removeAllElements();

	}

	public static final void prepare() {

		activeList.removeAllElements();

		for (int i = 0; i < baseList.size(); i++) {

			activeList.addElement(baseList.elementAt(i));
		}

	}

	public static final void update() {

		for (int i = 0; i < activeList.size(); i++) {

			((SpriteSet) activeList.elementAt(i)).update();
		}

	}

}
