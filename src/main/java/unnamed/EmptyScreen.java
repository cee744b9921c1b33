package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.GameListener;

/**
 * A screen that ignores keys, never updates and draws nothing.
 */
public final class EmptyScreen implements GameListener {
	
	 public EmptyScreen() {
	}
	
	public final void handleKey(int keyCode) {    }

	public final void update() {    }

	public final void render(Graphics g) {    }
 
}
