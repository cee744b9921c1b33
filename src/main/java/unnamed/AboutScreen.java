/*
 * Shows a framed box that slides down into view, then slides back out and returns to the home
 * screen (code 3). Either of the two handled key codes sets closing. paint both draws the box and
 * moves the slide 30 px, so the animation only advances as frames are painted.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements J2ME.Screen {

    /**
     * Slide distance from 0 to 320, added to the y of both the box and the text.
     */
    private int     offset;

    /**
     * Set by onKey. While it is true, paint runs the slide backwards.
     */
    private boolean closing;

    public AboutScreen() {
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;

        try {
            Image.createImage("/menu/about.png");
        } catch (IOException ignored) {}

    }

    public final void onKey(int keyCode) {

        switch (keyCode) {

            case -7:
            case -6:

                closing = true;
                break;
        }

    }

    public final void paint(Graphics g) {
        GameHost.instance.game.drawMenu(g);

        // At offset 0 the box top is at -254, above the screen; at 320 it sits at 66.
        GameHost.instance.game.drawFramedBox(g, 12, -254, 216, 200, 0, offset, false);

        g.setColor(16777215);
        g.drawString("客服电话:000-00000000", 120, -192 + offset, Graphics.TOP | Graphics.HCENTER);

        GameHost.instance.game.setStatusText(0, 3, -1, "");
        GameHost.instance.game.drawMessage(g);

        if (!closing) {

            // The slide-in goes 0, 30, ..., 300, then 330, which is clamped to 320, so it takes 11
            // paints.
            if (offset < 320) {

                offset += 30;

                if (offset >= 320) {
                    offset = 320;
                }

            }

        } else {

            // From 320 the slide-out steps down to -10 over 11 paints, and the paint after that
            // resets the screen and leaves.
            if (offset > 0) {

                offset -= 30;
                return;

            }

            // GameHost keeps this instance and reuses it, so the reset lets the next visit slide
            // in again from 0.
            closing = false;
            offset = 0;
            GameHost.instance.showScreen(3);
            GameHost.instance.game.commandBarShown = true;
            GameHost.instance.game.commandBarOpen = true;

        }

    }

    public final void update() {}

}
