/*
 * Title screen that starts music track 0 and a wipe, then blinks a "press any key" image until a
 * key is pressed. A key press flashes the screen and, 21 paints later, starts another wipe and
 * opens the home screen (code 3). blinkState links onKey and paint, and all timing counts paints
 * that get past the opening wipe.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements J2ME.Screen {
    private Image  titleImage;
    private Image  pressAnyKeyImage;

    private int    frame;

    /**
     * -2 until the second full paint, -1 while waiting for a key, then from 0 upward a count of
     * paints since the key.
     */
    private int    blinkState = -2;


    public SplashScreen() {
        GameHost.instance.sound.play(0);
        GameHost.instance.game.startWipe();

        try {
            titleImage = Image.createImage("/start.png");
            pressAnyKeyImage = Image.createImage("/app/renyijian.png");

        } catch (Exception e) {}
    }

    public final void onKey(int keyCode) {

        // Key code 1000 is ignored, and so are keys pressed before the wait state begins.
        if (keyCode != 1000 && blinkState == -1) {
            blinkState = 0;
        }

    }

    public final void paint(Graphics g) {

        // While the opening wipe draws, paint returns early and frame does not advance.
        if (GameHost.instance.game.drawWipe(g, 0)) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (frame == 1) {
            blinkState = -1;
        }
        frame++;

        if (blinkState < 0) {

            // frame % 10 < 5 shows the image on 5 of every 10 paints.
            if (frame % 10 < 5) {
                g.drawImage(pressAnyKeyImage, 120, 293, Graphics.TOP | Graphics.HCENTER);
            }

        } else if (blinkState % 2 == 0) {

            // After the key the image shows on even counts only, and the white fill covers the
            // screen only at count 0. At count 20 the screen switches.
            if (blinkState < 2) {

                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);

            }

            g.drawImage(pressAnyKeyImage, 120, 293, Graphics.TOP | Graphics.HCENTER);

            if (blinkState >= 20) {

                GameHost.instance.game.startWipe();
                GameHost.instance.showScreen(3);

            }
        }

        if (blinkState > -1) {
            blinkState++;
        }

        // Draws the closing layer of the wipe over each finished frame.
        GameHost.instance.game.drawWipe(g, 1);

    }

    public final void update() {}

}
