package unnamed;

import javax.microedition.lcdui.Graphics;

/** The level screen (GameHost code 8). */
public final class GameState implements J2ME.Screen {

    /** Stage to load and its sub-step, set by the hub before code 8. */
    public static int stageLevel;
    public static int stageMode;
    /** The hero's attack is multiplied by this on each hit. */
    public static int damageScale = 1;
    /** Set by an enemy whose strike hit the hero this tick; the level consumes it. */
    public static boolean playerHit;
    /** The strike came from behind the hero. */
    public static boolean hitFromBehind;
    /** The strike was a heavy one that knocks the hero down. */
    public static boolean heavyHit;
    /** Frames the screen shakes. */
    public static int shakeTimer;

    /** Markers drawn over and under the hero. */
    public Sprite barSprite;
    public Sprite frameSprite;

    public GameState() {
    }

    /** Flags at a world point: [0] wall to the left, [1] wall to the right, [2] floor. */
    public final int[] getTileInfo(int x, int y) {
        return new int[3];
    }

    public final void paint(Graphics g) {
    }

    public final void update() {
    }

    public final void onKey(int keyCode) {
    }
}
