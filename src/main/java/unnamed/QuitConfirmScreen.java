/*
 * Confirms quitting the game: paint fills a 128 by 116 area and draws the prompt with answer
 * labels in the bottom corners, onKey reacts only to the two soft keys, and update has nothing to
 * advance.
 */
package unnamed;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;

public final class QuitConfirmScreen implements Screen
{
    public final void update()
    {
    }

    public final void onKey(int key)
    {
        switch (key)
        {
            case -22: // RSK
                // Declining hands control to screen 3; any other key leaves this screen showing.
                GameHost.instance.showScreen(3);
                break;
            case -21: // LSK
                GameHost.instance.canvas.setScreen(null);
                GameHost.instance.midlet.notifyDestroyed();
                return;
            default:
                break;
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(66, 51, 49);
        graphics.fillRect(0, 0, 128, 116);
        graphics.setColor(0xffffff);
        // The corner labels sit over LSK and RSK.
        graphics.drawString("是否退出游戏", 64, 48, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("是", 0, 116, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("否", 128, 116, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
