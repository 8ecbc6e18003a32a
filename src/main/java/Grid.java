/*
 * Holds the tile images and the scroll offsets that GameState shares. columnAt and rowAt turn a
 * point into a cell counted from an origin, reading only x and originX, or y and originY.
 */
import javax.microedition.lcdui.Image;

/**
 * The map's 30×30 cells: tile pictures and where the map's top-left lies on the screen.
 */
public final class Grid {

	//地砖,0为地面
	public static Image[] tiles;
	//地图左上角的屏幕位置,滚动时<=0
	public static int offsetX;
	public static int offsetY;

	public static final int columnAt(int originX, int originY, int x, int y) {

		return (x - originX) / 30;

	}

	public static final int rowAt(int originX, int originY, int x, int y) {

		return (y - originY) / 30;

	}

}
