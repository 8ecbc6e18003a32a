/**
 * A tank on the map, the hero's or an enemy's. posX is the centre and posY the bottom, in map
 * pixels.
 */
public final class Actor {

	//0主角,1坦克,2吉普车,3炮台,4 19号,8 BOSS
	public int type;
	public int health;
	public int posX;
	public int posY;
	public int height = 24;
	//朝向: 0上,2右,4下,6左
	public int direction = 4;
	//护盾剩余秒数
	public int shieldTime;
	//1为复活中
	public int state;
	public int stateTime;
	//敌人的装弹时间
	public int reload;

	public Actor(int type, int posX, int posY, int health) {

		this.type = type;
		this.posX = posX;
		this.posY = posY;
		this.health = health;

	}

	public final int getColumn() {

		// Cells are 30 pixels wide, so posX 135 gives column 4.
		return posX / 30;

	}

	public final int getRow() {

		// The row is taken at the tank's vertical middle, half its height above the bottom: posY
		// 297 with height 24 gives (297 - 12) / 30 = 9.
		return (posY - height / 2) / 30;

	}

}
