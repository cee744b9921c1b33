/*
 * Draws a settings panel that slides down into view, adjusts Settings.volume or toggles
 * musicOn, and slides back out to hand over to another screen. onKey only records intent. On
 * row 0, left or right sets volumeDirection and the release code 1000 clears it, so update() moves
 * the volume by one for each frame the key is held. Dropping to volume 0 stops the current sound.
 * Rising from 0 builds a new one with Settings.load(). paint() both draws and animates: each call
 * moves slideOffset by 30, and once closing completes it picks the next screen from
 * GameHost.instance.returnScreen.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Settings overlay with a volume slider. */
public final class SettingsScreen implements Screen {

    /**
     * Panel slide in pixels: 0 is hidden above, 208 is fully shown. Every element adds it to a
     * negative base y.
     */
    private int slideOffset;
    /**
     * Set by keys -7 and -6. paint then slides the panel out and switches screens once slideOffset
     * is no longer above 0.
     */
    private boolean closing;
    private int focusIndex;
    /**
     * -1 means no change. 0 lowers and 1 raises the volume on every update() while the key is
     * held.
     */
    private int volumeDirection = -1;

    private int cursorFrame;
    private Image[] images;

    public SettingsScreen() {
        this.loadImages();
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            // Up keys move focus toward row 0 and clamp there.
            case Canvas.KEY_NUM2: case -1:
                if (this.focusIndex > 0) { --this.focusIndex; } else { this.focusIndex = 0; }
                break;
            case Canvas.KEY_NUM8: case -2:
                if (this.focusIndex < 1) { ++this.focusIndex; } else { this.focusIndex = 0; }
                break;
            case -5: case Canvas.KEY_NUM5:
                break;
            // On row 0 this starts lowering the volume. On any other row it flips musicOn
            // once per press.
            case Canvas.KEY_NUM4: case -3:
                if (this.focusIndex == 0) {
                    this.volumeDirection = 0;
                } else if (GameHost.instance.musicOn) {
                    GameHost.instance.musicOn = false;
                } else {
                    GameHost.instance.musicOn = true;
                }
                break;
            case Canvas.KEY_NUM6: case -4:
                if (this.focusIndex == 0) {
                    this.volumeDirection = 1;
                } else if (GameHost.instance.musicOn) {
                    GameHost.instance.musicOn = false;
                } else {
                    GameHost.instance.musicOn = true;
                }
                break;
            case -7: case -6:
                this.closing = true;
                break;
            // The canvas sends 1000 on every key release, which ends a held volume change.
            case 1000:
                this.volumeDirection = -1;
                break;
        }
    }

    public final void update() {
        // Acts only while row 0 is focused and a direction is held. For example, holding right
        // from volume 40 reaches 100 after 60 frames and stays there.
        if (this.focusIndex != 0 || this.volumeDirection < 0) return;
        if (this.volumeDirection == 0) {
            if (Settings.volume > 0) --Settings.volume;
        } else if (Settings.volume < 100) {
            ++Settings.volume;
        }
        // At 0 the sound is stopped. Above 0 it is resumed, or, if musicOn was off, rebuilt
        // and started at track 0.
        if (Settings.volume == 0) {
            GameHost.instance.musicOn = false;
            GameHost.instance.sound.stop();
        } else if (GameHost.instance.musicOn) {
            GameHost.instance.sound.resume();
        } else if (!GameHost.instance.musicOn) {
            GameHost.instance.musicOn = true;
            GameHost.instance.sound = Settings.load();
            GameHost.instance.sound.play(0);
        }
    }

    public final void paint(Graphics g) {
        if (GameHost.instance.returnScreen == 0) {
            GameHost.instance.game.drawMenu(g);
        }
        GameHost.instance.game.drawFramedBox(g, 10, -158, 156, 108, 0, this.slideOffset, true);
        GameCanvas.drawBorder(g, 222 - this.slideOffset, -133 + this.slideOffset, 148, 0);
        for (int i = 0; i < 1; ++i) {
            GameHost.instance.game.drawButton(g, 14, -118, 148, 21, 0, this.slideOffset, 2, this.focusIndex == 0);
            g.drawImage(this.images[0], 88, -114 + this.slideOffset, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0x00FFFFFF);
        g.drawString("设置", 22, -132 + this.slideOffset, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(this.images[2], 88, -88 + this.slideOffset, Graphics.TOP | Graphics.HCENTER);
        // Clips the fill image to a width in proportion to the volume, starting at x=54: 69 px at
        // 100, and 34 px at 50 (69*50/100 with integer division).
        g.setClip(54, 0, 69 * Settings.volume / 100, 208);
        g.drawImage(this.images[6], 88, -85 + this.slideOffset, Graphics.TOP | Graphics.HCENTER);
        // Restores the full 176x208 clip so that later drawing is not cut.
        g.setClip(0, 0, 176, 208);
        GameHost.instance.game.drawNumberRight(g, 88, -73 + this.slideOffset, Settings.volume);
        g.drawImage(this.images[5], 88, -73 + this.slideOffset, Graphics.TOP | Graphics.LEFT);
        // While row 1 has focus, cursorFrame steps through the eight entries of cursorFrames and
        // wraps to 0. Otherwise it stays at 0.
        if (this.focusIndex == 1) {
            ++this.cursorFrame;
            if (this.cursorFrame >= this.cursorFrames.length) {
                this.cursorFrame = 0;
            }
        } else {
            this.cursorFrame = 0;
        }
        GameHost.instance.game.drawMessage(g);
        // A positive returnScreen value pins the panel fully open with no slide-in.
        if (GameHost.instance.returnScreen > 0) {
            this.slideOffset = 208;
        }
        // Opening goes 30, 60, ..., 180, then 210, which is clamped to 208: seven paints.
        if (!this.closing) {
            if (this.slideOffset < 208) {
                this.slideOffset += 30;
                if (this.slideOffset >= 208) {
                    this.slideOffset = 208;
                }
            }
        } else if (this.slideOffset > 0 && GameHost.instance.returnScreen == 0) {
            // Closing from 208 goes 178, ..., 28, -2. The next paint sees a value not above 0,
            // resets, and switches screens.
            this.slideOffset -= 30;
        } else {
            this.closing = false;
            this.slideOffset = 0;
            GameHost.instance.game.panelClosing = false;
            GameHost.instance.game.commandBarOpen = false;
            // returnScreen 1 leads to screen 7 and any other positive value to screen 8. At 0 the panel
            // leads to screen 3 and sets the command bar flags.
            if (GameHost.instance.returnScreen > 0) {
                if (GameHost.instance.returnScreen == 1) {
                    GameHost.instance.showScreen(7);
                } else {
                    GameHost.instance.showScreen(8);
                }
            } else {
                GameHost.instance.showScreen(3);
                GameHost.instance.game.commandBarShown = true;
                GameHost.instance.game.commandBarOpen = true;
            }
        }
    }

    /**
     * Loads set1.png to set7.png into slots 0 to 6. Any exception is swallowed and leaves the
     * remaining slots null.
     */
    private void loadImages() {
        try {
            this.images = new Image[7];
            for (int i = 0; i < 7; ++i) {
                this.images[i] = Image.createImage("/app/set" + (i + 1) + ".png");
            }
        } catch (Exception ignored) {}
    }

    /**
     * Eight entries; paint wraps cursorFrame on this length.
     */
    private int[] cursorFrames = new int[] { 0, 0, 1, 1, 2, 2, 1, 1 };
}
