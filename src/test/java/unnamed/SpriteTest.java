package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import J2ME.Emu;

/**
 * The sprite rules the animations rest on, with a probe sprite: action 0 has two 4x2 frames (the
 * first red on its left half and blue on its right, the second green), action 1 one white frame.
 */
@RunWith(Emu.class)
public class SpriteTest {

    /**
     * The colour (RGB) of the leftmost (edge 0) or rightmost (edge 1) pixel the sprite paints on a
     * black 10x10 canvas, feet at (5, 8); black when it paints nothing.
     */
    private static int colourAt(Sprite sprite, int edge) {
        Image canvas = Image.createImage(10, 10);
        Graphics g = canvas.getGraphics();
        g.fillRect(0, 0, 10, 10);
        sprite.setPosition(5, 8);
        sprite.paint(g);
        int[] rgb = new int[100];
        canvas.getRGB(rgb, 0, 10, 0, 0, 10, 10);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                int c = rgb[y * 10 + (edge == 0 ? x : 9 - x)] & 0xffffff;
                if (c != 0) {
                    return c;
                }
            }
        }
        return 0;
    }

    @Test
    public void framesStopOnTheLastUnlessLoopingAndRestartOnlyWithANewAction() {
        Sprite sprite = new Sprite("/spx/probe.sprite", "/spx/probe.png");
        assertEquals(2, sprite.getSequenceCount());
        assertEquals(2, sprite.getFrameCount());
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(1, sprite.getFrame());
        assertEquals(0x00ff00, colourAt(sprite, 0));
        sprite.setSequence(0);
        assertEquals(1, sprite.getFrame());
        sprite.setLoop(true);
        sprite.nextFrame();
        assertEquals(0, sprite.getFrame());
        sprite.setSequence(1);
        assertEquals(0, sprite.getFrame());
        assertEquals(0xffffff, colourAt(sprite, 0));
    }

    @Test
    public void mirrorBelongsToOneActionAndACopyKeepsItsOwnState() {
        Sprite sprite = new Sprite("/spx/probe.sprite", "/spx/probe.png");
        sprite.setTransform(2);
        assertEquals(0x0000ff, colourAt(sprite, 0));
        assertEquals(0xff0000, colourAt(sprite, 1));
        sprite.setSequence(1);
        sprite.setTransform(0);
        sprite.setSequence(0);
        assertEquals(0x0000ff, colourAt(sprite, 0));
        Sprite copy = new Sprite(sprite);
        copy.setTransform(0);
        copy.nextFrame();
        assertEquals(1, copy.getFrame());
        assertEquals(0, sprite.getFrame());
        assertEquals(0x0000ff, colourAt(sprite, 0));
        assertEquals(0x00ff00, colourAt(copy, 0));
    }
}
