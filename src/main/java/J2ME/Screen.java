package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, driven by {@link GameCanvas}: paint each frame, update each frame
 * unless the pause overlay is up, and every key press (a release arrives as 1000).
 */
public interface Screen {

    void paint(Graphics g);

    void update();

    void onKey(int keyCode);
}
