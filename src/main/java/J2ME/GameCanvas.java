/*
 * Runs the frame loop on its own thread and hands each frame's update, paint and key input to the
 * last Screen set. run() updates the screen unless the pause overlay is up, queues a repaint, then
 * sleeps for whatever remains of frameMillis. hideNotify freezes the loop and raises the overlay,
 * and key -7 clears the overlay.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameHost;
import unnamed.UiFonts;

/**
 * MIDP canvas that hosts the active {@link Screen}. Swaps screens via
 * {@link #setScreen(Screen)} and delegates input/paint/update to it.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private boolean running = true;
    private volatile boolean paused = false;
    /**
     * Target frame length in milliseconds, measured across update and repaint.
     */
    private long frameMillis = 60;
    private long frameStart = 0;
    private long frameEnd = 0;
    private long frameElapsed = 0;
    private long sleepMillis = 0;

    private Screen screen;
    /**
     * The hasScreen flag, not a null check on screen, gates paint, input and update.
     * setScreen(null) clears the flag but keeps the old screen referenced.
     */
    private boolean hasScreen;
    /**
     * Set by hideNotify and cleared only by key -7. While it is set, update() is skipped and the
     * overlay is painted over the screen.
     */
    private boolean pausedOverlay;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final synchronized void setScreen(Screen s) {
        if (s != null) {
            this.screen = s;
            this.hasScreen = true;
        } else {
            this.hasScreen = false;
        }
    }

    protected final void paint(Graphics g) {
        if (!hasScreen) return;
        g.setFont(UiFonts.font);
        this.screen.paint(g);
        if (this.pausedOverlay) {
            g.setColor(0x00000000);
            // The overlay covers a fixed 176x208 area. One label is centred at x=88 and the other
            // is anchored to the bottom-right corner.
            g.fillRect(0, 0, 176, 208);
            g.setColor(0x00FFFFFF);
            g.drawString("暂停", 88, 74, Graphics.TOP | Graphics.HCENTER);
            g.drawString("返回", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (!hasScreen) return;
        // Key -7 dismisses the overlay and is then still forwarded to the screen, so the screen
        // also sees that press.
        if (pausedOverlay && keyCode == -7) {
            pausedOverlay = false;
            if (hasScreen && GameHost.instance.musicOn) {
                GameHost.instance.sound.play(GameHost.instance.sound.currentTrack);
            }
        }
        this.screen.onKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if (!hasScreen) return;
        // Every release reaches the screen as code 1000, whatever key was let go.
        this.screen.onKey(1000);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void run() {
        while (this.running) {
            try {
                if (!this.paused) {
                    this.frameStart = unnamed.GameCanvas.time();
                    if (this.hasScreen && !this.pausedOverlay) {
                        this.screen.update();
                    }
                    if (this.running && this.isShown()) {
                        this.repaint();
                    }
                    this.frameEnd = unnamed.GameCanvas.time();
                    this.frameElapsed = this.frameEnd - this.frameStart;
                    this.sleepMillis = this.frameMillis - this.frameElapsed;
                    // A 3 ms floor: for example, an 85 ms frame against frameMillis 60 gives -25,
                    // which is raised to 3.
                    if (this.sleepMillis < 3) {
                        this.sleepMillis = 3;
                    }
                    Thread.sleep(this.sleepMillis);
                }
            } catch (Exception e) {
                System.out.println(this.getClass().getName());
                e.printStackTrace();
            }
        }
    }

    protected final void hideNotify() {
        this.paused = true;
        this.pausedOverlay = true;
        if (this.hasScreen) {
            GameHost.instance.sound.stop();
        }
    }

    /**
     * Resumes the loop but leaves the overlay up, so updates stay frozen until key -7.
     */
    protected final void showNotify() {
        this.paused = false;
    }
}
