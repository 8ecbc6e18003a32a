/**
 * An item lying on a map cell. Picking it up shows the text D<id> and applies its power-up.
 */
public final class Achievement {

	//已拾取过的道具
	public static boolean[] unlocked = new boolean[101];

	public int id;
	public int column;
	public int row;
	public boolean triggered;

	public Achievement(int id, int column, int row) {

		this.id = id;
		this.column = column;
		this.row = row;

	}

	public final boolean isActive() {

		// An item counts as active, and is drawn on the map and in the overview, only while the
		// shared unlocked flag for its id is false, so ids must lie within 0 to 100.
		return !unlocked[id];

	}

	//word.txt中道具文字的标记
	public static final String textKey(int id) {

		return String.valueOf(id);

	}

}
