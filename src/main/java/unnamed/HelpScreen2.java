/*
 * Draws a fixed 128x116 panel with three white text lines and leaves on key -22. update does
 * nothing, and key -21 is accepted but ignored.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen2 implements Screen {

    public void onKey(int key) {
        switch (key) {
            // When returnScreen is set (returnScreen > 0), this returns to screen 8. Otherwise it goes
            // back to the menu.
            case -22:
                if(GameHost.instance.returnScreen>0)
                {
                    GameHost.instance.showScreen(8);
                }else
                {
                    GameHost.instance.showScreen(3);
                }
                break;
            case -21:
            	break;
        }
    }

    public void update() {
    }

    public void paint(Graphics g) {
        // The area is filled first so the text lines are drawn over a solid background.
        g.setColor(66,51,49);
        g.fillRect(0,0,128,116);
        g.setColor(0xFFFFFF);
        // Both strings are centred at x 64 and bottom-aligned, the first one Ui.lineHeight above
        // the second at y 58.
        g.drawString("\u5de6/\u53f3\u952e", 64, 58 - Ui.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u5173\u95ed/\u5f00\u542f\u58f0\u97f3", 64, 58, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u8fd4\u56de", 128, 116, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
