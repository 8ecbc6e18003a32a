/*
 * Builds a level from its text map and runs it. The constructor parses tiles, actors, exits and
 * items. handleKeys steers and fires for the hero, and update advances enemies, shells, blasts,
 * the shield, lives and the clear flag. draw paints the scrolled view and drawMap paints the whole
 * map scaled down. Positions are map pixels on a 30-pixel grid, and follow sets Grid.offsetX and
 * offsetY to turn them into screen pixels for a 176×208 screen. update only reads and consumes
 * clock, elapsed, timeLeft and hero.stateTime; nothing in this class advances them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level in play: the map read from /map<level>.txt, the hero, the enemies, their shells and
 * the items.
 */
public final class GameState {

	//为真时关卡已建好
	public static boolean loaded;
	//剩余的备用生命
	public static int lives;
	public static int level;

	public Actor hero;
	//敌人,被消灭后留作残骸
	public Vector actors = new Vector();
	public Vector items = new Vector();
	//[0]为1时敌人已全部消灭
	public int[] flags = new int[1];
	//两个出口的列和行,-1表示没有
	public int[] exitCells = { -1, -1, -1, -1 };
	//剩余时间(毫秒)
	public int timeLeft;
	/**
	 * Milliseconds of play, which update turns into GameCanvas.secondsPlayed.
	 */
	public long elapsed;
	/**
	 * Milliseconds not yet charged against the shield; update spends them a whole second at a
	 * time.
	 */
	public long clock;

	private GameCanvas canvas;
	//地砖序号,0为地面
	private int[][] cells;
	private int columns;
	private int rows;
	//炮弹: x, y, 方向, 0主角的/1敌人的
	private Vector shells = new Vector();
	//爆炸: x, y, 0小/1大, 剩余帧数
	private Vector blasts = new Vector();

	//按类型的生命和分数
	private static final int[] typeHealth = { 5, 2, 1, 3, 3, 0, 0, 0, 10 };
	private static final int[] typePoints = { 0, 100, 80, 150, 200, 0, 0, 0, 1000 };

	public GameState(GameCanvas canvas, int level) {

		this.canvas = canvas;
		GameState.level = level;
		Grid.tiles = GameCanvas.stageImages;
		GameCanvas.secondsPlayed = 0;

		// First line: seconds; then one character a cell; after an empty line, "id column row".
		String data = new String(GameCanvas.readResource(new StringBuffer("/map").append(level).append(".txt").toString()));
		// Splits on '\n' and trims each line, which also drops a trailing '\r'. The loop runs up
		// to length inclusive so that a last line without a newline is still kept.
		Vector lines = new Vector();
		int start = 0;

		for (int i = 0; i <= data.length(); i++) {

			if (i == data.length() || data.charAt(i) == '\n') {

				lines.addElement(data.substring(start, i).trim());
				start = i + 1;
			}
		}

		// The seconds on the first line become milliseconds, so 120 gives 120000.
		timeLeft = Integer.parseInt((String) lines.elementAt(0)) * 1000;

		// Map rows are the non-empty lines after the first one, up to the first empty line or the
		// end of the file.
		while (rows + 1 < lines.size() && ((String) lines.elementAt(rows + 1)).length() > 0) {

			rows++;
		}

		// The width comes from the first map row, so every later row must be at least this long
		// for charAt to succeed.
		columns = ((String) lines.elementAt(1)).length();
		cells = new int[rows][columns];
		int exits = 0;

		for (int r = 0; r < rows; r++) {

			String line = (String) lines.elementAt(r + 1);

			for (int c = 0; c < columns; c++) {

				char ch = line.charAt(c);
				// A letter's position in the string gives the actor type: H 0, T 1, J 2, P 3, N 4,
				// B 8. Dots are tested first because the string uses dots for types 5 to 7.
				int type = ch == '.' ? -1 : "HTJPN...B".indexOf(ch);

				// Letters a to s become tile numbers 1 to 19, which index Grid.tiles; any other
				// cell stays 0, the floor.
				if (ch >= 'a' && ch <= 's') {

					cells[r][c] = ch - 'a' + 1;
				} else if (ch == 'X' && exits < 2) {

					exitCells[exits * 2] = c;
					exitCells[exits * 2 + 1] = r;
					exits++;
				} else if (type >= 0) {

					// An actor starts centred in its cell with its bottom 3 pixels above the
					// cell's lower edge, so cell (4, 9) gives posX 135 and posY 297.
					Actor actor = new Actor(type, c * 30 + 15, r * 30 + 27, typeHealth[type]);

					// The map must hold an H, because follow and update dereference hero; a later
					// H replaces an earlier one.
					if (type == 0) {

						hero = actor;
					} else {

						actors.addElement(actor);
					}
				}
			}
		}

		// Item lines start after the map and its empty separator line. Lines without two spaces,
		// such as blank ones, are skipped, and a non-number throws NumberFormatException.
		for (int i = rows + 2; i < lines.size(); i++) {

			String line = (String) lines.elementAt(i);
			int a = line.indexOf(' ');
			int b = line.indexOf(' ', a + 1);

			if (a > 0 && b > a) {

				// Each line has the form "id column row", for example "12 3 7".
				items.addElement(new Achievement(Integer.parseInt(line.substring(0, a)), Integer.parseInt(line.substring(a + 1, b)), Integer.parseInt(line.substring(b + 1))));
			}
		}

		// Sets the scroll before the first draw; loaded then reports that the level is built.
		follow();
		loaded = true;

	}

