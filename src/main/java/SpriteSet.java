/*
 * Holds frame rectangles per action, all cut from one image. setAction chooses the action, start
 * frame and loop count; update steps one frame and handles the wrap; draw places the current frame
 * by its bottom centre.
 */
import javax.microedition.lcdui.Image;

/**
 * A sprite's frames by action, and the action and frame that it shows now.
 */
public final class SpriteSet {

	//动作开始的帧
	public static int defaultFrame = 0;

	private Image image;
	//[动作][帧] = x, y, w, h
	private int[][][] frames;
	private int action;
	public int frame;
	private int loops;

	public SpriteSet(Image image, int[][][] frames) {

		this.image = image;
		this.frames = frames;

	}

	//loops为-1时无限循环,n>0时再重复n次,0时停在最后一帧
	public final void setAction(int action, int frame, int loops) {

		this.action = action;
		this.frame = frame;
		this.loops = loops;

	}

	public final void update() {

		// At the last frame, a sprite with loops 0 stays put; otherwise it wraps to frame 0 and
		// counts down a positive loops. Thus loops 1 plays the action twice, then stops on the
		// last frame.
		if (frame < frames[action].length - 1) {

			frame++;
		} else if (loops != 0) {

			frame = 0;

			if (loops > 0) {

				loops--;
			}
		}

	}

	//以底边中点为基准绘制当前帧
	public final void draw(int x, int y) {

		int[] rect = frames[action][frame];
		GameCanvas.drawRegion(image, rect[0], rect[1], rect[2], rect[3], x - rect[2] / 2, y - rect[3], 0);

	}

}
