/*
 * Placeholder screen: ignores keys, does nothing on update and paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Screen;

public final class EmptyScreen implements Screen {
	
	 public EmptyScreen() {
	}
	
	public final void onKey(int keyCode) {    }

	public final void update() {    }

	public final void paint(Graphics g) {    }
 
}
