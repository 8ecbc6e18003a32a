// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only drawImage is declared, without Nokia's FLIP and ROTATE constants or its pixel and polygon
 * methods.
 */
public interface DirectGraphics {

	//manipulation: 0 不变, 8192 水平翻转, 16384 垂直翻转, 180 旋转180度
	void drawImage(Image image, int x, int y, int anchor, int manipulation);

}