	/**
	 * Directions use 0, 2, 4 and 6 for up, right, down and left. dx and dy give the unit step and
	 * return 0 for any other value.
	 */
	private static int dx(int direction) {

		return direction == 2 ? 1 : direction == 6 ? -1 : 0;

	}

	private static int dy(int direction) {

		return direction == 4 ? 1 : direction == 0 ? -1 : 0;

	}

	//该点在地图内且不是墙
	private boolean open(int x, int y) {

		// Points outside the map count as blocked, so tanks and shells stop at the edges. The x >=
		// 0 and y >= 0 tests matter because -1 / 30 is 0 and would otherwise pass.
		return x >= 0 && y >= 0 && x / 30 < columns && y / 30 < rows && cells[y / 30][x / 30] == 0;

	}

	//沿朝向前进,被墙或地图边缘挡住时返回false
	private boolean move(Actor actor, int step) {

		int x = actor.posX + dx(actor.direction) * step;
		int y = actor.posY + dy(actor.direction) * step;

		// Tests the four corners of the body at the new spot, 22 pixels wide (x - 11 to x + 10)
		// and 23 tall above the bottom, so a tank fits a 30-pixel corridor. The move is all or
		// nothing.
		if (open(x - 11, y - 23) && open(x + 10, y - 23) && open(x - 11, y - 1) && open(x + 10, y - 1)) {

			actor.posX = x;
			actor.posY = y;
			return true;
		}

		return false;

	}

	private void fire(Actor actor) {

		// A shell starts at the middle of the firer's height and keeps the firer's direction. The
		// last slot records whether the hero fired it.
		shells.addElement(new int[] { actor.posX, actor.posY - actor.height / 2, actor.direction, actor.type == 0 ? 0 : 1 });

	}

	//视野跟随主角
	private void follow() {

		// Centres the hero on the 176-pixel width, clamped so the view never scrolls past the
		// map's edges. On a 20-column map, posX 135 gives 88 - 135 = -47, which lies between 176 -
		// 600 = -424 and 0.
		Grid.offsetX = Math.min(0, Math.max(176 - columns * 30, 88 - hero.posX));
		// The hero's middle is centred on 104, half of 208, with the same clamping; a map smaller
		// than the screen stays at offset 0.
		Grid.offsetY = Math.min(0, Math.max(208 - rows * 30, 104 - hero.posY + hero.height / 2));

	}

	public final void handleKeys(int keyRelease, int keyHold) {

		// Only a single held value turns into a direction: 4 up, 64 right, 256 down, 16 left. A
		// combination of keys matches none, and the hero stands still.
		int direction = keyHold == 4 ? 0 : keyHold == 64 ? 2 : keyHold == 256 ? 4 : keyHold == 16 ? 6 : -1;

		if (direction >= 0) {

			hero.direction = direction;
			// The hero turns even when blocked, and moves 3 pixels a call when the way is open.
			move(hero, 3);
			follow();
		}

		// Firing happens on release, so holding the key down fires only once.
		if (keyRelease == 32) {

			fire(hero);
		}

	}

