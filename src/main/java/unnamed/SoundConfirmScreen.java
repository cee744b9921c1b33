/*
 * Asks whether sound should be on. The -21 soft key turns music on and -22 turns it off; both save
 * the setting and then show screen 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Screen;

public final class SoundConfirmScreen implements Screen {	
	
	 public SoundConfirmScreen() {
	}

	public final void onKey(int keyCode) {
	  	switch (keyCode) {
            
            case -21: // "确定"按键
                GameHost.instance.musicOn = true;
                GameHost.instance.saveMusicSetting();
                GameHost.instance.showScreen(3);
                break;
                
            case -22: // "取消"按键  
                GameHost.instance.musicOn = false;
                GameHost.instance.saveMusicSetting();
                GameHost.instance.showScreen(3);
	  	}
	}

	
	public final void update() {    }

	
	public final void paint(Graphics g) {
		// Fills a 128 by 116 area, centres the question and puts the yes and no labels in the
		// bottom corners above their soft keys.
		g.setColor(66, 51, 49); // 背景色
		g.fillRect(0, 0, 128, 116);
		g.setColor(0xffffff);
		g.drawString("是否开启声音？", 64, 58, Graphics.BOTTOM | Graphics.HCENTER);
		
		g.drawString("是", 0, 116, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("否", 128, 116, Graphics.RIGHT | Graphics.BOTTOM);  
	}
}
