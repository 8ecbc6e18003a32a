// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

	//用MIDP的drawRegion画出翻转或旋转的整张图
	public static DirectGraphics getDirectGraphics(final Graphics graphics) {

		return new DirectGraphics() {

			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {

				// Only these three exact values are handled. Combined flags, or the 90 and 270
				// rotations Nokia's API accepts, fall through to TRANS_NONE and draw the image
				// unturned.
				int transform = Sprite.TRANS_NONE;

				if (manipulation == 8192) {

					transform = Sprite.TRANS_MIRROR;
				} else if (manipulation == 16384) {

					transform = Sprite.TRANS_MIRROR_ROT180;
				} else if (manipulation == 180) {

					transform = Sprite.TRANS_ROT180;
				}

				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
			}
		};

	}

}