	public final void update() {

		// Each whole second in clock takes one second off the shield; leftover milliseconds wait
		// for the next call.
		while (clock >= 1000) {

			clock -= 1000;

			if (hero.shieldTime > 0) {

				hero.shieldTime--;
			}
		}

		GameCanvas.secondsPlayed = (int) (elapsed / 1000);

		// Revival ends once stateTime reaches 2000 ms.
		if (hero.state == 1 && hero.stateTime >= 2000) {

			hero.state = 0;
			hero.stateTime = 0;
		}

		// Counts living enemies. Wrecks with health 0 or less stay in actors so they can be drawn,
		// and are skipped here.
		int alive = 0;

		for (int i = 0; i < actors.size(); i++) {

			Actor actor = (Actor) actors.elementAt(i);

			if (actor.health <= 0) {

				continue;
			}

			alive++;
			int offX = hero.posX - actor.posX;
			int offY = hero.posY - actor.posY;
			// column and row are true when the hero is within 11 pixels sideways or vertically,
			// that is, roughly in line with this enemy.
			boolean column = offX > -12 && offX < 12;
			boolean row = offY > -12 && offY < 12;

			if (actor.type == 3) {

				//炮台转向同行或同列的主角
				if (column) {

					actor.direction = offY < 0 ? 0 : 4;
				} else if (row) {

					actor.direction = offX < 0 ? 6 : 2;
				}
			} else if (!move(actor, 2) || GameCanvas.random.nextInt() % 40 == 0) {

				actor.direction = (GameCanvas.random.nextInt() & 3) * 2;
			}

			if (actor.reload > 0) {

				actor.reload--;
			} else if (column && offY * dy(actor.direction) > 0 || row && offX * dx(actor.direction) > 0) {

				fire(actor);
				// After firing, the enemy waits 15 updates before it can fire again.
				actor.reload = 15;
			}
		}

		// The clear flag is set once no enemy lives; nothing here ever resets it.
		if (alive == 0) {

			flags[0] = 1;
		}

		// The loop runs backwards so that removing a shell does not skip the next one.
		for (int i = shells.size() - 1; i >= 0; i--) {

			int[] shell = (int[]) shells.elementAt(i);
			// Shells fly 8 pixels per update.
			shell[0] += dx(shell[2]) * 8;
			shell[1] += dy(shell[2]) * 8;
			// The hero's shells test every living enemy, and the last one overlapped becomes the
			// target. Enemy shells test only the hero, so enemies never hurt each other.
			Actor target = shell[3] == 0 ? null : hero;

			for (int k = 0; shell[3] == 0 && k < actors.size(); k++) {

				Actor actor = (Actor) actors.elementAt(k);

				if (actor.health > 0 && hit(actor, shell)) {

					target = actor;
				}
			}

			if (target != null && hit(target, shell)) {

				shells.removeElementAt(i);
				blasts.addElement(new int[] { shell[0], shell[1], 0, 4 });

				// A shielded or reviving hero still stops the shell and shows the blast, but loses
				// no health.
				if (target == hero && (hero.shieldTime > 0 || hero.state == 1)) {

					continue;
				}

				target.health--;

				// Only a destroyed enemy makes a big blast, plays sound 4 and adds points by type;
				// a type-1 tank gives 100.
				if (target != hero && target.health <= 0) {

					blasts.addElement(new int[] { target.posX, target.posY, 1, 6 });
					canvas.playSound(4);
					GameCanvas.score += typePoints[target.type];
				}
			} else if (!open(shell[0], shell[1])) {

				// A shell that hits nothing vanishes on a wall or at the map's edge.
				shells.removeElementAt(i);
			}
		}

		for (int i = blasts.size() - 1; i >= 0; i--) {

			// Counts each blast's frames down and removes it at zero.
			if (--((int[]) blasts.elementAt(i))[3] <= 0) {

				blasts.removeElementAt(i);
			}
		}

		// When time runs out, health is set to 0 and the life check is skipped in this call, so no
		// spare life is spent.
		if (timeLeft <= 0) {

			hero.health = 0;
		} else if (hero.health <= 0 && lives > 0) {

			// With a spare life, the hero revives in place at health 5, in state 1 for the next
			// 2000 ms.
			lives--;
			hero.health = 5;
			hero.state = 1;
			hero.stateTime = 0;
		}

	}

	private static boolean hit(Actor actor, int[] shell) {

		// The hit box is 24 pixels wide around posX and runs from the actor's top to its bottom,
		// with all edges excluded.
		return shell[0] > actor.posX - 12 && shell[0] < actor.posX + 12 && shell[1] > actor.posY - actor.height && shell[1] < actor.posY;

	}

	private static SpriteSet sprite(int type) {

		// Type 1, and any type not listed here, uses tk2Sprite.
		switch (type) {

			case 0:
				return GameCanvas.tk1Sprite;
			case 2:
				return GameCanvas.jipucheSprite;
			case 3:
				return GameCanvas.paoSprite;
			case 4:
				return GameCanvas.nineteenSprite;
			case 8:
				return GameCanvas.bossSprite;
			default:
				return GameCanvas.tk2Sprite;
		}

	}

	private static void drawActor(Actor actor) {

		SpriteSet sprite = sprite(actor.type);
		// The direction doubles as the sprite action; the current frame is kept and the action
		// loops forever.
		sprite.setAction(actor.direction, sprite.frame, -1);
		sprite.draw(actor.posX + Grid.offsetX, actor.posY + Grid.offsetY);

	}

