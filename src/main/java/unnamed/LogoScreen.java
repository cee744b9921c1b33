package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements J2ME.Screen {
    private Image[] frames;

    private int     frameIndex;

    private long    elapsed;


    public LogoScreen() {

        frameIndex = 0;

        try {

            frames = new Image[1];
            frames[0] = Image.createImage("/logo/logo3.png");

        } catch (Exception ex) {}
    }

    public final void onKey(int keyCode) {}

    public final void update() {
        // Assumes 40 ms per update. Each image holds for 25 updates, about one second, and then
        // screen 1 is shown.
        elapsed += 40L;

        if (elapsed >= 1000L) {
            elapsed = 0L;
            frameIndex++;

            if (frameIndex == frames.length) {
                // Dropped before switching screens so the image can be collected.
                frames = null;
                GameHost.instance.showScreen(1);
            }

        }
    }

    public final void paint(Graphics g) {
        g.setColor(66, 51, 49);
        g.fillRect(0, 0, 240, 320);

        g.drawImage(frames[frameIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

}
