/*
 * Shows a sliding intro panel over the game menu. It holds a randomly chosen avatar image and a
 * quit image. Each paint moves the panel 30 pixels until slide reaches 320, and a right soft key
 * press sets exiting so that later paints slide it back out. The left soft key clears the canvas
 * screen and ends the MIDlet. When the slide-out finishes, paint switches to screen 3 and reopens
 * the command bar, since update does nothing and all animation runs inside paint.
 */
package unnamed;

import J2ME.Screen;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements Screen
{

    private Random random;
    private int slide;
    private boolean exiting;
    /**
     * Horizontal adjustment for each avatar, indexed by avatarIndex, so it needs one entry for
     * each of the five possible avatar images.
     */
    private int[] xOffsets;
    private int avatarIndex;
    private Image quitImage;
    private Image avatarImage;

    public IntroScreen()
    {
        random = new Random();
        xOffsets = (new int[] {
            0, 30, 30, 30, 0
        });
        GameHost.instance.game.commandBarShown = true;
        GameHost.instance.game.commandBarOpen = true;
        try
        {
            quitImage = Image.createImage("/quit.png");
            // nextInt can be negative, so the remainder lies in -4..4, and abs maps it into 0..4
            // to match the five xOffsets entries.
            avatarIndex = Math.abs(random.nextInt() % 5);
            // If either image fails to load, the exception is ignored and that image field stays
            // null.
            avatarImage = Image.createImage((new StringBuffer()).append("/touxiang/touxiang").append(avatarIndex).append(".png").toString());
        }
        catch(Exception ignored) { }
    }

    public final void onKey(int key)
    {
        switch(key)
        {
        default:
            break;

        case -6:
            GameHost.instance.canvas.setScreen(null);
            GameHost.instance.midlet.notifyDestroyed();
            break;

        case -7:
            exiting = true;
            break;
        }
    }

    public final void update()
    {
    }

    public final void paint(Graphics graphics)
    {
        GameHost.instance.game.drawMenu(graphics);
        // The right edge is at 560 + xOffsets[avatarIndex] - slide, so at slide 320 it sits at 240
        // plus the offset, and at slide 0 it is 320 pixels further right.
        graphics.drawImage(avatarImage, 240 + xOffsets[avatarIndex] + 320 - slide, 130, Graphics.TOP | Graphics.RIGHT);
        GameHost.instance.game.drawFramedBox(graphics, -324 + slide, -234, 248, 60, 0, 320, false);
        graphics.drawImage(quitImage, -200 + slide, 110, Graphics.TOP | Graphics.HCENTER);
        GameHost.instance.game.setStatusText(0, 3, -1, "");
        GameHost.instance.game.drawMessage(graphics);
        if(!exiting)
        {
            if(slide < 320)
            {
                slide += 30;
                // Steps of 30 overshoot 320: ten frames reach 300, the eleventh gives 330, and it
                // is clamped back to 320.
                if(slide >= 320)
                    slide = 320;
            }
        } else
        if(slide > 0)
            slide -= 30;
        else
        {
            // Slide-out runs 320, 290 … 20, -10, so the last step lands at -10 and is reset to 0
            // here before screen 3 takes over.
            slide = 0;
            exiting = false;
            GameHost.instance.showScreen(3);
            GameHost.instance.game.commandBarShown = true;
            GameHost.instance.game.commandBarOpen = true;
        }
    }
}