	//在格子中央画图
	private static void drawInCell(int index, int column, int row) {

		Image image = GameCanvas.images[index];
		// Centres the image on the cell: the cell's middle at 15 pixels, minus half the image's
		// size.
		GameCanvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), column * 30 + 15 - image.getWidth() / 2 + Grid.offsetX, row * 30 + 15 - image.getHeight() / 2 + Grid.offsetY, 0);

	}

	public final void draw(Graphics g) {

		// Starts at the first row that is on screen: offsetY -47 gives row 1, since row 0 would
		// end at -17. Drawing stops at the map's end or below the 208-pixel screen. Floor cells
		// (0) are not drawn.
		for (int r = -Grid.offsetY / 30; r < rows && r * 30 + Grid.offsetY < 208; r++) {

			for (int c = -Grid.offsetX / 30; c < columns && c * 30 + Grid.offsetX < 176; c++) {

				if (cells[r][c] > 0) {

					GameCanvas.drawRegion(Grid.tiles[cells[r][c]], 0, 0, 30, 30, c * 30 + Grid.offsetX, r * 30 + Grid.offsetY, 0);
				}
			}
		}

		// Exits use image 20, active items image 18, and enemy wrecks image 19 on the wreck's
		// cell.
		for (int i = 0; i < 4; i += 2) {

			if (exitCells[i] >= 0) {

				drawInCell(20, exitCells[i], exitCells[i + 1]);
			}
		}

		for (int i = 0; i < items.size(); i++) {

			Achievement item = (Achievement) items.elementAt(i);

			if (item.isActive()) {

				drawInCell(18, item.column, item.row);
			}
		}

		for (int i = 0; i < actors.size(); i++) {

			Actor actor = (Actor) actors.elementAt(i);

			if (actor.health <= 0) {

				drawInCell(19, actor.getColumn(), actor.getRow());
			} else {

				drawActor(actor);
			}
		}

		//复活中闪烁
		if (hero.state != 1 || hero.stateTime / 160 % 2 == 0) {

			drawActor(hero);
		}

		if (hero.shieldTime > 0) {

			GameCanvas.fanghuzhaoSprite.draw(hero.posX + Grid.offsetX, hero.posY + Grid.offsetY + 4);
		}

		for (int i = 0; i < shells.size(); i++) {

			int[] shell = (int[]) shells.elementAt(i);
			(shell[3] == 0 ? GameCanvas.zidanSprite : GameCanvas.zidan1Sprite).draw(shell[0] + Grid.offsetX, shell[1] + Grid.offsetY + 3);
		}

		for (int i = 0; i < blasts.size(); i++) {

			int[] blast = (int[]) blasts.elementAt(i);
			(blast[2] == 0 ? GameCanvas.baozha1Sprite : GameCanvas.baozha3Sprite).draw(blast[0] + Grid.offsetX, blast[1] + Grid.offsetY);
		}

		//剩余秒数
		g.setClip(0, 0, 176, 208);
		g.setColor(16776960);
		// Negative time shows as 0; the number is whole seconds, aligned to the top right.
		g.drawString(String.valueOf(Math.max(0, timeLeft / 1000)), 172, 24, Graphics.TOP | Graphics.RIGHT);

	}

	//整张地图缩在一屏内
	public final void drawMap(Graphics g) {

		// The cell size is the largest whole size that fits both ways: 20 columns and 15 rows give
		// min(8, 13) = 8.
		int size = Math.min(176 / columns, 208 / rows);
		g.setClip(0, 0, 176, 208);
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);

		for (int r = 0; r < rows; r++) {

			for (int c = 0; c < columns; c++) {

				g.setColor(cells[r][c] > 0 ? 8421504 : 3158064);
				// Each square leaves a 1-pixel gap to its neighbours.
				g.fillRect(c * size, r * size, size - 1, size - 1);
			}
		}

		g.setColor(65280);

		for (int i = 0; i < 4; i += 2) {

			if (exitCells[i] >= 0) {

				g.fillRect(exitCells[i] * size, exitCells[i + 1] * size, size - 1, size - 1);
			}
		}

		g.setColor(16776960);

		for (int i = 0; i < items.size(); i++) {

			Achievement item = (Achievement) items.elementAt(i);

			if (item.isActive()) {

				// Items and enemies are smaller squares inset by 2 pixels; with size 8 they are 3
				// by 3.
				g.fillRect(item.column * size + 2, item.row * size + 2, size - 5, size - 5);
			}
		}

		g.setColor(16711680);

		for (int i = 0; i < actors.size(); i++) {

			Actor actor = (Actor) actors.elementAt(i);

			if (actor.health > 0) {

				g.fillRect(actor.getColumn() * size + 2, actor.getRow() * size + 2, size - 5, size - 5);
			}
		}

		g.setColor(255);
		// The hero is drawn last, so its square lies on top of anything else in the same cell.
		g.fillRect(hero.getColumn() * size + 2, hero.getRow() * size + 2, size - 5, size - 5);

	}

}
