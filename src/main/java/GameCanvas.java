/*
 * Runs the whole handheld game on one full-screen canvas. A background thread repaints at most
 * once every 80 ms, and each paint acts as both renderer and state machine, driven by the static
 * screenState. A paint first runs initState when needsRedraw is set, then draws the current
 * screen, then reads the edge-detected key bits to choose the next state. Key callbacks only
 * record bit masks, which paint turns into keyRelease and keyHold; lockKeys clears them and blocks
 * presses for a number of loop passes. The class also lays out paged text from word.txt, plays
 * MIDI and AMR audio, saves 17 ints to a record store, and hands gameplay in state 20 to a
 * GameState.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Each menu array holds the selected index in slot 0 and the largest index in slot 1; nextItem
	 * and prevItem wrap between 0 and that bound. The canvas is made current and its thread
	 * started before random is assigned, but random is only read when the defeat screen draws.
	 */
	public GameCanvas() {

		helpMenu = new int[2];
		helpTexts = new String[] { "游戏简介", "操作说明", "玩法指南", "客服信息", "返回" };
		pauseMenu = new int[2];
		pauseTexts = new String[] { "继续", "保存", "音乐 ", "返回主菜单", "返回" };
		menuItems = new String[] { "新游戏", "继续", "音乐 ", "积分榜", "帮助", "关于", "制作组", "退出游戏" };
		onOffLabels = new String[] { "开", "关" };
		arrowBlink = 0;
		levelNames = new String[] { "", "突破外围", "冲入基地", "城市之战I", "城市之战II", "城市之战III", "基地战I", "基地战II", "基地战III", "军营之战I", "军营之战II", "军营之战III", "突破大本营", "迷宫战I", "迷宫战II", "大本营战I", "大本营战II", "决战(前篇)", "决战(终篇)" };
		stageIds = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };
		titleOffset = 0;
		backBuffer = null;
		mainMenu = new int[2];
		// With these bounds, mainMenu covers indices 0..7 and helpMenu covers 0..4. pauseMenu
		// stops at 3, so the fifth pause text is neither drawn nor selectable.
		mainMenu[1] = menuItems.length - 1;
		helpMenu[1] = helpTexts.length - 1;
		pauseMenu[1] = pauseTexts.length - 2;
		// Starting at -1 keeps the first playSound call from taking the replay branch, so it
		// builds a new Sound.
		currentSound = -1;
		popupWidth = 0;
		popupHeight = 0;
		popupOpen = false;
		cheatCode = 0;
		cheatEnabled = false;
		saveMessage = "保存成功";

		// Paint returns at once until run calls initCanvas, because the painting flag starts true.
		Display.getDisplay(GTSMIDlet.instance).setCurrent(this); //显示游戏主界面
		new Thread(this).start();
		random = new Random();	//初始化随机变量

	}

	//需要时重新设置显示,然后重绘
	public final void resume() {

		// scheduleShow sets this flag, and the next resume makes the canvas current again before
		// repainting.
		if (deferDisplay) {

			deferDisplay = false;
			Display.getDisplay(GTSMIDlet.instance).setCurrent(this);
		}
		repaint();

	}

	/**
	 * The ranking board id that the main menu and the end screens pass to ScreenSwitcher.
	 */
	public int rankingId = 112;

	//清除当前显示
	public final void clearDisplay() {

		// Skipped when the MIDlet instance is not set.
		if (GTSMIDlet.instance != null) {
			Display.getDisplay(GTSMIDlet.instance).setCurrent(null);
		}

	}

	//标记下次重绘时重新设置显示
	public final void scheduleShow() {
		deferDisplay = true;

	}

	/**
	 * The main menu's exit item clears this flag; run then leaves its loop and destroys the
	 * MIDlet.
	 */
	private boolean running = true;
	private boolean deferDisplay;
	//防止重复绘图
	private boolean painting = true;

	//按键状态
	private static int keyPress;
	/**
	 * Bits of keys released before any paint saw them held. Paint clears keyPress after a frame in
	 * which this is non-zero, so a tap shorter than one frame still gets exactly one frame.
	 */
	private static int releasedKeys;
	/**
	 * keyPress as it stood at the previous paint; its only other writers are lockKeys and
	 * hideNotify, which clear it.
	 */
	private static int keyHold;
	/**
	 * Despite the name, this holds bits that are set in keyPress but were not held at the previous
	 * paint, which is a press edge. A key kept down therefore reports once.
	 */
	private static int keyRelease;
	/**
	 * The number of run-loop passes during which keyPressed and keyRepeated ignore input; run
	 * subtracts one per pass.
	 */
	private static long keyLockTime;

	/**
	 * Values used: -2 logos, -1 loading, 0 main menu, 2 help, 3 to 8 text pages, 9 and 10 level
	 * screens, 20 play, 21 level cleared, 22 defeat, 23 pause, 24 map, 25 victory, 100 achievement
	 * popup. hideNotify adds 300 while the app is in the background.
	 */
	public static int screenState = -2;
	/**
	 * Set only for the duration of paint; drawRegion draws through it, so drawRegion works only
	 * while a paint is running.
	 */
	public static Graphics currentGraphics;
	/**
	 * Its height also sets the text line spacing through initTextLayout.
	 */
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * drawRegion compares its transform argument against this value to mirror the source x before
	 * handing the transform to DirectUtils.
	 */
	public static int mirrorFlag = 8192;
	private Image[] logoImages = new Image[3];
	/**
	 * Shared by the logo and loading states; initCanvas sets it to 19, and the logo state counts
	 * down from there.
	 */
	private int frameCounter = 0;

	/**
	 * Fixed slots filled during loading: 7 and 8 on the logo screen, 21 in initState for state -1,
	 * and the rest in two batches during state -1. Drawing code indexes these slots by number.
	 */
	public static Image[] images = new Image[25];
	/**
	 * Also used as the retry flag for the loops in initState.
	 */
	public boolean imagesLoaded = false;

	//游戏逻辑和图像
	public GameState game = null;

	//为真时在下次绘制前初始化当前状态
	public static boolean needsRedraw = true;

	//精灵资源
	public static SpriteSet tk1Sprite;
	/**
	 * Every sprite set is loaded on the logo frame where frameCounter is 11, and their starting
	 * actions are set later on frame -21, after loading.
	 */
	public static SpriteSet zidanSprite;
	public static SpriteSet tk2Sprite;
	public static SpriteSet baozha1Sprite;
	public static SpriteSet baozha3Sprite;
	public static SpriteSet miaozhunGreenSprite;
	public static SpriteSet miaozhunYellowSprite;
	public static SpriteSet guijiSprite;
	public static SpriteSet dianguangSprite;
	public static SpriteSet trackPrimary;
	public static SpriteSet trackSecondary;
	public static SpriteSet trackTertiary;
	public static SpriteSet jipucheSprite;
	public static SpriteSet dantouSprite;
	public static SpriteSet paoSprite;
	public static SpriteSet nineteenSprite;
	public static SpriteSet fanghuzhaoSprite;
	public static SpriteSet jiguangSprite;
	public static SpriteSet bossSprite;
	public static SpriteSet zidan1Sprite;

	/**
	 * Drawing runs before input handling, so a state chosen by a key appears on the next paint.
	 * needsRedraw makes that next paint call initState first.
	 */
	public final void paint(Graphics graphics) {

		// painting guards against reentry and stays true before initCanvas and after the exit
		// item, so those paints draw nothing.
		if (painting) {

			return;
		}

		painting = true;

		if (needsRedraw) {

			initState();
		}

		// Example: keyHold 0 and keyPress 32 give keyRelease 32; on the next paint keyHold is 32,
		// so the same held key gives 0.
		keyRelease = ~keyHold & keyPress;
		keyHold = keyPress;
		currentGraphics = graphics;
		currentGraphics.setFont(font);

		// Labelled so that the level-cleared icon loop can leave the whole drawing switch.
		draw: switch (screenState) {

			//logo渐变
			case -2:

				// The first paint reads 15, and the counter then steps 11, 7, 3, -1 and on down to
				// -33. The first logo shows from 15 to -13, the second from -17 to -29, and -33
				// moves to state -1. The equality checks below for 11, 3 and -21 only fire because
				// the start is 19 and the step is 4.
				frameCounter -= 4;
				if (frameCounter > -15 && frameCounter < 20) {

					graphics.setColor(16777215);
					graphics.setClip(0, 0, 176, 208);
					graphics.fillRect(0, 0, 176, 208);
					drawRegion(logoImages[0], 0, 0, logoImages[0].getWidth(), logoImages[0].getHeight(), (176 - logoImages[0].getWidth()) / 2, (208 - logoImages[0].getHeight()) / 2, 0);
				}
				//第二张图
				if (frameCounter > -30 && frameCounter <= -15) {

					graphics.setColor(16777215);
					graphics.setClip(0, 0, 176, 208);
					graphics.fillRect(0, 0, 176, 208);
					drawRegion(logoImages[1], 0, 0, logoImages[1].getWidth(), logoImages[1].getHeight(), 0, 0, 0);
					drawRegion(logoImages[2], 0, 0, logoImages[2].getWidth(), logoImages[2].getHeight(), (176 - logoImages[2].getWidth()) / 2, (208 - logoImages[2].getHeight()) / 2, 0);
				}

				if (frameCounter < -30) {

					screenState = -1;
					needsRedraw = true;
				}

				// Actions are set here on sprite sets that were loaded at frame 11, which comes
				// earlier in this countdown.
				if (frameCounter == -21) {

					ResourceManager.prepare();
					bossSprite.setAction(4, SpriteSet.defaultFrame, -1);
					nineteenSprite.setAction(4, SpriteSet.defaultFrame, -1);
					jipucheSprite.setAction(4, SpriteSet.defaultFrame, -1);
					tk1Sprite.setAction(4, SpriteSet.defaultFrame, -1);
					tk2Sprite.setAction(4, SpriteSet.defaultFrame, -1);
					baozha1Sprite.setAction(0, SpriteSet.defaultFrame, -1);
					baozha3Sprite.setAction(0, SpriteSet.defaultFrame, -1);
					miaozhunGreenSprite.setAction(0, SpriteSet.defaultFrame, -1);
					miaozhunYellowSprite.setAction(0, SpriteSet.defaultFrame, -1);
					guijiSprite.setAction(0, SpriteSet.defaultFrame, -1);
					dianguangSprite.setAction(0, SpriteSet.defaultFrame, -1);
					dantouSprite.setAction(0, SpriteSet.defaultFrame, -1);
					paoSprite.setAction(4, SpriteSet.defaultFrame, -1);
					fanghuzhaoSprite.setAction(0, SpriteSet.defaultFrame, -1);
					jiguangSprite.setAction(0, SpriteSet.defaultFrame, -1);
					// All three track references share the single guiji sprite set object.
					trackTertiary = guijiSprite;
					trackSecondary = guijiSprite;
					trackPrimary = guijiSprite;

				}

				//加载精灵资源(包括精灵定义文件和它的图像)
				if (frameCounter == 11) {

					// Collects garbage before the large sprite batch to free heap for the images.
					System.gc();
					ResourceManager.loadImage("/tk1.png");
					ResourceManager.loadImage("/tk2.png");
					ResourceManager.loadImage("/zidan.png");
					ResourceManager.loadImage("/zidan-1.png");
					ResourceManager.loadImage("/miaozunqi.png");
					ResourceManager.loadImage("/miaozunqi-1.png");
					ResourceManager.loadImage("/baozha-1.png");
					ResourceManager.loadImage("/baozha-3.png");
					ResourceManager.loadImage("/guiji.png");
					ResourceManager.loadImage("/dianguang.png");
					ResourceManager.loadImage("/dantou.png");
					ResourceManager.loadImage("/pao.png");
					ResourceManager.loadImage("/19.png");
					ResourceManager.loadImage("/fanghuzhao.png");
					ResourceManager.loadImage("/jipuche.png");
					ResourceManager.loadImage("/jiguang.png");
					ResourceManager.loadImage("/boss.png");
					bossSprite = ResourceManager.loadSprite("/boss.sfb");
					jiguangSprite = ResourceManager.loadSprite("/jiguang.sfb");
					jipucheSprite = ResourceManager.loadSprite("/jipuche-2.sfb");
					tk1Sprite = ResourceManager.loadSprite("/tk1.sfb");
					tk2Sprite = ResourceManager.loadSprite("/tk2.sfb");
					zidanSprite = ResourceManager.loadSprite("/zidan.sfb");
					zidan1Sprite = ResourceManager.loadSprite("/zidan-1.sfb");
					baozha1Sprite = ResourceManager.loadSprite("/baozha-1.sfb");
					baozha3Sprite = ResourceManager.loadSprite("/baozha-3.sfb");
					miaozhunGreenSprite = ResourceManager.loadSprite("/miaozhun4060green.sfb");
					miaozhunYellowSprite = ResourceManager.loadSprite("/miaozhun4060yellow.sfb");
					guijiSprite = ResourceManager.loadSprite("/guiji.sfb");
					dianguangSprite = ResourceManager.loadSprite("/dianguang.sfb");
					dantouSprite = ResourceManager.loadSprite("/dantou.sfb");
					paoSprite = ResourceManager.loadSprite("/pao.sfb");
					nineteenSprite = ResourceManager.loadSprite("/19.sfb");
					fanghuzhaoSprite = ResourceManager.loadSprite("/fanghuzhao.sfb");
					ResourceManager.finishLoading();

				}

				// A failed icon load only clears imagesLoaded; the logo sequence still continues.
				try {

					if (frameCounter == 3) {

						images[7] = loadImage("icon");
						images[8] = loadImage("icon-1");
					}

				} catch (Exception exc) {

					imagesLoaded = false;
				}


				break;

			// Starting from -33 and dropping by one per paint, the two image batches load on the
			// paints that read -35 and -40. The state ends on any key once both are loaded, or
			// once the counter has passed -45.
			case -1:

				// Load errors are swallowed, so if one image in a batch fails, the images after it
				// in that batch stay unloaded.
				try {

					if (frameCounter == -35) {

						images[4] = loadImage("anjian");
						images[5] = loadImage("juezhan-01");
						images[6] = loadImage("shuzi");
						images[0] = loadImage("logo60-01");
						images[1] = loadImage("logo60-02");
						images[2] = loadImage("logo60-03");
						images[3] = loadImage("logo60-04");
						images[9] = loadImage("di");
						images[10] = loadImage("diban60");
						images[11] = loadImage("juezhan-02");

					}

					if (frameCounter == -40) {

						images[15] = loadImage("dankong");
						images[16] = loadImage("shengli");
						images[17] = loadImage("shibai");
						images[18] = loadImage("daoju");
						images[19] = loadImage("canhai");
						images[20] = loadImage("jiantou");
						images[22] = loadImage("GTS");
						images[12] = loadImage("juezhan-03");
						images[13] = loadImage("juezhan-04");
						images[14] = loadImage("zhang");

					}

				} catch (Exception e) {
				}

				frameCounter--;
				graphics.setColor(15790320);
				graphics.setClip(0, 0, 176, 208);
				graphics.fillRect(0, 0, 176, 208);
				// Slot 21 is loaded by the retry loop in initState for state -1, so it is present
				// by the time this draws.
				drawRegion(images[21], 0, 0, images[21].getWidth(), images[21].getHeight(), (176 - images[21].getWidth()) / 2, (208 - images[21].getHeight()) / 2, 0);
				break;

			//主菜单
			case 0:
				// Background and bottom art are drawn first, then the title image slides in from x
				// 0.
				graphics.setClip(0, 0, 176, 208);
				drawRegion(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), (176 - images[0].getWidth()) / 2, 0, 0);
				drawRegion(images[2], 0, 0, images[2].getWidth(), images[2].getHeight(), (176 - images[2].getWidth()) / 2, 208 - images[2].getHeight(), 0);
				drawRegion(images[1], 0, 0, images[1].getWidth(), images[1].getHeight(), titleOffset, 45, 0);

				// The title advances 6 px per paint while below 55, so it stops at 60 after ten
				// steps.
				if (titleOffset < 55) {

					titleOffset += 6;
				}


				// The left half of the arrow sheet is drawn on both sides, mirrored on the right.
				// While a flash timer runs, the right half of the sheet is drawn over it for 5
				// frames after a press.
				drawRegion(images[4], 0, 0, images[4].getWidth() / 2, images[4].getHeight(), 38 - images[4].getWidth() / 2, 152, 0);
				drawRegion(images[4], 0, 0, images[4].getWidth() / 2, images[4].getHeight(), 138, 152, mirrorFlag);

				if (flashTimers[0] != 0) {

					flashTimers[0]--;
					drawRegion(images[4], images[4].getWidth() / 2, 0, images[4].getWidth() / 2, images[4].getHeight(), 38 - images[4].getWidth() / 2, 152, 0);
				}


				if (flashTimers[1] != 0) {

					flashTimers[1]--;
					drawRegion(images[4], images[4].getWidth() / 2, 0, images[4].getWidth() / 2, images[4].getHeight(), 138, 152, mirrorFlag);
				}

				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(65453);

				// Item 2 is the music toggle, so its label gets the on or off word appended.
				if (mainMenu[0] != 2) {

					// With HCENTER, x 88 centres text on the 176-pixel screen.
					graphics.drawString(menuItems[mainMenu[0]], 88, 152, Graphics.HCENTER | Graphics.TOP);
				} else {

					graphics.drawString(new StringBuffer(menuItems[mainMenu[0]]).append(onOffLabel(musicOn)).toString(), 88, 152, Graphics.HCENTER | Graphics.TOP);
				}

				drawRegion(images[22], 0, 0, images[22].getWidth(), images[22].getHeight(), (176 - images[22].getWidth()) / 2, 205 - images[22].getHeight(), 0);
				break;

			//帮助菜单
			case 2:

				// The help screen draws a bordered panel and five entries spaced 30 px apart
				// starting at y 40.
				graphics.setColor(0);
				graphics.setClip(0, 0, 176, 208);
				graphics.fillRect(0, 0, 176, 208);
				drawBorder(images[5], rectTable, 10, 10, 10, 15);
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(253, 229, 189);

				for (int i = 0; i <= helpMenu[1]; i++) {

					graphics.drawString(helpTexts[i], 88, 40 + 30 * i, Graphics.HCENTER | Graphics.TOP);
				}

				// arrowBlink runs 1 to 9 and back to 0, so the arrow shows one half of the sheet
				// for 7 frames and the other half for 3.
				arrowBlink = ++arrowBlink % 10;

				if (arrowBlink < 7) {

					drawRegion(images[4], 0, 0, images[4].getWidth() / 2, images[4].getHeight(), 30, 40 + 30 * helpMenu[0], mirrorFlag);
				} else {

					drawRegion(images[4], images[4].getWidth() / 2, 0, images[4].getWidth() / 2, images[4].getHeight(), 30, 40 + 30 * helpMenu[0], mirrorFlag);
				}

				break;

			//文字页面
			case 3:
			// Every text page draws the current page of the text that initState laid out on
			// entering the state.
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:

				graphics.setColor(0);
				graphics.setClip(0, 0, 176, 208);
				graphics.fillRect(0, 0, 176, 208);
				drawBorder(images[5], rectTable, 10, 5, 10, 16);
				graphics.setColor(253, 229, 189);
				graphics.setClip(0, 0, 176, 208);
				drawText(graphics, pageIndex, 19, 12);
				break;

			// Shows the level screen for levelCount and a fixed number. With digits 4, drawNumber
			// draws the lowest five digits, so this shows 23456.
			case 9:

				graphics.setColor(0);
				graphics.setClip(0, 0, 176, 208);
				graphics.fillRect(0, 0, 176, 208);
				drawLevelSelect(images, levelCount, menuItems, graphics);
				drawNumber(123456, images[6], digitRects, graphics, 50, 50, 4);
				break;

			//选择关卡
			case 10:
				// The neighbouring level numbers appear left and right only when they fall within
				// 1..18.
				drawLevelSelect(images, currentLevel, menuItems, graphics);

				if (currentLevel - 1 > 0) {

					drawNumber(currentLevel - 1, images[6], digitRects, graphics, -56, 139, 1);
				}

				drawNumber(currentLevel, images[6], digitRects, graphics, -2, 139, 1);

				if (currentLevel + 1 < 19) {

					drawNumber(currentLevel + 1, images[6], digitRects, graphics, 50, 139, 1);
				}

				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(253, 229, 189);
				drawText(graphics, pageIndex, 18, 50);
				break;

			//游戏界面
			case 20:

				// The tiled back buffer is copied, then the game and HUD are drawn on top. With
				// digits 9, drawNumber still stops after eight places, so a score of 1234 shows as
				// 00001234.
				ResourceManager.update();
				graphics.setClip(0, 0, 176, 208);
				drawRegion(backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), 0, 0, 0);
				game.draw(graphics);
				drawHud(images, 4, 4, digitRects, graphics);
				drawNumber(score, images[6], digitRects, graphics, 0, 208 - images[6].getHeight() - 5, 9);
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.setColor(1093375);
				break;

			//过关,按已通过的关数画图标
			case 21: {

				// One images[14] icon is drawn per cleared level, three to a row at x 5, 58 and
				// 111 with 30 px between rows. With levelCount 4, row 0 gets three icons and row 1
				// gets one before the break leaves the switch.
				graphics.setClip(0, 0, 176, 208);
				drawRegion(images[9], 0, 0, images[9].getWidth(), images[9].getHeight(), 0, 0, 0);

				int count = 0;
				int even = 1;

				for (int row = 0; row <= levelCount / 3; row++) {


					if (even != 0) {

						for (int col = 0; col < 3; col++) {

							count++;
							drawRegion(images[14], 0, 0, images[14].getWidth(), images[14].getHeight(), 5 + col * 53, row * 30, 0);

							if (count >= levelCount) {
								break draw;
							}
						}

						even = (even != 0) ? 0 : 1;

					} else {

						for (int col = 0; col < 3; col++) {

							count++;
							drawRegion(images[14], 0, 0, images[14].getWidth(), images[14].getHeight(), 5 + col * 53, row * 30, 0);

							if (count >= levelCount) {
								break draw;
							}
						}

						even = (even != 0) ? 0 : 1;

					}
				}

				break;
			}

			//失败
			case 22:

				graphics.setClip(0, 0, 176, 208);

				// The defeat image is drawn only on the first paint after initState sets
				// blastPending; later paints in this state draw nothing over it.
				if (blastPending) {

					blastPending = false;
					drawRegion(images[9], 0, 0, images[9].getWidth(), images[9].getHeight(), 0, 0, 0);

					for (int i = 0; i < 4; i++) {

						// Math.abs of nextInt() % 88 lies in 0..87, so the holes land at x 44..131
						// and y 52..155.
						drawRegion(images[15], 0, 0, images[15].getWidth(), images[15].getHeight(), 44 + Math.abs(random.nextInt() % 88), 52 + Math.abs(random.nextInt() % 104), 0);
					}

					drawRegion(images[17], 0, 0, images[17].getWidth(), images[17].getHeight(), (176 - images[17].getWidth()) / 2, (208 - images[17].getHeight()) / 2, 0);

				}
				break;

			//暂停菜单
			case 23:

				// The game is drawn beneath the pause box so play stays visible behind the menu.
				graphics.setClip(0, 0, 176, 208);
				drawRegion(backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), 0, 0, 0);
				game.draw(graphics);
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(12987408);

				drawFrame(graphics, 20, 40, 136, 90);
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(253, 229, 189);

				// Four rows at y 50, 70, 90 and 110, up to pauseMenu[1]. Row 2 is the music toggle
				// and gets the on or off word.
				for (int i = 0; i <= pauseMenu[1]; i++) {	

					if (i == 2) {

						graphics.drawString(new StringBuffer(pauseTexts[i]).append(onOffLabel(musicOn)).toString(), 88, 50 + i * 20, Graphics.HCENTER | Graphics.TOP);
					} else {
						 
						graphics.drawString(pauseTexts[i], 88, 50 + i * 20, Graphics.HCENTER | Graphics.TOP);
					}

				}

				 
				// The arrow sits 3 px above each row, at y 47 + 20 * selected index.
				drawRegion(images[4], 0, 0, images[4].getWidth() / 2, images[4].getHeight(), 30, 47 + 20 * pauseMenu[0], mirrorFlag);

				// After a successful save, messageTimer is 10, so the message covers the menu for
				// 10 frames and then play resumes.
				if (messageTimer != 0) {

					messageTimer--;
					drawFrame(graphics, 20, 40, 136, 90);
					graphics.setColor(253, 229, 189);
					graphics.drawString(saveMessage, 88, 80, Graphics.HCENTER | Graphics.TOP);

					if (messageTimer == 0) {

						screenState = 20;
					}

				}

				break;

			// While the map state is active, GameState draws the map, and nothing else is drawn
			// here.
			case 24:

				game.drawMap(graphics);
				break;

			//胜利
			case 25:

				graphics.setClip(0, 0, 176, 208);
				drawRegion(images[9], 0, 0, 176, 208, 0, 0, 0);
				drawRegion(images[16], 0, 0, images[16].getWidth(), images[16].getHeight(), (176 - images[16].getWidth()) / 2, (208 - images[16].getHeight()) / 2, 0);
				break;

			//成就展示
			case 100:

				// The popup grows on each paint, and its text appears only once the width has
				// reached 150.
				drawPopup(graphics);

				if (popupWidth >= 150) {

					graphics.setColor(253, 229, 189);
					graphics.setClip(0, 0, 176, 208);
					drawText(graphics, pageIndex, 17, 58);
				}
				break;

			default:
				break;

		}

		// Input handling for the state that was just drawn.
		switch (screenState) {

			case -1:
				// This leaves the loading screen on a key press once the counter is below -40, by
				// which point both batches are loaded, or unconditionally below -45.
				if (keyRelease != 0 && frameCounter < -40 || frameCounter < -45) {

					screenState = 0;
					needsRedraw = true;
				} 
				break;

			case 0:


				// Bit 8192 resets the sequence. Bits 256, 4, 16 and 64 each shift in a 4-bit digit
				// of 2, 1, 3 or 4, and matching the constant enables the cheat. Because shifting
				// drops the high bits, only the last eight such presses count.
				if (keyRelease == 8192) {

					cheatCode = 0;
				}

				if (keyRelease == 256) {

					cheatCode = cheatCode << 4 | 2;

					if (cheatCode == 571556675) {	//作弊码

						cheatEnabled = true;
					}

				}

				if (keyRelease == 4) {

					cheatCode = cheatCode << 4 | 1;

					if (cheatCode == 571556675) {

						cheatEnabled = true;
					}

				}

				if (keyRelease == 16) {

					cheatCode = cheatCode << 4 | 3;

					if (cheatCode == 571556675) {

						cheatEnabled = true;
					}

				}

				if (keyRelease == 64) {

					cheatCode = cheatCode << 4 | 4;

					if (cheatCode == 571556675) {

						cheatEnabled = true;
					}

				}

				//首页操作
				if (keyRelease == 16) {

					// Bits 16 and 64 step the main menu back and forward and also feed the
					// sequence above. The matching side arrow flashes for 5 frames.
					prevItem(mainMenu);
					flashTimers[0] = 5; //按键箭头闪烁的时间
				}

				if (keyRelease == 64) {

					nextItem(mainMenu);
					flashTimers[1] = 5;
				}


				//主菜单操作
				if (keyRelease == 32 || keyRelease == 4096) {

					// Bit 32 comes from key codes -5, 5 and '5', and bit 4096 from -6 and 6;
					// either one activates the shown item.
					switch (mainMenu[0]) {


						//新游戏
						case 0:

							// A new game unlocks only level 1, zeroes the score and the 14 save
							// values, and sets 4 lives.
							levelCount = 1;
							currentLevel = 1;
							needsRedraw = true;
							saveData = new int[14];
							score = 0;
							GameState.lives = 4;
							screenState = 10;
							break;

						//继续
						case 1:

							// The saved record is 17 ints: lives, levelCount and score, followed
							// by the 14 values copied into saveData.
							int[] record = new int[17];

							if (loadGame(record)) {

								GameState.lives = record[0];
								levelCount = record[1];
								score = record[2];
								currentLevel = levelCount;

								if (saveData == null) {

									saveData = new int[14];
								}


								System.arraycopy(record, 3, saveData, 0, record.length - 3);
							} else {

								//没有存档时按新游戏处理
								levelCount = 1;
								currentLevel = 1;
								needsRedraw = true;
								saveData = new int[14]; 
								score = 0;		
								GameState.lives = 4;
								screenState = 10;
							}

							// Both branches end on the level select screen, which reloads text for
							// levelCount.
							needsRedraw = true;
							screenState = 10;
							needsRedraw = true;
							break;

						//音乐设置
						case 2:

							// Turning music on builds a fresh looping player for the menu tune.
							// Turning it off stops and closes the player, and a missing player is
							// tolerated by the catch.
							musicOn = !musicOn;

							if (musicOn) {

								try {

									player = Manager.createPlayer(getClass().getResourceAsStream("/logo.mid"), "audio/midi");
									player.realize();//为解码实例化播放器
									player.prefetch();//预取数据进行播放
									player.setLoopCount(-1);//循环次数
									volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl"); //获取音量控制
									volumeControl.setLevel(254);
									player.start();

								} catch (Exception e) {
								}
							} else {

								try {

									player.stop();
									player.close();
									player = null;
								} catch (Exception e) {
								}
							}

							break;

						//积分榜
						case 3:

							// The flag is set before ScreenSwitcher takes the display, so
							// hideNotify does not add 300 to the state, and showNotify later
							// reinitialises the main menu.
							switchingScreen = true;
							new ScreenSwitcher(Display.getDisplay(GTSMIDlet.instance), this).showRanking(rankingId);
							break;
						//帮助
						case 4:

							screenState = 2;
							break;

						//关于
						case 5:

							screenState = 7;
							needsRedraw = true;
							break;

						//制作组
						case 6:

							screenState = 8;
							needsRedraw = true;
							break;

						//退出
						case 7:

							// Setting painting stops further frames from drawing while run leaves
							// its loop.
							running = false;
							painting = true;
							break;

						default:
							break;
					}
				}

				break;

			case 2:

				// Bits 4 and 256, from key codes -1/1 and -2/2, move up and down the help list;
				// bit 8192 goes back.
				if (keyRelease == 4) {

					prevItem(helpMenu);
				}

				if (keyRelease == 256) {

					nextItem(helpMenu);
				}

				if (keyRelease == 8192) {

					screenState = 0;
				}

				if (keyRelease == 32 || keyRelease == 4096) {

					switch (helpMenu[0]) {

						case 0:

							screenState = 3;
							needsRedraw = true;
							break;

						case 1:

							screenState = 4;
							needsRedraw = true;
							break;

						case 2:

							screenState = 5;
							needsRedraw = true;
							break;

						case 3:

							screenState = 6;
							needsRedraw = true;
							break;

						case 4:

							screenState = 0;
							break;

						default:
							break;
					}
				}

				break;

			case 3:
			case 4:
			case 5:
			case 6:
				// Bit 256 pages forward, and past the last page it returns to help. Bit 4 pages
				// back but stops at page 1.
				if (keyRelease == 256) {

					if (pageIndex < pageCount) {

						pageIndex++;
					} else {

						screenState = 2;
						needsRedraw = true;
					}
				}

				if (keyRelease == 4 && pageIndex > 1) {

					pageIndex--;
				}

				if (keyRelease == 8192) {

					screenState = 2;
					pageIndex = 1;	//初始化
					needsRedraw = true;
				}

				break;

			case 7:
			case 8:

				// The about and credits pages return to the main menu instead of help. Their back
				// key does not set needsRedraw, so the main menu is not reinitialised.
				if (keyRelease == 4 && pageIndex > 1) {

					pageIndex--;
				}

				if (keyRelease == 256) {

					if (pageIndex < pageCount) {

						pageIndex++;
					} else {

						screenState = 0;
						needsRedraw = true;
					}

				}

				if (keyRelease == 8192) {

					screenState = 0;
					pageIndex = 1;
				}

				break;

			case 9:

				if (keyRelease == 8192) {

					screenState = 0;
					pageIndex = 1;
				}

				break;

			case 10:

				// Changing level reloads the section whose key is level + 100 and lays it out in a
				// 140 by 50 box. For example, stepping to level 3 loads the section for "103".
				if (keyRelease == 16 && currentLevel > 1) {

					currentLevel--;
					clearText();
					loadText("/word.txt", 5, String.valueOf(currentLevel + 100));
					layoutText(font, 1, 140, 50);
					pageIndex = 1;
				}

				if (keyRelease == 64) {

					// Normally play can only reach the highest unlocked level; with the cheat
					// enabled, it can reach 18.
					int maxLevel = levelCount;

					if (cheatEnabled) {

						maxLevel = 18;
					}

					if (currentLevel < maxLevel) {

						currentLevel++;
						clearText();
						loadText("/word.txt", 5, String.valueOf(currentLevel + 100));
						layoutText(font, 1, 140, 50);
						pageIndex = 1;

					}
				}

				if (keyRelease == 256 && pageIndex < pageCount) {

					pageIndex++;
				}

				if (keyRelease == 4 && pageIndex > 1) {

					pageIndex--;
				}

				// Starting play stops and closes the menu music before state 20 is initialised.
				if (keyRelease == 32) {

					try {		

						player.stop();
						player.close();
						player = null;
					} catch (Exception e) {
					}

					screenState = 20;			
					needsRedraw = true;
				}

				break;

			case 20:

				//作弊时生命值保持不变
				if (cheatEnabled) {

					// With the cheat on, health is reset to 5 before each update.
					game.hero.health = 5;
				}

				game.update();

				// Input and checks wait until GameState reports that it has loaded; initState
				// clears the flag on each entry to play.
				if (GameState.loaded) {

					if (game.items != null && game.items.size() > 0) {

						for (int i = 0; i < game.items.size(); i++) {

							// The first item that is triggered but not yet unlocked is unlocked,
							// applies its bonus and opens the popup. The break limits this to one
							// item per frame.
							if (((Achievement) game.items.elementAt(i)).triggered && !Achievement.unlocked[((Achievement) game.items.elementAt(i)).id]) {

								Achievement.unlocked[((Achievement) game.items.elementAt(i)).id] = true;
								achievementId = ((Achievement) game.items.elementAt(i)).id;
								screenState = 100;
								applyPowerUp(this, achievementId);
								needsRedraw = true;
								break;
							}
						}
					}

					// Bit 32 collects items on the hero's cell and plays sound 5; bit 2, from '1',
					// plays sound 2.
					if (keyRelease == 32) {

						collectItems();
						playSound(5);
					}

					if (keyRelease == 2) {

						playSound(2);
					}

					game.handleKeys(keyRelease, keyHold);
					// Zero or negative health ends the game on the defeat screen.
					if (game.hero.health <= 0) {

						screenState = 22;
						needsRedraw = true;
					}

					//最后一关: 消灭所有类型8的敌人即胜利
					if (GameState.level == 18) {

						// On level 18 there is no exit. The level is won when no actor of type 8
						// has health left, which also holds when the actor list is empty or null.
						boolean bossesDefeated = true;

						if (game.actors != null && game.actors.size() > 0) {

							for (int i = 0; i < game.actors.size(); i++) {

								if (((Actor) game.actors.elementAt(i)).type == 8 && ((Actor) game.actors.elementAt(i)).health > 0) {

									bossesDefeated = false;
								}
							}
						}

						if (bossesDefeated) {

							screenState = 25;
							needsRedraw = true;
						}

					}

					//到达出口即过关
					if (GameState.level != 18) {

						// exitCells holds two column and row pairs. The hero is tested at the cell
						// half its height above posY, in grid coordinates shifted by the grid
						// offset.
						for (int i = 0; i < 2; i++) {

							if (game.exitCells[i * 2] == Grid.columnAt(Grid.offsetX, Grid.offsetY, game.hero.posX + Grid.offsetX, game.hero.posY + Grid.offsetY - game.hero.height / 2) && game.exitCells[i * 2 + 1] == Grid.rowAt(Grid.offsetX, Grid.offsetY, game.hero.posX + Grid.offsetX, game.hero.posY + Grid.offsetY - game.hero.height / 2)) {

								screenState = 21;
								// Nine locked passes, about 720 ms at 80 ms per pass, keep the
								// press that finished the level from also leaving the cleared
								// screen.
								lockKeys(9L);
							}
						}

					}

					// Bit 8 from '3' adds 10 frames of blinking to the lives counter in drawHud.
					if (keyRelease == 8) {

						blinkTimer += 10;
					}

					// Bits 4096 and 2048 pause with the first item selected; bit 1 from '0' opens
					// the map and locks keys for 9 passes.
					if (keyRelease == 4096 || keyRelease == 2048) {

						screenState = 23;
						pauseMenu[0] = 0;
					}

					if (keyRelease == 1) {

						screenState = 24;
						lockKeys(9L);
					}

					//按住9键用积分换生命
					if (keyHold == 512 && score > 0 && game != null && game.hero != null && game.hero.health < 18) {

						// While '9' (bit 512) is held and health is below 18, 20 points are moved
						// into healCounter per frame. Each 300 points, which takes 15 frames, adds
						// one health.
						score -= 20;
						healCounter += 20;

						//300积分=1点生命
						if (healCounter >= 300) {

							healCounter = 0;
							game.hero.health++;
						}

					}
				}

				break;

			//过关画面
			case 21:
				// Any key unlocks the next level, up to 18, and adds lives based on the new count.
				// For example, levelCount 7 gives 7 / 5 * 2 + 4 = 6 lives, with the total capped
				// at 99.
				if (keyRelease != 0) {

					screenState = 10;
					needsRedraw = true;
					levelCount = Math.min(levelCount + 1, 18);
					GameState.lives += levelCount / 5 * 2 + 4;	
					if (GameState.lives > 99) {
						GameState.lives = 99;
					}

					try {

						// A new looping menu player is built even with music off, so checkMusic
						// can start it later; it only starts now if music is on.
						player = Manager.createPlayer(getClass().getResourceAsStream("/logo.mid"), "audio/midi");
						player.realize();//为解码实例化播放器
						player.prefetch();//预取数据进行播放
						player.setLoopCount(-1);//循环次数
						volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
						volumeControl.setLevel(254);

						if (musicOn) {

							player.start();
						}
					} catch (Exception e) {
					}
				}

				break;

			case 22:

				// Any key returns to the main menu and submits the score through ScreenSwitcher.
				if (keyRelease != 0) {

					screenState = 0;
					switchingScreen = true;
					new ScreenSwitcher(Display.getDisplay(GTSMIDlet.instance), this).submitScore(rankingId, score);
				}

				break;

			case 23:	//暂停页面的选择操作

				if (keyRelease == 4) {

					prevItem(pauseMenu);
				}

				if (keyRelease == 256) {

					nextItem(pauseMenu);
				}

				if (keyRelease == 8192) {

					screenState = 20;
				}


				if (keyRelease == 32 || keyRelease == 4096) {

					switch (pauseMenu[0]) {

						case 0:		//继续

							screenState = 20;
							break;

						case 1:		//保存

							// Saves lives, levelCount, score and saveData. The confirmation timer
							// starts only when the record store write succeeds.
							if (saveGame(GameState.lives, levelCount, score, saveData)) {

								messageTimer = 10;
							}

							break;

						case 2:		//音乐开关

							// Only the flag changes here. checkMusic runs only below state 20, so
							// the player is not touched until the game returns to the menus.
							musicOn = !musicOn;
							break;

						case 3:		//返回主菜单

							screenState = 0;
							needsRedraw = true;
							break;

						default:
							break;
					}
				}

				break;

			case 24:

				// Any key closes the map and returns to play.
				if (keyRelease != 0) {

					screenState = 20;
				}

				break;

			case 25:
				if (keyRelease != 0) {

					switchingScreen = true;
					new ScreenSwitcher(Display.getDisplay(GTSMIDlet.instance), this).submitScore(rankingId, score);
					screenState = 0;
					needsRedraw = true;
				}
				break;

			case 100:

				// Bit 32 pages through the popup text, and on the last page it returns to play.
				// Every press clears the triggered flag of all items.
				if (keyRelease == 32 && popupWidth >= 150) {

					if (pageIndex < pageCount) {

						pageIndex++;
					} else {

						screenState = 20;
					}

					if (game.items != null && game.items.size() > 0) {

						for (int i = 0; i < game.items.size(); i++) {

							((Achievement) game.items.elementAt(i)).triggered = false;
						}
					}
				}
				break;

			default:
				break;

		}

		//从后台返回后等待按5键
		if (screenState >= 300) {

			// A background return leaves the state offset by 300, and the prompt is drawn until
			// '5' is pressed. The 300 is then removed, the old player is closed, and the audio for
			// the restored state is rebuilt: menu music below 20, sound 1 for play, and the
			// victory tune for 25.
			currentGraphics.setColor(16776960);
			currentGraphics.setClip(0, 0, 176, 208);
			currentGraphics.drawString("按5键返回游戏", 88, 104, Graphics.HCENTER | Graphics.TOP);

			if (keyRelease == 32) {

				screenState -= 300;

				try {

					if (player != null) {

						player.stop();
						player.close();
						player = null;

					} else {

						player = null;
					}

				} catch (Exception e) {
				}

				if (screenState < 20) {

					try {

						player = Manager.createPlayer(getClass().getResourceAsStream("/logo.mid"), "audio/midi");
						player.realize();//为解码实例化播放器
						player.prefetch();//预取数据进行播放
						player.setLoopCount(-1);//循环次数
						volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
						volumeControl.setLevel(254);

						if (musicOn) {

							player.start();
						}
					} catch (Exception e) {
					}
				}

				if (screenState == 20) {

					playSound(1);
				}

				if (screenState == 25) {

					try {

						player = Manager.createPlayer(getClass().getResourceAsStream("/9.mid"), "audio/midi");
						player.realize();//为解码实例化播放器
						player.prefetch();//预取数据进行播放
						player.setLoopCount(-1);//循环次数
						volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
						volumeControl.setLevel(254);

						if (musicOn) {

							player.start();
						}
					} catch (Exception e) {
					}
				}
			}
		}

		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(16711680);

		// When a release arrived before this paint saw the key as held, the press is cleared now,
		// after the frame has used it.
		if (releasedKeys != 0) {

			keyPress = 0;
		}

		releasedKeys = 0;
		currentGraphics = null;
		painting = false;

	}

	//主循环,每帧至少80毫秒
	public final void run() {

		// initCanvas runs on this thread, so the first frames are drawn only after it has cleared
		// the painting flag.
		Thread.yield();
		initCanvas();

		while (running) {

			// checkMusic restarts a stopped menu player only on the menu and loading screens.
			if (screenState < 20) {

				checkMusic();
			}

			long start = System.currentTimeMillis();

			if (keyLockTime > 0L) {

				keyLockTime -= 1L;
			}

			// serviceRepaints waits for paint to finish, so the 80 ms budget below includes
			// drawing time.
			repaintNow();

			// Busy-waits with yields until 80 ms have passed since the frame started.
			while (System.currentTimeMillis() - start < 80L) {

				Thread.yield();
			}

			// The real frame length is added to the game clocks, the hero's state timer while its
			// state is 1, and the countdown, so timing follows wall time even when a frame runs
			// long.
			frameTime = System.currentTimeMillis() - start;

			if (screenState == 20 && game != null && game.hero != null) {

				game.elapsed += frameTime;

				if (game.hero.state == 1) {

					game.hero.stateTime += frameTime;
				}

				game.clock += frameTime;

				if (game.timeLeft > 0) {

					// timeLeft counts down in milliseconds and stops being reduced once it reaches
					// zero or less.
					game.timeLeft = (int) (game.timeLeft - frameTime);
				}
			}

			// Forces a collection when free heap drops below 11 KB.
			if (Runtime.getRuntime().freeMemory() / 1024L < 11L) {

				System.gc();
			}
		}

		// Reached only after running is cleared by the main menu's exit item.
		GTSMIDlet.instance.destroyApp(true);

	}

	public int[] mainMenu;

	//游戏帮助
	public int[] helpMenu;

	public String[] helpTexts;

	//暂停
	public int[] pauseMenu;
	public String[] pauseTexts;
	public String[] menuItems;
	public String[] onOffLabels;
	public int arrowBlink;

	//图片切割信息
	public int[][] rectTable;
	/**
	 * rectTable comes from 0.sid and holds border slices; digitRects comes from 1.sid and is
	 * indexed by digit value, so it needs at least ten rows. Both are reloaded each time the main
	 * menu initialises.
	 */
	public int[][] digitRects;
	public String[] levelNames;

	//积分
	public static int score = 0;

	/**
	 * The 14 ints saved after lives, level count and score; both new game and a failed load
	 * replace it with zeros.
	 */
	public static int[] saveData;

	/**
	 * Loaded from images named 1 to 20, one per stageIds entry.
	 */
	public static Image[] stageImages = null;
	public String[] stageIds;
	/**
	 * Pages are counted from 1, matching how drawText indexes pageOffsets.
	 */
	public int pageIndex = 1;

	//菜单左右箭头的闪烁计时
	public int[] flashTimers = new int[2];
	/**
	 * The title's x position; the main menu resets it to 0 each time it is entered.
	 */
	public int titleOffset;

	public long frameTime;

	public Image backBuffer;

	public VolumeControl volumeControl;

	private Player player;

	//音乐开关
	public static boolean musicOn = true;
	/**
	 * The AMR Sound reused by playSound when the same id is played again.
	 */
	public Sound sound;

	//用于屏幕转换
	public static boolean switchingScreen = false;

	/**
	 * Id of the sound held in the sound field, so repeated plays skip reloading it.
	 */
	public int currentSound;

	//成就展示的索引
	public static int achievementId;

	/**
	 * Shared generator; only the defeat screen's hole positions read it.
	 */
	public static Random random;
	public static int secondsPlayed;

	/**
	 * levelCount is the highest unlocked level and is what gets saved; currentLevel is the one
	 * chosen on the level screen and passed to GameState.
	 */
	public int levelCount;
	public int currentLevel;

	public boolean blastPending = false;

	//成就弹框
	public int popupWidth;
	/**
	 * popupStep grows by one per paint, so each growth step is larger than the one before.
	 */
	public int popupHeight;
	public boolean popupOpen;
	public int popupStep;

	private int cheatCode;
	private boolean cheatEnabled;
	private int blinkTimer;
	private int messageTimer;
	private String saveMessage;
	private int healCounter;

	/**
	 * Line spacing becomes the font height plus 3. Mode 0 is the only mode in which layoutText
	 * splits text into lines.
	 */
	public final void initTextLayout(int fontHeight) {

		setTextLayout(fontHeight, 0);

	}

	/**
	 * In word.txt, a backslash followed by n ends the line and a backslash followed by p starts a
	 * new page; markerCodes below is indexed by the loadText textType.
	 */
	public static final char escapeChars[] = { 'n', 'p' }; //分别表示换行和换页

	//word.txt中各段文字的标记
	public static final char markerCodes[][] = { { 'H' }, { 'A' }, { 'S' }, { 'P' }, { 'E' }, { 'D' }, { 'I' }, { 'G' }, { 'C' } };

	/**
	 * Text of the current section as loaded by loadText; layoutText and drawText read it.
	 */
	private char[] text;

	private int textLength;


	/**
	 * pageCount and lineCount are written by layoutText; page navigation compares pageIndex
	 * against pageCount.
	 */
	public int pageCount;
	private int lineCount;

	private int textBoxHeight;
	private int textWidth;
	private int lineHeight;
	/**
	 * charOffsets holds the start index of each line. Despite the name, charLengths holds each
	 * line's exclusive end index, so a line's length is the end minus the start.
	 */
	private int charOffsets[];
	private int charLengths[];
	/**
	 * pageOffsets holds, for each page, the 1-based number of its first line.
	 */
	private int pageOffsets[];

	//分段的标识符
	private int paragraphOffsets[];

	/**
	 * Pixels between baselines; setTextLayout stores the font height plus 3.
	 */
	private int lineSpacing;
	private int alignMode;
	/**
	 * Scroll position for alignMode 4; clearText sets it to -1 so scrolling restarts from the
	 * bottom.
	 */
	private int scrollY;


	private int textMode;

	//对话框
	public final void drawFrame(Graphics g, int x, int y, int width, int height) {

		// Fills the inside black and outlines two rectangles, 3 px apart, with the same colour.
		g.setClip(0, 0, 176, 208);
		g.setColor(0); //黑
		g.fillRect(x + 3, y + 3, width - 6, height - 6);
		g.setColor(902899);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 3, y + 3, width - 6, height - 6);

	}

	/**
	 * Sets the logo state with needsRedraw, so the first paint loads the logo images; frameCounter
	 * 19 starts the countdown the logo state relies on.
	 */
	public final void initCanvas() {

		painting = false;
		screenState = -2;
		needsRedraw = true;

		initTextLayout(font.getHeight());
		frameCounter = 19;

	}

	/**
	 * Wraps past the bound: [7, 7] becomes [0, 7].
	 */
	public final void nextItem(int array[]) {

		array[0]++;

		if (array[0] > array[1]) {

			array[0] = 0; //到底部循环
		}

	}

	/**
	 * Wraps below zero to the bound: [0, 4] becomes [4, 4].
	 */
	public final void prevItem(int array[]) {

		array[0]--;

		if (array[0] < 0) {

			array[0] = array[1];
		}

	}

	//关卡选择画面
	public final void drawLevelSelect(Image[] images, int level, String[] labels, Graphics graphics) {

		// The level argument picks only the name shown at the top, from levelNames, which has 19
		// entries, so it must be 0 to 18. The progress marker below uses the currentLevel field.
		drawRegion(images[9], 0, 0, images[9].getWidth(), images[9].getHeight(), 0, 0, 0);
		drawRegion(images[10], 0, 0, images[10].getWidth(), images[10].getHeight(), (176 - images[10].getWidth()) / 2, 20, 0);
		graphics.setColor(253, 229, 189);
		graphics.setClip(0, 0, 176, 208);
		graphics.drawString(levelNames[level], 88, 22, Graphics.HCENTER | Graphics.TOP);
		drawBorder(images[5], rectTable, 10, 40, 10, 5);
		drawRegion(images[7], 0, 0, images[7].getWidth(), images[7].getHeight(), (176 - images[7].getWidth()) / 2, (208 - images[7].getHeight()) / 2 + 10, 0);

		// Draws 176 / width + 1 copies of images[12] at 16 px steps across y 140.
		for (int i = 0; i <= 176 / images[12].getWidth(); i++) {

			drawRegion(images[12], 0, 0, images[12].getWidth(), images[12].getHeight(), i * 16, 140, 0);
		}

		for (int i = 0; i < 3; i++) {

			drawRegion(images[11], 0, 0, images[11].getWidth(), images[11].getHeight(), i * 53 + 15, 130, 0);
		}

		drawRegion(images[13], 0, 0, images[13].getWidth(), images[13].getHeight(), (176 - images[13].getWidth()) / 2, 180, 0);
		//进度条上的关卡位置
		drawRegion(images[7], 0, 0, images[7].getWidth(), images[7].getHeight(), images[13].getWidth() * currentLevel / 19 - 10, 180, 0);

	}

	//游戏中的状态栏
	public final void drawHud(Image[] images, int x, int y, int[][] rects, Graphics graphics) {

		// The health bar is 5 px per point from x 67; for example, health 18 gives a 90 px bar.
		drawRegion(images[3], 0, 0, images[3].getWidth(), images[3].getHeight(), 0, 0, 0);
		drawRegion(images[7], 0, 0, images[7].getWidth(), images[7].getHeight(), 9, 7, 0);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(65280);

		if (game.hero.health > 0) {

			graphics.fillRect(67, 6, game.hero.health * 5, 6);
		}

		drawRegion(images[8], 0, 0, images[8].getWidth(), images[8].getHeight(), 126, 208 - images[8].getHeight() - 2, 0);

		if (blinkTimer > 0) {

			blinkTimer--;
		}

		//计时期间数字闪烁
		if (blinkTimer % 3 != 1) {

			// After blinkTimer is decremented, the lives counter hides when the value mod 3 is 1.
			// A fresh 10 therefore hides it on 7, 4 and 1, which is 3 frames out of 10.
			drawNumber(GameState.lives, images[6], digitRects, graphics, 75, 208 - images[6].getHeight() - 5, 1);
		}

	}

	//用切片拼出边框: 0-3为四个角,4为横边,5为竖边
	private void drawBorder(Image image, int rects[][], int x, int y, int columns, int rows) {

		// Columns - 1 horizontal slices go along the top and bottom edges, and rows vertical
		// slices go down each side. The four corners are drawn last, over the ends of the edges.
		for (int n = 0; n < columns - 1; n++) {

			drawRegion(image, rects[4][0], rects[4][1], rects[4][2], rects[4][3], x + n * rects[4][2], y, 0);
			drawRegion(image, rects[4][0], rects[4][1], rects[4][2], rects[4][3], x + n * rects[4][2], y + rects[5][3] * rows, 0);

		}

		for (int n = 0; n < rows; n++) {

			drawRegion(image, rects[5][0], rects[5][1], rects[5][2], rects[5][3], x, y + n * rects[5][3], 0);
			drawRegion(image, rects[5][0], rects[5][1], rects[5][2], rects[5][3], x + rects[4][2] * columns - rects[4][2] / 2, y + n * rects[5][3], 0);

		}

		drawRegion(image, rects[0][0], rects[0][1], rects[0][2], rects[0][3], x, y, 0);

		drawRegion(image, rects[1][0], rects[1][1], rects[1][2], rects[1][3], x + rects[4][2] * columns - rects[1][2] - 1, y, 0);

		drawRegion(image, rects[2][0], rects[2][1], rects[2][2], rects[2][3], x, y + rects[5][3] * rows - rects[4][3] / 2 - 2, 0);

		drawRegion(image, rects[3][0], rects[3][1], rects[3][2], rects[3][3], x + rects[4][2] * columns - rects[1][2] - 2, y + rects[5][3] * rows - rects[4][3] / 2 - 2, 0);

	}

	//切到后台
	public final void hideNotify() {


		// Clears all key state so that no key stays held while the canvas is hidden.
		keyHold = 0;
		keyPress = 0;
		keyRelease = 0;

		try {

			if (player != null) {

				player.stop();
				player.close();
				player = null;
			}

		} catch (Exception e) {
		}

		// Play becomes pause first. Because 23 is neither below 20 nor 25, a paused game does not
		// get the 300 offset.
		if (screenState == 20) {

			//立即暂停
			screenState = 23;
			pauseMenu[0] = 0;

		}

		// Menu screens and the victory screen get the 300 offset and the "press 5" prompt, unless
		// the hide came from ScreenSwitcher. Keys are locked for 5 passes.
		if ((screenState < 20 || screenState == 25) && !switchingScreen) {

			screenState += 300;
			lockKeys(5L);

		}
	}

	public final void showNotify() {

		// Returning from the ranking or score screen reinitialises the main menu, which restarts
		// its music and reloads the slice tables.
		if (screenState == 0 && switchingScreen) {

			needsRedraw = true;
		}

		switchingScreen = false;

	}

	public final void repaintNow() {

		// serviceRepaints blocks until the pending paint has run.
		repaint();
		serviceRepaints();

	}

	//键码转换为按键位
	private int mapKey(int key) {

		// Negative codes and their positive counterparts give the same bit. Unlisted codes give 0,
		// which clears keyPress when pressed.
		int bit = 0;

		switch (key) {



			case -7:
			case 7:
				bit = 8192;
				break;

			case -6:
			case 6:
				bit = 4096;
				break;

			case -5:
			case 5:
			case 53:
				bit = 32;
				break;

			case -4:
			case 4:
				bit = 64;
				break;

			case -3:
			case 3:
				bit = 16;
				break;

			case -2:
			case 2:
				bit = 256;
				break;

			case -1:
			case 1:
				bit = 4;
				break;

			case 35: // '#'
				bit = 2048;
				break;

			case 42: // '*'
				bit = 1024;
				break;

			case 48: // '0'
				bit = 1;
				break;

			case 49: // '1'
				bit = 2;
				break;

			case 51: // '3'
				bit = 8;
				break;

			case 55: // '7'
				bit = 128;
				break;

			case 57: // '9'
				bit = 512;
				break;

			default:
				break;

		}

		return bit;

	}

	public final void keyPressed(int key) {

		//锁定期间忽略输入
		if (keyLockTime > 0L) {

			// While keys are locked, presses are dropped entirely rather than queued.
			return;
		}

		// Assignment rather than OR, so only the most recent key counts as pressed.
		keyPress = mapKey(key);

	}



	public final void keyRepeated(int key) {

		if (keyLockTime > 0L) {
			return;
		}

		// A repeat re-sets the same bit, but keyRelease is 0 because keyHold already has it, so
		// only keyHold observes repeats.
		keyPress = mapKey(key);

	}


	public final void keyReleased(int key) {

		key = mapKey(key);

		// If paint has already seen the key as held, the bit is cleared now. Otherwise the release
		// is recorded so paint can clear it after one frame of use.
		if ((keyHold & key) != 0) {

			keyPress &= ~key;
			return;
		}

		releasedKeys |= key;

	}

	//清空按键并在一段时间内锁定输入
	public static final void lockKeys(long frames) {

		// Resets every key mask so no edge fires from a press made before the lock.
		keyLockTime = frames;
		keyHold = 0;
		keyRelease = 0;
		keyPress = 0;

	}

	//贴图,transform为8192时水平翻转,16384时垂直翻转,180时旋转
	public static final void drawRegion(Image image, int srcX, int srcY, int width, int height, int x, int y, int transform) {

		// With a transform, the whole image is flipped, so the source offset is mirrored too,
		// keeping the same visual part inside the clip. For example, a 40 px image with srcX 0 and
		// width 20 becomes srcX 20.
		if (transform == mirrorFlag) {

			srcX = image.getWidth() - srcX - width;
		} else if (transform == 16384) {

			srcY = image.getHeight() - srcY - height;
		} else if (transform == 180) {

			srcX = image.getWidth() - srcX - width;
			srcY = image.getHeight() - srcY - height;

		}

		// The clip is set to the destination rectangle, and the image is offset so only the chosen
		// region is visible; the clip is left in place afterwards.
		currentGraphics.setClip(x, y, width, height);

		if (transform != 0) {

			DirectUtils.getDirectGraphics(currentGraphics).drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT, transform);
			return;
		}

		currentGraphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);

	}

	//加载png图片
	public static final Image loadImage(String fileName) throws Exception {

		// Builds "/" + name + ".png", a path at the root of the JAR.
		return Image.createImage((new StringBuffer("/")).append(fileName).append(".png").toString());

	}

	//加载sid图片切割信息
	private int[][] loadSidRects(int id) {

		int[][] rects = null;

		try {

			DataInputStream in = new DataInputStream("a".getClass().getResourceAsStream(new StringBuffer("/").append(id).append(".sid").toString()));	//读取二进制流
			// File /<id>.sid holds one count byte, then per rectangle one ignored byte and four
			// little-endian shorts (x, y, width, height). On a read error the partly filled table
			// is returned, or null if the count itself failed.
			byte count = in.readByte();
			// Each row becomes {x, y, width, height} read in that order.
			rects = new int[count][4];

			for (int k = 0; k < count; k++) {

				in.readByte();

				for (int l = 0; l < 4; l++) {
					rects[k][l] = readShort(in);
				}
			}

			in.close();
			return rects;

		} catch (Exception exception) {
			System.out.println("create rectangle error.");
		}

		return rects;

	}

	//按低字节在前读取short
	public static final short readShort(DataInputStream in)
			throws IOException {

		// Little-endian: bytes 0x34 then 0x12 give 0x1234. A -1 from either read makes the OR
		// negative, which throws EOFException.
		int low = in.read();
		int high = in.read();

		if ((low | high) < 0) {

			throw new EOFException();
		}

		return (short) ((high << 8) + (low << 0));

	}

	//按低字节在前读取char
	public static final char readChar(DataInputStream in)
			throws IOException {

		// Same byte order as readShort, giving one 16-bit character, so text files are read two
		// bytes per character.
		int low = in.read();
		int high = in.read();

		if ((low | high) < 0) {

			throw new EOFException();
		}

		return (char) ((high << 8) + (low << 0));

	}


	public final void setTextLayout(int lineSpacing, int textMode) {

		// The extra 3 px adds a gap between lines; layoutText subtracts it again at the top of
		// each page.
		this.lineSpacing = lineSpacing + 3;
		this.textMode = textMode;

	}

	public final void clearText() {

		// Resetting scrollY to -1 makes the next scrolling draw start from its initial position.
		textLength = 0;
		text = null;
		charOffsets = null;
		pageOffsets = null;
		scrollY = -1;

	}

	//绘制一页文字,alignMode为3时居中,为4时居中滚动
	public final void drawText(Graphics graphics, int targetPage, int xOffset, int yOffset) {

		int startX = xOffset;
		int startY = yOffset;
		char chars[] = text;
		int line = pageOffsets[targetPage - 1];
		int lastLine = targetPage < pageCount ? pageOffsets[targetPage] - 1 : lineCount;
		Font font = graphics.getFont();

		switch (alignMode) {

			// Mode 3, used for the credits, centres each line within textWidth. A do-while always
			// draws the first line, and empty lines only advance y.
			case 3:

				do {
					int start = charOffsets[line - 1];
					int len;
					if ((len = charLengths[line - 1] - start) != 0) {

						graphics.drawChars(chars, start, len, xOffset + (textWidth - font.charsWidth(chars, start, len)) / 2, startY, Graphics.TOP | Graphics.LEFT);
					}
					startY += lineSpacing;
				} while (line++ < lastLine);

				return;

			// Mode 4 scrolls every line upward by 1 px per call inside a clip lineHeight tall.
			// Once scrollY passes textBoxHeight plus lineHeight, it restarts at lineSpacing.
			case 4: {
				int first = pageOffsets[0];
				int last = lineCount;
				int bottom = yOffset + lineHeight;
				int next;

				if (scrollY >= 0 && scrollY <= textBoxHeight + lineHeight) {

					scrollY = next = scrollY + 1;

				} else {

					next = lineSpacing;
				}

				scrollY = next;
				int drawY = bottom - scrollY;
				graphics.setClip(xOffset, yOffset, textWidth, lineHeight);

				do {
					int start = charOffsets[first - 1];
					int len;
					if ((len = charLengths[first - 1] - start) != 0 && drawY > yOffset - lineSpacing && drawY < bottom) {

						graphics.drawChars(chars, start, len, xOffset + (textWidth - font.charsWidth(chars, start, len)) / 2, drawY, Graphics.TOP | Graphics.LEFT);
					}
					drawY += lineSpacing;

				} while (first++ < last);

				return;
			}

			// Any other mode, including the 1 passed by most callers, draws lines left-aligned
			// from xOffset.
			default:

				do {
					int start = charOffsets[line - 1];
					int len;
					if ((len = charLengths[line - 1] - start) != 0) {

						graphics.drawChars(chars, start, len, startX, startY, Graphics.TOP | Graphics.LEFT);
					}
					startY += lineSpacing;
				} while (line++ < lastLine);

				return;
		}


	}

	//成就弹框展开
	public final void drawPopup(Graphics graphics) {

		// Width grows by 15, 30, 45 and 60 to reach 150, and height by 7, 14, 21 and 28 to reach
		// 70, so the text appears on the fourth paint. The paint after that fixes the size and
		// marks the popup open.
		graphics.setClip(0, 0, 176, 208);

		if (!popupOpen) {

			if (popupWidth < 150) {

				popupStep++;
				popupWidth += 15 * popupStep;
				popupHeight += 7 * popupStep;

			} else {

				popupWidth = 150;
				popupHeight = 70;
				popupOpen = true;
				popupStep = 0;
			}

		}

		graphics.setColor(0);
		graphics.fillRect(15, 55, popupWidth, popupHeight);
		graphics.setColor(16711680);
		graphics.setColor(902899);
		graphics.drawRect(11, 51, popupWidth + 7, popupHeight + 7);
		graphics.setColor(902899);
		graphics.drawRect(15, 55, popupWidth - 1, popupHeight - 1);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(15790320);

	}

	//把文字分成行和页
	public final void layoutText(Font font, int alignMode, int textWidth, int lineHeight) {

		// loadText must have run since the last clearText, or this throws.
		if (text == null) {

			throw new NullPointerException();
		}

		this.textWidth = textWidth;
		this.lineHeight = lineHeight;

		char chars[] = text;
		this.alignMode = alignMode;
		// The fixed buffers limit a section to 100 lines and 30 pages; more would make the array
		// stores throw.
		int lineStarts[] = new int[100];
		int lineEnds[] = new int[100];
		int pageStarts[] = new int[30];
		int paragraphStarts[] = new int[100];
		int lines = 0;
		int pages = 0;
		int pos = 0;
		int paragraphs = 0;
		int height = lineHeight;
		int length = this.textLength;
		boolean escaped = false;
		int newParagraph = 1;

		// Only text mode 0 is split; any other mode leaves zero lines and pages.
		if (textMode == 0) {

			while (pos < length) {

				// Lines are numbered from 1 in pageOffsets because the page start is recorded
				// after the line count has been incremented.
				lineStarts[lines++] = pos;	//行的起点

				//超出高度则换页
				if (height >= lineHeight) {

					// height starts at lineHeight, so the first line opens page 1. Each later page
					// opens when the running height reaches the box height. With lineSpacing 15
					// and a 178 px box, this gives 12 lines per page.
					pageStarts[pages++] = lines;
					height = lineSpacing - 3;

					if (newParagraph != 0) {

						paragraphStarts[paragraphs++] = pages;
						newParagraph = 0;
					}

				}

				// Characters are taken while the accumulated width stays under textWidth. The next
				// character's width is added before the test, and the index is clamped at the end
				// of the text.
				for (int width = font.charWidth(chars[pos]); width < textWidth && pos < length; width += font.charWidth(chars[pos < length ? pos : length - 1])) {

					char c1;

					if ((c1 = chars[pos++]) == '\\') {

						char c2;

						//换行
						if ((c2 = chars[pos]) == escapeChars[0]) {

							// The line ends after a backslash-n, and the two escape characters are
							// excluded from it.
							pos++;
							escaped = true;
							break;
						}

						//换页
						if (c2 == escapeChars[1]) {

							// A backslash-p forces a new page on the next line and marks that page
							// as starting a paragraph.
							pos++;
							escaped = true;
							height = lineHeight;
							newParagraph = 1;
							break;
						}
					}

				}

				//去掉转义符
				lineEnds[lines - 1] = escaped ? (pos - 2) : pos;
				// The flag is cleared so the next line keeps its full end position.
				escaped = false;
				height += lineSpacing;

			}

		}

		charOffsets = new int[lines];
		System.arraycopy(lineStarts, 0, charOffsets, 0, lines);
		charLengths = new int[lines];
		System.arraycopy(lineEnds, 0, charLengths, 0, lines);
		pageOffsets = new int[pages];
		System.arraycopy(pageStarts, 0, pageOffsets, 0, pages);
		paragraphOffsets = new int[paragraphs];
		System.arraycopy(paragraphStarts, 0, paragraphOffsets, 0, paragraphs);
		lineCount = lines;
		pageCount = pages;
		// Used only by the scrolling mode, as the distance the text travels before restarting.
		textBoxHeight = lineSpacing * lines + 10;

	}

	//读取两个</标记>之间的文字
	public final void loadText(String txtPath, int textType, String key) {

		// An IOException other than end of file becomes IllegalArgumentException; reaching end of
		// file just ends the search with whatever was collected.
		try {

			DataInputStream in = new DataInputStream("a"
					.getClass().getResourceAsStream(txtPath));

			// A section is bounded by two identical closing-style tags "</marker>": the first
			// match opens it and the second ends it. For textType 5 the marker is 'D' followed by
			// key, so level 7 looks for "</D107>".
			int markerLength = markerCodes[textType].length;

			// With textType 5 the marker is the letter followed by key, so key must not be null.
			// Other types use the single letter alone.
			char marker[] = null;

			if (textType == 5) {

				char combined[] = new char[markerLength += key.length()];
				System.arraycopy(markerCodes[textType], 0, combined, 0,
						markerCodes[textType].length);
				System.arraycopy(marker = key.toCharArray(), 0, combined,
						markerCodes[textType].length, marker.length);
				marker = combined;

			} else {

				char plain[] = new char[markerLength];
				System.arraycopy(markerCodes[textType], 0, plain, 0, markerLength);
				marker = plain;

			}

			// Tags may be at most ten characters including the closing '>', since the tag buffer
			// has ten slots. The section body may be at most 1024 characters.
			char tag[] = new char[10];
			char buffer[] = new char[1024];
			int tagLength = 0;
			int count = 0;
			boolean inSection = false;
			boolean sectionEnded = false;
			boolean hasContent = false;

			// The first 16-bit unit of the file is discarded before scanning.
			readChar(in);	//跳过首个字符

			try {

				char ch;

				do {

					// Line breaks in the file are dropped, so text layout relies on the width
					// limit and on backslash escapes.
					if ((ch = readChar(in)) == '\n'
							|| ch == '\r') {
						continue;
					}

					if (ch == '<') {

						if ((ch = readChar(in)) == '/') {

							do {
								tag[tagLength++] = readChar(in);
							} while (tag[tagLength - 1] != '>');

							// A tag counts only if its length and every character match the
							// marker; a mismatch zeroes tagLength, which also cancels the match.
							if (--tagLength == markerLength) {

								for (int i = 0; i < tagLength; i++) {

									if (tag[i] != marker[i]) {

										tagLength = 0;
										break;
									}
								}

								if (tagLength != 0) {

									if (inSection) {

										sectionEnded = true;

									} else {

										inSection = true;
									}

								}
							}

							tagLength = 0;

						}
					} else if (inSection) {

						hasContent = true;
					}

					// Copying begins with the first non-'<' character after the opening tag. It
					// stops before the closing tag, or at end of file if no closing tag follows.
					if (inSection && hasContent) {

						if (sectionEnded) {

							break;
						}

						buffer[count++] = ch;

					}
				} while (true);
			} catch (EOFException e) {
			}

			in.close();
			// If no matching section is found, the text is empty and layoutText produces no lines.
			text = null;
			textLength = count;
			text = new char[textLength];
			System.arraycopy(buffer, 0, text, 0, textLength);
			System.gc();

		} catch (IOException e) {
			throw new IllegalArgumentException();
		}

	}


	/**
	 * Returns onOffLabels[0] for on and onOffLabels[1] for off, appended to the music menu items.
	 */
	public final String onOffLabel(boolean on) {

		if (on) {

			return onOffLabels[0];
		}

		return onOffLabels[1];

	}

	//把资源读入字节数组
	public static final byte[] readResource(String fileName) {

		// Reads the resource one byte at a time into memory. On any error it logs and returns
		// null.
		try {

			InputStream in = fileName.getClass()
					.getResourceAsStream(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			int read = in.read();

			for (; read >= 0; read = in.read()) {

				bytes.write(read);
			}

			in.close();
			return bytes.toByteArray();

		} catch (Exception exception) {

			System.out.println((new StringBuffer(
					"Failed loading data: ")).append(fileName).append(":")
					.append(exception.getMessage()).toString());

			exception.printStackTrace();
		}

		return null;
	}
	
	//播放音效
	public final void playSound(int soundId) {
		
		try {
			
			// With music off, no sound plays or changes.
			if(musicOn){
				
				// Playing the same id again reuses the loaded Sound; a different id stops and
				// drops it first.
				if(currentSound == soundId && sound != null){
					
					sound.play(1);
					
				}else{
					
					currentSound = soundId;
					
					if (sound != null){
						
						sound.stop();
						sound = null;
							
					}
					
					// Only ids 2, 4 and 5 have files; any other id leaves no sound, though
					// currentSound is still updated.
					switch(soundId){

					case 2:
	
						sound = new Sound(readResource("/4.amr"), 5);
						sound.setGain(150);
						break;
	
					case 4:
	
						sound = new Sound(readResource("/7.amr"), 5);
						break;
	
					case 5://射炮弹
						
						sound = new Sound(readResource("/1.amr"), 5);
						break;

					default:
						break;
	
					}
					
					if(sound != null){
						
						sound.play(1);
						
					}
								
				}
			
			}
			
		} catch (Exception e) {
		}
				
	}

	//存档: 3个整数加14个整数,每个按低字节在前写入
	public final boolean saveGame(int playerLives, int playerLevelCount, int playerScore, int extraData[]) {

		// Stores 17 little-endian ints in 68 bytes: lives, level count, score, then the 14 entries
		// of extraData, which must hold at least 14 values. Example: 4 lives is stored as 04
		// 00 00 00.
		byte data[] = new byte[68];
		// Example: a score of 10000 is stored as 10 27 00 00.
		data[0] = (byte) playerLives;
		data[1] = (byte) (playerLives >> 8);
		data[2] = (byte) (playerLives >> 16);
		data[3] = (byte) (playerLives >> 24);
		data[4] = (byte) playerLevelCount;
		data[5] = (byte) (playerLevelCount >> 8);
		data[6] = (byte) (playerLevelCount >> 16);
		data[7] = (byte) (playerLevelCount >> 24);
		data[8] = (byte) playerScore;
		data[9] = (byte) (playerScore >> 8);
		data[10] = (byte) (playerScore >> 16);
		data[11] = (byte) (playerScore >> 24);

		for (int i = 0; i < 14; i++) {

			data[12 + i * 4] = (byte) extraData[i];
			data[13 + i * 4] = (byte) (extraData[i] >> 8);
			data[14 + i * 4] = (byte) (extraData[i] >> 16);
			data[15 + i * 4] = (byte) (extraData[i] >> 24);
		}

		try {

			// The store is created when missing, and an empty store gets record 1 added first, so
			// setRecord can always overwrite record 1.
			RecordStore store = RecordStore.openRecordStore("Save", true);
			if (store.getNumRecords() <= 0) {

				store.addRecord(data, 0, data.length);
			}

			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			return true;
		} catch (Exception exception) {
			return false;
		}

	}

	public final boolean loadGame(int record[]) {

		byte data[] = new byte[68]; 

		try {

			// Opening without create throws if no save exists, and the catch returns false.
			RecordStore store = RecordStore.openRecordStore("Save", false);
			if (store.getNumRecords() <= 0) {

				store.closeRecordStore();
				return false;
			}

			// Reads record 1 into a 68-byte buffer, so the record array passed in must hold at
			// least 17 ints.
			store.getRecord(1, data, 0);
			store.closeRecordStore();

			for (int i = 0; i < 17; i++) {
				// Rebuilds each little-endian int: bytes 04 00 00 00 give 4.
				record[i] = (0xff & data[3 + i * 4]) << 24
						| (0xff & data[2 + i * 4]) << 16
						| (0xff & data[1 + i * 4]) << 8
						| (0xff & data[0 + i * 4]);
			}

			return true;

		} catch (Exception exception) {
			return false;
		}

	}

	//从个位起绘制数字
	private void drawNumber(int value, Image image, int rects[][],
			Graphics graphics, int x, int y, int digits) {

		// Digits are drawn from the units upward, each 11 px to the left of the last, starting at
		// x + 88, for places 0 up to min(digits, 7). Leading zeros are drawn, so 7 with digits 1
		// shows "07". The value must be non-negative because each digit indexes rects.
		int rest = value;

		for (int n = 0; n < 8; n++) {

			int digit = rest - rest / 10 * 10;

			if (n <= digits) {

				drawRegion(image, rects[digit][0], rects[digit][1], rects[digit][2], 12,
						(8 - n) * 11 + x, y, 0);

			}

			rest /= 10;

		}

		graphics.setColor(16711680);

		graphics.setClip(0, 0, 176, 208);

	}

	//道具
	public final void applyPowerUp(GameCanvas canvas, int itemId) {

		// Bonuses by item id: ids 17, 42, 32 and 7 add 4 lives, and id 28 adds 10. Id 19 adds a
		// tenth of the score, so 1234 gains 123. Id 12 adds 12000 ms to the countdown.
		switch (itemId) {
			default:
				break;

			case 17:
			case 42:
			case 32:
			case 7:
				GameState.lives += 4;
				break;

			case 28:
				GameState.lives += 10;
				break;

			case 19:
				score += score / 10; //增加积分
				break;

			case 26:
				canvas.game.hero.health = 5;
				break;

			case 35:
				canvas.game.hero.shieldTime = 12;
				break;

			case 12: //加时间
				canvas.game.timeLeft += 12000;
				break;

			case 37:
			case 41:
				score += 1000;
				break;

			case 43:
				canvas.game.hero.shieldTime = 12;
				score += 1000;
				break;

		}

	}

	//拾取玩家所在格子的物品
	private void collectItems() {

		// Only active items on the hero's current column and row are considered.
		if (game.items == null || game.items.size() <= 0) {

			return;
		}

		for (int i = 0; i < game.items.size(); i++) {

			if (((Achievement) game.items.elementAt(i)).isActive()
					&& ((Achievement) game.items.elementAt(i)).column == game.hero
							.getColumn()
					&& ((Achievement) game.items.elementAt(i)).row == game.hero
							.getRow()
							) {

				// Items without a case below trigger as soon as they are picked up.
				switch (((Achievement) game.items.elementAt(i)).id) {
					default:
						((Achievement) game.items.elementAt(i)).triggered = true;
						break;

					case 30:
						// Items 30/31 and 24/25 trigger by lives: below 30 (or 15) the first one
						// triggers, otherwise the second. The second also marks id 30 (or 24)
						// unlocked, so that popup can no longer appear.
						if (GameState.lives < 30) {

							((Achievement) game.items.elementAt(i)).triggered = true;
						}

						// Items 30/31 and 24/25 trigger by lives: below 30 (or 15) the first one
						// triggers, otherwise the second. The second also marks id 30 (or 24)
						// unlocked, so that popup can no longer appear.
						break;

					case 31:
						if (GameState.lives >= 30) {

							Achievement.unlocked[30] = true;
							((Achievement) game.items.elementAt(i)).triggered = true;
						}

						break;

					// Item 35 triggers only when the first game flag is 1, and item 20 only after
					// more than 60 recorded seconds.
					case 35:
						if (game.flags[0] == 1) {

							((Achievement) game.items.elementAt(i)).triggered = true;
						}

						break;

					case 24:
						if (GameState.lives < 15) {

							((Achievement) game.items.elementAt(i)).triggered = true;

						}

						break;

					case 25:

						if (GameState.lives >= 15) {

							Achievement.unlocked[24] = true;
							((Achievement) game.items.elementAt(i)).triggered = true;
						}

						break;

					case 100:
						break;

					case 20:
						if (secondsPlayed > 60) {

							((Achievement) game.items.elementAt(i)).triggered = true;
						}

						break;

				}

			}
		}

	}

	//音乐停止时重新播放
	public final void checkMusic() {

		// An existing player in any other state is restarted while music is on.
		if (musicOn && player != null && player.getState() != Player.STARTED) {

			// A player in any state other than started is restarted while music is on.
			startMusic();
		}

	}

	public final void startMusic() {

		if (musicOn) {

			try {
				// A null or closed player throws, and the exception is ignored.
				player.start();
			} catch (Exception e) {
			}
		}

	}

	//进入新状态时的初始化
	public final void initState() {

		// Runs once when a paint finds needsRedraw set; the flag is cleared at the end.
		switch (screenState) {

			default:
				break;

			case -2:

				try {

					logoImages[0] = loadImage("logo1");
					logoImages[1] = loadImage("logo2");
					logoImages[2] = loadImage("logo21");

				} catch (Exception exception) {

					exception.printStackTrace();

				}

				System.gc();
				break;

			// Both loads retry until they succeed, blocking the paint thread meanwhile.
			case -1:

				imagesLoaded = false;

				while (imagesLoaded == false) {

					try {

						images[21] = loadImage("logo3");
						imagesLoaded = true;

					} catch (Exception e) {

						imagesLoaded = false;

					}
				}

				stageImages = new Image[stageIds.length];
				imagesLoaded = false;

				while (imagesLoaded == false) {

					try {

						for (int i = 0; i < stageIds.length; i++) {

							stageImages[i] = loadImage(stageIds[i]);
						}

						imagesLoaded = true;

					} catch (Exception e) {

						imagesLoaded = false;
					}

				}

				break;

			//主菜单
			case 0:

				// Each entry to the menu resets the title slide and builds a new menu player,
				// started only if music is on.
				titleOffset = 0;

				try {


					player = Manager.createPlayer(getClass().getResourceAsStream("/logo.mid"), "audio/midi");
					player.realize();//为解码实例化播放器
					player.prefetch();//预取数据进行播放
					player.setLoopCount(-1);//循环次数
					volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
					volumeControl.setLevel(254);

					if (musicOn) {

						player.start();
					}
				} catch (Exception e) {
				}

				//加载图片切割信息
				rectTable = loadSidRects(0);
				digitRects = loadSidRects(1);

				break;

			//游戏简介
			case 3:

				// Each help and info page loads a different word.txt section by marker index and
				// lays it out in a 145 by 178 box. The credits page uses centred mode 3.
				clearText();
				loadText("/word.txt", 6, null);
				layoutText(font, 1, 145, 178);
				pageIndex = 1;
				break;

			//操作说明
			case 4:

				clearText();
				loadText("/word.txt", 8, null);
				layoutText(font, 1, 145, 178);
				pageIndex = 1;
				break;

			//玩法指南
			case 5:

				clearText();
				loadText("/word.txt", 7, null);
				layoutText(font, 1, 145, 178);
				pageIndex = 1;
				break;

			//客服信息
			case 6:

				clearText();
				loadText("/word.txt", 1, null);
				layoutText(font, 1, 145, 178);
				pageIndex = 1;
				break;

			//关于
			case 7:

				clearText();
				loadText("/word.txt", 4, null);
				layoutText(font, 1, 145, 178);
				pageIndex = 1;
				break;

			//制作组
			case 8:

				clearText();
				loadText("/word.txt", 2, null);
				layoutText(font, 3, 145, 178);
				pageIndex = 1;
				break;

			//选择关卡
			case 10:

				clearText();
				// The level screen opens on the highest unlocked level and shows that level's
				// text.
				loadText("/word.txt", 5, String.valueOf(levelCount + 100));
				layoutText(font, 1, 140, 50);
				pageIndex = 1;

				currentLevel = levelCount;

				break;

			//游戏界面
			case 20:

				// The active resource list is refilled from the base list before the new GameState
				// is built.
				ResourceManager.activeList.removeAllElements();

				for (int i = 0; i < ResourceManager.baseList.size(); i++) {

					ResourceManager.activeList.addElement(ResourceManager.baseList.elementAt(i));

				}

				// Play input stays ignored until GameState sets this flag again.
				GameState.loaded = false;

				game = new GameState(this, currentLevel);
				imagesLoaded = false;

				while (imagesLoaded == false) {

					try {

						backBuffer = Image.createImage(176, 208);
						imagesLoaded = true;

					} catch (Exception exception) {

						imagesLoaded = false;
					}

				}

				//用地砖铺满背景
				Graphics graphics = backBuffer.getGraphics();
				// Tiles tiles[0] at 30 px steps over the whole back buffer, one extra column and
				// row beyond the screen, so the edges are covered.
				graphics.setClip(0, 0, 176, 208);

				for (int col = 0; col <= backBuffer.getWidth() / Grid.tiles[0].getHeight(); col++) {

					for (int row = 0; row <= backBuffer.getHeight() / Grid.tiles[0].getWidth(); row++) {

						graphics.drawImage(Grid.tiles[0], col * 30, row * 30, 0);
					}

				}

				break;

			case 22:

				// Lets the defeat screen draw its one-time image on the next paint.
				blastPending = true;
				break;

			case 25:

				try {

					player = Manager.createPlayer(getClass().getResourceAsStream(
							"/9.mid"), "audio/midi");
					player.realize();//为解码实例化播放器
					player.prefetch();//预取数据进行播放
					// The victory tune plays once; the volume is set only when music is on.
					player.setLoopCount(1);//循环次数
					volumeControl = (VolumeControl) ((Controllable) player)
							.getControl("VolumeControl");

					if (musicOn) {

						volumeControl.setLevel(254);
						player.start();
					}
				} catch (Exception e) {
				}
				break;

			//成就展示
			case 100:

				// The popup restarts from zero size and loads the achievement's text section,
				// keyed by Achievement.textKey, into a 150 by 70 box.
				popupWidth = 0;
				popupHeight = 0;
				popupOpen = false;
				popupStep = 0;
				clearText();
				loadText("/word.txt", 5, Achievement.textKey(achievementId));

				layoutText(font, 1, 150, 70);
				pageIndex = 1;
				break;

		}

		needsRedraw = false;

	}


}
