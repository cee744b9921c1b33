/*
 * Shows a wrapped text block that scrolls upward inside a 128x116 area and restarts from the
 * bottom. Keys change the scroll speed or switch screens, and paint both draws and advances the
 * scroll.
 */
package unnamed;

import java.util.Vector;

import J2ME.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ContactScreen implements Screen {
	private String phoneText;
	private Vector lines;
	private int scrollY;
	private int scrollSpeed = 1;

	public ContactScreen() {
		phoneText = "客服电话:000-00000000";
		scrollY = 50;
		lines = TextUtil.wrapText(phoneText, Ui.font, 108, "~");
	}

	/**
	 * Key -6 or KEY_NUM8 adds one to the speed per press, up to 10; key 1000 resets it to 1.
	 */
	public final void onKey(int key) {
		switch (key) {
		case -6:
		case Canvas.KEY_NUM8:
			if (scrollSpeed < 10) {
				scrollSpeed++;
			}
			break;
		case -22:
			GameHost.instance.showScreen(3);

			break;
		case 1000:
			scrollSpeed = 1;
			break;
		}
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
		g.setColor(66, 51, 49);
		g.fillRect(0, 0, 128, 116);
		g.setClip(0, 0, 128, 116 - Ui.lineHeight - 2);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(lines.elementAt(i) + "", 2, 10 + i
					* Ui.lineHeight + scrollY, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 128, 116);
		g.drawString("返回", 128, 116, Graphics.RIGHT | Graphics.BOTTOM);
		// Once the last line is over 20 px above the top, the text restarts at y 116.
		if (scrollY + lines.size() * Ui.lineHeight > -20) {
			scrollY -= scrollSpeed;
		} else {
			scrollY = 116;
		}
	}

}
